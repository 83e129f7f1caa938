package app.input;

/**
 * Input controllers handle LibGDX keyboard/controller input
 */
public abstract class InputHandler {

    public String name;
    public boolean active;

    // Input mode identifier, set by each subclass
    public int mode = -1;

    /**
     * Receives a libGDX Keys code; codes with no mapping produce no action.
     */
    public abstract void onKeyDown(final int code);

    public abstract void onKeyUp(final int code);

}
