package app.util;

import android.content.SharedPreferences;

/**
 * Key-value settings of the extension layer, kept in the "com.taltavik.extension" preferences
 * file (the file whose entries are sent with server requests). Writes go through
 * Utility.putExtensionString, so they are held back while cloud sync blocks preference writes.
 */
public class Prefs {

    public static SharedPreferences prefs;

    /** Opens the preferences file; the activity must be set in ExtensionManager. */
    public static void init() {
        prefs = Utility.getExtensionPrefs();
    }

    public static String getString(String key, String defaultValue) {
        return Utility.getExtensionString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        Utility.putExtensionString(key, value);
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void save(String key, String value) {
        putString(key, value);
    }

    public static String load(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void remove(String key) {
        Utility.removeExtensionKey(key);
    }
}
