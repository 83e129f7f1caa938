/*
 * Runs LoginScreen's TV sign-in against a local BackendServer and CloudSyncServer. Pressing the
 * Facebook button asks for a device code, and the screen shows the returned code and verification
 * address in an overlay. Once the server side confirms the code, the screen's polling ends with
 * signInResult 2, and the account id lands in CloudSyncManager's Facebook storage. setUp points
 * CloudSyncSettings at test endpoints and pushes them into CloudSyncManager through applySettings.
 * tearDown puts the captured device-login URLs back, because those static fields outlive the test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.extension.ExtensionManager;
import app.social.FacebookHelper;
import app.util.Utility;
import cloudsync.CloudSyncManager;
import cloudsync.CloudSyncSettings;
import standin.BackendServer;
import standin.CloudSyncServer;

/** Signing in from the login screen on a TV: the device code is shown, and confirming it signs the player in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    BackendServer backend;
    CloudSyncServer cloud;
    /**
     * Captured when the test object is built, before setUp changes them, so tearDown can restore
     * the manager's own URLs.
     */
    final String loginUrl = CloudSyncManager.facebookDeviceLoginUrl;
    final String statusUrl = CloudSyncManager.facebookDeviceLoginStatusUrl;

    @Before
    public void setUp() throws Exception {
        ScreenTestSupport.setUp();
        // A Robolectric activity gives ExtensionManager a running Activity for any code that needs
        // one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.listeners = new ArrayList();
        Utility.resetState();
        Utility.uuid = null;
        backend = BackendServer.start().install();
        cloud = CloudSyncServer.start(backend);
        CloudSyncSettings.enabled = true;
        CloudSyncSettings.facebookTVLoginUrl = "https://login.example/v2.6/device/login";
        CloudSyncSettings.facebookTVLoginStatusUrl = "https://login.example/v2.6/device/login_status";
        // An interval of 1 keeps the status polling inside the 15-second wait below.
        CloudSyncSettings.facebookPingInterval = 1;
        CloudSyncManager.applySettings();
        CloudSyncManager.signInListener = null;
        CloudSyncManager.setTimeOutCalled(false);
        // A new single-thread executor per test, so this test's sync work queues on its own
        // thread.
        CloudSyncManager.syncExecutor = Executors.newSingleThreadExecutor();
        CloudSyncManager.facebookHelper = new FacebookHelper();
        CloudSyncManager.facebookHelper.init();
    }

    @After
    public void tearDown() {
        cloud.stop();
        backend.stop();
        CloudSyncSettings.enabled = false;
        CloudSyncSettings.facebookTVLoginUrl = null;
        CloudSyncSettings.facebookTVLoginStatusUrl = null;
        CloudSyncManager.applySettings();
        CloudSyncManager.facebookDeviceLoginUrl = loginUrl;
        CloudSyncManager.facebookDeviceLoginStatusUrl = statusUrl;
        CloudSyncManager.signInListener = null;
    }

    /**
     * Each pass idles the main Looper so callbacks posted there run while background work goes on;
     * after 15 seconds it gives up quietly and leaves the assertions to fail.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void facebookSignInShowsTheCodeAndSucceedsOnceConfirmed() throws Exception {
        final LoginScreen screen = new LoginScreen(412, null, "ScreenSaveYourProgress", null);
        screen.reset();
        // onCount with facebookButtonId acts as a press of the Facebook button and starts the
        // device-code request.
        screen.onCount(screen.facebookButtonId);
        waitFor(() -> "ABCD1234".equals(screen.userCode));
        assertEquals("ABCD1234", screen.userCode);
        assertEquals("https://login.example/device", screen.verificationUrl);
        assertTrue(screen.overlayShown);

        // Confirms the pending code with this profile; its id fb7 is what the storage check below
        // looks for.
        cloud.confirmDeviceCode("{\"id\":\"fb7\",\"name\":\"Bo\"}");
        // 2 is the signInResult this flow reaches on success.
        waitFor(() -> screen.signInResult == 2);
        assertEquals(2, screen.signInResult);
        assertTrue(CloudSyncManager.getFacebookStorage().contains("fb7"));
    }
}
