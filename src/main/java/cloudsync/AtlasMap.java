package cloudsync;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Answer of a sign-in provider: a profile as JSON (Facebook), as a map of user attributes
 * (Amazon), or an error. A null result carries the reason in message.
 */
public abstract class AtlasMap {

    public abstract void onResult(JSONObject result, String message);

    public abstract void onResponse(HashMap result, String message);

    public abstract void onError(String statusCode, String userCancelled, String errorMessage);
}
