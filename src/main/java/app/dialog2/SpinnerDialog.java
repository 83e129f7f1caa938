/*
 * Shows a bare indeterminate spinner in place of the message dialog BaseDialog builds, in a
 * transparent, undimmed window that lets touches outside it pass through. The superclass
 * constructor runs first and blocks until its AlertDialog exists. This constructor then blocks
 * again while the spinner dialog is built on the main thread. onFinished and dismissDialog are
 * overridden to show, hide and dismiss progressDialog instead of the inherited dialog, which this
 * class leaves unshown. onAction ignores messages, so setMessage has no effect here.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util.Utility;
import app.extension.ExtensionManager;

public class SpinnerDialog extends BaseDialog {
    public Dialog progressDialog;
    public ProgressBar spinner;

    public SpinnerDialog() {
        final AtomicBoolean waiting = new AtomicBoolean(true);
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the activity is not a Context, the cast throws. The catch prints the
                    // error, progressDialog may stay null and the flag is still cleared, which the
                    // null checks in onFinished and dismissDialog allow for.
                    Context context = (Context)ExtensionManager. activity;
                    progressDialog = new Dialog(context);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    spinner = new ProgressBar(context);
                    spinner.setIndeterminate(true);

                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    layout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                    layout.setBackgroundColor(Color.TRANSPARENT);

                    LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    spinnerParams.gravity = Gravity.CENTER;
                    layout.addView(spinner, spinnerParams);

                    progressDialog.setContentView(layout);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);

                    Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setLayout(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        // Zero dim and the cleared dim flag keep the screen behind fully visible.
                        // FLAG_NOT_TOUCH_MODAL sends touches outside the spinner's window to the
                        // windows behind it.
                        window.setDimAmount(0f);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        );
                    }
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
    public void onAction(final String msg) {
        // No action logic for spinner
    }

    @Override
    public void onFinished(final boolean show) {
        final boolean[] finished = {false};

        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    if (show) {
                        // Show is skipped when the spinner is already visible, so repeated calls
                        // add nothing. Hide keeps the dialog for a later show.
                        if (!progressDialog.isShowing()){
                            progressDialog.show();
                        }
                    } else {
                        progressDialog.hide();
                    }
                }
                finished[0] = true;
            }
        });

        while (!finished[0]) {
            Utility.sleepQuietly(20);
        }
    }

    @Override
    public void dismissDialog() {
        final boolean[] dismissed = {false};

        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Raised first, so the caller resumes as soon as the runnable starts, before the
                // checks below decide whether to dismiss.
                dismissed[0] = true;

                Object context = ExtensionManager.activity;
                // Unlike the base version, a value that is not an Activity skips the lifecycle
                // checks instead of failing on a cast.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;

                    if (activity.isFinishing()) {
                        return;
                    }

                    if (activity.isDestroyed()) {
                        return;
                    }
                }

                // Only a showing dialog is dismissed; a hidden or null one is left alone.
                if (progressDialog != null && progressDialog.isShowing()) {

                    progressDialog.dismiss();
                }
            }
        });

        while (!dismissed[0]) {
            Utility.sleepQuietly(20);
        }
    }

}
