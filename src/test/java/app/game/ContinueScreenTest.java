/*
 * Checks that one update of the continue screen, entered in career mode, replaces the current
 * canvas with a play screen in survival mode at level 0 and records 200 as the last input.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.GameManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Continue: the story-to-survival screen starts a survival run on the play screen (200). */
@RunWith(RobolectricTestRunner.class)
public class ContinueScreenTest {

    @Before
    public void setUp() throws Exception {
        PlayTestSupport.setUp();
        // Set before the screen runs so that nothing is shown ahead of the run, and reset in
        // tearDown.
        Game.disableAds = true; // no interstitial before the run
    }

    @After
    public void tearDown() {
        // Resets the shared static flag so later tests in the same JVM start with ads allowed.
        Game.disableAds = false;
    }

    @Test
    public void continueStartsSurvival() {
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        GameManager.currentCanvas = new ContinueScreen();
        GameManager.currentCanvas.update(0);
        assertEquals(200, GameManager.lastInput);
        assertTrue(GameManager.currentCanvas instanceof GameScreen);
        assertEquals(GameScreen.MODE_SURVIVAL, GameScreen.gameMode);
        assertEquals(0, LevelSettings.level);
    }
}
