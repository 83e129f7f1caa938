package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

/**
 * The continuation of RIAnalyticsDBRoomWorker: same input, uploads the next batch (and chains
 * itself again while rows remain).
 */
public class RIAnalyticsDBRoomTaskContinuationWorker extends RIAnalyticsDBRoomWorker {

    public RIAnalyticsDBRoomTaskContinuationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }
}
