/*
 * Checks the hi-score screen against a local BackendServer whose ScoreServer already holds one
 * other device's entry. Building a HiScoreScreen posts Game.topScore under GameManager.uuid. From
 * the reply it fills its private names and scores arrays and its rank. When the score path answers
 * an error, it sets connectionFailed instead. Each test polls the private loading flag by
 * reflection every 50 ms for up to ten seconds, so the screen is expected to finish its request
 * while the test thread sleeps. setUp must install the backend before any screen is built, and
 * tearDown stops it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.BackendServer;
import standin.ScoreServer;
import game.GameManager;

/** Hi-scores: the top score is posted, and the list and the player's rank come back from the server. */
@RunWith(RobolectricTestRunner.class)
public class HiScoreScreenTest {
    private BackendServer backend;
    private ScoreServer scores;

    @Before
    public void setUp() throws Exception {
        ScreenTestSupport.setUp();
        backend = BackendServer.start().install();
        scores = backend.scores; // the backend stand-in serves the hi-scores, as in the start
        // The other device's 5000 ranks above the 1234 set below, so this device should come back
        // second in the list with rank "2".
        scores.post("other-device", "Rival", "5000");
        // With uuidObtained set, the screen posts under "this-device", the key the first test
        // reads back from scores.best.
        GameManager.uuidObtained = true;
        GameManager.uuid = "this-device";
        Game.userName = "Bo B";
        Game.topScore = 1234;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Looks the field up on HiScoreScreen only, so o must be a HiScoreScreen; the value comes back
     * boxed, hence the casts at each use.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = HiScoreScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void postsTheTopScoreAndShowsListAndRank() throws Exception {
        HiScoreScreen screen = new HiScoreScreen();
        long end = System.currentTimeMillis() + 10000;
        // The loop ends when loading clears or after ten seconds; a timeout is not reported here,
        // so the assertions below fail instead.
        while ((Boolean) field(screen, "loading") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue((Boolean) field(screen, "showScores"));
        assertEquals(Integer.valueOf(1234), scores.best.get("this-device"));
        String[] names = (String[]) field(screen, "names");
        String[] values = (String[]) field(screen, "scores");
        assertEquals("Rival", names[0]);
        assertEquals("Bo B", names[1]);
        assertEquals("1234", values[1]);
        assertEquals("2", field(screen, "rank"));
    }

    @Test
    public void aFailedRequestShowsTheRetryPrompt() throws Exception {
        // Every request to the score path now answers HTTP 500, so loading should end with
        // connectionFailed set and no list.
        backend.fail(ScoreServer.PATH, 500);
        HiScoreScreen screen = new HiScoreScreen();
        long end = System.currentTimeMillis() + 10000;
        while ((Boolean) field(screen, "loading") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(false, field(screen, "loading"));
        assertTrue((Boolean) field(screen, "connectionFailed"));
    }
}
