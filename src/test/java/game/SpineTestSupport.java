package game;

import app.core.GameApp;
import app.core.PlatformService;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.SkeletonRenderer;
import java.io.File;
import java.lang.reflect.Proxy;
import standin.gl.HeadlessGL20;

/**
 * Sets up libGDX for the Spine tests without an Android surface: natives, the GL20 stand-in, a
 * Graphics that reports no extensions, and Files whose internal files are the test resources (the
 * placeholder skeleton lives in spine/placeholder). Also the statics the Spine layer reads:
 * GameApp.instance with its SkeletonRenderer, the main thread id and the name store.
 */
public final class SpineTestSupport {
	public static final String SKELETON_DIR = "spine/placeholder";

	private SpineTestSupport() {
	}

	public static void setUp() throws Exception {
		GdxNativesLoader.load();
		Gdx.gl = Gdx.gl20 = new HeadlessGL20();
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(SpineTestSupport.class.getClassLoader(),
				new Class[] {Graphics.class}, (proxy, method, args) -> defaultValue(method.getReturnType()));
		final File root = new File(SpineTestSupport.class.getResource("/" + SKELETON_DIR + "/skeleton.json").toURI())
				.getParentFile().getParentFile().getParentFile();
		Gdx.files = (Files) Proxy.newProxyInstance(SpineTestSupport.class.getClassLoader(), new Class[] {Files.class},
				(proxy, method, args) -> {
					if (args != null && args.length >= 1 && args[0] instanceof String
							&& method.getReturnType() == FileHandle.class) {
						return new FileHandle(new File(root, (String) args[0]));
					}
					return defaultValue(method.getReturnType());
				});
		// Names hashed by classes already loaded in this sandbox (animation ids) must stay.
		if (PlatformService.valueStore == null) {
			PlatformService.resetState();
		}
		GameApp app = new GameApp(null);
		app.skeletonRenderer = new SkeletonRenderer();
		GameApp.mainThreadId = Thread.currentThread().getId();
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		if (type == com.badlogic.gdx.graphics.GL20.class) return Gdx.gl20;
		return null;
	}
}
