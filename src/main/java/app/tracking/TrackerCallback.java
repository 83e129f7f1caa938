package app.tracking;

/**
 * Answer of Tracker.requestCampaign: the campaign's data, or null when there is none.
 */
public interface TrackerCallback {

    void onCampaign(String campaignId, String data);
}
