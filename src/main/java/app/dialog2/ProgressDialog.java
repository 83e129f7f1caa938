/*
 * Provides one shared progress dialog, built lazily on the activity held by ExtensionManager. It
 * loads a title, message, percentage label, progress bar and hide button from a resource layout
 * and sets them in a font loaded from assets. showProgress and hideProgress post their work to the
 * main thread through Utility.logAndRunOnMain. hideProgress also drops the shared instance, so the
 * next call builds a fresh dialog. show and dismiss are skipped when the activity is finishing or
 * destroyed, or when the dialog is already in the wanted state, and window token or state errors
 * are only printed.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.extension.ExtensionManager;
import app.extension.LayoutResourceIds;
import app.extension.MiscResourceIds;
import app.extension.ViewResourceIds;
import app.util.Logger;
import app.util.Utility;

// ------------------- Progress Dialog -------------------
public class ProgressDialog extends Dialog implements View.OnClickListener {
    public TextView messageView,titleView;
    public TextView percentView;
    /**
     * Holds the dialog between showProgress and hideProgress. It is null before the first
     * getInstance call and after each hideProgress.
     */
    public static ProgressDialog instance = null;
    public Button hideButton;
    public Typeface font;
    public ProgressBar progressBar;

    public static ProgressDialog getInstance(){
        if (instance == null) {
            instance = new ProgressDialog((Context) ExtensionManager.activity);
        }
        return instance;
    }
    public static void hideProgress() {
        Utility.logAndRunOnMain("RI_hideProgressBar", new Runnable() {
            @Override
            public void run() {
                try {
                    getInstance().dismiss();
                } catch (Exception e) {

                }
                // This runs after the try block, so the instance is dropped even when dismissing
                // throws and the next getInstance builds a new dialog.
                instance = null;
            }
        });
    }
    public static void showProgress() {
        Utility.logAndRunOnMain("RI_showProgressBar", new Runnable() {
            @Override
            public void run() {
                try {
                    getInstance().show();
                } catch (Exception e) {

                }
            }
        });
    }

    public void setProgress(int progress) {
        // The bar comes from findViewById in the constructor. If the layout lacks it, updates are
        // logged and dropped.
        if (progressBar == null) {
            Logger.log("Progress Dialog-> Progress bar is null");
            return;
        }
        try {
            progressBar.setProgress(progress);
            // A value of 42 sets the bar to 42 and the label to "42%". The label shows the raw
            // value whatever the bar's range is.
            percentView.setText(progress + "%");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ProgressDialog(Context context) {
        super(context);
        // Set up the dialog appearance
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove title bar

        // Load layout once in constructor
        setContentView(LayoutResourceIds.progress_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        final Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());

        // Only phones get a full-width, content-high window. On tablets the window keeps its
        // default size.
        boolean isTablet = context.getResources().getBoolean(MiscResourceIds.isTablet);
        if (!isTablet) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        font = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

        // Initialize components once and reuse
        titleView = findViewById(ViewResourceIds.title_view);
        messageView = findViewById(ViewResourceIds.message);
        percentView = findViewById(ViewResourceIds.progress_percentage);
        titleView.setTypeface(font, Typeface.BOLD);
        percentView.setTypeface(font);
        messageView.setTypeface(font);
        progressBar = findViewById(ViewResourceIds.progress_bar);

        // Set up the hide button once
        hideButton = findViewById(ViewResourceIds.hide_bar);
        hideButton.setText("Hide");
        hideButton.setTypeface(font);
        hideButton.setOnClickListener(this);
        // The button starts invisible. Once made visible, a tap dismisses the dialog through
        // onClick.
        hideButton .setVisibility(View.INVISIBLE);
    }


    public void dismiss() {
        try {
            if (((Activity) ExtensionManager.activity).isFinishing()) {
                return;
            }
            if (((Activity)ExtensionManager.activity).isDestroyed()) {
                return; // Don't dismiss if activity is destroyed
            }
            if (!isShowing()) {
                return; // Don't dismiss if not showing
            }
            super.dismiss();
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        // hide keeps the shared instance and its views; only hideProgress drops it.
        super.hide();
    }

    public void show() {
        try {
            if (((Activity) ExtensionManager.activity).isFinishing()) {
                return;
            }
            if (((Activity)ExtensionManager.activity).isDestroyed()) {
                return;
            }
            // Returning when the dialog is already showing means repeated showProgress calls leave
            // the one visible dialog as it is.
            if (isShowing()) {
                return; // Already showing
            }
            super.show();
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        final int id = v.getId();
        if (hideButton.getId() == id) {
            dismiss();
        }
    }
}
