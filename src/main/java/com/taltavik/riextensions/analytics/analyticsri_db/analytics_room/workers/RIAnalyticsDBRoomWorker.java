/*
 * Sends analytics events stored in the Room database to a server in batches as WorkManager work.
 * enqueueFromData and enqueueUniqueWork build a one-time request under a unique name with the
 * REPLACE policy. Its input data carries the URL, request parameters, batch size, delay, place and
 * network-constraint flag. doWork gets the database through AnalyticsDbProvider and uploads up to
 * max_events_per_request events with RoomEventUploader. Each server reply is stored in a private
 * preferences file keyed by the work id. A continuation worker is enqueued under a fixed name in
 * two cases: after a success that leaves events while isNotInitialized() holds, or after a failure
 * when no network constraint was requested. With the constraint, a failure returns retry instead.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

import app.extension.ExtensionManager;

import java.util.concurrent.TimeUnit;

import app.download.Screen2;

import app.init.AppInitConfig;

import app.util.Logger;

import org.json.JSONObject;

import upload.AnalyticsDbProvider;
import upload.RoomEventUploader;
import upload.ResponseListener;
import upload.UploadResult;

public class RIAnalyticsDBRoomWorker extends Worker {

    public final Context appContext;
    /**
     * Private preferences file holding each server reply under the id of the worker that received
     * it.
     */
    public final SharedPreferences statsPreferences;

    /**
     * Prints only in debug mode.
     */
    public final void logDebug(String str){
        if(AppInitConfig.getInstance().isDebugMode())
            System.out.println("DBRoomWorker>> "+str);
    }
    public void logWorkerStatus(String workDoneStatus, String status){
        if(!AppInitConfig.getInstance().isDebugMode())
            return;
        System.out.println("DBRoomWorker>> "+ workDoneStatus);
    }

    public final void logInternal(String str){
        if(AppInitConfig.getInstance().isDebugMode())
            System.out.println("DBRoomWorkerInternal>> "+str);
    }

    public final void saveToPreferences(String key, String data){
        // commit() writes synchronously, so the reply is stored before this method returns, at the
        // cost of blocking the calling thread.
        statsPreferences.edit().putString(key,data).commit();
        logDebug("Saving Data>> "+key+"-->"+data);
    }

    public RIAnalyticsDBRoomWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        logDebug("Worker Created>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+appContext+" Ext Context : "+ ExtensionManager.activity+" needs internet ? "+getInputData().getBoolean("APPLY_INTERNET_CONSTRAINT",false));
        this.appContext = appContext;
        statsPreferences = appContext.getSharedPreferences("com.taltavik.db_worker_stats", Context.MODE_PRIVATE);
    }

    /**
     * True when ExtensionManager reports the app is not in the background, or when it holds no
     * activity.
     */
    public static boolean isNotInitialized(){
        return !ExtensionManager.inBackground || ExtensionManager.activity == null;
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    public static void enqueueFromData(Context context,Data requestData){
        // Defaults: 5000 ms delay, a -999 dump threshold and 1000 events per request; the network
        // constraint is always applied and the caller never waits for the enqueue.
        long DELAY = requestData.getLong("DELAY", 5000L);
        String REQUEST_PARAMS = requestData.getString("REQUEST_PARAMS");
        String URL = requestData.getString("URL");
        boolean APPLY_INTERNET_CONSTRAINT = true;
        boolean reCreate = false;

        String place = requestData.getString("place");
        String name_information = requestData.getString("name");

        enqueueUniqueWork(context,name_information,place,REQUEST_PARAMS,DELAY,URL,requestData.getLong("AUTO_DUMP_THRESHOLD",-999L),requestData.getInt("max_events_per_request",1000),reCreate,APPLY_INTERNET_CONSTRAINT);
    }


    /**
     * Always returns true, even when scheduling throws; errors are only printed.
     */
    public static boolean enqueueUniqueWork(Context _context, String unique_work_name, String place, String REQUEST_PARAMS, long DELAY, String URL, long AUTO_DUMP_THRESHOLD,int max_events_per_request,boolean album, boolean APPLY_INTERNET_CONSTRAINT) {
        try {

            Logger.log("Scheduling Worker... place = "+place+ " unique_work_name = "+unique_work_name+" delay "+DELAY);
            String WORKER_NAME = "analytics_db_worker";
            // A null or empty name falls back to "analytics_db_worker", and a missing place
            // becomes "NA".
            if (unique_work_name != null && !unique_work_name.isEmpty()) {
                WORKER_NAME = unique_work_name;
            }
            if(place==null || place.isEmpty()) place = "NA";
            OneTimeWorkRequest.Builder one_time_request = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomWorker.class);

            // The input data is carried into doWork and then copied into any continuation, so all
            // of them read the same keys.
            one_time_request.setInputData( new Data.Builder()
                    .putString("name", WORKER_NAME)
                    .putString( "REQUEST_PARAMS", REQUEST_PARAMS)
                    .putLong( "AUTO_DUMP_THRESHOLD",AUTO_DUMP_THRESHOLD)
                    .putLong( "DELAY", DELAY)
                    .putString("URL", URL)
                    .putInt("max_events_per_request",max_events_per_request)
                    .putBoolean("APPLY_INTERNET_CONSTRAINT",APPLY_INTERNET_CONSTRAINT)
                    .putString("place",place)
                    .build());

            Constraints constraints = null;
            if (APPLY_INTERNET_CONSTRAINT) {
                constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            }
            else
                constraints = new Constraints.Builder().build();

            OneTimeWorkRequest request;
            // A zero DELAY starts the work as soon as its constraints are met; otherwise it waits
            // DELAY ms. Both paths use linear backoff, so retries wait about 10 s, 20 s, 30 s.
            if (DELAY != 0) {
                one_time_request = one_time_request.setConstraints(constraints).setInitialDelay(DELAY, TimeUnit.MILLISECONDS);

                request = one_time_request.setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS).build();
            } else {

                request = one_time_request.setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                        .build();
            }

            // REPLACE cancels any pending or running work under the same name, so each new call
            // restarts the delay.
            Operation operation = WorkManager.getInstance(_context).enqueueUniqueWork(WORKER_NAME,
                            ExistingWorkPolicy.REPLACE,
                    request);
            double wait = 0;
            // Wait up to 250 ms for the enqueue operation to finish
            if(album)
                while(!operation.getResult().isDone() && wait<250){
                    // Polling uses 5 ms steps, so at most 50 sleeps; wait counts requested sleep
                    // time, not elapsed time.
                    int val = 5;
                    wait+=val;
                    Screen2.sleep(val);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Work stopped before it starts fails without uploading.
            if (isStopped()) return Result.failure();
            logWorkerStatus("Worker Started>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> delay ? "+ getInputData().getLong("DELAY",0L),"started");
            // A missing URL is a permanent failure tagged "url_null"; no retry or continuation
            // follows.
            if (getInputData().getString("URL") == null) {
                logWorkerStatus("URL is null, Server Request Failed", "url_invalid");
                return Result.failure(new Data.Builder().putString("result","url_null").build());
            }

            int max_events_per_request = getInputData().getInt("max_events_per_request",1000);

            RIAnalyticEventDB db = AnalyticsDbProvider.get(appContext).getDatabase();
            // Each JSON reply the uploader passes back is stored under this worker's id.
            RoomEventUploader eventUploader = new RoomEventUploader(db, statsPreferences, new ResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    RIAnalyticsDBRoomWorker worker = RIAnalyticsDBRoomWorker.this;
                    saveWorkerData(worker, worker.getId().toString(), response.toString());
                }
            });
            // The source label is place plus "_DBRoomWorker", for example "NA_DBRoomWorker" when
            // no place was given.
            UploadResult uploadResult = eventUploader.upload(max_events_per_request,getInputData().getString("URL"), getInputData().getString("place")+"_DBRoomWorker", getInputData().getString("REQUEST_PARAMS"));

            if (uploadResult.isSuccess()) {
                // The table is counted again after the upload. Either a reported remainder or a
                // non-empty table triggers a continuation; a remainder of 0 with 12 rows still
                // logs 12.
                long l =  db.eventDao().count();
                if (uploadResult.getRemainingCount() > 0 || l>0 ) {
                    // Schedule a continuation only when not initialized
                    if(isNotInitialized()){
                        logInternal("Task Will continue..."+Math.max(uploadResult.getRemainingCount(), l));
                        scheduleContinuation(appContext);
                    }

                }
                logInternal("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Success - remaining events : " + Math.max(uploadResult.getRemainingCount(),l));
                return Result.success();
            } else {

                // With the constraint, retry uses the backoff set at enqueue time; without it, the
                // worker fails and a separate continuation takes over.
                if(getInputData().getBoolean("APPLY_INTERNET_CONSTRAINT",false)) {
                    logDebug("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Retry");
                    return Result.retry();
                }
                else{
                    logDebug("Scheduling Worker...Internally with continuation task..");
                    scheduleContinuation(appContext);
                    return Result.failure();
                }
            }
        } catch (Exception e) {
            // Any exception ends in failure with no retry and no continuation.
            return Result.failure();
        }
    }

    public static void saveWorkerData(RIAnalyticsDBRoomWorker context,String key, String data){
        context.saveToPreferences(key, data);
    }

    public final void scheduleContinuation(Context _context) {
        try{
            OneTimeWorkRequest.Builder oneTimeWork = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomTaskContinuationWorker.class);
            // The continuation receives this worker's input data unchanged, so it uploads to the
            // same URL with the same parameters.
            oneTimeWork.setInputData(getInputData());
            oneTimeWork.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
            OneTimeWorkRequest request = oneTimeWork.build();
            // KEEP drops this request if a continuation is already pending under the fixed name,
            // so at most one is queued. It always requires a network connection, whatever
            // APPLY_INTERNET_CONSTRAINT says.
            WorkManager.getInstance(_context).enqueueUniqueWork("analytics_db_worker_continuation_task", ExistingWorkPolicy.KEEP, request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
