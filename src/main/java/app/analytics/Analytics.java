package app.analytics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import analytics.AnalyticsLogger;
import analytics.TimeUtils;
import app.android.AndroidEvents;
import app.util.Prefs;
import params.ParamMap;

/**
 * The game's analytics facade (imported elsewhere as analytics.Analytics, app.tracking.Analytics,
 * tracking.Analytics and k0.Analytics). Every event goes to the in-house agent: the worker
 * pipeline (analytics.TimeUtils) and the Room pipeline (app.android.AndroidEvents), each when the
 * server config enables it.
 */
public final class Analytics {

    /** False once the user refused tracking; no event is recorded then. */
    public static boolean enabled = true;
    public static boolean initialized;
    public static boolean showEventLogToast;

    /** Event name to value tables and the standard-event lookups handed over by remote config. */
    public static ParamMap eventNameVsValueTable;
    public static ParamMap fbEventNameVsValueTable;
    public static ParamMap fbStandardEventsLookupTable;
    public static ParamMap fbStandardEventsParamsLookupTable;
    /** User properties and log-data keys sent along with every event. */
    public static final Map<String, String> userProperties = new HashMap<String, String>();
    public static final Map<String, String> logData = new HashMap<String, String>();

    private Analytics() {
    }

    public static void init() {
        initialized = true;
        if (!TimeUtils.isInitialized()) {
            TimeUtils.init();
        }
    }

    /** Records the event on the agent's worker thread. */
    public static void logEvent(String name, ParamMap params, boolean immediate) {
        record(name, params, immediate, false);
    }

    /** Records the event on the calling thread. */
    public static void logEventSync(String name, ParamMap params, boolean immediate) {
        record(name, params, immediate, true);
    }

    public static void sendEvent(String name, ParamMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void send(String name, ParamMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void track(String name, ParamMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void trackEvent(String name, ParamMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void trackEvent(String name) {
        logEvent(name, new ParamMap(), false);
    }

    public static void logWithParams(String name, ParamMap params, boolean immediate) {
        logEvent(name, params, immediate);
    }

    public static void logError(String message) {
        ParamMap params = new ParamMap();
        params.put("message", "" + message);
        logEvent("ri_error", params, false);
    }

    public static void logPurchase(String itemName, String productId, int quantity, double price, String currency, String orderId, ParamMap extra) {
        ParamMap params = new ParamMap();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("item_name", "" + itemName);
        params.put("item_id", "" + productId);
        params.put("quantity", "" + quantity);
        params.put("value", "" + price);
        params.put("currency", "" + currency);
        params.put("transaction_id", "" + orderId);
        logEvent("purchase", params, true);
    }

    /** Hands what is recorded so far to the upload workers. */
    public static void flush() {
        TimeUtils.flush();
        AndroidEvents.upload("flush");
    }

    public static void resetSession() {
        TimeUtils.endSession();
        AndroidEvents.upload("sessionEnd");
    }

    public static void startSession() {
        TimeUtils.init();
    }

    public static void setTrackingEnabled(boolean consent) {
        enabled = consent;
    }

    public static void setShowEventLogToast(boolean show) {
        showEventLogToast = show;
    }

    public static void setEventNameVsValueTable(ParamMap table) {
        eventNameVsValueTable = table;
    }

    public static void setFbEventNameVsValueTable(ParamMap table) {
        fbEventNameVsValueTable = table;
    }

    public static void setFbStandardEventsLookupTable(ParamMap table) {
        fbStandardEventsLookupTable = table;
    }

    public static void setFbStandardEventsParamsLookupTable(ParamMap table) {
        fbStandardEventsParamsLookupTable = table;
    }

    public static void setUserProperties(JSONObject properties) {
        copyInto(properties, userProperties);
    }

    public static void setLogData(JSONObject data) {
        logData.clear();
        copyInto(data, logData);
    }

    /** Adds the keys to the log data sent with every event. */
    public static void logData(JSONObject data) {
        copyInto(data, logData);
    }

    /** A random id kept in the preferences, standing for the analytics SDK's app instance id. */
    public static String getUserPseudoId() {
        String id = Prefs.getString("analytics_user_pseudo_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            Prefs.putString("analytics_user_pseudo_id", id);
        }
        return id;
    }

    private static void copyInto(JSONObject json, Map<String, String> target) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, json.optString(key));
        }
    }

    private static void record(String name, ParamMap params, boolean immediate, boolean sync) {
        if (!enabled || name == null) {
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.putAll(userProperties);
        values.putAll(logData);
        if (params != null) {
            Object[] keys = params.keys();
            for (Object key : keys) {
                values.put("" + key, "" + params.get((String) key));
            }
        }
        if (eventNameVsValueTable != null && eventNameVsValueTable.has(name)) {
            values.put("value", "" + eventNameVsValueTable.get(name));
        }
        if (showEventLogToast) {
            AnalyticsLogger.log(name + " " + values, "Analytics");
        }
        if (sync) {
            TimeUtils.trackEvent(name, values, null);
            AndroidEvents.trackEvent(name, values, null, immediate);
        } else {
            TimeUtils.trackEventAsync(name, values, immediate);
        }
        if (immediate) {
            // Queued after the event on the agent's thread, so the event is in the upload.
            TimeUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    TimeUtils.flush();
                }
            });
        }
    }
}
