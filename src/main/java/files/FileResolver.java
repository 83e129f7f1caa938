package files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Finds asset files, preferring the remote asset bundle over the assets packed in the app.
 * The server's "remote_asset" object ({"bundleName": name, "url": zip url}) names the bundle; it is
 * downloaded and unpacked to [local storage]/remote_assets/[bundleName]/ and from then on
 * resolve(path) answers the bundle's copy of a file when it has one, else the packed asset.
 * The current bundle's name is kept in remote_assets/current_bundle.
 */
public class FileResolver {

    public static final String ROOT_DIR = "remote_assets";
    public static final String CURRENT_FILE = "current_bundle";

    /** How many older bundle folders are kept besides the current one. */
    public static int deleteOldLevelsBuffer = 10;

    /** How many levels ahead are fetched in a chain (server config CHAINING_LEVELS). */
    public static int chainingLevels = 10;

    public static volatile boolean initialized;
    public static volatile boolean ready;
    public static boolean disabled;
    public static String root;
    public static String bundleName;
    public static HttpClient httpClient;

    /** The folder remote bundles are kept in. */
    public static class AssetDirs {
        public String root;
    }

    /** The bundle in use. */
    public static class BundleInfo {
        public String bundleName;
    }

    /** Where resolved assets come from: the bundle's name and the folder of the bundles. */
    public static class Resolved {
        public String bundleName;
        public String path;
    }

    /** Sends libGDX HTTP requests (ranged downloads of asset parts). */
    public static class HttpClient {
        public final NetJavaImpl net = new NetJavaImpl(4);

        public void send(Net.HttpRequest request, Net.HttpResponseListener listener) {
            net.sendHttpRequest(request, listener);
        }
    }

    public static synchronized void reset() {
        initialized = false;
        ready = false;
        disabled = false;
        root = null;
        bundleName = null;
    }

    public static synchronized void prepare() {
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
    }

    public static void setChainingLevels(int levels) {
        chainingLevels = levels;
    }

    /** Reads the bundle state from local storage once libGDX's files are up. */
    public static synchronized boolean isInitialized() {
        if (!initialized) {
            init();
        }
        return initialized;
    }

    public static synchronized void init() {
        try {
            if (Gdx.files == null) {
                return;
            }
            String local = Gdx.files.getLocalStoragePath();
            if (local == null) {
                disabled = true;
                initialized = true;
                return;
            }
            File dir = new File(local, ROOT_DIR);
            dir.mkdirs();
            root = dir.getAbsolutePath();
            bundleName = readCurrentBundle(dir);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            disabled = true;
            initialized = true;
        }
    }

    /** True when remote bundles can't be used (no local storage). */
    public static boolean isDisabled() {
        return disabled;
    }

    /** True once resolve() has run. */
    public static boolean isReady() {
        return ready;
    }

    public static synchronized AssetDirs getAssetDirs() {
        isInitialized();
        AssetDirs dirs = new AssetDirs();
        dirs.root = root;
        return dirs;
    }

    public static synchronized BundleInfo getBundleInfo() {
        isInitialized();
        BundleInfo info = new BundleInfo();
        info.bundleName = bundleName;
        return info;
    }

    /** Settles the bundle in use; from then on isReady() is true. */
    public static synchronized Resolved resolve() {
        isInitialized();
        Resolved resolved = new Resolved();
        resolved.bundleName = bundleName;
        resolved.path = root;
        ready = true;
        return resolved;
    }

    /** The bundle's copy of an asset when the current bundle has one, else the packed asset. */
    public static FileHandle resolve(String path) {
        String bundleDir = currentBundleDir();
        if (bundleDir != null) {
            File file = new File(bundleDir, path.startsWith("/") ? path.substring(1) : path);
            if (file.isFile()) {
                return Gdx.files.absolute(file.getAbsolutePath());
            }
        }
        return Gdx.files.internal(path);
    }

    public static synchronized String currentBundleDir() {
        if (disabled || root == null || bundleName == null || bundleName.isEmpty()) {
            return null;
        }
        return new File(root, bundleName).getAbsolutePath();
    }

    /**
     * Takes the server's remote_asset object: when it names another bundle than the current one
     * (or force is set), downloads its zip from "url", unpacks it into rootDir/bundleName and makes
     * it current; then prunes old bundle folders. A failed download keeps the current bundle.
     */
    public static void loadRemoteAssets(String rootDir, JSONObject info, boolean force) {
        if (info == null || rootDir == null || disabled) {
            return;
        }
        String name = info.optString("bundleName", "");
        String url = info.optString("url", "");
        if (name.isEmpty() || url.isEmpty() || name.contains("/") || name.contains("..")) {
            return;
        }
        synchronized (FileResolver.class) {
            if (!force && name.equals(bundleName)) {
                return;
            }
        }
        File target = new File(rootDir, name);
        File zip = new File(rootDir, name + ".zip");
        File staging = new File(rootDir, name + ".tmp");
        try {
            download(url, zip);
            deleteRecursively(staging);
            unzip(zip, staging);
            deleteRecursively(target);
            if (!staging.renameTo(target)) {
                throw new IOException("could not move bundle into place: " + name);
            }
            writeCurrentBundle(new File(rootDir), name);
            synchronized (FileResolver.class) {
                root = rootDir;
                bundleName = name;
            }
            pruneOldBundles(new File(rootDir), name);
        } catch (Exception e) {
            e.printStackTrace();
            deleteRecursively(staging);
        } finally {
            zip.delete();
        }
    }

    public static void download(String url, File to) throws IOException {
        // placeholder hosts of the game's servers go where RedirectTraffic's setting points
        HttpURLConnection connection = (HttpURLConnection) com.spaghetti.fast.intercept.RedirectTraffic.checkConnection(new URL(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(to);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Unpacks a zip into a folder; entries that would land outside it are refused. */
    public static void unzip(File zip, File toDir) throws IOException {
        toDir.mkdirs();
        String base = toDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(toDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os);
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /** Keeps the current bundle and the deleteOldLevelsBuffer most recent others. */
    public static void pruneOldBundles(File rootDir, String current) {
        File[] dirs = rootDir.listFiles();
        if (dirs == null) {
            return;
        }
        Arrays.sort(dirs, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        int kept = 0;
        for (File dir : dirs) {
            if (!dir.isDirectory() || dir.getName().equals(current)) {
                continue;
            }
            if (kept < deleteOldLevelsBuffer) {
                kept++;
            } else {
                deleteRecursively(dir);
            }
        }
    }

    public static String readCurrentBundle(File rootDir) {
        File file = new File(rootDir, CURRENT_FILE);
        if (!file.isFile()) {
            return null;
        }
        try {
            String name = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").trim();
            return name.isEmpty() || !new File(rootDir, name).isDirectory() ? null : name;
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeCurrentBundle(File rootDir, String name) throws IOException {
        OutputStream out = new FileOutputStream(new File(rootDir, CURRENT_FILE));
        try {
            out.write(name.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return !file.exists() || file.delete();
    }
}
