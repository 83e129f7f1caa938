package app.game;

import android.content.Context;
import app.core.GameApp;
import app.core.PlatformService;
import app.core.Settings2;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.SkeletonRenderer;
import game.GameManager;
import game.Point3;
import java.io.File;
import java.lang.reflect.Proxy;
import org.robolectric.RuntimeEnvironment;
import standin.gl.HeadlessGL20;

/**
 * libGDX without an Android surface for the menu-side screens: natives, the GL20 stand-in,
 * internal files read from src/main/assets (the placeholder art), silent audio, the settings store
 * over the app's shared preferences, HTTP through libGDX's java implementation, GameApp.instance
 * and a GameManager.
 */
final class ScreenTestSupport {
    /** The pages the game asked the system to open (Gdx.net.openURI), in order. */
    static final java.util.List<String> openedUris = new java.util.ArrayList<>();

    private ScreenTestSupport() {
    }

    static File assets() {
        File f = new File("../src/main/assets");
        return f.exists() ? f : new File("src/main/assets");
    }

    static void openSettings() {
        Settings2.prefs = new AndroidPreferences(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE));
    }

    /**
     * setUp(), plus what the billing screens need: an AppCompat activity as ExtensionManager's
     * activity, its listener and id tables, and the backend stand-in with the IAP validation server.
     */
    static standin.BackendServer setUpWithStore() throws java.io.IOException {
        setUp();
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> controller =
                org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        controller.get().setTheme(com.taltavik.newgameproject.R.style.Theme_AppCompat_Light_NoActionBar);
        app.extension.ExtensionManager.activity = controller.setup().get();
        app.extension.ExtensionManager.isFirstFocus = false;
        app.extension.ExtensionManager.listeners = new java.util.ArrayList();
        app.extension.ExtensionManager.idsDictHolder = new params.ParamMap();
        return standin.IapValidationServer.install(standin.BackendServer.start().install());
    }

    static void setUp() {
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = new HeadlessGL20();
        Gdx.graphics = proxy(Graphics.class, (m, args) -> null);
        final File root = assets();
        Gdx.files = proxy(Files.class, (m, args) -> args != null && args.length >= 1 && args[0] instanceof String
                && m.getReturnType() == FileHandle.class ? new FileHandle(new File(root, (String) args[0])) : null);
        openedUris.clear();
        final NetJavaImpl net = new NetJavaImpl();
        Gdx.net = proxy(Net.class, (m, args) -> {
            if (m.getName().equals("sendHttpRequest")) net.sendHttpRequest((Net.HttpRequest) args[0], (Net.HttpResponseListener) args[1]);
            if (m.getName().equals("openURI")) openedUris.add((String) args[0]);
            return null;
        });
        Gdx.app = proxy(Application.class, (m, args) -> {
            if (m.getName().equals("postRunnable")) ((Runnable) args[0]).run();
            return null;
        });
        silenceAudio();
        openSettings();
        // Names hashed by classes already loaded (animation ids) must stay, so the store is only
        // made when missing.
        if (PlatformService.valueStore == null) {
            PlatformService.resetState();
        }
        PlatformService.postBusy = false;
        PlatformService.requestBusy = false;
        GameApp app = new GameApp(null);
        app.skeletonRenderer = new SkeletonRenderer();
        GameApp.mainThreadId = Thread.currentThread().getId();
        gameManager();
        GameManager.screenWidth = 800;
        GameManager.screenHeight = 480;
        Game.loadFonts();
    }

    /** The manager tolerates the missing camera and font; touchPoint is made by startGame. */
    static void gameManager() {
        new GameManager();
        GameManager.instance.touchPoint = new Point3();
    }

    /** Sounds and music play nowhere: every call answers its default. */
    static void silenceAudio() {
        Gdx.audio = proxy(Audio.class, (m, args) -> m.getReturnType() == Sound.class ? proxy(Sound.class, (m2, a2) -> null)
                : m.getReturnType() == Music.class ? proxy(Music.class, (m2, a2) -> null) : null);
    }

    interface Answer {
        Object answer(java.lang.reflect.Method m, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(ScreenTestSupport.class.getClassLoader(), new Class[] {type},
                (p, m, args) -> {
                    Object r = answer.answer(m, args);
                    if (r != null) return r;
                    Class<?> t = m.getReturnType();
                    if (t == boolean.class) return false;
                    if (t == int.class) return 0;
                    if (t == long.class) return 0L;
                    if (t == float.class) return 0f;
                    return null;
                });
    }
}
