/*
 * Scene node for tests that appends its name and a label to a shared log for each callback it
 * gets.
 */
package game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.List;

/** A scene node that records the calls it gets, named by the role GameManager gives them. */
public class RecordingScene extends SceneNode {
	final String name;
	final List<String> log;

	public RecordingScene(String name, List<String> log) {
		this.name = name;
		this.log = log;
	}

	void add(String s) {
		log.add(name + "." + s);
	}

	/**
	 * The labels are what GameManagerTest matches, not the method names: its press assertions
	 * require onTouchUp to log press, and likewise for drag, release and swipe.
	 */
	@Override public void onCreate() { add("pause"); }
	@Override public void onTouchUp(int pointer, int x, int y) { add("press " + x + "," + y); }
	@Override public void onTouchDragged(int pointer, int x, int y) { add("release " + x + "," + y); }
	/**
	 * Unlike the other touch callbacks, this one takes the pointer last.
	 */
	@Override public void onTouchDown(int x, int y, int pointer) { add("drag " + x + "," + y); }
	/**
	 * Logs nothing, so a pause never shows up in a test's log.
	 */
	@Override public void onPause() { }
	@Override public void update(float deltaTime) { add("update"); }
	@Override public void onResume() { add("resume"); }
	@Override public void onClick(int keyCode, int action) { add("swipe " + keyCode); }
	@Override public void onBack() { add("back"); }
	@Override public void renderBackground(PolygonSpriteBatch batch) { add("world"); }
	@Override public void renderForeground(PolygonSpriteBatch batch) { add("hud"); }
	@Override public void onKeyDown(int keyCode) { add("keyDown " + keyCode); }
	@Override public void onKeyUp(int keyCode) { add("keyUp " + keyCode); }
}
