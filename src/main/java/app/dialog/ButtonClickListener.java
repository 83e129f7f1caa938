/*
 * A callback for a dialog button press, with the dialog id and the button index.
 */
package app.dialog;

public interface ButtonClickListener {
    void onButtonClick(int id, int index, Runnable[] buttonsToDisable);
}
