// Stand-in for Firebase Crashlytics (not served): keeps what it is given (custom keys, log lines,
// recorded exceptions) in memory instead of sending it.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final Map<String, String> customKeys = new LinkedHashMap<String, String>();
    public final List<String> logs = new ArrayList<String>();
    public final List<Throwable> recordedExceptions = new ArrayList<Throwable>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }
}
