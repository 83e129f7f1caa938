/*
 * A WorkManager worker that posts a legacy impression ping. It adds
 * eventName=notificationImpressionLegacy to the request parameters, along with the encoded
 * payload, tags and schedule time. The response is only logged, so any request that completes
 * without an exception counts as success.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URLEncoder;
import java.util.Set;

import analytics.NetworkHelper;

public class NotificationPingWorkerLegacy extends Worker {
    public NotificationPingWorkerLegacy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        System.out.println("<<ALARM>>Starting to upload data..");
        String responseString, payload = getInputData().getString("payload");

        try {
            System.out.println("<<ALARM>>Uploading :-" + getInputData().getString("url"));

            String params = getInputData().getString("requestParams");
            params += "&payload=" + URLEncoder.encode(payload, "UTF-8");

            Set<String> tags = getTags();
            // Removes the class-name tag that WorkManager adds by default, leaving only the
            // caller's tags in requestSource.
            tags.remove(NotificationPingWorkerLegacy.class.getName());

            params += "&requestSource=uploadWorker" + tags;
            params += "&workerScheduleTime=" + getInputData().getString("scheduleTime");
            params += "&eventName=notificationImpressionLegacy";

            System.out.println("<<ALARM>> Sending Request: " + params);
            responseString = NetworkHelper.postRequest(getInputData().getString("url"), 30000, 30000, params, "POST");
            System.out.println("<<ALARM>> Response: " + responseString);

        } catch (Exception e) {
            // Any exception, including a null payload in encode, ends the work as failed instead
            // of asking for a retry.
            return Result.failure();
        }
        return Result.success();
    }
}
