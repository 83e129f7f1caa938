package app.android;

import android.content.Context;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsEvent;
import analytics.TimeUtils;
import app.extension.ExtensionManager;
import app.init.AppInitConfig;
import upload.AnalyticsDbProvider;

/**
 * The Room side of the analytics agent (riAnalyticsDb config): every event's payload is a row of
 * ri_analytics_table, and RIAnalyticsDBRoomWorker uploads the rows in batches (on focus loss, on
 * exit, every auto_upload_interval_ms and for events marked immediate).
 */
public final class AndroidEvents {

    public static final String WORKER_NAME = "analytics_db_worker";

    private static int eventNum;
    private static long lastUploadMillis = System.currentTimeMillis();

    private AndroidEvents() {
    }

    /** Stores the event; onStored (may be null) runs once the row is written. */
    public static void trackEvent(String name, Map params, Runnable onStored, boolean immediate) {
        Context context = getContext();
        if (context == null || !AppInitConfig.getInstance().isRiAnalyticsDbEnabled()) {
            return;
        }
        AnalyticsEvent event;
        synchronized (AndroidEvents.class) {
            if (!TimeUtils.isInitialized()) {
                TimeUtils.init();
            }
            event = new AnalyticsEvent(eventNum++, name, params == null ? new HashMap() : new HashMap(params));
        }
        AnalyticsDbProvider.get(context).getDatabase().eventDao().insert(new RIAnalyticEventsTableRow(event.getPayload().toString()));
        if (onStored != null) {
            onStored.run();
        }
        if (immediate) {
            upload("immediate");
        }
    }

    /** Enqueues the upload worker for what the table holds. */
    public static void upload(String place) {
        Context context = getContext();
        AppInitConfig config = AppInitConfig.getInstance();
        if (context == null || !config.isRiAnalyticsDbEnabled() || config.getUrl() == null) {
            return;
        }
        lastUploadMillis = System.currentTimeMillis();
        RIAnalyticsDBRoomWorker.enqueueUniqueWork(context, WORKER_NAME, place, TimeUtils.requestParams(), 0, config.getUrl(),
                config.getRemainingDataDumpUploadThresholdMs(), config.getMaxEventsPerRequest(), false, true);
    }

    /** Called every frame: uploads (off the render thread) once auto_upload_interval_ms has passed. */
    public static void update() {
        float intervalMs = AppInitConfig.getInstance().getAutoUploadIntervalMs();
        if (intervalMs > 0 && System.currentTimeMillis() - lastUploadMillis >= intervalMs) {
            lastUploadMillis = System.currentTimeMillis();
            TimeUtils.runAsync(new Runnable() {
                @Override
                public void run() {
                    upload("auto");
                }
            });
        }
    }

    public static void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            upload("focusLost");
        }
    }

    public static void onExit() {
        upload("exit");
        eventNum = 0;
    }

    private static Context getContext() {
        try {
            return ExtensionManager.getContext();
        } catch (Throwable t) {
            return null;
        }
    }
}
