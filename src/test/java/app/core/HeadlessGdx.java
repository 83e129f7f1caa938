/*
 * Fills libGDX's static Gdx fields with Android-backed objects and dynamic proxies, so game code
 * can run on the JUnit thread under Robolectric. install() must run before anything touches Gdx.
 * It also records the calling thread as GameApp's main thread and clears the posted queue.
 * Runnables given to Gdx.app.postRunnable collect in posted until runPosted() drains them. Any
 * proxy method that is not handled gets its result from defaultValue.
 */
package app.core;

import android.content.Context;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.gl.HeadlessGL20;

/**
 * libGDX without a surface, for tests under Robolectric: natives from gdx-platform, the GL20
 * stand-in, internal files read from src/main/assets, local files and preferences of the
 * Robolectric application, an Application whose
 * postRunnable queues (runPosted() runs them) and an Input that reports nothing pressed.
 */
public final class HeadlessGdx {
	/**
	 * Synchronized on itself both in the Application proxy and in runPosted, so a post is never
	 * lost while the list is being copied.
	 */
	public static final List<Runnable> posted = new ArrayList<>();

	private HeadlessGdx() {
	}

	public static void install() {
		GdxNativesLoader.load();
		// the test thread plays libGDX's render thread
		GameApp.mainThreadId = Thread.currentThread().getId();
		final android.app.Application ctx = RuntimeEnvironment.getApplication();
		Gdx.gl = Gdx.gl20 = new HeadlessGL20();
		final AndroidFiles android = new AndroidFiles(ctx.getAssets(), ctx);
		final File assets = assetsDir();
		// internal files straight from src/main/assets; local/external storage as on Android
		Gdx.files = (Files) Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class[] {Files.class},
				(proxy, m, args) -> {
					// args[0] is the path. For getFileHandle, args[1] is the FileType, so Internal
					// and Classpath handles also resolve under the assets directory, while other
					// types go to AndroidFiles.
					if (m.getName().equals("internal") || m.getName().equals("classpath")
							|| (m.getName().equals("getFileHandle") && (args[1] == Files.FileType.Internal || args[1] == Files.FileType.Classpath)))
						return new FileHandle(new File(assets, (String) args[0]));
					// Every other Files method goes to the real AndroidFiles with the same
					// arguments, so local and external files live in the Robolectric application's
					// storage.
					return m.invoke(android, args);
				});
		posted.clear();
		Gdx.app = (Application) Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class[] {Application.class},
				(proxy, m, args) -> {
					switch (m.getName()) {
					// Object methods also reach the proxy; identity-based answers keep it usable
					// in hash-based collections.
					case "hashCode":
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "getPreferences":
						// Each call wraps the named SharedPreferences in a new AndroidPreferences,
						// so values written earlier can be read again after a fresh lookup.
						return new AndroidPreferences(ctx.getSharedPreferences((String) args[0], Context.MODE_PRIVATE));
					case "postRunnable":
						synchronized (posted) {
							posted.add((Runnable) args[0]);
						}
						return null;
					case "getType":
						return Application.ApplicationType.HeadlessDesktop;
					case "log":
					case "error":
					case "debug":
						// Only the tag and message are printed; the throwable passed to the
						// three-argument overloads is not shown.
						System.out.println(args[0] + ": " + args[1]);
						return null;
					default:
						return defaultValue(m.getReturnType());
					}
				});
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class[] {Graphics.class},
				(proxy, m, args) -> {
					switch (m.getName()) {
					// The size is a fixed 800x480 and the frame delta a fixed 16 ms, no matter
					// what resize() was given.
					case "getWidth":
						return 800;
					case "getHeight":
						return 480;
					case "getDeltaTime":
						return 0.016f;
					case "getGL20":
						return Gdx.gl20;
					default:
						return defaultValue(m.getReturnType());
					}
				});
		Gdx.input = (Input) Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class[] {Input.class},
				(proxy, m, args) -> defaultValue(m.getReturnType()));
	}

	/**
	 * Tries ../src/main/assets relative to the working directory first. If that is not a
	 * directory, it returns src/main/assets without checking that this one exists.
	 */
	static File assetsDir() {
		File dir = new File(System.getProperty("user.dir"), "../src/main/assets");
		return dir.isDirectory() ? dir : new File(System.getProperty("user.dir"), "src/main/assets");
	}

	/** Runs what was handed to Gdx.app.postRunnable, as the render thread would. */
	public static void runPosted() {
		// The list is copied and cleared under the lock and the copy runs outside it, so a
		// runnable that posts again is held for the next runPosted call.
		List<Runnable> now;
		synchronized (posted) {
			now = new ArrayList<>(posted);
			posted.clear();
		}
		for (Runnable r : now)
			r.run();
	}

	/**
	 * Zero or false for the primitive types listed, an empty String, and null for every other
	 * type, including other primitives, arrays and interfaces.
	 */
	static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		if (type == double.class) return 0d;
		if (type == String.class) return "";
		return null;
	}

	/** A platform bridge that reports a TV-less phone with no network, for GameApp and Settings2. */
	public static PlatformBridge bridge() {
		// The proxy answers getLanguage and getAppName with the same fixed string and getIntValue
		// and getSoundDuration with 500. Every other method gets its default, so boolean queries
		// answer false.
		return (PlatformBridge) Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class[] {PlatformBridge.class},
				(proxy, m, args) -> {
					if (m.getName().equals("getLanguage") || m.getName().equals("getAppName"))
						return "Stunt Bike";
					if (m.getName().equals("getIntValue") || m.getName().equals("getSoundDuration"))
						return 500;
					return defaultValue(m.getReturnType());
				});
	}
}
