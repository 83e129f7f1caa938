package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.GameManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level select: starting an unlocked level (fuel system off) opens the play screen (200) on that level. */
@RunWith(RobolectricTestRunner.class)
public class LevelStartTest {

    @Before
    public void setUp() throws Exception {
        PlayTestSupport.setUp();
        ScreenTestSupport.silenceAudio();
        ScreenTestSupport.gameManager();
        GameScreen.gameMode = GameScreen.MODE_CAREER; // as the menu's career button leaves it
        Game.loadFonts();
        SaveMeConfig.loadConfig();
        Game.ensureDefaultSaves();
        Game.loadLevelData();
        Game.disableAds = true; // no interstitial before the run
        Game.dialogShown = false;
        Game.freeTrialActive = false;
    }

    @After
    public void tearDown() {
        Game.disableAds = false;
    }

    @Test
    public void startingALevelOpensThePlayScreen() throws Exception {
        LevelSelectScreen screen = new LevelSelectScreen();
        GameManager.currentCanvas = screen;
        screen.startLevel(1);
        assertEquals(200, GameManager.lastInput);
        assertTrue(GameManager.currentCanvas instanceof GameScreen);
        assertEquals(1, LevelSettings.level);
    }

    @Test
    public void aPressOnALevelBlockStartsIt() throws Exception {
        LevelSelectScreen screen = new LevelSelectScreen();
        GameManager.currentCanvas = screen;
        // as GameManager hands a touch (or the remote's DPAD_CENTER) on: pointer, x, y
        int x = (int) LevelSelectScreen.levelButtons[0].position.x + 2, y = (int) LevelSelectScreen.levelButtons[0].position.y + 2;
        assertEquals(LevelSelectScreen.levelButtons[0].position, screen.findAlternate(0, x, y));
        screen.onTouchUp(0, x, y);
        screen.onTouchDragged(0, x, y);
        assertTrue(GameManager.currentCanvas instanceof GameScreen);
    }
}
