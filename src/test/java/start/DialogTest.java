/*
 * Drives a server-sent dialog end to end. After the menu is reached, the backend's feedback reply
 * is rewritten to carry a notification whose action opens a two-button dialog, and a refetch
 * delivers it. Pressing the dialog's negative button must then run that button's pref action and
 * close the dialog.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog2.MessageDialog;
import app.extension.ExtensionManager;
import app.util.Prefs;
import standin.BackendServer;

/** A dialog the server sends with its feedback is shown, and its button runs the server's actions. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DialogTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void serverDialogIsShownAndItsButtonRunsTheActions() throws Exception {
        host.server = BackendServer.start();
        host.launch();
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));

        String dialog = "{\"notification_type\":\"NON-STICKY\",\"title\":\"News\",\"body\":\"New bikes\","
                + "\"buttons\":[{\"text\":\"Later\",\"actions\":[{\"type\":\"dismiss\"}]},"
                + "{\"text\":\"Show\",\"actions\":[{\"type\":\"pref\",\"key\":\"dialogAnswer\",\"value\":\"show\"}]}]}";
        String feedback = host.server.serverFeedback();
        // Drops the closing brace of the feedback JSON and appends a notification field signed n1,
        // then a new closing brace. The rest of the reply stays as the server sends it.
        final String withDialog = feedback.substring(0, feedback.length() - 1)
                + ",\"notification\":{\"signature\":\"n1\",\"actions\":[{\"type\":\"dialog\",\"dialog\":" + dialog + "}]}}";
        // Later requests to the backend manager path get the edited reply.
        host.server.handle(BackendServer.BACKEND_MANAGER, r -> BackendServer.Reply.json(withDialog));

        assertTrue(ExtensionManager.refetchServerFeedback("test"));
        // The dialog appears asynchronously, so the test polls Robolectric's latest dialog.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, 200));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        ((MessageDialog) shown).onClick(shown, DialogInterface.BUTTON_NEGATIVE); // the second button
        // The Show button's pref action sets dialogAnswer to "show", so the test polls for that
        // value.
        assertTrue(host.runUntil(() -> "show".equals(Prefs.getString("dialogAnswer", null)), 200));
        assertEquals(false, shown.isShowing());
    }
}
