package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Map;

public class Settings2 {
    public static Preferences prefs;

    public static Map getAll() {
        return prefs.get();
    }
    /**
     * Must run before any other method, since prefs is null until then.
     */
    public static void init() {
        String packageName = GameApp.instance.platform.getAppName().replace(" ","_");
        prefs = Gdx.a.p("com.taltavik.game");
    }

    public static String getString(String key) {
        // Returns null when the key is absent.
        return prefs.c(key,null);
    }
    public static String getStringOr(String key,String defaultValue) {
        return prefs.c(key,defaultValue);
    }
    public static void remove(String key) {
        // A failure is printed, not thrown.
        try{
                prefs.b(key);
                prefs.flush();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void putString(String key, String value) {
        // Every write is flushed immediately.
        prefs.a(key,value);
        prefs.flush();
    }
}
