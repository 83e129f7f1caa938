/*
 * Times each startup module and reports the results as one analytics event. init() must run first:
 * it records the start time and creates the maps that onModuleStarted and onModuleComplete fill,
 * keyed by module name with dots turned into underscores. A module gets a sequence number the
 * first time either call sees it, and its duration in seconds when it completes.
 * reportInitialization then logs the total init time, the summed request and encode times, and an
 * entry for each slow or failed module.
 */
package app.extension;

import android.util.Log;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

import app.analytics.Analytics;
import params.ParamMap;
import app.util.Utility;

public abstract class InitTracker {

    public enum ModuleStatus{success, failed, disabled, pending};

    public static long initStartTime;

    /**
     * These five maps share keys and hold, in order, Long start ms, Float seconds, ModuleStatus,
     * thread name and Integer order.
     */
    public static HashMap moduleStartTimes;
    public static HashMap moduleDurations;
    public static HashMap moduleStatuses;
    public static HashMap moduleThreadNames;
    public static HashMap moduleSeq;
    public static int moduleCounter;

    /**
     * Summed ms from addRequestTime and addEncodeTime; postParamReqCount counts addRequestTime
     * calls.
     */
    public static long postParamReqTime;
    public static long postParamEncTime;
    public static int postParamReqCount;

    public static void logMessage(String message) {
        Log.d("initTracker", message);
    }

    public static void reportInitialization() {
        try {
            long currentTime = System.currentTimeMillis();
            ParamMap params = new ParamMap();
            float s = Utility.roundTo((currentTime - initStartTime) / 1000f, 1);
            boolean isConnected = Utility.isNetworkConnected();
            params.put("isInternetConnected", isConnected);
            params.put("initTimeInSec", s);
            params.put("postParamReqTime", Utility.roundTo(postParamReqTime / 1000f, 1));
            params.put("postParamEncTime", Utility.roundTo(postParamEncTime / 1000f, 1));
            params.put("postParamReqCount", postParamReqCount);

            // Only completed modules have durations, so modules that started but never finished
            // are left out.
            Set<String> keys = moduleDurations.keySet();

            for (String flagName : keys) {

                // only slow or unsuccessful modules are reported
                if ((Float)moduleDurations.get(flagName) > 0.1 || moduleStatuses.get(flagName) != ModuleStatus.success) {
                    // Example: a successful module at 0.05 s is skipped, while one at 0.2 s, or
                    // any failed, disabled or pending one, gets a JSON string under its own name.
                    JSONObject obj = new JSONObject();
                    obj.put("seq", moduleSeq.get(flagName));
                    obj.put("tname", moduleThreadNames.get(flagName));
                    obj.put("status", "" + ((ModuleStatus) moduleStatuses.get(flagName)).toString());
                    obj.put("tsec", moduleDurations.get(flagName));
                    params.put(flagName, obj.toString());
                }
            }

            Analytics.logEvent("ri_ext_initialized", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init() {
        postParamReqCount = 0;
        postParamEncTime = 0;
        postParamReqTime = 0;

        initStartTime = System.currentTimeMillis();
        moduleStartTimes = new HashMap();
        moduleDurations = new HashMap();
        moduleStatuses = new HashMap();
        moduleThreadNames = new HashMap();
        moduleSeq = new HashMap();
        moduleCounter = 0;
    }

    public static void onModuleComplete(String cn, ModuleStatus status ) {
        try {
            logMessage("initTracker onModuleComplete: " + cn);
            // Dots become underscores so keys match those from onModuleStarted; "a.b" and "a_b"
            // thus share one entry.
            cn = cn.replace(".", "_");
            // With no earlier onModuleStarted the lookup is null, unboxing throws, and the catch
            // leaves nothing recorded.
            long start = (long) moduleStartTimes.get(cn);
            long diff = System.currentTimeMillis() - start;
            float s = Utility.roundTo(diff / 1000f, 1);
            logMessage("onModuleInitSuccessful  " + cn + " time : " + s + " status: "+status+" tname "+Thread.currentThread().getName());

            // The number is kept from the first sighting, so the order reflects when a module was
            // first seen, whether started or completed.
            if(!moduleSeq.containsKey(cn)) {
                ++moduleCounter;
                moduleSeq.put(cn, moduleCounter);
            }

            moduleDurations.put(cn, s);
            moduleStatuses.put(cn, status);
            moduleThreadNames.put(cn, Thread.currentThread().getName());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void onModuleStarted(String cn) {
        try {
            cn = cn.replace(".", "_");
            long t = System.currentTimeMillis();
            logMessage("onModuleInitStarted  " + cn + " time : " + t + " tid " + Thread.currentThread().getId());

            if(!moduleSeq.containsKey(cn)) {
                ++moduleCounter;
                moduleSeq.put(cn, moduleCounter);
            }

            moduleStartTimes.put(cn, t);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void addEncodeTime(long encodeTime) {
        postParamEncTime += encodeTime;
    }

    public static void addRequestTime(long reqTime) {
        postParamReqTime += reqTime;
        postParamReqCount ++;
    }
}
