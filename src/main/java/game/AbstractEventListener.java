/*
 * Abstract ResultListener base whose only member is an empty public no-argument constructor.
 */
package game;

import app.core.ResultListener;

public abstract class AbstractEventListener implements ResultListener {
    public AbstractEventListener() {
    }

}
