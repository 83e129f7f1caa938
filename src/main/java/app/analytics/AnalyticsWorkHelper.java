/*
 * Schedules and inspects analytics upload jobs in WorkManager. enqueueUpload first asks
 * getAvailableWorkerSlots, which subtracts enqueued and running jobs tagged "ri_analytics" from
 * the configured maximum, then schedules an AnalyticsUploadWorker that needs a network connection.
 * loadPendingEvents gathers the "DATA" payloads of succeeded and running jobs and parses them back
 * into events. flushSucceededWorkers saves succeeded payloads and then prunes finished work.
 * clearStoredEvents deletes UUID-keyed preferences. Every method catches its own exceptions,
 * prints them and falls back to a default result.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.AnalyticsUploadWorker;

import app.extension.ExtensionManager;

import app.init.AppInitConfig;

import app.util.Prefs;
import app.util.Utility;

import analytics.TimeUtils;
import analytics.AnalyticsLogger;

import params.ParamFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class AnalyticsWorkHelper
{
    ////////////////////////////////////////////////////////////////
    // analytics Support
    ////////////////////////////////////////////////////////////////

    public static void cancelNonRunningWork(String tag)
    {
        try {
            // get() blocks until WorkManager's query future completes, so the calling thread waits
            // for the lookup.
            List<WorkInfo> workInfo = WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosByTag(tag).get();
            for (int i = 0; i < workInfo.size(); i++) {
                // A per-job try means one failing cancel does not stop the loop over the remaining
                // jobs.
                try {
                    WorkInfo w = workInfo.get(i);
                    // Only RUNNING jobs are spared; every other state, including ENQUEUED and
                    // BLOCKED, is passed to cancelWorkById.
                    if (w.getState() != WorkInfo.State.RUNNING)
                        WorkManager.getInstance((Context) ExtensionManager.activity).cancelWorkById(w.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearStoredEvents(){
        try {
            long STARTT = System.currentTimeMillis();
            ArrayList<String> keys = new ArrayList<String>();
            SharedPreferences prefs = Utility.getExtensionPrefs();
            Map<String, Object> spprefmap = new HashMap<String, Object>();
            // The preferences are copied into a separate map, and the keys are removed only after
            // the scan ends, so nothing is deleted from the collection being iterated.
            spprefmap.putAll(prefs.getAll());
            Iterator it = spprefmap.entrySet().iterator();


            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) it.next();

                String uuid = (String) pair.getKey();
                // Only keys that pass isUuid are collected, so preferences with other keys are
                // kept.
                if (pair.getKey() != null && Utility.isUuid(uuid)) {
                    keys.add(uuid);
                }
            }
            for (int i = 0; i < keys.size(); i++) {
                Prefs.remove(keys.get(i));
            }
            long END = System.currentTimeMillis();
            // The elapsed milliseconds of the scan and removal go to standard output.
            System.out.println("CLEAR_TIME>>"+(END-STARTT));
        }catch (Exception e){
           e.printStackTrace();
        }
    }

    public static ParamFilter loadPendingEvents() {

        try {
            ParamFilter data = new ParamFilter();
            // Only jobs tagged "ri_analytics" are read, whatever other tags enqueueUpload
            // attached.
            List<WorkInfo> workInfo = WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosByTag("ri_analytics").get();

            for (int baseIndex = 0; baseIndex < workInfo.size(); baseIndex++) {
                WorkInfo w = workInfo.get(baseIndex);
                // A finished job reports its payload in its output data, while a running one
                // reports it through progress data; both use the "DATA" key.
                if (w.getState() == WorkInfo.State.SUCCEEDED) {
                    AnalyticsLogger.log("succeeded Worker, Data is " + w.getOutputData().getString("DATA"), "WorkManagerHelper");
                    data.add(w.getOutputData().getString("DATA"));
                } else if (w.getState() == WorkInfo.State.RUNNING) {
                    AnalyticsLogger.log("Running Worker, Data is " + w.getProgress().getString("DATA"), "WorkManagerHelper");
                    data.add(w.getProgress().getString("DATA"));
                } else
                    w.getState();
            }

            // The collected payloads are joined into one string, and each newline-separated line
            // is then treated as one JSON event.
            String EventsString = TimeUtils.joinEvents(data);

            String[] array = EventsString.split("\n");
            ParamFilter transit = new ParamFilter();
            for (int i = 0; i < array.length; i++) {
                // Each line is parsed in its own try, so one malformed line is dropped and the
                // rest are still returned.
                try {
                    // Lines of length 0 or 1, such as an empty line between joined payloads, are
                    // skipped.
                    if (array[i].length() > 1) {
                        AnalyticsLogger.log("Adding Event to transit list = " + array[i], "WorkManagerHelper");

                        transit.add((TimeUtils.fromJson(new JSONObject(array[i]))));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return transit;
        } catch (Exception e) {
            e.printStackTrace();
            // If the query or the join fails, the result is an empty ParamFilter, not null.
            return new ParamFilter();
        }
    }

    public static int getAvailableWorkerSlots() {
        int runningSlots = 0;
        int enqueueSlots = 0;
        int totalSlots = 0;
        try {
            // If this query fails, both counters stay at 0, so the full configured maximum is
            // returned.
            List<WorkInfo> workInfo = WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosByTag("ri_analytics").get();

            for (int baseIndex = 0; baseIndex < workInfo.size(); baseIndex++) {
                WorkInfo w = workInfo.get(baseIndex);
                if (w.getState() == WorkInfo.State.ENQUEUED) {
                    totalSlots++;
                    enqueueSlots++;
                } else if (w.getState() == WorkInfo.State.RUNNING) {
                    totalSlots++;
                    runningSlots++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsLogger.log("Running Workers " + runningSlots + " Enqueued Workers " + enqueueSlots, "WorkManagerHelper");
        // Example: with a maximum of 5, 2 enqueued jobs and 1 running job, the result is 5 - 3 =
        // 2. With 6 jobs the result is max(0, -1) = 0.
        return Math.max(0, AppInitConfig.getInstance().getMaxWorkManagerJobs() - totalSlots);
    }

    public static void flushSucceededWorkers() {

        ParamFilter data = new ParamFilter();
        try {
            List<WorkInfo> workInfo = WorkManager.getInstance((Context) ExtensionManager.activity).getWorkInfosByTag("ri_analytics").get();
            for (int baseIndex = 0; baseIndex < workInfo.size(); baseIndex++) {
                try {
                    WorkInfo w = workInfo.get(baseIndex);
                    if (w.getState() == WorkInfo.State.SUCCEEDED) {
                        data.add(w.getOutputData().getString("DATA"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Saving comes before pruneWork because pruning removes finished work records together
            // with their output data. If saveEvents throws, the prune is skipped and the records
            // remain.
            TimeUtils.saveEvents(data);
            WorkManager.getInstance((Context) ExtensionManager.activity).pruneWork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isTagRunning(String targetTag) {
        try {
            List<WorkInfo> workInfo = WorkManager.getInstance(ExtensionManager.getContext()).getWorkInfosByTag(targetTag).get();
            for (WorkInfo w : workInfo)
                if (w.getState() == WorkInfo.State.RUNNING)
                    return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup returns false, the same result as no running job.
            return false;
        }
        return false;
    }

    /**
     * Null data returns true without enqueueing anything. False means that no slot was free or
     * that building or enqueueing failed.
     */
    public static boolean enqueueUpload(String data, String jsonWithQuotes, long delay, String url, String... tags) {
        // A null payload counts as success without scheduling anything, so callers do not retry
        // it.
        if (data == null)
            return true;
        try {
            // The slot count covers only "ri_analytics" jobs, so a request enqueued without that
            // tag is not counted against the limit.
            if (getAvailableWorkerSlots() <= 0) {
                AnalyticsLogger.log("Max Worker Limit Reached...", "WorkManagerHelper");
                return false;
            }

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();


            // Every input value except the two timeouts is stored as a string. SCHEDULE_TIME
            // records the enqueue moment in epoch milliseconds.
            WorkRequest.Builder multiTagWorkRequest = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class)
                            .setInputData(new Data.Builder()
                                    .putString("delay", delay + "")
                                    .putString("SCHEDULE_TIME", System.currentTimeMillis() + "")
                                    .putString("URL", url)
                                    .putString("DATA", data + "")
                                    .putString("REQUEST_PARAMS", jsonWithQuotes)

                                    .putInt("CONNECTION_TIMEOUT", AppInitConfig.getInstance().getResponseConnectionTimeout())
                                    .putInt("RESPONSE_READ_TIMEOUT", AppInitConfig.getInstance().getResponseReadTimeout())
                                    .build());


            // The caller's tags are the only tags on the request. Without "ri_analytics" among
            // them, the job is invisible to slot counting, loading and flushing.
            for (int i = 0; i < tags.length; i++) {
                multiTagWorkRequest.addTag(tags[i]);
            }

            WorkRequest uploadWorkRequest = null;


            // The delay is in seconds. A delay of 0 builds the request without an initial delay,
            // but both branches apply the same network constraint.
            if (delay != 0) {
                uploadWorkRequest = multiTagWorkRequest

                        .setConstraints(constraints)
                        .setInitialDelay(delay, TimeUnit.SECONDS)
                        .build();
            } else {
                uploadWorkRequest = multiTagWorkRequest
                        .setConstraints(constraints)
                        .build();
            }

            WorkManager.getInstance((Context) ExtensionManager.activity).enqueue(uploadWorkRequest);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }
}
