package app.android;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;

import java.util.List;

/**
 * Access to the ri_analytics_table of RIAnalyticEventDB (implemented by EventDaoImpl).
 */
@Dao
public interface EventDao {

    @Insert
    long insert(RIAnalyticEventsTableRow row);

    @Query("SELECT COUNT(*) FROM ri_analytics_table")
    long count();

    /** The oldest rows first, at most limit of them. */
    @Query("SELECT * FROM ri_analytics_table ORDER BY uid ASC LIMIT :limit")
    List<RIAnalyticEventsTableRow> getOldest(int limit);

    /** Deletes the rows with uid up to maxUid (the batch just uploaded); returns the count. */
    @Query("DELETE FROM ri_analytics_table WHERE uid <= :maxUid")
    int deleteUpTo(long maxUid);

    @Query("DELETE FROM ri_analytics_table")
    void deleteAll();
}
