package app.extension;

import com.taltavik.newgameproject.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.taltavik.riextensions.HdmiListener;
import com.taltavik.riextensions.ServerResponseFetchWorkerTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.spaghetti.fast.utils.SdkHelper;

import java.io.File;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.AppHub;
import app.download.BuildFlags;

import app.util.InitHelper;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;
import files.FileResolver;
import lookup.LookupTable;
import params.ParamFilter;
import params.ParamMap;
import app.analytics.Analytics;
import app.tracking.EventSession;
import app.metrics.CrashReporter;
import app.metrics.Tracker;
import app.init.AppInitConfig;
import app.init.RemoteConfig;
import app.referrer.DeeplinkHelper;
import app.referrer.InstallReferrerManager;
import app.notifications.NotificationScheduler;
import app.attribution.AppsFlyerHelper;
import rightShortcutPressed.NotificationSigner;
import manager.BaseManager;
import app.lifecycle.LifecycleListener;
import app.android.AndroidEvents;
import app.analytics.AnalyticsWorkHelper;
import app.iap.DynamicIapManager;
import analytics.TimeUtils;
import ads.house.AdManager;
import promo.PromoAnimationManager;
import adapters.AdapterFactory;
import events.ActionListener;
import events.JsonActionListener;
import events.PopupListener;
import events.TextListener;
import events.ViewController;
import consent.GdprManager;
import consent.PrivacyDialog;
import consent.UmpConsentHelper;
import cloudsync.CloudSyncHelper;
import cloudsync.Log2;
import cloudsync.CloudSyncManager;

public abstract class ExtensionManager {

    // True while the app is in the foreground (callers read it under this name).
    public static volatile boolean inBackground;
    // When set, the server response is read from a local test file instead of the backend.
    public static boolean useTestServerResponse;
    public static boolean isRcTimerPaused;
    public static ParamMap initParams;
    public static long initTime;
    public static ANRWatchDogListener anrListener;
    public static ANRWatchDogListener anrInterceptListener;
    public static ArrayList listeners;
    public static ArrayList secondaryListeners;
    public static int launchCount;
    public static boolean userConsent;
    public static String dayNum;
    public static String notificationId = "NA";
    public static String deviceAdId = "NA";
    public static String country = "";
    public static String installerPackage;
    public static long lastStopTime;
    public static HashSet testDevices;
    public static String campaignReferrer;
    public static LookupTable currencySymbols;
    public static ExecutorService workerExecutor;
    public static ExecutorService initExecutor;
    public static BackEndResponseUpdateThread backgroundTimer;
    public static String installTimestamp;
    public static HashMap eventPrefixes;
    public static Handler mainHandler;
    public static PopupListener adConfig;
    public static Runnable hideBarTask;
    public static JsonActionListener sessionManager;
    public static boolean isHideBarActive;
    public static ActionListener pushManager;
    public static EventSession eventSession;
    public static TextListener dataManager;
    public static boolean isAppUpdated;
    public static ViewController consentManager;
    public static HdmiListener hdmiListener;
    public static CrashReporter crashReporter;
    public static LookupTable storageSizes;
    public static Tracker appStateManager;
    public static long otherSizeBytes;
    public static boolean isTestDevice;
    // Set with isTestDevice: store items show test values (app.iap reads it).
    public static boolean isSessionStarted;
    public static long sharedPrefsBytes;
    public static boolean isFireTv;
    public static long dynamicIapBytes;
    public static long lastResumeTime;
    public static long filesBytes;
    public static JSONObject cachedServerResponse;
    public static int retentionDay;
    public static JSONObject serverFeedback;
    public static Object activity;
    public static Context appContext;
    public static Object hostObject;
    public static Object pluginArg;
    public static Intent launchIntent;
    public static ParamMap idsDictHolder;
    // While set, no network request is made.
    public static boolean isFirstFocus;
    public static String pendingMessage = "";
    public static boolean isRefetchPending;
    // While set, focus change notifications are ignored.
    public static boolean skipFocusEvents = true;
    public static boolean isInitialized;
    public static boolean isStopped;
    public static boolean isCachedResponse;
    // Set when the server feedback came from the bundled defaultServerFeedback.json.
    public static boolean isBundledResponse;
    public static volatile boolean isServerResponseReady;

    public static String getInstallerPackage() {
        return installerPackage;
    }

    public static String getCampaignReferrer() {
        return campaignReferrer;
    }

    public static Intent getLaunchIntent() {
        return launchIntent;
    }

    /**
     * Retrieves a string extra from the provided intent.
     *
     * @param intent The intent from which to retrieve the extra.
     * @param someDummyKey The key of the extra to retrieve.
     * @param dafVal The default value to return if the key is not found.
     * @return The string extra associated with the key or the default value if the key is not found.
     */
    public static String getExtraString(Intent intent, String someDummyKey, String dafVal) {
        return intent.getExtras().getString(someDummyKey, dafVal);
    }

    /**
    * Moves a preference from the non-cloud preferences file into Prefs.
    *
    * @param key The key of the preference to migrate.
    * @param defaultValue The default value to use if the preference is not found.
    */
    public static void migrateNonCloudPref(String key, String defaultValue){
        // Retrieve the string value from the non-cloud preferences file.
        String s = Utility.getPrefsString("com.taltavik.non_cloud_prefs", key, defaultValue);
        // If the retrieved string is not null and differs from the default, proceed with migration.
        if (s != null && !s.equals(defaultValue)) {
            // Store the retrieved string in Prefs.
            Prefs.putString(key, s);
            // Remove the entry from the non-cloud preferences file to complete the migration.
            Utility.removePrefsEntry("com.taltavik.non_cloud_prefs", key);
        }
    }

    /**
     * Uploads assets storage breakdown.
     *
     * @param params The ParamMap to store the assets storage breakdown.
     * @param storageSizes The LookupTable containing the storage sizes.
     */
    public static void reportAssetStorage(ParamMap params, LookupTable storageSizes) {
        try {
            // Add total size of files to the ParamMap.
            params.put("files_totalSizeMB", formatMb(filesBytes));
            // Add size of asset bundles to the ParamMap.
            params.put("assets_bundles", formatMb((long) storageSizes.get("assets_bundles", 0L)));
            // Add size of asset bundles extracted to the ParamMap and format it in MB.
            params.put("assets_bundles_extracted", formatMb((long) storageSizes.get("assets_bundles_extracted", 0L)));
            // Add size of analytics report cached to the ParamMap and format it in MB.
            params.put("analyticsReport_cached", formatMb((long) storageSizes.get("analyticsReport_cached", 0L)));
        } catch (Exception e) {
            // If an exception occurs, print the stack trace
            e.printStackTrace();
        }
    }

    /**
     * If "RI_UUID" is present in the non-cloud prefs file, move it into Prefs and keep a copy
     * under "RI_NON_SYNCED_RI_UUID" in the non-cloud prefs file.
     */
    public static void migrateUuid(){
        String ls;
        // Retrieve the string value associated with "RI_UUID" from the non-cloud preferences file.
        ls = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "RI_UUID", "---");
        // Check if the retrieved string is not the default value "---".
        if(!ls.equals("---")){
            // Move the "RI_UUID" entry out of the non-cloud preferences file.
            ExtensionManager.migrateNonCloudPref("RI_UUID", "");
            // Store the "RI_UUID" value in the non-cloud preferences file with a different key.
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", ls);
        }
    }

    /**
     * Uploads shared prefs breakdown.
     *
     * @param params The ParamMap to store the shared prefs breakdown.
     * @param storageSizes The LookupTable containing the storage sizes.
     */
    public static void reportSharedPrefsStorage(ParamMap params, LookupTable storageSizes) {
        try {
            // Add total size of shared prefs to the ParamMap.
            params.put("shared_prefs_totalSizeMB", formatMb(sharedPrefsBytes));
            // Add size of the store data file to the ParamMap.
            params.put("store_data_keys", formatMb((long) storageSizes.get("_remote_config_.xml", 0L)));
            // Add size of remote config keys to the ParamMap.
            params.put("remote_config_keys", formatMb((long) storageSizes.get("_ri_remote_config_.xml", 0L)));

            // Report each of the app's own preference files
            Object[] names = storageSizes.keys();

            for (int i = 0; i < names.length; i++) {
                String name = names[i].toString();
                // Only the app's own preference files are reported, and ".bak" backups are
                // skipped. The package prefix is stripped from the key, so
                // "<prefix>non_cloud_prefs.xml" becomes "non_cloud_prefs.xml".
                if (name.contains("com.taltavik.") && !name.contains(".bak")) {
                    params.put(name.replace("com.taltavik.", ""), formatMb((long) storageSizes.get(name, 0L)));
                }
            }
        } catch (Exception e) {
            // Print the stack trace in case of an exception.
            e.printStackTrace();
        }
    }

    /**
    * Describes the remote configuration settings for the application.
    * This method extracts various details from the server feedback JSON object
    * and returns a formatted string containing the version code, RC settings, asset settings,
    * IAP pack information, and other relevant details.
    *
    * @return A formatted string containing the application's remote configuration details.
    * @throws JSONException If an error occurs while accessing JSON data.
    */
    public static String describeRemoteConfig() throws JSONException {
        // Retrieve the RC settings from the server feedback
        String rcSettings = ExtensionManager.serverFeedback.getJSONObject("remote_config").getString("sd_rule_number");
        // Retrieve the asset settings from the server feedback
        String assetSettings = ExtensionManager.serverFeedback.has("remote_asset") ? ExtensionManager.serverFeedback.getJSONObject("remote_asset").getString("sd_rule_number") : "";
        // Retrieve the application version code
        String appVersion = Utility.getAppVersionCode();
        // Retrieve the IAP pack information from the server feedback
        String iapSettings = ExtensionManager.serverFeedback.has("iap_pack") ? ExtensionManager.serverFeedback.getJSONObject("iap_pack").getString("sd_rule_number") : "NA";
        // Retrieve the response time from the server feedback
        String responseTime = ExtensionManager.serverFeedback.has("response_time") ? ExtensionManager.serverFeedback.getString("response_time") : "NA";
        // Retrieve the launch count
        String launchCount = "" + ExtensionManager.launchCount;
        // Format and return the remote configuration details including the appended response time and descriptive strings.
        return "v" + appVersion + ", sd_rc_" + rcSettings + ", sd_ra_" + assetSettings + ", sd_iap_" + iapSettings + ", " + responseTime + ", lc_" + launchCount;
    }

    /**
     * Requests the server feedback from the backend, falling back to the cached or bundled response,
     * and stores the result in serverFeedback.
     */
    public static void fetchServerFeedback() {
        InitTracker.onModuleStarted("getServerFeedback");
        JSONObject response = null;
        // This is cleared first, so every failure path below leaves serverFeedback null unless the
        // bundled fallback parses.
        serverFeedback = null;
        isBundledResponse = false;
        if (useTestServerResponse) {
            String testJson = Utility.readFile(true, "testJson.json");
            try {
                serverFeedback = new JSONObject(testJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("ExtensionManager", "Getting String Response From Server ");
            setCampaignReferrer(Prefs.getString("campaignReferrer", "NA"));
            String params = Utility.encodeParams(Utility.buildParams(true));
            long waitStart = System.currentTimeMillis();
            InitTracker.onModuleStarted("AssetBundleManager_wait");
            if (!BuildFlags.isAssetWaitSkipped()) {
                // Wait until the asset bundles are ready
                while (!FileResolver.isInitialized()) {
                    // This polls every 16 ms with no upper bound until asset bundles report ready,
                    // unless the build flag skips the wait.
                    Utility.sleep(16);
                }
            }
            if (!FileResolver.isDisabled()) {
                Logger.log("Wait Time>>" + (System.currentTimeMillis() - waitStart));
                FileResolver.BundleInfo bundleInfo = FileResolver.getBundleInfo();
                String bundleName = bundleInfo.bundleName;
                if (bundleName != null && !bundleName.isEmpty()) {
                    // The bundle name and initialize=true are sent only when a non-empty bundle
                    // name exists.
                    String withBundle = params + "&bundleName=" + bundleInfo.bundleName;
                    params = withBundle + "&initialize=true";
                }
                InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.ModuleStatus.success);
            } else {
                InitTracker.onModuleComplete("AssetBundleManager_wait", InitTracker.ModuleStatus.disabled);
            }
            long requestStart = System.currentTimeMillis();
            String str = Utility.postRequestWithCode("https://api.example/BackendManager/BackendManager.php", params, "POST", 99);
            long requestEnd = System.currentTimeMillis();
            if (str == null) {
                Logger.log("Failed to get ad orders from server");
                try {
                    ParamMap pm = new ParamMap();
                    ParamMap errorParams = Utility.getErrorParams();
                    if (errorParams != null && errorParams.has(99)) {
                        pm.put("reason", errorParams.getValue(99));
                    }
                    pm.put("isInternetConnected", Utility.isNetworkConnected());
                    if (installTimestamp != null) {
                        pm.put("install_timestamp", installTimestamp);
                    }
                    Analytics.logEvent("ri_serverFeedbackFailed", pm, false);
                    // After a failed request, a background worker is scheduled to fetch the
                    // response with a separately built parameter set.
                    if (AppInitConfig.getInstance().enableBackendManagerWorkerForOfflineUser) {
                        ServerResponseFetchWorkerTask.scheduleFetch((Context) activity, Utility.encodeParams(Utility.buildParams(false)));
                    }
                } catch (Exception ignore) {
                }
            } else {
                ParamMap pm = new ParamMap();
                pm.put("isInternetConnected", Utility.isNetworkConnected());
                pm.put("timeInSec", (requestEnd - requestStart) / 1000.0F);
                if (Utility.isNetworkConnected()) {
                    pm.put("isWiFi", Utility.isWifiConnected());
                }
                if (installTimestamp != null) {
                    pm.put("install_timestamp", installTimestamp);
                }
                Analytics.logEvent("ri_serverFeedbackReceived", pm, false);
            }
            if (AppInitConfig.getInstance().isCachedServerResponseEnabled()) {
                PrintStream out = System.out;
                out.println("ResponseCache>> Server response cache is enabled");
                if (str == null) {
                    // On failure, the cached response is reused only if it was saved by this
                    // version name. A stale entry is deleted instead of used.
                    if (Utility.getPrefsString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "")
                            .equals(Utility.getAppVersionName())) {
                        isCachedResponse = true;
                        out.println("ResponseCache>> Server response will read from cache");
                        str = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    } else {
                        isCachedResponse = false;
                        out.println("ResponseCache>> Version does not match for cached Server Response");
                        Utility.removePrefsEntry("com.taltavik.non_cloud_prefs", "ServerResponse");
                    }
                } else {
                    isCachedResponse = false;
                    out.println("ResponseCache>> Server response will save in cache");
                    try {
                        response = new JSONObject(str);
                        response.put("response_timestamp", System.currentTimeMillis());
                    } catch (JSONException e) {
                        // A successful reply that is not valid JSON throws out of this method
                        // before isServerResponseReady is set.
                        throw new RuntimeException(e);
                    }
                    cacheServerResponse(response.toString());
                }
            }
            try {
                if (str == null) {
                    // Fall back to the response bundled with the app
                    FileHandle handle = Gdx.files.internal("defaultServerFeedback.json");
                    if (handle.exists()) {
                        str = handle.readString();
                        isBundledResponse = true;
                    }
                }
                if (str != null) {
                    if (response != null) {
                        // serverFeedback then carries the response_timestamp added above. A
                        // response parsed from str or from the bundled file keeps whatever it
                        // already contained.
                        serverFeedback = response;
                    } else {
                        serverFeedback = new JSONObject(str);
                    }
                    Log.d("ExtensionManager", "Successful String response from server ");
                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.ModuleStatus.success);
                    // This event is logged only for a cached response that carries an
                    // "isFetchedByWorker" key.
                    if (isCachedResponse && serverFeedback.has("isFetchedByWorker")) {
                        ParamMap pm = new ParamMap();
                        pm.put("isInternetConnected", Utility.isNetworkConnected());
                        pm.put("isWiFi", Utility.isWifiConnected());
                        pm.put("response_timestamp", serverFeedback.getString("response_timestamp"));
                        Analytics.logEvent("ri_serverFeedbackReceivedFromWorker", pm, false);
                    }
                    if (serverFeedback.has("isTestDevice") && serverFeedback.getBoolean("isTestDevice")) {
                        isTestDevice = true;
                        isSessionStarted = true;
                        AppHub.platform.setTestMode(isTestDevice);
                        CloudSyncHelper.refresh();
                    }
                } else {
                    InitTracker.onModuleComplete("getServerFeedback", InitTracker.ModuleStatus.failed);
                }
                // This runs whether or not serverFeedback could be obtained.
                Utility.processServerResponse();
            } catch (Exception e) {
                Logger.log("getServerFeedback Server Response exception");
                e.printStackTrace();
            }
            // This is set after success and after caught failures alike. refetchServerFeedback
            // waits for this flag.
            isServerResponseReady = true;
        }
    }

    public static String extractPayload(String[] parts) {
        String payload = parts[3];
        // The string "null", as written by the sender, is treated the same as a missing payload.
        if (payload == null || payload.equals("null")) {
            payload = "{}";
        } else {
            payload = parts[3];
        }
        return payload;
    }

    public static Context getAppContext() {
        Context context = appContext;
        if (context != null) {
            return context;
        }
        return null;
    }

    /**
     * Starts the app initialization, on a new thread when the utility asks for it.
     */
    public static void startInit() {
        // On the current thread, that thread is renamed "init_1" to match the background case.
        if (Utility.shouldInitInBackground()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initAppInBackground();
                }
            }, "init_1").start();
        } else {
            Thread.currentThread().setName("init_1");
            initApp();
        }
    }

    public static void setupAnrWatchDog() {
        try {
            // When both times are unset, no watchdog of either kind is started.
            if (AppInitConfig.getInstance().anrKillTime == -1 && AppInitConfig.getInstance().anrReportTime == -1) {
                return;
            }
            // -1 means "not configured" and falls back to 5000 ms. The watchdog interval is the
            // smallest of the kill time, the report time and 5000. For example, kill 8000 and
            // report 3000 give a 3000 ms check interval.
            final int anrKillTime = AppInitConfig.getInstance().anrKillTime == -1 ? 5000 : AppInitConfig.getInstance().anrKillTime;
            final int anrReportTime = AppInitConfig.getInstance().anrReportTime == -1 ? 5000 : AppInitConfig.getInstance().anrReportTime;
            if (AppInitConfig.getInstance().watchInMessageQueue) {
                new RIAnrWatchDog();
            } else {
                // check at most every 5 seconds
                ANRWatchDog anrWatchDog = new ANRWatchDog(Math.min(Math.min(anrKillTime, anrReportTime), 5000));
                anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(ANRError error) {
                        // The kill listener is honoured only when anrKillTime was configured. A
                        // defaulted 5000 drives the interval but never calls it.
                        if (AppInitConfig.getInstance().anrKillTime > -1) {
                            if (anrListener != null) {
                                anrListener.h(error);
                            }
                        }
                    }
                });
                if (AppInitConfig.getInstance().anrReportTime > -1) {
                    anrWatchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                        @Override
                        public long intercept(long duration) {
                            // The report listener is called only once the block has lasted at
                            // least anrReportTime.
                            if (duration >= AppInitConfig.getInstance().anrReportTime) {
                                if (anrInterceptListener != null) {
                                    anrInterceptListener.g(duration);
                                    // Clearing the field makes the report fire at most once until
                                    // setAnrListener is called again.
                                    anrInterceptListener = null;
                                }
                            }
                            // The interceptor returns the remaining wait before the kill listener
                            // fires. For example, a kill time of 8000 at a measured block of 3000
                            // leaves 5000 more. Once the block reaches the kill time, the result
                            // is zero or negative.
                            return anrKillTime - duration;
                        }
                    });
                }
                anrWatchDog.setIgnoreDebugger(true);
                anrWatchDog.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This function is called when consent is given by the user to proceed with initialization of
     * consent dependent modules or plugins
     */
    public static void onConsentGiven(final Object me, final ParamMap idsDict) {
        // The remote config timeout counts again from this point.
        setRcTimerPaused(false);
        InitTracker.onModuleComplete("GDPR", InitTracker.ModuleStatus.success);

        Logger.log("CONSENT STRING:----> initOnConsent");

        // worker thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // retentionDay was computed in initApp before this thread starts.
                    sendRetentionEvent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    GdprManager.applyConsentSettings(userConsent);
                } catch (Exception ignored) {

                }
                try {
                    CloudSyncManager.initCloudSync();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (!consentManager.isActive() && consentManager!= null) consentManager.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    InitTracker.onModuleStarted("getInstallSourceInfo");
                    String installerPackage = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // From Android 11 (API 30) the install source info API is used. Older
                        // releases use getInstallerPackageName.
                        installerPackage = ((Context)activity).getPackageManager().getInstallSourceInfo(Utility.getPackageName()).getInstallingPackageName();
                    } else {
                        installerPackage = ((Context) activity).getPackageManager().getInstallerPackageName(((Context) activity).getPackageName());
                    }
                    setInstallerPackage(installerPackage);
                    // A null installer, as for sideloaded builds, is stored as "UnknownSource".
                    // The same value is stored if either call throws.
                    if (getInstallerPackage() == null) {
                        setInstallerPackage("UnknownSource");
                    }
                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.ModuleStatus.success);

                } catch (Throwable t) {
                    InitTracker.onModuleComplete("getInstallSourceInfo", InitTracker.ModuleStatus.failed);
                    setInstallerPackage("UnknownSource");
                    t.printStackTrace();
                }

                try {
                    // Remote config is synced only with user consent.
                    if(userConsent)
                        AppInitConfig.getInstance().syncRemoteConfig();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    AppsFlyerHelper.getInstance().start();
                } catch (Exception ignore) {

                }
                try {
                    // serverFeedback retrieved from the backend
                    String currentVName = Utility.getAppVersionName();
                    // Without a recorded version, a launch count above 1 counts as an update. For
                    // example, "1.2" recorded with "1.3" current gives true, and null with
                    // launchCount 3 gives true.
                    String lastVName = Prefs.getString("last_detected_app_version_name", null);
                    // with no recorded version, a launch count above 1 means an earlier version already ran
                    isAppUpdated = (lastVName != null && !lastVName.equals(currentVName)) || (lastVName == null && launchCount > 1);
                    // This must run before AdManager.init and the session start below, which read
                    // serverFeedback.
                    fetchServerFeedback();

                    // launch response update thread if retry is possible
                    if (AppInitConfig.getInstance().isRetryEnabled()) {
                        // The update thread receives serverFeedback as fetched, which can be null
                        // when every source failed.
                        setBackgroundTimer(new BackEndResponseUpdateThread(serverFeedback));
                        getBackgroundTimer().start();
                    }
                } catch (Exception ignore) {
                }

                try {
                    Analytics.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                try {
                    AdManager.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sessionManager.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    sessionManager.startSession(serverFeedback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    dataManager.load();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // This runs on the single worker thread, after any notification work already
                    // queued by onNewIntent.
                    getWorkerExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            processPendingNotifications();
                            // me must be an Activity at this point.
                            handleNotificationIntent(((Activity) me).getIntent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Crash reporting follows the consent value at this point.
                crashReporter.setEnabled(userConsent);

                try {
                    AnalyticsWorkHelper.clearStoredEvents();
                } catch (Exception ignore) {
                }
                try {
                    InitTracker.onModuleStarted("AnalyseStorage");
                    analyseStorage(((Context) activity));
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.ModuleStatus.success);
                } catch (Exception e) {
                    InitTracker.onModuleComplete("AnalyseStorage", InitTracker.ModuleStatus.failed);
                }

                try {
                    String cuid = Utility.getDeviceUid();

                    // Defaulting to cuid makes a first run with no cached value compare equal, so
                    // the event fires only when a previously cached UID differs.
                    if (!cuid.equals(Utility.getPrefsString("com.taltavik.non_cloud_prefs", ConfigKeys.cachedDeviceUid, cuid))){
                        ParamMap pm = new ParamMap();
                        pm.put("userConsent", userConsent);
                        Analytics.logEvent("deviceUID_updated", pm, false);
                    }
                    // always update cached Device UID
                    Utility.putPrefsString("com.taltavik.non_cloud_prefs", ConfigKeys.cachedDeviceUid, cuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs last on this thread so it reports every module above.
                InitTracker.reportInitialization();
            }
        }, "init_2").start();
    }

    /**
     * Sets up the event session with the given JSON object, creating the session on the UI thread
     * if it does not exist yet.
     *
     * @param jsonObject The JSON object to set up the event session with.
     */
    public static void startEventSession(final JSONObject jsonObject) {
        try {
            // Check if the event session is already initialized
            if (ExtensionManager.eventSession != null) {
                // Set up the event session with the provided JSON object
                ExtensionManager.eventSession.setup(jsonObject);
            } else {
                // Initialize the event session in the UI thread
                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        // Create a new event session with the provided context and JSON object
                        ExtensionManager.eventSession = new EventSession((Context) activity, jsonObject);
                    }
                });
            }
        } catch (Exception th) {
            // Print the stack trace if an exception occurs
            th.printStackTrace();
        }
    }

    /**
     * Updates the launch count for the application.
     * This method is used to keep track of the number of times the application has been launched.
     * It is also responsible for updating the day number since the first launch and managing the
     * first install version of the application.
     */
    public static void updateLaunchCount() {
        // Retrieve the launch count from the extension
        try {
            // A missing or unparseable count restarts at 0, so the next step makes it 1 and the
            // launch is treated as the first.
            launchCount = Integer.parseInt(Utility.getExtensionString("launchCount", "0"));
        } catch (Exception th) {
            launchCount = 0;
            Logger.log("EXCEPTION IN LAUNCH COUNT" + th.getMessage());
            th.printStackTrace();
        }
        // Increment the launch count and save it to the extension
        try {
            launchCount++;
            Utility.putExtensionString("launchCount", launchCount + "");
        } catch (Exception th2) {
            th2.printStackTrace();
        }
        // Update the first install version if this is the first launch
        try {
            // firstInstallVersion is written only once. A non-numeric version code throws and
            // leaves it unset.
            if ((launchCount == 1) && (Utility.getExtensionString("firstInstallVersion", "---").equals("---"))) {
                Utility.putExtensionString("firstInstallVersion", Integer.parseInt(Utility.getAppVersionCode()) + "");
            }
        } catch (Exception th3) {
            th3.printStackTrace();
        }
        // Get the day number since the first launch and store it
        try {
            dayNum = Utility.getDaysSinceFirstLaunch();
        } catch (Exception th4) {
            th4.printStackTrace();
        }
    }

    /**
     * Resets the static state for a new session and stores the activity, ids dictionary and plugin argument.
     */
    public static void initialize(Object me, ParamMap idsDict, Object pluginArg) {
        setCampaignReferrer("init");
        Log2.log("initStatic");
        CloudSyncManager.splashTimeExpired = false;
        testDevices = new HashSet();
        activity = me;
        hostObject = me;
        initTime = System.currentTimeMillis();
        isServerResponseReady = false;
        ExtensionManager.serverFeedback = null;
        ExtensionManager.notificationId = "NA";
        // Forcing an English default locale keeps number formatting on "." as a decimal separator.
        // formatMb compares against "0.000".
        Locale.setDefault(Locale.ENGLISH);// Locale fix

        initParams = new ParamMap();
        // The activity, init time and other static state above are already reset when this throws.
        if (idsDict == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        ExtensionManager.launchIntent = null;
        ExtensionManager.pluginArg = pluginArg;
        ExtensionManager.idsDictHolder = idsDict;
        ExtensionManager.listeners = new ArrayList();
        ExtensionManager.secondaryListeners = new ArrayList();
        ExtensionManager.isStopped = false;
        ExtensionManager.isCachedResponse = false;
        ExtensionManager.isFireTv = false;
        ExtensionManager.lastResumeTime = System.currentTimeMillis();

        // This must run before the launchCount == 1 check below.
        updateLaunchCount();

        // updating first launch date
        if (launchCount == 1) {
            try {
                Utility.putExtensionString("firstLaunchDate", Utility.getDateStamp());
            } catch (Exception th5) {}
            try {
                // This is the only place install_timestamp is written, so later reads depend on
                // the first launch reaching it.
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "install_timestamp", System.currentTimeMillis() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ParamMap pm = new ParamMap();
                String ts = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "install_timestamp", null);
                if (ts != null) {
                    pm.put("install_timestamp", ts);
                }
                Analytics.logEvent("first_open", pm, false);
            } catch (Exception th) {}

            Logger.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.putExtensionString("DynamicIAPCloudSync", "false");
        }

        installTimestamp = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "install_timestamp", null);

        ExtensionManager.deviceAdId = "NA";

        try {
            InstallReferrerManager.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // detectFireTv casts activity, which must already be set above.
        detectFireTv();

        //refresh modules
        FileResolver.reset();
        AppHub.reset();
        AdManager.createExecutors();
        AppInitConfig.reset();
        RemoteConfig.reset();
        DynamicIapManager.reset();

        // The previous session is stopped before the reference is dropped.
        if (eventSession != null) {
            eventSession.stop();
        }
        eventSession = null;
    }

    /**
     * Stops the background response thread and resets the modules for a new session.
     *
     * @param idsDict A map containing configuration details such as the build type.
     */
    public static void resetModules(ParamMap idsDict) {
        // Attempt to stop the background timer service if it exists.
        try {
            // The thread is told the response arrived before it is interrupted and terminated.
            if (backgroundTimer != null) {
                backgroundTimer.onServerResponse();
                backgroundTimer.interrupt();
                backgroundTimer.terminate();
            }
            // Nullify the reference to the background timer.
            backgroundTimer = null;
        } catch (Exception e) {
            // Suppress the exception without any action.
        }
        // Attempt to reset the utility helper class.
        try {
            Utility.resetState();
        } catch (Exception e) {
            // Suppress the exception without any action.
        }
        // Attempt to stop the AppsFlyer service.
        try {
            AppsFlyerHelper.stop();
        } catch (Exception e) {
            // Suppress the exception without any action.
        }

        try {
            AdManager.loadHardcodedWaterfall();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            PromoAnimationManager.reset();
        } catch (Exception ex) {
            // Print the error message to the standard error stream.
            ex.printStackTrace();
        }

        try {
            // Prefs must be initialised before the putString call. A NoClassDefFoundError from a
            // library missing from the build is caught separately.
            Prefs.init();
            Prefs.putString("buildType", (String) idsDict.get("buildType", "NA"));
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        try {
            NotificationSigner.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            reportException(e);
        }
        try {
            pushManager.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }

        try {
            InitTracker.onModuleStarted("NotifManager.init");
            NotificationScheduler.resetExecutor();
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.ModuleStatus.success);
        } catch (Exception e) {
            InitTracker.onModuleComplete("NotifManager.init", InitTracker.ModuleStatus.failed);
            e.printStackTrace();
        }

    }

    public static Runnable newHideBarTask() {
        return new Runnable() {
            @Override
            public void run() {
                setHideBar(false);
                ((Activity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };
    }

    public static boolean isWindowFlagSet() {
        return isHideBarActive;
    }

    /**
     * Fetches the privacy policy for the application.
     * This method constructs a POST request with the necessary parameters and sends it to the specified server
     * to retrieve the privacy policy data.
     */
    public static void fetchPrivacyPolicy() {
        // Extract the privacy policy HTML content from the server response
        PrivacyDialog.privacyHtml = Utility.postRequestString("https://api.example/PrivacyPolicyGDPR/permission.php", Utility.encodeParams(Utility.buildParams(true)), "POST");
    }

    /**
     * Sends a retention event if the current retention day is greater than the previously recorded day.
     * Retention Events is used for Day Milestone Analytics.
     */
    public static void sendRetentionEvent() {
        // Retrieve the previously recorded retention day from the preferences.
        int INT_recordedRetentionDay = Integer.parseInt(Utility.getPrefsString("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "-1"));
        // Check if the retention event threshold is valid and the current retention day is within the threshold.
        if (AppInitConfig.getInstance().dayStartEventThreshold >= 0 && ExtensionManager.retentionDay <= AppInitConfig.getInstance().dayStartEventThreshold) {
            // If the current retention day is greater than the recorded retention day, proceed with logging the event.
            if (ExtensionManager.retentionDay > INT_recordedRetentionDay) {
                // Print a new day message with the current retention day.
                System.out.println("new_DAY! " + ExtensionManager.retentionDay);
                // Record the current retention day in the preferences.
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "" + ExtensionManager.retentionDay);
                // Create a new ParamMap to store additional event information.
                ParamMap pm = new ParamMap();
                // Log the retention event with the current retention day as part of the event name.
                Analytics.logEvent("ri_day_start_D" + ExtensionManager.retentionDay, pm, false);
            } else {
                // Print a message indicating that the new day event was ignored.
                System.out.println("new_DAY_Ignored! " + ExtensionManager.retentionDay);
            }
        }
    }

    public static void notifyActivityResult(int requestCode, int resultCode, Object data) {
        Locale.setDefault(Locale.ENGLISH);
        // listeners is null between onCreate and initialize, so this guard is required.
        if (listeners == null || listeners.size() == 0) return;

        // The try wraps the whole loop, so a listener that throws stops delivery to every listener
        // after it.
        try {
            for (int i = 0; i < listeners.size(); i++) {
                ((LifecycleListener) listeners.get(i)).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /** Tells the listeners the answer to a runtime permission request. */
    public static void notifyPermissionResult(boolean granted, String permission) {
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                ((LifecycleListener) listeners.get(i)).onPermission(granted, permission);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onBackground() {
        // lastStopTime holds the time the app went to the background, and is 0 while it is in the
        // foreground.
        lastStopTime = System.currentTimeMillis();
        inBackground = false;
        if (eventSession != null) {
            eventSession.onBackground();
        }
    }

    public static void onForeground() {
        lastStopTime = 0L;
        inBackground = true;
        if (eventSession != null) {
            eventSession.onForeground();
        }
    }

    public static void handleNotificationClick(Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                ParamMap pm = new ParamMap();

                // Only intents carrying a "delay" extra are counted as notification clicks.
                if (intent.getExtras().containsKey("delay")) {
                    pm.put("delay", getExtraString(intent, "delay", "NA"));
                    pm.put("title", getExtraString(intent, "title", "NA"));
                    pm.put("content", getExtraString(intent, "content", "NA"));
                    pm.put("payload_data", getExtraString(intent, "payload_data", "{}"));
                    Analytics.logEvent("ri_notificationClicked", pm, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initializes the application settings and performs various startup tasks.
     */
    public static void initApp() {
        try {
            sendDeeplinkData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setLaunchIntent(((Activity) activity).getIntent());
            updateRetentionDay();
            // An Error is not caught by the catch (Exception) below. An empty client token string
            // resource therefore aborts the rest of initApp.
            if (((Activity) activity).getString(R.string.facebookClientToken).equals("")) {
                throw new Error("NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! Please add facebookClientToken to string.xml");
            }
            cachedServerResponse = null;
            try {
                migrateUuid();
                // These keys move from Prefs into the non-cloud prefs before the cached response
                // is read from there on the next lines.
                migrateRemotePref("last_cached_version_name_backendmanager", "");
                migrateRemotePref("ServerResponse", null);
                migrateRemotePref("appInitializeJson", null);
                // A cached response is used only when it was stored by the same version name.
                // After an update, cachedServerResponse stays null.
                if (Utility.getPrefsString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "")
                        .equals(Utility.getAppVersionName())) {
                    // A missing entry is null here, and the failed parse is caught below.
                    String cached = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    cachedServerResponse = new JSONObject(cached);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int timeoutMs = 15000;
            try {
                timeoutMs = Integer.parseInt(Prefs.getString("remote_config_timeout_ms", "" + 15000));
            } catch (Exception e) {
                System.out.println("Timeout is not valid");
            }
            // A one-element array lets the timer task rewrite the timeout it was started with. A
            // missing or non-numeric pref leaves 15000.
            final long[] timeout = {timeoutMs};
            // Remote config timer: only counts while the timer is not paused
            initExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    long elapsed = 0L;
                    try {
                        // Only ticks in which the timer is not paused count toward the timeout, so
                        // paused time extends the wall-clock wait. For example, 15000 ms needs 30
                        // unpaused 500 ms ticks.
                        while (elapsed < timeout[0]) {
                            long configuredTimeout = AppInitConfig.getInstance().getRcTimeoutMs();
                            // -999 is the "not set" value. Any other value replaces the timeout on
                            // every tick, so it can shorten or lengthen a wait already in
                            // progress.
                            if (configuredTimeout != -999L) {
                                timeout[0] = configuredTimeout;
                            }
                            Thread.sleep(500L);
                            if (!isTimeOutCalled()) {
                                elapsed += 500L;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This runs after a normal expiry and also after an interrupt. shutdownNow()
                    // in onCreate interrupts this task, which still reports the timeout.
                    RemoteConfig.onTimeout(startTime);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RemoteConfig.init();
            long startTime = System.currentTimeMillis();
            AppInitConfig.load(false);
            Log.d("ExtensionManager", "App Initialize config " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.ModuleStatus.failed);
        }
        try {
            if (AppInitConfig.getInstance().enableInstallReferrerViaDeepLink) {
                try {
                    DeeplinkHelper.init();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }
        try {
            if (AppInitConfig.getInstance().initAdSdkOnLaunch) {
                AdManager.initAdProvider();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }
        try {
            setupAnrWatchDog();
        } catch (Exception e) {
            e.printStackTrace();
            reportException(e);
        }
        try {
            InitHelper.init();
        } catch (Exception e) {
            reportException(e);
            e.printStackTrace();
        }
        // resetModules runs after AppInitConfig.load, so the modules it restarts see the loaded
        // config.
        resetModules(idsDictHolder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPrivacyPolicy();
            }
        }).start();
        country = Utility.getExtensionString("country", "NA");
        // The remote config timer stays paused from here until onConsentGiven clears the flag, so
        // waiting for consent does not use up the timeout.
        setRcTimerPaused(true);
        // When consent was already given, the deferred steps start now and unpause the timer at
        // once. Otherwise they wait for a later onConsentGiven call.
        if (GdprManager.isConsentGiven()) {
            onConsentGiven(activity, idsDictHolder);
        }
        // This is set once the consent-dependent work has been handed off. That work runs on the
        // "init_2" thread and may still be in progress.
        isInitialized = true;
    }

    /**
     * Notifies the application that the back key has been pressed.
     * This method iterates through the list of life cycle listeners and invokes their
     * implementation of the BACK key press event handler.
     *
     * @param me The object that triggered the back key event.
     */
    public static void notifyBackKey(Object me) {
        Logger.log("ExtensionManager#onBackKey()");
        // Check if the listeners list is not null and not empty
        if (listeners != null && listeners.size() != 0) {
            try {
                // Iterate through the list of life cycle listeners
                for (int i = 0; i < listeners.size(); i++) {
                    // Invoke the BACK key press event handler for each listener
                    ((LifecycleListener) listeners.get(i)).onBackKey(me);
                }
            } catch (Throwable e) {
                // Catch any throwable exceptions and print the stack trace
                e.printStackTrace();
            }
        }
    }

    /**
     * Initializes the application settings and performs various startup tasks.
     */
    public static void initAppInBackground() {
        initApp(); // Initialize the app in background
    }

    /**
     * Called when the activity is first created.
    * This method is responsible for initializing various components and checking the configuration
    * of the application. It sets up the activity's environment and prepares it for use.
    *
    * @param me      The current activity context.
    */
    public static void onCreate(Object me) {
        // Initialize event session to null.
        eventSession = null;
        // Initialize hideBarTask to null.
        hideBarTask = null;
        // This is reset together with hideBarTask so a touch block from a previous activity is not
        // assumed.
        isHideBarActive = false;
        // Set the main activity context.
        activity = me;
        hostObject = me;
        // Initialize the event prefix map.
        eventPrefixes = new HashMap<>();
        // Add event prefixes to the map.
        eventPrefixes.put("Level_Clear", "level_clear_");
        eventPrefixes.put("ri_ad_impression", "ad_impression_");
        // Initialize various components required for the app to function.
        adConfig = AdapterFactory.createAdsAdapter();
        sessionManager = AdapterFactory.createMetricsAdapter();
        pushManager = AdapterFactory.createSubscriptionAdapter();
        dataManager = AdapterFactory.createTrackingAdapter();
        consentManager = AdapterFactory.createPlatformAdapter();
        crashReporter = AdapterFactory.createNoOpEventListener();
        appStateManager = AdapterFactory.createNoOpTracker();
        Context context = (Context) me;
        // Cancel workers if they are running.
        ServerResponseFetchWorkerTask.cancelFetch(context);
        RIAnalyticsMigrationUploadWorker.cancelWork(context);
        // Reset UUID and initialize UMP consent helper.
        Utility.resetUuid();
        UmpConsentHelper.reset();
        // Initialize the GDPR manager.
        GdprManager.init();
        // Mark the app as being in the foreground.
        onForeground();
        InitTracker.init();
        // Initialize the time utilities.
        TimeUtils.init();
        // Restart the event logger.
        EventLogger.d();
        EventLogger.e("RI_onCreate");
        // Clear any existing notification keys.
        NotificationSigner.setKeyA(null);
        NotificationSigner.setKeyB(null);
        // Initialize AppsFlyer if the consent view is not active.
        if (!consentManager.isActive()) {
            // AppsFlyer starts here only when no consent view is active.
            AppsFlyerHelper.init();
        }
        // Reset anrListener and anrInterceptListener.
        anrListener = null;
        anrInterceptListener = null;
        // Reset listeners and secondaryListeners lists.
        listeners = null;
        secondaryListeners = null;
        // Initialize the local currency table.
        currencySymbols = new LookupTable();
        currencySymbols.put("USD", "$");
        currencySymbols.put("INR", "₹");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("BRL", "R$");
        // Recreate the worker executor thread pool.
        try {
            if (workerExecutor != null) {
                // shutdownNow interrupts any task still queued or running on the previous
                // executor.
                workerExecutor.shutdownNow();
            }
            workerExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Interrupting the previous init executor ends a running remote config timer, which
            // then calls RemoteConfig.onTimeout.
            if (initExecutor != null) {
                initExecutor.shutdownNow();
            }
            initExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Make sure AsyncTask is loaded.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}
        // Start the push manager.
        try {
            pushManager.start();
        } catch (Exception ex) {}
        // Initialize the session manager.
        try {
            sessionManager.init();
        } catch (Exception ex) {}
        // Initialize the analytics manager.
        try {
            Analytics.init();
        } catch (Exception ex) {}
        // Reset the ad manager.
        try {
            AdManager.reset();
        } catch (Exception ex) {}
        registerHdmiReceiver();
        // Create a new handler for the main looper.
        ExtensionManager.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Checks whether the remote config timer is paused.
     *
     * @return true if the remote config timer is paused, false otherwise
     */
    public static boolean isTimeOutCalled() {
        return isRcTimerPaused;
    }

    /**
     * This method is called when the activity exits.
     * It performs cleanup operations and logs events.
     */
    public static void onExit2(Object me) {
        // Reset the event session
        eventSession = null;
        // Notify TimeUtils of the exit event
        TimeUtils.onExit();
        // Notify AndroidEvents of the exit event
        AndroidEvents.onExit();
        // Log the exit event
        EventLogger.e("RI_onExit");
        AdManager.resetCaches();
        // Release the HDMI receiver registered in onCreate
        if (hdmiListener != null) {
            try {
                ((Context) me).unregisterReceiver(hdmiListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hdmiListener = null;
        }

        // Log that the exit event has occurred
        Logger.log("ExtensionManager#onExit()");
        isStopped = true;

        // Check if there are any listeners
        if (listeners != null && listeners.size() != 0) {
            // Notify all listeners of the exit event
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    ((LifecycleListener) listeners.get(i)).onExit(me);
                }
            } catch (Throwable t) {
                // Log any exceptions that occur
                t.printStackTrace();
            }
            // Clear the listeners list
            listeners.clear();
        }
    }

    public static Runnable createHideBarTask() {
        return newHideBarTask();
    }

    public static void notifyFocusChanged(boolean hasFocus, String activityName, String extra) {
        onFocusChanged(hasFocus, activityName, extra, null);
    }

    public static BackEndResponseUpdateThread getBackgroundTimer() {
        return backgroundTimer;
    }

    public static void onFocusChanged(boolean hasFocus, String activityName, String extra, HashMap extraParams) {
        // skipFocusEvents starts as true, so focus changes are ignored until something clears it.
        if (skipFocusEvents) {
            return;
        }
        // The consent view is told about focus loss even when analytics and listeners fail below.
        if (consentManager != null && !hasFocus) {
            consentManager.onFocusLost();
        }
        Logger.log("ExtensionManager#FocusChanged(" + hasFocus + ") Activity : " + activityName);
        try {
            Logger.log("ExtensionManager#onFocusChanged(" + hasFocus + ")");
            ParamMap pm = new ParamMap();
            pm.put("hasFocus", hasFocus);
            Analytics.logEventSync("onWindowFocusChanged", pm, false);
            HashMap focusParams = new HashMap<>();
            focusParams.put("hasFocus", "" + hasFocus);
            focusParams.put("currentActivity", "" + activityName);
            focusParams.put("session_num", "" + launchCount);
            focusParams.put("day_num", dayNum);
            if (extraParams != null && !extraParams.isEmpty()) {
                focusParams.putAll(extraParams);
            }
            TimeUtils.trackEvent("onWindowFocusChangedSynchronous", focusParams, null);
            AndroidEvents.trackEvent("onWindowFocusChangedSynchronous", focusParams, null, false);
            if (!hasFocus) {
                TimeUtils.onFocusLost();
            }
            AndroidEvents.onFocusChanged(hasFocus);
            // Everything in this try, including a throwing listener, is swallowed, so the timer
            // and session notifications below always run.
            for (int i = 0; i < listeners.size(); i++) {
                ((LifecycleListener) listeners.get(i)).onFocusChanged(hasFocus, extra);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (hasFocus) {
            if (backgroundTimer != null) {
                backgroundTimer.onFocusGained();
            }
        } else {
            if (backgroundTimer != null) {
                backgroundTimer.onFocusLost();
            }
        }
        if (eventSession != null) {
            eventSession.onFocusChanged(activityName);
        }
    }

    public static BackEndResponseUpdateThread setBackgroundTimer(BackEndResponseUpdateThread backgroundTimer) {
        ExtensionManager.backgroundTimer = backgroundTimer;
        return backgroundTimer;
    }

    public static void handleIntentAsync(final Intent intent) {
        try {
            // The worker executor is single-threaded, so notification intents are processed in
            // arrival order.
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    processPendingNotifications();
                    handleNotificationIntent(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void processPendingNotifications() {
        processStoredNotifications();
    }

    public static void onPause2(Object me) {
        Logger.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        EventLogger.e("RI_onPause");
        TimeUtils.onPause();
        CloudSyncManager.onAppPause();
        if (listeners != null && listeners.size() != 0) {
            // State is saved on a separate thread, and only when at least one listener is
            // registered.
            if (AppInitConfig.getInstance().logGameTimeSpent) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.saveState();
                    }
                }).start();
            }
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    ((LifecycleListener) listeners.get(i)).onPause(me);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static void handleNotificationIntent(Intent intent) {
        handleNotificationClick(intent);
    }

    public static void onResume2(Object me) {
        lastResumeTime = System.currentTimeMillis();
        Logger.log("ExtensionManager#onResume()");
        EventLogger.e("RI_onResume");
        Locale.setDefault(Locale.ENGLISH);
        onForeground();
        // activity is restored from hostObject, which initialize() and onCreate() set to the same
        // object.
        activity = hostObject;
        if (listeners != null && listeners.size() != 0) {
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    ((LifecycleListener) listeners.get(i)).onResume(me);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static ExecutorService getWorkerExecutor() {
        return workerExecutor;

    }

    public static void onStart2() {
        // consentManager is created in onCreate, so onStart must not run before it.
        consentManager.onStart();
        EventLogger.e("RI_onStart");
        Logger.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);
        // onAppStart must see lastStopTime before onForeground() resets it to 0 on the next line.
        AppInitConfig.getInstance().onAppStart(lastStopTime);
        onForeground();
        if (listeners != null && listeners.size() != 0) {
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    ((LifecycleListener) listeners.get(i)).onStart();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static boolean setHideBar(boolean hideBarRemove) {
        return isHideBarActive = hideBarRemove;
    }

    public static void onStop2() {
        EventLogger.e("RI_onStop");
        onBackground();
        Logger.log("ExtensionManager#onStop()");
        if (listeners != null && listeners.size() != 0) {
            try {
                for (int i = 0; i < listeners.size(); i++) {
                    ((LifecycleListener) listeners.get(i)).onStop();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public static Runnable getHideBarTask() {
        return hideBarTask;
    }

    /**
     * Processes any stored notifications by iterating through the shared preferences and logging each notification.
     */
    public static void processStoredNotifications() {
        try {
            Set<String> notificationsToRemove = new HashSet<>();
            SharedPreferences pref = Utility.getExtensionPrefs(); // This should refer to the extension's shared preferences
            // The entries are iterated over a copy, so removing keys later cannot disturb this
            // loop.
            Map<String, ?> current = new HashMap<>(pref.getAll());

            for (Map.Entry<String, ?> entry : current.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    String key = entry.getKey();

                    // Check if the key corresponds to a notification received from Alarm Manager
                    if (key.startsWith("alarm_notification_received_")) {
                        // The key is marked for removal before parsing. A value with fewer than
                        // three fields logs no event but is still removed.
                        notificationsToRemove.add(key);
                        String notificationData = (String) current.get(key);
                        // The value format is delay|title|content[|payload]. For example,
                        // "60|Hi|Back soon|{}" gives delay 60, title "Hi", content "Back soon" and
                        // payload "{}".
                        String[] notificationParts = notificationData.split("\\|"); // Split using "|" as the delimiter.

                        try {
                            ParamMap pm = new ParamMap();
                            pm.put("delay", notificationParts[0]);
                            pm.put("title", notificationParts[1]);
                            pm.put("content", notificationParts[2]);
                            // Attempt to extract and log the payload
                            if (notificationParts.length > 3) {
                                // A literal "null" payload is turned into "{}" by extractPayload.
                                pm.put("payload", extractPayload(notificationParts));
                            } else {
                                pm.put("payload", "{}");
                            }
                            Analytics.logEvent("ri_notificationReceived", pm, false);
                        } catch (Exception ignore) {
                        }
                    }

                    // Check if the key corresponds to any other notification received
                    if (key.startsWith("notification_received_")) {
                        notificationsToRemove.add(key);
                        String notificationData = (String) current.get(key);
                        // This format splits on "_", so an underscore in the title or content
                        // shifts the later fields. "60_Hi_Back soon" gives three fields.
                        String[] notificationParts = notificationData.split("_");

                        try {
                            ParamMap pm = new ParamMap();
                            pm.put("delay", notificationParts[0]);
                            pm.put("title", notificationParts[1]);
                            pm.put("content", notificationParts[2]);
                            Analytics.logEvent("ri_notificationReceived", pm, false);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }

            // Remove processed notifications from preferences
            for (String key : notificationsToRemove) {
                try {
                    Prefs.remove(key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static Runnable setHideBarTask(Runnable runnable) {
        return hideBarTask = runnable;
    }

    public static void reportException(Exception ex) {
        crashReporter.reportException(ex);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * The method is synchronized, so concurrent refetch requests run one after another. Each one
     * waits for the first fetch and the ad manager.
     */
    public static synchronized boolean refetchServerFeedback(String requestCallOrigin) {
        long waitTime = 0;
        long startTime;
        String str;
        long endTime;

        try {
            // Wait for server response to be ready
            while (!AdManager.initialized || !isServerResponseReady) {
                // waitTime counts 100 ms sleeps and is reported as the wait before the request.
                waitTime += 100;
                BuildFlags.sleep(100);
            }

            startTime = System.currentTimeMillis();

            // Request server feedback for re-fetch
            str = requestRefetch(requestCallOrigin);
            endTime = System.currentTimeMillis();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        try {
            // Any parse or later failure in this block makes the method return false.
            JSONObject response = new JSONObject(str);
            // Update response_timestamp
            response.put("response_timestamp", System.currentTimeMillis());

            // Load waterfall ads
            AdManager.loadWaterfallFromServer(response);

            boolean notificationSignerVerified;

            // The pending ad spots below depend on whether the new response passed verification.
            try {
                // Verify NotificationSigner on response
                if (NotificationSigner.verify(response)) {
                    PromoAnimationManager.spots = null;
                    PromoAnimationManager.instance = null;

                    // Re-init Animation
                    PromoAnimationManager.initPromo();
                    notificationSignerVerified = true;
                } else {
                    notificationSignerVerified = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                notificationSignerVerified = false;
            }

            // The spots are read before the event is logged and removed only after it, so the
            // event lists exactly the spots that are dropped.
            ParamFilter adSpots = AdManager.getPendingSpots(notificationSignerVerified);
            // A successful refetch makes any scheduled background fetch unnecessary.
            ServerResponseFetchWorkerTask.cancelFetch((Context) activity);

            // Log an analytic event to provide feedback on the refetch result
            try {
                ParamMap pm = new ParamMap();
                pm.put("isInternetConnected", Utility.isNetworkConnected());
                pm.put("timeInSec", (endTime - startTime) / 1000.0F);
                pm.put("adsToDrop", joinAdList(adSpots));
                pm.put("waitTime", waitTime);
                pm.put("requestSource", requestCallOrigin);
                // Put isWiFi only if Network is Connected.
                if (Utility.isNetworkConnected()) {
                    pm.put("isWiFi", Utility.isWifiConnected());
                }
                if (installTimestamp != null) {
                    pm.put("install_timestamp", installTimestamp);
                }
                Analytics.logEvent("ri_serverFeedbackRefetch", pm, false);

                // Notify the background timer that the server has responded
                if (backgroundTimer != null) {
                    backgroundTimer.onServerResponse();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Remove AdSpots after fetch response
            for (int i = 0; i < adSpots.size(); i++) {
                AdManager.removeSpot((String) adSpots.get(i));
            }

            // Cache server response if enabled
            if (AppInitConfig.getInstance().isCachedServerResponseEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                cacheServerResponse(response.toString());
            }

            // Load remote config
            try {
                RemoteConfig.loadConfig(response, RemoteConfig.ConfigState.refetched);
            } catch (Exception ex) {
                Logger.log("Error in remote config re-fetching");
                ex.printStackTrace();
            }

            // Initialize base manager with response if it is not initialized yet
            try {
                // BaseManager is initialised here only when no refetch was flagged as pending and
                // no instance exists yet. The flag is cleared on every successful pass.
                if (!isRefetchPending && BaseManager.instance == null) {
                    try {
                        BaseManager.init(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                isRefetchPending = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (response.has("isTestDevice") && response.getBoolean("isTestDevice")) {
                isTestDevice = true;
                isSessionStarted = true;
                AppHub.platform.setTestMode(isTestDevice);
                CloudSyncHelper.refresh();
            }

            return true;

        } catch (Exception ex) {
            // Return false if an exception occurs
            return false;
        }
    }

    public static void addTestDevice(String deviceId) {
        // The set is created on demand, because initialize() may not have run yet.
        if (testDevices == null)
            testDevices = new HashSet();

        // The ENGLISH locale keeps lower-casing independent of the device language.
        deviceId = deviceId.toLowerCase(Locale.ENGLISH);
        testDevices.add(deviceId);
    }

    public static String requestRefetch(String requestCallOrigin) {
        String str = null;
        try {
            ParamMap params = Utility.buildParams(true);
            // The refetch flag and request source let the backend tell this request apart from the
            // launch fetch.
            params.put("isRequestForRefetch", "true");
            params.put("requestSource", requestCallOrigin);

            // On failure the caller receives null.
            str = Utility.postRequestWithCode("https://api.example/BackendManager/BackendManager.php", Utility.encodeParams(params), "POST", 101);
        } catch (Exception e) {
            return null;
        }
        if (str == null) {
            // Report failure for analytics
            try {
                ParamMap pm = new ParamMap();

                ParamMap errorParams = Utility.getErrorParams();
                // Error code 101 marks refetch failures, separate from 99 for the launch fetch.
                if (errorParams != null && errorParams.has(101)) {
                    pm.put("reason", errorParams.getValue(101));
                }
                pm.put("isInternetConnected", Utility.isNetworkConnected());
                pm.put("requestSource", requestCallOrigin);
                if (installTimestamp != null) {
                    pm.put("install_timestamp", installTimestamp);
                }
                Analytics.logEvent("ri_serverFeedbackRefetchFailed", pm, false);
            } catch (Exception ignore) {
            }
        }
        return str;
    }

    /**
     * Measures the app's storage use and reports it as an analytics event.
     */
    public static void analyseStorage(Context context) {

        long startTime = System.currentTimeMillis();
        // The table is rebuilt on every analysis, so results from an earlier run never carry over.
        ExtensionManager.storageSizes = new LookupTable();

        // These totals are written during the directory walk, so they are zeroed before it starts.
        dynamicIapBytes = filesBytes = sharedPrefsBytes = otherSizeBytes = 0L;

        // The walk starts at the parent of the files directory, so it covers the whole app data
        // directory.
        long appUsedSize = calculateDirSize(context.getFilesDir().getParentFile());

        long duration = System.currentTimeMillis() - startTime;

        Log.d("storageAnalyserResult", "App uses " + appUsedSize + " total bytes Calculated in " + duration + " MS");

        ParamMap params = new ParamMap();
        params.put("totalSizeMB", ExtensionManager.formatMb(appUsedSize));
        reportSharedPrefsStorage(params, storageSizes);
        reportAssetStorage(params, storageSizes);
        params.put("dynamiciap", formatMb(dynamicIapBytes));

        Log.d("storageAnalyserResult", params.toString());

        Analytics.logEvent("ri_app_storage_info", params, false);
    }

    public static void registerHdmiReceiver() {
        hdmiListener = new HdmiListener();
        IntentFilter intentFilter = new IntentFilter("android.intent.action.HDMI_PLUGGED");
        SdkHelper.registerReceiver((Activity) activity, hdmiListener, intentFilter);

    }

    public static long calculateDirSize(File dir) {
        File[] files = dir.listFiles();
        long dirSize = 0;

        for (File file : files) {
            String path = file.getPath();

            if (file.isDirectory()) {
                long size = calculateDirSize(file);
                dirSize += size;

                // Paths are matched by suffix. A nested directory with the same final name also
                // overwrites these totals.
                if (path.endsWith("/shared_prefs")) sharedPrefsBytes = size;
                if (path.endsWith("/app_dynamiciap")) dynamicIapBytes = size;
                if (path.endsWith("/files")) filesBytes = size;
                if (path.endsWith("/assets_bundles") || path.endsWith("/assets_bundles_extracted"))
                    storageSizes.put(file.getName(), size);
            } else {
                dirSize += file.length();

                String name = file.getName();
                // A name is stored under the first condition it matches.
                if (name.contains("com.taltavik")) {
                    storageSizes.put(name, file.length());
                } else if (name.contains("_remote_config_")) {
                    storageSizes.put(name, file.length());
                } else if (name.contains("_ri_remote_config_")) {
                    storageSizes.put(name, file.length());
                } else if (name.contains("analyticsReport_cached")) {
                    storageSizes.put(name, file.length());
                }

            }
        }

        if (dir.isDirectory()) {
            if (Logger.debugMode)
                Log.d("storageAnalyser", dir.getAbsolutePath() + " uses " + dirSize + " bytes");
        }

        return dirSize;
    }

    public static void cacheServerResponse(String response) {
        // The response and the version name are written together, so a cached response is read
        // back only by the same version.
        if (AppInitConfig.getInstance().isCachedServerResponseEnabled()) {
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "ServerResponse", response);
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility.getAppVersionName());
        }
    }

    public static String formatMb(long bytes) {
        // There are three decimals with at least one integer digit. For example, 1,572,864 bytes
        // is exactly 1.5 MB and formats as "1.500".
        DecimalFormat format = new DecimalFormat("#0.000");
        float mbs = (bytes / (1024 * 1024f));
        String result = format.format(mbs);

        // Anything that rounds to 0.000 MB, such as 500 bytes (about 0.00048 MB), is reported as
        // "0".
        if (result.equals("0.000")) {
            return "0";
        }
        return result;
    }

    public static void setAnrListener(ANRWatchDogListener listener) {
        // The same listener receives both the kill callback and the report callback.
        anrListener = listener;
        anrInterceptListener = listener;
    }

    public static void updateRetentionDay() {
        // install_timestamp is written only on the first launch in initialize(). A non-numeric
        // stored value makes parseLong throw out of this method.
        long installTime = Long.parseLong(Utility.getPrefsString("com.taltavik.non_cloud_prefs", "install_timestamp", System.currentTimeMillis() + ""));
        // Whole days since install, truncated. For example, 36 hours (129,600,000 ms) divided by
        // 86,400,000 ms gives day 1. With no stored install_timestamp the default is "now", so the
        // result is 0.
        retentionDay = (int) ((System.currentTimeMillis() - installTime) / (24 * 60 * 60 * 1000L));

    }

    public static void setCountry(String ISOCountryCode) {
        // Null or empty codes are ignored, which keeps the last known country.
        if (ISOCountryCode == null || ISOCountryCode.equalsIgnoreCase("")) return;

        country = ISOCountryCode;
        Prefs.putString("country", country);
    }

    /**
     * Blocks touches on the main window and schedules the task that unblocks them.
     */
    public static void scheduleHideBar() {
        // When touch blocking is disabled, nothing is scheduled and the window is left touchable.
        if (!AppInitConfig.getInstance().isTouchBlockingEnabled()) return;
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setHideBar(true);
                    ((Activity) activity).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    long bTimeout = AppInitConfig.getInstance().getTouchBlockingTimeoutMs();
                    // With a timeout of 0 or less, touches stay blocked until cancelHideBar is
                    // called.
                    if (bTimeout > 0) {
                        // A single task is reused, so cancelHideBar can remove exactly what was
                        // posted here.
                        if (getHideBarTask() == null) {
                            setHideBarTask(createHideBarTask());
                        }
                        getMainHandler().postDelayed(getHideBarTask(), bTimeout);
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    public static void detectFireTv() {
        // matches() requires the whole model string to equal "AFTN". The system feature check
        // covers the other models.
        isFireTv = Build.MODEL.matches("AFTN")
                || ((Context) activity).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static void cancelHideBar() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    setHideBar(false);
                    ((Activity) activity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    // Removing the pending task keeps an earlier postDelayed from running after
                    // the cancel.
                    if (getHideBarTask() != null) {
                        getMainHandler().removeCallbacks(getHideBarTask());
                    }
                } catch (Exception ignore) {
                }
            }
        });
    }

    public static void setInstallerPackage(String installerPackage) {
        ExtensionManager.installerPackage = installerPackage;
    }

    public static boolean isTestDevice(String deviceId) {
        // Any id accepted by Utility.isUuid counts as a test device, even when it is not in the
        // set.
        if (Utility.isUuid(deviceId)) return true;
        if (testDevices != null) {
            // Ids are compared in lower case, matching how addTestDevice stores them.
            return testDevices.contains(deviceId.toLowerCase(Locale.ENGLISH));
        }
        return false;
    }

    public static void setLaunchIntent(Intent launchIntent) {
        ExtensionManager.launchIntent = launchIntent;
    }

    public static void sendDeeplinkData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The data comes from the intent that started the activity.
                    Intent intent = ((Activity) activity).getIntent();
                    ParamMap pm = new ParamMap();

                    // The return comes before any event is logged, so no deeplink event is sent
                    // without a launch intent.
                    if (intent == null) {
                        return;
                    }
                    Uri uri = intent.getData();
                    if (uri != null) {
                        Set<String> query = uri.getQueryParameterNames();
                        if (query != null) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // Only the first query parameter is recorded. For "?a=1&b=2" only
                                // one key is sent, and a value-less key is sent as "null".
                                if (query.iterator().hasNext()) {
                                    String key = query.iterator().next();
                                    String val = uri.getQueryParameter(key);
                                    if (val == null) val = "null";
                                    jsonObject.put(key, val);
                                }

                                pm.put("data", jsonObject.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // put intent action
                    String action = intent.getAction();
                    if (action != null) {
                        pm.put("action", action);
                    }

                    // put intent extras
                    BaseBundle extras = intent.getExtras();
                    if (extras != null) {
                        JSONObject extrasJson = new JSONObject();
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            try {
                                extrasJson.put(key, value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Extras are sent only when at least one value could be put into the JSON.
                        if (extrasJson.length() >= 1) {
                            pm.put("extras", extrasJson);
                        }
                    }


                    // put intent categories
                    Set<String> categories = intent.getCategories();
                    if (categories != null) {
                        // Categories are joined with no separator between them.
                        String cat = "";
                        for (Iterator<String> it = categories.iterator(); it.hasNext(); ) {
                            String category = it.next();
                            cat += category;
                        }
                        pm.put("categories", cat);
                    }

                    Analytics.logEvent("ri_deeplinking_data", pm, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public static String getNotificationId() {
        return notificationId == null ? "NA" : notificationId;
    }

    public static void setNotificationId(String notId) {
        notificationId = notId;

        ParamMap pm = new ParamMap();
        // The analytics event is logged on every call, including repeated ones with the same id.
        pm.put("notification_id", notificationId);
        Analytics.logEvent("firebase_notification_id_initialized", pm, false);
    }

    public static String getDeviceAdId() {
        return deviceAdId;
    }

    public static void setRcTimerPaused(boolean b) {
        System.out.println("RC timer paused: " + b);
        isRcTimerPaused = b;
    }

    public static String joinAdList(ParamFilter adSpots) {
        String result = "";
        for (int i = 0; i < adSpots.size(); i++) {
            // For example, ["a","b"] gives "a,b", and an empty list gives "".
            result += (String) adSpots.get(i);
            if (i < adSpots.size() - 1) result += ",";
        }
        return result;
    }

    public static void setCampaignReferrer(String referrer) {
        campaignReferrer = referrer;
    }

    public static Context getContext() {
        return (Context) activity;
    }

    public static void setContext(Context context) {
        ExtensionManager.appContext = context;
    }

    /**
     * Returns the day number string, or 0 when it is not known.
     */
    public static Object getDayNumber() {
        Object day = dayNum;
        // The result is Integer 0 when dayNum is unknown and the stored String otherwise, so
        // callers get different types.
        return day == null ? Integer.valueOf(0) : day;
    }

    public static void migrateRemotePref(String key, String defaultValue) {
        String s = Prefs.getString(key, defaultValue);
        // This is the reverse of migrateNonCloudPref: a non-default value moves from Prefs into
        // the non-cloud prefs and is removed from Prefs.
        if (s != null && !s.equals(defaultValue)) {
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", key, s);
            Prefs.remove(key);
        }
    }

}
