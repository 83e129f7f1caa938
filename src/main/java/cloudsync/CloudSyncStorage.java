package cloudsync;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's data as it is uploaded: a save zip (see Log2) of the preferences files that the
 * config names ("filesToIncludeInZipForCloudSync", all but the non-cloud ones when empty; minus
 * "filesToExcludeInZipForCloudSync"), without the keys of "keysToExcludeWhileUploading"
 * ({"file": ["key", ...]}). The zip travels base64-encoded.
 */
public class CloudSyncStorage {

    /** The upload data of this device, base64 text of the save zip; "" when there is none. */
    public static String getSyncData(Context context, String logPrefix) {
        try {
            Map<String, Map<String, ?>> prefs = collectPrefs(context);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            Log2.writeZip(prefs, zip);
            Log2.log(logPrefix + "getSyncData files " + prefs.keySet() + ", " + zip.size() + " bytes", CloudSyncStorage.class);
            return Base64.encodeToString(zip.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Map<String, Map<String, ?>> collectPrefs(Context context) throws Exception {
        String include = app.util.Utility.getPrefsStringFor(Log2.NON_CLOUD_PREFS, "filesToIncludeInZipForCloudSync", "", context);
        String exclude = app.util.Utility.getPrefsStringFor(Log2.NON_CLOUD_PREFS, "filesToExcludeInZipForCloudSync", "", context);
        String keysJson = app.util.Utility.getPrefsStringFor(Log2.NON_CLOUD_PREFS, "keysToExcludeWhileUploading", "{}", context);
        List<String> included = names(include);
        List<String> excluded = names(exclude);
        JSONObject excludedKeys = new JSONObject(keysJson.isEmpty() ? "{}" : keysJson);

        Map<String, Map<String, ?>> out = new LinkedHashMap<String, Map<String, ?>>();
        File[] files = Log2.sharedPrefsDir(context).listFiles();
        if (files == null) {
            return out;
        }
        Arrays.sort(files);
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.endsWith(".xml")) {
                continue;
            }
            String name = fileName.substring(0, fileName.length() - 4);
            if (name.equals(Log2.NON_CLOUD_PREFS) || excluded.contains(name)
                    || (!included.isEmpty() && !included.contains(name))) {
                continue;
            }
            Map<String, Object> entries = new LinkedHashMap<String, Object>(context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll());
            JSONArray dropped = excludedKeys.optJSONArray(name);
            for (int i = 0; dropped != null && i < dropped.length(); i++) {
                entries.remove(dropped.optString(i));
            }
            entries.remove("integrityCheckID");
            out.put(name, entries);
        }
        return out;
    }

    /** Preferences names of a comma list; "a.xml" and "a" name the same file. */
    public static List<String> names(String list) {
        List<String> out = new ArrayList<String>();
        for (String part : list.split(",")) {
            String name = part.trim();
            if (name.endsWith(".xml")) {
                name = name.substring(0, name.length() - 4);
            }
            if (!name.isEmpty()) {
                out.add(name);
            }
        }
        return out;
    }
}
