/*
 * Checks the session recorder and its upload worker against a local backend whose /recorder.php
 * reply depends on the ok flag. The first test drives RecordingManager from configure through
 * writing one chunk and queuing a tagged work request, then runs the worker by hand with that
 * request's stored input. The second test writes a chunk itself and expects retry while the server
 * answers busy. It then expects success, with the file removed, once the server answers ok. The
 * server is started in setUp and stopped in tearDown, so each test gets fresh handlers and request
 * counts.
 */
package com.taltavik.riextensions.recorder.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.work.Data;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import analytics.WorkerParams;
import app.core.HeadlessGdx;
import app.download.AppHub;
import app.lifecycle.RecordingManager;
import game.GameState2;
import app.config.RecorderConfig;
import app.extension.ExtensionManager;
import standin.BackendServer;

/**
 * The session recorder writes its chunk file and queues its upload worker; the worker uploads the
 * recorder's files and removes a file only after the server's ok.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingUploadWorkerTest {

    /**
     * The handler is registered on this path, and the first test counts requests to it.
     */
    private static final String PATH = "/recorder.php";
    private BackendServer server;
    /**
     * Chooses the JSON reply for each request: false gives busy and true gives ok; it starts false
     * in each new test instance.
     */
    private volatile boolean ok;

    @Before
    public void setUp() throws Exception {
        ExtensionManager.activity = RuntimeEnvironment.getApplication();
        ExtensionManager.isFirstFocus = false;
        server = BackendServer.start().install();
        // The lambda reads ok when a request arrives, not when it is registered, so flipping ok
        // later changes the next reply.
        server.handle(PATH, r -> BackendServer.Reply.json(ok ? "{\"response\":\"ok\"}" : "{\"response\":\"busy\"}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordedSessionIsWrittenAndItsUploadWorkerQueued() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HeadlessGdx.install();
        AppHub.platform = new GameState2();
        // Replaces the application set in setUp with a started activity, presumably because the
        // recorder path needs an Activity.
        ExtensionManager.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.listeners = new java.util.ArrayList();
        ExtensionManager.consentManager = new adapters.PlatformAdapter();
        ExtensionManager.idsDictHolder = new params.ParamMap();
        // WorkManager's executor runs workers, and this one drops every runnable, so queued work
        // never runs by itself. The task executor runs inline, so enqueueing and the WorkInfo
        // queries below finish before the next line.
        Configuration work = new Configuration.Builder().setExecutor(r -> { }).setTaskExecutor(Runnable::run).build();
        // Installs this instance as the one WorkManager.getInstance returns, so
        // scheduleUploadWorker and the queries use the configuration above.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, work, new WorkManagerTaskExecutor(work.getTaskExecutor()), true));

        RecordingManager.configure();
        RecordingManager.initRecorder();
        RecordingManager.startSession();
        RecordingManager.recordLabel("menu");
        // After configure, initRecorder, startSession and one label, this write is expected to
        // leave exactly one non-empty file whose name contains -indexed-.
        RecordingManager.writeRecordingData(true);
        File[] files = new File(context.getFilesDir(), RecordingUploadWorker.DIR).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().contains("-indexed-") && files[0].length() > 0);

        RecordingManager.scheduleUploadWorker(true);
        // Exactly one request must carry the RECORDER_WORKER tag; a second schedule would show up
        // here as size 2.
        List<WorkInfo> queued = WorkManager.getInstance(context).getWorkInfosByTag("RECORDER_WORKER").get();
        assertEquals(1, queued.size());
        // Reads the queued spec's input back from WorkManager's database, so the worker runs with
        // the parameters the scheduler built rather than hand-made ones.
        Data input = WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao().getWorkSpec(queued.get(0).getId().toString()).input;
        ok = true;
        // ok is set just before, so the one upload succeeds; the count of 1 shows a single
        // request, not a busy attempt followed by a retry.
        assertEquals(ListenableWorker.Result.success(), new RecordingUploadWorker(context, WorkerParams.of(input)).doWork());
        assertFalse(files[0].exists());
        assertEquals(1, server.count(PATH));
    }

    @Test
    public void recorderFilesAreUploadedAndRemovedOnOk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), RecordingUploadWorker.DIR);
        dir.mkdirs();
        // The name follows the indexed chunk pattern that the recorder produces in the first test.
        File chunk = new File(dir, "NA-2026_12_15-3-1-indexed-1_0.txt");
        FileWriter writer = new FileWriter(chunk);
        writer.write("H4sIAAAAAAAA\n");
        writer.close();
        // Hand-built input with the URL, request params and byte limit, so this test needs no
        // RecordingManager set-up.
        Data input = new Data.Builder()
                .putString("url", RecorderConfig.recorderUrl)
                .putString("requestParams", "game=test")
                .putLong("max_upload_bytes", RecorderConfig.maxUploadBytes)
                .build();

        // While ok is false the server answers busy: the worker asks for a retry and keeps the
        // file for the next run.
        assertEquals(ListenableWorker.Result.retry(), new RecordingUploadWorker(context, WorkerParams.of(input)).doWork());
        assertTrue(chunk.exists());

        ok = true;
        assertEquals(ListenableWorker.Result.success(), new RecordingUploadWorker(context, WorkerParams.of(input)).doWork());
        assertFalse(chunk.exists());
        // The last request must name the uploaded file and carry its text unchanged.
        BackendServer.Request last = server.requests().get(server.requests().size() - 1);
        assertEquals(chunk.getName(), last.params.get("fileName"));
        assertEquals("H4sIAAAAAAAA\n", last.params.get("data"));
    }
}
