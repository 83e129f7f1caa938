package events;

/**
 * Subclasses handle both clearing and text change; changed text arrives whole.
 */
public abstract class TextListener {
    public abstract void onClear();

    public abstract void onTextChanged(String state);

    public TextListener() {
    }
}
