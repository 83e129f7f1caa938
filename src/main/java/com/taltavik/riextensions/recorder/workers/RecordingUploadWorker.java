/*
 * Each run reads the url, extra form parameters and byte budget from its input data, lists the
 * recorder folder, sorts it by file name and posts the files one at a time, deleting each
 * acknowledged file. Afterwards it stores the run's time under recorder_lastUploadTime.
 */
package com.taltavik.riextensions.recorder.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import analytics.NetworkHelper;
import app.util.Prefs;

/**
 * Uploads the session recorder's files (files/recorderData, written by RecordingManager) to the
 * recorder server, oldest launch first, up to max_upload_bytes per run. A file is deleted only
 * after the server answers {"response":"ok"}; if any file fails the work is retried.
 */
public class RecordingUploadWorker extends Worker {

    public static final String DIR = "recorderData";

    public RecordingUploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String url = getInputData().getString("url");
        if (url == null) {
            // Without a url the work ends as failed and is not retried.
            return Result.failure();
        }
        String requestParams = getInputData().getString("requestParams");
        long maxBytes = getInputData().getLong("max_upload_bytes", 5000000L);
        File[] files = new File(getApplicationContext().getFilesDir(), DIR).listFiles();
        if (files == null || files.length == 0) {
            return Result.success();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });
        long sent = 0;
        boolean allOk = true;
        for (File file : files) {
            // Empty files are skipped. A file that would go over the budget is skipped only once
            // something has been sent, so the first file goes out even if it is larger: with a
            // budget of 5,000,000 and a first file of 6,000,000 bytes, it is sent and every later
            // non-empty file is skipped. Skipped files don't mark the run as failed; they wait for
            // a later run.
            if (file.length() == 0 || sent + file.length() > maxBytes && sent > 0) {
                continue;
            }
            if (isStopped()) {
                // When the work is stopped, retry gives the remaining files another run.
                return Result.retry();
            }
            try {
                String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // A null requestParams leaves the body starting with "&fileName=".
                String params = (requestParams == null ? "" : requestParams)
                        + "&fileName=" + URLEncoder.encode(file.getName(), "UTF-8")
                        + "&data=" + URLEncoder.encode(data, "UTF-8");
                String response = NetworkHelper.postRequest(url, 30000, 30000, params, "POST");
                if (response != null && "ok".equals(new JSONObject(response).optString("response"))) {
                    sent += file.length();
                    file.delete();
                } else {
                    allOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                allOk = false;
            }
        }
        try {
            // The time is stored even when some uploads failed.
            Prefs.putString("recorder_lastUploadTime", "" + System.currentTimeMillis());
        } catch (Exception ignore) {
        }
        return allOk ? Result.success() : Result.retry();
    }
}
