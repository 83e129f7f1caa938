/*
 * Wraps one non-cancelable AlertDialog, built on the activity held by ExtensionManager, and drives
 * it from any thread through the DialogCallback hooks. Each operation except onAction posts its
 * work with Utility.runOnMainThread and then polls a flag with short sleeps, so the calling thread
 * blocks until the posted code has run. setMessage, setVisible and dismiss simply call onAction,
 * onFinished and onDismiss, so a subclass can override those hooks to point them at another
 * window.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.DialogCallback;
import app.extension.ExtensionManager;
import app.util.Utility;

public class BaseDialog extends DialogCallback {
    public AlertDialog dialog;

    /**
     * The dialog is built on the main thread, so the constructor posts the build and sleeps in 10
     * ms steps until the flag drops. If building throws, the trace is printed, the flag is still
     * cleared and dialog may stay null.
     */
    public BaseDialog() {
        final AtomicBoolean waiting = new AtomicBoolean(true);
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dialog = new AlertDialog.Builder((Context) ExtensionManager.activity).create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception error) {
                    error.printStackTrace();
                }

                waiting.set(false);
            }
        });

        while (waiting.get()) {
            Utility.sleepQuietly(10);
        }
    }

    @Override
    public void onDismiss() {
        dismissDialog();
    }

    @Override
    public void onAction(String msg) {
        // Unlike the other hooks, this posts the message update without waiting, so it returns
        // before the text changes.
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(msg);
            }
        });

    }

    // Shows or hides the dialog on the main thread and waits until done
    @Override
    public void onFinished(boolean show) {
        final boolean[] finished = {false};

        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    if (show) {
                        if (!dialog.isShowing()){
                            // The dim is reset to 0.5 on every show, and an already visible dialog
                            // is not shown again. Hiding keeps the dialog so a later call can show
                            // it again.
                            dialog.getWindow().setDimAmount(0.5f);
                            dialog.show();
                        }
                    } else {
                        dialog.hide();
                    }
                }
                finished[0] = true;
            }
        });

        // Wait for dialog operation to complete
        while (!finished[0]) {
            Utility.sleepQuietly(20);
        }
    }

    public void setMessage(String m) {
        onAction(m);
    }

    public void setVisible(boolean v) {
        onFinished(v);
    }

    public void dismiss() {
        onDismiss();
    }

    public void dismissDialog() {
        final boolean[] dismissed = {false};

        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is raised before the checks, so the waiting caller is released as soon
                // as this runnable starts, whether or not the dialog is then dismissed.
                dismissed[0] = true;

                if (((Activity)ExtensionManager.activity).isFinishing()) {
                    return;
                }

                if (((Activity)ExtensionManager.activity).isFinishing()) {
                    return;
                }

                if (((Activity)ExtensionManager.activity).isDestroyed()) {
                    return;
                }

                // The dim flag is cleared before dismissing. Nothing happens once the activity is
                // finishing or destroyed.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.dismiss();
            }
        });

        while (!dismissed[0]){
            Utility.sleepQuietly(20);
        }
    }
}
