/*
 * Posts one analytics payload to a server as WorkManager background work and reports which payload
 * went through. The caller's input data supplies the payload under DATA, plus URL, REQUEST_PARAMS,
 * SCHEDULE_TIME and optional connection and read timeouts. doWork appends the URL-encoded payload,
 * the caller's tags, the request time and the schedule time to the parameters and posts them
 * through NetworkHelper. The output DATA holds the original payload only when the reply is JSON
 * with response equal to "ok", and "Failed" otherwise. The worker always returns success, so
 * WorkManager never retries it, and callers judge the outcome from the output.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.URLEncoder;
import java.util.Set;

import analytics.AnalyticsLogger;
import analytics.NetworkHelper;

import org.json.JSONObject;

public class AnalyticsUploadWorker extends Worker {

    public boolean uploadCancelled = false;

    public AnalyticsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // The payload is published as progress so observers can see which data this worker holds
        // while it runs; doWork clears it at the end.
        String data = getInputData().getString("DATA");
        Data output = new Data.Builder()
                .putString("DATA", data)
                .build();
        setProgressAsync(output);
    }

    @Override
    public void onStopped() {
        AnalyticsLogger.log("Worker Stopped..."+getId(), "UploadWorker", "Error");
    }


    @NonNull
    @Override
    public Result doWork() {

        AnalyticsLogger.log("Starting to upload data..", "UploadWorker");
        String inputData = getInputData().getString("DATA");
        // Sentinel result, replaced only after the server confirms the upload.
        String upData = "Failed";

        try {
            // If DATA is missing, getBytes() throws here, the outer catch logs it, and the output
            // stays "Failed".
            AnalyticsLogger.log("Uploading :-"+inputData.getBytes().length+" Bytes Starting at "+getInputData().getString("SCHEDULE_TIME"), "UploadWorker");
            String params = "";
            params += getInputData().getString("REQUEST_PARAMS");
            params += "&data=" + URLEncoder.encode(inputData, "UTF-8");
            Set<String> tags = getTags();
            // WorkManager tags each request with the worker class name; removing it leaves only
            // caller tags, so tags {this class, "daily"} give
            // "&requestSource=uploadWorker[daily]".
            tags.remove(this.getClass().getName());
            params += "&requestSource=uploadWorker" + tags;
            params += "&requestTime=" + System.currentTimeMillis();
            String scheduleTime = getInputData().getString("SCHEDULE_TIME");
            params += "&scheduleTime=" + scheduleTime;
            params += "&simplifiedJSONResponse=true";

            // Both timeouts default to 30000 ms when the caller does not supply them.
            String response = NetworkHelper.postRequest(getInputData().getString("URL"), getInputData().getInt("CONNECTION_TIMEOUT",30000), getInputData().getInt("RESPONSE_READ_TIMEOUT",30000), params, "POST");
            // A null reply, or any reply containing the text "error", skips parsing and leaves the
            // result "Failed".
            if (response != null && !response.contains("error"))
            {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Only an exact "ok" counts; a reply without a response field or with any
                    // other value keeps "Failed".
                    if (jobj.has("response") && jobj.getString("response").equals("ok")) {
                        upData = getInputData().getString("DATA");
                    }
                } catch (Exception e)
                {
                    AnalyticsLogger.log("Response not valid");
                    e.printStackTrace();
                }

                AnalyticsLogger.log("Processed.."+upData, "UploadWorker");
            }

        } catch (Exception e) {
            AnalyticsLogger.log("Exception in sending data...", "UploadWorker", "Error");
            try
            {
                e.printStackTrace();
            } catch (Exception ex)
            {
                AnalyticsLogger.log("Exception in sending data...", "UploadWorker", "Error");
            }
        }
        // Empty progress replaces the payload published in the constructor.
        setProgressAsync(new Data.Builder().build());

        // Success is returned even on failure, so the output DATA is the only signal: the payload
        // or "Failed".
        return Result.success(new Data.Builder().putString("DATA", ""+upData).build());
    }
}
