package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.Settings2;
import game.UiAssets;
import store.CharacterSelectScreen2;
import store.SkinButton;
import store.StoreManager;

/**
 * The new character select screen (888): tapping a skin's price buys it with coins and makes it
 * the rider's skin; tapping select on an owned skin makes that one the rider's skin and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class CharacterSelectScreen2Test {

    @Before
    public void setUp() {
        ScreenTestSupport.setUp();
        UiAssets.loadAssets();
        app.core.Bitmap2.initialize(); // the draw helpers' shared state (done at start-up)
        Game.initSkinMap();
        Game.fastPlayEnabled = false;
        Game.rewardEnabled = false;
        StoreManager.StoreItem.priceMultiplier = 1.0f;
        Wallet.load();
        StoreManager.items.clear();
        StoreManager.initStore(true);
        StoreManager.applyAllItems();
        GameScreen.gameMode = 0; // neither career nor survival: selecting changes no scene
        // the Android side the loading overlay talks to: every call answers its default
        app.core.GameApp.instance.platform = (app.core.PlatformBridge) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {app.core.PlatformBridge.class}, (p, m, args) ->
                        m.getReturnType() == boolean.class ? (Object) false : m.getReturnType() == int.class ? (Object) 0
                                : m.getReturnType() == String.class ? "" : null);
    }

    private static void tap(CharacterSelectScreen2 screen, game.SpriteActor view) {
        screen.onTouchDragged(0, (int) view.getPosX(), (int) view.getPosY());
    }

    @Test
    public void buyASkinThenSelectAnOwnedOne() {
        Game.pendingPurchaseId = "MAX,David"; // skins 0 (owned from the start) and 1
        Wallet.earn(2500 - Wallet.getBalance());
        StoreManager.purchaseItem(0, null); // what the first start does: the default skin, never charged
        assertEquals(-1, StoreManager.getItemOwnership(0));
        assertEquals(2500, Wallet.getBalance());

        CharacterSelectScreen2 screen = new CharacterSelectScreen2();
        screen.update(0.016f); // builds the slots
        PolygonSpriteBatch batch = new PolygonSpriteBatch();
        batch.begin();
        screen.renderForeground(batch);
        SkinButton max = screen.characterSlots[0];
        SkinButton david = screen.characterSlots[1];
        assertTrue(max.selected);
        assertFalse(david.selected);

        tap(screen, david.normalView); // skin 1 costs 2000 coins
        assertEquals(500, Wallet.getBalance());
        assertEquals(Rider.Skin.SKIN_1, Rider.currentSkin);
        assertEquals(Rider.Skin.SKIN_1, Game.getCurrentSkin());

        screen.renderForeground(batch);
        assertTrue(david.selected);
        tap(screen, max.selectedView); // MAX is owned: select, no charge
        assertEquals(500, Wallet.getBalance());
        assertEquals(Rider.Skin.SKIN_0, Rider.currentSkin);
        assertEquals("0", Settings2.getString("PLAYER_SKIN_STORAGE"));
        assertEquals(Rider.Skin.SKIN_0, Game.getCurrentSkin());
    }

    @Test
    public void nextToTheLastPageHandsTheFocusToPrev() {
        Game.pendingPurchaseId = ""; // the built-in 26 names: pages at 0, 6, 12, 18 and 24
        CharacterSelectScreen2 screen = new CharacterSelectScreen2();
        screen.update(0.016f);
        for (int page = 0; page < 4; page++) {
            tap(screen, screen.nextButton);
        }
        assertEquals(24, screen.pageOffset);
        assertEquals(screen.prevButton, HitboxTracker.current);
    }
}
