/*
 * Drives a GameScreen through key presses and whole frames and checks what the rider, the save-me,
 * the clock, the wallet and the hint messages show afterwards. setUp resets the static state these
 * tests share, so each test starts from level 1 in career mode. The frames helper advances the
 * screen a set number of frames through PlayTestSupport.frame.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.PlatformService;

/**
 * The joins between the play screen and the rider, the save-me and the map: keys in,
 * one update per frame, as scene 200 runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJoinsTest {

    /**
     * Wallet, Game flags, the game mode and the level log are statics that outlive a test.
     * Resetting them here keeps each test's result independent of which tests ran before it.
     */
    @Before
    public void setUp() throws Exception {
        PlayTestSupport.setUp();
        Wallet.reset();
        Game.unlimitedLevels = false;
        Game.bikeLocked = false;
        Game.rewardClaimed = false;
        Game.lowQuality = false;
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        LevelSettings.log = new StringBuilder("0400000000" + "0000000000");
        LevelSettings.setLevel(1, false);
    }

    /**
     * Each iteration is one update(1.0f) followed by a full draw. With n of 0, nothing runs.
     */
    private static void frames(GameScreen screen, int n) {
        for (int i = 0; i < n; i++) {
            PlayTestSupport.frame(screen);
        }
    }

    @Test
    public void aReviveForCoinsWithCheckpointsRunsWholeInAPaidBuild() {
        PlatformService.premiumUnlocked = true; // no VFX with the game objects
        Game.lowQuality = true; // showVFX
        Game.rewardClaimed = true; // showCheckpoints
        GameScreen screen = new GameScreen();
        assertNotNull(screen.achievementTracker);
        PlayJobsTest.skipBoosterPanel(screen);
        frames(screen, 30);
        // These are the coins the save-me's revive is paid with once KEY_SELECT accepts it.
        Wallet.add(1000);
        GameScreen.defaultScale.setLimit(0.1f); // the clock runs out
        // Ten frames let the expired clock reach the save-me, which the next assert checks.
        frames(screen, 10);
        assertNotNull(screen.saveMe);

        // One frame after the choice applies the revive: the screen is back to playing, the rider
        // is invulnerable and the clock is no longer expired.
        screen.onKeyDown(GameScreen.KEY_SELECT);
        frames(screen, 1);
        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
        assertTrue("the revive's rider part ran", screen.player.invulnerable);
        assertFalse(GameScreen.defaultScale.isExpired());
    }

    @Test
    public void aTimeFreezeSpendsOneFreezeAndHoldsTheClockAndRewindBuysNitrous() {
        // GameConfig.score serves as the freeze count here: 2 before the freeze and 1 after it.
        GameConfig.score = 2;
        GameScreen screen = new GameScreen();
        PlayJobsTest.skipBoosterPanel(screen);
        screen.onKeyDown(GameScreen.KEY_GAS);
        frames(screen, 30);
        // The clock reading after 30 frames of throttle is the mark the freeze must hold.
        int clock = GameScreen.defaultScale.getTime();

        screen.onKeyDown(GameScreen.KEY_FREEZE_TIME);
        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
        assertTrue(screen.isPowerUpAvailable("freeze"));
        // Over 60 frames inside the freeze, getTime must not move from the mark.
        frames(screen, 60);
        assertEquals("the clock holds", clock, GameScreen.defaultScale.getTime());
        // After 150 more frames the freeze has ended, so the clock has moved past the mark.
        frames(screen, 150);
        assertEquals("one freeze spent", 1, GameConfig.score);
        assertTrue(GameScreen.defaultScale.getTime() > clock);

        // With a count of 0, the freeze key leaves the power-up unavailable.
        GameConfig.score = 0;
        screen.onKeyDown(GameScreen.KEY_FREEZE_TIME);
        assertFalse("none left", screen.isPowerUpAvailable("freeze"));

        // Adding exactly the price means the balance must fall by GameConfig.maxSpeed. Zeroing
        // nitro first makes the refill to Rider.nitroLimit visible.
        Wallet.add(GameConfig.maxSpeed);
        int coins = Wallet.getBalance();
        screen.player.nitro = 0;
        screen.onKeyDown(GameScreen.KEY_BUY_NITROUS);
        assertEquals(coins - GameConfig.maxSpeed, Wallet.getBalance());
        assertEquals(Rider.nitroLimit, screen.player.nitro, 0.01f);
    }

    @Test
    public void levelOneShowsItsHintsAndTheGearHintEndsWithTheUpshift() {
        GameScreen screen = new GameScreen();
        PlayJobsTest.skipBoosterPanel(screen);
        frames(screen, 1);
        assertEquals(GameScreen.HINTS[0], screen.message);
        screen.onKeyDown(GameScreen.KEY_GAS);
        // The loop stops at 1500 frames so a hint that never comes cannot hang the test; the
        // assert below then fails instead.
        for (int i = 0; i < 1500 && !GameScreen.HINTS[GameScreen.HINT_GEAR].equals(screen.message); i++) {
            PlayTestSupport.frame(screen);
        }
        assertEquals(GameScreen.HINTS[GameScreen.HINT_GEAR], screen.message);
        // A downshift alone does not finish the gear tutorial; only the upshift below does, and it
        // also clears the message.
        screen.onKeyDown(GameScreen.KEY_SHIFT_DOWN);
        frames(screen, 30);
        assertFalse(screen.gearTutorialDone);
        screen.onKeyDown(GameScreen.KEY_SHIFT_UP);
        frames(screen, 1);
        assertTrue(screen.gearTutorialDone);
        assertNull(screen.message);

        // A bump hit too fast: the crash message, once.
        Game.crashMsgShown = false;
        // crashMsgShown is cleared above so the message can show. Setting hitWall directly stands
        // for the bump. The shown flag is saved through Settings2 as the string "true", which
        // PlayTestSupport.prefs records.
        screen.hitWall = true;
        frames(screen, 1);
        assertEquals(GameScreen.CRASH_MESSAGE, screen.message);
        assertEquals("true", PlayTestSupport.prefs.get("crashMsgShown"));
    }

    @Test
    public void theLeanButtonsTurnTheBikeAtTheButtonRate() {
        GameScreen screen = new GameScreen();
        frames(screen, 10);
        Rider rider = screen.player;
        // With tiltMode -2, angle 0 and left held, one applyTilt call turns the angle to -0.7.
        // tiltInput stays 0, which shows the button path moved the bike and not the tilt input.
        rider.tiltMode = -2;
        rider.angle = 0.0f;
        screen.leftPressed = true;
        rider.applyTilt();
        assertEquals(0.0, screen.tiltInput, 0.0);
        assertEquals(-0.7f, rider.angle, 0.001f);
    }
}
