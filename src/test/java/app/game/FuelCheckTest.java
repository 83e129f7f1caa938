/*
 * Checks the fuel gate on starting a career level with a tank of one unit and one unit used per
 * level. The first start empties the tank; the screen and its ad helper are then updated in 16 ms
 * steps for up to 3 s until the level opens as a play screen. A second level select then refuses
 * to start: no ad shows, the fuel overlay opens and the canvas stays on level select.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;

import app.gameplay.FuelSystemConfig;
import app.gameplay.GameConfig;
import game.GameManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Level select with the fuel system on (gameInfo as the stand-in's fuel config sends it): a start
 * takes the fuel, the widget drains while the screen updates and the level opens; with no fuel
 * left the next start is refused and the fuel offer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FuelCheckTest {

    @Before
    public void setUp() throws Exception {
        PlayTestSupport.setUp();
        ScreenTestSupport.silenceAudio();
        ScreenTestSupport.gameManager();
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        Game.loadFonts();
        SaveMeConfig.loadConfig();
        Game.ensureDefaultSaves();
        Game.loadLevelData();
        Game.disableAds = true;
        Game.dialogShown = false;
        Game.freeTrialActive = false;
        // With maxFuel 1 and fuelPerLevel 1, exactly one start is possible before the tank is
        // empty.
        GameConfig.applyGameInfo(new JsonReader().parse("{\"fuelSystem\":{\"enabled\":true,\"maxFuel\":1,\"fuelPerLevel\":1,\"refillMinutes\":30}}"));
        // Removes the saved fuel so the tank starts full from the config and not at a level left
        // by an earlier test.
        app.core.Settings2.remove(FuelSystemConfig.FUEL_KEY);
    }

    @After
    public void tearDown() {
        Game.disableAds = false;
        // Turns the fuel system off again, because GameConfig holds it in shared static state.
        GameConfig.getFuelSystem().enabled = false;
    }

    @Test
    public void startTakesFuelThenAnEmptyTankIsRefused() throws Exception {
        LevelSelectScreen screen = new LevelSelectScreen();
        GameManager.currentCanvas = screen;
        screen.startLevel(1);
        assertEquals(0, FuelSystemConfig.getFuelSystem().getValue());
        long end = System.currentTimeMillis() + 3000;
        while (!(GameManager.currentCanvas instanceof GameScreen) && System.currentTimeMillis() < end) {
            screen.update(0.016f);
            screen.adHelper.update();
            Thread.sleep(16);
        }
        assertTrue(GameManager.currentCanvas instanceof GameScreen);

        LevelSelectScreen again = new LevelSelectScreen();
        GameManager.currentCanvas = again;
        again.startLevel(1);
        assertFalse(again.adHelper.isShowing());
        assertTrue(again.overlay.isShowing());
        assertTrue(GameManager.currentCanvas == again);
    }
}
