/*
 * Launches with a server reply that turns the update thread on with short timings and waits for
 * the menu. It then changes IAP_PupUP on the server from 5 to 8 and waits for the game to pick up
 * 8 through a later BACKEND_MANAGER request, with the config status reporting a refetch.
 */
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

/** The update thread fetches the server feedback again in the background and applies the new values. */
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
        // The launch's first fetch delivers 5, so reading 8 later can only come from a refetch.
        host.server.remoteConfigParams.put("IAP_PupUP", "5");
        // refetch after 0.02 min (1.2 s), ticking every 100 ms
        host.server.reply(BackendServer.APP_INITIALIZE_CONFIG, "{\"remote_config_timeout_ms\":5000,"
                + "\"backEndResponseUpdateThreadConfig\":{\"enabled\":\"true\",\"maxRetries\":\"2\",\"tickMS\":\"100\","
                + "\"minRetryThresholdMS\":\"100\",\"maxRetryThresholdMS\":\"1000\",\"refetchThresholdInMins\":\"0.02\"}}");
        host.launch();
        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        // Requests counted up to the menu; the later check needs more than this, proving a new
        // fetch happened.
        int fetches = host.server.count(BackendServer.BACKEND_MANAGER);

        // Changed only after the menu is reached, so the launch's own fetch cannot have returned
        // 8.
        host.server.remoteConfigParams.put("IAP_PupUP", "8");
        // Up to 400 frames, about 6.4 s at roughly 16 ms a frame, leaves room for the 1.2 s
        // refetch threshold plus retries.
        assertTrue(host.runUntil(() -> "8".equals(RemoteConfig.getStringOrDefault("IAP_PupUP", null)), 400));
        assertTrue(host.server.count(BackendServer.BACKEND_MANAGER) > fetches);
        assertTrue(RemoteConfig.getStatusText(), RemoteConfig.getStatusText().startsWith("refetched"));
    }
}
