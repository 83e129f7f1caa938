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

/** A failed fetch schedules the WorkManager job, which later fetches and caches the feedback (one launch per class). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FetchWorkerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void failedFetchSchedulesTheWorkerWhichCachesTheFeedback() throws Exception {
        host.server = BackendServer.start();
        host.server.fail(BackendServer.BACKEND_MANAGER, 500);
        host.launch();
        // Gives up after 1500 frames; the message lists the scenes seen so far.
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        Context context = RuntimeEnvironment.getApplication();
        // get() blocks on WorkManager's future; the name must be the one the app enqueued under.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("server_response_fetch_worker").get();
        assertEquals(1, work.size());

        // later, with the app gone and the server back, WorkManager runs the job
        ExtensionManager.activity = null;
        host.server.handle(BackendServer.BACKEND_MANAGER, r -> BackendServer.Reply.json(host.server.serverFeedback()));
        // Set only after the failed start, so finding this value in the cache proves the worker's
        // fetch produced it.
        host.server.remoteConfigParams.put("IAP_PupUP", "9");
        // Runnable::run as the executor runs the worker's tasks on the calling thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("REQUEST_PARAMS", "platform=android").putString("appName", "Stunt Bike").build(),
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        // Calls doWork directly, bypassing WorkManager's scheduling and constraints.
        ListenableWorker.Result result = new ServerResponseFetchWorkerTask(context, params).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        SharedPreferences prefs = context.getSharedPreferences("com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE);
        assertNotNull(prefs.getString("ServerResponse", null));
        JSONObject cached = new JSONObject(prefs.getString("ServerResponse", null));
        assertTrue(cached.getBoolean("isFetchedByWorker"));
        assertEquals("9", cached.getJSONObject("remote_config").getJSONObject("params").getString("IAP_PupUP"));
    }
}
