/*
 * Exercises full-game and value-pack purchases end to end against a local backend and a test store
 * that reports a purchase as paid only when the test has approved it first. Setup registers the
 * full game as an entitlement and the value pack as a subscription, and records every error tag
 * the IAP manager reports in errors. It also waits for the store to be ready and resets the game
 * flags, shop items and wallet. waitFor and waitForPurchase idle the main looper until the
 * background purchase thread ends; FruitPackScreenTest uses them as well. The tests cover the
 * level select dialog, an already-owned entitlement, a store that never answers and two value-pack
 * popups.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.StandInStore;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.Settings2;
import app.download.NamedTask;
import app.extension.ExtensionManager;
import app.iap2.IapManager;
import app.iap2.PurchaseCallback;
import game.GameManager;
import game.UiAssets;
import standin.BackendServer;
import standin.IapValidationServer;
import store.StoreManager;

/**
 * Buying the full game from the level select's buy-full-game dialog (758) and from the value pack
 * popups: with the store stand-in's default answer (unpaid) nothing is granted; only the test's
 * own approval grants it. Already owned and a store that never answers are answered as the
 * billing code sets out.
 */
@RunWith(RobolectricTestRunner.class)
public class FullGamePurchaseTest {
    private static final String FULL = app.core.IapManager.fullGameSku;
    private BackendServer server;
    /**
     * Error tags from onIapError in arrival order; an unpaid purchase adds "Failed" and a
     * timed-out one adds "Pending".
     */
    private final List<String> errors = new ArrayList<String>();

    /** Idles the main looper (the billing threads post to it) until done or 60 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 60 s, and done is checked before each idle, so the method returns at
        // once when the condition already holds.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Billing results are posted to the main looper, and Robolectric runs them only when
            // the looper is idled, so without this the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the purchase thread app.core.IapManager.startPurchase started. */
    static void waitForPurchase() throws InterruptedException {
        // The thread is read once here, so a purchase started after this call is not waited for.
        Thread t = app.core.IapManager.purchaseThread;
        waitFor(() -> !t.isAlive());
        // waitFor gives up silently at its deadline, and this assertion turns that timeout into a
        // test failure.
        assertFalse("purchase did not finish", t.isAlive());
    }

    @Before
    public void setUp() throws Exception {
        server = ScreenTestSupport.setUpWithStore();

        StandInStore.reset();
        StandInStore.addProduct(FULL, ProductType.ENTITLED, "Full game", "$4.99");
        StandInStore.addProduct("value_pack", ProductType.SUBSCRIPTION, "Value pack", "$2.99");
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
        // Purchases in the tests start only after the store has reported ready.
        waitFor(IapManager::isStoreReady);

        UiAssets.loadAssets();
        GameplaySounds.init();
        SaveMeConfig.loadConfig();
        GameManager.currentCanvas = new DailyRewardScreenTest.BlankScene();
        Game.storeOpened = false;
        Game.premiumActive = false;
        Game.fastPlayEnabled = false;
        Game.rewardEnabled = false; // no free full game
        Game.initSkinMap();
        StoreManager.items.clear();
        StoreManager.initStore(true);
        Wallet.load();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void buyFullGameDialogGrantsOnlyWithTheStoresYes() throws Exception {
        Game.ensureDefaultSaves();
        Game.loadLevelData();
        Game.loadLastUnlockLevel();
        Game.dialogShown = false; // the plain dialog rather than the value pack popup
        Game.freeTrialActive = false;
        LevelSelectScreen.currentLevel = 0;
        LevelSelectScreen screen = new LevelSelectScreen();

        screen.onResize(758, 0); // "Yes" on the buy-full-game dialog
        waitForPurchase();
        // Unpaid: the failure is reported as "Failed", item 40 stays unowned at -1, premium stays
        // off and the dialog's saved answer is "dismiss".
        assertTrue(errors.contains("Failed"));
        assertEquals(-1, StoreManager.getOwnedCount(40));
        assertFalse(Game.premiumActive);
        assertEquals("dismiss", Settings2.getString("dialougeForFullGame"));

        // After approval the same dialog choice grants the game, and the backend validates exactly
        // one receipt.
        StandInStore.approvePurchase(FULL);
        screen.onResize(758, 0);
        waitForPurchase();
        assertTrue(StoreManager.getOwnedCount(40) >= 0);
        assertTrue(Game.premiumActive);
        assertEquals(1, server.count(IapValidationServer.VALIDATE));
    }

    @Test
    public void alreadyOwnedIsNotChargedAgain() throws Exception {
        StandInStore.approvePurchase(FULL);
        // Buys the approved full game through the store item path first, so it is already owned
        // before the direct purchase below.
        StoreManager.unlockIapItem(40, null);
        waitForPurchase();
        int owned = StoreManager.getOwnedCount(40);
        assertTrue(owned >= 0);

        final int[] code = {0};
        // The callback's result code is written into a one-element array, because a lambda can
        // only write through a captured effectively final reference.
        app.core.IapManager.startPurchase(FULL, "", false, (sku, n) -> code[0] = n);
        waitForPurchase();
        assertEquals(103, code[0]); // the store's ALREADY_PURCHASED
        assertEquals(1, server.count(IapValidationServer.VALIDATE)); // no new receipt to validate
        // The count is only required not to drop.
        assertTrue(StoreManager.getOwnedCount(40) >= owned);
    }

    @Test
    public void storeThatNeverAnswersTimesOutAndGrantsNothing() throws Exception {
        StandInStore.approvePurchase(FULL);
        // the store takes the order but its answer never arrives
        final PurchasingListener observer = IapManager.purchaseObserver;
        PurchasingService.registerListener((android.content.Context) ExtensionManager.activity, new PurchasingListener() {
            public void onUserDataResponse(UserDataResponse r) { observer.onUserDataResponse(r); }
            public void onProductDataResponse(ProductDataResponse r) { observer.onProductDataResponse(r); }
            public void onPurchaseResponse(PurchaseResponse r) { }
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse r) { observer.onPurchaseUpdatesResponse(r); }
        });
        final int[] code = {0};
        app.core.IapManager.startPurchase(FULL, "", false, (sku, n) -> code[0] = n);
        waitFor(IapManager::isPurchaseInProgress);
        // Shortened only after the purchase is in progress, so this purchase ends after about 300
        // ms and not 90 s.
        IapManager.getTimeoutMillis()[0] = 300; // instead of 90 s
        waitForPurchase();

        // A timeout is reported as "Pending", the callback is never called so the code stays 0,
        // nothing is granted and the in-progress flag is cleared.
        assertTrue(errors.contains("Pending"));
        assertEquals(0, code[0]);
        assertEquals(-1, StoreManager.getOwnedCount(40));
        assertFalse(IapManager.isPurchaseInProgress());
    }

    @Test
    public void valuePackPopupHandsItsChoiceToThePurchase() throws Exception {
        Game.newLevelUnlocked = false;
        ValuePackPopup popup = new ValuePackPopup();
        popup.show();
        assertTrue(popup.isShown());
        int before = Wallet.getBalance();

        popup.onCount(popup.fullGamePressState); // the full-game button's press animation ended
        waitForPurchase();
        // The end of this purchase is detected by a second error tag, and a short sleep then lets
        // any late callback run before the checks.
        popup.onCount(popup.valuePackBuyState);
        waitFor(() -> errors.size() >= 2);
        Thread.sleep(200);

        assertEquals(2, errors.size()); // both purchases reached the store and failed: unpaid
        assertFalse(popup.purchased);
        assertEquals(-1, StoreManager.getOwnedCount(40));
        assertEquals(before, Wallet.getBalance());
    }

    @Test
    public void saveMeValuePackPopupBuysTheValuePackOnlyWhenPaid() throws Exception {
        Game.newLevelUnlocked = false;
        Game.subscriptionPending = false;
        Game.annualOwned = false;
        SaveMeValuePackPopup popup = new SaveMeValuePackPopup(new app.core.Listener2() {
            public void onChange(int value) { }
            public void onComplete() { }
        });
        // With false the popup becomes visible with the value pack offer, as the two assertions
        // below confirm.
        popup.configure(false);
        assertTrue(popup.isVisible());
        assertTrue(popup.showValuePack);
        int before = Wallet.getBalance();

        popup.onCount(popup.valuePackBuyAnim);
        waitForPurchase();
        // Unpaid: a "Failed" tag and no coins added.
        assertTrue(errors.contains("Failed"));
        assertEquals(before, Wallet.getBalance());

        StandInStore.approvePurchase("value_pack");
        popup.onCount(popup.valuePackBuyAnim);
        waitForPurchase();
        // the deal's first week (valueDealOutputIDS coins|5000) and the pack's own 5000 coins
        assertEquals(before + 10000, Wallet.getBalance());
        // After a paid purchase the popup moves to its exit animation.
        assertEquals(popup.exitAnim, popup.skeleton.animationId);
    }
}
