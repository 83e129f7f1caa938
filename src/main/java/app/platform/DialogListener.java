package app.platform;

/**
 * Told by SystemDialogWatcher when the system's home or recent-apps dialog comes up: the home key
 * counts as a dialog opening, the recent-apps key as the dialog going away again.
 */
public interface DialogListener {
    void onDialogOpened();

    void onDialogClosed();
}
