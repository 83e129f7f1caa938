package app.state;

/**
 * While suppressed is set, a crash does not lead to an interstitial ad (for example right after
 * a revive that the player paid or watched a video for).
 */
public final class CrashGuard
{
    public static boolean suppressed = false;

    private CrashGuard()
    {
    }
}
