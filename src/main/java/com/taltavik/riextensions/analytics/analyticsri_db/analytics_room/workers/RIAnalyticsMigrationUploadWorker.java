/*
 * Runs as a WorkManager job that drains a line-per-event cache file, uploading its lines in
 * batches and shrinking the file after each accepted batch. enqueue schedules the single unique
 * job with its URL, parameters, batch size and pause; doWork copies those inputs into fields and
 * calls uploadPendingReports. That method turns the uploaded-lines file into an exclusion set.
 * uploadFromFile then sends one batch through sendEvents, has rewriteCache replace the cache with
 * its unread lines on success, and recurses on the remainder. The job succeeds once the cache is
 * empty and otherwise asks to be retried.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.codec.Base64StringCodec;
import app.download.BuildFlags;
import app.extension.ExtensionManager;
import app.android.AndroidFiles;
import app.android.AssetFileHandle;
import upload.EventUploader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RIAnalyticsMigrationUploadWorker extends Worker {
    /**
     * Filled from input data in doWork; sendEvents appends a request-source parameter to it for
     * each upload.
     */
    public String requestParams;
    public String url;
    /**
     * Batch size, and also the cap on how many lines readLines returns; 1000 applies only when the
     * input data lacks the key.
     */
    public int maxEventsPerRequest = 1000;
    /**
     * Milliseconds paused via BuildFlags.sleep after each batch upload, whether it succeeded or
     * not.
     */
    public int uploadThresholdInMs = 1000;
    public AndroidFiles cacheManager;
    public Base64StringCodec eventStore = new Base64StringCodec();
    public final SharedPreferences preferences;

    public RIAnalyticsMigrationUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        cacheManager = new AndroidFiles(null, new ContextWrapper(context), false);
        preferences = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
    }

    private void log(String msg) {
        System.out.println("MigrationUploadWorker>> " + msg);
    }

    /**
     * The input keys written here must match those read in doWork. With a single unique name and
     * REPLACE, a new call replaces any job already queued or running under that name. The job
     * waits 60 seconds, needs a connected network, and backs off exponentially from 10 seconds on
     * retry; scheduling errors are printed and swallowed.
     */
    public static void enqueue(Context context, String url, String requestString, int maxEventsPerRequest, int uploadThresholdInMs) {

        try {

            OneTimeWorkRequest.Builder dataBuilder = new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class);
            dataBuilder.setInputData(new Data.Builder()
                    .putString("REQUEST_PARAMS", requestString)
                    .putString("url", url)
                    .putInt("max_events_per_request", maxEventsPerRequest)
                    .putInt("uploadThreshold_in_ms_auto_dump",uploadThresholdInMs)
                    .build()
            );

            OneTimeWorkRequest workRequest = dataBuilder
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build())
                    .setInitialDelay(60, TimeUnit.SECONDS)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                    .build();
            WorkManager.getInstance(context).enqueueUniqueWork("analytics_migration_worker", ExistingWorkPolicy.REPLACE, workRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelWork(Context context) {

        try {
            WorkManager.getInstance(context).cancelUniqueWork("analytics_migration_worker");
        } catch (Exception e) {
            e.printStackTrace();;
        }

    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            if (ExtensionManager.activity != null) {
                // means if game is open, So skip the worker,
                log("Skipping Worker since game is running");
                // Returning retry rather than failure lets WorkManager run the job again later
                // under the backoff set in enqueue.
                return ListenableWorker.Result.retry();
            }

            requestParams = getInputData().getString("REQUEST_PARAMS");
            url = getInputData().getString("url");
            // Fields keep their defaults when a key is absent.
            maxEventsPerRequest = getInputData().getInt("max_events_per_request", maxEventsPerRequest);
            uploadThresholdInMs = getInputData().getInt("uploadThreshold_in_ms_auto_dump",uploadThresholdInMs);

            log("data is url  " + url + " max events " + maxEventsPerRequest + " uploadThreshold " + uploadThresholdInMs);

            uploadPendingReports();

            // An empty cache counts as done; lines left over, for example after a failed batch,
            // make the job retry.
            if (cacheManager.fileHandle("analyticsReport_cached").length() == 0) {
                log("Success");
                return ListenableWorker.Result.success();
            }
            log("retry");
            return ListenableWorker.Result.retry();

        } catch (Exception e) {
            log("Exception");
            e.printStackTrace();
            return ListenableWorker.Result.retry();
        }
    }

    public final void uploadPendingReports() {

        // Errors as well as exceptions are caught below, so nothing thrown while reading or
        // uploading reaches doWork's own catch.
        try {

            // readLines stops at maxEventsPerRequest lines, so only that many uploaded entries are
            // excluded.
            List<String> excludeList = readLines("analyticsReport_uploaded");
            HashSet<String> excludeSet = new HashSet<>();
            for (int i = 0; i < excludeList.size(); i++) {
                excludeSet.add(excludeList.get(i).intern());
            }
            log("exclude list is " + excludeList.size());
            uploadFromFile(excludeSet, "analyticsReport_cached");

        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadFromFile(HashSet<String> excludeList, String fileName) throws Exception {

        File fileName_ = cacheManager.fileHandle(fileName).file();

        if (!(fileName_.exists() && fileName_.length() != 0)) return;

        String filePath = fileName_.getPath();
        BufferedReader br = new BufferedReader(new FileReader(filePath));
        List<String> eventJsons = new ArrayList<>();
        boolean uploadResult = false;
        String line;

        try {
            while ((line = br.readLine()) != null) {

                // Excluded lines are skipped, and once a later rewrite succeeds they are gone from
                // the cache because the reader has already passed them.
                if (!excludeList.contains(line)) {
                    eventJsons.add(line);
                }

                if (eventJsons.size() >= maxEventsPerRequest) {
                    // On success uploadBatch rewrites the cache from the reader's current
                    // position; on failure the cache is untouched and uploadResult stays false,
                    // which ends the recursion.
                    uploadResult = uploadBatch(eventJsons, br);
                    BuildFlags.sleep(uploadThresholdInMs);
                    // this batch is done; the rest of the cache is handled by the recursive call below
                    eventJsons.clear();
                    break;
                }
            }

            // Reached with lines only at end of file, since a break clears the batch; the reader
            // is exhausted, so a successful upload leaves an empty cache.
            if (!eventJsons.isEmpty()) {
                uploadResult = uploadBatch(eventJsons, br);
                BuildFlags.sleep(uploadThresholdInMs);
            } else if (line == null) {
                rewriteCache(br);
            }
        } finally {
            br.close();
        }

        // The recursive call reopens the file, which now starts at the first unsent line.
        if (cacheManager.fileHandle("analyticsReport_cached").file().length() > 0) {
            if (uploadResult) uploadFromFile(excludeList, "analyticsReport_cached");
        } else cacheManager.fileHandle("analyticsReport_uploaded").delete();
    }

    public final boolean uploadBatch(List<String> eventJsons, BufferedReader br) throws Exception {

        log("performing upload batch size is " + eventJsons.size());

        boolean success = sendEvents(eventJsons);

        if (success) {
            log("upload is successful" + eventJsons.size());
            rewriteCache(br);
        }

        return success;
    }

    /**
     * Any exception from building or running the uploader becomes false, leaving the cache as it
     * was for a later attempt.
     */
    public final boolean sendEvents(List<String> events) {

        try {
            String fullParams = requestParams + "&requestSource=analyticsMigrationWorker";
            return new EventUploader(eventStore, preferences, null).upload(events, url, "analyticsMigrationWorker", fullParams).isSuccess();
        } catch (Exception e) {
            return false;
        }
    }

    // Copies the not yet read rest of the cache into a temp file and puts it in place of the cache.
    public final void rewriteCache(BufferedReader br) throws Exception {
        // The temp file is fully written before the cache is deleted, so a failure while copying
        // leaves the original cache in place.
        try {
            AssetFileHandle tempHandle = cacheManager.fileHandle("analyticsReport_cached_temp");
            tempHandle.parent().mkdirs();
            BufferedWriter bw = new BufferedWriter(new FileWriter(tempHandle.file().getPath()));
            String line;

            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
            bw.close();
        } catch (Exception e) {
            throw e;
        }

        // If the old cache cannot be deleted, the exception reaches uploadFromFile, whose finally
        // block closes the reader.
        if (!cacheManager.fileHandle("analyticsReport_cached").delete()) {
            log("cache not file deleted");
            throw new Exception("Could not delete old cache file");
        }

        log("cache file deleted");

        try {
            cacheManager.fileHandle("analyticsReport_cached_temp").moveTo(cacheManager.fileHandle("analyticsReport_cached"));
            log("cache file recreated");

            // moveTo renames the temp file, so it is normally gone here; only a copy leaves it.
            if (cacheManager.fileHandle("analyticsReport_cached_temp").exists() && !cacheManager.fileHandle("analyticsReport_cached_temp").delete()) {
                log("temp cache not file deleted");
                throw new Exception("Could not delete temp cache file");
            }
            log("temp cache file deleted");
        } catch (Exception e) {
            // Any failure in the move, including the temp-delete check, is rethrown as this single
            // exception without the original cause.
            log("Error Moving temp cache file");
            throw new Exception("Error Moving temp cache file");
        }
    }

    /**
     * Returns at most maxEventsPerRequest leading lines, interned; a missing file or a read error
     * yields an empty list.
     */
    public List<String> readLines(String name) {
        File fl = cacheManager.fileHandle(name).file();
        if (fl.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(fl.getPath()))) {
                List<String> dataList = new ArrayList<>();
                String line;
                while ((line = br.readLine()) != null) {
                    dataList.add(line.intern());
                    if (dataList.size() >= maxEventsPerRequest) break;
                }

                return dataList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }
}
