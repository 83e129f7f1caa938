package app.metrics;

import android.content.Context;

import java.util.Map;

import app.tracking.TrackerCallback;

/**
 * An attribution tracker (app.tracking.Tracker is the same interface under its other name).
 */
public interface Tracker {

    String getId(Context context);

    void setUserId(String userId);

    void init(Context context);

    void trackEvent(Context context, String name, Map params);

    void requestCampaign(String campaignId, TrackerCallback callback, Context context);
}
