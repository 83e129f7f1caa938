/*
 * Abstract hooks for initialising, starting, and starting a session from a JSONObject.
 */
package events;

import org.json.JSONObject;

public abstract class JsonActionListener {
    public abstract void init();

    public abstract void start();

    public abstract void startSession(JSONObject serverFeedback);

    public JsonActionListener() {
    }
}
