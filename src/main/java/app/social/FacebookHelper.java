package app.social;

import org.json.JSONObject;

import app.extension.ExtensionManager;
import cloudsync.AtlasMap;
import cloudsync.CloudSyncManager;
import cloudsync.CloudSyncSettings;
import cloudsync.DeviceCodeLogin;

/**
 * Facebook sign-in of cloud sync, by device code (the TV flow): the player confirms a code at
 * Facebook's address on another device; the profile (id, name) then goes to the listener.
 */
public class FacebookHelper {

    /** The access token of the signed-in player, held for this session only. */
    public String accessToken;
    public String appToken = "";

    public void init() {
        accessToken = null;
        try {
            if (ExtensionManager.idsDictHolder != null) {
                appToken = String.valueOf(ExtensionManager.idsDictHolder.get("facebookClientToken", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Signs in; the profile (or null and the reason) goes to listener.onResult. */
    public void signIn(final AtlasMap listener) {
        CloudSyncManager.facebookLoginListener = listener;
        String loginUrl = CloudSyncManager.facebookDeviceLoginUrl;
        String profileUrl = loginUrl.substring(0, loginUrl.indexOf("/device/login")) + "/me?fields=id,name";
        DeviceCodeLogin.signIn(loginUrl, "access_token=" + DeviceCodeLogin.enc(appToken) + "&scope=public_profile",
                CloudSyncManager.facebookDeviceLoginStatusUrl, "access_token=" + DeviceCodeLogin.enc(appToken),
                profileUrl, CloudSyncSettings.facebookPingInterval,
                new DeviceCodeLogin.Profile() {
                    public void onProfile(JSONObject profile, String error) {
                        AtlasMap current = CloudSyncManager.facebookLoginListener;
                        if (current != null) {
                            current.onResult(profile, error);
                        }
                    }
                });
    }

    /** The cloud profile ({facebookID, facebookName}) of a Facebook profile; null without an id. */
    public JSONObject parseProfile(JSONObject result) {
        if (result == null || !result.has("id")) {
            return null;
        }
        try {
            JSONObject profile = new JSONObject();
            profile.put("facebookID", result.getString("id"));
            profile.put("facebookName", result.optString("name", ""));
            return profile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Forgets the signed-in player. */
    public void clearStorage() {
        accessToken = null;
    }
}
