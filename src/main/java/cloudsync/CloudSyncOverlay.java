package cloudsync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.download.Bitmap2;
import app.extension.ExtensionManager;
import app.util.Utility;

/**
 * Drawn over the game by AppHub: the message of a cloud-sync step that keeps the player waiting
 * (restoring a backup, restarting; a few seconds), and on test devices a button that loads a real user's cloud
 * data (asks for the user's id, then CloudSyncManager.retrieveRealUserData). The button's place
 * comes from remote config "realUserLoadingButtonPos".
 */
public class CloudSyncOverlay {

    public static final float BUTTON_WIDTH = 220;
    public static final float BUTTON_HEIGHT = 70;
    public static final String BUTTON_TEXT = "Load user data";

    /** How long a waiting message stays up, ms. */
    public static final long MESSAGE_MILLIS = 3000;

    /** The waiting message shown, or null. */
    public static volatile String message;
    public static volatile long messageUntil;
    /** The tester button is shown. */
    public static volatile boolean testerButton;
    public static int buttonX = 0;
    public static int buttonY = 0;

    public static boolean isActive() {
        if (message != null && System.currentTimeMillis() > messageUntil) {
            message = null;
        }
        return message != null || testerButton;
    }

    /** Shows a waiting message for a cloud-sync step ("restoreBackUp", "restartingAfterBackup", ...). */
    public static void showDialogProgressSpinner(String step) {
        messageUntil = System.currentTimeMillis() + MESSAGE_MILLIS;
        message = "Please wait... (" + step + ")";
    }

    public static void hide() {
        message = null;
    }

    public static void setLoadingButtonPosition(int x, int y) {
        buttonX = x;
        buttonY = y;
    }

    /** Shows the tester button on test devices while cloud sync is on. */
    public static void refresh() {
        testerButton = ExtensionManager.isTestDevice && CloudSyncManager.isCloudSyncEnabled();
    }

    public static void render(PolygonSpriteBatch batch) {
        if (Bitmap2.font == null) {
            return;
        }
        String message = CloudSyncOverlay.message;
        if (message != null) {
            Bitmap2.drawTextRight(batch, message, Utility.getScreenWidth() * 0.75f, Utility.getScreenHeight() * 0.5f, 0.6f);
        }
        if (testerButton) {
            Bitmap2.drawTextRight(batch, BUTTON_TEXT, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT * 0.5f, 0.5f);
        }
    }

    /** True when (x, y) hits the tester button; the id prompt then opens. */
    public static boolean hitTest(float x, float y) {
        if (!testerButton || x < buttonX || x > buttonX + BUTTON_WIDTH || y < buttonY || y > buttonY + BUTTON_HEIGHT) {
            return false;
        }
        askForUserId();
        return true;
    }

    public static void askForUserId() {
        Utility.runOnMainThread(new Runnable() {
            public void run() {
                Context context = ExtensionManager.getContext();
                if (context == null) {
                    return;
                }
                final EditText input = new EditText(context);
                input.setHint("id or id,environment");
                new AlertDialog.Builder(context)
                        .setTitle(BUTTON_TEXT)
                        .setView(input)
                        .setPositiveButton("Load", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CloudSyncManager.retrieveRealUserData(input.getText().toString().trim());
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }
}
