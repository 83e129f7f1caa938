/*
 * Checks that a fruit pack is bought through the in-app store and never with coins. Setup starts a
 * backend with the store, registers the pack as a consumable product, waits until the store is
 * ready, and rebuilds the shop items and wallet. The test opens the fruit-pack screen from the
 * store hub, finds pack 202 and buys it three times. The first, unpaid, purchase credits nothing,
 * and each of the two approved ones adds 1000 coins.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.amazon.device.iap.StandInStore;
import com.amazon.device.iap.model.ProductType;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.NamedTask;
import app.download.Screen3;
import app.iap2.IapManager;
import app.iap2.PurchaseCallback;
import game.GameManager;
import game.SpriteActor;
import game.UiAssets;
import gameplay.SelectionManager;
import standin.BackendServer;
import store.FruitPackScreen;
import store.ProductCard;
import store.StoreManager;
import store.StoreView;

/**
 * The fruit-pack shop: a pack is bought through the store (real money), never with coins; the
 * store stand-in's default answer (unpaid) credits nothing, the test's own approval credits the
 * pack's coins, and each pack can be bought again.
 */
@RunWith(RobolectricTestRunner.class)
public class FruitPackScreenTest {
    private static final String PACK = "medal_pack_1_firetv"; // item 202, 1000 coins
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ScreenTestSupport.setUpWithStore();
        StandInStore.reset();
        StandInStore.addProduct(PACK, ProductType.CONSUMABLE, "Handful of Medals", "$0.99");
        // Ignores purchase updates and errors, so the results are read only from the wallet.
        IapManager.setDialogHandler(new PurchaseCallback() {
            @Override
            public void onPurchaseUpdated(String token, String sku, boolean isSubscription, NamedTask... tasks) {
            }

            @Override
            public void onIapError(String tag, String msg) {
            }
        });
        // Past purchases are not synced at start, and setup then blocks until the store reports
        // ready before any purchase is made.
        IapManager.syncOnStart = false;
        IapManager.initializeState();
        FullGamePurchaseTest.waitFor(IapManager::isStoreReady);

        UiAssets.loadAssets();
        SaveMeConfig.loadConfig();
        Game.storeOpened = false;
        Game.fastPlayEnabled = false; // the regular shop, which sells fruit packs
        Game.rewardEnabled = false;
        Game.initSkinMap();
        StoreManager.items.clear();
        StoreManager.initStore(true);
        Wallet.load();
        SelectionManager.bounds = new Screen3(0f, 0f, GameManager.screenHeight, GameManager.screenWidth);
    }

    @After
    public void tearDown() {
        // Stops the backend started in setUp, also after a failed test.
        server.stop();
    }

    @Test
    public void packIsPaidThroughTheStoreAndCreditedEachTime() throws Exception {
        StoreView hub = new StoreView();
        GameManager.currentCanvas = hub;
        hub.update(0.016f);
        hub.update(0.016f);
        hub.onConfirm(new SpriteActor(-6)); // the fruit-pack entry
        FruitPackScreen shop = (FruitPackScreen) StoreView.activeScreen;
        assertSame(StoreView.starPacksScreen, shop);
        hub.update(0.016f);
        ProductCard pack = null;
        for (ProductCard c : shop.packs) {
            // Id 202 is the pack registered above; if it were missing, pack would stay null and
            // the purchase below would throw.
            if (c.getId() == 202) pack = c;
        }
        int coins = Wallet.getBalance();

        // The purchase runs on a background thread, and waitForPurchase blocks until that thread
        // ends before the balance is read.
        StoreManager.purchaseItem(pack.getId(), null); // unpaid: nothing charged, nothing credited
        FullGamePurchaseTest.waitForPurchase();
        assertEquals(coins, Wallet.getBalance());

        StandInStore.approvePurchase(PACK);
        StoreManager.purchaseItem(pack.getId(), null);
        FullGamePurchaseTest.waitForPurchase();
        assertEquals(coins + 1000, Wallet.getBalance());

        // Approved again for the repeat purchase; the second credit shows that a consumable pack
        // is not refused as already owned.
        StandInStore.approvePurchase(PACK);
        StoreManager.purchaseItem(pack.getId(), null);
        FullGamePurchaseTest.waitForPurchase();
        assertEquals(coins + 2000, Wallet.getBalance());
    }
}
