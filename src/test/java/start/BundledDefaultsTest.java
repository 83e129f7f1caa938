/*
 * Starts the game while the backend answers 500 on both config endpoints. The game must still
 * reach the menu, report an offline status and read its remote-config values from the bundled
 * defaults.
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

/** With the server down and nothing cached the game starts on the bundled defaults (one launch per class: the game keeps statics). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BundledDefaultsTest {
    private final GameHost host = new GameHost();

    @Before
    public void serverDown() throws Exception {
        // The server is started and its failures are set before launch, so the very first config
        // requests already fail.
        host.server = BackendServer.start();
        host.server.fail(BackendServer.BACKEND_MANAGER, 500);
        host.server.fail(BackendServer.APP_INITIALIZE_CONFIG, 500);
    }

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void withoutCacheTheBundledDefaultsAreUsed() throws Exception {
        host.launch();

        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        // The status text is also the failure message, so a failed check shows which state the
        // config ended in.
        assertTrue(RemoteConfig.getStatusText(), RemoteConfig.getStatusText().startsWith("offline"));
        // 3 and 60 are what the bundled defaults give for these keys. The null fallback makes a
        // missing key fail the check instead of passing it.
        assertEquals("3", RemoteConfig.getStringOrDefault("IAP_PupUP", null));
        assertEquals("60", RemoteConfig.getStringOrDefault("adsInterval", null));
    }
}
