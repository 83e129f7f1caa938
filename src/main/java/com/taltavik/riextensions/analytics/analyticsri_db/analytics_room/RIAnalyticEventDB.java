/*
 * Room database declaration at schema version 1 with one event-row table, exposing EventDao.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.android.EventDao;

@Database(entities = {RIAnalyticEventsTableRow.class}, version = 1)
public abstract class RIAnalyticEventDB extends RoomDatabase {
    public abstract EventDao eventDao();
}
