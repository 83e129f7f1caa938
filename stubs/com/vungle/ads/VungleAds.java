// Stand-in for the Vungle (Liftoff) SDK (not served): start-up only; it never has an ad.
package com.vungle.ads;

import android.content.Context;

public final class VungleAds {
    private static boolean initialized;

    private VungleAds() {
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
