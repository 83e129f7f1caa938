package start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import standin.BackendServer;

/**
 * With ri_analytics_config on (the stand-in's legacy-analytics config) the upload workers send the
 * events while the game runs, and after the exit the migration worker sends what they had not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LegacyAnalyticsTest {

    @Test
    public void workersUploadThenTheMigrationAfterTheExit() throws Exception {
        GameHost host = new GameHost();
        host.server = BackendServer.start();
        host.server.loadConfig("legacy-analytics");
        try {
            host.launch();
            assertTrue(host.runUntil(() -> sent(host, "uploadWorker[ri_analytics]"), 600));
        } finally {
            host.afterExitSeconds = 90; // the migration waits 60 s after the exit
            host.finish();
        }
        assertTrue(sent(host, "analyticsMigrationWorker"));
    }

    private static boolean sent(GameHost host, String source) {
        return host.server.requests().stream().anyMatch(r -> r.path.equals("/Analytics/analytics_all_games.php")
                && source.equals(r.params.get("requestSource")));
    }
}
