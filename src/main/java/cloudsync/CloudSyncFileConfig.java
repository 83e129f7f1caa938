package cloudsync;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import params.ParamMap;

/**
 * Where cloud data goes and what of a downloaded save is applied: the sync URL, the preferences
 * files to take or leave, and per file the keys that are kept from the device.
 */
public class CloudSyncFileConfig {
    public static String cloudSyncUrl = "https://cloud.example/CloudSync/cloudSync.php";

    /** Preferences names applied from a download; empty means all. */
    public static ArrayList<String> filesToIncludeAfterDownloading = new ArrayList<String>();

    /** Preferences names never applied from a download. */
    public static ArrayList<String> filesToExcludeAfterDownloading = new ArrayList<String>();

    /** Preferences name to ArrayList of keys whose device values are kept over a download. */
    public static ParamMap keysToExcludeAfterDownloading = new ParamMap();

    /** Reads {"file": ["key", ...], ...} into out (file to ArrayList of keys). */
    public static void readKeys(JSONObject json, ParamMap out) {
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            ArrayList<String> keys = new ArrayList<String>();
            JSONArray array = json.optJSONArray(name);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    keys.add(array.optString(i));
                }
            } else {
                keys.add(json.optString(name));
            }
            out.put(name, keys);
        }
    }

    /** True when a downloaded preferences file is to be applied. */
    public static boolean isFileApplied(String prefsName) {
        if (filesToExcludeAfterDownloading != null && filesToExcludeAfterDownloading.contains(prefsName)) {
            return false;
        }
        return filesToIncludeAfterDownloading == null || filesToIncludeAfterDownloading.isEmpty()
                || filesToIncludeAfterDownloading.contains(prefsName);
    }

    /** Keys of a preferences file whose device values are kept over a download. */
    public static ArrayList keysKept(String prefsName) {
        Object keys = keysToExcludeAfterDownloading == null ? null : keysToExcludeAfterDownloading.get(prefsName);
        return keys instanceof ArrayList ? (ArrayList) keys : new ArrayList();
    }
}
