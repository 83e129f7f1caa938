package start;

import app.platform.AndroidPlatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * AndroidPlatform.restartApp ends the process for Android to start the app again (after a cloud
 * restore); under the host that would end the JVM. The host does Android's part instead: it ends
 * the run and keeps the app's data for the next start (GameHost.restartRequested, -Dappdata).
 */
@Implements(value = AndroidPlatform.class, isInAndroidSdk = false)
public class ShadowAndroidPlatform {
    @Implementation
    protected void restartApp() {
        GameHost.restartRequested = true;
    }
}
