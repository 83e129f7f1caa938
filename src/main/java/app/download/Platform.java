package app.download;

import java.util.Map;

/**
 * AppHub calls these through its static platform field. Only render checks for null, so the field
 * must be assigned before any other AppHub call that delegates here.
 */
public interface Platform {

	String translate(String key, String fallback);
	void logMessage(String message);
	
	void putString(String key, String value);
	
	void trackEvent(String category, String action, boolean immediate, NamedTask ... extras);
	
	Callback startEvent(String category, String action, boolean immediate, NamedTask ... extras);
	
	void moveCamera(float x, float y);
	
	void onHouseAdShown();
	
	Object getFocusedTarget();
	
	String getDeviceId();
	
	int getScreenWidth();
	
	int getScreenHeight();
	
	boolean isOverlayBlocking();
	
	boolean isReady();
	
	int getCurrentScreenIndex();
	
	void onConnect();
	
	void restart();
	
	void onDisconnect();
	
	void reload();

	Map getCounters();

	Object getFallbackTargetAt(int pointer, int x, int y);
	
	Object getTargetAt(int pointer, int x, int y);

	String getInstallationId();

	float getOffsetX();

	String[] getKeys();

	String[] getValues();
	
	String[] getRecentIds();
	
	String[] getCategories();
	
	Object getCurrentScreenInstance();
	
	void onHouseAdDisposed();

	void clearAll();

	Map getParams();

	void setTestMode(boolean value);

	boolean isConnected();

	// Other names callers use for the members above.

	default void showAlert(String title, String message, boolean cancelable, NamedTask... buttons) { trackEvent(title, message, cancelable, buttons); }

	default void showMessage(String title, String message, boolean cancelable, NamedTask... buttons) { trackEvent(title, message, cancelable, buttons); }

	default Callback showProgress(String title, String message, boolean cancelable, NamedTask... buttons) { return startEvent(title, message, cancelable, buttons); }

	default int getWidth() { return getScreenWidth(); }

	default int getHeight() { return getScreenHeight(); }

	default boolean isEmpty() { return isConnected(); }

	default String getSessionKey() { return getDeviceId(); }

	default Map getDeviceParams() { return getCounters(); }
}
