/*
 * Plays GameScreen through its key and touch handlers, one PlayTestSupport.frame call per frame.
 * It checks the outcome in the screen's fields, in static Game, LevelSettings, Wallet and Rider
 * state, and in PlayTestSupport.prefs. setUp resets the wallet and game flags and seeds
 * LevelSettings.log, the per-level status string, with level 1 open. Career runs open behind the
 * booster panel, which skipBoosterPanel gets past, while survival runs start at once. Because so
 * much of this state is static, each test sets gameMode and the level itself before building its
 * screen.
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

/**
 * The play screen's jobs, driven through GameScreen as scene 200 runs it: keys in, one update
 * per frame.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    @Before
    public void setUp() throws Exception {
        PlayTestSupport.setUp();
        Wallet.reset();
        Game.unlimitedLevels = false;
        Game.bikeLocked = false;
        Game.lowQuality = false;
        // Index 1 starts at '4'; the career test expects '3' there and '4' at index 2 once level 1
        // is cleared.
        LevelSettings.log = new StringBuilder("0400000000" + "0000000000");
        LevelSettings.score = 1;
        Progress.completedCount = 0;
    }

    private static void frames(GameScreen screen, int n) {
        for (int i = 0; i < n; i++) {
            PlayTestSupport.frame(screen);
        }
    }

    /** A career race starts behind the booster panel; once it is in, the centre key skips it. */
    static void skipBoosterPanel(GameScreen screen) {
        assertEquals(GameScreen.STATE_BOOSTERS, screen.screenState);
        // One frame first lets the panel come in; a select pressed before that does not skip it,
        // as the booster test below shows.
        frames(screen, 1);
        screen.onKeyDown(GameScreen.KEY_SELECT);
        // Up to 120 frames for the panel to leave, after which the state must read STATE_PLAYING.
        for (int i = 0; i < 120 && screen.screenState == GameScreen.STATE_BOOSTERS; i++) {
            PlayTestSupport.frame(screen);
        }
        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
    }

    @Test
    public void careerLevelLoadsRidesToTheFinishAndUnlocksTheNext() {
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        Game.rewardClaimed = true; // checkpoints on
        LevelSettings.setLevel(1, false);
        GameScreen screen = new GameScreen();

        assertEquals(200, screen.index);
        // Level 1's grid is expected to be 124 columns wide, with ground tile 1 at row 10 of
        // column 0.
        assertEquals(124, screen.mapColumns);
        assertEquals(1, screen.tileMap.tiles[10][0]);
        skipBoosterPanel(screen);

        screen.onKeyDown(GameScreen.KEY_GAS);
        frames(screen, 120);
        assertTrue("the rider picks up speed", screen.player.speed > 0);
        // Down to the back lane (gear 1), where this track's coins lie.
        for (int i = 0; i < 4 && screen.player.targetLayer > 1; i++) {
            screen.onKeyDown(GameScreen.KEY_SHIFT_DOWN);
            screen.onKeyUp(GameScreen.KEY_SHIFT_DOWN);
            frames(screen, 30);
        }
        assertEquals(1, screen.player.targetLayer);
        // Up to 6000 frames with the gas held; the run ends when the state leaves STATE_PLAYING,
        // expected to be STATE_LEVEL_CLEAR.
        for (int i = 0; i < 6000 && screen.screenState == GameScreen.STATE_PLAYING; i++) {
            PlayTestSupport.frame(screen);
        }
        assertTrue("the map scrolled", screen.tileMap.scrollX > 0);
        assertEquals(GameScreen.STATE_LEVEL_CLEAR, screen.screenState);
        assertTrue("coins picked up on the way", screen.coinsEarned > 0);
        assertEquals("the checkpoint passed", 1, Checkpoint.checkpointIndex);
        assertEquals(1, GameScreen.defaultScale.checkpointsPassed);
        assertEquals('3', LevelSettings.log.charAt(1));
        assertEquals('4', LevelSettings.log.charAt(2));
        // Clearing level 1 stores 2 as the last completed level and writes the log's first ten
        // characters to s0, with '3' at index 1 and '4' at index 2.
        assertEquals("2", PlayTestSupport.prefs.get("lastCompletedLevel"));
        assertEquals("0340000000", PlayTestSupport.prefs.get("s0"));
        assertNotNull(PlayTestSupport.prefs.get("1t"));
    }

    @Test
    public void survivalRunsUntilTheLastFallThenKeepsTheBestScore() {
        GameScreen.gameMode = GameScreen.MODE_SURVIVAL;
        Game.topScore = 3;
        GameScreen screen = new GameScreen();
        screen.onKeyDown(GameScreen.KEY_GAS);
        // The short survival track starts over before its end; the distance is kept.
        for (int i = 0; i < 1500 && screen.lapDistance == 0; i++) {
            PlayTestSupport.frame(screen);
        }
        assertTrue(screen.lapDistance > 0);
        // The score counts at least the distance ridden; the 40 stunt points added next go on top,
        // as checked after the fall.
        assertTrue(screen.score >= screen.lapDistance);
        screen.addStuntScore(40);
        frames(screen, 1);

        // Two attempts per run: the last fall ends the run with the save-me offer first.
        LevelSettings.attempts = 1;
        // With attempts at 1 this crash is the last fall; 60 frames let the screen reach
        // STATE_GAME_OVER with the save-me offer up.
        screen.player.crashBike();
        frames(screen, 60);
        assertEquals(GameScreen.STATE_GAME_OVER, screen.screenState);
        assertNotNull(screen.saveMe);

        int score = screen.score;
        assertTrue(score >= screen.lapDistance + 40);
        screen.onBack(); // declines the save-me: the save-me's own back, a new run
        assertNull(screen.saveMe);
        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
        assertEquals(0, screen.score);
        // This run beats the topScore of 3 set at the start, so declining stores it as the new
        // best, both in Game and in the prefs.
        assertEquals(score, Game.topScore);
        assertEquals("" + score, PlayTestSupport.prefs.get("topScore"));

        // The save-me's back button (a touch) takes the same path and keeps a better score.
        screen.onKeyDown(GameScreen.KEY_GAS);
        frames(screen, 30);
        // Adding score + 1 stunt points makes this run beat the stored best whatever distance it
        // adds.
        screen.addStuntScore(score + 1);
        frames(screen, 1);
        screen.showGameOverDialog();
        // A press as GameManager hands it: onTouchUp(pointer, x, y), on the save-me's back box.
        screen.onTouchUp(0, (int) screen.saveMe.position.x + 60, (int) screen.saveMe.position.y);
        assertNull(screen.saveMe);
        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
        assertTrue(Game.topScore > score);
        assertEquals("" + Game.topScore, PlayTestSupport.prefs.get("topScore"));
    }

    /**
     * Presses up or down, whichever moves toward the wanted gear, with 30 frames per step and at
     * most six steps; gear and targetLayer use the same numbers.
     */
    private static void shiftTo(GameScreen screen, int gear) {
        for (int i = 0; i < 6 && screen.player.targetLayer != gear; i++) {
            int key = screen.player.targetLayer > gear ? GameScreen.KEY_SHIFT_DOWN : GameScreen.KEY_SHIFT_UP;
            screen.onKeyDown(key);
            screen.onKeyUp(key);
            frames(screen, 30);
        }
        assertEquals(gear, screen.player.targetLayer);
    }

    @Test
    public void aSkinBoughtInTheStoreRides() {
        // Stored id 65 must come back from Game.getCurrentSkin as SKIN_35.
        PlayTestSupport.prefs.put("PLAYER_SKIN_STORAGE", "65"); // the last skin IapManager grants
        GameScreen.gameMode = GameScreen.MODE_SURVIVAL;
        GameScreen screen = new GameScreen();
        screen.onKeyDown(GameScreen.KEY_GAS);
        frames(screen, 120);
        assertEquals(Rider.Skin.SKIN_35, Game.getCurrentSkin());
        assertTrue(screen.player.speed > 0);
        screen.player.changeSkin(Rider.Skin.SKIN_20); // the booster panel's skin change
        // After the skin change, the shared skinData must still hold the Driving animation.
        assertNotNull(Rider.skinData.findAnimation("Driving"));
    }

    @Test
    public void aWallInTheRidersLaneCrashesItUnlessItBreaks() {
        GameScreen.gameMode = GameScreen.MODE_SURVIVAL;
        GameScreen screen = new GameScreen();
        screen.onKeyDown(GameScreen.KEY_GAS);
        frames(screen, 120);

        // Breakable (kind 313, lane 2): smashed, the ride goes on.
        shiftTo(screen, 2);
        // Each wall is spawned 300 units ahead at the rider's height, and 15 frames of riding
        // bring the rider to it.
        Wall crate = screen.walls[1];
        crate.spawn(screen.player.position.x + 300, screen.player.position.y);
        frames(screen, 15);
        assertTrue(crate.crashed);
        // crashes counts the rider's crashes; smashing the breakable wall leaves it at 0.
        assertEquals(0, screen.crashes);

        // Solid (kind 312, lane 1): the rider crashes into it.
        shiftTo(screen, 1);
        Wall wall = screen.walls[0];
        wall.spawn(screen.player.position.x + 300, screen.player.position.y);
        frames(screen, 15);
        assertFalse(wall.crashed);
        assertTrue(screen.crashes > 0);
    }

    @Test
    public void saveMeRevivesForCoinsAndTheRideGoesOn() {
        GameScreen.gameMode = GameScreen.MODE_SURVIVAL;
        GameScreen screen = new GameScreen();
        frames(screen, 30);
        // 1000 coins are enough for the revive price checked below, 350 divided by
        // GameConfig.lives.
        Wallet.add(1000);
        int coins = Wallet.getBalance();

        screen.showGameOverDialog();
        assertNotNull(screen.saveMe);
        int attempts = LevelSettings.attempts;
        screen.onKeyDown(GameScreen.KEY_SELECT); // the remote's centre key on the save-me offer
        frames(screen, 1);

        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
        assertNull(screen.saveMe);
        assertFalse(GameScreen.gameOver);
        assertEquals(coins - 350 / GameConfig.lives, Wallet.getBalance());
        // A revive grants one more attempt and clears GameScreen.gameOver.
        assertEquals(attempts + 1, LevelSettings.attempts);
    }

    @Test
    public void gameOverOffersRestartAndQuitByKeys() {
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        LevelSettings.setLevel(1, false);
        GameScreen screen = new GameScreen();
        // With every save-me offer used, the game-over dialog shows no offer and opens with
        // restart selected.
        screen.saveMeOffers = GameScreen.SAVE_ME_OFFERS; // the save-me was taken in this run
        screen.showGameOverDialog();
        assertNull(screen.saveMe);
        assertEquals(GameScreen.OVER_RESTART, screen.selection);

        // Select on OVER_RESTART restarts the level, which comes back behind the booster panel
        // with the map scrolled back to 0.
        screen.onKeyDown(GameScreen.KEY_SELECT);
        skipBoosterPanel(screen);
        assertEquals(0, screen.tileMap.scrollX);

        // The career clock running out also ends the run.
        GameScreen.defaultScale.setLimit(0.05f);
        GameScreen.defaultScale.start();
        frames(screen, 5);
        assertEquals(GameScreen.STATE_GAME_OVER, screen.screenState);
    }

    @Test
    public void pauseMenuTogglesSettingsResumesAndFreezesTheRide() {
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        LevelSettings.setLevel(1, false);
        GameScreen screen = new GameScreen();
        skipBoosterPanel(screen);
        frames(screen, 10);
        // getTime advances by one per unpaused frame, so after resuming, a single frame must add
        // exactly 1.
        int clock = GameScreen.defaultScale.getTime();

        screen.onBack();
        assertEquals(GameScreen.STATE_PAUSED, screen.screenState);
        frames(screen, 10);
        assertEquals("paused: the clock stands", clock, GameScreen.defaultScale.getTime());

        boolean music = Game.musicEnabled;
        // choose acts on a pause entry directly; the music toggle is stored as the string form of
        // the new flag.
        screen.choose(GameScreen.PAUSE_MUSIC);
        assertEquals(!music, Game.musicEnabled);
        assertEquals("" + !music, PlayTestSupport.prefs.get("isMusicEnabled"));
        boolean vibrate = Game.vibrateEnabled;
        screen.onKeyDown(GameScreen.KEY_SHIFT_UP); // cursor from resume up to vibrate
        screen.onKeyDown(GameScreen.KEY_SELECT);
        assertEquals(!vibrate, Game.vibrateEnabled);

        screen.onBack();
        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
        frames(screen, 1);
        assertEquals(clock + 1, GameScreen.defaultScale.getTime());

        // Quit asks for the level select (scene 204).
        game.GameManager.currentCanvas = screen;
        screen.onBack();
        screen.choose(GameScreen.PAUSE_QUIT);
        assertEquals(GameScreen.STATE_LEAVING, screen.screenState);
        // Quit leaves 204, the level select, in Game.lastGameResult for the scene switch.
        assertEquals(204, Game.lastGameResult);
    }

    @Test
    public void nitroAndFreezeBoostersAndTheBoosterPanelBeforeARace() {
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        LevelSettings.setLevel(1, false);
        GameScreen screen = new GameScreen();
        skipBoosterPanel(screen);
        frames(screen, 30);

        // Filling nitro to Rider.nitroLimit lets the nitro key start the boost, and it stays on
        // only while the key is held.
        screen.player.nitro = Rider.nitroLimit;
        screen.onKeyDown(GameScreen.KEY_NITRO);
        assertTrue(screen.nitroActive);
        assertTrue(screen.isPowerUpAvailable("nitro"));
        screen.onKeyUp(GameScreen.KEY_NITRO);
        assertFalse(screen.nitroActive);

        // Every career (re)start waits behind the booster panel: the key that started the level
        // does not skip it before it is in; Game.unlimitedLevels only makes its boxes "buy" (or
        // "play" for an owned skin) instead of "watch ad".
        screen.resetLevel();
        screen.onKeyDown(GameScreen.KEY_SELECT);
        assertEquals(GameScreen.STATE_BOOSTERS, screen.screenState);
        frames(screen, 1);
        BoosterPanel panel = screen.boosterPanel;
        // With unlimitedLevels off, the first box's watchAd1 slot has no attachment; one frame
        // after it is turned on, the slot shows "buy".
        assertNull(panel.boosterSkeleton.skeleton.findSlot("watchAd1").getAttachment());
        app.extension.ExtensionManager.activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ads.house.AdManager.reset(); // no ad ready: "watch ad" asks for one, then says so
        game.UiAssets.loadAssets();
        // The first box's bone, in world coordinates, is where the touch lands; touch up then drag
        // is how a press reaches the panel.
        int x = (int) panel.boosterBones[0].getWorldX(), y = (int) panel.boosterBones[0].getWorldY();
        screen.onTouchUp(0, x, y);
        screen.onTouchDragged(0, x, y);
        assertEquals("the first box's skin, once its ad has played", Rider.Skin.SKIN_8, panel.selectedSkin);
        panel.selectedSkin = null;
        Game.unlimitedLevels = true;
        frames(screen, 1);
        assertEquals("buy", panel.boosterSkeleton.skeleton.findSlot("watchAd1").getAttachment().getName());
        screen.onTouchUp(0, x, y);
        screen.onTouchDragged(0, x, y);
        // A buy box only starts the purchase, so no skin is selected yet.
        assertNull("bought instead: the skin waits for the purchase", panel.selectedSkin);
        skipBoosterPanel(screen);
        // Leaving the panel for play drops it, so boosterPanel is null.
        assertNull(screen.boosterPanel);
    }
}
