package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.Screen3;
import game.AnimatedButton;
import game.GameManager;
import game.SpriteActor;
import game.UiAssets;
import gameplay.SelectionManager;
import store.AbstractScreen;
import store.StoreManager;
import store.StoreView;

/**
 * The shop hub (screen 210): its cards open character select, power-ups, utilities and the fruit
 * packs, back from a shop returns to the hub, and back from the hub leaves for the menu (201).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreHubTest {

    @Before
    public void setUp() {
        ScreenTestSupport.setUp();
        UiAssets.loadAssets();
        SaveMeConfig.loadConfig();
        Game.initSkinMap();
        Game.fastPlayEnabled = false; // the regular shop, which also sells fruit packs
        StoreManager.items.clear();
        StoreManager.initStore(true);
        SelectionManager.bounds = new Screen3(0f, 0f, GameManager.screenHeight, GameManager.screenWidth);
    }

    private static SpriteActor card(StoreView hub, int id) {
        for (AnimatedButton b : hub.menuItems) {
            if (b.getId() == id) {
                return b;
            }
        }
        return new SpriteActor(id); // the fruit-pack entry is not one of the three cards
    }

    @Test
    public void cardsOpenTheirShopsAndBackReturns() {
        StoreView hub = new StoreView();
        GameManager.currentCanvas = hub;
        hub.update(0.016f); // first frame shows the loading screen
        hub.update(0.016f); // second frame builds the hub
        assertEquals(3, hub.menuItems.length);
        store.ProductCard characters = (store.ProductCard) hub.menuItems[0];
        characters.onCount(characters.animRanges[2]); // a press on the card: its click animation ends, its shop opens
        assertSame(StoreView.charactersScreen, StoreView.activeScreen);
        StoreView.switchScreen(null);

        int[] ids = {-1, -2, -5, -6};
        AbstractScreen[] shops = {StoreView.charactersScreen, StoreView.powerUpsScreen, StoreView.utilitiesScreen, StoreView.starPacksScreen};
        for (int i = 0; i < ids.length; i++) {
            hub.onConfirm(card(hub, ids[i]));
            assertSame(shops[i], StoreView.activeScreen);
            hub.update(0.016f);

            hub.onBack(); // the shop's cards play their exit, then the hub is shown again
            for (int frame = 0; frame < 300 && StoreView.activeScreen != null; frame++) {
                hub.update(0.016f);
            }
            assertNull(StoreView.activeScreen);
        }

        hub.onBack();
        assertEquals(201, Game.lastGameResult);
    }
}
