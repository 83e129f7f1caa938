/*
 * Fetches the app's initialization config from a remote endpoint. When that fails it falls back to
 * a bundled asset or the last cached copy, then copies the values into the public fields of a
 * singleton and into static settings of analytics, consent, attribution and cloud-sync classes.
 * load(false) runs fetchConfig, then applies the test-device list, then applyConfig. load(true),
 * reached from syncRemoteConfig, only re-sends the request with sensitive info and skips applying.
 * applyConfig resets a subset of fields before reading keys and hands nested sections to parsers,
 * most of which fall back to defaults on bad input. Other code reads the results through
 * getInstance() and the getters, and onAppStart uses the session timeout to restart the analytics
 * session.
 */
package app.init;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.extension.ConfigKeys;
import app.extension.ExtensionManager;
import app.extension.InitTracker;

import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;

import cloudsync.CloudAnalytics;
import cloudsync.CloudSyncFileConfig;
import cloudsync.CloudSyncManager;
import cloudsync.CloudSyncSettings;

import consent.GdprManager;

import app.analytics.Analytics;

import app.attribution.AppsFlyerHelper;

import params.ParamMap;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every setting is a public mutable field with a hard-coded default that holds until applyConfig
 * runs. A field that applyConfig sets only when its key is present keeps the value from the
 * previous config on a later call.
 */
public class AppInitConfig
{
    /**
     * Lazily created by getInstance and set back to null by reset.
     */
    public static AppInitConfig instance;

    public boolean callConsumePurchaseMethod = true;

    public boolean allPurchaseUpdates = true;

    /**
     * These ad-network switches start false and change only when their key is present. applyConfig
     * never resets them, so a value from an earlier config persists.
     */
    public boolean disableMintegral;
    public boolean disableVungle;
    public boolean disableChartboost;

    public boolean forceInValidateSubscription = false;

    public boolean inMobiAdsEnabled = true;

    /**
     * Parsed init config. It is null until fetchConfig assigns the server response, the bundled
     * asset or the cached copy, and applyConfig takes its Prefs fallback path only while it is
     * null.
     */
    public JSONObject config = null;

    public boolean downloadOneAdAtATime = true;

    public boolean shutDownExecutorsOnDestroy = false;

    /**
     * Static, so reset() does not restore it. applyConfig overwrites it from the config key, or
     * from the extension string store when config is null.
     */
    public static boolean useSystemTimeForDynamicSubscription = true;

    public boolean useDynamicConfigOnlyRequest = false;

    public boolean defaultEnabled = true;

    public boolean defaultDisabled = false;

    public boolean enableInstallReferrerViaDeepLink = false;

    public boolean enableBackendManagerWorkerForOfflineUser = true;

    public boolean enabledAppsFlyerUninstallService = true;

    public boolean retryFailedAdsDueToNoInternet = true;

    /**
     * Filled from the key listenForRateMEImpressionTimer, with a capital ME, read through getInt.
     */
    public long listenForRateMeImpressionTimer = 25000;

    public int assetBundleManagerTimeOut = 15000;

    public int responseConnectionTimeout = 30000;

    public int responseReadTimeout = 30000;

    public boolean enableCachedServerResponse = true;

    /**
     * Stays null until a config supplies country, and a later config without the key keeps the
     * earlier value.
     */
    public String country = null;

    public boolean pause3rdPartyMusic = true;

    public long purchaseProductTimeoutMs = 65000;

    public long sessionTimeoutInMinutes = 10;

    public boolean recreateActivityOnTimeout = false;

    /**
     * -999 means no timeout was supplied. applyConfig resets to it before reading
     * remote_config_timeout_ms, and getRcTimeoutMs returns it unchanged.
     */
    public int remoteConfigTimeoutMs = -999;

    public boolean ignoreCachingAllPurchaseUpdates = true;

    public boolean enableDbMigrationWorker = true;

    public boolean showPlayerIdWithErrorCodeInInit;

    public boolean logGameTimeSpent;

    /**
     * Default 7, replaced only when day_start_event_threshold is present.
     */
    public int dayStartEventThreshold = 7;

    public int appsFlyerTimeout = 8000;

    public int installReferrerTimeout = 5000;

    public boolean showEventLogToast = false;

    public boolean muteSoundOnAdShown;

    public boolean disableAdsForPurchasers;

    public boolean initAdSdkOnLaunch;

    /**
     * -1 until anr_watchdog_config provides a value. applyConfig does not reset the watchdog
     * fields, so they keep values from earlier configs.
     */
    public int anrReportTime = -1;
    public int anrKillTime = -1;
    public boolean allowLoggingBeforeDie = false;
    /**
     * An asterisk is the default for both filters, and only anr_watchdog_config replaces it.
     */
    public String threadDumpFilters="*";
    public String reportFilters="*";
    public boolean loadEmptyWebView = false;
    public boolean logCrashFromStorage = false;
    public int anrAnalyticsSleepTime = 100;
    public int workManagerDelayInSeconds = 15;
    public long uploadTimeThresholdInSeconds = 30;
    /**
     * -1 by default and after resetRiAnalyticsDefaults. Only the optional
     * autoUploadIntervalInSeconds key in ri_analytics_config changes it.
     */
    public float autoUploadIntervalInSeconds = -1;
    public boolean riAnalyticsEnabled = false;
    /**
     * Starts at 3, but resetRiAnalyticsDefaults, which applyConfig calls first, sets it to 15.
     * chunkSizeInBytes works the same way: 1024 * 8 = 8192 here and 7800 after the reset.
     */
    public int workManagerGapInSeconds = 3;
    public int maxWorkManagerJobs = 20;
    public int chunkSizeInBytes = 1024 * 8;
    public String analyticsUrl = null;
    public long failedUploadAutoScheduleDelay = 10;
    public boolean allowWorkersInAutoUpload;
    /**
     * NA marks an absent game-analytics key or secret. parseGameAnalyticsConfig sets both.
     */
    public String clientKey = "NA";
    public String clientSecret = "NA";
    public boolean watchInMessageQueue = false;
    // Set by GdprManager from the GDPR config: true = UMP consent forms, false = the bundled HTML dialog.
    public boolean useCertifiedPolicyDialogue = false;
    public boolean unityPreloadEnabled = false;

    public int getMaxEventsPerRequest() {
        return maxEventsPerRequest;
    }

    /**
     * 1000 by default and after resetRiAnalyticsDbDefaults. It is overridden only by
     * max_events_per_request.
     */
    public int maxEventsPerRequest = 1000;

    public int getRemainingDataDumpUploadThresholdMs() {
        return remainingDataDumpUploadThresholdMs;
    }

    public int remainingDataDumpUploadThresholdMs;

    public float getAutoUploadIntervalMs() {
        return autoUploadIntervalMs;
    }

    /**
     * In milliseconds, unlike autoUploadIntervalInSeconds. The database defaults set 5 * 1000 =
     * 5000.
     */
    public float autoUploadIntervalMs = -1;

    /**
     * Upload URL for the database analytics path, set from ri_analytics_db_config. It is separate
     * from analyticsUrl, which comes from ri_analytics_config.
     */
    public String url;

    /**
     * Runs the init sequence. fetchConfig always runs; a first load (refetch false) then applies
     * the test-device list and applyConfig, in that order, because both read the config that
     * fetchConfig leaves. Any exception is swallowed, so callers see failures only through
     * InitTracker and analytics events.
     */
    public static void load(boolean refetch)
    {
        try
        {
            getInstance().fetchConfig(refetch);	// fetch config.
            if(!refetch){
                applyParamExcludeList();
                getInstance().applyConfig();	// apply config.
            }
        }
        catch (Exception e) {}
    }

    /**
     * Drops the singleton, so getInstance builds a fresh object with field defaults and a null
     * config. Static state such as useSystemTimeForDynamicSubscription, and the settings already
     * written into other classes, survive. onCleared then runs on the new instance.
     */
    public static void reset()
    {
        instance = null;
        try
        {
            getInstance().onCleared();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Treats paramExcludeList as a comma-separated list of test-device ids. Tokens are not
     * trimmed: "a1,b2" registers a1 and b2, while "a1, b2" registers " b2" with its leading space.
     * Errors are printed and ignored.
     */
    public static void applyParamExcludeList() {
        try {
            JSONObject configObject = getInstance().config;
            if (configObject != null && configObject.has("paramExcludeList")) {
                String paramExcludeList = configObject.getString("paramExcludeList");
                String[] testDeviceIds = paramExcludeList.split(",");

                for (int i = 0; i < testDeviceIds.length; i++) {
                    ExtensionManager.addTestDevice(testDeviceIds[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call. The static helpers in this class all go through it,
     * so they act on the same object.
     */
    public static AppInitConfig getInstance()
    {
        if (AppInitConfig.instance == null) {
            AppInitConfig.instance = new AppInitConfig();
        }
        return AppInitConfig.instance;
    }

    /**
     * Raw touchBlockingConfig object. When it is null, the two touch-blocking getters return their
     * fallbacks.
     */
    public JSONObject touchBlockingConfig;
    public JSONObject performanceObserverConfig;
    /**
     * Both arrays are kept exactly as the config gives them. excludedKeys is filled from
     * ConfigKeys.criticalAnalyticsEvents, and applyConfig resets analyticsExcludeList to null but
     * never excludedKeys.
     */
    public JSONArray analyticsExcludeList;
    public boolean gameAnalyticsEnabled;
    public JSONArray excludedKeys;
    public boolean riAnalyticsDbEnabled;
    public boolean retryEnabled;
    public boolean enableLogging = false;
    /**
     * These retry values are set together by parseRetryConfig or resetRetryDefaults and stay zero
     * until applyConfig first runs.
     */
    public long tickMs;
    public boolean showLogs, fireUploadEvents;
    public long minRetryThresholdMs;
    public long maxRetryThresholdMs;
    public float refetchThresholdInMins;
    public int maxRetries;


    /**
    * **********************************************************************************************
    * GETTERS
    * **********************************************************************************************
    */

    public long getUploadTimeThresholdInSeconds() {
        return uploadTimeThresholdInSeconds;
    }


    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }


    /**
     * Returns the -999 sentinel when the config had no remote_config_timeout_ms.
     */
    public int getRcTimeoutMs() {
        return remoteConfigTimeoutMs;
    }

    public String getReportFilters() {
        return reportFilters;
    }
    public int getResponseConnectionTimeout()
    {
        return responseConnectionTimeout;
    }

    public int getResponseReadTimeout()
    {
        return responseReadTimeout;
    }

    public String getThreadDumpFilters(){
        return threadDumpFilters;
    }

    /**
     * Returns -999 when touchBlockingConfig is null, lacks timeoutInMs, or holds a non-numeric
     * value, because the exception from each of these is caught.
     */
    public long getTouchBlockingTimeoutMs()
    {
        try
        {
            return touchBlockingConfig.getLong("timeoutInMs");
        }
        catch (Exception e) {}

        return -999;
    }

    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    public int getWorkManagerDelayInSeconds() {
        return workManagerDelayInSeconds;
    }

    public int getWorkManagerGapInSeconds() {
        return workManagerGapInSeconds;
    }
    /**
    * **********************************************************************************************
    * INTERNAL
    * **********************************************************************************************
    */
    public final void applyConfig()
    {
        try{
            resetRiAnalyticsDefaults();
            resetRiAnalyticsDbDefaults();
            resetRetryDefaults();
            touchBlockingConfig = null;
            gameAnalyticsEnabled = true;
            clientKey = "NA";
            clientSecret = "NA";
            analyticsExcludeList = null;
            sessionTimeoutInMinutes = 10;
            remoteConfigTimeoutMs = -999;
            recreateActivityOnTimeout = false;
            disableAdsForPurchasers = false;
            pause3rdPartyMusic = true;
            performanceObserverConfig = null;

            // Any exception here ends applyConfig at once, for example a wrongly typed value read
            // through getInt or getBoolean. The remaining keys are not read and the Prefs fallback
            // below is skipped.
            try
            {
                if(config != null)
                {
                        // The observer object is kept and passed to
                        // ExtensionManager.startEventSession each time applyConfig sees the key.
                        if(config.has("performanceObserverConfig"))
                        {
                            performanceObserverConfig = config.getJSONObject("performanceObserverConfig");
                            ExtensionManager.startEventSession(performanceObserverConfig);
                        }

                        if(config.has("touchBlockingConfig"))
                        {
                            touchBlockingConfig = config.getJSONObject("touchBlockingConfig");
                            // The hide-bar task is scheduled only when the object's enabled flag
                            // is true. A missing or non-boolean flag counts as false.
                            if(isTouchBlockingEnabled())
                            {
                                ExtensionManager.scheduleHideBar();
                            }
                        }

                        // Mirrors the ping URL into Prefs, and removes it when the key is absent,
                        // so a new config without the key clears a value stored by an earlier one.
                        if(config.has("notificationPingURL"))
                        {
                            Prefs.putString("notificationPingURL",config.getString("notificationPingURL"));
                        }
                        else
                        {
                            Prefs.remove("notificationPingURL");
                        }


                        // The timeout goes to the field and to Prefs as a string; 4000 is stored
                        // as "4000".
                        if(config.has("remote_config_timeout_ms")){
                            remoteConfigTimeoutMs  = config.getInt("remote_config_timeout_ms");
                            Prefs.putString("remote_config_timeout_ms",config.getInt("remote_config_timeout_ms")+"");
                        }

                        if(config.has("useSystemTimeForDynamicSubscription"))
                        {
                            useSystemTimeForDynamicSubscription = config.getBoolean("useSystemTimeForDynamicSubscription");
                        }

                        if(config.has("debugLogs"))
                        {
                            Logger.setDebugLogs(config.getBoolean("debugLogs"));
                        }

                        if(config.has("day_start_event_threshold"))
                        {
                            dayStartEventThreshold = config.getInt("day_start_event_threshold");
                        }

                        if(config.has("ignoreCachingAllPurchaseUpdates")){
                            ignoreCachingAllPurchaseUpdates = config.getBoolean("ignoreCachingAllPurchaseUpdates");
                        }
                        if(config.has("enable_db_migration_worker")){
                            enableDbMigrationWorker = config.getBoolean("enable_db_migration_worker");
                        }

                        if(config.has("responseConnectionTimeout")){
                            responseConnectionTimeout = config.getInt("responseConnectionTimeout");
                        }
                        if(config.has("assetBundleManagerTimeOut")){
                            assetBundleManagerTimeOut = config.getInt("assetBundleManagerTimeOut");
                        }
                        if(config.has("disableVungle")){
                            disableVungle = config.getBoolean("disableVungle");
                        }
                        if(config.has("disableChartboost")){
                            disableChartboost = config.getBoolean("disableChartboost");
                        }
                        if(config.has("disableMintegral")){
                            disableMintegral = config.getBoolean("disableMintegral");
                        }
                        // Without the key, the attribution helper gets a fixed default list of
                        // four conversion-data keys.
                        if(config.has("keysToLogFromAFlyerConversionData")){
                            AppsFlyerHelper.setKeysToLog(config.getJSONArray("keysToLogFromAFlyerConversionData"));
                        }
                        else {
                            AppsFlyerHelper.setKeysToLog(new JSONArray("[ \"campaign\", \"af_status\", \"campaign_id\",\"media_source\"]\n"));
                        }
                        if(config.has("listenForRateMEImpressionTimer")){
                            listenForRateMeImpressionTimer = config.getInt("listenForRateMEImpressionTimer");
                        }
                        // Unlike most flags, this one goes back to true when the key is missing,
                        // so it never inherits a previous false.
                        if(config.has("retryFailedAdsDueToNoInternet")){
                            retryFailedAdsDueToNoInternet = config.getBoolean("retryFailedAdsDueToNoInternet");
                        }
                        else {
                            retryFailedAdsDueToNoInternet = true;
                        }

                        if(config.has("responseReadTimeout")){
                            responseReadTimeout = config.getInt("responseReadTimeout");
                        }
                        if(config.has("gdprConfig")){
                            GdprManager.applyRemoteConfig(config.getJSONObject("gdprConfig"));
                        }
                        if(config.has("appsFlyerTimeout")){
                            appsFlyerTimeout = config.getInt("appsFlyerTimeout");
                        }
                        if(config.has("installReferrerTimeout")){
                            installReferrerTimeout = config.getInt("installReferrerTimeout");
                        }
                        if(config.has("downloadOneAdAtATime"))
                        {
                            downloadOneAdAtATime = config.getBoolean("downloadOneAdAtATime");
                        }
                        if(config.has("unityPreloadEnabled"))
                        {
                            unityPreloadEnabled = config.getBoolean("unityPreloadEnabled");
                        }
                        if(config.has("inMobiAdsEnabled"))
                        {
                            inMobiAdsEnabled = config.getBoolean("inMobiAdsEnabled");
                        }


                        if(config.has("callConsumePurchaseMethod"))
                        {
                            callConsumePurchaseMethod = config.getBoolean("callConsumePurchaseMethod");
                        }

                        if(config.has("allPurchaseUpdates"))
                        {
                            allPurchaseUpdates = config.getBoolean("allPurchaseUpdates");
                        }

                        if(config.has("forceInValidateSubscription"))
                        {
                            forceInValidateSubscription = config.getBoolean("forceInValidateSubscription");
                        }

                        if(config.has("logGameTimeSpent"))
                        {
                            logGameTimeSpent = config.getBoolean("logGameTimeSpent");
                        }

                        if(config.has("shutDownExecutorsOnDestroy"))
                        {
                            shutDownExecutorsOnDestroy = config.getBoolean("shutDownExecutorsOnDestroy");
                        }

                        if(config.has("useDynamicConfigOnlyRequest"))
                        {
                            useDynamicConfigOnlyRequest = config.getBoolean("useDynamicConfigOnlyRequest");
                        }

                        if(config.has("enableCachedServerResponse"))
                        {
                            enableCachedServerResponse = config.getBoolean("enableCachedServerResponse");
                        }

                        if(config.has("country"))
                        {
                            country = config.getString("country");
                        }

                        if(config.has("pause3rdPartyMusic"))
                        {
                            pause3rdPartyMusic = config.getBoolean("pause3rdPartyMusic");
                        }

                        if(config.has("purchaseProductTimeoutInMS"))
                        {
                            purchaseProductTimeoutMs = config.getLong("purchaseProductTimeoutInMS");
                        }

                        if(config.has("enableInstallReferrerViaDeepLink"))
                        {
                            enableInstallReferrerViaDeepLink = config.getBoolean("enableInstallReferrerViaDeepLink");
                        }

                        if(config.has("enableBackendManagerWorkerForOfflineUser"))
                        {
                            enableBackendManagerWorkerForOfflineUser = config.getBoolean("enableBackendManagerWorkerForOfflineUser");
                        }

                        if(config.has("enabledAppsFlyerUninstallService"))
                        {
                            enabledAppsFlyerUninstallService = config.getBoolean("enabledAppsFlyerUninstallService");
                        }

                        if(config.has("showPlayerIdWithErrorCodeInInit"))
                        {
                            showPlayerIdWithErrorCodeInInit = config.getBoolean("showPlayerIdWithErrorCodeInInit");
                        }
                        if(config.has(ConfigKeys.analyticsExcludeList))
                        {
                            analyticsExcludeList = config.getJSONArray(ConfigKeys.analyticsExcludeList);
                        }
                        if(config.has(ConfigKeys.criticalAnalyticsEvents))
                        {
                            excludedKeys = config.getJSONArray(ConfigKeys.criticalAnalyticsEvents);
                        }
                        // Each of these flags has its own try block, so a value getBoolean cannot
                        // read sets the flag to false instead of ending applyConfig.
                        if(config.has("show_event_log_toast")){
                            try {
                                showEventLogToast = config.getBoolean("show_event_log_toast");
                            } catch (Exception e){
                                showEventLogToast = false;
                            }
                        }

                        if(config.has("mute_sound_on_ad_shown")){
                            try {
                                muteSoundOnAdShown = config.getBoolean("mute_sound_on_ad_shown");
                            } catch (Exception e){
                                muteSoundOnAdShown = false;
                            }
                        }

                        if(config.has("loadEmptyWebView")){
                            try{
                                loadEmptyWebView = config.getBoolean("loadEmptyWebView");
                            }
                            catch (Exception exception){
                                loadEmptyWebView = false;
                            }
                        }
                        // A malformed gameAnalyticsSDKConfig disables game analytics.
                        // parseGameAnalyticsConfig catches its own errors, so this catch covers
                        // getJSONObject failing on a non-object value.
                        if(config.has("gameAnalyticsSDKConfig")){
                            try{
                                parseGameAnalyticsConfig(config.getJSONObject("gameAnalyticsSDKConfig"));
                            }
                            catch (Exception exception){
                                gameAnalyticsEnabled = false;
                            }
                        }

                        if(config.has(ConfigKeys.disableAdsForPurchasers)){
                            try{
                                disableAdsForPurchasers = config.getBoolean(ConfigKeys.disableAdsForPurchasers);
                            }
                            catch (Exception ex){
                                disableAdsForPurchasers = false;
                            }
                        }

                        if(config.has(ConfigKeys.initAdSdkOnLaunch)){
                            try{
                                initAdSdkOnLaunch = config.getBoolean(ConfigKeys.initAdSdkOnLaunch);
                            }
                            catch (Exception ex){
                                initAdSdkOnLaunch = false;
                            }
                        }

                        // Watchdog values are read through getString and then parsed, so both 5000
                        // and "5000" work. A non-numeric string throws NumberFormatException,
                        // which ends applyConfig. For the boolean entries, any text other than
                        // true, ignoring case, gives false.
                        if(config.has("anr_watchdog_config")){
                            JSONObject anrWatchDogConfig = config.getJSONObject("anr_watchdog_config");
                            if(anrWatchDogConfig.has("anr_report_time")){
                                anrReportTime = Integer.parseInt(anrWatchDogConfig.getString("anr_report_time"));
                            }
                            if(anrWatchDogConfig.has("anr_kill_time")){
                                anrKillTime = Integer.parseInt(anrWatchDogConfig.getString("anr_kill_time"));
                            }
                            if(anrWatchDogConfig.has("anr_analytics_sleep_time")){
                                anrAnalyticsSleepTime = Integer.parseInt(anrWatchDogConfig.getString("anr_analytics_sleep_time"));
                            }
                            if(anrWatchDogConfig.has("threadDumpFilters")){
                                threadDumpFilters = anrWatchDogConfig.getString("threadDumpFilters");
                            }
                            if(anrWatchDogConfig.has("reportFilters")){
                                reportFilters = anrWatchDogConfig.getString("reportFilters");
                            }
                            if(anrWatchDogConfig.has("allowLoggingBeforeDie")){
                                allowLoggingBeforeDie = Boolean.parseBoolean(anrWatchDogConfig.getString("allowLoggingBeforeDie"));
                            }
                            if(anrWatchDogConfig.has("logCrashFromStorage")){
                                logCrashFromStorage = Boolean.parseBoolean(anrWatchDogConfig.getString("logCrashFromStorage"));
                            }
                            if(anrWatchDogConfig.has("watchInMessageQueue")){
                                watchInMessageQueue = Boolean.parseBoolean(anrWatchDogConfig.getString("watchInMessageQueue"));
                            }
                        }

                        // Each analytics section is parsed and then saved to Prefs. The no-config
                        // branch below reads it back when applyConfig later runs without a config.
                        if(config.has("ri_analytics_config")){
                            JSONObject riAnalyticsConfig = config.getJSONObject("ri_analytics_config");
                            parseRiAnalyticsConfig(riAnalyticsConfig);
                            Prefs.putString("ri_analytics_config",riAnalyticsConfig.toString());
                        }

                        if(config.has("ri_analytics_db_config")){
                            JSONObject riAnalyticsDbConfig = config.getJSONObject("ri_analytics_db_config");
                            parseRiAnalyticsDbConfig(riAnalyticsDbConfig);
                            Prefs.putString("ri_analytics_db_config",riAnalyticsDbConfig.toString());
                        }
                        // Without this key, the session timeout keeps the 10 minutes and
                        // no-recreate values set at the top of applyConfig.
                        if(config.has("sessionTimeoutConfig")){
                            parseSessionTimeoutConfig(config.getJSONObject("sessionTimeoutConfig"));
                        }

                        // parseCloudSyncConfig declares JSONException, so a wrongly typed
                        // cloud-sync value ends applyConfig before the retry section is read.
                        if(config.has("cloud_sync_config")){
                            parseCloudSyncConfig(config.getJSONObject("cloud_sync_config"));
                        }
                        if(config.has(ConfigKeys.backEndResponseUpdateThreadConfig)){
                            parseRetryConfig(config.getJSONObject(ConfigKeys.backEndResponseUpdateThreadConfig));
                        }
                    // Returning here reserves the Prefs fallback below for the case where config
                    // is null.
                    return;
                }
            }
            catch (Exception ex)
            {
                return;
            }

            // no config available: restore the analytics settings saved from an earlier config
            try{
                // The default {} has no enabled key. Parsing it throws inside
                // parseRiAnalyticsConfig, which then restores the analytics defaults.
                String riAnalyticsConfig = Prefs.getString("ri_analytics_config","{}");
                JSONObject jsonObject = new JSONObject(riAnalyticsConfig);
                parseRiAnalyticsConfig(jsonObject);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                String riAnalyticsDbConfig = Prefs.getString("ri_analytics_db_config","{}");
                JSONObject jsonObject = new JSONObject(riAnalyticsDbConfig);
                parseRiAnalyticsDbConfig(jsonObject);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Only on this no-config path can the flag come from the extension string store,
            // parsed so that any text other than true, ignoring case, gives false.
            if(Utility.getExtensionString("useSystemTimeForDynamicSubscription",null+"")!=null){
                useSystemTimeForDynamicSubscription = Boolean.parseBoolean(Utility.getExtensionString("useSystemTimeForDynamicSubscription",useSystemTimeForDynamicSubscription+""));
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Called by reset on the fresh instance. It does nothing here.
     */
    public void onCleared()
    {
    }

    /**
     * Returns the same value as isEnableLogging. enableLogging is set only from
     * ri_analytics_db_config.
     */
    public boolean isDebugMode() {
        return enableLogging;
    }

    public boolean isUnityPreloadEnabled() {
        return unityPreloadEnabled;
    }

    public boolean isAllowLoggingBeforeDie() {
        return allowLoggingBeforeDie;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isEnableLogging() {
        return enableLogging;
    }

    public boolean isShowLogs() {
        return showLogs;
    }

    public boolean isCachedServerResponseEnabled() {
        return enableCachedServerResponse;
    }

    public boolean isLogCrashFromStorage(){
        return logCrashFromStorage;
    }

    public boolean isRiAnalyticsEnabled() {
        return riAnalyticsEnabled;
    }

    /**
     * Returns false when touchBlockingConfig is null or its enabled value cannot be read as a
     * boolean.
     */
    public boolean isTouchBlockingEnabled()
    {
        try
        {
            return touchBlockingConfig.getBoolean("enabled");
        }
        catch (Exception e) {}
        return false;
    }

    /**
     * Restores the values used when ri_analytics_config is absent or unreadable. These analytics
     * stay disabled, with riAnalyticsEnabled false, until a config turns them on.
     */
    public final void resetRiAnalyticsDefaults(){
        try{
            riAnalyticsEnabled = false;
             showLogs = false;
             workManagerDelayInSeconds = 15;
             workManagerGapInSeconds = 15;
             chunkSizeInBytes = 7800;
             maxWorkManagerJobs = 20;
             analyticsUrl = "https://analytics.example/Analytics/analytics_all_games.php";
             uploadTimeThresholdInSeconds = 10;
             failedUploadAutoScheduleDelay = 12;
             autoUploadIntervalInSeconds = -1;
             allowWorkersInAutoUpload = false;
        }
        catch (Exception e){
            riAnalyticsEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Required keys are read in order through getString and parsed. The first missing or
     * unparsable key throws, and the catch resets every field to defaults, undoing any already
     * assigned. A section with enabled true but no chunkSizeInBytes therefore ends with
     * riAnalyticsEnabled false. The last two keys are optional and keep their reset values when
     * absent.
     */
    public final void parseRiAnalyticsConfig(JSONObject riAnalyticsConfig) {
        try
        {
            riAnalyticsEnabled = Boolean.parseBoolean(riAnalyticsConfig.getString("enabled"));
            showLogs = Boolean.parseBoolean(riAnalyticsConfig.getString("showLogs"));
            // Reading through getString accepts both JSON numbers and numeric strings.
            workManagerDelayInSeconds =  Integer.parseInt(riAnalyticsConfig.getString("workManagerDelayInSeconds"));
            workManagerGapInSeconds = Integer.parseInt(riAnalyticsConfig.getString("workManagerGapInSeconds"));
            chunkSizeInBytes = Integer.parseInt(riAnalyticsConfig.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(riAnalyticsConfig.getString("maxWorkManagerJobs"));
            analyticsUrl = riAnalyticsConfig.getString("analyticsURL");
            uploadTimeThresholdInSeconds = Long.parseLong(riAnalyticsConfig.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(riAnalyticsConfig.getString("failedUploadAutoScheduleDelay"));
            if(riAnalyticsConfig.has("autoUploadIntervalInSeconds"))
                autoUploadIntervalInSeconds = Float.parseFloat(riAnalyticsConfig.getString("autoUploadIntervalInSeconds"));

            if(riAnalyticsConfig.has("allowWorkersInAutoUploadTask"))
                allowWorkersInAutoUpload = Boolean.parseBoolean(riAnalyticsConfig.getString("allowWorkersInAutoUploadTask"));
        }
        catch (Exception e) {
            resetRiAnalyticsDefaults();
            e.printStackTrace();
        }
    }

    /**
     * All six keys are required. If any is missing or unparsable, the whole set falls back to
     * resetRetryDefaults. The object passed in is the ConfigKeys.backEndResponseUpdateThreadConfig
     * section, whatever the parameter is called.
     */
    public final void parseRetryConfig(JSONObject riAnalyticsConfig) {
        try
        {
            retryEnabled = Boolean.parseBoolean(riAnalyticsConfig.getString("enabled"));
            maxRetries =  Integer.parseInt(riAnalyticsConfig.getString("maxRetries"));
            tickMs = Long.parseLong(riAnalyticsConfig.getString("tickMS"));
            minRetryThresholdMs = Long.parseLong(riAnalyticsConfig.getString("minRetryThresholdMS"));
            maxRetryThresholdMs = Long.parseLong(riAnalyticsConfig.getString("maxRetryThresholdMS"));
            refetchThresholdInMins = Float.parseFloat(riAnalyticsConfig.getString("refetchThresholdInMins"));
        }
        catch (Exception e) {
            resetRetryDefaults();
        }
    }

    /**
     * Default retry policy: enabled, 3 retries, a 5000 ms tick, thresholds from 10000 to 60000 ms,
     * and a 60 minute refetch threshold.
     */
    public final void resetRetryDefaults(){
        retryEnabled = true;
        maxRetries = 3;
        tickMs = 5000;
        minRetryThresholdMs = 10000;
        maxRetryThresholdMs = 60000;
        refetchThresholdInMins = 60;
    }

    public boolean isAllowWorkersInAutoUpload() {
        return allowWorkersInAutoUpload;
    }

    /**
     * Sends the loop-back request only when the status value contains loopbackWithSensitiveInfo.
     * Both sides are lower-cased with the ENGLISH locale, so "OK_LOOPBACKWITHSENSITIVEINFO" also
     * matches regardless of the device locale. load(true) refetches without reapplying the config.
     */
    public void syncRemoteConfig(){
        try {
            if(config != null && config.has("status")) {
                String s = config.getString("status");
                String statusToFetchWithSensitiveInfo = "loopbackWithSensitiveInfo";
                if(s.toLowerCase(Locale.ENGLISH).contains(statusToFetchWithSensitiveInfo.toLowerCase(Locale.ENGLISH))){
                    InitTracker.onModuleStarted("AppInitConfig_loopBack");
                    load(true);
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.ModuleStatus.success);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Database analytics default to enabled, unlike the ri_analytics path. enableLogging is not
     * part of this reset and keeps its value.
     */
    public final void resetRiAnalyticsDbDefaults() {
        try{
            riAnalyticsDbEnabled = true;
            maxEventsPerRequest = 1000;
            remainingDataDumpUploadThresholdMs = 1000;
            url = "https://analytics.example/Analytics/analytics_all_games.php";
            autoUploadIntervalMs = 5 * 1000;
            fireUploadEvents = false;
        }
        catch (Exception e){
            riAnalyticsDbEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Restarts the session when the app comes back after at least sessionTimeoutInMinutes. It
     * returns without action for a start timestamp of zero or less, a start in the future, or a
     * timeout of zero or less. For example, a start 12 minutes ago gives 720000 ms; 720000 / 60000
     * = 12.0 minutes, which meets the default of 10.
     */
    public void onAppStart(long startSessionTS){
        if(startSessionTS<=0){
            return;
        }
        long currentTS = System.currentTimeMillis();
        long diffInMSeconds = currentTS - startSessionTS;
        if(diffInMSeconds<=0){
            return;
        }

        if(sessionTimeoutInMinutes<=0){
            return;
        }

        // Float division keeps fractions, so 9.5 minutes does not reach a 10 minute timeout.
        float sessionTSInMinutes = (float)diffInMSeconds/(1000 * 60);
        if(sessionTSInMinutes >= AppInitConfig.getInstance().sessionTimeoutInMinutes){
            // Either the activity is recreated, or tracking and analytics restart in place. In
            // that case the session is reset before the launch count is updated and the new
            // session is started.
            if(recreateActivityOnTimeout){
                ((Activity)(ExtensionManager.activity)).recreate();
                return;
            }else {
                InitTracker.init();
                Analytics.resetSession();
                ExtensionManager.updateLaunchCount();
                Analytics.startSession();
            }
        }
    }

    /**
     * enabled, remaining_data_dump_upload_threshold_ms and url are required; the other keys are
     * optional. On failure the database defaults return, which also undoes a maxEventsPerRequest
     * read just before, while enableLogging keeps whatever it had.
     */
    public final void parseRiAnalyticsDbConfig(JSONObject riAnalyticsConfig) {
        try
        {
            if(riAnalyticsConfig.has("max_events_per_request"))
                maxEventsPerRequest = Integer.parseInt(riAnalyticsConfig.getString("max_events_per_request"));

            riAnalyticsDbEnabled = Boolean.parseBoolean(riAnalyticsConfig.getString("enabled"));
            remainingDataDumpUploadThresholdMs =  Integer.parseInt(riAnalyticsConfig.getString("remaining_data_dump_upload_threshold_ms"));
            url = riAnalyticsConfig.getString("url");
            if(riAnalyticsConfig.has("auto_upload_interval_ms"))
                autoUploadIntervalMs = Float.parseFloat(riAnalyticsConfig.getString("auto_upload_interval_ms"));

            if(riAnalyticsConfig.has("fireUploadEvents"))
                fireUploadEvents = Boolean.parseBoolean(riAnalyticsConfig.getString("fireUploadEvents"));

            if(riAnalyticsConfig.has("enableLogging"))
                enableLogging = Boolean.parseBoolean(riAnalyticsConfig.getString("enableLogging"));

        }
        catch (Exception e) {
            resetRiAnalyticsDbDefaults();
            e.printStackTrace();
        }
    }

    /**
     * enabled is required, and missing credentials become NA. Any error disables game analytics
     * and sets both credentials to NA.
     */
    public final void parseGameAnalyticsConfig(JSONObject gameAnalyticsConfig){
        try
        {
            gameAnalyticsEnabled = Boolean.parseBoolean(gameAnalyticsConfig.getString("enabled"));
            if(gameAnalyticsConfig.has("clientKey")){
                clientKey = gameAnalyticsConfig.getString("clientKey");
            }
            else {
                clientKey = "NA";
            }
            if(gameAnalyticsConfig.has("clientSecret")){
                clientSecret = gameAnalyticsConfig.getString("clientSecret");
            }
            else {
                clientSecret = "NA";
            }
        }
        catch (Exception ex){
            gameAnalyticsEnabled = false;
            clientKey = "NA";
            clientSecret = "NA";
            ex.printStackTrace();
        }
    }

    public boolean isRiAnalyticsDbEnabled() {
        return riAnalyticsDbEnabled;
    }

    /**
     * Both keys are required, but nothing is reset on failure. If recreateActivityOnTimeout is
     * missing, a sessionTimeoutInMinutes already parsed stays in place. A timeout of 0 or less
     * turns the check off in onAppStart.
     */
    public final void parseSessionTimeoutConfig(JSONObject sessionTimeoutConfig) {
        try{
            sessionTimeoutInMinutes = Long.parseLong(sessionTimeoutConfig.getString("sessionTimeoutInMinutes"));
            recreateActivityOnTimeout = Boolean.parseBoolean(sessionTimeoutConfig.getString("recreateActivityOnTimeout"));
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Obtains config in priority order. The server response comes first, then on failure the
     * bundled defaultAppInitializeConfig.json asset, then the JSON cached in prefs by an earlier
     * run, used only when config is still null. The chosen config is written back to that cache. A
     * refetch reports under the loop-back module, does not store a successful response, and skips
     * the cache steps.
     */
    public final void fetchConfig(boolean refetch)
    {
        try {
            if(!refetch){
                InitTracker.onModuleStarted("AppInitConfig.init");
            }
            else {
                InitTracker.onModuleStarted("AppInitConfig_loopBack");
            }

            long startOfCall = System.currentTimeMillis();
            // The first request drops three device identifiers. Only the loop-back request keeps
            // them, and it adds includeSensitiveInfo.
            ParamMap requestParams = Utility.buildParams(true);
            // device identifiers are only sent on the loop-back request
            if (!refetch) {
                requestParams.remove("appSet_id");
                requestParams.remove("deviceUID");
                requestParams.remove("android_id");
            } else {
                requestParams.put("includeSensitiveInfo", "true");
            }
            requestParams.put("initialize_config_version", "2");
            requestParams.put("initializeConfigRequest", "true");
            // The failure branch looks up the same code 100 in Utility.getErrorParams to find the
            // reason it reports.
            String data = Utility.postRequestWithCode("https://config.example/DynamicConfiguration/AppInitializeConfig/", Utility.encodeParams(requestParams), "POST", 100);
            long endOfCall = System.currentTimeMillis();
            if (data != null) {
                if (!refetch){
                    // Invalid JSON throws here and is caught below. config then keeps its earlier
                    // value, and the cached copy can still fill it if that value is null.
                    config = new JSONObject(data);

                    ParamMap map = new ParamMap();
                    map.put("isInternetConnected",Utility.isNetworkConnected());
                    // Elapsed time is sent in seconds, so a 2350 ms call gives 2.35.
                    long timeInMillies = endOfCall - startOfCall;
                    map.put("timeInSec",timeInMillies/1000f);
                    if(config.has("remote_config_timeout_ms")){
                        map.put("remoteConfigTimeout",config.getInt("remote_config_timeout_ms")/1000f);
                    }
                    if(Utility.isNetworkConnected()){
                        map.put("isWiFi",Utility.isWifiConnected());
                    }
                    if(ExtensionManager.installTimestamp != null){
                        map.put("install_timestamp", ExtensionManager.installTimestamp);
                    }
                    Analytics.logEvent("ri_AppInitializeConfigReceived", map,false);

                    InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.ModuleStatus.success);
                } else {
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.ModuleStatus.success);
                }
            } else {
                // no response: report the failure and fall back to the bundled default config
                try {
                    ParamMap eventParams = new ParamMap();
                    ParamMap errorParams = Utility.getErrorParams();
                    if(errorParams != null && errorParams.containsKey(100)){
                        eventParams.put("reason",errorParams.get(100));
                    }
                    if(ExtensionManager.installTimestamp != null){
                        eventParams.put("install_timestamp", ExtensionManager.installTimestamp);
                    }
                    eventParams.put("isInternetConnected",Utility.isNetworkConnected());
                    if (!refetch) {
                        Analytics.logEvent("ri_AppInitializeConfigFailed", eventParams, false);
                    }
                }catch (Exception ex){}
                // Loaded through libGDX internal files, the app's bundled assets. When the asset
                // exists it replaces config, on a refetch as well.
                FileHandle fileHandle = Gdx.files.internal("defaultAppInitializeConfig.json");
                if (fileHandle.exists())
                {
                    config = new JSONObject(fileHandle.readString());
                }
                if (refetch) {
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.ModuleStatus.failed);
                } else {
                    InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.ModuleStatus.failed);
                }
            }
        } catch (Exception e){
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }
        if (refetch) {
            return;
        }
        // The bundled asset already fills config after a failed request. So the cached copy is
        // used only when the request failed and the asset is missing or unreadable, or when the
        // response failed to parse.
        try {
            String lastJson = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "appInitializeJson", null);
            if (lastJson != null) {
                JSONObject jsonObjectLocal = new JSONObject(lastJson);
                if (config == null) {
                    config = jsonObjectLocal;
                    // A cached config marked isFetchedByWorker reports its response_timestamp. If
                    // that key is missing, the exception is caught after config has already been
                    // assigned.
                    if(config.has("isFetchedByWorker")){
                        ParamMap eventParams = new ParamMap();
                        eventParams.put("isInternetConnected", Utility.isNetworkConnected());
                        eventParams.put("isWiFi", Utility.isWifiConnected());
                        eventParams.put("response_timestamp", config.getString("response_timestamp"));
                        Analytics.logEvent("ri_AppInitializeConfigReceivedFromWorker", eventParams, false);
                    }
                }
            }
        } catch (Exception e){
            Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
        }
        // Persisting the chosen config, including the bundled asset when it was used, lets the
        // next start fall back to it.
        if(config != null)
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "appInitializeJson", config.toString());
    }

    /**
     * Writes cloud-sync settings straight into static fields of the cloud-sync classes and into
     * the non-cloud prefs file. An absent key leaves the existing value. Wrongly typed values
     * throw JSONException up to applyConfig.
     */
    public final void parseCloudSyncConfig(JSONObject cloudSyncConfig) throws JSONException
    {
        // Sync stays enabled only if the config enables it, filesToIncludeBeforeUploading is
        // present, and consent does not disable cloud sync. The checks run after the assignment,
        // so each one can only turn sync off.
        if(cloudSyncConfig.has("enabled")){
            CloudSyncSettings.enabled = cloudSyncConfig.getBoolean("enabled");
            if(cloudSyncConfig.has("printDebugs")){
                CloudSyncSettings.printDebugs = cloudSyncConfig.getBoolean("printDebugs");
            }
            if(cloudSyncConfig.has("cloudSyncForceDelayTime")){
                CloudSyncSettings.forceDelayTime = cloudSyncConfig.getInt("cloudSyncForceDelayTime");
            }
            // cloud sync needs the list of files to upload
            if(!cloudSyncConfig.has("filesToIncludeBeforeUploading")){
                CloudSyncSettings.enabled = false;
            }
            if(ExtensionManager.consentManager.isCloudSyncDisabled()){
                CloudSyncSettings.enabled = false;
            }
        }
        if(cloudSyncConfig.has("cloudSyncURL")){
            CloudSyncFileConfig.cloudSyncUrl = cloudSyncConfig.getString("cloudSyncURL");
        }
        if(cloudSyncConfig.has("cloudSyncWorkerDelay")){
            CloudSyncManager.workerDelay = cloudSyncConfig.getInt("cloudSyncWorkerDelay");
        }
        if(cloudSyncConfig.has("cloudSyncUploadTimeThreshold")){
            CloudSyncManager.uploadTimeThreshold = cloudSyncConfig.getInt("cloudSyncUploadTimeThreshold");
        }
        if(cloudSyncConfig.has("showServerResponseInAnalytics")){
            CloudAnalytics.showServerResponse = cloudSyncConfig.getBoolean("showServerResponseInAnalytics");
        }
        if(cloudSyncConfig.has("workerThreadWaitTimeout")){
            CloudSyncSettings.workerThreadWaitTimeout = cloudSyncConfig.getInt("workerThreadWaitTimeout");
        }
        if(cloudSyncConfig.has("cloudSyncConnectTimeOut")){
            CloudSyncManager.connectTimeOut = cloudSyncConfig.getInt("cloudSyncConnectTimeOut");
        }
        if(cloudSyncConfig.has("cloudSyncReadTimeOut")){
            CloudSyncManager.readTimeOut = cloudSyncConfig.getInt("cloudSyncReadTimeOut");
        }
        if(cloudSyncConfig.has("cloudSyncReadTimeOut")){
            CloudSyncManager.readTimeOut = cloudSyncConfig.getInt("cloudSyncReadTimeOut");
        }
        if(cloudSyncConfig.has("facebookTVLoginURL")){
            CloudSyncSettings.facebookTVLoginUrl = cloudSyncConfig.getString("facebookTVLoginURL");
        }
        if(cloudSyncConfig.has("facebookTVLoginStatusURL")){
            CloudSyncSettings.facebookTVLoginStatusUrl = cloudSyncConfig.getString("facebookTVLoginStatusURL");
        }
        if(cloudSyncConfig.has("facebookPingInterval")){
            CloudSyncSettings.facebookPingInterval = cloudSyncConfig.getInt("facebookPingInterval");
        }
        if(cloudSyncConfig.has("amazonTVLoginURL")){
            CloudSyncSettings.amazonTVLoginUrl = cloudSyncConfig.getString("amazonTVLoginURL");
        }
        if(cloudSyncConfig.has("amazonTVLoginStatusURL")){
            CloudSyncSettings.amazonTVLoginStatusUrl = cloudSyncConfig.getString("amazonTVLoginStatusURL");
        }
        if(cloudSyncConfig.has("amazonUserDataURL")){
            CloudSyncSettings.amazonUserDataUrl = cloudSyncConfig.getString("amazonUserDataURL");
        }
        if(cloudSyncConfig.has("amazonPingInterval")){
            CloudSyncSettings.amazonPingInterval = cloudSyncConfig.getInt("amazonPingInterval");
        }
        if(cloudSyncConfig.has("keysToExcludeWhileUploading")){
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "keysToExcludeWhileUploading",
                    cloudSyncConfig.getJSONObject("keysToExcludeWhileUploading").toString());
        }
        // The file list is stored as one comma-joined string: ["a.dat","b.dat"] becomes
        // "a.dat,b.dat". The exclude list below is stored the same way.
        if(cloudSyncConfig.has("filesToIncludeBeforeUploading")){
            JSONArray files = cloudSyncConfig.getJSONArray("filesToIncludeBeforeUploading");
            String joined = "";
            for(int i = 0; i < files.length(); i++){
                joined = joined + files.get(i);
                if(i != files.length() - 1){
                    joined = joined + ",";
                }
            }
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "filesToIncludeInZipForCloudSync", joined);
        }
        if(cloudSyncConfig.has("filesToExcludeBeforeUploading")){
            JSONArray files = cloudSyncConfig.getJSONArray("filesToExcludeBeforeUploading");
            String joined = "";
            for(int i = 0; i < files.length(); i++){
                joined = joined + files.get(i);
                if(i != files.length() - 1){
                    joined = joined + ",";
                }
            }
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "filesToExcludeInZipForCloudSync", joined);
        }
        // The after-download lists are replaced with new lists instead of appended to, so entries
        // from an earlier config are dropped.
        if(cloudSyncConfig.has("filesToIncludeAfterDownloading")){
            JSONArray files = cloudSyncConfig.getJSONArray("filesToIncludeAfterDownloading");
            CloudSyncFileConfig.filesToIncludeAfterDownloading = new ArrayList<>();
            for(int i = 0; i < files.length(); i++){
                CloudSyncFileConfig.filesToIncludeAfterDownloading.add(files.getString(i));
            }
        }
        if(cloudSyncConfig.has("filesToExcludeAfterDownloading")){
            JSONArray files = cloudSyncConfig.getJSONArray("filesToExcludeAfterDownloading");
            CloudSyncFileConfig.filesToExcludeAfterDownloading = new ArrayList<>();
            for(int i = 0; i < files.length(); i++){
                CloudSyncFileConfig.filesToExcludeAfterDownloading.add(files.getString(i));
            }
        }
        // A fresh map is filled by CloudSyncFileConfig.readKeys from the nested object, replacing
        // any earlier map.
        if(cloudSyncConfig.has("keysToExcludeAfterDownloading")){
            CloudSyncFileConfig.keysToExcludeAfterDownloading = new ParamMap();
            CloudSyncFileConfig.readKeys(cloudSyncConfig.getJSONObject("keysToExcludeAfterDownloading"), CloudSyncFileConfig.keysToExcludeAfterDownloading);
        }
    }

    public boolean isFireUploadEvents() {
        return fireUploadEvents;
    }

    public boolean isInitAdSdkOnLaunch() {
        return initAdSdkOnLaunch;
    }

    /**
     * Returns a fixed fallback URL only while analyticsUrl is null, which is before applyConfig
     * first resets it.
     */
    public String getAnalyticsUrl() {
        if(analyticsUrl == null){
            return "https://192.168.1.251/testScript.php";
        }
        return analyticsUrl;
    }

    public boolean isRetryFailedAdsDueToNoInternet() {
        return retryFailedAdsDueToNoInternet;
    }

    public int getAnrKillTime() {
        return anrKillTime;
    }

    public boolean isShowEventLogToast() {
        return showEventLogToast;
    }

    public int getAnrReportTime() {
        return anrReportTime;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    /**
     * -1 unless ri_analytics_config set a value, in seconds.
     */
    public float getAutoUploadIntervalInSeconds() {
        return autoUploadIntervalInSeconds;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getMaxRetryThresholdMs() {
        return maxRetryThresholdMs;
    }

    public long getMinRetryThresholdMs() {
        return minRetryThresholdMs;
    }

    public float getRefetchThresholdInMins(){
        return refetchThresholdInMins;
    }

    public long getTickMs() {
        return tickMs;
    }

    public String getCountry() {
        return country;
    }

    public String getUrl() {
        return url;
    }

    public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }

    /**
     * Can be null before fetchConfig runs, or when no server response, asset or cached copy was
     * available.
     */
    public JSONObject getConfig() {
        return config;
    }

    public int getInstallReferrerTimeout() {
        return installReferrerTimeout;
    }
}
