package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.game.MenuView;
import game.GameManager;
import standin.BackendServer;
import standin.CloudSyncServer;

/**
 * Cloud save from the start, switched on by the server's config: the launch sync, the menu's
 * save-progress button, sign-in by device code, the conflict with another device's save, the
 * cloud's save restored (the app restarts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.badlogic.gdx.backends.android", "app.platform"}, shadows = {ShadowAndroidGraphics.class, ShadowAndroidPlatform.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class CloudSaveTest {
    @Test
    public void signInByDeviceCodeMeetsTheCloudSaveAndTakingItRestoresIt() throws Exception {
        GameHost host = new GameHost();
        host.quiet = true;
        host.server = BackendServer.start();
        byte[] save = CloudSaveTest.class.getResourceAsStream("/start/cloudsave-5000.zip").readAllBytes();
        host.server.cloud.saves.put("amz_" + GameHost.CLOUD_USER, new CloudSyncServer.Save(save, "another-device", "Fire TV Stick"));
        // past the more-games button, the menu's save-progress button (left of play), Amazon, the code confirmed,
        // then the cloud's card
        host.keys("SubscriptionScreen+30:BACK,MenuView+30:BACK,+60:DPAD_LEFT,+20:DPAD_LEFT,+20:DPAD_CENTER,+80:DPAD_RIGHT,+20:DPAD_CENTER,"
                + "+150:cloud:confirm,+120:DPAD_RIGHT,+20:DPAD_CENTER");
        try {
            host.launch();
            assertTrue(host.server.cloud.received.toString(), host.runUntil(() -> GameHost.restartRequested, 2500));
            MenuView menu = (MenuView) GameManager.currentCanvas;
            // the button's face as MenuView sets it each frame (the login screen still names no provider)
            assertEquals("saveYourProgress", menu.saveProgressButton.skeletonHolder.skeleton.findSlot("botton").getAttachment().getName());
        } finally {
            host.finish();
        }
        assertEquals("[launch -> ok, signIn -> multipleDevicesDetected, conflict_cloud source=cloud -> latestDataPresentOnServer]",
                host.server.cloud.received.toString());
        assertEquals("5000", RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE).getString("StarsCollected", null));
    }
}
