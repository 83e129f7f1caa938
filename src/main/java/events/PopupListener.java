package events;

import app.params.ParamMap;

/**
 * Subclasses must implement all four callbacks; onResult carries confirmation and parameters.
 */
public abstract class PopupListener {
    public abstract void onShow();

    public abstract void onHide();

    public abstract void onResult(boolean confirmed, ParamMap cursor);

    public abstract void onActiveChanged(boolean active);

    public PopupListener() {
    }
}
