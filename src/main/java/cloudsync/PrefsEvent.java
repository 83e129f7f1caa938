package cloudsync;

import org.json.JSONObject;

/**
 * One cloud-sync request: why it is sent (first sync of a launch, upload on pause, a sign-in or
 * sign-out, the player's choice after a conflict, a tester's restore of a real user's data) and
 * what it carries.
 */
public class PrefsEvent {
    public boolean initialSync;
    public boolean pauseSync;
    public boolean signInResult;
    public boolean signOut;
    /** The client's sign-in timeout ends the request (sign-in and sign-out from the login screen). */
    public boolean checkTimeout;
    /** An initial sync goes on after the splash time. */
    public boolean skipSplashTimeout;
    /** Tester restore of a real user's data: the server's table id and environment. */
    public int realUserDataTableId = -1;
    public String environment = "prod";
    /** Profile of a new sign-in (one provider). */
    public JSONObject amazonData;
    public JSONObject googleData;
    public JSONObject facebookData;
    /** Sign-ins stored on this device, sent with the request. */
    public JSONObject amazonStorage;
    public JSONObject googleStorage;
    public JSONObject facebookStorage;
    /** After a conflict: the data the player keeps, "device" or "cloud". */
    public String source;
    /** The player waits on a progress dialog for this request. */
    public boolean blocking;

    /** Where in the app the request comes from ("cloudSyncSpot"). */
    public String getSpot() {
        if (realUserDataTableId > 0) {
            return "realUserData";
        }
        if (source != null) {
            return "conflict_" + source;
        }
        if (signOut) {
            return "signOut";
        }
        if (signInResult) {
            return "signIn";
        }
        if (initialSync) {
            return "launch";
        }
        if (pauseSync) {
            return "pause";
        }
        return "sync";
    }

    /** A short description of the request for analytics. */
    public String getInfo() {
        StringBuilder info = new StringBuilder(getSpot());
        if (amazonData != null) {
            info.append(",amazon");
        }
        if (googleData != null) {
            info.append(",google");
        }
        if (facebookData != null) {
            info.append(",facebook");
        }
        if (checkTimeout) {
            info.append(",timeout");
        }
        return info.toString();
    }

    public String getLogPrefix() {
        return "(" + getSpot() + ") ";
    }

    @Override
    public String toString() {
        return "PrefsEvent[" + getInfo() + "]";
    }
}
