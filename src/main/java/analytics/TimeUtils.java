package analytics;

import android.content.Context;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.AnalyticsWorkHelper;
import app.android.AndroidEvents;
import app.extension.ExtensionManager;
import app.init.AppInitConfig;
import app.util.Prefs;
import app.util.Utility;
import params.ParamFilter;

/**
 * The in-house analytics agent: session timestamps, and the worker pipeline (riAnalytics config).
 * Each event becomes an AnalyticsEvent payload kept for AnalyticsUploadWorker (chunks of
 * chunkSizeInBytes while the game runs) and appended to the cache file that
 * RIAnalyticsMigrationUploadWorker uploads after the game closed. The Room pipeline
 * (riAnalyticsDb config) is app.android.AndroidEvents.
 */
public final class TimeUtils {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** Cache file the migration worker uploads from, and the lines already uploaded. */
    public static final String CACHE_FILE = "analyticsReport_cached";
    public static final String UPLOADED_FILE = "analyticsReport_uploaded";
    public static final String WORK_TAG = "ri_analytics";

    private static long sessionTimestamp;
    private static long firstSessionTimestamp;
    private static int eventNum;
    private static boolean initialized;
    private static long lastUploadMillis;
    private static volatile String requestParams;
    /** Payloads waiting for the legacy upload workers. */
    private static final List<String> pending = new ArrayList<String>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ri_analytics_agent");
        t.setDaemon(true);
        return t;
    });

    private TimeUtils() {
    }

    /** Starts a session: new session timestamp, event numbering from 0. */
    public static synchronized void init() {
        sessionTimestamp = System.currentTimeMillis();
        // The first session's time is kept in the extension preferences (absent before the
        // activity is set: then this session counts as the first).
        try {
            firstSessionTimestamp = Long.parseLong(Prefs.getString("ri_first_session_ts", "0"));
            if (firstSessionTimestamp <= 0) {
                firstSessionTimestamp = sessionTimestamp;
                Prefs.putString("ri_first_session_ts", "" + firstSessionTimestamp);
            }
        } catch (Exception e) {
            firstSessionTimestamp = sessionTimestamp;
        }
        eventNum = 0;
        requestParams = null;
        lastUploadMillis = sessionTimestamp;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static long getSessionTimestamp() {
        return sessionTimestamp;
    }

    public static long getFirstSessionTimestamp() {
        return firstSessionTimestamp;
    }

    /** The session's timestamp (sent as sessionTimeStamp by the callers). */
    public static long now() {
        return sessionTimestamp;
    }

    public static long getTimestamp() {
        return sessionTimestamp;
    }

    public static long currentTimestamp() {
        return sessionTimestamp;
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /** Runs the task on the agent's thread. */
    public static void runAsync(Runnable task) {
        executor.execute(task);
    }

    /**
     * Records on the agent's thread (both pipelines), so callers on the UI or render thread never
     * touch files or the database.
     */
    public static void trackEventAsync(final String name, final Map params, final boolean immediate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                trackEvent(name, params, null);
                AndroidEvents.trackEvent(name, params, null, immediate);
            }
        });
    }

    /**
     * Builds the event payload and keeps it for the workers (when the worker pipeline is on; else
     * returns null). onStored (may be null) runs once the event is kept.
     */
    public static AnalyticsEvent trackEvent(String name, Map params, Runnable onStored) {
        if (!AppInitConfig.getInstance().isRiAnalyticsEnabled()) {
            return null;
        }
        AnalyticsEvent event;
        synchronized (TimeUtils.class) {
            if (!initialized) {
                init();
            }
            event = new AnalyticsEvent(eventNum++, name, params == null ? new HashMap() : new HashMap(params));
        }
        store(event.getPayload().toString());
        if (onStored != null) {
            onStored.run();
        }
        return event;
    }

    private static void store(String json) {
        synchronized (pending) {
            pending.add(json);
        }
        appendLines(CACHE_FILE, json);
    }

    /** Hands the recorded events to the upload workers. */
    public static void flush() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        AppInitConfig config = AppInitConfig.getInstance();
        lastUploadMillis = System.currentTimeMillis();
        if (!config.isRiAnalyticsEnabled()) {
            return;
        }
        // Payloads are cut into chunks of at most chunkSizeInBytes (one worker each); a chunk that
        // finds no free worker slot goes back to the pending list for the next flush.
        List<List<String>> chunks = new ArrayList<List<String>>();
        synchronized (pending) {
            List<String> chunk = new ArrayList<String>();
            int bytes = 0;
            for (String json : pending) {
                if (bytes > 0 && bytes + json.length() > config.chunkSizeInBytes) {
                    chunks.add(chunk);
                    chunk = new ArrayList<String>();
                    bytes = 0;
                }
                chunk.add(json);
                bytes += json.length() + 1;
            }
            if (!chunk.isEmpty()) {
                chunks.add(chunk);
            }
            pending.clear();
        }
        for (List<String> chunk : chunks) {
            enqueueChunk(chunk, config);
        }
    }

    private static void enqueueChunk(List<String> chunk, AppInitConfig config) {
        StringBuilder data = new StringBuilder();
        for (String line : chunk) {
            data.append(line).append('\n');
        }
        if (!AnalyticsWorkHelper.enqueueUpload(data.toString(), requestParams(), config.workManagerDelayInSeconds, config.getAnalyticsUrl(), WORK_TAG)) {
            synchronized (pending) {
                pending.addAll(0, chunk);
            }
        }
    }

    /** The device/app parameters sent with each upload, built once per session. */
    public static String requestParams() {
        String params = requestParams;
        if (params == null) {
            try {
                params = Utility.encodeParams(Utility.buildParams(false));
                requestParams = params;
            } catch (Exception e) {
                return "";
            }
        }
        return params;
    }

    /** Called every frame from the menu: uploads once the configured interval has passed. */
    public static void update() {
        float intervalSeconds = AppInitConfig.getInstance().getAutoUploadIntervalInSeconds();
        if (intervalSeconds > 0 && System.currentTimeMillis() - lastUploadMillis >= intervalSeconds * 1000) {
            lastUploadMillis = System.currentTimeMillis();
            runAsync(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            });
        }
        AndroidEvents.update();
    }

    public static void onPause() {
        flush();
    }

    public static void onFocusLost() {
        flush();
    }

    /** Ends the session: what is recorded goes to the workers; the next event starts a session. */
    public static void endSession() {
        flush();
        initialized = false;
    }

    /** Ends the session at exit: what is left goes to the workers, which upload it after the game closes. */
    public static void onExit() {
        endSession();
        AppInitConfig config = AppInitConfig.getInstance();
        Context context = getContext();
        if (context == null || !config.isRiAnalyticsEnabled()) {
            return;
        }
        // What the workers already delivered is noted, then the migration worker takes the rest of
        // the cache once the game is closed.
        AnalyticsWorkHelper.flushSucceededWorkers();
        if (config.enableDbMigrationWorker) {
            RIAnalyticsMigrationUploadWorker.enqueue(context, config.getAnalyticsUrl(), requestParams(),
                    config.getMaxEventsPerRequest(), config.getRemainingDataDumpUploadThresholdMs());
        }
    }

    /** Joins the payload lines of the given worker results; "Failed" results are skipped. */
    public static String joinEvents(ParamFilter data) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            if (item == null || "Failed".equals(item) || "null".equals(item)) {
                continue;
            }
            String text = item.toString();
            out.append(text);
            if (!text.endsWith("\n")) {
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** Rebuilds an event from its payload. */
    public static AnalyticsEvent fromJson(JSONObject json) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject parameters = json.optJSONObject("eventParameters");
        if (parameters != null) {
            Iterator<String> keys = parameters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, parameters.optString(key));
            }
        }
        AnalyticsEvent event = new AnalyticsEvent(json.optInt("eventNum"), json.optString("eventName"), params);
        event.payload = json;
        event.timestamp = json.optLong("sessionTimestamp") + json.optLong("eventOffset");
        return event;
    }

    /** Notes the payloads the server accepted, so the migration worker does not send them again. */
    public static void saveEvents(ParamFilter data) {
        String text = joinEvents(data);
        if (!text.isEmpty()) {
            appendLines(UPLOADED_FILE, text.substring(0, text.length() - 1));
        }
    }

    private static synchronized void appendLines(String name, String lines) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        try {
            File file = new File(context.getFilesDir(), name);
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(lines);
                writer.write('\n');
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Context getContext() {
        try {
            return ExtensionManager.getContext();
        } catch (Throwable t) {
            return null;
        }
    }
}
