package upload;

import android.content.Context;

import androidx.room.Room;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

/**
 * Holds the one RIAnalyticEventDB of the process.
 */
public final class AnalyticsDbProvider {

    public static final String DB_NAME = "ri_analytics_db";
    private static AnalyticsDbProvider instance;
    private final RIAnalyticEventDB database;

    private AnalyticsDbProvider(Context context) {
        // Events are also recorded from the UI thread (logEventSync), so main-thread access is
        // allowed.
        database = Room.databaseBuilder(context.getApplicationContext(), RIAnalyticEventDB.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public static synchronized AnalyticsDbProvider get(Context context) {
        if (instance == null) {
            instance = new AnalyticsDbProvider(context);
        }
        return instance;
    }

    public RIAnalyticEventDB getDatabase() {
        return database;
    }

    /** Closes the database; the next get() opens it again. */
    public static synchronized void close() {
        if (instance != null) {
            instance.database.close();
            instance = null;
        }
    }
}
