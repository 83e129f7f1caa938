/*
 * Starts the game with both backend endpoints answering 500 and a cached server response already
 * in the preferences. It then checks that the menu is reached, that the config status reports the
 * cache, and that the cached IAP_PupUP value of 7 is applied, Game.startingLives included.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.game.Game;
import app.init.RemoteConfig;
import standin.BackendServer;

/** With the server down the game starts on the cached server feedback of this version. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineConfigTest {
    private final GameHost host = new GameHost();

    /**
     * Runs before the test, so the failures are in place from the launch's first request.
     */
    @Before
    public void serverDown() throws Exception {
        host.server = BackendServer.start();
        host.server.fail(BackendServer.BACKEND_MANAGER, 500);
        host.server.fail(BackendServer.APP_INITIALIZE_CONFIG, 500);
    }

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void cachedFeedbackOfThisVersionIsUsed() throws Exception {
        // Seeds the non-cloud preferences before launch with a cached response whose remote_config
        // params hold IAP_PupUP 7, plus the version name it was cached under; commit writes at
        // once, so the launch can read both.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.non_cloud_prefs", Context.MODE_PRIVATE).edit()
                .putString("ServerResponse", "{\"remote_config\":{\"sd_rule_number\":\"1\",\"params\":{\"IAP_PupUP\":\"7\"}}}")
                .putString("last_cached_version_name_backendmanager", "1.0")
                .commit();
        host.launch();

        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        assertTrue(RemoteConfig.getStatusText(), RemoteConfig.getStatusText().startsWith("cached"));
        assertEquals("7", RemoteConfig.getStringOrDefault("IAP_PupUP", null));
        assertEquals(7, Game.startingLives);
    }
}
