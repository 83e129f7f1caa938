/*
 * Starts with the server's refetch config and waits up to 1000 frames for the latest Android
 * dialog to be a showing MessageDialog. It then checks that at least one request was sent with
 * isRequestForRefetch set to true.
 */
package start;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.MessageDialog;
import standin.BackendServer;

/** A notification in the refetched server feedback runs its action: the server's dialog shows. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerActionTest {

    @Test
    public void refetchShowsTheServersDialog() throws Exception {
        GameHost host = new GameHost();
        host.server = BackendServer.start();
        host.server.loadConfig("refetch");
        try {
            host.launch();
            assertTrue(host.runUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof MessageDialog && d.isShowing();
            }, 1000));
            assertTrue(host.server.requests().stream().anyMatch(r -> "true".equals(r.params.get("isRequestForRefetch"))));
        } finally {
            // In finally so the game is shut down even when an assertion fails, since this class
            // has no @After method.
            host.finish();
        }
    }
}
