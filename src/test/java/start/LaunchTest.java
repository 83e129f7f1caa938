/*
 * Launches the game against a local BackendServer whose remote config holds only IAP_PupUP and
 * runs frames until the menu. It then checks the scene order, that the backend manager endpoint
 * was called, and that the fetched value overrides the bundled default while other keys keep
 * theirs.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.game.Game;
import app.init.RemoteConfig;
import standin.BackendServer;

/** The launch as Android does it, with the remote config fetched from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LaunchTest {
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    @Test
    public void splashGoesToMenuWithTheServersConfigOverTheDefaults() throws Exception {
        host.server = BackendServer.start();
        // Clearing first leaves IAP_PupUP as the only parameter the server sends, so the
        // adsInterval of 60 checked below can only come from the bundled defaults.
        host.server.remoteConfigParams.clear();
        host.server.remoteConfigParams.put("IAP_PupUP", "5");
        host.launch();

        assertTrue("menu reached, scenes " + host.scenes, host.runToMenu(1500));
        // SplashScreen must be recorded and come before MenuView; runToMenu above already asserted
        // that the menu was reached, so the MenuView index is not -1.
        assertTrue(host.scenes.indexOf("SplashScreen") >= 0 && host.scenes.indexOf("SplashScreen") < host.scenes.indexOf("MenuView"));
        assertTrue(host.server.count(BackendServer.BACKEND_MANAGER) >= 1);
        assertTrue(RemoteConfig.getStatusText(), RemoteConfig.getStatusText().startsWith("online"));
        // the server's value replaces the default; keys it doesn't send keep the bundled defaults
        assertEquals("5", RemoteConfig.getStringOrDefault("IAP_PupUP", null));
        assertEquals("60", RemoteConfig.getStringOrDefault("adsInterval", null));
        assertEquals(5, Game.startingLives);
    }
}
