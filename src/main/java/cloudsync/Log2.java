package cloudsync;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.utils.JsonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.extension.ExtensionManager;
import app.util.Config;

/**
 * Cloud-sync log and file tools: the log (printed when CloudSyncSettings.printDebugs is on), the
 * backup and clearing of the shared preferences, and reading and applying a cloud save zip.
 * A save zip holds the preferences files as "shared_prefs/[name].xml" entries.
 */
public class Log2 {

    public static final String TAG = "[CLD]";
    /** Preferences that stay with the device: never uploaded, cleared, restored or backed up. */
    public static final String NON_CLOUD_PREFS = "com.taltavik.non_cloud_prefs";
    public static final String PREFS_ENTRY_DIR = "shared_prefs/";

    public static void log(String message, Class source) {
        if (CloudSyncSettings.printDebugs) {
            System.out.println(TAG + "[" + (source == null ? "" : source.getSimpleName()) + "] " + message
                    + ", threadID: " + Thread.currentThread().getId());
        }
    }

    public static void log(String message) {
        log(message, Log2.class);
    }

    public static void logInfo(String message, Class source) {
        log(message, source);
    }

    public static void logWarning(String message) {
        log("WARNING " + message, Log2.class);
    }

    public static void debug(String message) {
        log(message, Log2.class);
    }

    /** The context to work in: the activity, else the one a worker set. */
    public static Context context() {
        Context context = ExtensionManager.getContext();
        return context != null ? context : ExtensionManager.getAppContext();
    }

    public static File dataDir(Context context) {
        return new File(context.getApplicationInfo().dataDir);
    }

    public static File sharedPrefsDir(Context context) {
        return new File(dataDir(context), "shared_prefs");
    }

    /**
     * Copies the shared preferences to shared_prefs_backup (replacing an older backup) and notes the
     * installation id of the data in the restore report. Returns "success" or what went wrong.
     */
    public static String duplicateSharedPrefs(Context context) {
        try {
            File from = sharedPrefsDir(context);
            File to = new File(dataDir(context), "shared_prefs_backup");
            CloudRestore.deleteRecursively(to);
            to.mkdirs();
            File[] files = from.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !file.getName().equals(NON_CLOUD_PREFS + ".xml")) {
                        Config.copyFile(file, new File(to, file.getName()));
                    }
                }
            }
            CloudRestore.saveProgressEntry("backupInstallationID", app.util.Utility.getUuid());
            // From here until restart (or a failure) the game may not write preferences or upload.
            CloudSyncManager.prefsSyncPending = true;
            CloudSyncManager.haltOnPauseUpload = true;
            return "success";
        } catch (Throwable e) {
            e.printStackTrace();
            return "failed_" + e;
        }
    }

    /** Empties every preferences file but the non-cloud one, so a backup can be written in full. */
    public static void prepareRestore() {
        clearPrefs(context());
    }

    /** Deletes the player's data on this device: all preferences but the non-cloud ones. */
    public static void clearStorage() {
        Context context = context();
        clearPrefs(context);
        new File(context.getFilesDir(), "downloaded_cloud_sync.zip").delete();
    }

    public static void clearPrefs(Context context) {
        File[] files = sharedPrefsDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.endsWith(".xml") || name.equals(NON_CLOUD_PREFS + ".xml")) {
                continue;
            }
            context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** The installation id (RI_UUID of the extension preferences) of the data in a save zip. */
    public static boolean readZipEntry(File zip, String[] uidOut) {
        String uid = getXmlValueFromZip(zip.getPath(), "com.taltavik.extension.xml", "RI_UUID");
        uidOut[0] = uid;
        return uid != null;
    }

    /** The value under key in one preferences file of a save zip, as text; null when absent. */
    public static String getXmlValueFromZip(String zipPath, String xmlName, String key) {
        try {
            Map<String, Map<String, Object>> prefs = readZip(new File(zipPath));
            Map<String, Object> entries = prefs.get(xmlName.endsWith(".xml") ? xmlName.substring(0, xmlName.length() - 4) : xmlName);
            Object value = entries == null ? null : entries.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The preferences files of a save zip: name to entries. */
    public static Map<String, Map<String, Object>> readZip(File zip) throws Exception {
        Map<String, Map<String, Object>> out = new LinkedHashMap<String, Map<String, Object>>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.endsWith(".xml")) {
                    continue;
                }
                String base = name.substring(name.lastIndexOf('/') + 1, name.length() - 4);
                out.put(base, Config.readPrefs(new NoCloseStream(in)));
            }
        } finally {
            in.close();
        }
        return out;
    }

    /**
     * Applies a downloaded save: each preferences file that the file config lets in replaces the
     * device's (keeping the keys the config keeps from the device) and is stamped with one
     * integrity id. The restore report then holds the changed files, the id and the installation
     * id that the app must come back with ("progress" = "restarting"). Nothing is written when the
     * zip can't be read. Returns true when every file was written.
     */
    public static boolean applyCloudSyncZip(File zip, JsonValue response, PrefsEvent request) {
        Context context = context();
        Map<String, Map<String, Object>> prefs;
        try {
            prefs = readZip(zip);
        } catch (Exception e) {
            log("applyCloudSyncZip unreadable zip " + e, Log2.class);
            return false;
        }
        if (prefs.isEmpty()) {
            log("applyCloudSyncZip empty zip", Log2.class);
            return false;
        }
        int integrityCheckID = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
        String installationId = response == null ? null : response.getString("installation_id", null);
        if (installationId == null) {
            String[] uid = new String[1];
            readZipEntry(zip, uid);
            installationId = uid[0];
        }
        Map<String, Map<String, Object>> toWrite = new LinkedHashMap<String, Map<String, Object>>();
        ArrayList<String> names = new ArrayList<String>();
        for (Map.Entry<String, Map<String, Object>> file : prefs.entrySet()) {
            String name = file.getKey();
            if (name.equals(NON_CLOUD_PREFS) || !CloudSyncFileConfig.isFileApplied(name)) {
                continue;
            }
            Map<String, Object> values = new LinkedHashMap<String, Object>(file.getValue());
            SharedPreferences current = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            for (Object key : CloudSyncFileConfig.keysKept(name)) {
                Object kept = current.getAll().get(key);
                if (kept != null) {
                    values.put((String) key, kept);
                } else {
                    values.remove(key);
                }
            }
            values.put("integrityCheckID", "" + integrityCheckID);
            toWrite.put(name, values);
            names.add(name);
        }
        Map<String, String> report = new LinkedHashMap<String, String>();
        report.put("filesChanged", names.toString());
        report.put("integrityCheckID", "" + integrityCheckID);
        report.put("newInstallationID", installationId == null ? "" : installationId);
        report.put("progress", "restarting");
        CloudRestore.writeProgressReport(report);
        Map<String, String> status = Config.writeToSharedPreferences(context, toWrite, null);
        log("applyCloudSyncZip status " + status, Log2.class);
        for (String result : status.values()) {
            if (!"ok".equals(result)) {
                return false;
            }
        }
        return true;
    }

    /** Writes a save zip of the given preferences files (name to entries). */
    public static void writeZip(Map<String, Map<String, ?>> prefs, OutputStream out) throws IOException {
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
        for (Map.Entry<String, Map<String, ?>> file : prefs.entrySet()) {
            zip.putNextEntry(new ZipEntry(PREFS_ENTRY_DIR + file.getKey() + ".xml"));
            zip.write(PrefsXml.write(file.getValue()).getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.finish();
    }

    /** Keeps a parser from closing the zip stream at the end of one entry. */
    static class NoCloseStream extends java.io.FilterInputStream {
        NoCloseStream(InputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
