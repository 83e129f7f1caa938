/*
 * A WorkManager worker that posts one notification ping to the url in its input data. It sends
 * requestParams plus the URL-encoded payload, its tags, the schedule time and a flag asking for a
 * simple JSON reply. The work is retried unless the server answers with JSON whose response field
 * is "ok".
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URLEncoder;
import java.util.Set;

import analytics.NetworkHelper;

import org.json.JSONObject;

public class NotificationPingWorker extends Worker {
    public NotificationPingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        System.out.println("<<NotificationPingWorker>>Starting to upload data..");
        String payload = getInputData().getString("payload"), params = null;
        // Retry is the default; only an "ok" reply switches the result to success.
        Result result = Result.retry();
        try {

            System.out.println("<<NotificationPingWorker>>Uploading :-" + getInputData().getString("url") + getTags());
            params = getInputData().getString("requestParams");
            // A null payload makes encode throw, which leaves the result as retry.
            params += "&payload=" + URLEncoder.encode(payload, "UTF-8");

            Set<String> tags = getTags();
            // WorkManager tags each worker with its class name by default; removing that tag
            // leaves only the caller's tags, sent in Set form, e.g.
            // "requestSource=uploadWorker[a]".
            tags.remove("com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker");

            params += "&requestSource=uploadWorker" + tags;
            params += "&workerScheduleTime=" + getInputData().getString("scheduleTime");
            params += "&simplifiedJSONResponse=true";
            System.out.println("<<NotificationPingWorker>> Sending Request: " + params);
            String response = NetworkHelper.postRequest(getInputData().getString("url"), 30000, 30000, params, "POST");
            System.out.println("<<NotificationPingWorker>> Response: " + response);
            if (response != null) {
                try {
                    JSONObject res = new JSONObject(response);
                    // A null, non-JSON or non-ok reply keeps the result as retry, so WorkManager
                    // runs the work again later.
                    if (res.has("response") && res.getString("response").equals("ok")) {
                        result = Result.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            result = Result.retry();
        }
        return result;
    }
}
