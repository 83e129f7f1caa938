package cloudsync;

import org.json.JSONObject;

import java.util.HashMap;

import app.extension.ExtensionManager;

/**
 * The Amazon sign-in bridge of cloud sync. A platform implementation (AmazonAuth, Login with
 * Amazon) authorises the player and answers the user's attributes; this base turns them into the
 * profile sent to the cloud, signs out on clearStorage, and signs in on a TV by device code
 * (Amazon's code-pair flow).
 */
public abstract class PromotionInfo {

    public void init() {
        initAuthorization();
    }

    public abstract void initAuthorization();

    /** Authorises the player; the outcome goes to listener.onResponse(attributes, error). */
    public abstract void signIn(AtlasMap listener);

    public abstract void signOut();

    /** The cloud profile of the user's attributes (user_id, name, email, postal_code). */
    public abstract JSONObject buildUserJson(HashMap attrs);

    public abstract void onMessage(boolean success, String extraMsg);

    /** The profile of a sign-in result, null when there is none. */
    public JSONObject parseProfile(HashMap result) {
        return result == null ? null : buildUserJson(result);
    }

    /** Forgets the signed-in user on this device. */
    public void clearStorage() {
        signOut();
    }

    /**
     * TV sign-in: shows a code for the player to confirm at Amazon's address, then answers the
     * user's attributes to listener.onResponse.
     */
    public void signInWithDeviceCode(final AtlasMap listener) {
        CloudSyncManager.amazonLoginListener = listener;
        String clientId = "";
        try {
            if (ExtensionManager.idsDictHolder != null) {
                clientId = String.valueOf(ExtensionManager.idsDictHolder.get("amazonClientId", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceCodeLogin.signIn(CloudSyncManager.amazonCodePairUrl,
                "response_type=device_code&client_id=" + DeviceCodeLogin.enc(clientId) + "&scope=profile",
                CloudSyncManager.amazonTokenUrl, "grant_type=device_code",
                CloudSyncManager.amazonProfileUrl, CloudSyncSettings.amazonPingInterval,
                new DeviceCodeLogin.Profile() {
                    public void onProfile(JSONObject profile, String error) {
                        AtlasMap current = CloudSyncManager.amazonLoginListener;
                        if (current == null) {
                            return;
                        }
                        current.onResponse(profile == null ? null : DeviceCodeLogin.toMap(profile), error);
                    }
                });
    }
}
