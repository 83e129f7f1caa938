/*
 * Abstract hooks for dialog dismissal, for action strings and for completion success.
 */
package app.dialog;

public abstract class DialogCallback {
    public abstract void onDismiss();
    public abstract void onAction(String action);
    public abstract void onFinished(boolean success);
}
