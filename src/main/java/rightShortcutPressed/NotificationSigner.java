package rightShortcutPressed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.DialogManager;
import app.extension.ExtensionManager;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;

/**
 * Server notifications: a server response may carry a "notification" object, identified by its
 * "signature", with "actions" to run (show a dialog, open a link, store a value). A notification
 * is taken once per signature: the signature last taken is kept in Prefs and sent back with every
 * request ("notificationSignature"), and within a session keyA holds the last one verified.
 * Stored notifications (a sticky dialog under its tag) can carry an expiry ("expire_time", epoch
 * ms) and a show limit ("limit"), counted per tag.
 */
public class NotificationSigner {

    public static final String SIGNATURE_KEY = "notificationSignature";

    /** Follows the user's consent: without it no server notification is taken. */
    public static boolean enabled = true;

    /** Signature of the notification verified last in this session. */
    public static String keyA;

    /** Signature of the notification whose actions ran last in this session. */
    public static String keyB;

    public static void init() {
        keyA = null;
        keyB = null;
    }

    public static void setEnabled(boolean consent) {
        enabled = consent;
    }

    public static void setKeyA(String key) {
        keyA = key;
    }

    public static void setKeyB(String key) {
        keyB = key;
    }

    /** The signature last taken, for tag null; else the signature of what is stored under tag. */
    public static String getSignature(String tag) {
        try {
            if (tag == null) {
                return Prefs.getString(SIGNATURE_KEY, "");
            }
            String stored = Prefs.getString(tag, null);
            return stored == null ? "" : new JSONObject(stored).optString("signature", "");
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Takes the notification of a server response when it is new: true when the response carries
     * a notification whose signature differs from the one taken last (its actions are then run
     * and its signature stored), false when there is none, it was taken already, or signing is
     * off.
     */
    public static boolean verify(JSONObject response) {
        if (!enabled || response == null) {
            return false;
        }
        JSONObject notification = response.optJSONObject("notification");
        if (notification == null) {
            return false;
        }
        String signature = notification.optString("signature", "");
        if (signature.isEmpty()) {
            return false;
        }
        if (signature.equals(keyA) || signature.equals(Prefs.getString(SIGNATURE_KEY, ""))) {
            keyA = signature;
            return false;
        }
        if (isExpired(notification, null, false)) {
            return false;
        }
        keyA = signature;
        Prefs.putString(SIGNATURE_KEY, signature);
        JSONArray actions = notification.optJSONArray("actions");
        if (actions != null) {
            keyB = signature;
            runActions(actions, true);
        }
        return true;
    }

    /**
     * Runs actions in order. Types: "dismiss" (nothing more to do), "dialog" (shows
     * action.dialog), "url" (opens action.url), "pref" (stores action.value under action.key),
     * "clear" (clears the stored state of action.tag). An action with "thread": "ui" runs on the
     * main thread. fromServer only changes the log line.
     */
    public static void runActions(JSONArray actions, boolean fromServer) {
        if (actions == null) {
            return;
        }
        for (int i = 0; i < actions.length(); i++) {
            final JSONObject action = actions.optJSONObject(i);
            if (action == null) {
                continue;
            }
            Logger.log("NotificationSigner action " + action + (fromServer ? " (server)" : ""));
            Runnable run = new Runnable() {
                public void run() {
                    runAction(action);
                }
            };
            if ("ui".equals(action.optString("thread"))) {
                Utility.runOnMainThread(run);
            } else {
                run.run();
            }
        }
    }

    public static void runAction(JSONObject action) {
        try {
            String type = action.optString("type", "");
            if (type.equals("dialog")) {
                DialogManager.receiveDialog(action.getJSONObject("dialog"));
            } else if (type.equals("url")) {
                Context context = ExtensionManager.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getString("url")));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type.equals("pref")) {
                Prefs.putString(action.getString("key"), action.getString("value"));
            } else if (type.equals("clear")) {
                clear(action.getString("tag"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the notification's "expire_time" (epoch ms) has passed. With delete the stored
     * copy under tag is cleared as well.
     */
    public static boolean isExpired(JSONObject notification, String tag, boolean delete) {
        long expireTime = notification.optLong("expire_time", 0L);
        boolean expired = expireTime > 0L && System.currentTimeMillis() > expireTime;
        if (expired && delete && tag != null) {
            clear(tag);
        }
        return expired;
    }

    /**
     * True when the notification stored under tag was shown "limit" times already (no limit when
     * absent or negative). Otherwise, with count, this showing is counted. With count, a reached
     * limit also clears the stored copy.
     */
    public static boolean isLimitReached(JSONObject notification, String tag, boolean count) {
        int limit = notification.optInt("limit", -1);
        int shown = getShownCount(tag);
        if (limit >= 0 && shown >= limit) {
            if (count) {
                Prefs.remove(tag);
            }
            return true;
        }
        if (count) {
            Prefs.putString(tag + "_shown", "" + (shown + 1));
        }
        return false;
    }

    public static int getShownCount(String tag) {
        try {
            return Integer.parseInt(Prefs.getString(tag + "_shown", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Forgets what is stored under tag: the stored notification and its show count. */
    public static void clear(String tag) {
        Prefs.remove(tag);
        Prefs.remove(tag + "_shown");
    }
}
