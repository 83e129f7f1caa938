package com.github.anrwatchdog;

/**
 * The project's receiver of ANR reports (AndroidLauncher): g is called once the main thread has
 * been blocked for the report time (with the blocked duration in ms), h when the kill time is
 * reached (with the published library's ANRError carrying the thread dump).
 */
public interface ANRWatchDogListener {

    void g(long duration);

    void h(ANRError error);
}
