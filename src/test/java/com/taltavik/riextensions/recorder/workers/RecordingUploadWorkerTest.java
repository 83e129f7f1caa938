package com.taltavik.riextensions.recorder.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import analytics.WorkerParams;
import app.config.RecorderConfig;
import app.extension.ExtensionManager;
import standin.BackendServer;

/**
 * The recorder's files are uploaded by its worker; a file is removed only after the server's ok.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingUploadWorkerTest {

    private static final String PATH = "/recorder.php";
    private BackendServer server;
    private volatile boolean ok;

    @Before
    public void setUp() throws Exception {
        ExtensionManager.activity = RuntimeEnvironment.getApplication();
        ExtensionManager.isFirstFocus = false;
        server = BackendServer.start().install();
        server.handle(PATH, r -> BackendServer.Reply.json(ok ? "{\"response\":\"ok\"}" : "{\"response\":\"busy\"}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recorderFilesAreUploadedAndRemovedOnOk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), RecordingUploadWorker.DIR);
        dir.mkdirs();
        File chunk = new File(dir, "NA-2026_12_15-3-1-indexed-1_0.txt");
        FileWriter writer = new FileWriter(chunk);
        writer.write("H4sIAAAAAAAA\n");
        writer.close();
        Data input = new Data.Builder()
                .putString("url", RecorderConfig.recorderUrl)
                .putString("requestParams", "game=test")
                .putLong("max_upload_bytes", RecorderConfig.maxUploadBytes)
                .build();

        assertEquals(ListenableWorker.Result.retry(), new RecordingUploadWorker(context, WorkerParams.of(input)).doWork());
        assertTrue(chunk.exists());

        ok = true;
        assertEquals(ListenableWorker.Result.success(), new RecordingUploadWorker(context, WorkerParams.of(input)).doWork());
        assertFalse(chunk.exists());
        BackendServer.Request last = server.requests().get(server.requests().size() - 1);
        assertEquals(chunk.getName(), last.params.get("fileName"));
        assertEquals("H4sIAAAAAAAA\n", last.params.get("data"));
    }
}
