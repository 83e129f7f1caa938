/*
 * Fetches app configuration in the background through WorkManager and caches the replies in shared
 * preferences. scheduleFetch enqueues one replaceable job that carries the caller's request string
 * and the app name. doWork joins that string with values that collectParams gathers from several
 * preference files, posts the result to two backend endpoints in turn through postRequest, and
 * stores the JSON replies under appInitializeJson and ServerResponse. The static excludedKeys
 * filter is rebuilt in the constructor and then extended by loadExcludedKeys from a cached
 * paramExcludeList before any key is checked.
 */
package com.taltavik.riextensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.spaghetti.fast.intercept.RedirectTraffic;

import app.extension.ExtensionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.util.Logger;

import app.util.Utility;

import params.ParamFilter;
import params.ParamMap;

public class ServerResponseFetchWorkerTask extends Worker {
    public Context context;
    /**
     * Shared by every instance through getExcludedKeys. Each new worker resets it to the six
     * built-in keys, which collectParams skips in the filtered preference files.
     */
    public static ParamFilter excludedKeys;

    public ServerResponseFetchWorkerTask(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
        excludedKeys = new ParamFilter();
        excludedKeys.add("appInitializeJson");
        excludedKeys.add("iap_dynamic_config");
        excludedKeys.add("promo_action_json");
        excludedKeys.add("DynamicNotificationPayload");
        excludedKeys.add("ServerResponse");
        excludedKeys.add("RI_UUID");
    }

    public static ParamFilter getExcludedKeys() {
        return excludedKeys;
    }

    /**
     * The job is enqueued under a fixed unique name with REPLACE, so a newer call replaces a
     * pending job that has older parameters. The job runs only when the network is connected, and
     * its backoff is linear from 10 seconds.
     */
    public static void scheduleFetch(Context context, String reqParams) {
        try {
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class);
            Data inputData = new Data.Builder()
                    .putString("REQUEST_PARAMS", reqParams)
                    .putString("appName", Utility.getAppName())
                    .build();
            builder.setInputData(inputData);
            builder.setConstraints(new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build());
            builder.setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS);
            OneTimeWorkRequest task = builder.build();
            WorkManager.getInstance(context).enqueueUniqueWork("server_response_fetch_worker", ExistingWorkPolicy.REPLACE, task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same unique name as scheduleFetch, so it cancels a pending fetch no matter which
     * caller scheduled it.
     */
    public static void cancelFetch(Context context) {
        try {
            WorkManager.getInstance(context).cancelUniqueWork("server_response_fetch_worker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every pair is written with a leading "&", so keys a="1" and b="x y" give "&a=1&b=x+y", ready
     * to append to an existing query. Values pass through string concatenation, so a null value is
     * sent as "null". A key whose encoding throws is left out. The order follows keys().
     */
    public final String encodeParams(ParamMap params) {
        String postParamString = "";
        Object[] keys = params.keys();

        for (int i = 0; i < keys.length; i++) {
            try {
                postParamString = postParamString + "&" + java.net.URLEncoder.encode((String) keys[i], "UTF-8") + "=" + java.net.URLEncoder.encode("" + params.get((String) keys[i]), "UTF-8");
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return postParamString;
    }

    /**
     * Reads four sources in this order: the extension file, the per-app file, the non_cloud file
     * and the remote config file. Excluded keys are skipped in the first three, and remote config
     * values are added without the filter. At the end, every key for which
     * ExtensionManager.isTestDevice returns true is dropped.
     */
    public final ParamMap collectParams() {
        // The filter is refreshed from the cached server list before any key is checked against
        // it.
        loadExcludedKeys();
        ParamMap params = new ParamMap();

        Map<String, Object> allPrefs = new HashMap<String, Object>();

        try {
            allPrefs.putAll(getPrefs("com.taltavik.extension").getAll());
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getExcludedKeys().isExcluded(entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            String appName = getInputData().getString("appName");
            SharedPreferences appPrefs = getAppPrefs(appName);
            // Cleared first so the entries from the extension file are not walked a second time.
            allPrefs.clear();
            allPrefs.putAll(appPrefs.getAll());
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getExcludedKeys().isExcluded(entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // allPrefs is not cleared here, so the app-preference entries are walked again
            // together with the non_cloud ones. For a key present in both files, allPrefs keeps
            // the non_cloud value.
            allPrefs.putAll(getPrefs("com.taltavik.non_cloud_prefs").getAll());
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    if (!getExcludedKeys().isExcluded(entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    } else {
                        Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            SharedPreferences riPrefs = getPrefs("_remote_config_");
            allPrefs.clear();
            allPrefs.putAll(riPrefs.getAll());
            for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception ee) {
        }

        try {
            // Loops over a keys array taken before any removal, so removing entries inside the
            // loop does not change what is visited.
            Object[] keys = params.keys();

            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                if (ExtensionManager.isTestDevice(key)) {
                    params.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Sends params as the request body to address and returns the whole reply with its line breaks
     * dropped. It returns null when ExtensionManager.isFirstFocus is set, on a 301 or 302 status,
     * and on any exception. Error statuses also give null, because getInputStream throws for them.
     */
    public final String postRequest(String address, int connectionTimeout, int readTimeout, String params, String requestMethod) {

        if (ExtensionManager.isFirstFocus) {
            return null;
        }

        Logger.log("connection server: " + address);
        try {
            // Plain http addresses are changed to https before the URL is passed to
            // RedirectTraffic.checkConnection. The URL that call returns is the one that is
            // opened.
            String interceptedAddress = address.replace("http://", "https://");
            URL interceptedURL;
            interceptedURL = RedirectTraffic.checkConnection(new URL(interceptedAddress));
            HttpURLConnection conn = (HttpURLConnection) interceptedURL.openConnection();
            conn.setRequestMethod(requestMethod);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);
            // Only logs the pairs. For example "a=1" logs "a ==> 1", and a pair with an empty
            // value such as "a=" is not logged.
            String[] post_data = params.split("&");
            for (int i = 0; i < post_data.length; i++) {
                if (post_data[i].contains("=")) {
                    String[] post_vars = post_data[i].split("=");
                    if (post_vars.length >= 2) {
                        String val = post_vars[1];
                        Logger.log(post_vars[0] + " ==> " + val);
                    }
                }
            }
            // getOutputStream opens the connection, so the body is fully written before the
            // response code is read. The later connect call adds nothing.
            byte[] postData = params.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(postData);
            os.flush();
            os.close();

            conn.connect();

            int responseCode = conn.getResponseCode();
            // A redirect that reaches this point is treated as no reply rather than followed.
            if (((responseCode == HttpURLConnection.HTTP_MOVED_PERM) || (responseCode == HttpURLConnection.HTTP_MOVED_TEMP))) {
                return null;
            }

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            try {
                // readLine strips line terminators, so a reply of several lines comes back as one
                // string.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            Logger.log("Server response: " + response.toString());
            return response.toString();
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fails at once while ExtensionManager.activity is set. Otherwise it posts the same parameter
     * string to two endpoints. Success depends only on the second request returning a body: a
     * reply that cannot be parsed is skipped without caching but still counts as success.
     */
    @NonNull
    @Override
    public Result doWork() {
        if (ExtensionManager.activity != null) {
            return Result.failure();
        }
        String params = "";
        try {
            ParamMap _params = collectParams();
            String uri = "https://backend.example/DynamicConfiguration/AppInitializeConfig/";
            // REQUEST_PARAMS comes first and the encoded map starts with "&". For example "uid=7"
            // plus "&lang=en" gives "uid=7&lang=en&requestSource=server_response_fetch_worker".
            params = getInputData().getString("REQUEST_PARAMS") + encodeParams(_params);
            params += "&requestSource=server_response_fetch_worker";
            String jsonString = postRequest(uri, 30000, 30000, params, "POST");
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // Each cached reply is tagged with isFetchedByWorker and the fetch time in
                    // epoch milliseconds.
                    json.put("isFetchedByWorker", true);
                    json.put("response_timestamp", System.currentTimeMillis());

                    // commit writes synchronously, which is acceptable because doWork runs off the
                    // main thread.
                    getPrefs("com.taltavik.non_cloud_prefs").edit().putString("appInitializeJson", json.toString()).commit();
                    System.out.println("ServerResponseFetchWorkerTask>> Cached AppInit Response");
                } catch (Exception e) {
                }
            }


        } catch (Exception e) {
            return Result.failure();
        }

        try {
            String uri = "https://backend.example/BackendManager/BackendManager.php";

            String jsonString = postRequest(uri, 30000, 30000, params, "POST");
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    json.put("isFetchedByWorker", true);
                    json.put("response_timestamp", System.currentTimeMillis());

                    getPrefs("com.taltavik.non_cloud_prefs").edit().putString("ServerResponse", json.toString()).commit();
                    // Stores the current version name next to ServerResponse, in a separate
                    // commit.
                    getPrefs("com.taltavik.non_cloud_prefs").edit().putString("last_cached_version_name_backendmanager", getVersionName()).commit();
                    System.out.println("ServerResponseFetchWorkerTask>> Cached Server Response");
                } catch (Exception e) {
                }
            }

            // Only the second endpoint decides the result. A null reply from the first endpoint
            // still allows success.
            if (jsonString == null) {
                return Result.failure();
            }

        } catch (Exception e) {
            return Result.failure();
        }

        return Result.success();
    }

    /**
     * Adds each comma-separated name from paramExcludeList in the cached app-init JSON, so "a,b"
     * adds "a" and "b". Names are added exactly as written, without trimming, and no name is ever
     * removed.
     */
    public final void loadExcludedKeys() {
        try {
            JSONObject appInitialize = getCachedAppInit();
            if (appInitialize != null && appInitialize.has("paramExcludeList")) {
                String[] keys = appInitialize.getString("paramExcludeList").split(",");
                for (int i = 0; i < keys.length; i++) {
                    excludedKeys.add(keys[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the manifest label resource. getAppPrefs uses it when no app name came with the
     * input data.
     */
    public final String getAppName() {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * Returns "" when the package lookup fails. A null versionName becomes "null" through
     * concatenation.
     */
    public String getVersionName() {
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + versionName;
    }

    /**
     * Reads the app-init JSON from the extension file. Returns null if the value is absent or is
     * not valid JSON.
     */
    public final JSONObject getCachedAppInit() {
        String val = getPrefs("com.taltavik.extension").getString("appInitializeJson", null);
        if (val != null) {
            try {
                JSONObject json = new JSONObject(val);
                return json;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Every file is opened in private mode, so collectParams and the cache writes share these same
     * files.
     */
    public final SharedPreferences getPrefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * With no name given, the app label is used. Spaces become underscores, so "My Game" maps to
     * the file "com.taltavik.My_Game".
     */
    public final SharedPreferences getAppPrefs(String appName) {
        if (appName == null) {
            appName = getAppName();
        }
        appName = appName.replace(" ", "_");
        return context.getSharedPreferences("com.taltavik." + appName, Context.MODE_PRIVATE);
    }

}
