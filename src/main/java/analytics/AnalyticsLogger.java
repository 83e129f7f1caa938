package analytics;

import app.init.AppInitConfig;

/**
 * Log output of the in-house analytics agent (also called AnalyticsLog). Lines are printed only
 * when the analytics config turns logging on (showLogs / enableLogging).
 */
public final class AnalyticsLogger {

    /** Compact payloads: fewer fields per event (see AnalyticsEvent). */
    public static boolean compactMode = false;
    /** Forces output whatever the config says. */
    public static boolean forceLogs = false;

    private AnalyticsLogger() {
    }

    public static boolean isCompactMode() {
        return compactMode;
    }

    public static boolean isEnabled() {
        if (forceLogs) {
            return true;
        }
        try {
            AppInitConfig config = AppInitConfig.getInstance();
            return config.showLogs || config.enableLogging;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void log(String message) {
        log(message, "RIAnalyticsAgent", "Info");
    }

    public static void log(String message, String tag) {
        log(message, tag, "Info");
    }

    public static void log(String message, String tag, String level) {
        if (isEnabled() || "Error".equals(level)) {
            System.out.println(tag + ">> [" + level + "] " + message);
        }
    }
}
