package analytics;

import java.io.IOException;

/**
 * The platform the analytics helpers run on (game.GdxFileIo on libGDX): file-backed key/value
 * access and the platform's name. NetworkHelper's names map onto the file operations.
 */
public interface AppEnvironment {

    String readText(String path) throws IOException;

    boolean exists(String path);

    void writeText(String path, String text, boolean append);

    String getPlatformType();

    void replaceText(String path, String text);

    default String getName() {
        return getPlatformType();
    }

    default boolean hasKey(String key) {
        return exists(key);
    }

    default String readString(String key) throws IOException {
        return readText(key);
    }

    default void setValue(String key, String value) {
        replaceText(key, value);
    }

    default void setFlag(String key, String value, boolean append) {
        writeText(key, value, append);
    }
}
