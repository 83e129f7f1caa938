/*
 * Builds a non-cancelable alert whose centered title and message are custom TextViews. It has one
 * button per entry in buttons, or a single OK button when the array is null or empty. Every button
 * shares this dialog as its click listener, which turns the click back into the button's index,
 * reports it with the dialog id to the callback and dismisses. The static isShowing flag is raised
 * in show and lowered in hide and dismiss, so all MessageDialog instances share it.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.ButtonClickListener;
import app.dialog.Showable;
import app.extension.ExtensionManager;

public class MessageDialog extends AlertDialog implements Showable, DialogInterface.OnClickListener {
    public int buttonId;
    public ButtonClickListener callback;
    public static boolean isShowing = false;

    public MessageDialog(int id, String title, String msg, String[] buttons, ButtonClickListener callback) {
        super((Context) ExtensionManager.activity);
        this.buttonId = id;
        this.callback = callback;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setPadding(40, 40, 40, 20);
        textView.setGravity(17);
        textView.setTextSize(20.0f);
        textView.setTypeface(null, 1);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setCustomTitle(textView);
        TextView textView2 = new TextView(getContext());
        textView2.setText(msg);
        textView2.setPadding(40, 20, 40, 40);
        textView2.setGravity(17);
        textView2.setTextSize(16.0f);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setView(textView2);
        getWindow().getDecorView().setSystemUiVisibility(5894);
        getWindow().getDecorView().setSystemUiVisibility(5894);
        getWindow().setDimAmount(0.5f);
        // A null or empty array still gives the user a way out: one positive OK button that
        // reports index 0.
        if (buttons == null || buttons.length <= 0) {
            setButton(-1, "OK", this);
            return;
        }
        int index = 0;
        while (index < buttons.length) {
            String message = buttons[index];
            // Buttons 0, 1, 2 take the positive (-1), negative (-2) and neutral (-3) places.
            setButton(-1 - index, message, this);
            index++;
        }
    }

    public void dismiss() {
        super.dismiss();
        getWindow().clearFlags(2);
        // isShowing is static, so closing any instance clears it even if another MessageDialog is
        // still on screen.
        isShowing = false;
    }

    @Override
    public void hide() {
        super.hide();
        isShowing = false;
    }

    public void show() {
        isShowing = true;
        super.show();
    }

    /**
     * The callback gets this dialog's id, the clicked button's index (0 for the first) and null; the dialog is
     * dismissed whether or not a callback is set.
     */
    public void onClick(DialogInterface dialogInterface, int which) {
        ButtonClickListener buttonClickListener = this.callback;
        if (buttonClickListener != null) {
            // The negative button arrives as which = -2 and is reported as -1 - (-2) = 1, which
            // undoes the constructor's mapping.
            buttonClickListener.onButtonClick(this.buttonId, -1 - which, null);
        }
        dismiss();
    }
}
