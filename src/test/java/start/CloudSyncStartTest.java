package start;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The server's config switches cloud save on: the launch uploads the save, and the exit queues the pause upload. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudSyncStartTest {
    @Test
    public void launchAndPauseSyncsReachTheCloud() throws Exception {
        GameHost host = new GameHost();
        host.quiet = true;
        try {
            host.launch();
            host.frames(200);
        } finally {
            host.finish();
        }
        assertEquals("[launch -> ok, worker (uploadWorker) -> ok]", host.server.cloud.received.toString());
    }
}
