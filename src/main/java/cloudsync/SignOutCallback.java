package cloudsync;

/** Hears how a cloud-sync sign-out goes. */
public abstract class SignOutCallback {

    /** The sign-out may take up to this many seconds. */
    public abstract void onProgress(float seconds);

    public abstract void onResult(boolean success);

    public void setTimeout(float seconds) {
        onProgress(seconds);
    }
}
