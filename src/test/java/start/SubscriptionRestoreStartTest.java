package start;

import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.StandInStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.iap2.IapManager;

/** A subscription bought on an earlier run is restored by the start (its mode: syncOnStart) and stays active. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubscriptionRestoreStartTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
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
}
