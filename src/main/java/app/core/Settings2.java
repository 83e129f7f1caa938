/*
 * Wraps one libGDX Preferences store in static methods and keeps a flag read from a remote
 * setting. init() must run first, because prefs stays null until then and every getter or writer
 * goes through it. Writes and removals are flushed at once.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Map;

public class Settings2 {
    public static Preferences prefs;
    /** Remote setting "showCleanTutorial": show the sprint tutorials. */
    public static boolean sprintTutorials;

    /** Applies the remote "showCleanTutorial" value (a JSON boolean, or text "true"/"false"). */
    public static void apply(com.badlogic.gdx.utils.JsonValue value) {
        // A null value gives false; text is compared case-insensitively, so "TRUE" gives true and
        // "yes" gives false.
        sprintTutorials = value != null && (value.isBoolean() ? value.asBoolean() : "true".equalsIgnoreCase(value.asString()));
    }

    public static Map getAll() {
        // Returns the whole key-to-value map of the store.
        return prefs.get();
    }
    public static void init() {
        String packageName = GameApp.instance.platform.getAppName().replace(" ","_");
        // Opens the store under a fixed name.
        prefs = Gdx.app.getPreferences("com.taltavik.game");
    }

    public static String getString(String key) {
        // Returns null when the key is absent.
        return prefs.getString(key,null);
    }
    public static String getStringOr(String key,String defaultValue) {
        return prefs.getString(key,defaultValue);
    }
    public static void remove(String key) {
        // Any exception is printed and swallowed, so a failed removal goes unreported to the
        // caller.
        try{
                prefs.remove(key);
                prefs.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void putString(String key, String value) {
        prefs.putString(key,value);
        prefs.flush();
    }
}
