package app.download;

/**
 * An interface to send callbacks
 */
public interface Callback{
    /**
     * This is the only method, so a lambda can implement it. Platform.startEvent returns one.
     */
    public void onDone();
}
