package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PlatformService;
import app.core.HeadlessGdx;
import app.core.Settings2;
import app.game.Game;
import app.game.GameConfig;
import app.game.Rider;
import app.game.Wallet;

/**
 * Buying shop items with coins: the cost leaves the wallet, the item's level is kept under
 * STORE_ITEM_<id> and survives a restart; a purchase beyond the balance is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCoinPurchaseTest {
    private static final String PREFS = "com.taltavik.game";

    /** What a fresh start does: settings, wallet and items read back from storage. */
    private static void start() {
        Context context = RuntimeEnvironment.getApplication();
        Settings2.prefs = new AndroidPreferences(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
        Wallet.load();
        StoreManager.items.clear();
        Game.initSkinMap();
        StoreManager.initStore(true);
        StoreManager.applyAllItems();
    }

    @Before
    public void setUp() {
        HeadlessGdx.install();
        PlatformService.resetState(); // first step of the game's start-up (GameInitializer)
        // the regular shop: coin prices as listed, no free reward items
        Game.fastPlayEnabled = false;
        Game.rewardEnabled = false;
        StoreManager.StoreItem.priceMultiplier = 1.0f;
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        start();
        Wallet.earn(300 - Wallet.getBalance());
    }

    @Test
    public void coinPurchaseIsChargedGrantedAndKeptAcrossRestart() {
        // item 5: the nitro upgrade, levels cost 200, 450, 750, ...
        assertEquals(200, StoreManager.getItem(5).getNextValue());
        StoreManager.purchaseLocal(5, null);

        assertEquals(100, Wallet.getBalance());
        assertEquals(0, StoreManager.getOwnedCount(5));
        assertEquals("0", Settings2.getString("STORE_ITEM_5"));
        assertEquals(39, Rider.nitroLimit);
        assertEquals(450, StoreManager.getItem(5).getNextValue());

        start();
        assertEquals(0, StoreManager.getOwnedCount(5));
        assertEquals(100, Wallet.getBalance());
    }

    @Test
    public void purchaseBeyondBalanceIsRefused() {
        // item 16 costs 450 at its first level; the wallet holds 300
        assertEquals(-2, StoreManager.getItemOwnership(16));
        StoreManager.purchaseLocal(16, null);

        assertEquals(300, Wallet.getBalance());
        assertEquals(-1, StoreManager.getOwnedCount(16));
        assertNull(Settings2.getString("STORE_ITEM_16"));

        start();
        assertEquals(-1, StoreManager.getOwnedCount(16));
    }

    @Test
    public void skinBoughtWithCoinsBecomesTheRidersSkin() {
        Wallet.earn(2500 - Wallet.getBalance());
        // skin 1 has no coin levels of its own: it sells for twice GameConfig.maxCoins (2000)
        StoreManager.purchaseItem(1, null);

        assertEquals(500, Wallet.getBalance());
        assertEquals(Rider.Skin.SKIN_1, Rider.currentSkin);

        start();
        assertEquals(Rider.Skin.SKIN_1, Game.getCurrentSkin());
        assertEquals(1, StoreManager.getPurchaseState(1)); // owned and in use
        assertEquals(0, StoreManager.getPurchaseState(2)); // not owned: still for sale
    }

    @Test
    public void timeFreezesCanBeBoughtAgainAndTheirCountIsKept() {
        Wallet.earn(500 - Wallet.getBalance());
        StoreManager.purchaseItem(17, null); // one time freeze, 100
        StoreManager.purchaseItem(17, null);
        StoreManager.purchaseItem(18, null); // two time freezes, 175

        assertEquals(125, Wallet.getBalance());
        assertEquals(4, GameConfig.score);
        assertEquals(100, StoreManager.getItem(17).getNextValue()); // still for sale

        start();
        assertEquals(4, GameConfig.score);
    }
}
