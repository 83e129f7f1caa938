/*
 * Abstract hooks that a subclass implements to initialise, start and refresh.
 */
package events;

public abstract class ActionListener {
    public abstract void init();

    public abstract void start();

    public abstract void refresh();

    public ActionListener() {
    }
}
