package app.lifecycle;

/**
 * Where the app stands, as told to the crash/event listeners.
 */
public enum AppStatus {
    FOREGROUND,
    BACKGROUND
}
