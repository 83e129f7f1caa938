package cloudsync;

/** Sign-in helper of a provider that this build doesn't include (CloudSyncManager answers null). */
public class SignInHelper {
}
