package cloudsync;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

/**
 * Hears how a cloud-sync sign-in goes: the time to wait, the device code to show on a TV, and the
 * outcome (success, and whether the player's cloud data is being restored).
 */
public abstract class SignInCallback {

    /** The sign-in may take up to this many seconds. */
    public abstract void onProgress(float seconds);

    /** A TV sign-in code: "URL" and "user_code" in codeInfo, and the URL as a QR code. */
    public abstract void onDeviceCode(HashMap codeInfo, Texture qrCode);

    /** The outcome; restoring is true when cloud data replaces the device's and the app restarts. */
    public abstract void onResult(boolean success, boolean restoring);

    public void setTimeout(float seconds) {
        onProgress(seconds);
    }
}
