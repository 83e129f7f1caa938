/*
 * Renders GameScreen's foreground into a RecordingBatch, which keeps the texture and first vertex
 * of each draw instead of drawing. Tests then check that the named GameAssets textures appear,
 * that a point inside an overlay entry maps to that entry, and that a marker is drawn just left of
 * the selected entry. Two tests follow menu choices out of the play screen, checking
 * Game.lastGameResult and the class of GameManager.currentCanvas. setUp enables disableAds and
 * tearDown clears it again, so other test classes see it off.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.Bitmap2;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import game.GameManager;
import game.Point3;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play screen's HUD and menus as drawn (the art GameAssets loads, the key cursor), and the
 * scenes the play flow hands on to: hi-scores (207) from survival's game over, continue (208)
 * after the story's last level.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayOverlaysTest {

    /** Keeps the texture and first corner of every sprite and text drawn. */
    static class RecordingBatch extends PolygonSpriteBatch {
        /**
         * The two lists are parallel: index i of each comes from the same draw call.
         */
        final List<Texture> textures = new ArrayList<>();
        final List<float[]> corners = new ArrayList<>();

        /**
         * Only calls that reach this overload are recorded. Nothing is passed on to super, so
         * nothing is actually rendered.
         */
        @Override
        public void draw(Texture texture, float[] vertices, int offset, int count) {
            textures.add(texture);
            // The first two floats at offset are the first vertex's x and y.
            corners.add(new float[] {vertices[offset], vertices[offset + 1]});
        }
    }

    @Before
    public void setUp() throws Exception {
        PlayTestSupport.setUp();
        Wallet.reset();
        Game.unlimitedLevels = false;
        Game.bikeLocked = false;
        Game.lowQuality = false;
        // This is the only flag here that tearDown restores.
        Game.disableAds = true;
        LevelSettings.log = new StringBuilder("0400000000");
        LevelSettings.score = 1;
    }

    @After
    public void tearDown() {
        Game.disableAds = false;
    }

    /**
     * A fresh batch per call means the lists hold one frame's draws only. begin and end bracket
     * the draws, as PolygonSpriteBatch requires.
     */
    private static RecordingBatch render(GameScreen screen) {
        RecordingBatch batch = new RecordingBatch();
        batch.begin();
        screen.renderForeground(batch);
        batch.end();
        return batch;
    }

    /**
     * Each bitmap is matched by its texture2d, and the failure message names the bitmap.
     */
    private static void assertDrawn(RecordingBatch batch, Bitmap2... art) {
        for (Bitmap2 b : art) {
            assertTrue(b.name + " drawn", batch.textures.contains(b.texture2d));
        }
    }

    /** Draws just left of an entry, on its row: the cursor's marker. */
    private static int drawsLeftOf(RecordingBatch batch, Point3 p) {
        // Counts corners with x strictly between p.x - 60 and p.x and y within 60 of p.y. For an
        // entry at (500, 300), a corner at (470, 310) counts, while one at (430, 300) does not.
        int n = 0;
        for (float[] c : batch.corners) {
            if (c[0] < p.x && c[0] > p.x - 60 && Math.abs(c[1] - p.y) < 60) n++;
        }
        return n;
    }

    @Test
    public void hudAndMenusDrawTheLoadedArtAndTheKeyCursor() {
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        LevelSettings.setLevel(1, false);
        GameScreen screen = new GameScreen();
        PlayJobsTest.skipBoosterPanel(screen);
        assertDrawn(render(screen), GameAssets.timerTexture, GameAssets.progressionBarTexture,
                GameAssets.progressionHeadTexture, GameAssets.lifeButton.frames[0], GameAssets.nitroBarTexture,
                GameAssets.nitrousBoxTexture, GameAssets.nitroTexture, GameAssets.stuntTexture, GameAssets.leftTiltTexture);

        // The clear screen's art comes back with the clear; its quit entry is drawn and hit.
        screen.finishLevel();
        // finishLevel has just shown the clear screen, so this frame holds its art.
        RecordingBatch batch = render(screen);
        assertDrawn(batch, GameAssets.clearBgTexture, GameAssets.clearedTextTexture, GameAssets.winBannerTexture,
                GameAssets.smallStarTexture, GameAssets.clearNextTexture, GameAssets.gameOverQuitTexture);
        Point3 quit = GameAssets.clearNextAltPosition;
        // A point one pixel inside quit's position must resolve to CLEAR_QUIT.
        assertEquals(GameScreen.CLEAR_QUIT, screen.overlayItemAt((int) quit.x + 1, (int) quit.y + 1));
        // Before any key is pressed, no marker is drawn beside quit.
        assertEquals(0, drawsLeftOf(batch, quit));
        screen.onKeyDown(GameScreen.KEY_SHIFT_UP); // the cursor from "next" up to "quit"
        assertEquals(quit, screen.overlayItemPosition(screen.selection));
        assertTrue("the cursor beside quit", drawsLeftOf(render(screen), quit) > 0);
    }

    @Test
    public void survivalGameOverShowsTheRankOnTheHiScores() {
        // The hi-score handoff replaces GameManager.currentCanvas, so a GameManager with a
        // touchPoint is set up first.
        GameScreen.gameMode = GameScreen.MODE_SURVIVAL;
        GameScreen screen = new GameScreen();
        GameManager.currentCanvas = screen;
        GameManager.uuidObtained = true;
        new GameManager();
        GameManager.instance.touchPoint = new Point3();
        // The first game over offers the save-me, and the 1000 coins pay for the revive chosen
        // below.
        screen.showGameOverDialog();
        Wallet.add(1000);
        screen.onKeyDown(GameScreen.KEY_SELECT); // revived for coins
        PlayTestSupport.frame(screen);
        assertEquals(GameScreen.STATE_PLAYING, screen.screenState);
        screen.showGameOverDialog(); // lost again: no second save-me, the game-over menu
        assertDrawn(render(screen), GameAssets.showRankTexture);
        // Two downshifts move the selection to OVER_RANK; selecting it sets result 207 and opens
        // HiScoreScreen.
        screen.onKeyDown(GameScreen.KEY_SHIFT_DOWN);
        screen.onKeyDown(GameScreen.KEY_SHIFT_DOWN);
        assertEquals(GameScreen.OVER_RANK, screen.selection);
        screen.onKeyDown(GameScreen.KEY_SELECT);
        assertEquals(207, Game.lastGameResult);
        assertTrue(GameManager.currentCanvas instanceof HiScoreScreen);
    }

    @Test
    public void theLastLevelsNextHandsTheStoryOnToSurvival() {
        GameScreen.gameMode = GameScreen.MODE_CAREER;
        // The log is "0" followed by one character per level. If LAST_LEVEL were 3, the log would
        // read "0334".
        StringBuilder log = new StringBuilder("0");
        for (int level = 1; level <= GameScreen.LAST_LEVEL; level++) {
            log.append(level < GameScreen.LAST_LEVEL ? '3' : '4'); // all cleared but the last one
        }
        LevelSettings.log = log;
        LevelSettings.setLevel(GameScreen.LAST_LEVEL, false);
        GameScreen screen = new GameScreen();
        GameManager.currentCanvas = screen;
        screen.finishLevel();
        screen.onKeyDown(GameScreen.KEY_SELECT); // "next"
        assertEquals(208, Game.lastGameResult);
        assertTrue(GameManager.currentCanvas instanceof ContinueScreen);
        // A single update of the continue screen with a delta of 0 replaces it with a GameScreen
        // in survival mode.
        GameManager.currentCanvas.update(0);
        assertTrue(GameManager.currentCanvas instanceof GameScreen);
        assertEquals(GameScreen.MODE_SURVIVAL, GameScreen.gameMode);
    }
}
