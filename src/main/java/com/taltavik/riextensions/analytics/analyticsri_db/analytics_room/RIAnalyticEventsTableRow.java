/*
 * Maps each stored analytics event to one row of ri_analytics_table, with columns uid and
 * event_json.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded analytics event: its payload JSON under an autoincrement uid.
 */
@Entity(tableName = "ri_analytics_table")
public class RIAnalyticEventsTableRow {

    /**
     * Left at 0, uid counts as unset, so Room assigns the next value on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    public int uid;

    @ColumnInfo(name = "event_json")
    public String eventJson;

    /**
     * Room builds rows through this empty constructor.
     */
    public RIAnalyticEventsTableRow() {
    }

    public RIAnalyticEventsTableRow(String eventJson) {
        this.eventJson = eventJson;
    }
}
