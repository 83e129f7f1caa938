package events;

/**
 * Subclasses must implement every abstract member; isCloudSyncDisabled alone has a default.
 */
public abstract class ViewController {
    public abstract void show();

    public abstract String getBuildType();

    public abstract String getDeviceUid();

    public abstract String getInstalledApps();

    public abstract void onStart();

    public abstract boolean isActive();

    public abstract void onFocusLost();

    public abstract void enableResumeTimeout();

    public abstract void enableSandboxPurchase();

    public abstract boolean isConsentGiven();

    public abstract boolean isGdprRequired();

    public abstract boolean isMinimalized();

    /**
     * Cloud sync stays on unless the platform adapter turns it off.
     */
    public boolean isCloudSyncDisabled() {
        return false;
    }

    public ViewController() {
    }
}
