// Stand-in for the Chartboost SDK (not served): start-up only; it never loads or shows an ad.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.callbacks.StartCallback;

public final class Chartboost {
    private static boolean started;

    private Chartboost() {
    }

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        started = true;
    }

    public static boolean isSdkStarted() {
        return started;
    }
}
