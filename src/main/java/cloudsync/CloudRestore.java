/*
 * Tracks a cloud-data restore across app restarts and recovers from one that fails. Progress is
 * kept as key=value lines in CloudRestoreProgressReport.txt under the app's data directory.
 * saveProgressEntry and writeReport merge new entries into that file, and readProgressReport
 * parses it back. On launch, verifyDataAfterRestore inspects the recorded progress and returns
 * "continue", "return" or "restart". When the restored preferences fail their integrity or
 * installation-id checks, restoreFromBackup copies shared_prefs_backup back into place and records
 * that a restart is pending.
 */
package cloudsync;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.extension.ExtensionManager;
import app.util.Config;
import app.util.Utility;

public abstract class CloudRestore {


    /**
     * Read-modify-write of a single key; the other entries in the report are kept.
     */
    public static void saveProgressEntry(String key, String value) {
        Context context = ExtensionManager.getContext();
        Map progressReport = readProgressReport(context);
        progressReport.put(key, value);
        writeProgressReport(progressReport);
    }


    public static void writeProgressReport(Map report) {
        Context context = ExtensionManager.getContext();
        writeReport(report, context);

    }

    /**
     * Merges report into the existing file contents, so callers may pass only the keys that
     * changed.
     */
    public static void writeReport(Map report, Context context) {
        long sTime = System.currentTimeMillis();
        String filesDir = context.getApplicationInfo().dataDir;
        String path = filesDir + "/files/CloudRestoreProgressReport.txt";
        File file = new File(path);
        File tmpFile = new File(path + ".tmp");
        try {
            Map existingData = readProgressReport(context);
            existingData.putAll(report);
            // Writing to a .tmp file and then renaming it means a failed write leaves the previous
            // report untouched. The temp file is deleted on failure.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile))) {
                for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) existingData.entrySet())) {
                    writer.write(entry.getKey() + "=" + (String) entry.getValue());
                    writer.newLine();
                }
            }
            if (!tmpFile.renameTo(file))
                throw new IOException("rename failed for " + path);
        } catch (IOException e) {
            e.printStackTrace();
            tmpFile.delete();
            Log2.log("writeReport failed " + e, CloudRestore.class);
        }
        long eTime = System.currentTimeMillis();
        Log2.log("ms addToProgressReport " + report + " :: " + (eTime - sTime), Log2.class);
        // A positive delayTimeDebug slows every report write by that many milliseconds.
        if (CloudSyncManager.delayTimeDebug > 0) {
            Log2.log("force delay.. " + CloudSyncManager.delayTimeDebug + " ms", CloudRestore.class);
            Utility.sleepQuietly(CloudSyncManager.delayTimeDebug);
        }
    }

    /**
     * Children are deleted before their directory because a non-empty directory cannot be deleted.
     * The return value reflects only the top-level delete.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        return fileOrDirectory.delete();
    }

    public static boolean deleteReport() {
        String filesDir = ExtensionManager.getContext().getApplicationInfo().dataDir;
        String path = filesDir + "/files/CloudRestoreProgressReport.txt";
        File file = new File(path);
        return file.delete();

    }


    /**
     * Every preference file named in filesLog must hold the same integrityCheckID as the report. A
     * file without one reads as -1 and fails unless the report's id is -1, and an empty list
     * passes.
     */
    public static boolean verifyIntegrityCheck(String filesLog, int integrityCheckID) {
        ArrayList sharedPreferenceNameList = Utility.parseList(filesLog);
        for (int i = 0; i < sharedPreferenceNameList.size(); i++) {
            String key = (String) sharedPreferenceNameList.get(i);
            SharedPreferences sharedPreferences = ExtensionManager.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
            String checkIdStr = sharedPreferences.getString("integrityCheckID", "-1");
            int checkId = Integer.parseInt(checkIdStr);
            if (checkId != integrityCheckID)
                return false;
        }
        return true;
    }

    /**
     * A missing file gives an empty map, which verifyDataAfterRestore treats as no restore in
     * progress.
     */
    public static Map readProgressReport(Context context) {
        String filesDir = context.getApplicationInfo().dataDir;
        String progressFilePath = filesDir + "/files/CloudRestoreProgressReport.txt";
        File progressFile = new File(progressFilePath);

        Map report = new HashMap<>();
        if (!progressFile.exists())
            return report;

        try (BufferedReader reader = new BufferedReader(new FileReader(progressFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits at the first '=' only, so a value may itself contain '='. For example,
                // filesChanged=a=b gives key filesChanged and value a=b. Lines without '=' are
                // skipped.
                String[] keyVal = line.split("=", 2);
                if (keyVal.length == 2)
                    report.put(keyVal[0], keyVal[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return report;
    }

    public static void restoreFromBackup(Map report) {
        // Recording failure first means that if the process stops partway, the next
        // verifyDataAfterRestore finds "failure" and runs this restore again.
        saveProgressEntry("progress", "failure");
        CloudSyncOverlay.showDialogProgressSpinner("restoreBackUp");


        String backupInstallationID = (String) report.get("backupInstallationID");

        Log2.prepareRestore();
        // The parent of the getDir directory is the app's data directory, which holds shared_prefs
        // and its backup.
        File fromDir = ExtensionManager.getContext().getDir("", Context.MODE_PRIVATE).getParentFile();
        Map map = Config.readSharedPreferences(fromDir.getPath() + "/shared_prefs_backup");

        // Backup values are written through SharedPreferences here; non-XML files are copied
        // separately below.
        HashMap status = Config.writeToSharedPreferences(ExtensionManager.getContext(), map, null);

        Utility.setPreference("com.taltavik.non_cloud_prefs", "uidFromServer", backupInstallationID);

        Log2.log("writeToSharedPreferences status " + status, CloudSyncManager.class);

        String fromPath = fromDir.getPath() + "/shared_prefs_backup";
        String toPath = fromDir.getPath() + "/shared_prefs";
        String statusOfNonXmlPfrefs = Config.copyNonXmlPreferences(fromPath, toPath);
        Log2.log("writeToSharedPreferences non-xml status " + statusOfNonXmlPfrefs, CloudSyncManager.class);
        File d = new File(ExtensionManager.getContext().getFilesDir().getParent(), "shared_prefs_backup");
        Log2.log("deleteDirectory shared_prefs_backup " + deleteRecursively(d), CloudSyncManager.class);
        d = new File(ExtensionManager.getContext().getFilesDir().getParent(), "shared_prefs_extracted");
        Log2.log("deleteDirectory shared_prefs_extracted " + deleteRecursively(d), CloudSyncManager.class);

        // On the next launch, verifyDataAfterRestore sees restartingAfterBackup, deletes the
        // report and returns "return" instead of restoring again.
        saveProgressEntry("progress", "restartingAfterBackup");
        CloudAnalytics.reportRestoredBackup(report);
    }

    /**
     * Returns "continue" to proceed normally, "return" right after a backup restore, or "restart"
     * after calling restoreFromBackup.
     */
    public static String verifyDataAfterRestore() {
        Log2.log("verifyIntegrityOfDataAfterDataRestore", CloudSyncManager.class);
        Map progressReport = readProgressReport(ExtensionManager.getContext());
        Log2.log("report " + progressReport, CloudSyncManager.class);

        if (progressReport.isEmpty()) {
            return "continue";
        }
        CloudAnalytics.reportEvent("cloudSyncDataRestoreReportAfterAutoRestart", progressReport);
        // A missing progress becomes "--". That matches none of the cases below, so it falls
        // through to restoreFromBackup.
        String progress = (String) progressReport.get("progress");
        if (progress == null) {
            progress = "--";
        }
        if (progress.equals("restartingAfterBackup")) {
            boolean deleteFile = deleteReport();
            Log2.log("deleteReport   " + deleteFile, CloudSyncManager.class);
            CloudSyncOverlay.showDialogProgressSpinner("restartingAfterBackup");
            return "return";
        }
        if (progress.equals("start"))
            return "continue";

        if (progress.equals("restarting") || progress.equals("success")) {

            Object feObj = progressReport.get("filesChanged");
            String filesChanged = feObj == null ? null : (String) feObj;

            Object icObj = progressReport.get("integrityCheckID");
            // A missing id becomes -2, so even files without their own id, which read as -1, fail
            // the comparison.
            String integrityCheckIDStr = icObj == null ? "-2" : (String) icObj;

            int integrityCheckID = Integer.parseInt(integrityCheckIDStr);
            boolean integrityCheckIDMatches = verifyIntegrityCheck(filesChanged, integrityCheckID);
            Log2.log("integrityCheckIDMatches " + integrityCheckIDMatches, CloudSyncManager.class);

            boolean installationIDMatches;

            String installationID = Utility.getUuid();

            installationIDMatches = ((String) progressReport.get("newInstallationID")).equals(installationID);
            Log2.log("installationIDMatches " + installationIDMatches, CloudSyncManager.class);

            // These flags go only into the in-memory map that restoreFromBackup passes to the
            // restoredBackup analytics event; they are not written to the file here.
            progressReport.put("filesMatch", "" + integrityCheckIDMatches);
            progressReport.put("installationIDMatches", "" + installationIDMatches);

            // Both checks must pass. For example, integrityCheckID 7 must appear in the report and
            // in every listed file, and newInstallationID must equal the current uuid. Then the
            // backup folders and the report are removed and startup continues.
            if (integrityCheckIDMatches && installationIDMatches) {
                saveProgressEntry("progress", "success");
                File d = new File(ExtensionManager.getContext().getFilesDir().getParent(), "shared_prefs_backup");
                Log2.log("deleteDirectory shared_prefs_backup " + deleteRecursively(d), CloudSyncManager.class);
                d = new File(ExtensionManager.getContext().getFilesDir().getParent(), "shared_prefs_extracted");
                Log2.log("deleteDirectory shared_prefs_extracted " + deleteRecursively(d), CloudSyncManager.class);

                Log2.log("deleteReport   " + deleteReport(), CloudSyncManager.class);
                return "continue";
            }


        }
        // Any other progress, including "failure", and any failed check restore the backup and ask
        // for a restart.
        restoreFromBackup(progressReport);
        return "restart";
    }

}
