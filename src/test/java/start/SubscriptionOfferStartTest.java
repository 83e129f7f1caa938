package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static start.BillingStartTest.focus;
import static start.BillingStartTest.pressUntil;
import static start.BillingStartTest.showingOffer;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.iap3.PopupManager;
import app.iap3.SubscriptionOverlay;

/** The server's subscription offer: with dynamic subscriptions on, the start skips 214 and the overlay shows on the menu with the store's prices. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubscriptionOfferStartTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void theSubscriptionOfferShowsItsOverlayOnTheMenuWithTheStorePrices() throws Exception {
        host.quiet = true;
        host.server = standin.BackendServer.start();
        host.server.subscriptionOffer = true;
        host.launch();
        // dynamic subscriptions on: the start goes from the remote help straight to the menu
        assertTrue(host.runUntilScene("MenuView", 1200));
        assertFalse(host.scenes.contains("SubscriptionScreen"));
        assertTrue(host.runUntil(() -> focus().contains("getButtonBox"), 120));
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_BACK, () -> PopupManager.findActivePopup() instanceof SubscriptionOverlay)); // closes the daily reward
        SubscriptionOverlay overlay = (SubscriptionOverlay) PopupManager.findActivePopup();
        assertTrue(host.runUntil(() -> overlay.prices != null && "$29.99".equals(overlay.prices[3]), 300));
        host.pressKey(KeyEvent.KEYCODE_BACK);
        host.frames(2);
        assertEquals(null, showingOffer());
    }
}
