package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * Starts the program: mvn -q test -Dtest=StartGame -Dframes=900 -Dkeys=SubscriptionScreen+30:BACK,+60:BACK
 * (frames: how many ~16 ms frames to run; keys: WHEN:KEY entries, see GameHost.keys).
 * Not a test (not named *Test, so a plain `mvn test` skips it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.badlogic.gdx.backends.android", "app.platform"}, shadows = {ShadowAndroidGraphics.class, ShadowAndroidPlatform.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class StartGame {
    @Test
    public void start() throws Exception {
        GameHost host = new GameHost().keys(System.getProperty("keys", ""));
        int frames = Integer.parseInt(System.getProperty("frames", "600"));
        host.afterExitSeconds = Integer.parseInt(System.getProperty("after", "10"));
        try {
            host.launch();
            host.frames(frames);
            host.log("ran " + host.frame + " frames; scenes: " + host.scenes);
        } finally {
            host.finish();
        }
    }
}
