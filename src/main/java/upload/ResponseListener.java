package upload;

import org.json.JSONObject;

/**
 * Receives the server's parsed answer to an upload.
 */
public interface ResponseListener {

    void onResponse(JSONObject response);
}
