/*
 * Builds one analytics event as a JSON payload when the object is constructed. Each payload gets
 * the current time, the session and first-session timestamps, and either a compact or a full set
 * of device fields, chosen by AnalyticsLogger.isCompactMode(). The full form reads the carrier,
 * device-info JSON and app version from static fields that all events share. These are filled on
 * first use and emptied by clearCache. Event parameters are flattened into a string-to-string JSON
 * object by paramsToJson, which both branches call.
 */
package analytics;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.util.Utility;

public class AnalyticsEvent {
    public JSONObject payload;
    public static String cachedDeviceId;
    public static String cachedCarrier;
    public static String cachedAppVersion;
    public boolean sent = false;
    public String eventName;
    public long timestamp;

    /**
     * Every numeric field is stored as a string through the "" + prefix. eventOffset is this
     * event's time minus the session start: with a session timestamp of 1000 and a current time of
     * 1500 it becomes "500".
     */
    public AnalyticsEvent(int eventNum, String event, Map params) {
        this.eventName = event;
        this.timestamp = System.currentTimeMillis();
        Date date = new Date(TimeUtils.getSessionTimestamp());

        String formattedDate = TimeUtils.dateFormat.format(date);
        JSONObject tempPayload = new JSONObject();

        try {
            if (AnalyticsLogger.isCompactMode()) {
                tempPayload.put("eventNum", "" + eventNum);
                tempPayload.put("eventName", event);
                tempPayload.put("eventParameters", this.paramsToJson(params));
                tempPayload.put("sessionTimestamp", "" + TimeUtils.getSessionTimestamp());
                tempPayload.put("sessionDate_UTC", "" + formattedDate);
                tempPayload.put("eventOffset", "" + (this.timestamp - TimeUtils.getSessionTimestamp()));
                tempPayload.put("firstSessionTimestamp", "" + TimeUtils.getFirstSessionTimestamp());
                tempPayload.put("appVersion", Utility.getAppVersionName());
            } else {
                tempPayload.put("eventNum", "" + eventNum);
                tempPayload.put("eventName", event);
                tempPayload.put("sessionTimestamp", "" + TimeUtils.getSessionTimestamp());
                tempPayload.put("eventOffset", "" + (this.timestamp - TimeUtils.getSessionTimestamp()));
                tempPayload.put("firstSessionTimestamp", "" + TimeUtils.getFirstSessionTimestamp());
                tempPayload.put("sessionDate_UTC", formattedDate);
                // Once these caches are set, every later full-mode event reuses the same values
                // until clearCache runs.
                if (cachedCarrier == null) {
                    cachedCarrier = Utility.getOperatorName();
                }

                if (cachedDeviceId == null) {
                    cachedDeviceId = NetworkHelper.getDeviceInfoJson();
                }

                if (cachedAppVersion == null) {
                    cachedAppVersion = Utility.getAppVersionName();
                }

                tempPayload.put("carrier", cachedCarrier);
                // A per-event identifier in params overrides the cached one. It is removed from
                // the caller's map before paramsToJson runs at the end of this branch, so it does
                // not appear again inside eventParameters. That removal changes the map the caller
                // passed in.
                if (params.containsKey("deviceIdentifier")) {
                    tempPayload.put("deviceIdentifier", NetworkHelper.getDeviceInfoJson((String)params.get("deviceIdentifier")));
                    params.remove("deviceIdentifier");
                } else {
                    tempPayload.put("deviceIdentifier", cachedDeviceId);
                }

                tempPayload.put("appVersion", cachedAppVersion);
                tempPayload.put("eventParameters", this.paramsToJson(params));
                tempPayload.put("deviceModel", NetworkHelper.getDeviceModel());
                tempPayload.put("deviceSubModel", NetworkHelper.getDeviceSubModel());
                tempPayload.put("countryISO", NetworkHelper.getCountryCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.payload = tempPayload;
    }

    /**
     * Clearing forces the next full-mode event to read the carrier, device info and app version
     * again.
     */
    public static void clearCache() {
        cachedDeviceId = null;
        cachedCarrier = null;
        cachedAppVersion = null;
    }

    public JSONObject getPayload() {
        return this.payload;
    }

    /**
     * Every key and value is cast to String, and the "" + prefix turns a null value into the text
     * "null". A non-String entry throws ClassCastException, which is caught and logged. The object
     * is then returned holding only the entries converted before the failure.
     */
    public final JSONObject paramsToJson(Map params) {
        JSONObject paramJson = new JSONObject();

        try {
            Iterator iterator = params.keySet().iterator();

            while(iterator.hasNext()) {
                String p = "" + (String)iterator.next();
                String x = "" + (String)params.get(p);
                paramJson.put(p, x);
            }
        } catch (Exception e) {
            AnalyticsLogger.log("Error in converting parameters to json for event " + this.eventName, "RIAnalyticsAgent", "Error");
        }

        return paramJson;
    }
}
