package events;

import org.json.JSONObject;

/**
 * Subclasses must implement begin, action and finish; each action supplies JSON.
 */
public abstract class JsonActionListener {
    public abstract void onBegin();

    public abstract void onAction(JSONObject stats);

    public abstract void onFinish();

    public JsonActionListener() {
    }
}
