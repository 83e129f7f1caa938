/*
 * Launches the game with a link passed in the deeplink system property. The launch must resolve to
 * AndroidLauncher, and the link's campaign parameter must end up in the deeplink_attribution
 * preference.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.util.Prefs;

/** A tapped link reaches AndroidLauncher through the manifest's filter, and the game records its campaign. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeepLinkTest {
    @Test
    public void linkStartsTheGameAndItsParametersAreKept() throws Exception {
        GameHost host = new GameHost();
        host.quiet = true;
        // Set before launch and cleared in finally, so later tests in the same JVM launch without
        // a link.
        System.setProperty("deeplink", "https://links.example/applinks/open?campaign=winter");
        try {
            host.launch();
            assertEquals("com.taltavik.newgameproject.android.AndroidLauncher", host.launchIntent.getComponent().getClassName());
            // The attribution is written after launch, so the check polls. The empty default keeps
            // contains from running on null.
            assertTrue(host.runUntil(() -> Prefs.getString("deeplink_attribution", "").contains("campaign=winter"), 300));
        } finally {
            System.clearProperty("deeplink");
            host.finish();
        }
    }
}
