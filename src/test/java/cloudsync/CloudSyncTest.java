package cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import app.download.AppHub;
import app.download.Platform;
import app.extension.ExtensionManager;
import app.util.Utility;
import standin.BackendServer;
import standin.CloudSyncServer;

/** Sync on launch against the cloud-sync stand-in, and the restore of a downloaded save with its rollback. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    BackendServer backend;
    CloudSyncServer cloud;
    Context context;
    SharedPreferences game;
    /**
     * Synchronized, because platform calls can come from the sync executor's thread.
     */
    final List<String> platformCalls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = activity;
        // The result is unused; getFilesDir creates the app's files folder when it does not exist
        // yet.
        context.getFilesDir();
        ExtensionManager.activity = activity;
        ExtensionManager.listeners = new ArrayList();
        Utility.resetState();
        // With uuid cleared, the next getUuid call gets the id again.
        Utility.uuid = null;
        backend = BackendServer.start().install();
        cloud = backend.cloud; // the backend stand-in serves cloud sync, as in the start
        CloudSyncSettings.enabled = true;
        CloudSyncManager.applySettings();
        CloudSyncManager.prefsSyncPending = false;
        CloudSyncManager.splashTimeExpired = false;
        CloudSyncManager.setTimeOutCalled(false);
        CloudSyncManager.signInListener = null;
        CloudSyncManager.signOutListener = null;
        // A new executor per test means no sync queued by an earlier test can run here.
        CloudSyncManager.syncExecutor = Executors.newSingleThreadExecutor();
        AppHub.platform = (Platform) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class[] {Platform.class},
                (proxy, method, args) -> {
                    platformCalls.add(method.getName());
                    // answer keeps primitive return types from getting null.
                    return answer(method.getReturnType());
                });
        game = context.getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE);
        game.edit().putInt("coins", 100).commit();
        // The file list is a comma-separated string of preference file names.
        Utility.putPrefsString(Log2.NON_CLOUD_PREFS, "filesToIncludeInZipForCloudSync", "com.taltavik.game,com.taltavik.extension");
    }

    @After
    public void tearDown() {
        com.badlogic.gdx.Gdx.files = null;
        backend.stop();
        CloudSyncManager.prefsSyncPending = false;
        // the app's later tests start without cloud sync, as a fresh launch does
        CloudSyncSettings.enabled = false;
        CloudSyncManager.applySettings();
        AppHub.platform = null;
    }

    @Test
    public void launchSyncUploadsTheSaveAndShowsUpdateRequired() throws Exception {
        PrefsEvent launch = new PrefsEvent();
        launch.initialSync = true;
        CloudSyncManager.sendPrefsToCloud(launch);

        // lastResponse is the server's last reply; it also serves as the failure message.
        assertTrue(CloudSyncManager.lastResponse, CloudSyncManager.isStatusOk(CloudSyncManager.parseJson(CloudSyncManager.lastResponse)));
        // With no Amazon id stored, the upload is filed under "inst_" plus this installation's
        // uuid.
        CloudSyncServer.Save save = cloud.saves.get("inst_" + Utility.getUuid());
        File zip = File.createTempFile("save", ".zip");
        Files.write(zip.toPath(), save.zip);
        // Reading the uploaded zip back gives coins 100, the value setUp stored.
        assertEquals(100, Log2.readZip(zip).get("com.taltavik.game").get("coins"));

        // a signed-in player is told the server's message
        Utility.putPrefsString(Log2.NON_CLOUD_PREFS, "amazonStorageStr", "{\"amazonID\":\"a1\"}");
        cloud.nextStatus = "updateRequired";
        CloudSyncManager.sendPrefsToCloud(launch);
        // Now that an Amazon id is stored, the server's status reaches the player through
        // Platform.showMessage.
        assertTrue(platformCalls.toString(), platformCalls.contains("showMessage"));
    }

    @Test
    public void restoredSaveIsVerifiedAndABrokenRestoreRollsBack() throws Exception {
        // A reply naming installation cloud-uid, the id that the restored files must match later.
        JsonValue reply = new JsonReader().parse("{\"status\":\"latestDataPresentOnServer\",\"installation_id\":\"cloud-uid\"}");
        // A backup of the current preferences is made first, so a broken restore can roll back to
        // it.
        assertEquals("success", Log2.duplicateSharedPrefs(context));
        assertTrue(Log2.applyCloudSyncZip(saveZip(999), reply, new PrefsEvent()));
        assertEquals(999, game.getInt("coins", 0));
        // Saves the reply's installation id. Clearing uuid then makes getUuid read it again, as
        // after a restart.
        CloudSyncManager.saveInstallationId(reply);
        Utility.uuid = null;
        // after the restart: every restored file carries the restore's id, the installation matches
        assertEquals("continue", CloudRestore.verifyDataAfterRestore());
        // After the check, the installation's id is the restored one, cloud-uid.
        assertEquals("cloud-uid", Utility.getUuid());

        // a second restore is cut short: one file never got its integrity id
        assertEquals("success", Log2.duplicateSharedPrefs(context));
        assertTrue(Log2.applyCloudSyncZip(saveZip(5), reply, new PrefsEvent()));
        // The file's integrity id is overwritten with -7, so it no longer matches the restore. The
        // check answers restart and puts back the backup from the second duplicate, which held
        // coins 999, not the 5 just applied.
        game.edit().putString("integrityCheckID", "-7").commit();
        assertEquals("restart", CloudRestore.verifyDataAfterRestore());
        assertEquals(999, game.getInt("coins", 0));
    }

    @Test
    public void cloudSaveOfAnotherDeviceIsDownloadedRestoredAndABrokenOneRolledBack() throws Exception {
        // This test sets a real AndroidFiles on Gdx.files, and tearDown clears it again.
        com.badlogic.gdx.Gdx.files = new com.badlogic.gdx.backends.android.AndroidFiles(context.getAssets(), (android.content.ContextWrapper) context);
        Utility.putPrefsString(Log2.NON_CLOUD_PREFS, "amazonStorageStr", "{\"amazonID\":\"a1\"}");
        PrefsEvent launch = new PrefsEvent();
        launch.initialSync = true;

        // the cloud's zip is broken: nothing is applied, and the next launch goes back to the backup
        cloud.saves.put("amz_a1", new CloudSyncServer.Save("not a zip".getBytes("UTF-8"), "cloud-uid", "Fire TV"));
        CloudSyncManager.sendPrefsToCloud(launch);
        // The broken zip triggers no restart call.
        assertTrue(!platformCalls.contains("restart"));
        game.edit().putInt("coins", 5).commit();
        // Even with coins changed to 5, the check finds the download unfinished, answers restart
        // and restores the backup's 100.
        assertEquals("restart", CloudRestore.verifyDataAfterRestore());
        assertEquals(100, game.getInt("coins", 0));

        // A valid save from installation cloud-uid holding coins 777.
        cloud.saves.put("amz_a1", new CloudSyncServer.Save(Files.readAllBytes(saveZip(777).toPath()), "cloud-uid", "Fire TV"));
        CloudSyncManager.sendPrefsToCloud(launch);
        // A good download is applied and asks the platform to restart.
        assertTrue(platformCalls.toString(), platformCalls.contains("restart"));
        assertEquals(777, game.getInt("coins", 0));
        Utility.uuid = null;
        // After the simulated restart the restored data checks out, so the launch continues.
        assertEquals("continue", CloudRestore.verifyDataAfterRestore());
    }

    @Test
    public void clearStorageEmptiesTheSaveAndRestarts() throws Exception {
        // With status clearStorage the game's preferences are emptied, so coins reads its default
        // 0, and a restart is requested.
        cloud.nextStatus = "clearStorage";
        CloudSyncManager.sendPrefsToCloud(new PrefsEvent());
        assertEquals(0, game.getInt("coins", 0));
        assertTrue(platformCalls.toString(), platformCalls.contains("restart"));
    }

    @Test
    public void pauseUploadWorkerSendsTheSave() throws Exception {
        // what onAppPause queues (WorkManager itself is not started here)
        androidx.work.Data input = CloudSyncClient.workerInput();
        // The worker runs with ExtensionManager.activity set to null and is given the context
        // directly. The activity is put back afterwards.
        ExtensionManager.activity = null;
        androidx.work.ListenableWorker.Result result = new com.taltavik.riextensions.cloudsync2.CloudSyncWorker(
                context, analytics.WorkerParams.of(input)).doWork();
        ExtensionManager.activity = context;

        assertEquals(androidx.work.ListenableWorker.Result.success(), result);
        BackendServer.Request upload = backend.requests().get(backend.requests().size() - 1);
        // The upload is tagged as coming from the worker, through requestSource and cloudSyncSpot.
        assertEquals("uploadWorker", upload.params.get("requestSource"));
        assertEquals("worker", upload.params.get("cloudSyncSpot"));
        assertTrue(cloud.saves.containsKey("inst_" + Utility.getUuid()));
    }

    @Test
    public void afterAConflictThePlayerKeepsTheDevicesOrTheCloudsData() throws Exception {
        com.badlogic.gdx.Gdx.files = new com.badlogic.gdx.backends.android.AndroidFiles(context.getAssets(), (android.content.ContextWrapper) context);
        // The Amazon save belongs to "other-device", so the sign-in meets a conflict.
        cloud.saves.put("amz_a1", new CloudSyncServer.Save(Files.readAllBytes(saveZip(777).toPath()), "other-device", "Fire TV"));
        PrefsEvent signIn = new PrefsEvent();
        signIn.signInResult = true;
        signIn.amazonData = new org.json.JSONObject("{\"amazonID\":\"a1\"}");
        try {
            CloudSyncManager.sendPrefsToCloud(signIn);
        } catch (RuntimeException noGraphicsHere) {
            // screen 13 can't be drawn without GL here; CloudSyncConflictScreenTest opens it
        }
        // The last reply reports several devices for the account.
        assertTrue(CloudSyncManager.isMultipleDevices(CloudSyncManager.parseJson(CloudSyncManager.lastResponse)));

        // With source device, this device's data is uploaded. The save takes this uuid and the
        // local coins stay 100.
        signIn.source = "device";
        CloudSyncManager.sendPrefsToCloud(signIn);
        assertEquals(Utility.getUuid(), cloud.saves.get("amz_a1").installationId);
        assertEquals(100, game.getInt("coins", 0));

        // The save is put back, because the upload above replaced the other device's data.
        cloud.saves.put("amz_a1", new CloudSyncServer.Save(Files.readAllBytes(saveZip(777).toPath()), "other-device", "Fire TV"));
        // With source cloud, the cloud's 777 is applied locally and a restart is requested.
        signIn.source = "cloud";
        CloudSyncManager.sendPrefsToCloud(signIn);
        assertTrue(platformCalls.contains("restart"));
        assertEquals(777, game.getInt("coins", 0));
    }

    /**
     * Default return values for the platform proxy: false, 0 or 0f for boolean, int and float, and
     * null for every other type.
     */
    static Object answer(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == int.class) {
            return Integer.valueOf(0);
        }
        if (type == float.class) {
            return Float.valueOf(0f);
        }
        return null;
    }

    /**
     * Writes a one-file save, com.taltavik.game with only coins, into a new temp zip and returns
     * it.
     */
    File saveZip(int coins) throws Exception {
        Map<String, Map<String, ?>> prefs = new LinkedHashMap<String, Map<String, ?>>();
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("coins", coins);
        prefs.put("com.taltavik.game", values);
        File zip = File.createTempFile("cloud", ".zip");
        FileOutputStream out = new FileOutputStream(zip);
        Log2.writeZip(prefs, out);
        out.close();
        return zip;
    }
}
