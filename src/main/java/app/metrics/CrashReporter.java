package app.metrics;

import android.content.Context;
import android.os.Bundle;

import app.lifecycle.AppStatus;

/**
 * A crash and event reporter that ExtensionManager drives (app.tracking.EventListener is the same
 * interface under its other name). reportException hands the error to onError.
 */
public interface CrashReporter {

    void logEvent(String name, Bundle params);

    void setEnabled(boolean enabled);

    void onStatus(AppStatus status);

    void onStatusChanged(AppStatus status);

    void onInit(Context context);

    void onScreen(String screenName);

    void onEvent(String name, String params);

    void setDebug(boolean debug);

    void onError(Throwable t);

    String transform(String input);

    boolean shouldSend(boolean consentGiven);

    default void reportException(Throwable t) {
        onError(t);
    }
}
