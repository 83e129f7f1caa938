/*
 * Launches the game through GameHost and checks two things. An ANRWatchDog thread must come alive,
 * and the app's init config must hold the server's report time of 4000.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.init.AppInitConfig;

/** The ANR watchdog starts from the anr_watchdog_config that the server sends. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnrWatchdogStartTest {

    @Test
    public void anrWatchdogRunsWithTheServersReportTime() throws Exception {
        GameHost host = new GameHost();
        try {
            host.launch();
            // Scans all live JVM threads because the watchdog runs as its own Thread subclass. The
            // wait is bounded at 300.
            assertTrue(host.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t instanceof com.github.anrwatchdog.ANRWatchDog && t.isAlive()), 300));
            assertEquals(4000, AppInitConfig.getInstance().anrReportTime);
        } finally {
            // finish runs even when an assertion fails, so the launched game is always torn down.
            host.finish();
        }
    }
}
