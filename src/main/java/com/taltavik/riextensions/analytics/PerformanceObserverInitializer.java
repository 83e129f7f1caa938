/*
 * Builds the Map2 instance when androidx.startup runs this initializer at app start. It first
 * calls the static Map2.init(), then parses a fixed JSON configuration and passes it with the
 * context to the Map2 constructor. The configuration holds an enabled flag, a profiling sample
 * duration, a delay before stopping on focus loss, and a nested UI-thread monitor block with tick,
 * ANR threshold, kill and bypass settings. dependencies() is empty, so no other initializer has to
 * run before this one.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import performance.Map2;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceObserverInitializer implements Initializer<Map2> {
    @NonNull
    @Override
    public Map2 create(@NonNull Context context) {
        // Static setup runs before the instance is built from the configuration below.
        Map2.init();
        JSONObject jsonObject = null;
        try{
          jsonObject = new JSONObject("{\n" +
                    "              \"enabled\": true,\n" +
                    "              \"profile_sample_duration_in_seconds\": 2.5,\n" +
                    "              \"stop_on_focus_loss_delay_in_seconds\": 600,\n" +
                    "              \"uiThreadMonitorConfig\": {\n" +
                    "                \"enabled\": true,    \n" +
                    "                \"useLegacyANRWatchdog\":true,\n" +
                    "                \"kill\": true,\n" +
                    "                \"tick_ms\":80,\n" +
                    "                \"anr_detect_threshold_time_ms\": 4600,\n" +
                    "                \"event_logging_budget_ms\":200,\n" +
                    "                \"bypassForegroundCheck\":false,\n" +
                    "                \"bypassTouchCheck\":false,\n" +
                    "                \"bypassInteractionChecks\":true,\n" +
                    "                \"no_input_tolerance_ms\":0\n" +
                    "              }\n" +
                    "            }");
        }catch (JSONException e){
            // The JSON is a fixed literal, so a parse failure is a coding error; rethrowing
            // unchecked makes startup fail instead of passing a null configuration to Map2.
            throw new RuntimeException(e);
        }
        return new Map2(context,jsonObject);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means startup does not wait on any other initializer before calling
        // create().
        return Collections.emptyList();
    }
}
