/*
 * Builds file handles for the engine's Files interface on Android. Internal paths are resolved
 * through the app's AssetManager, and local and external paths through the app's private storage
 * directories. The constructor fixes both base directories once, each ending in "/". The external
 * one stays null unless it is requested and present. Each factory method wraps a path in an
 * AssetFileHandle that points back to this resolver, and only Internal handles are given the
 * AssetManager.
 */
package app.android;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files;

import java.io.File;

public class AndroidFiles implements Files {
    public final AssetManager assets;
    public final String filesDir;
    public final String externalDir;

    public AndroidFiles(AssetManager assets, ContextWrapper context, boolean useExternalFiles) {
        this.assets = assets;

        // internal (files) dir
        String localDir = context.getFilesDir().getAbsolutePath();
        // Adds a trailing slash, e.g. ".../files" becomes ".../files/", so getLocalStoragePath()
        // plus a relative name forms a valid path.
        if (!localDir.endsWith("/"))
            localDir += "/";
        filesDir = localDir;

        // external files dir only when requested
        if (useExternalFiles) {
            this.externalDir = resolveExternalDir(context);

        } else {
            // A null directory makes isExternalStorageAvailable() report false.
            this.externalDir = null;
        }
    }

    public String resolveExternalDir(ContextWrapper context) {
        String extDir = null;

        // getExternalFilesDir can return null when shared storage is unavailable, and this method
        // then returns null too.
        File baseDir = context.getExternalFilesDir(null);

        if (baseDir != null) {
            extDir = baseDir.getAbsolutePath();
            if (!extDir.endsWith("/"))
                extDir += "/";
        }

        return extDir;
    }

    @Override
    public String getExternalStoragePath() {
        return externalDir;
    }

    /**
     * Handles from this shortcut are Local, so they resolve under filesDir.
     */
    public AssetFileHandle fileHandle(String path) {
        return local(path);
    }

    @Override
    public boolean isExternalStorageAvailable() {
        return externalDir != null;
    }

    @Override
    public boolean isLocalStorageAvailable() {
        return true;
    }

    @Override
    public String getLocalStoragePath() {
        return filesDir;
    }

    @Override
    public AssetFileHandle getFileHandle(String fileName, Files.FileType type) {
        // AssetFileHandle only touches its AssetManager for Internal handles, so every other type
        // can carry null here.
        return new AssetFileHandle(this, type == Files.FileType.Internal ? assets : null, fileName, type);
    }

    @Override
    public AssetFileHandle classpath(String path) {
        return new AssetFileHandle(this, null, path, Files.FileType.Classpath);
    }

    @Override
    public AssetFileHandle internal(String path) {
        return new AssetFileHandle(this, assets, path, Files.FileType.Internal);
    }

    @Override
    public AssetFileHandle external(String path) {
        return new AssetFileHandle(this, null, path, Files.FileType.External);
    }

    @Override
    public AssetFileHandle absolute(String path) {
        return new AssetFileHandle(this, null, path, Files.FileType.Absolute);
    }

    @Override
    public AssetFileHandle local(String path) {
        return new AssetFileHandle(this, null, path, Files.FileType.Local);
    }
}
