/*
 * Host services the engine calls: text lookup, logging, key-value storage, event tracking, screen
 * size, input targets and lifecycle hooks. Implementations supply the abstract members. Each
 * default method calls exactly one of them and passes its arguments unchanged, so overriding a
 * default affects only that name.
 */
package app.download;

import java.util.Map;

public interface Platform {

	String translate(String key, String fallback);
	void logMessage(String message);
	
	void putString(String key, String value);
	
	/**
	 * showAlert and showMessage pass their NamedTask extras through to this unchanged.
	 */
	void trackEvent(String category, String action, boolean immediate, NamedTask ... extras);
	
	/**
	 * Its Callback is what showProgress returns.
	 */
	Callback startEvent(String category, String action, boolean immediate, NamedTask ... extras);
	
	void moveCamera(float x, float y);
	
	void flush();
	
	Object getSession();
	
	String getLabel();
	
	int getScreenWidth();
	
	int getScreenHeight();
	
	boolean isEnabled();
	
	/**
	 * AppHub.render draws its status lines and overlay only when this is false.
	 */
	boolean isReady();
	
	int getErrorCount();
	
	void pause();
	
	void resume();
	
	void clearCache();
	
	void reload();

	Map getCounters();

	Object getOwner(int id, int x, int y);
	
	Object getTarget(int pointer, int x, int y);

	String getVersion();

	float getScale();

	String[] getKeys();

	String[] getValues();
	
	String[] getRecentIds();
	
	String[] getCategories();
	
	Object getState();
	
	void onResume();

	void clearAll();

	Map getAttributes();

	void setMuted(boolean value);

	/**
	 * AppHub.getHitObject tests the promo animation only when this is false; isEmpty returns the
	 * same value.
	 */
	boolean isConnected();

	// The names callers use for the members above.

	default void showAlert(String title, String message, boolean cancelable, NamedTask... buttons) { trackEvent(title, message, cancelable, buttons); }

	default void showMessage(String title, String message, boolean cancelable, NamedTask... buttons) { trackEvent(title, message, cancelable, buttons); }

	default Callback showProgress(String title, String message, boolean cancelable, NamedTask... buttons) { return startEvent(title, message, cancelable, buttons); }

	/** An HDMI display was connected. */
	default void onConnect() { pause(); }

	/** The HDMI display was disconnected. */
	default void onDisconnect() { clearCache(); }

	/** A house ad covers the game. */
	default void onHouseAdShown() { flush(); }

	/** The house ad was closed. */
	default void onHouseAdDisposed() { onResume(); }

	/** Restarts the app (after cloud data was restored). */
	default void restart() { resume(); }

	default int getWidth() { return getScreenWidth(); }

	default int getHeight() { return getScreenHeight(); }

	/**
	 * Returns the getScale value as is.
	 */
	default float getOffsetX() { return getScale(); }

	default Object getTargetAt(int pointer, int x, int y) { return getTarget(pointer, x, y); }

	/**
	 * The pointer is passed as getOwner's id argument.
	 */
	default Object getFallbackTargetAt(int pointer, int x, int y) { return getOwner(pointer, x, y); }

	default Object getFocusedTarget() { return getSession(); }

	default Object getCurrentScreenInstance() { return getState(); }

	default int getCurrentScreenIndex() { return getErrorCount(); }

	default boolean isOverlayBlocking() { return isEnabled(); }

	/** true when no focus navigation is needed (not on a TV). */
	default boolean isEmpty() { return isConnected(); }

	/**
	 * This and getSessionKey both return getLabel, so they match unless one of them is overridden.
	 */
	default String getDeviceId() { return getLabel(); }

	default String getSessionKey() { return getLabel(); }

	default String getInstallationId() { return getVersion(); }

	default Map getParams() { return getAttributes(); }

	default Map getDeviceParams() { return getCounters(); }

	default void setTestMode(boolean testDevice) { setMuted(testDevice); }
}
