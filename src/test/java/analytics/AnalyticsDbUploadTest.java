/*
 * Exercises the analytics upload workers against a local BackendServer whose reply on the
 * analytics path is ok or error_busy, depending on the serverOk flag. setUp gives WorkManager an
 * executor that drops every job, so enqueued work is only recorded and each test calls a worker's
 * doWork directly with parameters from WorkerParams. runWorker drives the Room-backed worker.
 * runMigrationWorker first writes the cached and uploaded files, then runs the migration worker
 * over them. AnalyticsDbProvider is closed in both setUp and tearDown, and AppInitConfig is reset
 * and configured in setUp before any test body runs.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.AnalyticsUploadWorker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.Analytics;
import app.android.EventDao;
import app.extension.ExtensionManager;
import app.init.AppInitConfig;
import params.ParamFilter;
import params.ParamMap;
import standin.BackendServer;
import upload.AnalyticsDbProvider;

/**
 * Game events go to the Room table and RIAnalyticsDBRoomWorker uploads them in batches: rows are
 * removed only on the server's ok, a failure is retried, a continuation is chained while rows remain.
 * The worker pipeline hands chunks to AnalyticsUploadWorker; the migration worker uploads the
 * cached lines that were not uploaded yet.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDbUploadTest {

    /**
     * The endpoint the handler answers on; server.count(PATH) gives how many posts the workers
     * made to it, whatever the reply was.
     */
    private static final String PATH = "/Analytics/analytics_all_games.php";
    private BackendServer server;
    private Context context;
    /**
     * The handler reads this on every request, so a test can switch the reply between two uploads
     * without installing a new handler. It starts false, so uploads are refused until a test sets
     * it.
     */
    private final AtomicBoolean serverOk = new AtomicBoolean(false);

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Called here and again in tearDown, so each test runs between two closes of the provider.
        AnalyticsDbProvider.close();
        ExtensionManager.activity = context;
        ExtensionManager.isFirstFocus = false;
        // The app is not in the foreground: the worker chains its continuation itself.
        ExtensionManager.inBackground = false;
        // Work is recorded but never run by WorkManager itself; the test runs the workers.
        Executor never = r -> { };
        // The dropping executor keeps WorkManager from ever running enqueued workers. The inline
        // task executor finishes the enqueue bookkeeping before the call returns, so getWorkInfos
        // queries see the rows at once.
        Configuration work = new Configuration.Builder().setExecutor(never).setTaskExecutor(Runnable::run).build();
        // Setting this instance as the delegate makes WorkManager.getInstance(context) return it,
        // which is what the tests query for queued and continuation work.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, work, new WorkManagerTaskExecutor(work.getTaskExecutor()), true));
        server = BackendServer.start().install();
        // The reply is chosen per request; the first test expects the error_busy reply to turn
        // into Result.retry with no rows removed.
        server.handle(PATH, r -> BackendServer.Reply.json(serverOk.get() ? "{\"response\":\"ok\"}" : "{\"response\":\"error_busy\"}"));
        AppInitConfig.reset();
        AppInitConfig config = AppInitConfig.getInstance();
        config.resetRiAnalyticsDbDefaults();
        // The DB path is the default here; the pipeline test turns this on and turns the DB path
        // off.
        config.riAnalyticsEnabled = false;
        // Two events per request: three logged events then take a batch of two and then a batch of
        // one.
        config.maxEventsPerRequest = 2;
        Analytics.setTrackingEnabled(true);
        TimeUtils.init();
    }

    @After
    public void tearDown() {
        server.stop();
        AnalyticsDbProvider.close();
    }

    @Test
    public void eventsAreStoredAndUploadedInBatchesOnlyOnOk() throws Exception {
        EventDao dao = AnalyticsDbProvider.get(context).getDatabase().eventDao();
        // Emptied first, so the counts below include only the three events logged by this test.
        dao.deleteAll();
        for (int level = 1; level <= 3; level++) {
            ParamMap params = new ParamMap();
            params.put("level", "" + level);
            Analytics.logEventSync("level_start", params, false);
        }
        assertEquals(3, dao.count());
        // getOldest(1) yields the first logged row, level 1; its JSON nests the parameters under
        // eventParameters.
        JSONObject first = new JSONObject(dao.getOldest(1).get(0).eventJson);
        assertEquals("level_start", first.getString("eventName"));
        assertEquals("1", first.getJSONObject("eventParameters").getString("level"));

        // The server refuses: the rows stay and the work asks to be retried.
        assertEquals(ListenableWorker.Result.retry(), runWorker());
        assertEquals(3, dao.count());

        // The server accepts: one batch of two goes out, one row remains, a continuation is chained.
        serverOk.set(true);
        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(1, dao.count());
        // The data field carries one JSON line per event, so two lines mean two events in this
        // batch; the oldest two are levels 1 and 2.
        String sent = server.requests().get(server.requests().size() - 1).params.get("data");
        assertEquals(2, sent.split("\n").length);
        assertTrue(sent.contains("\"level\":\"2\""));
        // WorkManager never runs work here, so the chained continuation stays queued under this
        // unique name and can be counted.
        List<WorkInfo> continuation = WorkManager.getInstance(context).getWorkInfosForUniqueWork("analytics_db_worker_continuation_task").get();
        assertEquals(1, continuation.size());

        assertEquals(ListenableWorker.Result.success(), runWorker());
        assertEquals(0, dao.count());
        // Three posts in all: the refused one, the batch of two and the batch of one.
        assertEquals(3, server.count(PATH));
    }

    @Test
    public void workerPipelineUploadsEventsThroughAnalyticsUploadWorker() throws Exception {
        AppInitConfig config = AppInitConfig.getInstance();
        config.resetRiAnalyticsDefaults();
        config.riAnalyticsEnabled = true;
        config.riAnalyticsDbEnabled = false;
        serverOk.set(true);
        ParamMap params = new ParamMap();
        params.put("sound", "off");
        Analytics.logEventSync("settings_changed", params, false);
        Analytics.logEventSync("screen_view", new ParamMap(), false);
        // Flushing is expected to queue exactly one AnalyticsUploadWorker job tagged WORK_TAG,
        // which carries both events.
        TimeUtils.flush();

        List<WorkInfo> queued = WorkManager.getInstance(context).getWorkInfosByTag(TimeUtils.WORK_TAG).get();
        assertEquals(1, queued.size());
        // The job was recorded but never run, so its input Data is read back from WorkManager's
        // own work database.
        Data input = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(queued.get(0).getId().toString()).input;
        ListenableWorker.Result result = new AnalyticsUploadWorker(context, parameters(input)).doWork();
        // The cast holds only if the worker succeeded. Its DATA output must equal what the server
        // received last.
        String payload = ((ListenableWorker.Result.Success) result).getOutputData().getString("DATA");
        assertTrue(payload.contains("settings_changed") && payload.contains("screen_view"));
        assertEquals(payload, server.requests().get(server.requests().size() - 1).params.get("data"));

        // The delivered lines are noted, so the migration worker leaves them out of the cache.
        ParamFilter delivered = new ParamFilter();
        delivered.add(payload);
        TimeUtils.saveEvents(delivered);
        String uploaded = new String(java.nio.file.Files.readAllBytes(new File(context.getFilesDir(), TimeUtils.UPLOADED_FILE).toPath()));
        // The payload is trimmed, so a line break at either end does not decide the match.
        assertTrue(uploaded.contains(payload.trim()));
    }

    @Test
    public void migrationWorkerUploadsCachedLinesNotYetUploaded() throws Exception {
        File dir = context.getFilesDir();
        assertEquals(ListenableWorker.Result.success(), runMigrationWorker("{\"e\":1}\n{\"e\":2}\n{\"e\":3}\n", "{\"e\":2}\n"));
        assertEquals(1, server.count(PATH));
        assertEquals("{\"e\":1}\n{\"e\":3}", server.requests().get(0).params.get("data"));
        // On success the cache file is emptied but kept, while the uploaded list is deleted.
        assertEquals(0, new File(dir, "analyticsReport_cached").length());
        assertFalse(new File(dir, "analyticsReport_uploaded").exists());
    }

    @Test
    public void aCacheOfUploadedLinesOnlyIsClearedWithoutAPost() throws Exception {
        // Every cached line is already uploaded, so nothing is posted, yet the cache is still
        // emptied.
        assertEquals(ListenableWorker.Result.success(), runMigrationWorker("{\"e\":2}\n", "{\"e\":2}\n"));
        assertEquals(0, server.count(PATH));
        assertEquals(0, new File(context.getFilesDir(), "analyticsReport_cached").length());
    }

    /** Runs the migration worker over the given cache and list of uploaded lines. */
    private ListenableWorker.Result runMigrationWorker(String cached, String uploaded) throws Exception {
        File dir = context.getFilesDir();
        write(new File(dir, "analyticsReport_cached"), cached);
        write(new File(dir, "analyticsReport_uploaded"), uploaded);
        AppInitConfig.getInstance().resetRiAnalyticsDefaults();
        serverOk.set(true);
        // The worker only runs once the game is closed.
        ExtensionManager.activity = null;
        // A limit of 1000 events per request is far above the few lines used here, so each run
        // posts at most once.
        Data input = new Data.Builder()
                .putString("url", AppInitConfig.getInstance().getAnalyticsUrl())
                .putString("REQUEST_PARAMS", "game=test")
                .putInt("max_events_per_request", 1000)
                .putInt("uploadThreshold_in_ms_auto_dump", 0)
                .build();
        return new RIAnalyticsMigrationUploadWorker(context, parameters(input)).doWork();
    }

    /**
     * Overwrites the file with the text using the platform default charset, which is enough for
     * the ASCII JSON lines here.
     */
    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * Builds the Room worker's input from the current AppInitConfig, so the per-request limit is
     * the 2 set in setUp. Each call runs a new worker synchronously on the same database.
     */
    private ListenableWorker.Result runWorker() {
        Data input = new Data.Builder()
                .putString("URL", AppInitConfig.getInstance().getUrl())
                .putString("REQUEST_PARAMS", "game=test")
                .putString("place", "test")
                .putInt("max_events_per_request", AppInitConfig.getInstance().getMaxEventsPerRequest())
                .putBoolean("APPLY_INTERNET_CONSTRAINT", true)
                .build();
        return new RIAnalyticsDBRoomWorker(context, parameters(input)).doWork();
    }

    private WorkerParameters parameters(Data input) {
        return WorkerParams.of(input);
    }
}
