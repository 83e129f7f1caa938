/*
 * Extends the engine's FileHandle so Internal files are read from the Android asset store and
 * Local files resolve under the resolver's local storage directory. For Internal handles, exists,
 * isDirectory, length, list and read go through the AssetManager, and every other type falls back
 * to the base FileHandle behaviour. Handles derived through child and parent copy the resolver,
 * AssetManager and type, so a whole tree keeps resolving the same way.
 */
package app.android;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetFileHandle extends FileHandle {
    public AndroidFiles resolver;
    public final AssetManager assets;

    public AssetFileHandle(AndroidFiles resolver, AssetManager assets, String fileName, Files.FileType type) {
        // Backslashes become forward slashes, e.g. "ui\\icon.png" becomes "ui/icon.png", since
        // asset paths use "/" separators.
        super(fileName.replace('\\', '/'), type);
        this.resolver = resolver;
        this.assets = assets;
    }

    public AssetFileHandle(AndroidFiles resolver, AssetManager assets, File file, Files.FileType type) {
        super(file, type);
        this.resolver = resolver;
        this.assets = assets;
    }

    @Override
    public FileHandle child(String name) {
        name = name.replace('\\', '/');
        // With an empty parent path, new File(file, name) would resolve against a system default
        // directory, so the child is kept relative as just name.
        if (file.getPath().length() == 0) return new AssetFileHandle(resolver, assets, new File(name), type);
        return new AssetFileHandle(resolver, assets, new File(file, name), type);
    }

    @Override
    public boolean exists() {
        if (type == Files.FileType.Internal) {
            String path = file.getPath();
            try {
                // Opening succeeds only for a file, and the stream is closed at once because only
                // its presence matters.
                assets.open(path).close();
                return true;
            } catch (Exception ex) {
                try {
                    // A failed open may mean a directory, which counts as existing only if it
                    // lists at least one entry, so an empty or missing folder gives false.
                    return assets.list(path).length > 0;
                } catch (Exception ignored) {
                }
            }
            return false;
        }
        return super.exists();
    }

    @Override
    public File file() {
        // A Local path such as "save.dat" becomes a File under getLocalStoragePath(), which
        // already ends in "/".
        if (type == Files.FileType.Local) return new File(resolver.getLocalStoragePath(), file.getPath());
        return super.file();
    }

    @Override
    public boolean isDirectory() {
        if (type == Files.FileType.Internal) {
            try {
                // A non-empty listing marks a directory, while a plain file or an empty folder
                // lists nothing and reports false.
                return assets.list(file.getPath()).length > 0;
            } catch (IOException ex) {
            }
            return false;
        }
        return super.isDirectory();
    }

    @Override
    public long length() {
        if (type == Files.FileType.Internal) {
            AssetFileDescriptor fd = null;
            try {
                // openFd throws for assets stored compressed, and length then falls through to
                // super.length(). The descriptor is closed in finally either way.
                fd = assets.openFd(file.getPath());
                return fd.getLength();
            } catch (IOException ex) {
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return super.length();
    }

    @Override
    public FileHandle[] list() {
        if (type == Files.FileType.Internal) {
            try {
                // Asset listings hold bare names, so each one is joined to this path through
                // child().
                String[] relativePaths = assets.list(file.getPath());
                FileHandle[] handles = new FileHandle[relativePaths.length];
                for (int i = 0, n = handles.length; i < n; i++)
                    handles[i] = child(relativePaths[i]);
                return handles;
            } catch (Exception ex) {
                throw new GdxRuntimeException("Error listing children: " + file + " (" + type + ")", ex);
            }
        }
        return super.list();
    }

    @Override
    public FileHandle parent() {
        File parent = file.getParentFile();
        // At the top of a path, Absolute handles move to "/" and all others to the empty path, the
        // root of their file type.
        if (parent == null) {
            if (type == Files.FileType.Absolute)
                parent = new File("/");
            else
                parent = new File("");
        }
        return new AssetFileHandle(resolver, assets, parent, type);
    }

    @Override
    public InputStream read() {
        if (type == Files.FileType.Internal) {
            try {
                // The caller owns the returned stream and must close it.
                return assets.open(file.getPath());
            } catch (IOException ex) {
                throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
            }
        }
        return super.read();
    }
}
