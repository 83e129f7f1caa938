package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.StandInStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.iap2.IapManager;
import app.iap3.PopupManager;
import app.iap3.PurchasePopup;
import app.iap3.SubscriptionOverlay;
import game.GameManager;

/** Billing and the server's offers from the start: the store's catalogue and answers, a restore, the offer popups. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BillingStartTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    private static String dialogTitle() {
        game.ChoiceDialog d = game.ChoiceDialog.current;
        return d == null ? null : java.util.Arrays.stream(d.titleLabel.glyphs).map(line -> line.text).collect(java.util.stream.Collectors.joining(" "));
    }

    private static String showingOffer() {
        PurchasePopup p = PopupManager.findActivePopup();
        return p == null ? null : p.data.productId;
    }

    @Test
    public void subscriptionScreenShowsTheStorePricesAndTheStoreRefusesAnUnpaidPlan() throws Exception {
        host.quiet = true;
        host.launch();
        assertTrue(host.runUntilScene("SubscriptionScreen", 1200));
        store.SubscriptionScreen screen = (store.SubscriptionScreen) GameManager.currentCanvas;
        assertTrue(host.runUntil(() -> "$29.99".equals(screen.prices[3]), 300));
        assertEquals("[TRY FREE, $4.99, $9.99, $29.99]", java.util.Arrays.toString(screen.prices));

        host.frames(60);
        host.pressKey(KeyEvent.KEYCODE_DPAD_CENTER); // arms the focused weekly plan
        host.frames(100);
        host.pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.runUntil(() -> "Failed".equals(dialogTitle()), 600));
        assertFalse(IapManager.isSubscribed("free_weekly_sub_se"));
    }

    @Test
    public void aSubscriptionBoughtEarlierIsRestoredAtStartAndStaysActive() throws Exception {
        host.quiet = true;
        // bought on an earlier run: the test's own approval lets the store issue the receipt
        StandInStore.approvePurchase("monthly_sub_se");
        PurchasingService.purchase("monthly_sub_se");
        host.launch();

        assertTrue(host.runToMenu(1500));
        assertTrue(IapManager.syncOnStart);
        assertTrue(host.runUntil(() -> IapManager.isSubscribed("monthly_sub_se"), 300));
        assertTrue(app.util.Prefs.getString("activeSubscription", "").contains("monthly_sub_se"));
    }

    @Test
    public void serverOffersShowAtStartAndTheMenusDealsButtonOpensTheDealsScreen() throws Exception {
        host.launch();
        assertTrue(host.runUntilScene("RemoteIconScreen", 1200));
        assertTrue(host.runUntil(() -> "one_time_offer_se".equals(showingOffer()), 120));
        host.pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(host.runUntil(() -> "multiple_OTO".equals(showingOffer()), 60));
        host.pressKey(KeyEvent.KEYCODE_BACK);
        host.frames(2);
        assertEquals(null, showingOffer());

        assertTrue(host.runToMenu(1200));
        host.frames(30);
        host.pressKey(KeyEvent.KEYCODE_BACK); // the daily reward
        host.frames(60);
        assertTrue(PopupManager.hasVisiblePopup);
        host.pressKey(KeyEvent.KEYCODE_DPAD_UP);
        host.frames(20);
        host.pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
        host.frames(20);
        host.pressKey(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.runUntil(() -> GameManager.currentCanvas != null && GameManager.currentCanvas.index == 215, 60));
        host.frames(5);
        PurchasePopup deal = (PurchasePopup) PopupManager.visiblePopups.get(0);
        assertEquals("value_pack", deal.data.productId);
        assertTrue(deal.isShowing());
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
        host.frames(30);
        host.pressKey(KeyEvent.KEYCODE_BACK); // the daily reward
        assertTrue(host.runUntil(() -> PopupManager.findActivePopup() instanceof SubscriptionOverlay, 120));
        SubscriptionOverlay overlay = (SubscriptionOverlay) PopupManager.findActivePopup();
        assertTrue(host.runUntil(() -> overlay.prices != null && "$29.99".equals(overlay.prices[3]), 300));
        host.pressKey(KeyEvent.KEYCODE_BACK);
        host.frames(2);
        assertEquals(null, showingOffer());
    }
}
