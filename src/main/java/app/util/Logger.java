package app.util;

/**
 * The app's log: messages go to android.util.Log under one tag when logging is enabled. Debug
 * messages are written only when debug logging is on (set from the app-initialize config's
 * "debugLogs" or by a worker that wants a verbose run).
 */
public class Logger {

    public static final String TAG = "RI";

    /** Log levels, as in android.util.Log. */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /** The level of log(String). */
    public static int defaultLevel = INFO;

    /** Master switch: no message is written while it is off. */
    public static boolean enabled = true;

    /** Debug messages (debug(String)) are written only while this is on. */
    public static boolean debugEnabled = false;

    /** Debug mode of the whole app (extra reports); follows setDebug. */
    public static boolean debugMode = false;

    public static void log(String message) {
        log(message, defaultLevel);
    }

    public static void log(String message, int level) {
        if (!enabled) {
            return;
        }
        if (level <= DEBUG && !debugEnabled) {
            return;
        }
        String text = String.valueOf(message);
        try {
            android.util.Log.println(level, TAG, text);
        } catch (Throwable notOnAndroid) {
            System.out.println(TAG + ": " + text);
        }
    }

    public static void debug(String message) {
        log(message, DEBUG);
    }

    public static void error(String message, Throwable error) {
        log(message + (error != null ? ": " + android.util.Log.getStackTraceString(error) : ""), ERROR);
    }

    public static void logException(String place, Throwable error) {
        error(place, error);
    }

    /** Turns debug mode on or off, and with it the debug messages. */
    public static void setDebug(boolean debug) {
        debugMode = debug;
        debugEnabled = debug;
    }

    /** Turns the debug messages on or off (server config "debugLogs"). */
    public static void setDebugLogs(boolean debugLogs) {
        debugEnabled = debugLogs;
    }
}
