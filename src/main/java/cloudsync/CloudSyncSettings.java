package cloudsync;

/**
 * Cloud-sync settings from the app-initialize config ("cloudSync" object). CloudSyncManager takes
 * them over when cloud sync starts (initCloudSync).
 */
public class CloudSyncSettings {
    public static boolean enabled = false;
    public static boolean printDebugs = false;
    /** Test delay (ms) after each restore-progress write. */
    public static int forceDelayTime = 0;
    /** Seconds to wait for a running sync worker before checking a restore. */
    public static int workerThreadWaitTimeout = -1;
    public static String facebookTVLoginUrl = null;
    public static String facebookTVLoginStatusUrl = null;
    public static int facebookPingInterval = 5;
    public static String amazonTVLoginUrl = null;
    public static String amazonTVLoginStatusUrl = null;
    public static String amazonUserDataUrl = null;
    public static int amazonPingInterval = 5;
}
