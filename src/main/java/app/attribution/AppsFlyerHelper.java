/*
 * Handles install attribution through the AppsFlyer SDK with one lazily created shared helper.
 * init reads the dev key, hands it to the SDK with the helper as its conversion listener, and sets
 * initialised. start does nothing until that has happened, and stop acts only after a successful
 * start. When conversion data arrives, only the keys listed in keysToLog are copied into a
 * ParamMap and logged through Analytics.
 */
package app.attribution;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONArray;

import java.util.Map;

import app.analytics.Analytics;
import app.extension.ExtensionManager;
import app.util.Logger;
import params.ParamMap;

/**
 * Install attribution through the AppsFlyer SDK: initialises it with the app's dev key
 * (ExtensionManager.idsDictHolder "appsFlyerDevKey"), starts and stops it, and logs the configured keys
 * of the conversion data as the analytics event "ri_appsflyer_conversion".
 */
public class AppsFlyerHelper implements AppsFlyerConversionListener {

    /**
     * Created on the first getInstance call and shared by all the static methods.
     */
    public static AppsFlyerHelper instance;

    /** Keys of the conversion data that are logged (server config keysToLogFromAFlyerConversionData). */
    public static JSONArray keysToLog = new JSONArray();

    /**
     * Set by init and checked by start; started is set by start and cleared by stop.
     */
    public boolean initialised;
    public boolean started;

    public static AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    /** Initialises the SDK with the dev key; start() then begins tracking. */
    public static void init() {
        AppsFlyerHelper helper = getInstance();
        Context context = ExtensionManager.getContext();
        // With no context it returns before touching the SDK, so initialised stays false and start
        // remains a no-op.
        if (context == null) {
            return;
        }
        String devKey = "";
        try {
            if (ExtensionManager.idsDictHolder != null) {
                devKey = String.valueOf(ExtensionManager.idsDictHolder.get("appsFlyerDevKey", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The helper itself is registered as the listener that receives the conversion callbacks
        // below.
        AppsFlyerLib.getInstance().init(devKey, helper, context);
        helper.initialised = true;
    }

    public void start() {
        Context context = ExtensionManager.getContext();
        if (!initialised || context == null) {
            return;
        }
        AppsFlyerLib.getInstance().start(context);
        started = true;
    }

    public static void stop() {
        Context context = ExtensionManager.getContext();
        // Only a started helper is stopped, and started is then cleared so that start can run
        // again.
        if (instance == null || !instance.started || context == null) {
            return;
        }
        AppsFlyerLib.getInstance().stop(true, context);
        instance.started = false;
    }

    /** The device's AppsFlyer id, or "" before the SDK has one. */
    public static String getAppsFlyerId() {
        try {
            Context context = ExtensionManager.getContext();
            // A missing context and a null UID both end up as "".
            String id = context == null ? null : AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static void setKeysToLog(JSONArray keys) {
        // Null becomes an empty array, so the loop in onConversionDataSuccess runs zero times
        // instead of failing.
        keysToLog = keys == null ? new JSONArray() : keys;
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data) {
        ParamMap params = new ParamMap();
        for (int i = 0; i < keysToLog.length(); i++) {
            // Missing entries come back as null and are skipped.
            String key = keysToLog.optString(i, null);
            // For example, with keysToLog ["media_source", "campaign"] and data holding only
            // media_source, the event carries one parameter.
            if (key != null && data != null && data.containsKey(key)) {
                params.put(key, String.valueOf(data.get(key)));
            }
        }
        // No event is logged when none of the configured keys appear in the data.
        if (params.size() > 0) {
            Analytics.logEvent("ri_appsflyer_conversion", params, false);
        }
    }

    @Override
    public void onConversionDataFail(String error) {
        Logger.log("AppsFlyer conversion data failed: " + error);
    }

    /**
     * Deep-link attribution data is received but not used.
     */
    @Override
    public void onAppOpenAttribution(Map<String, String> data) {
    }

    @Override
    public void onAttributionFailure(String error) {
        Logger.log("AppsFlyer attribution failed: " + error);
    }
}
