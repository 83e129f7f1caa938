/*
 * Backs up and restores the app's shared preferences through a cloud server, and routes Amazon,
 * Google and Facebook sign-in and sign-out through the same sync request. initCloudSync reads
 * settings, waits for a running background worker and checks any earlier restore, then sends an
 * initial sync. Every request goes through sendPrefsToCloud, which holds syncLock and acts on the
 * server's "status" field: upload accepted, download-and-restart, conflict screen, clear-storage
 * restart, update prompt, or failure. Sign-in and sign-out store one pending callback in static
 * fields and queue a request on the single-thread syncExecutor; the result reaches that callback
 * through the provider data carried in the PrefsEvent. All state is static and shared across
 * threads, and the flags timeOutCalled, prefsSyncPending and haltOnPauseUpload limit what later
 * steps may do.
 */
package cloudsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import adapters.AdapterFactory;
import app.analytics.Analytics;
import app.analytics.AnalyticsWorkHelper;
import app.dialog2.BaseDialog;
import app.dialog2.SpinnerDialog;
import app.download.AppHub;
import app.download.Intro;
import app.download.NamedTask;
import app.extension.ConfigKeys;
import app.extension.ExtensionManager;
import app.extension.InitTracker;
import app.init.RemoteConfig;
import params.ParamMap;
import app.social.FacebookHelper;
import app.util.Utility;

/**
 * Every member is static, so the class serves as one shared store of sync state plus the
 * operations on it.
 */
public abstract class CloudSyncManager {
    /**
     * These are defaults; applySettings replaces each endpoint whose matching CloudSyncSettings
     * value is non-null.
     */
    public static String amazonCodePairUrl = "https://api.amazon.com/auth/o2/create/codepair";
    public static String amazonTokenUrl = "https://api.amazon.com/auth/o2/token";
    public static String amazonProfileUrl = "https://api.amazon.com/user/profile";
    public static String facebookDeviceLoginUrl = "https://graph.facebook.com/v2.6/device/login";
    public static String facebookDeviceLoginStatusUrl = "https://graph.facebook.com/v2.6/device/login_status";
    /**
     * Set by onSplashTimeExpired and never cleared here; isSplashTimeoutDuringSync reads it to
     * stop an initial sync before any files are replaced.
     */
    public static boolean splashTimeExpired;
    public static int unsetIntValue = -1;
    /**
     * Copied from CloudSyncSettings.forceDelayTime by applySettings; in this class it is only
     * written to the log.
     */
    public static int delayTimeDebug = 0;
    /**
     * While true, onAppPause skips the pause upload; the download paths of sendPrefsToCloudSync
     * set it back to false when a restore fails.
     */
    public static boolean haltOnPauseUpload = false;
    /**
     * Upper bound for waitForWorkerThread, in seconds; for example 2.0 becomes 2000 ms, polled
     * every 200 ms, so at most about ten checks.
     */
    public static float workerWaitSeconds = 2.0f;
    /**
     * Body of the latest sync response. It is "noInternet" when the device was offline and null
     * when the request threw; failure analytics and logs read it.
     */
    public static String lastResponse = null;
    /**
     * Overwritten on every request with the response's userPK, or null when the response is
     * missing or unparsable.
     */
    public static String userPublicKey = null;
    public static int syncAttempts = 0;
    public static boolean initialSyncPending;
    /**
     * While true, shouldBlockPrefWrite blocks writes to every prefs file except the non-cloud one;
     * restartApp and the failed-download paths clear it.
     */
    public static boolean prefsSyncPending;
    /**
     * Seconds, filled by loadRemoteConfig and handed to each sign-in and sign-out callback through
     * setTimeout.
     */
    public static float signInTimeOut;
    /**
     * While true, onAppPause returns before any other check.
     */
    public static boolean uploadLocked = false;
    /**
     * True from initCloudSync until the first init outcome is reported, so InitTracker receives
     * success or failure at most once per init.
     */
    public static boolean initInProgress = false;
    /**
     * Set to "amazon" or "facebook" by the sign-out methods; onSignOutResult treats any value
     * other than "amazon" or "google" as Facebook.
     */
    public static String signOutProvider = null;
    public static boolean cloudSyncEnabled = false;
    /**
     * Single-thread executor made in initCloudSync; it runs queued requests one after another, so
     * initCloudSync must run before any method that queues work on it.
     */
    public static ExecutorService syncExecutor;
    public static ExecutorService asyncExecutor;
    /**
     * Set by onTimeOutByClient and cleared when a sign-in or sign-out starts. While set, failed
     * flows skip their callbacks and the checkTimeOut steps of checkTimeout requests abort.
     */
    public static boolean timeOutCalled;
    /** Seconds before a queued pause upload runs (config cloudSyncWorkerDelay). */
    public static int workerDelay = 0;
    /** A pause upload is skipped within this many seconds of the last one (cloudSyncUploadTimeThreshold). */
    public static int uploadTimeThreshold = 0;
    /** Connect and read timeouts of cloud-sync requests, ms. */
    public static int connectTimeOut = 15000;
    public static int readTimeOut = 30000;
    /**
     * A non-null value means a sign-in is pending, and further sign-in calls are refused until it
     * is cleared.
     */
    public static SignInCallback signInListener = null;
    /**
     * Same rule as signInListener, for sign-out.
     */
    public static SignOutCallback signOutListener = null;
    public static FacebookHelper facebookHelper;
    public static PromotionInfo amazonHelper;
    public static boolean signInFlowActive;

    //SignIn Listeners
    public static AtlasMap googleLoginListener;
    /**
     * onUserCancelled forwards a cancel to whichever of these three is non-null first; each is set
     * back to null once its provider's sign-in finishes.
     */
    public static AtlasMap amazonLoginListener;
    public static AtlasMap facebookLoginListener;

    //Sync Lock
    public static Object syncLock = new Object();

    /**
     * A fresh dialog is built by each showProgressSpinner call; spinnerShowing lets
     * hideProgressSpinner return early when nothing is shown.
     */
    public static BaseDialog progressSpinner;
    public static boolean spinnerShowing = false;

    public static boolean isCloudSyncEnabled() {
        return cloudSyncEnabled;
    }

    /**
     * Compares "status" without regard to case; null data or a missing key gives false. The other
     * status checks below follow the same pattern with different values.
     */
    public static boolean isStatusOk(JsonValue jsonData) {
        if (jsonData == null)     return false;
        return jsonData.has("status") ? jsonData.getString("status", "").equalsIgnoreCase("ok") : false;
    }

    /**
     * This status means the server holds newer data, which sendPrefsToCloudSync then downloads and
     * restores.
     */
    public static boolean isLatestDataPresent(JsonValue jsonData) {
        if (jsonData == null)     return false;
        return jsonData.has("status") ? jsonData.getString("status", "").equalsIgnoreCase("latestDataPresentOnServer") : false;
    }

    /**
     * Accepts "<tableId>" or "<tableId>,<env>": "42,staging" gives table 42 in env "staging", and
     * "42" gives env "prod". A non-numeric id drops the request. Otherwise it queues a sync that
     * takes the real-user-data branch of sendPrefsToCloudSync.
     */
    public static void retrieveRealUserData(final String uid) {
        if (uid == null || uid.equals(""))
            return;

        // Parsing and the network request run on syncExecutor, which must already exist from
        // initCloudSync.
        syncExecutor.execute(new Runnable() {
            public void run() {
                Log2.logInfo("retrieveRealUserData: " + uid, CloudSyncManager.class);

                int realUserDataTableID = -1;
                String env = "prod";

                try {
                    if (uid.contains(",")) {
                        // A trailing comma as in "42," leaves one part, so parts[1] throws and the
                        // catch below drops the request; parts after the second are ignored.
                        String parts[] = uid.split(",");
                        realUserDataTableID = Integer.parseInt(parts[0]);
                        env = parts[1];
                    } else {
                        realUserDataTableID = Integer.parseInt(uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                PrefsEvent queryInfo = new PrefsEvent();
                queryInfo.realUserDataTableId = realUserDataTableID;
                queryInfo.environment = env;

                sendPrefs(queryInfo);
            }
        });
    }

    /**
     * The order matters: state is reset, settings are applied, the enabled and real-user checks
     * run, providers are initialised, the worker is awaited, the earlier restore is verified, and
     * only then is the initial sync sent on the calling thread.
     */
    public static void initCloudSync() {
        // A new executor is made on each call, and the resets below drop any sign-in or sign-out
        // callbacks left from an earlier run.
        syncExecutor = Executors.newSingleThreadExecutor();
        InitTracker.onModuleStarted("CloudSyncManager.init");
        initInProgress = true;
        spinnerShowing = false;
        haltOnPauseUpload = false;
        googleLoginListener = null;
        amazonLoginListener = null;
        asyncExecutor = null;
        facebookLoginListener = null;
        uploadLocked = false;
        lastResponse = null;
        signInListener = null;
        signOutListener = null;
        signOutProvider = null;
        userPublicKey = null;
        // Must run before the enabled check, because this is where cloudSyncEnabled is copied from
        // the settings.
        applySettings();

        if (!isCloudSyncEnabled()) {
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.ModuleStatus.disabled);
            initInProgress = false;
            Log2.logInfo("CloudSync enabled: false", Log2.class);
            return;
        }

        // The real-user-data branch of sendPrefsToCloudSync stores a positive table id; while it
        // is set, cloud sync is switched off for this run and init ends as disabled.
        if (getRealUserDataTableId() > 0) {
            cloudSyncEnabled = false;
            Log2.logInfo("CloudSync force enabled: false", Log2.class);
            initInProgress = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.ModuleStatus.disabled);
            return;
        }

        Log2.logInfo("CloudSync enabled: true", Log2.class);
        Analytics.logEvent("cloudSyncInit", new ParamMap(), false);

        amazonHelper = AdapterFactory.createDefaultBridge();
        amazonHelper.init();
        facebookHelper = new FacebookHelper();
        facebookHelper.init();

        Log2.logInfo("(onExtensionInit)", CloudSyncClient.class);

        // Blocks for up to workerWaitSeconds so the restore check below does not run while a
        // CLOUD_SYNC_WORKER job is still active.
        waitForWorkerThread();

        String resultStatus = CloudRestore.verifyDataAfterRestore();
        Log2.logInfo("verifyIntegrityOfDataAfterDataRestore result: " + resultStatus, CloudSyncManager.class);

        // "return" ends init and leaves initInProgress true, "restart" restarts the app, and any
        // other value goes on to the initial sync.
        if (resultStatus.equals("return")) {
            return;
        } else if (resultStatus.equals("restart")) {
            restartApp();
            return;
        }

        // initialSync makes the request subject to the splash timeout, and it hides the update
        // prompt when no sign-in is stored.
        PrefsEvent queryInfo = new PrefsEvent();
        queryInfo.initialSync = true;

        sendPrefsToCloud(queryInfo);
    }

    /**
     * The checks run in order: upload lock, halt flag, then enabled flag. Only when all three pass
     * does CloudSyncClient.pauseSync run.
     */
    public static void onAppPause() {
        if (uploadLocked)
            return;

        if (haltOnPauseUpload) {
            Log2.logWarning("onPause: haltOnPauseUpload: true");
            return;
        }

        if (!isCloudSyncEnabled()) {
            return;
        }

        CloudSyncClient.pauseSync();
    }

    /** Takes over the cloud-sync settings of the app-initialize config. */
    public static void applySettings() {
        // A negative workerThreadWaitTimeout keeps the current wait, and null URLs keep the
        // current endpoints.
        cloudSyncEnabled = CloudSyncSettings.enabled;
        delayTimeDebug = CloudSyncSettings.forceDelayTime;
        if (CloudSyncSettings.workerThreadWaitTimeout >= 0) {
            workerWaitSeconds = CloudSyncSettings.workerThreadWaitTimeout;
        }
        if (CloudSyncSettings.amazonTVLoginUrl != null) {
            amazonCodePairUrl = CloudSyncSettings.amazonTVLoginUrl;
        }
        if (CloudSyncSettings.amazonTVLoginStatusUrl != null) {
            amazonTokenUrl = CloudSyncSettings.amazonTVLoginStatusUrl;
        }
        if (CloudSyncSettings.amazonUserDataUrl != null) {
            amazonProfileUrl = CloudSyncSettings.amazonUserDataUrl;
        }
        if (CloudSyncSettings.facebookTVLoginUrl != null) {
            facebookDeviceLoginUrl = CloudSyncSettings.facebookTVLoginUrl;
        }
        if (CloudSyncSettings.facebookTVLoginStatusUrl != null) {
            facebookDeviceLoginStatusUrl = CloudSyncSettings.facebookTVLoginStatusUrl;
        }
    }

    public static void onSplashTimeExpired() {
        splashTimeExpired = true;
        Log2.logInfo("SplashViewTimeExpired true", Log2.class);
    }

    /**
     * Reports the failure, cancels conflict-screen state and hides the spinner. It then ends at
     * most one pending flow: sign-out first, otherwise the sign-in whose provider data the request
     * carries, checked as Amazon, Google, then Facebook. While timeOutCalled is set, the sign-in
     * listener is not called but is still cleared.
     */
    public static void onSendPrefsFailure(PrefsEvent queryInfo, String logPrefix) {
        Log2.logInfo(logPrefix + "onSendPrefsFailure response: " + lastResponse, Log2.class);
        CloudAnalytics.reportUploadFailure(lastResponse);
        CloudSyncConflictScreen.cancelCloudSync(queryInfo);

        hideProgressSpinner();
        if (signOutListener != null) {
            onSignOutResult(false, false);

        } else if (queryInfo.amazonData != null && signInListener != null) {
            if (!timeOutCalled) {
                signInListener.onResult(false, false);
            }
            signInListener = null;
            amazonLoginListener = null;
            CloudAnalytics.reportSignInFailed("Amazon", "response_" + lastResponse);

        } else if (queryInfo.googleData != null && signInListener != null) {
            if (!timeOutCalled) {
                signInListener.onResult(false, false);
            }
            signInListener = null;
            googleLoginListener = null;
            CloudAnalytics.reportSignInFailed("Google", "response_" + lastResponse);

        } else if (queryInfo.facebookData != null && signInListener != null) {
            if (!timeOutCalled) {
                signInListener.onResult(false, false);
            }
            signInListener = null;
            facebookLoginListener = null;
            Log2.logInfo(logPrefix + "5 facebookLogInAPIListener = null", Log2.class);
            CloudAnalytics.reportSignInFailed("Facebook", "response_" + lastResponse);
        }

    }

    /**
     * Goes to the first non-null listener in the order Facebook, Amazon, Google, each through the
     * callback method that provider's flow listens on.
     */
    public static void onUserCancelled() {
        if (facebookLoginListener != null) {
            facebookLoginListener.onResult(null, "userCancelled");

        } else if (amazonLoginListener != null) {
            amazonLoginListener.onResponse(null, "userCancelled");

        } else if (googleLoginListener != null) {
            googleLoginListener.onError(null, null, "userCancelled");
        }
    }

    public static void onTimeOutByClient() {
        timeOutCalled = true;
        Log2.logInfo("time Out Called by Client", CloudSyncManager.class);
    }

    /**
     * Null or malformed input returns null. Every status check treats null as no match, so such a
     * response lands in the final failure branch of sendPrefsToCloudSync.
     */
    public static JsonValue parseJson(String jsonStr) {
        if (jsonStr == null)
            return null;
        try {
            return new JsonReader().parse(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks the caller. After each 200 ms sleep it checks the timeout first and then the worker.
     * With the default 2.0 s it returns once the worker stops or after about 2000 ms. An interrupt
     * ends the wait and sets the thread's interrupt flag again.
     */
    public static void waitForWorkerThread() {
        long timeoutMillis = (long) (workerWaitSeconds * 1000);
        long startTime = System.currentTimeMillis();

        if (AnalyticsWorkHelper.isTagRunning("CLOUD_SYNC_WORKER")) {
            Log2.logInfo("pauseForWorkerThreadRunning true", CloudSyncManager.class);
            try {
                while (true) {
                    Thread.sleep(200);

                    // Timeout condition
                    if (System.currentTimeMillis() - startTime >= timeoutMillis) {
                        Log2.logInfo("pauseForWorkerThreadRunning Timeout reached", CloudSyncManager.class);
                        break;
                    }

                    if (!AnalyticsWorkHelper.isTagRunning("CLOUD_SYNC_WORKER")) {
                        Log2.logInfo("pauseForWorkerThreadRunning Work finished", CloudSyncManager.class);
                        break;
                    }
                    Log2.logInfo("pauseForWorkerThreadRunning true", CloudSyncManager.class);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Preserve interrupted status
                Thread.currentThread().interrupt();
            }
        } else {
            Log2.logInfo("pauseForWorkerThreadRunning false", CloudSyncManager.class);
        }
    }

    public static String getInstallationUid() {
        // "---" is the marker this class uses throughout for an unset stored string.
        String uid = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
            if(!uid.equals("---")) {
            return uid;
        }
        // If no server uid is stored, it tries the uid held in a local downloaded_cloud_sync.zip.
        // It returns null when neither source yields one, and it catches both Exceptions and
        // Errors.
        try {
            FileHandle zipFile = Gdx.files.local("downloaded_cloud_sync.zip");
            if (zipFile.exists()) {
                String[] uid2 = new String[1];
                boolean success = Log2.readZipEntry(zipFile.file(), uid2);
                if (success && uid2[0] != null) {
                    // The temporary prefs folder sits next to the app's private directories, in
                    // the parent of the getDir("") path, and is deleted once the zip has supplied
                    // the uid.
                    String tempPrefsPath = ((Context) ExtensionManager.activity).getDir("", 0).getParentFile().getPath() + "/shared_prefs_temp";
                    Gdx.files.getFileHandle(tempPrefsPath, Files.FileType.Absolute).deleteDirectory();
                    return uid2[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If the remote value cannot be parsed, signInTimeOut keeps its earlier value, which is 0
     * until it is first set.
     */
    public static void loadRemoteConfig() {
        try {
            String signInTimeOutStr = RemoteConfig.getStringOrDefault(ConfigKeys.cloudSyncSignInTimeOut, "15");
            signInTimeOut = Float.parseFloat(signInTimeOutStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log2.logInfo("remote config values signInTimeOut: " + signInTimeOut + ", delayTimeDebug: " + delayTimeDebug, CloudSyncManager.class);
    }

    /**
     * Posted to the main thread. prefsSyncPending is cleared before AppHub.platform.restart so
     * writes are no longer blocked.
     */
    public static void restartApp() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                prefsSyncPending = false;
                Log2.logInfo("RESTARTING APP..", Log2.class);
                AppHub.platform.restart();
            }
        });
    }

    /**
     * Stored under uidFromServer, which getInstallationUid reads first; a response without
     * installation_id leaves the stored value unchanged.
     */
    public static void saveInstallationId(JsonValue jsonData) {
        String instalId  = jsonData.getString("installation_id", null);
        if (instalId == null) {
            return;
        }

        Log2.logInfo("installation_id recieved from server: " + instalId, CloudSyncManager.class);
        Utility.putPrefsString("com.taltavik.non_cloud_prefs", "uidFromServer", instalId);
    }

    /**
     * Only the first outcome is reported; later calls do nothing once initInProgress is false.
     */
    public static void reportInitSuccess() {
        if (initInProgress) {
            initInProgress = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.ModuleStatus.success);
        }
    }

    /**
     * Init calls this on its own thread, while sign-in, sign-out and async requests call it from
     * syncExecutor; the lock keeps those calls from overlapping.
     */
    public static void sendPrefsToCloud(PrefsEvent queryInfo) {
        Log2.logInfo("sendPrefsToCloud", CloudSyncManager.class);
        synchronized (syncLock) {
            sendPrefsToCloudSync(queryInfo);
        }
    }

    /**
     * Starts the sync, checks the network, sends the request and parses the reply. It then handles
     * exactly one status in this order: latestDataPresentOnServer, ok, multipleDevicesDetected,
     * clearStorage, updateRequired, and anything else as failure.
     */
    public static void sendPrefsToCloudSync(final PrefsEvent queryInfo) {
        final String logPref = queryInfo.getLogPrefix();
        Log2.logInfo(logPref + "sendPrefsToCloud_Synch", CloudSyncManager.class);
        lastResponse = null;
        String jsonResponse;

        // startSync is called even when the network check right after it fails.
        CloudSyncClient.startSync(logPref);
        if (!Utility.isNetworkConnected()) {
            lastResponse = "noInternet";
            onSendPrefsFailure(queryInfo, logPref);

            // Only an offline failure during init reports the module as failed here; the other
            // failures leave InitTracker alone.
            if (initInProgress) {
                initInProgress = false;
                InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.ModuleStatus.failed);
            }
            return;
        }

        // An exception leaves lastResponse null, so the parse below yields null and control
        // reaches the final failure branch.
        try {
            CloudAnalytics.reportDataQuery(queryInfo);
            jsonResponse = CloudSyncClient.sendSyncRequest(queryInfo, logPref);
            lastResponse = jsonResponse;

        } catch (Exception e) {
            lastResponse = null;
            e.printStackTrace();
        }
        final JsonValue jsonData = parseJson(lastResponse);
        userPublicKey = getUserPK(jsonData);
        CloudAnalytics.reportUploadResponse(lastResponse, queryInfo);

        boolean success;
        if (isLatestDataPresent(jsonData)) {
            // checkTimeout is set only by sign-in and sign-out requests, so a client timeout can
            // stop them before the download starts.
            if (queryInfo.checkTimeout) {
                if (checkTimeOut(logPref + "beforeFetchCloudSyncZipFromServer")) {
                    onSendPrefsFailure(queryInfo, logPref);
                    return;
                }
            }

            // shouldAbort is passed to the download and, for checkTimeout requests, turns true as
            // soon as timeOutCalled is set.
            success = CloudDownload.downloadCloudSyncZip(jsonData, new Intro() {
                @Override
                public boolean shouldAbort() {
                    if (queryInfo.checkTimeout) {
                        return checkTimeOut(logPref + "downloadPartTimeoutChecker");
                    }
                    return false;
                }
            });

            if (success) {
                if (queryInfo.checkTimeout) {
                    if (checkTimeOut(logPref + "beforeFetchCloudSyncZipFromServer")) {
                        onSendPrefsFailure(queryInfo, logPref);
                        return;
                    }
                }

                // "start" is written before the shared-prefs backup, and "backupDone" only after
                // the backup succeeds and the splash check passes, so the two values tell an
                // unfinished backup from a finished one.
                CloudRestore.saveProgressEntry("progress", "start");
                // Any result other than "success" ends the flow as a failure before local files
                // are replaced.
                String result = Log2.duplicateSharedPrefs(ExtensionManager.getContext());
                Log2.logInfo(logPref + "duplicateSharedPrefsBackup_ " + result, Log2.class);
                if (!result.equals("success")) {
                    onSendPrefsFailure(queryInfo, logPref);
                    return;
                }

                Log2.logInfo(logPref + "queryInfo.initialSync: " + queryInfo.initialSync, Log2.class);
                // An initial sync that outlasts the splash stops here, after the backup and before
                // anything is restored.
                if (isSplashTimeoutDuringSync(queryInfo)) {
                    Log2.logInfo(logPref + "SplashViewTimeExpired!!, stopping Cloud Sync", Log2.class);
                    onSendPrefsFailure(queryInfo, logPref);
                    return;
                }
                CloudRestore.saveProgressEntry("progress", "backupDone");

                // The real-user-data branch rewrites local identity: uid "abc" becomes
                // "tester_abc", all three provider storages are reset to "---", and the table id
                // is stored, which makes the next initCloudSync disable sync. It then replaces
                // files and restarts.
                if (queryInfo.realUserDataTableId > 0) {
                    String installId = getInstallationUid();
                    if (installId != null) {
                        Utility.putPrefsString("com.taltavik.non_cloud_prefs", "uidFromServer", "tester_" + installId);
                        Log2.logInfo(logPref + "new installID: tester_" + installId, Log2.class);
                        Utility.putPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                        Utility.putPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                        amazonHelper.clearStorage();
                        Utility.putPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                        facebookHelper.clearStorage();

                        Utility.putPrefsString("com.taltavik.non_cloud_prefs", "realUserDataTableID", queryInfo.realUserDataTableId + "");

                        try {
                            if (CloudDownload.replaceCloudSyncZip(queryInfo, jsonData)) {
                                restartApp();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();;
                        }
                        // When the replace returns false or throws, writes and pause uploads are
                        // allowed again, and no failure callback runs.
                        prefsSyncPending = false; //We failed but still allow writes now
                        haltOnPauseUpload = false;
                        return;
                    } else {
                        Log2.logInfo(logPref + "installID NOT Found", Log2.class);
                        onSendPrefsFailure(queryInfo, logPref);
                        return;
                    }

                }

                // The pending callback is told of success before the restore. Sign-in stores the
                // provider profile JSON; the second argument is true here and in the clear-storage
                // branch, and false when an upload was accepted.
                if (signOutListener != null) {
                    onSignOutResult(true, true);

                } else if (queryInfo.amazonData != null && signInListener != null) {
                    Utility.putPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", queryInfo.amazonData.toString());
                    signInListener.onResult(true, true);
                    signInListener = null;
                    amazonLoginListener = null;
                    CloudAnalytics.reportSignInSuccess("Amazon", true);

                } else if (queryInfo.googleData != null && signInListener != null) {
                    Utility.putPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", queryInfo.googleData.toString());
                    signInListener.onResult(true, true);
                    signInListener = null;
                    googleLoginListener = null;
                    CloudAnalytics.reportSignInSuccess("Google", true);

                } else if (queryInfo.facebookData != null && signInListener != null) {
                    Utility.putPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", queryInfo.facebookData.toString());
                    signInListener.onResult(true, true);
                    signInListener = null;
                    facebookLoginListener = null;
                    Log2.logInfo(logPref + "2 facebookLogInAPIListener = null", Log2.class);
                    CloudAnalytics.reportSignInSuccess("Facebook", true);
                }
                // The current uuid is stored as uidBeforeCloudRestart before the app restarts.
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getUuid());
                CloudAnalytics.reportDataRestoredAndRestart();
                saveInstallationId(jsonData);
                reportInitSuccess();
                // Only reports the restore to analytics, using the installation uid.
                restoreFromPrefs();

                Log2.logInfo(logPref + "queryInfo.initialSync: " + queryInfo.initialSync, Log2.class);
                // Checked a second time because the callbacks, prefs writes and analytics above
                // run between the first check and the file replacement.
                if (isSplashTimeoutDuringSync(queryInfo)) {
                    Log2.logInfo(logPref + "SplashViewTimeExpired!!, stopping Cloud Sync", Log2.class);
                    onSendPrefsFailure(queryInfo, logPref);
                    return;
                }

                try {
                    // On success the app restarts. If AppHub.platform is still null, a helper
                    // thread polls every 100 ms with no time limit until it is set, then hides the
                    // spinner and restarts.
                    if (CloudDownload.replaceCloudSyncZip(queryInfo, jsonData)) {
                        if (AppHub.platform == null) {
                            Thread thr = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (AppHub.platform == null) {
                                        Utility.sleepQuietly(100);
                                    }

                                    hideSpinnerCallback();
                                    restartAppCallback();
                                }
                            });
                            thr.start();
                            return;
                        }
                        hideProgressSpinner();
                        restartApp();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //dowFailureActions
                haltOnPauseUpload = false;
                prefsSyncPending = false;
                onSendPrefsFailure(queryInfo, logPref);

            } else {
                //dowFailureActions
                haltOnPauseUpload = false;
                prefsSyncPending = false;
                onSendPrefsFailure(queryInfo, logPref);
            }
            return;
        } else if (isStatusOk(jsonData)) {
            hideProgressSpinner();

            CloudAnalytics.reportDataUploaded(queryInfo);
            if (signOutListener != null) {
                onSignOutResult(true, false);
            } else if (queryInfo.amazonData != null && signInListener != null) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", queryInfo.amazonData.toString());
                signInListener.onResult(true, false);
                amazonLoginListener = null;
                CloudAnalytics.reportSignInSuccess("Amazon", false);

            } else if (queryInfo.googleData != null && signInListener != null) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", queryInfo.googleData.toString());
                signInListener.onResult(true, false);
                googleLoginListener = null;
                CloudAnalytics.reportSignInSuccess("Google", false);

            } else if (queryInfo.facebookData != null && signInListener != null) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", queryInfo.facebookData.toString());
                signInListener.onResult(true, false);
                facebookLoginListener = null;
                Log2.logInfo(logPref + "3 facebookLogInAPIListener = null", Log2.class);
                CloudAnalytics.reportSignInSuccess("Facebook", false);
            }
            reportInitSuccess();

        } else if (isMultipleDevices(jsonData)) {
            hideProgressSpinner();

            if (queryInfo.checkTimeout) {
                if (checkTimeOut(logPref + "after dataConflictDetected")) {
                    onSendPrefsFailure(queryInfo, logPref);
                    return;
                }
            }

            CloudAnalytics.reportConflict();

            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.ModuleStatus.pending);

            ParamMap x = new ParamMap();
            x.put("json", jsonData);
            x.put("sendPrefsInfo", queryInfo);

            AppHub.setScreen(13, x);

        } else if (isClearStorage(jsonData)) {

            if (signOutListener != null) {
                onSignOutResult(true, true);

            } else if (queryInfo.amazonData != null && signInListener != null) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", queryInfo.amazonData.toString());
                signInListener.onResult(true, true);
                amazonLoginListener = null;
                CloudAnalytics.reportSignInSuccess("Amazon", true);

            } else if (queryInfo.googleData != null && signInListener != null) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", queryInfo.googleData.toString());
                signInListener.onResult(true, true);
                googleLoginListener = null;
                CloudAnalytics.reportSignInSuccess("Google", true);

            } else if (queryInfo.facebookData != null && signInListener != null) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", queryInfo.facebookData.toString());
                signInListener.onResult(true, true);
                facebookLoginListener = null;
                Log2.logInfo(logPref + "4 facebookLogInAPIListener = null", Log2.class);
                CloudAnalytics.reportSignInSuccess("Facebook", true);
            }
            Utility.putPrefsString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getUuid());

            CloudAnalytics.reportClearDataAndRestart();
            saveInstallationId(jsonData);
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Log2.logInfo(logPref + "DELETING STORAGE.1.", Log2.class);
                    Log2.clearStorage();
                    Log2.logInfo(logPref + "RESTARTING APP..", Log2.class);
                    AppHub.platform.restart();
                    hideSpinnerCallback();
                }
            });

        } else if (isUpdateRequired(jsonData)) {
            String[] titleAndMessage = getTitleAndMessage(jsonData);
            boolean cancel = queryInfo.initialSync && !hasStoredSignIn();

            if (!cancel) {
                ExtensionManager.cancelHideBar();
                AppHub.platform.showMessage(titleAndMessage[0], titleAndMessage[1], false, new NamedTask("OK"));
            }
            onSendPrefsFailure(queryInfo, logPref);

        } else {
            onSendPrefsFailure(queryInfo, logPref);
        }
    }

    /**
     * With analytics on, it reports with false and then sleeps 1000 ms on the calling thread; with
     * analytics off, it reports with true and does not sleep.
     */
    public static void applyRestoredPrefs(String restoredBackupPrefsFileName) {
        if (Analytics.enabled) {
            CloudAnalytics.reportRestoring(restoredBackupPrefsFileName, false);
            Utility.sleepQuietly(1000);
        } else {
            CloudAnalytics.reportRestoring(restoredBackupPrefsFileName, true);
        }
    }

    /**
     * The non-cloud prefs file is never blocked. A null name is handled like any other name and
     * follows prefsSyncPending.
     */
    public static boolean shouldBlockPrefWrite(String prefsName) {
        if (prefsName != null) {
            if (prefsName.equals("com.taltavik.non_cloud_prefs")) {
                return false;
            }
        }
        return prefsSyncPending;
    }

    public static void showProgressSpinner() {
        spinnerShowing = true;
        Log2.logWarning("showProgressSpinner");
        progressSpinner = new SpinnerDialog();
        progressSpinner.setMessage("Please wait...");
        progressSpinner.setVisible(true);
    }

    /**
     * Does nothing unless showProgressSpinner set spinnerShowing, so repeated hides are harmless.
     */
    public static void hideProgressSpinner() {
        if (!spinnerShowing){
            return;
        }
        Log2.logWarning("hideProgressSpinner");
        spinnerShowing = false;
        progressSpinner.setVisible(false);
        progressSpinner.dismiss();
    }

    /**
     * Success always notifies the listener; failure notifies it only when no timeout was called.
     * On success the provider's stored profile is reset and its userPreviouslySignedInBy flag is
     * set, which getSignedInProviders reads. The listener is cleared last so a new sign-out can
     * start.
     */
    public static void onSignOutResult(boolean result, boolean yesPrefsFile) {
        if (result) {
            signOutListener.onResult(result);
        } else {
            if (!timeOutCalled) {
                signOutListener.onResult(result);
            }
        }

        if (result) {
            if (signOutProvider.equals("amazon")) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "true");
                amazonHelper.clearStorage();
                CloudAnalytics.reportSignOutSuccess("Amazon", yesPrefsFile);
            } else if (signOutProvider.equals("google")) {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "true");
                amazonHelper.clearStorage();
                CloudAnalytics.reportSignOutSuccess("Google", yesPrefsFile);
            } else {
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                Utility.putPrefsString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "true");
                facebookHelper.clearStorage();
                CloudAnalytics.reportSignOutSuccess("Facebook", yesPrefsFile);
            }
        } else {
            Log2.logInfo("signOutConfirmed fail", CloudSyncManager.class);
            if (signOutProvider.equals("google")) {
                CloudAnalytics.reportSignOutFail("Google", yesPrefsFile);
            } else if (signOutProvider.equals("amazon")) {
                CloudAnalytics.reportSignOutFail("Amazon", yesPrefsFile);
            } else {
                CloudAnalytics.reportSignOutFail("Facebook", yesPrefsFile);
            }
        }
        signOutListener = null;
    }

    /**
     * Reports a timeout to analytics each time it is called while the flag is set.
     */
    public static boolean checkTimeOut(String message) {
        if (timeOutCalled) {
            CloudAnalytics.reportTimeOut();
            Log2.logInfo("timeOutDetected " + message + ", Cloud Sync Stopped", Log2.class);
            return true;
        }
        return false;
    }

    public static boolean isUpdateRequired(JsonValue jsonData) {
        if (jsonData == null)
            return false;
        return jsonData.has("status") ? jsonData.getString("status", "").equalsIgnoreCase("updateRequired") : false;
    }

    /**
     * Does nothing while cloud sync is disabled; otherwise the request runs later on syncExecutor,
     * one after another with other queued work.
     */
    public static void sendPrefsAsync(final PrefsEvent queryInfo) {
        if (!isCloudSyncEnabled()) {
            return;
        }

        syncExecutor.execute(new Runnable() {
            public void run() {
                sendPrefs(queryInfo);
                getSignInHelper();
            }
        });
    }

    /**
     * Only initial syncs are affected, and skipSplashTimeout opts out. With initialSync true,
     * splash expired and skip false, it returns true.
     */
    public static boolean isSplashTimeoutDuringSync(PrefsEvent queryInfo) {
        if (queryInfo.skipSplashTimeout)
            return false;

        return queryInfo.initialSync && splashTimeExpired;
    }

    /**
     * Returns false only when all three storages read "---"; any other stored value, including
     * null, counts as a stored sign-in.
     */
    public static boolean hasStoredSignIn() {
        String facebookStorage = getFacebookStorage();
        if (facebookStorage != null) {
            if (facebookStorage.equals("---")) {
                String googleStorage = getGoogleStorage();
                if (googleStorage != null) {
                    if (googleStorage.equals("---")) {
                        String amazonStorage = getAmazonStorage();
                        if (amazonStorage != null) {
                            if (amazonStorage.equals("---")) {
                                return false;

                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void hideSpinnerCallback() {
        hideProgressSpinner();
    }

    public static void restartAppCallback() {
        restartApp();
    }

    public static FacebookHelper getFacebookHelper() {
        return facebookHelper;
    }

    public static SignInHelper getSignInHelper() {
        return null;
    }

    public static boolean isTimeOutCalled() {
        return timeOutCalled;
    }

    /**
     * A sign-in is refused when sync is disabled or another sign-in is pending. Otherwise the
     * listener is registered and the provider flow starts. Its onResponse either queues a
     * checkTimeout request that carries the profile, or reports failure and clears the pending
     * state.
     */
    public static void amazonSignIn(final SignInCallback listener) {
        if (!isCloudSyncEnabled()) {
            if (listener != null) {
                listener.onResult(false, false);
            }
            return;
        }

        CloudAnalytics.reportSignInClicked("Amazon");

        if (signInListener != null) {
            Log2.logInfo("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onResult(false, false);
            }
            return;
        }

        signInListener = listener;
        listener.setTimeout(signInTimeOut);

        Log2.logInfo("AMAZON SIGN IN INITIATED", CloudSyncManager.class);

        // Only onResponse does anything on this path; the Amazon flow reports through it, while
        // Facebook uses onResult.
        AtlasMap amazonlistener = new AtlasMap() {
            @Override
            public void onResult(JSONObject result, String message) {
            }

            @Override
            public void onResponse(HashMap result, String message) {

                final JSONObject amazonProfile = getAmazonHelper().parseProfile(result);
                // Both the raw result and the parsed profile are needed. The failure reason sent
                // to analytics tells a parse failure ("jsonParsingFailed_") apart from the
                // provider's own message.
                if (!(result == null) && !(amazonProfile == null)) {

                    // The request is queued on syncExecutor, so the provider callback returns
                    // without waiting on the network.
                    getSyncExecutor().execute(new Runnable() {
                        public void run() {
                            PrefsEvent queryInfo = new PrefsEvent();
                            queryInfo.signInResult = true;
                            queryInfo.amazonData = amazonProfile;
                            queryInfo.checkTimeout = true;
                            sendPrefs(queryInfo);
                        }
                    });

                } else {
                    hideSpinnerCallback();
                    if (!isTimeOutCalled()) {
                        if (listener != null) {
                            listener.onResult(false, false);
                        }
                    }

                    if (result != null && amazonProfile == null) {
                        CloudAnalytics.reportSignInFailed("Amazon", "jsonParsingFailed_" + result.toString());
                    } else {
                        CloudAnalytics.reportSignInFailed("Amazon", message);
                    }

                    signInListener = null;
                    amazonLoginListener = null;
                }
            }

            @Override
            public void onError(String statusCode, String userCancelled, String errorMessage) {

            }
        };

        try {
            // Cleared before the provider flow starts, so a timeout from an earlier attempt cannot
            // hide this attempt's callbacks.
            setTimeOutCalled(false);
            // ExtensionManager.isFireTv selects the device-code flow instead of the regular
            // sign-in.
            if (ExtensionManager.isFireTv) {
                amazonHelper.signInWithDeviceCode(amazonlistener);
            } else {
                amazonHelper.signIn(amazonlistener);
            }

        } catch (Exception e) {
            listener.onResult(false, false);
            signInListener = null;
            CloudAnalytics.reportSignInFailed("Amazon", "csm_" + e.toString());
            amazonLoginListener = null;
            hideProgressSpinner();

            e.printStackTrace();
        } catch (Error e) {
            listener.onResult(false, false);
            signInListener = null;
            CloudAnalytics.reportSignInFailed("Amazon", "csm_" + e.toString());
            amazonLoginListener = null;
            hideProgressSpinner();

            e.printStackTrace();
        }
    }

    /**
     * Refused while another sign-out is pending. Otherwise it shows the spinner, records the
     * provider and queues a signOut request; unlike facebookSignOut, this request leaves
     * checkTimeout false and does not clear timeOutCalled.
     */
    public static void amazonSignOut(final SignOutCallback listener) {
        CloudAnalytics.reportSignOutClicked("Amazon");

        if (signOutListener != null) {
            Log2.logInfo("Cloud Sync amazonSignOut Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }

        Log2.logInfo("AMAZON SIGN OUT INITIATED", CloudSyncManager.class);
        signOutListener = listener;
        listener.setTimeout(signInTimeOut);
        showProgressSpinner();
        signOutProvider = "amazon";
        syncExecutor.execute(new Runnable() {
            public void run() {
                PrefsEvent queryInfo = new PrefsEvent();
                queryInfo.signOut = true;
                sendPrefs(queryInfo);
            }
        });
    }

    /**
     * A present key with no string value gives "", and an absent key gives null.
     */
    public static String getUserPK(JsonValue jsonData) {
        if (jsonData == null)     return null;
        return jsonData.has("userPK") ? jsonData.getString("userPK", "") : null;
    }

    public static boolean isClearStorage(JsonValue jsonData) {
        if (jsonData == null)     return false;
        return jsonData.has("status") ? jsonData.getString("status", "").equalsIgnoreCase("clearStorage") : false;
    }

    public static boolean isMultipleDevices(JsonValue jsonData) {
        if (jsonData == null)     return false;
        return jsonData.has("status") ? jsonData.getString("status", "").equalsIgnoreCase("multipleDevicesDetected") : false;
    }

    /**
     * Missing fields become "", so the message dialog always receives two strings.
     */
    public static String[] getTitleAndMessage(JsonValue jsonData) {
        if (jsonData == null)     return new String[]{"", ""};
        return new String[]{jsonData.getString("title", ""), jsonData.getString("message", "")};
    }

    public static ExecutorService getSyncExecutor() {
        return syncExecutor;
    }

    public static PromotionInfo getAmazonHelper() {
        return amazonHelper;
    }

    /**
     * Works like amazonSignIn, except that the network is checked before the provider flow starts.
     * Offline, the listener gets false and the pending state is cleared without a failure being
     * reported to analytics.
     */
    public static void facebookSignIn(final SignInCallback listener) {
        if (!isCloudSyncEnabled()) {
            if (listener != null) {
                listener.onResult(false, false);
            }
            return;
        }

        CloudAnalytics.reportSignInClicked("Facebook");

        if (signInListener != null) {
            Log2.logInfo("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onResult(false, false);
            }
            return;
        }

        signInListener = listener;
        listener.setTimeout(signInTimeOut);

        Log2.logInfo("FACEBOOK SIGN IN INITIATED", CloudSyncManager.class);

        AtlasMap facebookListener = new AtlasMap()
        {
            @Override
            public void onResult(final JSONObject result, String message)
            {
                if (result != null) {
                    Log2.logInfo(result.toString(), CloudSyncManager.class);
                }
                // parseProfile also receives a null result; a null profile is the only failure
                // signal this callback checks.
                final JSONObject facebookProfile = getFacebookHelper().parseProfile(result);

                if (facebookProfile != null) {
                    getSyncExecutor().execute(new Runnable() {
                        public void run()
                        {
                            PrefsEvent queryInfo = new PrefsEvent();
                            queryInfo.signInResult = true;
                            queryInfo.facebookData = facebookProfile;
                            queryInfo.checkTimeout = true;
                            sendPrefs(queryInfo);
                        }
                    });

                } else {
                    if (!isTimeOutCalled()) {
                        if (listener != null) {
                            listener.onResult(false, false);
                        }
                    }
                    hideSpinnerCallback();
                    facebookLoginListener = null;
                    signInListener = null;
                    Log2.logInfo("6 facebookLogInAPIListener = null", Log2.class);
                    CloudAnalytics.reportSignInFailed("Facebook", message);
                }
            }

            @Override
            public void onResponse(HashMap map, String message) {

            }

            @Override
            public void onError(String s, String s1, String s2) {

            }
        };

        if (Utility.isNetworkConnected()) {
            try {
                setTimeOutCalled(false);
                facebookHelper.signIn(facebookListener);

            } catch (Exception e) {
                listener.onResult(false, false);
                hideProgressSpinner();
                facebookLoginListener = null;
                signInListener = null;
                Log2.logInfo("7 facebookLogInAPIListener = null", Log2.class);
                CloudAnalytics.reportSignInFailed("Facebook", "csm_" + e.toString());
                e.printStackTrace();
            }
        } else {
            listener.onResult(false, false);
            hideProgressSpinner();
            facebookLoginListener = null;
            signInListener = null;
            Log2.logInfo("8 facebookLogInAPIListener = null", Log2.class);
        }
    }

    /**
     * Unlike amazonSignOut, timeOutCalled is cleared on the executor thread just before the
     * request is built, and checkTimeout is set.
     */
    public static void facebookSignOut(final SignOutCallback listener) {
        CloudAnalytics.reportSignOutClicked("Facebook");

        if (signOutListener != null) {
            Log2.logInfo("Cloud Sync facebookSignOut Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }

        Log2.logInfo("FACEBOOK SIGN OUT INITIATED", CloudSyncManager.class);
        signOutListener = listener;
        listener.setTimeout(signInTimeOut);
        signOutProvider = "facebook";
        showProgressSpinner();

        syncExecutor.execute(new Runnable() {
            public void run() {
                setTimeOutCalled(false);
                PrefsEvent queryInfo = new PrefsEvent();
                queryInfo.signOut = true;
                queryInfo.checkTimeout = true;
                sendPrefs(queryInfo);
            }
        });
    }

    /**
     * Returns "---" when no Facebook profile is stored; the Amazon and Google getters below work
     * the same way.
     */
    public static String getFacebookStorage() {
        String info = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
        return info;
    }

    public static void sendPrefs(PrefsEvent queryInfo) {
        sendPrefsToCloud(queryInfo);
    }

    /**
     * Does nothing when no installation uid can be found.
     */
    public static void restoreFromPrefs() {
        String uidBeforeCloudRestart = getInstallationUid();
        if (uidBeforeCloudRestart != null) {
            applyRestoredPrefs(uidBeforeCloudRestart);
        }
    }

    /**
     * Encodes the url as a 400×400 QR code into an ARGB bitmap and uploads it into a texture built
     * from an empty RGBA8888 Pixmap of the same size. Because it calls GLES20 directly, it must
     * run on the thread holding the GL context. The bitmap is recycled after upload, and the
     * returned texture belongs to the caller.
     */
    public static Texture createQrCodeTexture(String url) {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix matrix = null;
        try {
            matrix = writer.encode(url, BarcodeFormat.QR_CODE, 400, 400);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 400, cell (x=3, y=2) goes to 2*400+3 = 803; set
                // cells are opaque black and the rest opaque white.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF; // Black or white
            }
        }

        // Convert int[] to Bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Empty Pixmap of the Bitmap's size; the pixels are uploaded below through GLUtils
        PixmapTextureData textureData = new PixmapTextureData(new com.badlogic.gdx.graphics.Pixmap(bitmap.getWidth(), bitmap.getHeight(), com.badlogic.gdx.graphics.Pixmap.Format.RGBA8888), null, false, true);

        // Create Texture from Pixmap
        Texture texture = new Texture(textureData);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (texture) .getTextureObjectHandle());
        // Replaces the empty pixmap contents at mip level 0 with the bitmap's pixels; unbinding
        // afterwards keeps later GL calls from changing this texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        bitmap.recycle();

        return texture;
    }

    public static String getAmazonStorage() {
        String info = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
        return info;
    }

    public static String getGoogleStorage() {
        String info = Utility.getPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
        return info;
    }

    /**
     * Builds a comma list in the fixed order fb, google, amazon from the flags onSignOutResult
     * sets; for example, Facebook and Amazon give "fb,amazon", and no flags give null. Any stored
     * value other than "true", ignoring case, counts as false.
     */
    public static String getSignedInProviders() {
        String signedProviders = null;

        if (Boolean.parseBoolean(Utility.getPrefsString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "false"))) {
            signedProviders = "fb";
        }

        if (Boolean.parseBoolean(Utility.getPrefsString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "false"))) {
            if (signedProviders == null) {
                signedProviders = "google";
            } else {
                signedProviders += ",google";
            }
        }

        if (Boolean.parseBoolean(Utility.getPrefsString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "false"))) {
            if (signedProviders == null) {
                signedProviders = "amazon";
            } else {
                signedProviders += ",amazon";
            }
        }
        return signedProviders;
    }

    /**
     * Returns the value it just stored, so callers can set the flag and test it in one expression.
     */
    public static boolean setTimeOutCalled(boolean timeOutCalled) {
        CloudSyncManager.timeOutCalled = timeOutCalled;
        return timeOutCalled;
    }

    /**
     * Defaults to 0 when nothing is stored; a positive value comes only from the real-user-data
     * branch of sendPrefsToCloudSync.
     */
    public static int getRealUserDataTableId() {
        int tbleId = Integer.parseInt(Utility.getPrefsString("com.taltavik.non_cloud_prefs", "realUserDataTableID", "0"));
        return tbleId;
    }
}
