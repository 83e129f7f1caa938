package app.download;

import java.util.Map;
import core.StateSnapshot;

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
	
	void flush();
	
	Object session();
	
	String value();
	
	int getScreenWidth();
	
	int getScreenHeight();
	
	boolean isLarge();
	
	boolean isReady();
	
	int getState();
	
	void pause();
	
	void resume();
	
	void onPause();
	
	void dispose();

	Map getCounters();

	Object getOwner(int id, int x, int y);
	
	Object getHitObject(int x, int y, int pointer);

	String getBuild();

	float getMultiplier();

	String[] getKeys();

	String[] getValues();
	
	String[] getNames();
	
	String[] getLabels();
	
	StateSnapshot getSnapshot();
	
	void onResume();

	void clear();

	Map getProperties();

	void shift(boolean value);

	boolean isConnected();
}
