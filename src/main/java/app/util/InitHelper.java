package app.util;

/** Start-up step run by ExtensionManager once the app-initialize config is loaded. */
public class InitHelper {

    public static boolean initialised;

    /** Opens the extension settings (Prefs) so the modules reset next can read them. */
    public static void init() {
        Prefs.init();
        initialised = true;
    }
}
