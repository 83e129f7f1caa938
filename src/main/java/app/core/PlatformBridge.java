/*
 * Declares the platform operations the core calls: storage, identity, connectivity, options and
 * logging. The default methods forward to those abstract members, so an implementation only has to
 * supply the abstract ones.
 */
package app.core;

public interface PlatformBridge {
    void clearData();
    int getIntValue(String key);
    String getLanguage();
    String getPlatformName();
    String getUserId();
    boolean hasKey(int key);
    void init();
    void shutdown();
    boolean isConnected();
    void logEvent(String name);
    void saveObject(Object obj);
    void setOption(String name, boolean value);
    void setStringValue(int id, String value);
    boolean isOnline();
    void flush();
    void sync();
    boolean isReady();

    // Other names callers use for the members above.
    default void openUrl(String url) { logEvent(url); }
    default boolean isKeyDown(int source) { return hasKey(source); }
    /**
     * Returns whatever getIntValue gives for the path string.
     */
    default int getSoundDuration(String path) { return getIntValue(path); }
    /**
     * Returns the getLanguage string; it is not a separate value.
     */
    default String getAppName() { return getLanguage(); }
    /** Restarts the app (AndroidPlatform.init restarts the activity task). */
    default void resume() { init(); }
}
