/*
 * Runs the game until RecordingManager reports a recording ready, then exits and looks among the
 * server's logged requests for a post to /recorder.php that carries data and a fileName containing
 * indexed.
 */
package start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * With ri_recorder_config on, the session recorder writes its file when the game closes and
 * RecordingUploadWorker posts it to the recorder endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RecorderUploadTest {

    @Test
    public void recordingIsPostedAfterTheExit() throws Exception {
        GameHost host = new GameHost();
        try {
            host.launch();
            assertTrue(host.runUntil(() -> app.lifecycle.RecordingManager.recordingReady, 300));
            host.frames(60);
        } finally {
            // Set in finally so the exit always gets 20 seconds of after-exit time, and the upload
            // checked below must happen within it.
            host.afterExitSeconds = 20;
            host.finish();
        }
        assertTrue(host.server.requests().stream().anyMatch(r -> r.path.equals("/recorder.php")
                && !String.valueOf(r.params.get("data")).isEmpty() && r.params.get("fileName").contains("indexed")));
    }
}
