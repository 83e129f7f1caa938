package cloudsync;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.spaghetti.fast.intercept.RedirectTraffic;
import com.taltavik.riextensions.cloudsync2.CloudSyncWorker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.util.Utility;
import params.ParamMap;

/**
 * The cloud-sync request. It POSTs (form encoded) to CloudSyncFileConfig.cloudSyncUrl the app's
 * request parameters and the sync fields: cloudSyncSpot, initialSync, signIn, signOut, source
 * (after a conflict: "device" or "cloud"), realUserDataTableId and env (tester restore),
 * amazonData / googleData / facebookData (profile of a new sign-in), amazonStorage / googleStorage /
 * facebookStorage (sign-ins kept on this device) and data (the base64 save zip of this device,
 * CloudSyncStorage). The reply is JSON with "status": ok, latestDataPresentOnServer (with "url"
 * and "filesize" of the cloud save zip), multipleDevicesDetected (with
 * "playerInfo": {currentData, cloudData}), clearStorage, updateRequired ("title", "message");
 * "installation_id" and "userPK" may come with any of them.
 * Uploads on pause run in CloudSyncWorker.
 */
public class CloudSyncClient {

    public static final String WORK_NAME = "CLOUD_SYNC_WORKER";

    /** When the last upload was answered (ms), for the pause-upload threshold. */
    public static long lastUploadTime;

    public static void startSync(String logPrefix) {
        CloudSyncManager.syncAttempts++;
        Log2.logInfo(logPrefix + "startSync attempt " + CloudSyncManager.syncAttempts, CloudSyncClient.class);
    }

    /**
     * Upload on pause: queues CloudSyncWorker (replacing a queued one) after workerDelay seconds,
     * unless the last upload is more recent than uploadTimeThreshold seconds.
     */
    public static void pauseSync() {
        long now = System.currentTimeMillis();
        if (lastUploadTime > 0 && now - lastUploadTime < CloudSyncManager.uploadTimeThreshold * 1000L) {
            Log2.logInfo("pauseSync skipped: last upload " + (now - lastUploadTime) + " ms ago", CloudSyncClient.class);
            return;
        }
        Context context = Log2.context();
        if (context == null) {
            return;
        }
        try {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CloudSyncWorker.class)
                    .setInputData(workerInput())
                    .addTag(WORK_NAME)
                    .setInitialDelay(Math.max(0, CloudSyncManager.workerDelay), TimeUnit.SECONDS)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build();
            WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
            Log2.logInfo("pauseSync: worker queued", CloudSyncClient.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The input of a pause upload: the sync URL and the request's parameters, built now. */
    public static Data workerInput() {
        PrefsEvent pause = new PrefsEvent();
        pause.pauseSync = true;
        return new Data.Builder()
                .putString("url", CloudSyncFileConfig.cloudSyncUrl)
                .putString("requestParams", buildParams(pause))
                .putBoolean("isDebugBuild", CloudSyncSettings.printDebugs)
                .build();
    }

    /** Sends one request of the running app and answers the reply (null without one). */
    public static String sendSyncRequest(PrefsEvent request, String logPrefix) throws Exception {
        ArrayList data = new ArrayList();
        // a tester's restore and taking the cloud's data upload nothing
        if (request.realUserDataTableId <= 0 && !"cloud".equals(request.source)) {
            data.add(CloudSyncStorage.getSyncData(Log2.context(), logPrefix));
        }
        return sync(CloudSyncFileConfig.cloudSyncUrl, buildParams(request), data, logPrefix, request);
    }

    /** The form parameters of a request, without the data. */
    public static String buildParams(PrefsEvent request) {
        attachStoredSignIns(request);
        ParamMap params;
        try {
            params = Utility.buildParams(false);
        } catch (Throwable e) {
            // the app's parameters need the running app; a worker still sends the installation
            params = new ParamMap();
            try {
                params.put("installation_id", Utility.getUuid());
            } catch (Throwable noUuid) {
                noUuid.printStackTrace();
            }
        }
        params.put("cloudSyncSpot", request.getSpot());
        params.put("initialSync", "" + request.initialSync);
        params.put("signIn", "" + request.signInResult);
        params.put("signOut", "" + request.signOut);
        if (request.source != null) {
            params.put("source", request.source);
        }
        if (request.realUserDataTableId > 0) {
            params.put("realUserDataTableId", "" + request.realUserDataTableId);
            params.put("env", request.environment);
        }
        putJson(params, "amazonData", request.amazonData);
        putJson(params, "googleData", request.googleData);
        putJson(params, "facebookData", request.facebookData);
        putJson(params, "amazonStorage", request.amazonStorage);
        putJson(params, "googleStorage", request.googleStorage);
        putJson(params, "facebookStorage", request.facebookStorage);
        String providers = CloudSyncManager.getSignedInProviders();
        if (providers != null) {
            params.put("signedInProviders", providers);
        }
        return Utility.encodeParams(params);
    }

    static void putJson(ParamMap params, String key, Object json) {
        if (json != null) {
            params.put(key, json.toString());
        }
    }

    /** The sign-ins kept on this device ("---" = none) go with every request. */
    public static void attachStoredSignIns(PrefsEvent request) {
        try {
            if (request.amazonStorage == null) {
                request.amazonStorage = storedJson(CloudSyncManager.getAmazonStorage());
            }
            if (request.googleStorage == null) {
                request.googleStorage = storedJson(CloudSyncManager.getGoogleStorage());
            }
            if (request.facebookStorage == null) {
                request.facebookStorage = storedJson(CloudSyncManager.getFacebookStorage());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static org.json.JSONObject storedJson(String stored) {
        if (stored == null || stored.equals("---") || stored.isEmpty()) {
            return null;
        }
        try {
            return new org.json.JSONObject(stored);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * POSTs params plus the data (first element, "data") to url and answers the reply body, or
     * null when there is no answer. A reply to an upload is noted as the last upload time.
     */
    public static String sync(String url, String postParams, ArrayList data, String logPrefix, PrefsEvent request) {
        HttpURLConnection connection = null;
        try {
            String body = postParams;
            if (data != null && !data.isEmpty() && data.get(0) != null) {
                body = body + "&data=" + URLEncoder.encode(data.get(0).toString(), "UTF-8");
            }
            connection = (HttpURLConnection) RedirectTraffic.checkConnection(new URL(url)).openConnection();
            connection.setConnectTimeout(CloudSyncManager.connectTimeOut);
            connection.setReadTimeout(CloudSyncManager.readTimeOut);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != 200) {
                Log2.logInfo(logPrefix + "sync HTTP " + status, CloudSyncClient.class);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
            in.close();
            if (data != null && !data.isEmpty()) {
                lastUploadTime = System.currentTimeMillis();
            }
            String text = reply.toString("UTF-8");
            Log2.logInfo(logPrefix + "sync reply " + text, CloudSyncClient.class);
            return text;
        } catch (Exception e) {
            Log2.logInfo(logPrefix + "sync failed " + e, CloudSyncClient.class);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
