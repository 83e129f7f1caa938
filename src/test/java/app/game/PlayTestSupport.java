/*
 * Installs the static libGDX and game state that GameScreen needs inside a JVM test. Reflection
 * proxies for Graphics, Application, Files and Preferences answer a few named methods and give
 * every other call a default. The game's statics, fonts, config, store and skins are then loaded
 * on top of them. setUp must run before any GameScreen is built. frame then advances one step and
 * draws with a batch kept across setUps.
 */
package app.game;

import app.core.Bitmap2;
import app.core.GameApp;
import app.core.PlatformService;
import app.core.Settings2;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.SkeletonRenderer;
import game.GameCamera;
import game.GameManager;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import standin.gl.HeadlessGL20;

/**
 * Sets the play screen up without an Android surface: libGDX natives, the GL20 stand-in, an
 * Application whose postRunnable runs at once, a 1280x720 screen, in-memory preferences, and
 * Files that serve src/main/assets, the art the start command uses.
 */
public final class PlayTestSupport {
    /**
     * Only static members; not meant to be instantiated.
     */
    private PlayTestSupport() {
    }

    /**
     * This map backs Settings2.prefs. Tests read saved values from it directly, and setUp clears
     * it.
     */
    public static final Map<String, String> prefs = new HashMap<>();

    public static void setUp() throws Exception {
        // Natives are loaded before any libGDX class that needs them is used.
        GdxNativesLoader.load();
        Gdx.gl = Gdx.gl20 = new HeadlessGL20();
        // Only getWidth and getHeight are answered. Any other Graphics call gets defaultValue, for
        // example 0f for a float.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(PlayTestSupport.class.getClassLoader(),
                new Class[] {Graphics.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getWidth")) return 1280;
                    if (method.getName().equals("getHeight")) return 720;
                    return defaultValue(method.getReturnType());
                });
        // postRunnable runs at once (the test is the render thread); the app reports Android.
        Gdx.app = (Application) Proxy.newProxyInstance(PlayTestSupport.class.getClassLoader(),
                new Class[] {Application.class}, (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable")) {
                        ((Runnable) args[0]).run();
                        return null;
                    }
                    // Any Application method other than postRunnable and getType falls back to
                    // defaultValue.
                    if (method.getName().equals("getType")) return Application.ApplicationType.Android;
                    return defaultValue(method.getReturnType());
                });
        // findAssets is looked up once per setUp and throws if the folder cannot be found.
        final File assets = findAssets();
        Gdx.files = (Files) Proxy.newProxyInstance(PlayTestSupport.class.getClassLoader(), new Class[] {Files.class},
                (proxy, method, args) -> {
                    // Any Files method whose first argument is a String and that returns a
                    // FileHandle is served from the assets folder, whatever file type was asked
                    // for. For example, "/gfx/a.png" resolves to assets/gfx/a.png.
                    if (args != null && args.length >= 1 && args[0] instanceof String
                            && method.getReturnType() == FileHandle.class) {
                        return new FileHandle(resolve(assets, (String) args[0]));
                    }
                    return defaultValue(method.getReturnType());
                });
        prefs.clear();
        Settings2.prefs = (Preferences) Proxy.newProxyInstance(PlayTestSupport.class.getClassLoader(),
                new Class[] {Preferences.class}, (proxy, method, args) -> {
                    // Only string values are stored. putBoolean, getBoolean and the other typed
                    // methods fall to defaults, so for example getBoolean answers false. putString
                    // returns the proxy so calls can chain. getString of a missing key gives the
                    // second argument when one is passed, otherwise the empty string. get returns
                    // a copy of the map.
                    switch (method.getName()) {
                        case "putString":
                            prefs.put((String) args[0], (String) args[1]);
                            return proxy;
                        case "getString":
                            return prefs.containsKey(args[0]) ? prefs.get(args[0]) : (args.length > 1 ? args[1] : "");
                        case "contains":
                            return prefs.containsKey(args[0]);
                        case "remove":
                            prefs.remove(args[0]);
                            return null;
                        case "get":
                            return new HashMap<>(prefs);
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });
        // PlatformService's name store is made once and kept: the animation ids in GameConfig
        // and the other statics are registered only when their classes load.
        if (PlatformService.valueStore == null) {
            PlatformService.resetState();
        }
        GameApp app = new GameApp(null);
        app.skeletonRenderer = new SkeletonRenderer();
        // The test thread is recorded as the main thread, which matches postRunnable running its
        // task inline.
        GameApp.mainThreadId = Thread.currentThread().getId();
        GameManager.screenWidth = 1280;
        GameManager.screenHeight = 720;
        // The batch is made once and reused by later setUps and by every frame call.
        if (batch == null) {
            batch = new PolygonSpriteBatch();
        }
        // A new GameCamera is built around the shared batch on each setUp.
        GameManager.menuManager = new GameCamera(batch);
        Bitmap2.initialize();
        Game.userName = "rider";
        Game.loadFonts();
        SaveMeConfig.loadConfig();
        store.StoreManager.initStore(false);
        Game.initSkinMap();
    }

    /**
     * This field is null until the first setUp, so calling frame before that throws a
     * NullPointerException.
     */
    private static PolygonSpriteBatch batch;

    /** One frame as GameManager runs it: update, then the scene drawn (drawing spawns markers). */
    public static void frame(GameScreen screen) {
        // The fixed step of 1.0 makes frame counts in tests mean the same thing regardless of how
        // long each frame takes to run.
        screen.update(1.0f);
        batch.begin();
        screen.renderBackground(batch);
        screen.renderForeground(batch);
        batch.end();
    }

    static File resolve(File assets, String path) {
        // The leading slash is stripped so that "/a.png" lands inside the assets folder.
        return new File(assets, path.startsWith("/") ? path.substring(1) : path);
    }

    static File findAssets() {
        // Walks up from the working directory, so tests work whether they run from the module
        // folder or from one of its parents.
        File dir = new File(".").getAbsoluteFile();
        while (dir != null && !new File(dir, "src/main/assets").isDirectory()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            throw new IllegalStateException("src/main/assets not found");
        }
        return new File(dir, "src/main/assets");
    }

    /**
     * A proxy must not return null for a primitive return type, since unboxing that null throws.
     * The GL20 case lets getGL20 hand back the installed Gdx.gl20.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == com.badlogic.gdx.graphics.GL20.class) return Gdx.gl20;
        return null;
    }
}
