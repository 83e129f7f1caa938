/*
 * Checks how FileResolver chooses between packed assets and a downloaded zip bundle. setUp points
 * Gdx.files at the application's assets and resets FileResolver. It then builds a zip in memory
 * holding one text entry and serves it from a local HttpServer. The test loads a good bundle, then
 * a bundle whose URL has no handler, then resets to see whether the chosen bundle is read back.
 */
package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A remote asset bundle overrides packed assets once downloaded; a failed download keeps the current one. */
@RunWith(RobolectricTestRunner.class)
public class FileResolverTest {
    HttpServer server;
    byte[] bundle;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // FileResolver resolves through Gdx.files, so this has to be in place before reset;
        // tearDown sets it back to null.
        Gdx.files = new AndroidFiles(context.getAssets(), (ContextWrapper) context);
        FileResolver.reset();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // Uses the same path the test resolves as a packed asset, so the bundle's copy is expected
        // to shadow it.
        out.putNextEntry(new ZipEntry("Images/logo.txt"));
        out.write("remote".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        bundle = zip.toByteArray();
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bundle.zip", exchange -> {
            // The body length is known in advance, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, bundle.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(bundle);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Gdx.files = null;
    }

    @Test
    public void bundleOverridesPackedAssetsAndFailedDownloadKeepsIt() throws Exception {
        assertTrue(FileResolver.isInitialized());
        assertFalse(FileResolver.isReady());
        // Before any bundle is loaded, resolution falls back to the packed Internal asset.
        assertEquals(com.badlogic.gdx.Files.FileType.Internal, FileResolver.resolve("Images/logo.txt").type());
        String root = FileResolver.getAssetDirs().root;
        String url = "http://127.0.0.1:" + server.getAddress().getPort();

        FileResolver.loadRemoteAssets(root, new JSONObject("{\"bundleName\":\"b1\",\"url\":\"" + url + "/bundle.zip\"}"), false);
        assertEquals("b1", FileResolver.getBundleInfo().bundleName);
        assertEquals("remote", FileResolver.resolve("Images/logo.txt").readString());
        // A path that the bundle lacks still resolves to the packed asset.
        assertEquals(com.badlogic.gdx.Files.FileType.Internal, FileResolver.resolve("Images/other.png").type());

        // a bundle that can't be downloaded leaves b1 in use
        FileResolver.loadRemoteAssets(root, new JSONObject("{\"bundleName\":\"b2\",\"url\":\"" + url + "/missing.zip\"}"), false);
        // No context is registered for /missing.zip, so the server answers 404 and b1 stays
        // current.
        assertEquals("b1", FileResolver.resolve().bundleName);
        assertTrue(FileResolver.isReady());

        // a new session reads the current bundle back
        FileResolver.reset();
        // After reset the bundle choice is still b1, so it is kept beyond FileResolver's in-memory
        // state.
        assertEquals("b1", FileResolver.getBundleInfo().bundleName);
        assertEquals("remote", FileResolver.resolve("Images/logo.txt").readString());
    }
}
