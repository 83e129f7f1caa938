package cloudsync;

/** Called when the server marks this device as a test device. */
public class CloudSyncHelper {

    /** Shows or hides the tester tools of the cloud-sync overlay. */
    public static void refresh() {
        CloudSyncOverlay.refresh();
    }
}
