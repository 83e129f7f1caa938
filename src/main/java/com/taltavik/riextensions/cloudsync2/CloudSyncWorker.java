/*
 * Runs one cloud sync as a WorkManager job. It installs the worker's context on ExtensionManager,
 * builds the POST parameters from input data, reads the stored sync data and passes both to
 * CloudSyncClient.sync, then clears the context again. The debug flag in the input data turns on
 * logging and marks an initial sync as pending.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.extension.ExtensionManager;
import app.util.Logger;

import cloudsync.CloudSyncClient;
import cloudsync.CloudSyncManager;
import cloudsync.CloudSyncStorage;

import java.util.ArrayList;

public class CloudSyncWorker extends Worker {
    public Context context;
    /**
     * Read from input data at the start of doWork; log prints only when it is true.
     */
    public boolean debugBuild;

    public CloudSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            // Set before any other work; each return below, including the exception path, resets
            // it to null.
            ExtensionManager.setContext(context);
            debugBuild = getInputData().getBoolean("isDebugBuild", false);
            if (debugBuild) {
                CloudSyncManager.initialSyncPending = true;
                Logger.setDebug(true);
            }
            log("(worker) Worker start with context " + context, CloudSyncWorker.class);
            long startTime = System.currentTimeMillis();
            String requestUrl = getInputData().getString("url");
            String postParams = getInputData().getString("requestParams") + "&requestSource=uploadWorker";
            postParams += "&cloudSyncSpot=worker";
            log("(worker) Worker POST_PARAMS " + postParams, CloudSyncWorker.class);
            // Cancellation is checked before and after reading the stored sync data; a stopped job
            // returns failure, so WorkManager does not retry it.
            if (isStopped()) {
                log("(worker) " + "<<Worker :(Cancel detected, returning1)", CloudSyncWorker.class);
                ExtensionManager.setContext(null);
                return ListenableWorker.Result.failure();
            }
            // Raw list holding the one value read from CloudSyncStorage.
            ArrayList ridAndIdfv = new ArrayList<>();
            ridAndIdfv.add(CloudSyncStorage.getSyncData(context, ""));
            if (isStopped()) {
                log("(worker) " + "<<Worker :(Cancel detected, returning2)", CloudSyncWorker.class);
                ExtensionManager.setContext(null);
                return ListenableWorker.Result.failure();
            }
            // The sync result is only logged; this path returns success whatever it reports.
            log("(worker) " + "<<Worker :(Done)  " + CloudSyncClient.sync(requestUrl, postParams, ridAndIdfv, "(worker) ", null), CloudSyncWorker.class);
            log("(worker) " + "<<Worker :(time taken)  " + (System.currentTimeMillis() - startTime), CloudSyncWorker.class);
        } catch (Exception e) {
            log("(worker) " + "Worker exception", CloudSyncWorker.class);
            e.printStackTrace();
            ExtensionManager.setContext(null);
            return ListenableWorker.Result.failure();
        }
        ExtensionManager.setContext(null);
        return ListenableWorker.Result.success();
    }

    public void log(Object msg, Class classReference) {
        if (debugBuild) System.out.println("[CLD][" + classReference.getSimpleName() + "] " + msg + ", threadID: " + Thread.currentThread().getId());
    }
}
