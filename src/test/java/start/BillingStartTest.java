package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.iap2.IapManager;
import app.iap3.PopupManager;
import app.iap3.PurchasePopup;
import game.GameManager;

/** Billing from the start: the subscription screen shows the store's prices, and the store refuses an unpaid plan. (Each test class of these jobs runs in a JVM of its own: the start leaves static state.) */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BillingStartTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    static String dialogTitle() {
        game.ChoiceDialog d = game.ChoiceDialog.current;
        return d == null ? null : java.util.Arrays.stream(d.titleLabel.glyphs).map(line -> line.text).collect(java.util.stream.Collectors.joining(" "));
    }

    /** The remote's focus as the host prints it. */
    static String focus() {
        Object f = gameplay.SelectionManager.getSelected() != null ? gameplay.SelectionManager.getSelected() : app.game.HitboxTracker.current;
        return String.valueOf(f);
    }

    /** Presses the key until the condition holds (a press can fall between two rebuilds of the focus map, every 20 frames). */
    static boolean pressUntil(GameHost host, int key, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            host.pressKey(key);
            if (host.runUntil(done, 60)) return true;
        }
        return false;
    }

    static String showingOffer() {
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

        // the remote's first press shows the focus on the weekly plan, the next one buys it
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_DPAD_CENTER, () -> focus().contains("weeklyBox")));
        assertTrue(pressUntil(host, KeyEvent.KEYCODE_DPAD_CENTER, () -> "Failed".equals(dialogTitle())));
        assertFalse(IapManager.isSubscribed("free_weekly_sub_se"));
    }
}
