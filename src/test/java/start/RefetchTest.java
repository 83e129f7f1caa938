package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.ServerResponseFetchWorkerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.extension.ExtensionManager;
import app.init.RemoteConfig;
import standin.BackendServer;

/** The server feedback is fetched again in the background: by the update thread, and by a WorkManager job. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RefetchTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void updateThreadRefetchesAndAppliesTheNewValue() throws Exception {
        host.server = BackendServer.start();
        host.server.remoteConfigParams.put("IAP_PupUP", "5");
        // refetch after 0.02 min (1.2 s), ticking every 100 ms
        host.server.reply(BackendServer.APP_INITIALIZE_CONFIG, "{\"remote_config_timeout_ms\":5000,"
                + "\"backEndResponseUpdateThreadConfig\":{\"enabled\":\"true\",\"maxRetries\":\"2\",\"tickMS\":\"100\","
                + "\"minRetryThresholdMS\":\"100\",\"maxRetryThresholdMS\":\"1000\",\"refetchThresholdInMins\":\"0.02\"}}");
        host.launch();
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        int fetches = host.server.count(BackendServer.BACKEND_MANAGER);

        host.server.remoteConfigParams.put("IAP_PupUP", "8");
        assertTrue(host.runUntil(() -> "8".equals(RemoteConfig.getStringOrDefault("IAP_PupUP", null)), 400));
        assertTrue(host.server.count(BackendServer.BACKEND_MANAGER) > fetches);
        assertTrue(RemoteConfig.getStatusText(), RemoteConfig.getStatusText().startsWith("refetched"));
    }

    @Test
    public void failedFetchSchedulesTheWorkerWhichCachesTheFeedback() throws Exception {
        host.server = BackendServer.start();
        host.server.fail(BackendServer.BACKEND_MANAGER, 500);
        host.launch();
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        Context context = RuntimeEnvironment.getApplication();
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("server_response_fetch_worker").get();
        assertEquals(1, work.size());

        // later, with the app gone and the server back, WorkManager runs the job
        ExtensionManager.activity = null;
        host.server.handle(BackendServer.BACKEND_MANAGER, r -> BackendServer.Reply.json(host.server.serverFeedback()));
        host.server.remoteConfigParams.put("IAP_PupUP", "9");
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("REQUEST_PARAMS", "platform=android").putString("appName", "Stunt Bike").build(),
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker.Result result = new ServerResponseFetchWorkerTask(context, params).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        SharedPreferences prefs = context.getSharedPreferences("com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE);
        assertNotNull(prefs.getString("ServerResponse", null));
        JSONObject cached = new JSONObject(prefs.getString("ServerResponse", null));
        assertTrue(cached.getBoolean("isFetchedByWorker"));
        assertEquals("9", cached.getJSONObject("remote_config").getJSONObject("params").getString("IAP_PupUP"));
    }
}
