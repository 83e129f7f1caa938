/*
 * Opens CloudSyncConflictScreen for real, with libGDX wired to dynamic proxies and a headless GL.
 * The screen appears because the Amazon account already holds a save from another installation.
 * The test then presses the keep-this-device button and checks the upload. answer backs every
 * proxy: it runs posted runnables at once, reports an Android application, resolves file handles
 * to absolute files or to the project's assets folder, and gives an 800 by 480 screen. Otherwise
 * it answers zero, false or null. setUp also marks the test thread as the update thread and stores
 * the coins preference that the upload carries.
 */
package cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.download.AppHub;
import app.download.Platform;
import app.extension.ExtensionManager;
import app.util.Utility;
import standin.BackendServer;
import standin.CloudSyncServer;
import standin.gl.HeadlessGL20;

/** multipleDevicesDetected opens the conflict screen (13); keeping the device's data uploads it and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncConflictScreenTest {
    BackendServer backend;
    CloudSyncServer cloud;
    File assets;

    /**
     * Shared handler for every proxied libGDX and Platform method. It decides by method name first
     * and by return type after that.
     */
    Object answer(Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("postRunnable")) {
            ((Runnable) args[0]).run();
            return null;
        }
        if (name.equals("getType")) {
            return Application.ApplicationType.Android;
        }
        if (method.getReturnType() == FileHandle.class && args != null && args.length >= 1 && args[0] instanceof String) {
            String path = (String) args[0];
            File file = new File(path);
            // An absolute path to an existing file is used as it is. Any other path loses one
            // leading slash and is resolved under assets, so "/a/b.png" becomes assets/a/b.png.
            return file.isAbsolute() && file.exists() ? new FileHandle(file)
                    : new FileHandle(new File(assets, path.startsWith("/") ? path.substring(1) : path));
        }
        Class<?> type = method.getReturnType();
        // Primitive return types need a boxed value, because a proxy that returns null for a
        // primitive throws NullPointerException.
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == int.class) {
            // Width calls answer 800 and height calls answer 480. Any other int method answers 0.
            return Integer.valueOf(name.equals("getWidth") || name.equals("getScreenWidth") ? 800
                    : name.equals("getHeight") || name.equals("getScreenHeight") ? 480 : 0);
        }
        if (type == long.class) {
            return Long.valueOf(0L);
        }
        if (type == float.class) {
            return Float.valueOf(0f);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <T> T proxy(Class<T> type) {
        // Each proxy sends every call to answer, whatever interface it implements.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> answer(m, a));
    }

    @Before
    public void setUp() throws Exception {
        // Looks for the assets folder relative to either the module folder or its parent,
        // whichever one the tests run from.
        assets = new File("../src/main/assets").exists() ? new File("../src/main/assets") : new File("src/main/assets");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.listeners = new ArrayList();
        Utility.resetState();
        Utility.uuid = null;
        // libGDX's native libraries are loaded before any textures or other graphics objects are
        // made.
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = new HeadlessGL20();
        Gdx.graphics = proxy(Graphics.class);
        Gdx.files = proxy(Files.class);
        Gdx.app = proxy(Application.class);
        AppHub.platform = proxy(Platform.class);
        // this thread is the game's update thread: the screen loads its atlas on it directly
        AppHub.lastUpdate = Thread.currentThread().getId();
        backend = BackendServer.start().install();
        cloud = CloudSyncServer.start(backend);
        CloudSyncSettings.enabled = true;
        CloudSyncManager.applySettings();
        CloudSyncManager.prefsSyncPending = false;
        CloudSyncManager.splashTimeExpired = false;
        // Clears the timeout flag, so an earlier test's timeout cannot skip the sync.
        CloudSyncManager.setTimeOutCalled(false);
        CloudSyncManager.signInListener = null;
        CloudSyncManager.signOutListener = null;
        CloudSyncManager.syncExecutor = Executors.newSingleThreadExecutor();
        activity.getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE).edit().putInt("coins", 100).commit();
        // The upload zip includes only the game's preference file, which holds coins 100.
        Utility.putPrefsString(Log2.NON_CLOUD_PREFS, "filesToIncludeInZipForCloudSync", "com.taltavik.game");
    }

    @After
    public void tearDown() {
        AppHub.currentScreen = null;
        AppHub.platform = null;
        Gdx.app = null;
        Gdx.files = null;
        Gdx.graphics = null;
        cloud.stop();
        backend.stop();
        CloudSyncSettings.enabled = false;
        CloudSyncManager.applySettings();
    }

    @Test
    public void conflictScreenOpensAndKeepingTheDeviceDataUploadsIt() throws Exception {
        // Builds the other device's save: the same preference file with coins 777, stored under
        // installation "other-device".
        Map<String, Map<String, ?>> other = new LinkedHashMap<String, Map<String, ?>>();
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("coins", 777);
        other.put("com.taltavik.game", values);
        File zip = File.createTempFile("other", ".zip");
        FileOutputStream out = new FileOutputStream(zip);
        Log2.writeZip(other, out);
        out.close();
        cloud.saves.put("amz_a1", new CloudSyncServer.Save(java.nio.file.Files.readAllBytes(zip.toPath()), "other-device", "Fire TV"));

        PrefsEvent signIn = new PrefsEvent();
        signIn.signInResult = true;
        signIn.amazonData = new JSONObject("{\"amazonID\":\"a1\"}");
        // A sign-in result with Amazon id a1 fetches amz_a1. Its installation differs from this
        // device's, which opens screen 13.
        CloudSyncManager.sendPrefsToCloud(signIn);

        // The assertion message shows the screen that is actually current when the check fails.
        assertTrue(String.valueOf(AppHub.currentScreen), AppHub.currentScreen instanceof CloudSyncConflictScreen);
        CloudSyncConflictScreen screen = (CloudSyncConflictScreen) AppHub.currentScreen;
        // button 1 keeps this device's data; the panel's exit animation then sends it
        screen.onIndexEvent(screen.button1ClickEvent);
        screen.onIndexEvent(screen.panelExitEvent);
        // Shutting down the executor and waiting up to 20 s lets the queued upload finish before
        // the checks.
        CloudSyncManager.syncExecutor.shutdown();
        CloudSyncManager.syncExecutor.awaitTermination(20, TimeUnit.SECONDS);

        assertNull(AppHub.currentScreen);
        // The cloud save now carries this device's uuid, so this device's data replaced the other
        // device's.
        assertEquals(Utility.getUuid(), cloud.saves.get("amz_a1").installationId);
    }
}
