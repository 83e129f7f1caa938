/*
 * Measures how smoothly frames render and how responsive the main thread is, and reports both
 * through Analytics.logEvent. setup copies the config into the fields and decides whether the
 * session runs at all. flush, driven by the render loop, adds frames to a sample window that
 * resetSample reopens. onBackground and onForeground bracket pauses, and the Handler loop from
 * startUiMonitor reads the same stopped, inBackground and activityName fields as flush.
 */
package app.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import app.analytics.Analytics;
import params.ParamMap;

/**
 * Performance observer session, set up from the performance observer config: samples the frame
 * rate (flush() is called once per rendered frame) over profile_sample_duration_in_seconds and
 * logs one event per sample; with uiThreadMonitorConfig.enabled it also ticks on the main thread
 * every tick_ms and logs when a tick comes later than anr_detect_threshold_time_ms. Sampling stops
 * stop_on_focus_loss_delay_in_seconds after the app went to the background.
 */
public class EventSession {

    public final Context context;
    public boolean enabled;
    public long sampleDurationMs = 2500;
    public long stopOnFocusLossDelayMs = 600000;
    public boolean monitorUiThread;
    /**
     * setup falls back to the current value when uiThreadMonitorConfig lacks tick_ms or
     * anr_detect_threshold_time_ms, so these two keep earlier settings across setup calls.
     */
    public long tickMs = 80;
    public long anrThresholdMs = 4600;
    public String activityName = "";

    public boolean stopped;
    public boolean inBackground;
    public long backgroundSince = -1;
    /**
     * -1 means no window is open, so the next flush only stores its start time and that first
     * frame serves as the reference, not as a counted frame.
     */
    public long sampleStart = -1;
    public long lastFrame = -1;
    public int frames;
    public long maxFrameMs;
    public long lastTick = -1;
    public Handler mainHandler;

    public EventSession(Context context, JSONObject config) {
        this.context = context;
        setup(config);
    }

    public final void setup(JSONObject config) {
        if (config == null) {
            config = new JSONObject();
        }
        enabled = config.optBoolean("enabled", false);
        // Seconds become milliseconds and are truncated, so 2.5 gives 2500.
        sampleDurationMs = (long) (config.optDouble("profile_sample_duration_in_seconds", 2.5) * 1000);
        stopOnFocusLossDelayMs = (long) (config.optDouble("stop_on_focus_loss_delay_in_seconds", 600) * 1000);
        JSONObject ui = config.optJSONObject("uiThreadMonitorConfig");
        monitorUiThread = ui != null && ui.optBoolean("enabled", false);
        if (ui != null) {
            tickMs = ui.optLong("tick_ms", tickMs);
            anrThresholdMs = ui.optLong("anr_detect_threshold_time_ms", anrThresholdMs);
        }
        // A disabled config leaves the session stopped, so flush returns at once and no UI tick
        // starts. An enabled config clears stopped again after an earlier stop.
        stopped = !enabled;
        resetSample();
        if (enabled && monitorUiThread) {
            // startUiMonitor drops pending callbacks first, so a repeated setup does not run two
            // tick loops.
            startUiMonitor();
        }
    }

    /** Counts one rendered frame; ends the sample once its duration has passed. */
    public void flush() {
        if (stopped || inBackground) {
            return;
        }
        long now = System.currentTimeMillis();
        if (sampleStart < 0) {
            sampleStart = now;
            lastFrame = now;
            return;
        }
        frames++;
        // This is the longest gap between consecutive frames in the window.
        maxFrameMs = Math.max(maxFrameMs, now - lastFrame);
        lastFrame = now;
        long elapsed = now - sampleStart;
        if (elapsed >= sampleDurationMs) {
            ParamMap params = new ParamMap();
            // Frames per second over the real elapsed time: 150 frames in 2500 ms gives round(150
            // * 1000 / 2500) = 60.
            params.put("fps", "" + Math.round(frames * 1000f / elapsed));
            params.put("max_frame_ms", "" + maxFrameMs);
            params.put("frames", "" + frames);
            params.put("activity", activityName);
            Analytics.logEvent("ri_performance_sample", params, false);
            resetSample();
        }
    }

    public void onBackground() {
        inBackground = true;
        backgroundSince = System.currentTimeMillis();
    }

    public void onForeground() {
        // The check is skipped when onBackground was never called. With the default 600000 ms, a
        // ten-minute background stops the session until setup runs again.
        if (backgroundSince > 0 && System.currentTimeMillis() - backgroundSince >= stopOnFocusLossDelayMs) {
            stop();
        }
        inBackground = false;
        backgroundSince = -1;
        // A fresh window keeps the background pause from being counted as one long frame.
        resetSample();
    }

    public void onFocusChanged(String activityName) {
        this.activityName = "" + activityName;
    }

    public void stop() {
        stopped = true;
        if (mainHandler != null) {
            // Passing null removes every pending tick of this handler, which ends the UI loop.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void resetSample() {
        sampleStart = -1;
        lastFrame = -1;
        frames = 0;
        maxFrameMs = 0;
    }

    public final void startUiMonitor() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.removeCallbacksAndMessages(null);
        lastTick = System.currentTimeMillis();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    return;
                }
                long now = System.currentTimeMillis();
                // This is the delay beyond the expected tick. With tickMs 80, lastTick 1000 and
                // now 5800, late is 4720, which reaches the 4600 default and is logged as
                // blocked_ms.
                long late = now - lastTick - tickMs;
                if (!inBackground && late >= anrThresholdMs) {
                    ParamMap params = new ParamMap();
                    params.put("blocked_ms", "" + late);
                    params.put("activity", activityName);
                    Analytics.logEvent("ri_ui_thread_blocked", params, false);
                }
                // lastTick also advances while in the background, so the first tick after
                // returning does not report the pause as blocking.
                lastTick = now;
                // The runnable reposts itself. Its stopped check ends the loop even if a post was
                // already queued when stop ran.
                mainHandler.postDelayed(this, tickMs);
            }
        }, tickMs);
    }
}
