/*
 * Sends one batch of analytics events and reports whether the server accepted it. upload joins the
 * events into newline-separated text and calls post. post builds a form body, encoding the text
 * only when the codec is an enabled Base64StringCodec, and sends it with NetworkHelper using
 * AppInitConfig's timeouts. It then parses the JSON reply, passes it to the listener and stamps
 * the time in the stats preferences. RoomEventUploader reuses join and post for rows read from the
 * database.
 */
package upload;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

import analytics.AnalyticsLogger;
import analytics.NetworkHelper;
import app.codec.StringCodec;
import app.init.AppInitConfig;

/**
 * Posts a batch of event payloads (one JSON per line) to the analytics server. The batch counts
 * as delivered only when the server answers {"response":"ok"}.
 */
public class EventUploader {

    public final StringCodec codec;
    public final SharedPreferences statsPreferences;
    public final ResponseListener listener;

    public EventUploader(StringCodec codec, SharedPreferences statsPreferences, ResponseListener listener) {
        this.codec = codec;
        this.statsPreferences = statsPreferences;
        this.listener = listener;
    }

    /**
     * All or nothing: with 3 events, an ok gives (true, 3, 0) and any failure gives (false, 0, 3).
     * An empty list succeeds without any network call.
     */
    public UploadResult upload(List<String> events, String url, String source, String requestParams) {
        if (events.isEmpty()) {
            return new UploadResult(true, 0, 0);
        }
        boolean ok = post(join(events), url, source, requestParams);
        return new UploadResult(ok, ok ? events.size() : 0, ok ? 0 : events.size());
    }

    /**
     * Separators go only between events: ["a","b"] becomes "a\nb", one event is unchanged, and an
     * empty list gives "".
     */
    public static String join(List<String> events) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < events.size(); i++) {
            if (i > 0) {
                data.append('\n');
            }
            data.append(events.get(i));
        }
        return data.toString();
    }

    /**
     * Returns true only when the reply parses as JSON and its "response" field is "ok". A null
     * reply returns false without logging. Any exception from encoding, the request, parsing or
     * the listener is logged and returns false.
     */
    public final boolean post(String data, String url, String source, String requestParams) {
        try {
            // Each later field starts with '&', so a null or empty requestParams makes the body
            // begin with '&'.
            String params = requestParams == null ? "" : requestParams;
            if (codec != null && isEncoding()) {
                params += "&encoded=true&data=" + URLEncoder.encode(codec.encode(data), "UTF-8");
            } else {
                params += "&data=" + URLEncoder.encode(data, "UTF-8");
            }
            // Concatenating with "" sends a null source as the text "null".
            params += "&uploadSource=" + URLEncoder.encode("" + source, "UTF-8");
            params += "&requestTime=" + System.currentTimeMillis();
            params += "&simplifiedJSONResponse=true";
            AppInitConfig config = AppInitConfig.getInstance();
            String response = NetworkHelper.postRequest(url, config.getResponseConnectionTimeout(), config.getResponseReadTimeout(), params, "POST");
            // With no reply, neither the listener nor the stats preferences are touched.
            if (response == null) {
                return false;
            }
            JSONObject json = new JSONObject(response);
            // The listener sees every parsed reply, including ones that are not ok.
            if (listener != null) {
                listener.onResponse(json);
            }
            boolean ok = "ok".equals(json.optString("response"));
            // Only replies that parse get a timestamp, under a different key for ok and not-ok.
            if (statsPreferences != null) {
                statsPreferences.edit().putLong(ok ? "last_upload_ok" : "last_upload_failed", System.currentTimeMillis()).apply();
            }
            return ok;
        } catch (Exception e) {
            AnalyticsLogger.log("Upload failed: " + e, "EventUploader", "Error");
            return false;
        }
    }

    /**
     * Any other codec type is ignored, and the data is sent plain.
     */
    private boolean isEncoding() {
        return codec instanceof app.codec.Base64StringCodec && ((app.codec.Base64StringCodec) codec).enabled;
    }
}
