package performance;

import android.content.Context;

import org.json.JSONObject;

import app.tracking.EventSession;

/**
 * The performance observer that PerformanceObserverInitializer starts with the app: an
 * EventSession made from the built-in config, reachable as Map2.current.
 */
public class Map2 extends EventSession {

    public static Map2 current;

    public Map2(Context context, JSONObject config) {
        super(context, config);
        current = this;
    }

    /** Stops the observer of an earlier start, if any. */
    public static void init() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }
}
