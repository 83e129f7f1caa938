package start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;


/**
 * On the host's validated network WorkManager runs the Room pipeline's upload worker as the game
 * enqueues it, and its batch reaches the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BatchUploadTest {

    @Test
    public void roomBatchReachesTheServer() throws Exception {
        GameHost host = new GameHost();
        try {
            host.launch();
            assertTrue(host.runUntil(() -> host.server.requests().stream().anyMatch(r -> r.path.equals("/Analytics/analytics_all_games.php")
                    && String.valueOf(r.params.get("uploadSource")).endsWith("DBRoomWorker") && r.params.containsKey("data")), 600));
        } finally {
            host.finish();
        }
    }
}
