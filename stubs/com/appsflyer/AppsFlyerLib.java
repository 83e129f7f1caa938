// Stand-in for the AppsFlyer SDK (not served): it starts and stops but never attributes an install,
// so the conversion listener is never called and there is no AppsFlyer id.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public void stop(boolean stop, Context context) {
        started = !stop && started;
    }

    public String getAppsFlyerUID(Context context) {
        return null;
    }

    public boolean isStarted() {
        return started;
    }
}
