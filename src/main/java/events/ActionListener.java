package events;

/**
 * Subclasses must implement confirm, cancel and dismiss; none has a default.
 */
public abstract class ActionListener {
    public abstract void onConfirm();

    public abstract void onCancel();

    public abstract void onDismiss();

    public ActionListener() {
    }
}
