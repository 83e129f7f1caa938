package events;

/**
 * Subclasses must implement every abstract member; refresh alone has an empty default.
 */
public abstract class ViewController {
    public abstract void show();

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getButtonText();

    public abstract void hide();

    public abstract boolean isActive();

    public abstract void update();

    public abstract void onBackPressed();

    public abstract void onPause();

    /**
     * Empty by default, so overriding is optional.
     */
    public void refresh() {
    }

    public ViewController() {
    }
}
