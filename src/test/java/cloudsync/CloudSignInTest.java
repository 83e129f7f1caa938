package cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.User;
import com.badlogic.gdx.graphics.Texture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.extension.ExtensionManager;
import app.social.FacebookHelper;
import app.util.Utility;
import standin.BackendServer;
import standin.CloudSyncServer;

/** Sign-in and sign-out of cloud sync: Login with Amazon (signed out unless the test signs in) and the TV device code. */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    BackendServer backend;
    CloudSyncServer cloud;
    /**
     * Synchronized, because callbacks can add lines from a thread other than the one that reads
     * the list.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Saved when the test object is built, before setUp applies other settings, so tearDown can
     * write the original URLs back.
     */
    final String loginUrl = CloudSyncManager.facebookDeviceLoginUrl;
    final String statusUrl = CloudSyncManager.facebookDeviceLoginStatusUrl;

    @Before
    public void setUp() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup(), because AppCompatActivity needs a Theme.AppCompat theme
        // by the time it is created.
        controller.get().setTheme(com.taltavik.newgameproject.R.style.Theme_AppCompat_Light);
        ExtensionManager.activity = controller.setup().get();
        ExtensionManager.listeners = new ArrayList();
        ExtensionManager.isFireTv = false;
        // no game loop runs here: the QR texture is made on this thread
        com.badlogic.gdx.Gdx.app = null;
        Utility.resetState();
        Utility.uuid = null;
        backend = BackendServer.start().install();
        cloud = CloudSyncServer.start(backend);
        CloudSyncSettings.enabled = true;
        CloudSyncSettings.facebookTVLoginUrl = "https://login.example/v2.6/device/login";
        CloudSyncSettings.facebookTVLoginStatusUrl = "https://login.example/v2.6/device/login_status";
        CloudSyncSettings.facebookPingInterval = 1;
        // applySettings comes after the settings fields are set. tearDown repeats the call after
        // clearing them.
        CloudSyncManager.applySettings();
        CloudSyncManager.splashTimeExpired = false;
        CloudSyncManager.prefsSyncPending = false;
        CloudSyncManager.signInListener = null;
        CloudSyncManager.signOutListener = null;
        // A new executor per test means no work queued by an earlier test can run here.
        CloudSyncManager.syncExecutor = Executors.newSingleThreadExecutor();
        CloudSyncManager.amazonHelper = new AmazonAuth();
        CloudSyncManager.amazonHelper.init();
        CloudSyncManager.facebookHelper = new FacebookHelper();
        CloudSyncManager.facebookHelper.init();
    }

    @After
    public void tearDown() {
        AuthorizationManager.signInForTest(null);
        CloudSyncSettings.enabled = false;
        CloudSyncSettings.facebookTVLoginUrl = null;
        CloudSyncSettings.facebookTVLoginStatusUrl = null;
        CloudSyncManager.applySettings();
        CloudSyncManager.facebookDeviceLoginUrl = loginUrl;
        CloudSyncManager.facebookDeviceLoginStatusUrl = statusUrl;
        CloudSyncManager.signInListener = null;
        CloudSyncManager.signOutListener = null;
        cloud.stop();
        backend.stop();
    }

    SignInCallback signIn(final String name) {
        return new SignInCallback() {
            public void onProgress(float seconds) {
            }

            public void onDeviceCode(HashMap codeInfo, Texture qrCode) {
                // Records "<name> code <user_code> <URL>", which the TV test compares as one
                // string.
                events.add(name + " code " + codeInfo.get("user_code") + " " + codeInfo.get("URL"));
            }

            public void onResult(boolean success, boolean restoring) {
                // Records "<name> <success> <restoring>", for example "ann true false".
                events.add(name + " " + success + " " + restoring);
            }
        };
    }

    /** Runs the main looper (dialogs wait on it) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait is capped at 15 s and returns quietly on timeout, so every caller asserts after
        // it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void amazonSignInNeedsASignedInUserThenSyncsItsAccountAndSignsOut() throws Exception {
        // With no user signed in, the callback reports "nobody false false" and the Amazon storage
        // stays "---".
        CloudSyncManager.amazonSignIn(signIn("nobody"));
        waitFor(() -> events.contains("nobody false false"));
        assertEquals("[nobody false false]", events.toString());
        assertEquals("---", CloudSyncManager.getAmazonStorage());

        // From here on, Amazon sign-in sees this user, whose id amzn1.ann keys both the stored
        // account and the cloud save.
        AuthorizationManager.signInForTest(new User("amzn1.ann", "Ann", "ann@example.com", "12345"));
        CloudSyncManager.amazonSignIn(signIn("ann"));
        waitFor(() -> events.contains("ann true false"));
        assertTrue(events.toString(), events.contains("ann true false"));
        assertTrue(CloudSyncManager.getAmazonStorage().contains("amzn1.ann"));
        // The save is filed under "amz_" plus the Amazon user id.
        assertTrue(cloud.saves.containsKey("amz_amzn1.ann"));

        final boolean[] signedOut = {false};
        CloudSyncManager.amazonSignOut(new SignOutCallback() {
            public void onProgress(float seconds) {
            }

            public void onResult(boolean success) {
                signedOut[0] = success;
            }
        });
        // The wait also needs signOutListener to return to null, which shows that the manager has
        // finished the sign-out.
        waitFor(() -> signedOut[0] && CloudSyncManager.signOutListener == null);
        assertTrue(signedOut[0]);
        assertEquals("---", CloudSyncManager.getAmazonStorage());
        // The provider list still reads "amazon" after the sign-out.
        assertEquals("amazon", CloudSyncManager.getSignedInProviders());
    }

    @Test
    public void tvSignInShowsTheDeviceCodeAndFinishesWhenConfirmed() throws Exception {
        CloudSyncManager.facebookSignIn(signIn("tv"));
        waitFor(() -> !events.isEmpty());
        assertEquals("tv code ABCD1234 https://login.example/device", events.get(0));

        cloud.confirmDeviceCode("{\"id\":\"fb7\",\"name\":\"Bo\"}");
        waitFor(() -> events.contains("tv true false"));
        assertTrue(events.toString(), events.contains("tv true false"));
        assertTrue(CloudSyncManager.getFacebookStorage().contains("fb7"));
        assertTrue(cloud.saves.containsKey("fb_fb7"));
    }
}
