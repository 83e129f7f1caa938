/*
 * Static helpers that report cloud-sync sign-in, upload, restore and timeout events to the
 * analytics service. Most methods build a ParamMap and log it immediately. Events that must
 * survive a data restore and app restart are instead serialized by saveEventForNextSession into
 * the analyticEventsToSendAfterCloudRestart preference. sendPendingAnalytics later parses that
 * string, logs each event with analyticSentInNextSession set, and empties the preference.
 * showServerResponse decides whether raw server responses are included, and the methods taking
 * gameState read its spot, info or storage fields.
 */
package cloudsync;

import java.util.Map;

import app.analytics.Analytics;
import params.ParamMap;
import java.util.Iterator;
import app.util.Utility;

public abstract class CloudAnalytics {

    /**
     * When false, upload failures are logged without the server text, and upload responses are not
     * logged at all.
     */
    public static boolean showServerResponse = false;


    public static void reportUploadFailure(String uploadResponse) {
        // Null is turned into the text "null" so that, when the response is included, the
        // parameter is never null.
        if (uploadResponse == null)
            uploadResponse = "null";
        ParamMap params = new ParamMap();
        if (showServerResponse)
            params.put("uploadResponse", uploadResponse);
        Analytics.logEvent("cloudDataUploadFailed", params, false);

    }

    public static void reportUploadResponse(String uploadResponse, PrefsEvent gameState) {
        // Unlike reportUploadFailure, which always logs its event, this method sends nothing
        // unless the flag is set.
        if (!showServerResponse)
            return;
        if (uploadResponse == null)
            uploadResponse = "null";
        ParamMap params = new ParamMap();
        params.put("response", uploadResponse);
        params.put("cloudSyncSpot", gameState.getSpot() + "");
        Analytics.logEvent("cloudUploadResponseReceived", params, false);

    }


    public static void reportDataUploading(PrefsEvent gameState) {

        ParamMap params = new ParamMap();
        params.put("cloudSyncSpot", gameState.getSpot() + "");
        // The platform comes from the first storage field that is set, checked in the order
        // Amazon, Google, Facebook.
        if (gameState.amazonStorage != null)
            params.put("platform", "Amazon");
        else if (gameState.googleStorage != null)
            params.put("platform", "Google");
        else if (gameState.facebookStorage != null)
            params.put("platform", "Facebook");
        else {
            // With no storage object in memory, the saved storage strings decide the platform, and
            // "---" is the default meaning nothing was saved. They are checked in the order
            // Facebook, Google, Amazon, the reverse of the order above. If all three are "---",
            // the event is sent without a platform.
            String fbStrg = Utility.getPreference("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String gStrg = Utility.getPreference("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amzStrg = Utility.getPreference("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

            if (!fbStrg.equalsIgnoreCase("---"))
                params.put("platform", "Facebook");
            else if (!gStrg.equalsIgnoreCase("---"))
                params.put("platform", "Google");
            else if (!amzStrg.equalsIgnoreCase("---"))
                params.put("platform", "Amazon");
        }
        Analytics.logEvent("cloudSyncDataUploading", params, false);
    }

    public static void reportDataUploaded(PrefsEvent gameState) {
        ParamMap params = new ParamMap();
        params.put("cloudSyncSpot", gameState.getSpot() + "");
        Analytics.logEvent("cloudSyncDataUploaded", params, false);
    }

    public static void reportClearDataAndRestart() {
        String uidBeforeCloudRestart = Utility.getPreference("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");
        ParamMap params = new ParamMap();
        params.put("prev_installation_id", uidBeforeCloudRestart);
        saveEventForNextSession("cloudSyncClearDataAndRestart", params);
    }

    public static void reportRestoredBackup(Map report) {
        Log2.log("setting restoredBackup event in " + Utility.getUuid(), CloudAnalytics.class);
        ParamMap params = new ParamMap();
        params.put("report", report.toString());
        saveEventForNextSession("restoredBackup", params);
    }

    /**
     * Flattens the event into one string. Each non-empty pair becomes key_dfgequals_value, pairs
     * are joined by _xyzparam_, and the result is appended to earlier saved events with
     * _abcevent_. For example, event E with parameter a=1 gives
     * analyticEventName_dfgequals_E_xyzparam_a_dfgequals_1 when the keys iterate in that order.
     * Every value in paramMap must be a String because of the cast below.
     */
    public static void saveEventForNextSession(String eventName, ParamMap paramMap) {
        ParamMap params = new ParamMap();
        params.put("analyticEventName", eventName);
        Object[] keys = paramMap.keys();
        for (Object key : keys) {
            params.put((String) key, (String) paramMap.get(key));
        }

        String data = null;
        Iterator keyIterator = params.keyIterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            String value = (String) params.get(key);
            // Null and empty values are dropped. If every value is dropped, nothing is saved.
            if (value == null || value.equals(""))
                continue;
            String keyValue = key + "_dfgequals_" + value;// key1_dfgequals_value1_xyzparam_key2_dfgequals_value2
            data = data == null
                    ? keyValue
                    : data + "_xyzparam_" + keyValue;
        }
        if (data == null)
            return;

        String savedEvents = Utility.getPreference("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
        // Appends rather than overwrites, so several events can wait for the next session.
        data = savedEvents.equals("") ? data : savedEvents + "_abcevent_" + data;
        Log2.log("save event analytic in storage " + data, CloudAnalytics.class);
        Utility.setPreference("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", data);
    }

    public static void reportDataRestoredAndRestart() {
        String uidBeforeCloudRestart = Utility.getPreference("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");
        ParamMap params = new ParamMap();
        params.put("prev_installation_id", uidBeforeCloudRestart);
        saveEventForNextSession("cloudSyncDataRestoredAndRestart", params);
    }

    /**
     * Only the deferred form adds deviceIdentifier, taken from the uuid current at the time of
     * saving. The immediate form logs the installation id alone.
     */
    public static void reportRestoring(String installationID, boolean setForNextSession) {
        ParamMap params = new ParamMap();
        params.put("next_installation_id", installationID);
        if (setForNextSession) {
            params.put("deviceIdentifier", Utility.getUuid());
            saveEventForNextSession("cloudSyncRestoring", params);
        } else
            Analytics.logEvent("cloudSyncRestoring", params, false);
    }

    public static void reportSignInClicked(String platform) {
        if (platform == null)
            platform = "null";
        ParamMap params = new ParamMap();
        params.put("platform", platform);
        Analytics.logEvent("cloudSyncSignInClicked", params, false);
    }

    public static void reportSignOutClicked(String platform) {
        if (platform == null)
            platform = "null";
        ParamMap params = new ParamMap();
        params.put("platform", platform);
        Analytics.logEvent("cloudSyncSignOutClicked", params, false);
    }

    public static void reportSignInSuccess(String platform, boolean startSignInFlow) {
        if (platform == null)
            platform = "null";
        ParamMap params = new ParamMap();
        params.put("platform", platform);
        Analytics.logEvent("cloudSyncSignInSuccess", params, false);
    }

    public static void reportSignInFailed(String platform, String reason) {
        if (platform == null)
            platform = "null";
        ParamMap params = new ParamMap();
        params.put("platform", platform);
        params.put("reason", reason);
        Analytics.logEvent("cloudSyncSignInFailed", params, false);
    }

    public static void reportSignOutSuccess(String platform, boolean setForNextSession) {
        if (platform == null)
            platform = "null";
        ParamMap params = new ParamMap();
        params.put("platform", platform);
        // When set, the event is stored and sent by sendPendingAnalytics in a later session
        // instead of now.
        if (setForNextSession) {
            saveEventForNextSession("cloudSyncSignOutSuccess", params);
        } else
            Analytics.logEvent("cloudSyncSignOutSuccess", params, false);
    }

    public static void reportSignOutFail(String platform, boolean setForNextSession) {
        if (platform == null)
            platform = "null";
        ParamMap params = new ParamMap();
        params.put("platform", platform);
        if (setForNextSession) {
            saveEventForNextSession("cloudSyncSignOutFail", params);
        } else
            Analytics.logEvent("cloudSyncSignOutFail", params, false);
    }

    public static void reportDataQuery(PrefsEvent gameState) {
        ParamMap params = new ParamMap();
        params.put("info", gameState.getInfo());
        params.put("cloudSyncSpot", gameState.getSpot() + "");
        Analytics.logEvent("cloudSyncDataQuery", params, false);
    }


    /**
     * Reverses saveEventForNextSession. It splits events on _abcevent_, parameters on _xyzparam_
     * and each pair on _dfgequals_, then restores the event name from analyticEventName and marks
     * the event analyticSentInNextSession=true. The preference is cleared after the loop even when
     * it was already empty, so a later call does not read the same events again.
     */
    public static void sendPendingAnalytics() {
        String savedEvents = Utility.getPreference("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
        if (savedEvents != null && (!savedEvents.equals(""))) {

            String[] events = savedEvents.split("_abcevent_");
            for (int i = 0; i < events.length; i++) {
                String event = events[i];
                ParamMap params = new ParamMap();
                String[] eventParams = event.split("_xyzparam_");
                for (int j = 0; j < eventParams.length; j++) {
                    String[] key_value = eventParams[j].split("_dfgequals_");
                    params.put(key_value[0], key_value[1]);
                }
                // The event name travels as an ordinary parameter, so it is taken out of the map
                // before logging.
                String eventTag = (String) params.get("analyticEventName");
                params.remove("analyticEventName");
                params.put("analyticSentInNextSession", "true");
                Log2.log("sent analytic " + eventTag + "_" + params.toString(), CloudAnalytics.class);
                Analytics.logEvent(eventTag, params, false);
            }
        }
        Utility.setPreference("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
    }

    public static void resendPendingEvents() {
        sendPendingAnalytics();
    }


    /**
     * The whole map is passed as one parameter value rather than being flattened into separate
     * string parameters.
     */
    public static void reportEvent(String reportName, Map report) {
        ParamMap params = new ParamMap();
        params.put("report", report);
        Analytics.logEvent(reportName, params, false);
    }


    public static void reportConflict() {
        ParamMap params = new ParamMap();
        Analytics.logEvent("cloudSyncConflict", params, false);
    }


    /**
     * Logged with no parameters; the event name alone records a timeout detected on the client.
     */
    public static void reportTimeOut() {
        ParamMap params = new ParamMap();
        Analytics.logEvent("cloudSyncTimeOutDetectedFromClient", params, false);
    }


}
