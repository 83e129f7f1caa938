/*
 * Reads up to maxEvents of the oldest rows through EventDao and sends their JSON with the
 * inherited join and post. If the upload is ok, it deletes through the highest uid read. The
 * superclass gets a null codec, so the data always goes unencoded.
 */
package upload;

import android.content.SharedPreferences;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;

import java.util.ArrayList;
import java.util.List;

import app.android.EventDao;

/**
 * Uploads the oldest rows of ri_analytics_table as one batch. The rows are deleted only after the
 * server's ok; on any failure they stay for the next attempt.
 */
public class RoomEventUploader extends EventUploader {

    public final RIAnalyticEventDB db;

    public RoomEventUploader(RIAnalyticEventDB db, SharedPreferences statsPreferences, ResponseListener listener) {
        super(null, statsPreferences, listener);
        this.db = db;
    }

    public UploadResult upload(int maxEvents, String url, String source, String requestParams) {
        EventDao dao = db.eventDao();
        // A maxEvents of 0 or less becomes 1, so at least one row is read.
        List<RIAnalyticEventsTableRow> rows = dao.getOldest(Math.max(1, maxEvents));
        if (rows.isEmpty()) {
            return new UploadResult(true, 0, 0);
        }
        List<String> events = new ArrayList<String>();
        // maxUid covers every row read, including those with null JSON; those rows are left out of
        // the payload but are still deleted on success.
        long maxUid = 0;
        for (RIAnalyticEventsTableRow row : rows) {
            if (row.eventJson != null) {
                events.add(row.eventJson);
            }
            maxUid = Math.max(maxUid, row.uid);
        }
        // A batch made only of null-JSON rows counts as ok without posting, which clears those
        // rows.
        boolean ok = events.isEmpty() || post(join(events), url, source, requestParams);
        if (ok) {
            dao.deleteUpTo(maxUid);
        }
        // The uploaded count includes null-JSON rows. The remaining count is read from the table
        // after any deletion.
        return new UploadResult(ok, ok ? rows.size() : 0, dao.count());
    }
}
