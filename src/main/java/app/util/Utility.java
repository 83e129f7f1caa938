package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.github.anrwatchdog.EventLogger;
import com.spaghetti.fast.intercept.RedirectTraffic;
import com.spaghetti.fast.utils.SdkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import app.download.BuildFlags;
import app.extension.ExtensionManager;
import app.extension.InitTracker;
import app.info.AppInfo;
import app.init.AppInitConfig;
import app.init.RemoteConfig;
import adapters.AdapterFactory;
import rightShortcutPressed.NotificationSigner;
import cloudsync.CloudSyncManager;
import app.attribution.AppsFlyerHelper;
import app.analytics.Analytics;
import params.ParamFilter;
import params.ParamMap;
import manager.BaseManager;

import org.json.JSONObject;

public abstract class Utility {

    /**
     * Fixed game dimensions (800 by 480 unless reassigned) reported as gameScreenWidth and
     * gameScreenHeight in the post parameters, next to the real pixel size from getScreenWidth and
     * getScreenHeight.
     */
    public static int gameScreenWidth = 800;
    public static int gameScreenHeight = 480;

    /**
     * Lazily opened app-named store from getAppPrefs; resetState sets it back to null so the next
     * call reopens it through the current activity.
     */
    public static SharedPreferences prefs;
    /**
     * Lazily opened extension store from getExtensionPrefs, which holds values such as RI_UUID,
     * launchCount and firstLaunchDate; resetState clears this cache.
     */
    public static SharedPreferences extensionPrefs;
    /**
     * Cached extension version parsed once from the asset by getExtensionVersion; it keeps the
     * untrimmed text, and trimming happens on every read.
     */
    public static String extensionVersion;
    /**
     * Cached installation id filled by getUuid; resetUuid sets it to null so the next getUuid runs
     * the full lookup again.
     */
    public static String uuid;

    /**
     * Response codes recorded by postRequestWithCode under the caller's index, so callers can see
     * which request returned which status or error message.
     */
    public static ParamMap errorParams;

    /**
     * Keys left out when whole preference stores are copied into the post parameters; built on
     * first use by getIgnoredKeys.
     */
    public static ParamFilter ignoredParamKeys;

    /**
     * Single background thread used by runAsync; tasks run one at a time in submission order.
     */
    public static ExecutorService executor;

    public static void logError(String fnName, Throwable t) {
    }

    public static ParamMap getErrorParams() {
        return errorParams;
    }

    /**
     * Builds the ignore set once and reuses it; these keys hold large JSON payloads or the
     * installation id, which buildPostParams sends under its own installation_id field instead.
     */
    public static ParamFilter getIgnoredKeys() {
        if (ignoredParamKeys == null) {
            ignoredParamKeys = new ParamFilter();
            ignoredParamKeys.add("appInitializeJson");
            ignoredParamKeys.add("iap_dynamic_config");
            ignoredParamKeys.add("promo_action_json");
            ignoredParamKeys.add("DynamicNotificationPayload");
            ignoredParamKeys.add("ServerResponse");
            ignoredParamKeys.add("RI_UUID");
        }
        return ignoredParamKeys;
    }

    /**
     * Base parameters without any stored preferences; same as buildParams(false).
     */
    public static ParamMap createBaseParams() {
        return buildParams(false);
    }

    /**
     * With sendPrefs true the extension, app and non-cloud preference stores are copied into the
     * map as well.
     */
    public static ParamMap buildParams(boolean sendPrefs) {
        return buildPostParams(sendPrefs, "");
    }

    /**
     * Resets the shared static state: a new error map, the ignore set, a fresh executor, and empty
     * preference caches so later getters reopen the stores.
     */
    public static void resetState() {
        errorParams = new ParamMap();
        ignoredParamKeys = getIgnoredKeys();

        // shutdownNow interrupts the running task and drops queued ones, so work submitted before
        // a reset may never finish.
        if (Utility.executor != null) {
            Utility.executor.shutdownNow();
        }
        Utility.executor = Executors.newSingleThreadExecutor();

        // Clearing these caches makes getWorkerStatsPrefs, getAppPrefs and getExtensionPrefs fetch
        // the stores again through the activity current at that time.
        wPrefs = null;
        prefs = null;
        extensionPrefs =  null;
    }

    /**
     * The executor exists only after resetState; tasks run sequentially on its one thread.
     */
    public static void runAsync(Runnable r) {
        executor.execute(r);
    }

    /**
     * Joins three random integers, each in the range 0 to n-1, into one string; for n = 100 a
     * result could be "74059" from 7, 40 and 59, so the length varies with the values drawn.
     */
    public static String randomString(int n) {
        String tmp = "";
        for (int i = 0; i < 3; i++) {
            tmp += randomInt(n);
        }
        return tmp;
    }

    /**
     * Logs the given name joined with whether this is the main thread, then runs the task at once
     * on the main thread or posts it to the activity's UI thread.
     */
    public static void logAndRunOnMain(final String log, final Runnable p) {
        EventLogger.e(log + "_" + isMainThread());
        if (isMainThread()) {
            p.run();
        } else {
            Activity a = (Activity) ExtensionManager.activity;
            a.runOnUiThread(p);
        }
    }

    /**
     * Maps an angle into the range 0 up to 360 degrees. Examples: 725 gives 5 (two full turns
     * removed), -30 gives 330, and -360 first becomes 360 and is then set to 0.
     */
    public static float normalizeAngle(float a) {

        // Removes whole turns from large angles; 720 yields 0 and 359.5 is left unchanged.
        if (a >= 360) {
            int t2 = (int) (a / 360);
            a = a - t2 * 360;
        }
        // For negative input the number of turns added is rounded up by the +1, so the result is
        // never negative.
        if (a < 0) {
            int t2 = (int) (-a / 360 + 1);
            a = a + t2 * 360;
            // Only an exact multiple of 360 reaches 360 here; it is folded back to 0 to keep the
            // upper bound exclusive.
            if (a == 360) {
                a = 0;
            }
        }
        return a;
    }

    /**
     * Thin forwarders; NetworkResponse calls these five handlers in turn: log data, store data,
     * clear data, clear all, then user properties.
     */
    public static void handleLogData(JSONObject json) {
        handleLogDataKeys(json);
    }

    public static void handleStoreData(JSONObject json) {
        handleStoreDataKeys(json);
    }

    public static void handleClearData(JSONObject json) {
        handleClearDataKeys(json);
    }

    public static void handleClearAll(JSONObject json) {
        handleClearAllData(json);
    }

    /**
     * Reads "user_property" as text and parses it again as JSON before passing it to Analytics; a
     * parse failure is logged and ignored.
     */
    public static void handleUserProperties(JSONObject json) {
        try {
            if (json.has("user_property")) {
                Analytics.setUserProperties(new JSONObject(json.getString("user_property")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Exception while tagging user properties");
        }
    }

    /**
     * Sends the "log_data" object to Analytics when present; any failure is printed and swallowed
     * so the other handlers still run.
     */
    public static void handleLogDataKeys(JSONObject json) {

        try {
            if (json.has("log_data"))
                Analytics.logData(new JSONObject(json.getString("log_data")));
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Removes each key named in the "clear_data" object from RemoteConfig storage; only the keys
     * matter, the values are just logged. For example {"clear_data":{"a":"1"}} clears "a".
     */
    public static void handleClearDataKeys(JSONObject json) {

        try {
            if (json.has("clear_data")) {

                // The field value is read as text and parsed, so it may be a nested object or a
                // string holding JSON.
                ParamMap clearData = RemoteConfig.jsonToMap(new JSONObject(json.getString("clear_data")));

                if (clearData != null) {
                    Object[] keys = clearData.keys();
                    for (Object key : keys) {

                        Logger.log("CLEAR_DATA |---- " + "Key: " + key + ", Value: " + clearData.get(key));

                        if (clearData.containsKey(key.toString())) {
                            String item = (String) key;
                            RemoteConfig.clearStoredKey(item);
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            Logger.log("Clear Data");
        }
    }

    /**
     * Stores each key/value pair from the "store_data" object through RemoteConfig.storeData.
     */
    public static void handleStoreDataKeys(JSONObject json) {
        try {
            if (json.has("store_data")) {

                ParamMap storeData = RemoteConfig.jsonToMap(new JSONObject(json.getString("store_data")));

                if (storeData != null) {

                    Object[] keys = storeData.keys();

                    for (Object key : keys) {

                        Logger.log("STORE_DATA |---- " + "Key: " + key + ", Value: " + storeData.get(key));

                        if (storeData.containsKey(key.toString())) {
                            String item = (String) key;
                            // Values must be strings; any other type fails this cast, and the
                            // outer catch then skips the remaining keys of that object.
                            RemoteConfig.storeData(item, (String) storeData.get(item));
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            Logger.log("Store Data");
        }
    }

    /**
     * The presence of "clear_all" alone triggers the wipe; its value is never read.
     */
    public static void handleClearAllData(JSONObject json) {
        try {
            if (json.has("clear_all")) {
                RemoteConfig.clearAllStoredData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("Clear All Data");
        }
    }

    public static int getGameScreenWidth() {
        return gameScreenWidth;
    }

    public static int getGameScreenHeight() {
        return gameScreenHeight;
    }

    /**
     * Parses the extension version from the extVerInfo.txt asset on first call and caches it.
     */
    public static String getExtensionVersion() {
        try {
            if (extensionVersion == null) {
                String temp = readAssetText("extVerInfo.txt");
                // Every "M" is removed, then the text after the first colon is kept. For
                // "ext:5.4M" this yields "5.4" plus the newline readStream adds, which the trim on
                // return removes; text without a colon is used whole.
                temp = temp.replace("M", "");
                String[] parts = temp.split(":");
                if (parts.length == 1) {
                    extensionVersion = parts[0];
                } else {
                    extensionVersion = parts[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extensionVersion.trim();
    }


    /**
     * Returns the two-letter language code of the activity's current locale, using the locale list
     * on Android N and later and the older single-locale field before that.
     */
    public static String getLanguage2() {
        try {

            java.util.Locale current = null;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                current = ((Context) ExtensionManager.activity).getResources().getConfiguration().getLocales().get(0);
            } else {
                current = ((Context) ExtensionManager.activity).getResources().getConfiguration().locale;
            }
            if (current != null)
                return current.getLanguage();
            else {
                // A missing locale falls back to SdkHelper's default; any exception, for instance
                // with no activity yet, returns an empty string.
                current = SdkHelper.getDefault();
                return current.getLanguage();
            }
        } catch (Exception e) {


        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Removes the XML file that backs a SharedPreferences store; the shared_prefs folder sits
     * beside the app's files directory.
     */
    public static void deletePrefsFile(Context context, String name) {
        String patchSharedPrefResult = context.getFilesDir().getParent() + "/shared_prefs/" + name + ".xml";
        new File(patchSharedPrefResult).delete();
    }

    /**
     * Clears a store and then deletes its backing file, unless CloudSyncManager blocks writes to
     * it; the literal text "null" is treated like a missing name.
     */
    public static void clearPrefsFile(String pname) {

        SharedPreferences prefs = getPrefs(pname);

        if (pname == null || pname.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();

        // When writes are blocked the edit is dropped before commit, so neither the clear nor the
        // file deletion takes effect.
        if (CloudSyncManager.shouldBlockPrefWrite(pname)) {
            return;
        }
        editor.commit();
        deletePrefsFile((Context) ExtensionManager.activity, pname);
    }

    /**
     * Empties a store but keeps its file; like the other writers here, the edit is discarded when
     * CloudSyncManager blocks writes for this store.
     */
    public static void clearPrefs(String pname) {

        if (pname == null || pname.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences prefs = getPrefs(pname);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();

        if (CloudSyncManager.shouldBlockPrefWrite(pname)) {
            return;
        }
        editor.commit();
    }

    /**
     * Opens the worker-statistics store once and caches it in wPrefs until resetState.
     */
    public static SharedPreferences getWorkerStatsPrefs() {
        if (wPrefs == null) {
            wPrefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik.db_worker_stats", Context.MODE_PRIVATE);
        }
        return wPrefs;
    }

    /**
     * Writes one string into the extension store with a synchronous commit; keys that are null or
     * spell "null" are ignored.
     */
    public static void putExtensionString(String key, String value) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = getExtensionPrefs().edit();
        editor.putString(key, value);

        // The extension store passes null as its name to the sync gate, unlike the named stores.
        if (CloudSyncManager.shouldBlockPrefWrite(null)) {
            return;
        }
        editor.commit();
    }

    /**
     * Reads from the extension store, returning the default for a null or "null" key as well as
     * for a missing entry.
     */
    public static String getExtensionString(String key, String defaultValue) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        return getExtensionPrefs().getString(key, defaultValue);
    }

    /**
     * Removal commits directly without asking CloudSyncManager, so it takes effect even when other
     * writes are blocked.
     */
    public static void removeExtensionKey(String key) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        getExtensionPrefs().edit().remove(key).commit();
    }

    /**
     * Writes one string into the named store; a blocked store leaves the old value in place.
     */
    public static void putPrefsString(String prefsKey, String key, String value) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(prefsKey).edit();
        editor.putString(key, value);
        if (CloudSyncManager.shouldBlockPrefWrite(prefsKey)) {
            return;
        }
        editor.commit();
    }

    /**
     * Reads from the named store via getPrefs, treating a null or "null" key as absent.
     */
    public static String getPrefsString(String prefsKey, String key, String defaultValue) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        return getPrefs(prefsKey).getString(key, defaultValue);
    }

    /**
     * Same lookup as getPrefsString but through the given context, for callers that run without
     * ExtensionManager's context.
     */
    public static String getPrefsStringFor(String prefsKey, String key, String defaultValue, Context ctx) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return defaultValue;
        }
        SharedPreferences prefs = getPrefsFor(prefsKey, ctx);
        return prefs.getString(key, defaultValue);
    }

    /**
     * Resolves the named store through ExtensionManager's context, falling back to the application
     * context when that is null; the store is not cached, so each call asks the context again.
     */
    public static SharedPreferences getPrefs(String prefsName) {
        Context context = ExtensionManager.getContext();
        if (context == null) {
            // fall back to the application context
            context = ExtensionManager.getAppContext();
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Opens the named store on the supplied context in private mode.
     */
    public static SharedPreferences getPrefsFor(String prefsName, Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Removes one entry from a named store, honoring the CloudSyncManager write gate.
     */
    public static void removePrefsEntry(String prefsKey, String key) {
        if (key == null || key.equalsIgnoreCase("null")) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(prefsKey).edit();
        editor.remove(key);
        if (CloudSyncManager.shouldBlockPrefWrite(prefsKey)) {
            return;
        }
        editor.commit();
    }

    /**
     * Reads a whole asset as text through the current activity's asset manager; I/O errors reach
     * the caller.
     */
    public static String readAssetText(String name) throws IOException {

        Activity a = (Activity) ExtensionManager.activity;

        InputStream is = a.getAssets().open(name);
        String ret = readStream(is);
        is.close();
        return ret;
    }

    /**
     * Reads all lines and appends "\n" after each, so any non-empty result ends with a newline
     * even if the source did not.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append("\n");
        }

        reader.close();
        return out.toString();
    }

    /**
     * Sends the request like postRequestString and also stores the status code, or the exception
     * message, in errorParams under paramIndex.
     */
    public static String postRequestWithCode(String url, String params, String requestMethod, int paramIndex) {

        if (errorParams == null) {
            errorParams = new ParamMap();
        }

        // Before the first focus no request is made and the caller receives null.
        if (ExtensionManager.isFirstFocus) {
            return null;
        }
        String res;

        NetworkResponse response = postRequest(url, params, requestMethod);
        res = response.body;

        // Only replies that carry a code are recorded; a plain GET made for null params has none.
        if (response.responseCode != null) {
            errorParams.put(paramIndex, response.responseCode);
        }

        return res;
    }

    /**
     * Returns just the body of postRequest; null before first focus and null when the request
     * failed.
     */
    public static String postRequestString(String url, String params, String requestMethod) {

        if (ExtensionManager.isFirstFocus) {
            return null;
        }
        NetworkResponse response = postRequest(url, params, requestMethod);

        return response.body;
    }

    /**
     * Performs one request with the given method. With null params it falls back to a GET through
     * fetchUrl; otherwise it writes the params as the UTF-8 body and wraps the outcome in a
     * NetworkResponse, whose constructor applies any data commands in a JSON body.
     */
    public static NetworkResponse postRequest(String url, String params, String requestMethod) {

        if (ExtensionManager.isFirstFocus) {
            return null;
        }
        if (url != null && url.startsWith("http://")) {
            url = url.replace("http://", "https://");
        }

        Logger.log("connection server: " + url);

        NetworkResponse response = null;

        // The GET result carries no status code, so responseCode stays null.
        if (params == null) {
            String responseFromServer = fetchUrl(url);
            response = new NetworkResponse(url, responseFromServer, null);

            return response;
        }

        HttpsURLConnection conn = null;
        URL connectUrl = null;

        try {

            URL checkUrl = new URL(url);
            // RedirectTraffic may swap the address before the connection opens; the original url
            // is still what is logged and stored in the response.
            connectUrl = RedirectTraffic.checkConnection(checkUrl);

            conn = (HttpsURLConnection) connectUrl.openConnection();

            conn.setRequestMethod(requestMethod);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setConnectTimeout(AppInitConfig.getInstance().getResponseConnectionTimeout());
            conn.setReadTimeout(AppInitConfig.getInstance().getResponseReadTimeout());

            // Splits the form-encoded params only to log each key and value when debug logging is
            // on; pairs without "=" or without a value are skipped.
            String[] p = params.split("&");
            int i = 0;
            if (Logger.debugEnabled) {
                for (; i < p.length; i++) {
                    if (p[i].contains("=")) {
                        String tempParam[] = p[i].split("=");
                        if (tempParam.length >= 2) {
                            Logger.log(tempParam[0] + " ==> " + tempParam[1]);
                        }
                    }
                }
            }
            // The params must already be form-encoded, for example by encodeParams; they are sent
            // exactly as given.
            byte[] outputInBytes = params.getBytes("utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            os.close();
            conn.connect();

            int status = conn.getResponseCode();

            // A 301 or 302 reply is followed with a GET to the Location header, and the redirect
            // status is recorded as the response code.
            if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {

                Map<String, List<String>> map = conn.getHeaderFields();
                if (map != null && map.size() != 0) {
                    // An empty header map, or a null first Location value, gives a response with
                    // every field null, which also skips the data-command handlers.
                    String sc = map.get("Location").get(0);
                    if (sc != null) {
                        String responseFromServer = fetchUrl(sc);

                        response = new NetworkResponse(sc, responseFromServer, (status + ""));
                        return response;
                    } else {
                        return new NetworkResponse(null, null, null);
                    }
                } else {
                    return new NetworkResponse(null, null, null);
                }

            } else {

                // Lines are joined without separators, so a multi-line body reaches the caller as
                // one line.
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();

                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                Logger.log("Server response: " + url + ": " + sb.toString());
                response = new NetworkResponse(url, sb.toString(), (status + ""));
                return response;
            }

        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            // Errors, including the exception getInputStream throws for 4xx and 5xx statuses, give
            // a null body and the exception message as responseCode.
            response = new NetworkResponse(url, null, e.getMessage());
            return response;
        }

    }

    /**
     * Upper-case country code of the registered mobile network, or null with no telephony service,
     * an empty value or an exception.
     */
    public static String getCountryIso() {
        try {
            Context context = (Context) ExtensionManager.activity;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String iso = tm.getNetworkCountryIso();
                if (iso != null && !iso.isEmpty()) {
                    return iso.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Network operator name from telephony, or "NA" when the service is missing or the lookup
     * throws.
     */
    public static String getOperatorName() {
        try {
            Context context = (Context) ExtensionManager.activity;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }

    /**
     * GETs the URL over HTTPS and returns the body with line breaks removed; returns null before
     * first focus and null on any error.
     */
    public static String fetchUrl(String url) {

        if (ExtensionManager.isFirstFocus) {
            return null;
        }
        if (url != null) {
            if (url.startsWith("http://")) {
                url = url.replace("http://", "https://");
            }
        }

        String _content = null;
        try {
            String SERVER = url;
            URL OBJ = new URL(SERVER);

            URL connectUrl = RedirectTraffic.checkConnection(OBJ);

            HttpsURLConnection con = (HttpsURLConnection) connectUrl.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(false);

            con.connect();
            int status = con.getResponseCode();
            // Redirects are followed by calling fetchUrl again with the Location value, which
            // repeats the http-to-https rewrite for the new address.
            if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM) {
                /*handle redirection*/
                Map<String, List<String>> map = con.getHeaderFields();

                if (map == null || map.size() == 0) {
                    return null;
                }
                String ms = map.get("Location").get(0);
                return fetchUrl(ms);
            }

            // The reader and connection are released in the finally block even when reading fails
            // midway.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            try {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                in.close();
                con.disconnect();
            }

            _content = response.toString();

        } catch (Exception e) {
            System.out.println("error in conn0:" + e);
            e.printStackTrace();
        }
        return _content;

    }

    /**
     * Checks only the shape of a dashed UUID: 36 characters, five dash-separated groups, the first
     * of 8 and the last of 12 characters. The 32-character dash-free values from generateUuid do
     * not pass this check.
     */
    public static boolean isUuid(String maybeUuid) {

        if (maybeUuid == null) {
            return false;
        }

        boolean isUuid = false;
        try {
            if (maybeUuid.length() == 36) {
                String[] parts = maybeUuid.split("-");
                if (parts.length == 5 && parts[0].length() == 8 && parts[4].length() == 12) {
                    isUuid = true;
                }
            }
        } catch (Exception e) {
        }

        return isUuid;
    }

    public static void resetUuid() {
        uuid = null;
    }

    /**
     * Returns the installation id, resolving it once per process in this order: a server-assigned
     * id in the non-cloud store, the stored RI_UUID in the extension store, a non-synced id in the
     * non-cloud store, and finally a newly generated id.
     */
    public static String getUuid() {
        if (uuid == null) {
            synchronized (Utility.class) {
                // "---" marks a missing entry; a server-assigned id wins even over an existing
                // RI_UUID, is copied into the extension store and then removed so the migration
                // happens once.
                String tmpUuid = getPrefsString("com.taltavik.non_cloud_prefs", "uidFromServer", "---");

                if (!tmpUuid.equals("---")) {
                    putExtensionString("RI_UUID", tmpUuid);
                    uuid = tmpUuid;
                    removePrefsEntry("com.taltavik.non_cloud_prefs", "uidFromServer");
                    return uuid;
                }

                // An id already saved in the extension store is used as is.
                uuid = getExtensionString("RI_UUID", null);

                if (uuid == null) {

                    // A non-synced id kept in the non-cloud store is moved into the extension
                    // store the same way as the server id.
                    tmpUuid = getPrefsString("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID", "---");
                    if (!tmpUuid.equals("---")) {
                        putExtensionString("RI_UUID", tmpUuid);
                        uuid = tmpUuid;
                        removePrefsEntry("com.taltavik.non_cloud_prefs", "RI_NON_SYNCED_RI_UUID");
                        return uuid;
                    }

                    // Without any stored id a new one is generated and persisted, so later
                    // launches find it under RI_UUID.
                    String newUuid = generateUuid("");
                    putExtensionString("RI_UUID", newUuid);
                    uuid = newUuid;
                }
            }
        }
        return uuid;
    }

    /**
     * Returns a random UUID with its dashes removed, 32 hex characters.
     */
    public static String generateUuid(String fallbackVal) {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            // If UUID generation throws, the hash of the fallback text plus random digits is used
            // instead.
            return hashString(fallbackVal + randomString(100)) + "";
        }
    }

    /**
     * Days between the stored firstLaunchDate and today, both as dd_MM_yyyy; with no stored date
     * today is used, giving "0".
     */
    public static String getDaysSinceFirstLaunch() {
        String d1 = getDateStamp();
        String firstLaunchDate = getExtensionString("firstLaunchDate", d1);
        SimpleDateFormat sdformat = new SimpleDateFormat("dd_MM_yyyy");
        Date d2 = null;
        try {
            d2 = sdformat.parse(firstLaunchDate);
            Date d12 = sdformat.parse(d1);
            long diff = d12.getTime() - d2.getTime();
            // Rounding absorbs clock shifts: 47 hours apart gives 1.96 days, rounded to "2".
            return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1)) + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "0";
    }

    /**
     * Position-sensitive hash over single-character strings starting at 17. For "ab": 17*31+97 =
     * 624, then 624*31+98 = 19442.
     */
    public static int hashString(String s) {
        int _hash = 17;
        for (int i = 0; i < s.length(); i++) {
            _hash = _hash * 31 + s.substring(i, i + 1).hashCode();
        }
        // Negative sums are negated so the result is usually non-negative.
        return _hash < 0 ? -_hash : _hash;
    }

    /**
     * Asks the consent manager for installed apps; on any exception this app's own package name is
     * returned instead.
     */
    public static String getInstalledApps() {
        try {
            return ExtensionManager.consentManager.getInstalledApps();
        } catch (Exception e) {
            e.printStackTrace();
            return getPackageName2();
        }

    }

    /**
     * A Gdx build takes the package name from AppInfo.manifest; other builds ask the activity.
     */
    public static String getPackageName2() {

        if (BuildFlags.isGdxBuild()) {
            return AppInfo.manifest.packageName;
        }

        Context context = (Context) ExtensionManager.activity;
        return context.getPackageName();
    }

    /**
     * Version code as text from the manifest on Gdx builds, otherwise from PackageManager; "-1"
     * when the lookup fails.
     */
    public static String getAppVersionCode() {

        if (BuildFlags.isGdxBuild()) {
            return AppInfo.manifest.versionCode;
        }

        int versionCode = -1;
        try {
            Context context = (Context) ExtensionManager.activity;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode + "";
    }

    /**
     * Version name from PackageManager, or "" on failure; a null name becomes the text "null"
     * through the string concatenation.
     */
    public static String getAppVersionName() {

        String versionName = "";
        try {
            Context context = (Context) ExtensionManager.activity;
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName + "";
    }

    /**
     * Builds the parameter map for server requests. Later puts overwrite earlier ones with the
     * same key, so the layering order decides the result: fixed device and app fields,
     * consent-gated ids, remote-config postParam_ values, intent extras, then (with sendPrefs)
     * stored preferences, and last the raw remote-config store.
     */
    public static ParamMap buildPostParams(boolean sendPrefs, String xD) {

        long t1 = System.currentTimeMillis();

        ParamMap jsonPOSTData = new ParamMap();

        // Numeric values are prefixed with "" so they go in as strings.
        jsonPOSTData.put("platform", "android");
        jsonPOSTData.put("appName", "" + Utility.getAppName());
        jsonPOSTData.put("appVersion", "" + Utility.getAppVersionCode());
        jsonPOSTData.put("screenWidth", "" + Utility.getScreenWidth());
        jsonPOSTData.put("screenHeight", "" + Utility.getScreenHeight());
        jsonPOSTData.put("gameScreenWidth", "" + Utility.getGameScreenWidth());
        jsonPOSTData.put("gameScreenHeight", "" + Utility.getGameScreenHeight());
        jsonPOSTData.put("version", Utility.getExtensionVersion());
        jsonPOSTData.put("customUA", "" + Utility.getDeviceDescription());
        jsonPOSTData.put("deviceModelName", Utility.getDeviceName());
        jsonPOSTData.put("deviceRam", "" + Utility.getDeviceRamGb());
        String launchCount = Utility.getExtensionString("launchCount", "1");
        jsonPOSTData.put("launchCount", launchCount);
        jsonPOSTData.put("appVersionName", "" + Utility.getAppVersionName());
        jsonPOSTData.put("notificationSignature", NotificationSigner.getSignature(null));
        jsonPOSTData.put("packageName", Utility.getPackageName2());
        jsonPOSTData.put("buildType", Utility.getBuildType());
        jsonPOSTData.put("deviceModel", Utility.getModel());
        jsonPOSTData.put("osVersion", android.os.Build.VERSION.RELEASE);
        // isMinimalized is sent twice, here and as isChildDirectedGame below.
        jsonPOSTData.put("isMinimalized", ExtensionManager.consentManager.isMinimalized());
        jsonPOSTData.put("trackingParam", Utility.getTrackingFlag());
        jsonPOSTData.put("deviceLanguage", Utility.getLanguage2());
        jsonPOSTData.put("day_num", ExtensionManager.getDayNumber());
        jsonPOSTData.put("installed_apps", Utility.getInstalledApps());
        jsonPOSTData.put("installation_id", Utility.getUuid());
        jsonPOSTData.put("notification_id", ExtensionManager.getNotificationId());

        jsonPOSTData.put("user_pseudo_id_firebase", Analytics.getUserPseudoId());

        jsonPOSTData.put("appsFlyerID", AppsFlyerHelper.getAppsFlyerId());
        try {

            jsonPOSTData.put("isChildDirectedGame", ExtensionManager.consentManager.isMinimalized());
        } catch (Exception e) {

        }

        // Optional fields are added only when present, so the server sees the key missing rather
        // than null.
        if (ExtensionManager.installTimestamp != null) {
            jsonPOSTData.put("install_timestamp", ExtensionManager.installTimestamp);
        }
        String telephony_country = getCountryIso();
        jsonPOSTData.put("telephony_country", telephony_country == null ? "not_available" : telephony_country);

        // Device-level ids are added only with user consent.
        if (ExtensionManager.userConsent) {
            jsonPOSTData.put("android_id", Utility.getAndroidId());
            jsonPOSTData.put("appSet_id", ExtensionManager.getDeviceAdId());
            jsonPOSTData.put("deviceUID", "" + getDeviceUid());
        }

        try {
            // A non-empty pending message on a minimalized build replaces deviceUID, overriding
            // the consent-gated value set just above.
            if (!ExtensionManager.pendingMessage.equals("") && ExtensionManager.consentManager.isMinimalized()) {

                jsonPOSTData.put("deviceUID", ExtensionManager.pendingMessage);

            }
        } catch (Exception e) {

        }

        try {
            if (ExtensionManager.getInstallerPackage() != null) {
                jsonPOSTData.put("installedFromSource", ExtensionManager.getInstallerPackage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {

            // Remote-config keys starting with "postParam_" are sent with the prefix removed;
            // "postParam_level" becomes "level".
            Set<String> s = RemoteConfig.getKeysWithPrefix("postParam_");
            for (String key : s) {
                String value = RemoteConfig.getValue(key);
                jsonPOSTData.put(key.replace("postParam_", ""), value);
            }
        } catch (Exception e) {
            Logger.log("Failed to append Remote config post params");
        }

        // Append intent extras
        try {
            // Intent extras come after the remote-config values and so override them on matching
            // keys.
            for (Object key : ExtensionManager.idsDictHolder.keys()) {
                String value = ExtensionManager.idsDictHolder.get(key).toString();
                jsonPOSTData.put(key.toString(), value);
            }
        } catch (Exception e) {
            Logger.log("Failed to append intent extras post param");
        }

        Map<String, Object> prefs = new HashMap<String, Object>();

        // Stored extension values are copied unless listed by getIgnoredKeys; they may override
        // any field set earlier.
        if (sendPrefs) {
            SharedPreferences sp = Utility.getExtensionPrefs();
            prefs.putAll(sp.getAll());
            Set<Map.Entry<String, Object>> entries = prefs.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (entry != null && entry.getKey() != null) {
                    if (!Utility.getIgnoredKeys().contains(entry.getKey())) {
                        jsonPOSTData.put(entry.getKey(), entry.getValue());
                    } else {
                        android.util.Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        }
        // The working map is emptied before loading the app-named store.
        if (sendPrefs) {
            SharedPreferences sp = getAppPrefs(true);
            prefs.clear();
            prefs.putAll(sp.getAll());
            Set<Map.Entry<String, Object>> entries = prefs.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (entry != null && entry.getKey() != null) {
                    if (!Utility.getIgnoredKeys().contains(entry.getKey())) {
                        jsonPOSTData.put(entry.getKey(), entry.getValue());
                    } else {
                        android.util.Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        }

        // The non-cloud store is merged into the working map before its entries are copied, with
        // the same ignore list.
        if (sendPrefs) {
            SharedPreferences sp = getPrefs("com.taltavik.non_cloud_prefs");
            prefs.putAll(sp.getAll());
            Set<Map.Entry<String, Object>> entries = prefs.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (entry != null && entry.getKey() != null) {
                    if (!Utility.getIgnoredKeys().contains(entry.getKey())) {
                        jsonPOSTData.put(entry.getKey(), entry.getValue());
                    } else {
                        android.util.Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        }

        // The remote-config store is applied last and without the ignore list, so its values win
        // over every earlier source.
        Map<String, String> remoteConfigParams = new HashMap<>();
        try {
            SharedPreferences sp = getPrefs("_remote_config_");
            prefs.clear();
            prefs.putAll(sp.getAll());
            Set<Map.Entry<String, Object>> entries = prefs.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if (entry != null && entry.getKey() != null) {
                    // remote config values are sent unfiltered
                    jsonPOSTData.put(entry.getKey(), entry.getValue());
                    remoteConfigParams.put(entry.getKey(), (String) entry.getValue());
                }
            }
        } catch (Exception e) {
        }

        // disable tracking params for test devices
        try {
            // Keys are collected first so entries can be removed while iterating; any key
            // ExtensionManager marks for test devices is removed.
            Object[] keys = jsonPOSTData.keys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (ExtensionManager.isTestDevice(key)) {
                    jsonPOSTData.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Build time in milliseconds is logged and added to InitTracker's request timing.
        Log.d("initTracker", (System.currentTimeMillis() - t1) + "");
        InitTracker.addRequestTime((System.currentTimeMillis() - t1));
        return jsonPOSTData;
    }

    /**
     * URL-encodes every key and value with UTF-8 and joins them as form data, each pair prefixed
     * with "&": {a:1, b:"x y"} gives "&a=1&b=x+y", and an empty map gives "".
     */
    public static String encodeParams(ParamMap p) {
        long t1 = System.currentTimeMillis();

        String params = "";

        for (Object key : p.keys()) {
            try {
                // A pair that fails to encode is printed and left out while the others are kept;
                // the elapsed time goes to InitTracker.
                params = params + "&"
                        + URLEncoder.encode((String) key, "UTF-8")
                        + "=" + URLEncoder.encode("" + p.get(key), "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        InitTracker.addEncodeTime(System.currentTimeMillis() - t1);
        return params;
    }

    /**
     * True when the calling thread's Looper is the main Looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when already on the main thread, so the task completes before this returns;
     * otherwise it is posted to the activity's UI thread and runs later.
     */
    public static void runOnMainThread(Runnable runnable) {
        boolean fromUI = Utility.isMainThread();
        if (fromUI) {
            runnable.run();
        } else {
            Activity a = (Activity) ExtensionManager.activity;
            a.runOnUiThread(runnable);
        }
    }

    public static void runOnUiThread2(Runnable runnable) {
        if (Utility.isMainThread()) {
            runnable.run();
        } else {
            Activity a = (Activity) ExtensionManager.activity;
            a.runOnUiThread(runnable);
        }
    }

    /**
     * Shows a toast on the main thread with a space before the message; len is in milliseconds.
     */
    public static void showToast(final String msg, final int len) {
        Runnable runnable = new Runnable() {
            public void run() {
                Context context = (Context) ExtensionManager.activity;
                int duration = Toast.LENGTH_LONG;
                // 2000 maps to the short length, 4000 to the long one, 3000 is passed through
                // unchanged as the duration, and any other value uses the long length.
                if (len == 2000) {
                    duration = Toast.LENGTH_SHORT;
                } else if (len == 4000) {
                    duration = Toast.LENGTH_LONG;
                } else if (len == 3000) {
                    duration = 3000;
                }
                Toast toast = Toast.makeText(context, " " + msg, duration);
                toast.show();
            }
        };
        Utility.runOnMainThread(runnable);
    }

    /**
     * True when an active network reports itself connected; needs a live activity.
     */
    public static boolean isNetworkConnected() {
        Activity a = (Activity) ExtensionManager.activity;
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * True only when the active network is Wi-Fi; any exception yields false.
     */
    public static boolean isWifiConnected() {
        boolean response = false;
        try {
            Activity a = (Activity) ExtensionManager.activity;
            ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                response = true;

            }
        } catch (Exception e) {

        }
        return response;
    }

    /**
     * Real display width in pixels, minus the side cutout width on Android 10 and later when the
     * display has a cutout.
     */
    public static int getScreenWidth() {
        getGameScreenWidth();
        DisplayMetrics dm = null;
        int screenWidth;
        try {
            dm = new DisplayMetrics();
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            if (Build.VERSION.SDK_INT >= 29
                    && ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout() != null) {
                int cutoutWidth;
                // A zero-width left cutout rectangle means the cutout is on the right, so the
                // right rectangle's width is subtracted.
                if (((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                        .getBoundingRectLeft().width() == 0) {//right side cutout
                    cutoutWidth = ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                            .getBoundingRectRight().width();
                } else {//left side cutout
                    cutoutWidth = ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                            .getBoundingRectLeft().width();
                }
                // Example: a 2400-pixel real width with an 80-pixel side cutout gives 2320.
                screenWidth = dm.widthPixels - cutoutWidth;
            } else {
                screenWidth = dm.widthPixels;
            }
        } catch (Exception e) {
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        return screenWidth;
    }

    /**
     * Real display height in pixels, minus the top cutout height on Android 10 and later when a
     * cutout exists; on failure the plain real height is used.
     */
    public static int getScreenHeight() {
        getGameScreenHeight();
        DisplayMetrics dm = null;
        int screenHeight;
        try {
            dm = new DisplayMetrics();
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            if (Build.VERSION.SDK_INT >= 29
                    && ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout() != null) {
                screenHeight = dm.heightPixels - ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout()
                        .getBoundingRectTop().height();
            } else {
                screenHeight = dm.heightPixels;
            }
        } catch (Exception e) {
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels;
        }

        return screenHeight;
    }

    /**
     * Total device memory in gigabytes from ActivityManager.MemoryInfo.totalMem.
     */
    public static float getDeviceRamGb() {

        Activity a = (Activity) ExtensionManager.activity;

        ActivityManager actManager = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        long totalMemory = memInfo.totalMem;
        return bytesToGb(totalMemory);
    }

    /**
     * Divides by 1024 three times: 2147483648 bytes gives 2.0.
     */
    public static float bytesToGb(long bytes) {
        return (bytes / 1024f) / 1024f / 1024f;
    }

    /**
     * Secure ANDROID_ID when the user consented, otherwise an empty string; a lookup failure also
     * gives "".
     */
    public static String getAndroidId() {
        String response = "";
        if (ExtensionManager.userConsent) {
            try {
                response = Settings.Secure.getString(((Context) ExtensionManager.activity).getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Sleeps the calling thread; an interrupt ends the sleep early and is only printed.
     */
    public static void sleepQuietly(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Rounds to the given number of decimals by scaling: 3.14159 with 2 decimals uses factor 100,
     * rounds 314.159 to 314 and returns 3.14.
     */
    public static float roundTo(float value, int decimals) {
        float factor = (int) Math.pow(10.0, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * Build type as reported by the consent manager.
     */
    public static String getBuildType() {
        return ExtensionManager.consentManager.getBuildType();
    }

    /**
     * App name from the Gdx manifest, or the activity's application label resource.
     */
    public static String getAppName() {
        if (BuildFlags.isGdxBuild()) {
            return AppInfo.manifest.appName;
        }

        Context context = (Context) ExtensionManager.activity;
        int appNameRes = context.getApplicationInfo().labelRes;
        String appName = context.getString(appNameRes);

        return appName;
    }

    /**
     * Creates the platform adapter on demand when no consent manager exists yet, then asks it for
     * the device uid.
     */
    public static String getDeviceUid() {
        if (ExtensionManager.consentManager == null) {
            ExtensionManager.consentManager = AdapterFactory.createPlatformAdapter();
        }
        return ExtensionManager.consentManager.getDeviceUid();

    }

    /**
     * Random integer from 0 to n-1; n must be positive or Random throws.
     */
    public static int randomInt(int n) {
        int ret = new Random().nextInt(n);
        return ret;
    }

    /**
     * Deletes children first, since a directory must be empty before its own delete succeeds.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        Logger.log("Deleting " + fileOrDirectory.getPath());

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }

    /**
     * Reads text either from assets or from a file in the app's files directory. Returns null when
     * the local file is missing or reading fails.
     */
    public static String readFile(boolean pickFromAsset, String path) {

        // Gdx builds read through Gdx's file handles instead of the activity.
        if (BuildFlags.isGdxBuild()) {
            return readGdxFileText(pickFromAsset, path);
        }

        String content = null;

        InputStream is = null;
        try {
            File file = ((Context) ExtensionManager.activity).getFilesDir();
            File extFile = new File(file, path);
            byte[] buffer;
            // The asset buffer is sized from available() and filled by a single read.
            if (pickFromAsset) {
                is = ((Context) ExtensionManager.activity).getAssets().open(path);
                buffer = new byte[is.available()];
            } else {
                if (extFile.exists()) {
                    buffer = new byte[(int) extFile.length()];
                    is = new FileInputStream(extFile);
                } else {
                    return null;
                }
            }
            is.read(buffer);
            if (pickFromAsset) {
                content = new String(buffer, "UTF-8");
            } else {
                // Local files are read whole through a Scanner whose "\A" delimiter matches only
                // the start of input, so the whole file is one token; an empty file throws there
                // and yields null.
                Scanner scanner = new Scanner(extFile);
                try {
                    content = scanner.useDelimiter("\\A").next();
                } finally {
                    scanner.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Gdx variant of readFile: assets come from Gdx internal files, local files from Gdx's local
     * storage path.
     */
    public static String readGdxFileText(boolean pickFromAsset, String path) {

        String content = null;

        InputStream is = null;
        try {
            File file = new File(Gdx.files.getLocalStoragePath());
            File extFile = new File(file, path);
            byte[] buffer;
            if (pickFromAsset) {
                is = Gdx.files.internal(path).read();
                buffer = new byte[is.available()];
            } else {
                if (extFile.exists()) {
                    buffer = new byte[(int) extFile.length()];
                    is = new FileInputStream(extFile);
                } else {
                    return null;
                }
            }
            is.read(buffer);
            if (pickFromAsset) {
                content = new String(buffer, "UTF-8");
            } else {
                Scanner scanner = new Scanner(extFile);
                try {
                    content = scanner.useDelimiter("\\A").next();
                } finally {
                    scanner.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Copies an asset to a filesystem path, creating the parent folders and file first; Gdx builds
     * use the Gdx variant.
     */
    public static boolean copyFileFromAssets(String assetPath, String targetPath) {

        if (BuildFlags.isGdxBuild()) {
            return copyGdxFileFromAssets(assetPath, targetPath);
        }

        Logger.log("Utility >>> copyFileFromAssets(" + assetPath + "," + targetPath + ")");
        // A leading "assets/" is stripped so the asset manager gets a path relative to the asset
        // root.
        String path = assetPath.replace("assets/", "");
        // The parent folder is everything before the last "/" of the target path.
        File targetDir = new File(targetPath.substring(0, targetPath.lastIndexOf("/")));
        File targetFile = new File(targetPath);
        if (!targetDir.exists()) {
            try {
                targetDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = ((Context) ExtensionManager.activity).getAssets().open(path);
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until end of stream.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns false if the copy threw; otherwise success is judged only by the target file
        // existing.
        return targetFile.exists();
    }

    /**
     * Same steps as copyFileFromAssets, reading the asset through Gdx's internal file handle.
     */
    public static boolean copyGdxFileFromAssets(String assetPath, String targetPath) {

        Logger.log("Utility >>> copyFileFromAssets(" + assetPath + "," + targetPath + ")");
        String path = assetPath.replace("assets/", "");
        File targetDir = new File(targetPath.substring(0, targetPath.lastIndexOf("/")));
        File targetFile = new File(targetPath);
        if (!targetDir.exists()) {
            try {
                targetDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = Gdx.files.internal(path).read();
            outputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return targetFile.exists();
    }

    /**
     * Downloads a URL to a local file, creating parent folders, and reports success as whether the
     * file exists afterwards.
     */
    public static boolean downloadFile(String urlStr, String file) {

        if (urlStr != null && urlStr.startsWith("http://")) {
            urlStr = urlStr.replace("http://", "https://");
        }

        boolean status = true;
        Logger.log("Utility.java >>> downloadFileFromServer(" + urlStr + ", " + file + ")");

        File targetFile = new File(file);

        HttpURLConnection connection = null;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            URL url = new URL(urlStr);
            URL connectUrl = RedirectTraffic.checkConnection(url);
            connection = (HttpURLConnection) connectUrl.openConnection();

            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();

            targetFile.getParentFile().mkdirs();

            targetFile.createNewFile();

            outputStream = new FileOutputStream(file);

            // Streams in 16 KB chunks until read returns no more bytes.
            byte[] buffer = new byte[16384];

            int length = 0;

            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Any exception sets the result to false; streams and connection are closed in the
            // finally block either way.
            status = targetFile.exists();

        } catch (Exception e) {
            status = false;
            Logger.log("Utility>> Exception while downloading file from server");
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Downloads and decodes an image; returns null on any error, including when the stream is not
     * a decodable bitmap.
     */
    public static Bitmap downloadBitmap(String urlStr) {
        Logger.log("Downloading bitmap:" + urlStr);

        Bitmap bmp = null;

        if (urlStr != null && urlStr.startsWith("http://")) {
            urlStr = urlStr.replace("http://", "https://");
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            URL connectUrl = RedirectTraffic.checkConnection(url);

            connection = (HttpURLConnection) connectUrl.openConnection();

            connection.setDoInput(true);
            // Both connect and read time out after 15 seconds.
            int connectionTimeOutInMS = 15000;
            int readTimeOutInMS = 15000;
            connection.setConnectTimeout(connectionTimeOutInMS);
            connection.setReadTimeout(readTimeOutInMS);
            connection.connect();

            inputStream = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(inputStream);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return bmp;
    }

    /**
     * Parses the text form of a list such as "[a, b]" by dropping the first and last character and
     * splitting on ", ", giving ["a", "b"].
     */
    public static ArrayList parseList(String listString) {

        if (listString == null || listString.equals("[]")) {
            return new ArrayList();
        }

        String temp = listString.substring(1, listString.length() - 1);
        String[] chunks = temp.split(", ");
        // "[]" and null are handled above; an empty interior also yields an empty list rather than
        // one empty string.
        if (chunks.length == 1 && chunks[0].isEmpty()) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(chunks));
    }

    /**
     * Angle of the vector from the first point to the second, with the sign flipped: (0,0) to
     * (1,1) gives -45.
     */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        return -angleDegrees(x2 - x1, y2 - y1);
    }

    public static float angleDegrees(float dx, float dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public static void openStore(String urlStr) {

        if (urlStr != null && urlStr.startsWith("http://")) {
            urlStr = urlStr.replace("http://", "https://");
        }

        try {
            Context context = (Context) ExtensionManager.activity;
            // The URL goes through RedirectTraffic before parsing, like the other network helpers.
            urlStr = RedirectTraffic.checkConnectionUri(urlStr);

            Uri outUri = Uri.parse(urlStr);
            Intent i = new Intent(Intent.ACTION_VIEW, outUri);

            ComponentName targetPkg = findMarketComponent(urlStr, i);

            if (targetPkg != null) {
                i.setComponent(targetPkg);
            }

            context.startActivity(i);

        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

    }

    public static ComponentName findMarketComponent(String urlStr, Intent i) {
        try {
            if (urlStr.contains("market://")) {
                Context context = (Context) ExtensionManager.activity;
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> apps = pm.queryIntentActivities(i, 0);
                for (ResolveInfo app : apps) {
                    String pName = app.activityInfo.applicationInfo.packageName;
                    if (pName.contains("android")) {
                        ComponentName cn = new ComponentName(pName, app.activityInfo.name);
                        return cn;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Country code from the mobile network first, then from AppInitConfig upper-cased; may return
     * null or an empty string when neither has one.
     */
    public static String getCountryCode() {
        System.out.println("<<Permission>> Asking for location");
        String countryCode = getCountryIso();
        if (countryCode != null) {
            return countryCode;
        }
        System.out.println("<<Permission>> Asking for location via app init config...");
        countryCode = AppInitConfig.getInstance().getCountry();

        if (countryCode != null && !countryCode.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..." + countryCode);
            return countryCode.toUpperCase();
        }
        return countryCode;
    }

    /**
     * Cached worker-statistics store from getWorkerStatsPrefs, reset to null by resetState.
     */
    public static SharedPreferences wPrefs;

    /**
     * Opens the app-named store once; the name comes from the "appNameKey" intent extra if
     * present, else the app label.
     */
    public static SharedPreferences getAppPrefs(boolean shouldCreate) {
        if (prefs == null) {
            String name = null;
            if (ExtensionManager.idsDictHolder.containsKey("appNameKey")) {
                name = ExtensionManager.idsDictHolder.get("appNameKey").toString();
            } else {
                name = Utility.getAppName();
            }
            // Spaces become underscores, so an app called "My Game" gets the store name suffix
            // "My_Game".
            name = name.replace(" ", "_");
            prefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik." + name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Opens the extension store once through the activity and caches it until resetState.
     */
    public static SharedPreferences getExtensionPrefs() {
        if (extensionPrefs == null) {
            extensionPrefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        }
        return extensionPrefs;
    }

    /**
     * Semicolon-separated device description sent as customUA; the brand runs straight into
     * "Android" with no separator.
     */
    public static String getDeviceDescription() {
        return Build.MODEL + "; " + Build.BRAND + "Android; " + Build.DEVICE + "; " + Build.MANUFACTURER + "; " + Build.VERSION.SDK_INT;
    }

    /**
     * Avoids repeating the maker: model "Acme X1" with maker "Acme" stays "Acme X1", while model
     * "X1" becomes "Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = getManufacturer();
        String model = getModel();
        if (model.contains(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Milliseconds since ExtensionManager last recorded a resume.
     */
    public static long getElapsedMillis() {
        return System.currentTimeMillis() - ExtensionManager.lastResumeTime;
    }

    /**
     * Adds the time since the last resume to the stored total and returns the new total: stored
     * 5000 with 2000 elapsed saves and returns 7000. Each call adds the full span since
     * lastResumeTime again, so it belongs once per pause.
     */
    public static long getGameTimeSpent() {
        long temp = Long.parseLong(Prefs.getString("GameTimeSpent", "0"));
        Prefs.putString("GameTimeSpent", "" + (Utility.getElapsedMillis() + temp));
        return temp + Utility.getElapsedMillis();
    }

    /**
     * Returns a longer copy whose extra slots are null; the original array is left as it is.
     */
    public static Object[] growArray(Object[] array, int amount) {
        Object[] newArray = new Object[array.length + amount];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    /**
     * "0" only when the device uid is "NA", otherwise "1", including when the uid is null.
     */
    public static String getTrackingFlag() {
        String uuid = getDeviceUid();

        if (uuid != null && uuid.equals("NA")) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Today's date as dd_MM_yyyy in the default time zone, the same format getDaysSinceFirstLaunch
     * parses.
     */
    public static String getDateStamp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy");
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Short aliases that forward to the longer-named helpers above.
     */
    public static void sleep(int millis) {
        sleepQuietly(millis);
    }

    public static boolean copyAssetFile(String assetPath, String targetPath) {
        return copyFileFromAssets(assetPath, targetPath);
    }

    public static String getPackageName() {
        return getPackageName2();
    }

    public static String getPreference(String prefsKey, String key, String defaultValue) {
        return getPrefsString(prefsKey, key, defaultValue);
    }

    public static void setPreference(String prefsKey, String key, String value) {
        putPrefsString(prefsKey, key, value);
    }

    public static void runNamedTask(String name, Runnable task) {
        logAndRunOnMain(name, task);
    }

    /**
     * The start-up work blocks on network and file waits, so it goes to a thread of its own when
     * called on the main thread.
     */
    public static boolean shouldInitInBackground() {
        return isMainThread();
    }

    /**
     * Applies the server feedback that ExtensionManager.fetchServerFeedback stored (its data keys
     * were handled when the reply arrived, see NetworkResponse): the remote config (online, or
     * cached / offline when the reply came from the cache or the bundled file), then the dynamic
     * offers. Without any reply the remote-config timer applies the cached or default config.
     */
    public static void processServerResponse() {
        JSONObject json = ExtensionManager.serverFeedback;
        if (json == null) return;
        // The cached flag is checked before the bundled flag, so a reply marked as both loads as
        // cached; neither flag means online.
        RemoteConfig.ConfigState state = ExtensionManager.isCachedResponse ? RemoteConfig.ConfigState.cached
                : ExtensionManager.isBundledResponse ? RemoteConfig.ConfigState.offline : RemoteConfig.ConfigState.online;
        try {
            RemoteConfig.loadConfig(json, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Dynamic offers are set up only once; later responses do not rebuild an existing
            // BaseManager.
            if (BaseManager.instance == null) BaseManager.init(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds the time played since the last resume to the stored game time (on pause). */
    public static void saveState() {
        getGameTimeSpent();
    }

    /**
     * Holds one reply: the URL it came from, the body text and the status code or error message.
     * Constructing it has side effects, described below.
     */
    public static class NetworkResponse {
        public String url;
        public String body;
        public String responseCode;

        public NetworkResponse(String url, String body, String responseCode) {
            this.url = url;
            this.body = body;
            this.responseCode = responseCode;
            // apply server-driven data commands carried in any response except the backend manager's
            if (url != null) {
                try {
                    // Only a JSON object body is processed, and replies from the fixed
                    // backend-manager address are excluded; the handlers run in order and each
                    // catches its own errors.
                    if (!url.equals("https://backend.example/BackendManager/BackendManager.php") && body != null && body.trim().startsWith("{")) {
                        JSONObject json = new JSONObject(body);
                        Utility.handleLogData(json);
                        Utility.handleStoreData(json);
                        Utility.handleClearData(json);
                        Utility.handleClearAll(json);
                        Utility.handleUserProperties(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
