/*
 * Holds the app-wide remote configuration as static state and pushes its values into ads,
 * analytics, notifications, storage and recording modules. reset must run first: it installs the
 * loader and a defaults-only map. Each applyConfig (reached through loadConfig, onTimeout or
 * applyOnline) builds a new map from defaults, lets the loader overlay fetched values, swaps it in
 * as configValues, then runs applySettings, which reads that map key by key. After settings it
 * loads remote assets or records the JSON, notifies the listener and signals the cloud-sync
 * module.
 */
package app.init;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;

import app.download.AppHub;
import app.download.BuildFlags;
import app.extension.ExtensionManager;
import app.extension.MenuResourceIds;
import app.iap2.IapManager;
import app.config.RecorderConfig;
import app.lifecycle.RecordingManager;
import app.notifications.NotificationScheduler;
import app.notifications.RatePromptConfig;
import app.util.Config;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;
import ads.house.AdManager;
import cloudsync.CloudSyncManager;
import cloudsync.CloudSyncOverlay;
import app.analytics.Analytics;
import files.FileResolver;
import params.ParamMap;
import remoteconfig.RemoteConfigHandler;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * RemoteConfig
 */
public abstract class RemoteConfig {
    public final boolean available = true;
    /**
     * Epoch milliseconds set by init; loadConfig reports elapsed time against it.
     */
    public static long startTime;
    /**
     * Replaced as a whole by applyConfig, so readers see either the previous map or the complete
     * new one.
     */
    public static ParamMap configValues;
    public static ConfigLoader loader;
    public static boolean initialized;
    public static JSONObject lastConfigJson;
    /**
     * Volatile because notifyListener polls it, possibly on another thread than the one calling
     * setListener.
     */
    public static volatile ConfigListener listener;
    /**
     * Starts as "loading"; after a config is applied it reads like "online 850ms".
     */
    public static String statusText = "loading";
    public static boolean enabled;
    /**
     * Stays at -999 until subPopUpAfterAdImp parses as an integer.
     */
    public static int subPopUpInterval = -999;

    public enum ConfigState {
        offline,
        online,
        cached,
        refetched,
        NO_STUB,
        loading;

        /**
         * Returns a new array in declaration order on each call.
         */
        public static ConfigState[] getAll() {
            return new ConfigState[]{offline, online, cached, refetched, NO_STUB, loading};
        }
    }

    /**
     * Status text is set only when the config was actually applied; a rejected cached or offline
     * result leaves the earlier text.
     */
    public static synchronized void loadConfig(JSONObject config, ConfigState configState) {
        boolean configApplied = applyConfig(config, configState);
        if (configApplied) {
            setStatusText(configState + " " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * Builds a fresh ParamMap and fills it with putAll from configValues.
     */
    public static ParamMap copyConfig() {
        ParamMap out = new ParamMap();
        out.putAll(configValues);
        return out;
    }

    public static String getValue(String key) {
        return getString2(key);
    }

    public static ParamMap getStoredConfig() {
        return copyConfig();
    }

    /**
     * Returns an empty set until a loader exists and has been marked loaded. Each key is cast to
     * String; a non-String key throws, and the catch returns only the keys collected so far.
     */
    public static Set getKeysWithPrefix(String prefix) {
        Set out = new HashSet();
        if (loader == null || !loader.isLoaded()) return out;
        try {
            for (Object key : configValues.keys()) {
                if (((String) key).startsWith(prefix)) {
                    out.add(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Returns "" when the map is absent, the key is missing or its value prints as empty.
     */
    public static String getString2(String key) {
        if (configValues == null)
            return "";
        if (configValues.containsKey(key) && !(configValues.get(key)).toString().equalsIgnoreCase("")) {
            return (configValues.get(key)).toString();
        }

        return "";
    }

    /*
     * Returns the config value for the key, or the default value when it is missing or empty.
     *
     * */

    public static String getStringOrDefault(String key, String defaultValue) {
        if (configValues == null)
            return defaultValue;
        if (configValues.containsKey(key) && !(configValues.get(key)).toString().equalsIgnoreCase("")) {
            return (configValues.get(key)).toString();
        }
        return defaultValue;
    }

    public static String getStatusText() {
        return statusText;
    }

    /**
     * Must run before applyConfig, which calls loader.fetch. It also clears initialized, so the
     * next cached or offline result is accepted again.
     */
    public static void reset() {
        lastConfigJson = null;
        enabled = false;
        initialized = false;
        loader = new RemoteConfigHandler();
        configValues = new ParamMap();
        loadDefaults(configValues);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init() {
        recordStartTime();
    }

    public static void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until setListener has supplied a listener;
     * only then is the analytics event logged and the callback made. Any exception from the
     * callback is swallowed.
     */
    public static void notifyListener(ConfigState configState) {
        try {
            while (listener == null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                ParamMap config = new ParamMap();
                config.put("configState", configState);
                Analytics.logEvent("remote_config_callback", config, false);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            listener.onConfigState(configState);
        } catch (Exception ignore) {
        }
    }

    /**
     * Uses the cached server response when one exists, else offline with a null config. Example:
     * start 1000, now 4200 with a cached response gives status "cached 3200ms".
     */
    public static synchronized void onTimeout(long start) {
        ConfigState configState = ExtensionManager.cachedServerResponse != null ? ConfigState.cached : ConfigState.offline;
        if (applyConfig(ExtensionManager.cachedServerResponse, configState)) {
            String statusMessage = configState + " " + (System.currentTimeMillis() - start) + "ms";
            setStatusText(statusMessage);
        }

    }

    /**
     * Each value is read with getString, so the map holds strings. Any JSON error discards the
     * partial map and returns null; an object with no names gives an empty map.
     */
    public static ParamMap jsonToMap(JSONObject json) {
        try {
            ParamMap map = new ParamMap();

            JSONArray jsonArray = json.names();

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String key = jsonArray.getString(i);
                    map.put(key, json.getString(key));
                }
            }
            return map;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Once any config has been applied, later cached or offline results return false, so they
     * cannot replace online or refetched values.
     */
    public static boolean applyConfig(JSONObject config, ConfigState configState) {
        if (initialized && (configState == ConfigState.cached || configState == ConfigState.offline)) {
            return false;
        }

        // Set before the work below, so a concurrent cached or offline call is turned away even if
        // a later step throws.
        initialized = true;

        // Defaults go in first and the loader writes on top, so fetched keys override default
        // ones.
        ParamMap newConfigValues = new ParamMap();
        loadDefaults(newConfigValues);

        loader.fetch(config, newConfigValues);

        configValues = newConfigValues;

        // Must follow the swap above, since applySettings reads configValues through the getters.
        applySettings();
        // A refetched config only updates values and lastConfigJson; remote assets are loaded for
        // every other state.
        if (configState != ConfigState.refetched) {
            initRemoteAssets(config);
        } else {
            lastConfigJson = config;
        }
        notifyListener(configState);
        CloudSyncManager.onSplashTimeExpired();
        return true;
    }

    /**
     * Online is never rejected by applyConfig, so this always replaces the current values.
     */
    public static void applyOnline() {
        applyConfig(ExtensionManager.serverFeedback, ConfigState.online);
        initialized = true;
    }

    /**
     * Loads the default config values into the given map. Fetched values are applied on top of them.
     */
    public static void loadDefaults(ParamMap newConfigValues) {
        // The outer catch drops any failure silently, leaving the map with whatever was added
        // before it.
        try {
            if (BuildFlags.isDesktop()) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Secure processing is on and doctype declarations are refused before the file is
                // parsed.
                dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // The path cuts the local storage path at its last "<sep>assets" and appends
                // res/xml/remote_config_defaults.xml; for "/game/assets/" that gives
                // "/game/res/xml/remote_config_defaults.xml". Without an "assets" segment,
                // substring gets -1 and throws.
                Document doc = dBuilder.parse(new File(Gdx.files.getLocalStoragePath()
                        .substring(0, Gdx.files.getLocalStoragePath()
                                .lastIndexOf(File.separator + "assets")) + File.separator + "res" + File.separator + "xml" + File.separator + "remote_config_defaults.xml"));
                String data = ((Element) doc.getDocumentElement()
                        .getElementsByTagName("entry")
                        .item(44))
                        .getElementsByTagName("value")
                        .item(0)
                        .getTextContent();

                NodeList nList = doc.getDocumentElement().getElementsByTagName("entry");
                // For each entry element, its first key and first value children become one map
                // pair; a later entry with the same key wins.
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    newConfigValues.put(((Element) nList.item(temp))
                            .getElementsByTagName("key")
                            .item(0)
                            .getTextContent(), ((Element) nList.item(temp))
                            .getElementsByTagName("value")
                            .item(0)
                            .getTextContent());
                }
            } else {
                // Each step has its own catch, so a failed resource read still keeps the
                // hard-coded defaults. Resource entries are put afterwards and override a matching
                // hard-coded key.
                try {
                    applyDefaults(newConfigValues);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                try {
                    Map<String, Object> configMap = Config.readXml((Context) ExtensionManager.activity, MenuResourceIds.remoteConfigDefaults);
                    for (Map.Entry<String, Object> entry : configMap.entrySet()) {
                        String key = entry.getKey();
                        newConfigValues.put(key, entry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Writes the built-in defaults into the live configValues rather than a new map.
     */
    public static void applyDefaults() {
        applyDefaults(configValues);
    }

    private static void applyDefaults(ParamMap target) {
        // JSON text stored as one string value; applySettings later parses its "enabled" field
        // into the static enabled flag.
        String iplDefaults = "{\n" +
                "    \"enabled\": \"true\",\n" +
                "    \"remove_ads_sku\": \"NA\",\n" +
                "    \"show_after_level\": \"2\",\n" +
                "    \"maxOfflineLevelCount\": \"15\",\n" +
                "    \"OfflineLevelCountIncrementPerOnlinePlayedLevel\": \"2\"\n" +
                "  }";
        try {
            target.put(app.extension.ConfigKeys.noInternetPopupConfig, iplDefaults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void refresh() {
        ExtensionManager.pushManager.refresh();
    }

    private static void log(String message) {
        Logger.log("<<RemoteConfig>> " + message);
    }

    /**
     * Applies the config values to the different modules by key.
     */
    public static void applySettings() {
        // Every setting sits in its own try block, so a malformed value for one key skips only
        // that key and the rest still apply.
        try {
            if (RemoteConfig.getStringOrDefault(app.extension.ConfigKeys.eventNameVsValueTable, null) != null) {
                Analytics.setEventNameVsValueTable(jsonToMap(new JSONObject(RemoteConfig.getStringOrDefault(app.extension.ConfigKeys.eventNameVsValueTable, null))));
            }
        } catch (Exception e) {

        }

        // The presence test uses the default-aware getter, but the value is read with getString2;
        // both return the same non-empty text here.
        if (RemoteConfig.getStringOrDefault("maxAdPerNetworkCount", null) != null) {
            try {
                AdManager.loadShowLimits(new JSONObject(getString2("maxAdPerNetworkCount")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (RemoteConfig.getStringOrDefault(app.extension.ConfigKeys.fbEventNameVsValueTable, null) != null) {
                Analytics.setFbEventNameVsValueTable(jsonToMap(new JSONObject(RemoteConfig.getStringOrDefault(app.extension.ConfigKeys.fbEventNameVsValueTable, null))));
            }
        } catch (Exception e) {

        }
        try {
            // Sandbox purchases and the IAP resume timeout are applied only on test devices.
            if (ExtensionManager.isTestDevice && RemoteConfig.getStringOrDefault("useSandboxPurchase", "false").equals("true")) {
                ExtensionManager.consentManager.enableSandboxPurchase();
            }
            if (ExtensionManager.isTestDevice && RemoteConfig.getStringOrDefault("modelsToHaveOnResumeTimeoutForIap", null) != null) {
                // Comma-separated device models; "all" matches every device. If the model and
                // "all" are both listed, enableResumeTimeout runs once per match.
                String[] modelArray = RemoteConfig.getStringOrDefault("modelsToHaveOnResumeTimeoutForIap", "").split(",");
                for (int i = 0; i < modelArray.length; i++) {
                    if (Utility.getModel().equals(modelArray[i]) || modelArray[i].equals("all")) {
                        ExtensionManager.consentManager.enableResumeTimeout();
                    }
                }
            }
        } catch (Exception e) {

        }

        try {
            if (RemoteConfig.getStringOrDefault("showMultiSubWarning", null) != null) {
                IapManager.confirmReplace = Boolean.parseBoolean(RemoteConfig.getStringOrDefault("showMultiSubWarning", "false"));
            }
        } catch (Exception e) {

        }


        try {
            // Expects "x,y" such as "120,40" giving (120, 40); fewer than two parts or non-numbers
            // throw and are ignored.
            if (RemoteConfig.getStringOrDefault("realUserLoadingButtonPos", null) != null) {
                String positionText = RemoteConfig.getStringOrDefault("realUserLoadingButtonPos", "0,0");
                String[] positionArr = positionText.split(",");
                CloudSyncOverlay.setLoadingButtonPosition(Integer.parseInt(positionArr[0]), Integer.parseInt(positionArr[1]));
            }
        } catch (Exception e) {

        }


        try {
            if (getStringOrDefault(app.extension.ConfigKeys.fbStandardEventsLookupTable, null) != null) {
                Analytics.setFbStandardEventsLookupTable(jsonToMap(new JSONObject(getStringOrDefault(app.extension.ConfigKeys.fbStandardEventsLookupTable, null))));
            }
        } catch (Exception e) {

        }

        try {
            if (getStringOrDefault(app.extension.ConfigKeys.fbStandardEventsParamsLookupTable, null) != null) {
                Analytics.setFbStandardEventsParamsLookupTable(jsonToMap(new JSONObject(getStringOrDefault(app.extension.ConfigKeys.fbStandardEventsParamsLookupTable, null))));
            }
        } catch (Exception e) {

        }

        try {
            if (getStringOrDefault(app.extension.ConfigKeys.noInternetPopupConfig, null) != null) {
                // With the built-in defaults this reads "true", so enabled becomes true unless
                // fetched values override the key.
                enabled = Boolean.parseBoolean(new JSONObject(getStringOrDefault(app.extension.ConfigKeys.noInternetPopupConfig, null)).getString("enabled"));
            }
        } catch (Exception ignore) {

        }

        try {
            if (getStringOrDefault("show_event_log_toast", null) != null) {
                boolean showToast = false;
                try {
                    // The inner catch keeps showToast false if parsing fails, and the flag is
                    // still passed on.
                    showToast = Boolean.parseBoolean(getStringOrDefault("show_event_log_toast", "false"));
                } catch (Exception ignore) {
                }
                Analytics.setShowEventLogToast(showToast);
            }
        } catch (Exception ignore) {

        }
        try {
            if (getStringOrDefault("subPopUpAfterAdImp", null) != null) {
                try {
                    // A non-integer value keeps the previous interval, which starts at -999.
                    subPopUpInterval = Integer.parseInt(getStringOrDefault("subPopUpAfterAdImp", String.valueOf(-999)));
                } catch (Exception ignore) {

                }
                Analytics.setShowEventLogToast(false);
            }
        } catch (Exception ignore) {

        }

        /**
         * Store key value pairs to local storage
         */

        try {
            // Each pair of the store_data JSON object is written to the "_remote_config_"
            // preferences; the value cast assumes string values, which jsonToMap supplies.
            if (getStringOrDefault("store_data", null) != null) {
                ParamMap pMap = jsonToMap(new JSONObject(getStringOrDefault("store_data", null)));
                if (pMap != null) {
                    for (Object key : pMap.keys()) {
                        log("|---- Key: " + key + ", Value: " + pMap.get(key));
                        if (pMap.containsKey(key.toString())) {
                            storeData((String) key, (String) pMap.get(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Store Data");
        }

        /**
         * Clear individual stored keys
         */
        try {
            // Only the keys of clear_data matter; their values are logged but ignored.
            if (getStringOrDefault("clear_data", null) != null) {
                ParamMap pMap = jsonToMap(new JSONObject(getStringOrDefault("clear_data", null)));
                if (pMap != null) {
                    for (Object key : pMap.keys()) {
                        log("|---- Key: " + key + ", Value: " + pMap.get(key));
                        if (pMap.containsKey(key.toString())) {
                            clearStoredKey((String) key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Clear Data");
        }

        /**
         * Clear all the stored config data when clear_all is present
         */
        try {
            // Any non-empty clear_all value triggers the clear; it runs after store_data and
            // clear_data have been handled.
            if (getStringOrDefault("clear_all", null) != null) {
                clearAllStoredData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Clear All Data");
        }

        /**
         * Set interval between 2 ad impressions
         */
        try {
            if (RemoteConfig.getStringOrDefault("adInterval", null) != null) {
                // Seconds between two ad impressions; a non-numeric value throws and leaves the
                // previous interval.
                int nAdInterval = Integer.parseInt(getStringOrDefault("adInterval", "60"));
                AdManager.setAdIntervalSeconds(nAdInterval);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }


        /*
         * Pass log_data to analytics
         *
         * */
        try {
            if (RemoteConfig.getStringOrDefault("log_data", null) != null) {
                JSONObject data = new JSONObject(
                        RemoteConfig.getStringOrDefault("log_data", "{}")
                );

                Analytics.setLogData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*
         * Pass user_property to analytics
         *
         * */
        try {
            if (RemoteConfig.getStringOrDefault("user_property", null) != null) {
                JSONObject data = new JSONObject(RemoteConfig.getStringOrDefault("user_property", "{}"));

                Analytics.setUserProperties(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (RemoteConfig.getStringOrDefault("DELETE_OLD_LEVELS_BUFFER", null) != null) {
                // Parsed as an integer and stored directly on FileResolver; parse failures leave
                // the previous value.
                int nDeleteOldLevelsBuffer = Integer.parseInt(getStringOrDefault("DELETE_OLD_LEVELS_BUFFER", "10"));
                FileResolver.deleteOldLevelsBuffer = nDeleteOldLevelsBuffer;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }

        try {

            if (RemoteConfig.getStringOrDefault("CHAINING_LEVELS", null) != null) {
                int nChainingLevels = Integer.parseInt(getStringOrDefault("CHAINING_LEVELS", "10"));
                FileResolver.setChainingLevels(nChainingLevels);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }

        try {
            if (RemoteConfig.getStringOrDefault("checksum_changed_preload_count", null) != null) {
                String preload_count = getStringOrDefault("checksum_changed_preload_count", "3");
                // Kept as the raw string in preferences, not parsed here.
                Prefs.putString("checksum_changed_preload_count", preload_count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Failed to set Ad Interval..");
        }
        try {
            if (RemoteConfig.getStringOrDefault("perSessionFirstAdTime", null) != null) {
                // Integer seconds assigned straight to the ad manager's first-ad delay.
                int firstSessionLaunchIntervalSeconds = Integer.parseInt(getStringOrDefault("perSessionFirstAdTime", "0"));

                AdManager.firstAdIntervalSeconds = firstSessionLaunchIntervalSeconds;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Failed to set perSessionFirstAdTime..");
        }

        try {
            if (RemoteConfig.getStringOrDefault("sleepDownloadAdWhileShowing", null) != null) {
                boolean bWaitForShowing = Boolean.parseBoolean(getStringOrDefault("sleepDownloadAdWhileShowing", "false"));
                AdManager.waitForShowing = bWaitForShowing;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Failed to set perSessionFirstAdTime..");
        }
        try {
            if (RemoteConfig.getStringOrDefault("notificationConfig", null) != null) {
                NotificationScheduler.scheduleFromConfig(RemoteConfig.getStringOrDefault("notificationConfig", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Failed to schedule Notifications from remote config..");
        }

        try {
            if (RemoteConfig.getStringOrDefault("showAutoNotificationPermission", "false").equals("true")) {
                // The POST_NOTIFICATIONS runtime permission exists only from Android 13
                // (TIRAMISU), so older versions skip the request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The permission is requested only when no rationale is due; the cast needs
                    // ExtensionManager.activity to be an Activity, and Throwable is caught so even
                    // errors stay inside this block.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.activity, "android.permission.POST_NOTIFICATIONS")) {
                        NotificationScheduler.requestNotificationPermission();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // Called even when the key is absent, in which case null is passed.
            RatePromptConfig.parseConfig(RemoteConfig.getStringOrDefault("conditionForNotificationPermission", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs unconditionally after all keyed settings, outside any try block.
        CloudSyncManager.loadRemoteConfig();

        // Gameplay recorder config.
        if (!BuildFlags.skipRemoteFeatures()) {
            try {
                // getString2 yields "" for a missing key; new JSONObject("") then throws and the
                // catch skips all recorder setup.
                String recConfigStr = RemoteConfig.getString2("ri_recorder_config");
                JSONObject recConfigJson = new JSONObject(recConfigStr);
                // Final because the anonymous Runnable below captures it; configure runs whether
                // or not recording is enabled.
                final boolean recordingEnabled = RecorderConfig.loadFromJson(recConfigJson);
                RecordingManager.configure();

                // Init the recorder on a background thread, then start the session on the app thread.
                if (recordingEnabled) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RecordingManager.initRecorder();
                            // postRunnable queues startSession to run later on the libGDX
                            // application thread, so initRecorder always finishes before the
                            // session starts.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    RecordingManager.startSession();
                                }
                            });
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits in 10 ms steps until the overlay is enabled; totalSleepTime counts the requested
     * sleep, not measured time.
     */
    public static void initRemoteAssets(JSONObject config) {
        if (BuildFlags.skipRemoteFeatures()) return;
        long totalSleepTime = 0;
        try {
            while (!AppHub.isOverlayEnabled()) {
                totalSleepTime = totalSleepTime + 10L;
                Utility.sleepQuietly(10);
            }
            System.out.println("Total Sleep for Remote Asset init " + totalSleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileResolver.AssetDirs remoteAssetDirs = FileResolver.getAssetDirs();
            JSONObject remoteAssetInfo = null;
            // A config without "remote_asset", or a null config from the offline path, passes null
            // asset info to the loader.
            if (config != null && config.has("remote_asset")) {
                remoteAssetInfo = config.getJSONObject("remote_asset");
            }
            FileResolver.loadRemoteAssets(remoteAssetDirs.root, remoteAssetInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(ConfigListener l) {
        listener = l;
    }

    /**
     * true calls clearPrefsFile and false calls clearPrefs on the "_remote_config_" store;
     * applySettings uses false.
     */
    public static void clearAllStoredData(boolean clearNow) {
        log("removeAllConfigDataFromStorage");
        if (clearNow) {
            Utility.clearPrefsFile("_remote_config_");
        } else {
            Utility.clearPrefs("_remote_config_");
        }
    }

    /**
     * Removes one key from the "_remote_config_" preferences written by storeData.
     */
    public static void clearStoredKey(String key) {
        log("removeConfigDataFromStorage");
        Utility.removePrefsEntry("_remote_config_", key);
    }

    public static void setStatusText(String statusString) {
        statusText = statusString;
    }

    /**
     * Both key and value go to the log before the write.
     */
    public static void storeData(String key, String value) {
        log("Storing Config Data - Key: " + key + ", Value: " + value);
        Utility.putPrefsString("_remote_config_", key, value);
    }


}
