/*
 * Drives real-money purchases through IapManager against StandInStore, with BackendServer
 * validating receipts and subscriptions. setUp installs a headless Gdx, an AppCompat activity and
 * the ExtensionManager statics, points Settings2 at shared preferences, registers one entitled
 * SKU, records every onIapError tag in errors, and waits until the store is ready. offMain and buy
 * run billing calls on a worker thread while the test thread idles the main looper, because store
 * answers are delivered there. The tests cover an unpaid purchase, an offline purchase, an
 * approved one-time purchase, a coin pack, and the start-up pass that verifies subscriptions, pays
 * elapsed coin periods and clears lapsed tiers.
 */
package app.iap2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.StandInStore;
import com.amazon.device.iap.model.ProductType;
import com.badlogic.gdx.backends.android.AndroidPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.core.HeadlessGdx;
import app.core.Settings2;
import app.download.NamedTask;
import app.extension.ExtensionManager;
import app.game.Wallet;
import app.util.Prefs;
import app.util.Utility;
import params.ParamMap;
import standin.BackendServer;
import standin.IapValidationServer;

/**
 * A real-money purchase through the Amazon store stand-in. By default the user pays nothing: the
 * store answers FAILED and nothing is granted. Only when the test itself approves the purchase does
 * the store issue a receipt, which the validation stand-in accepts, and the item is granted and
 * the receipt fulfilled.
 */
@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {
    private static final String SKU = "remove_se_ads";

    private BackendServer server;
    /**
     * Filled by the dialog handler's onIapError. JUnit creates a new instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> errors = new ArrayList<String>();

    /** Runs work off the main thread (the billing code refuses to wait on it) while the main looper runs. */
    private static <T> T offMain(final java.util.concurrent.Callable<T> work) throws Exception {
        // Holds either the callable's value or the Throwable it threw, so both can be handed back
        // to the test thread.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        Thread t = new Thread(() -> {
            try {
                result.set(work.call());
            } catch (Throwable e) {
                result.set(e);
            }
        });
        t.start();
        // Polls for up to 60 seconds and idles the main looper every 5 ms, so callbacks the worker
        // waits for get delivered; without the idling the worker would block until the deadline.
        long end = System.currentTimeMillis() + 60000;
        while (t.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse("billing call did not finish", t.isAlive());
        if (result.get() instanceof Throwable) {
            // Wrapping keeps the worker's exception as the cause, so its stack trace appears in
            // the failure.
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked")
        T r = (T) result.get();
        return r;
    }

    @Before
    public void setUp() throws Exception {
        HeadlessGdx.install();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompatActivity requires an AppCompat theme when
        // it is created.
        controller.get().setTheme(com.taltavik.newgameproject.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        ExtensionManager.activity = activity;
        // These statics are otherwise filled during start-up; fresh values keep an earlier test's
        // listeners and ids out.
        ExtensionManager.isFirstFocus = false;
        ExtensionManager.listeners = new ArrayList();
        ExtensionManager.idsDictHolder = new ParamMap(); // set by ExtensionManager.initialize at start-up
        Settings2.prefs = new AndroidPreferences(activity.getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE));

        server = BackendServer.start().install(); // it validates receipts, as in the start
        StandInStore.reset();
        // In the Amazon IAP model an ENTITLED product is a one-time, non-consumable purchase.
        StandInStore.addProduct(SKU, ProductType.ENTITLED, "Remove Ads", "$1.99");

        IapManager.setDialogHandler(new PurchaseCallback() {
            @Override
            public void onPurchaseUpdated(String token, String sku, boolean isSubscription, NamedTask... tasks) {
            }

            @Override
            public void onIapError(String tag, String msg) {
                errors.add(tag);
            }
        });
        IapManager.syncOnStart = false;
        IapManager.initializeState();
        // waitUntilStoreReady is run through offMain because the billing code will not wait on the
        // main thread, and the store's answer arrives through the main looper.
        offMain(() -> {
            IapManager.waitUntilStoreReady();
            return null;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game's purchase entry point; returns the result code its callback was given, or null. */
    private static Integer buy(String sku) throws Exception {
        // If the callback never runs, the reference stays null, and the tests read null as no
        // success code.
        final AtomicReference<Integer> code = new AtomicReference<Integer>();
        offMain(() -> {
            app.core.IapManager.startPurchase(sku, "", false, (s, n) -> code.set(n));
            // startPurchase returns before the purchase is over. Joining purchaseThread waits for
            // the result, which is only possible because offMain keeps the main looper running in
            // the meantime.
            app.core.IapManager.purchaseThread.join();
            return null;
        });
        return code.get();
    }

    @Test
    public void unpaidPurchaseFailsAndGrantsNothing() throws Exception {
        Integer code = buy(SKU);

        // No code reaches the callback. The refusal arrives through onIapError with the tag
        // Failed, and without a receipt no validation request is sent.
        assertNull(code);
        assertTrue(errors.contains("Failed"));
        assertNull(IapManager.getReceiptsById().get(SKU));
        assertEquals(0, server.count(IapValidationServer.VALIDATE));
        assertFalse(app.core.IapManager.isAdsRemoved());
    }

    @Test
    public void withoutNetworkNothingIsAskedOrGranted() throws Exception {
        StandInStore.approvePurchase(SKU);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ((Context) ExtensionManager.activity)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check see no connection, even though the
        // store would approve this purchase.
        shadowOf(cm).setActiveNetworkInfo(null);

        Integer code = buy(SKU);

        assertNull(code);
        assertTrue(errors.contains("No Internet"));
        assertNull(IapManager.getReceiptsById().get(SKU));
        assertFalse(app.core.IapManager.isAdsRemoved());
    }

    @Test
    public void approvedPurchaseIsValidatedFulfilledAndGranted() throws Exception {
        StandInStore.approvePurchase(SKU);
        Integer code = buy(SKU);

        assertEquals(Integer.valueOf(101), code);
        // The receipt is stored by SKU; its orderId is the value StandInStore marks as fulfilled.
        IapPurchase purchase = (IapPurchase) IapManager.getReceiptsById().get(SKU);
        assertNotNull(purchase);
        assertEquals(1, server.count(IapValidationServer.VALIDATE));
        assertTrue(StandInStore.isFulfilled(purchase.orderId));
        assertTrue(app.core.IapManager.isAdsRemoved());
    }

    @Test
    public void atStartSubscriptionsAreVerifiedAndOneTheStoreNeverSoldIsRevoked() throws Exception {
        final String bought = "coins_weekly_se";
        final String forged = "fuel_weekly_se";
        StandInStore.addProduct(bought, ProductType.SUBSCRIPTION, "Coins weekly", "$2.99");
        StandInStore.addProduct(forged, ProductType.SUBSCRIPTION, "Fuel weekly", "$2.99");
        StandInStore.approvePurchase(bought);
        // purchaseProduct waits for the store's answer, so it also runs off the main thread, and
        // the index of its result is checked like a callback code.
        assertEquals(101, offMain(() -> IapManager.purchaseProduct(bought)).index);
        assertTrue(IapManager.isSubscribed(bought));

        // a subscription written into local storage without any purchase
        Prefs.putString("activeSubscription", Prefs.getString("activeSubscription", "") + "," + forged + "----999");
        // The forged SKU is added to the comma-separated active list with the same suffix form,
        // and it gets subscription data whose receiptId the store never issued.
        Utility.putPrefsString("com.taltavik.subscription_data", forged,
                "{\"sku\":\"" + forged + "\",\"receiptId\":\"not-from-the-store\"}");

        // restart: the store is registered again and initStore restores and verifies
        IapManager.initializeState();
        // Start-up verification runs asynchronously. The loop waits up to 30 s, idling the main
        // looper, until both subscriptions have reached VALIDATE_SUB and the forged one is no
        // longer subscribed.
        long end = System.currentTimeMillis() + 30000;
        while ((server.count(IapValidationServer.VALIDATE_SUB) < 2 || IapManager.isSubscribed(forged))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(IapManager.isSubscribed(bought));
        assertFalse(IapManager.isSubscribed(forged));
        assertFalse(Prefs.getString("activeSubscription", "").contains(forged));
    }

    @Test
    public void atStartEachElapsedPeriodIsRewardedAndLapsedTiersAreRemoved() throws Exception {
        final String coins = "coins_weekly_se";
        app.core.PlatformService.resetState(); // first step of the game's start-up (GameInitializer)
        StandInStore.addProduct(coins, ProductType.SUBSCRIPTION, "Coins weekly", "$2.99");
        StandInStore.approvePurchase(coins);
        assertEquals(101, offMain(() -> IapManager.purchaseProduct(coins)).index);
        // The balance is read after the purchase, so the check below measures only what
        // onStateReady adds.
        Wallet.load();
        int before = Wallet.getBalance();
        // the coin tier as its purchase stored it (store.SubscriptionManager.recordRevoke), 15 days ago
        Settings2.putString("coinSubsRevoke", "{coins=100}");
        // The last date is 15 days of 86400000 ms back. 15 / 7 gives two whole weekly periods, so
        // 2 × 100 = 200 coins are expected, and the extra day earns nothing.
        Settings2.putString(app.core.SubscriptionManager.coinSubLastDateKey, "" + (System.currentTimeMillis() - 15 * 86400000L));
        // a weekly tier bought earlier that the store no longer reports
        Settings2.putString("weekly_sub_ids", "{coins=500}");
        // These keys describe a weekly tier with ads removal that the store no longer reports; the
        // assertions below expect onStateReady to clear them.
        Settings2.putString(app.core.SubscriptionManager.dynamicWeeklyStorageKey, "weekly_se");
        Settings2.putString("Weekly_Subscription", "true");
        Settings2.putString("ADS_REMOVED", "TRUE");
        app.game.Game.startGameDone = true;

        app.core.IapManager.getInstance().onStateReady(false); // the store's answer at start

        assertEquals(before + 200, Wallet.getBalance()); // two whole weeks of 100 coins
        assertTrue(app.game.Game.quarterlyOwned); // the coin tier is active
        assertFalse(app.game.Game.weeklyPurchased);
        assertNull(Settings2.getString("weekly_sub_ids"));
        assertNull(Settings2.getString(app.core.SubscriptionManager.dynamicWeeklyStorageKey));
        assertFalse(app.core.IapManager.isAdsRemoved()); // ads came with the lapsed tier only

        // A second call on the same day must not pay the same periods again.
        app.core.IapManager.getInstance().onStateReady(false); // a second start the same day
        assertEquals(before + 200, Wallet.getBalance());
    }

    @Test
    public void coinPackAddsCoinsOnlyWithTheStoresYes() throws Exception {
        String pack = app.core.IapManager.quickPackSku;
        StandInStore.addProduct(pack, ProductType.CONSUMABLE, "1000 coins", "$0.99");
        Wallet.load();
        int before = Wallet.getBalance();

        assertNull(buy(pack)); // unpaid
        assertEquals(before, Wallet.getBalance());

        // quickPackSku is expected to add 1000 coins, but only after an approved purchase.
        StandInStore.approvePurchase(pack);
        assertEquals(Integer.valueOf(101), buy(pack));
        assertEquals(before + 1000, Wallet.getBalance());
        IapPurchase purchase = (IapPurchase) IapManager.getReceiptsById().get(pack);
        assertTrue(StandInStore.isFulfilled(purchase.orderId)); // consumed, so it can be bought again
    }
}
