/*
 * Checks how GameManager delivers input and updates to RecordingScene nodes that append name.event
 * entries to one shared log. setUp installs the headless Gdx backend, creates GameApp, and resets
 * GameManager and AppHub before making a fresh scene the current canvas. tearDown clears the
 * static canvas and overlay so they do not leak into later tests. Each assertion compares the
 * whole log, so both the order and the absence of calls matter.
 */
package game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.GameApp;
import app.core.HeadlessGdx;
import app.core.Settings2;
import app.download.AppHub;
import app.download.Button2;

/** GameManager routes touches, keys and updates to the current scene, or to its children on top. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
	final List<String> log = new ArrayList<>();
	GameManager manager;
	RecordingScene scene;

	@Before
	public void setUp() {
		HeadlessGdx.install();
		new GameApp(HeadlessGdx.bridge());
		Settings2.init();
		GameManager.reset();
		AppHub.reset();
		manager = new GameManager();
		// Set before any pointer call, presumably because GameManager reads touches through this
		// point.
		manager.touchPoint = new Point3();
		scene = new RecordingScene("scene", log);
		GameManager.currentCanvas = scene;
	}

	@After
	public void tearDown() {
		GameManager.currentCanvas = null;
		AppHub.currentScreen = null;
	}

	@Test
	public void sceneGetsTouchesKeysAndUpdates() {
		manager.pointerPressed(0, 100, 50);
		manager.pointerDragged(120, 60, 0);
		manager.pointerReleased(0, 130, 70);
		manager.keyPressed(19);
		manager.keyReleased(19);
		// A swipe reaches the scene's onClick and is logged with its first argument, 118.
		manager.handleSwipe(118, 0);
		manager.update();
		assertEquals(List.of("scene.press 100,50", "scene.drag 120,60", "scene.release 130,70",
				"scene.keyDown 19", "scene.keyUp 19", "scene.swipe 118", "scene.update"), log);
	}

	@Test
	public void childrenOnTopTakeInputAndTheSceneWaits() {
		// Once a child exists, no entry from the scene itself appears: the child takes touches,
		// keys and the update.
		scene.addChild(new RecordingScene("dialog", log));
		manager.pointerPressed(0, 10, 20);
		manager.pointerReleased(0, 10, 20);
		manager.keyPressed(66);
		manager.update();
		assertEquals(List.of("dialog.press 10,20", "dialog.release 10,20", "dialog.keyDown 66", "dialog.update"), log);
	}

	@Test
	public void eachChildOnTopTakesTheInputOnce() {
		scene.addChild(new RecordingScene("low", log));
		scene.addChild(new RecordingScene("top", log));
		manager.pointerPressed(0, 10, 20);
		manager.pointerReleased(0, 10, 20);
		manager.onBackKey();
		// The top child goes first and the lower one after it, each once per event; the scene gets
		// none.
		assertEquals(List.of("top.press 10,20", "low.press 10,20", "top.release 10,20", "low.release 10,20", "top.back", "low.back"), log);
	}

	@Test
	public void anSdkOverlayTakesTheTouchFirst() {
		AppHub.currentScreen = new Button2("ViewTest", 14, null) {
			@Override
			public void render(PolygonSpriteBatch batch) {
			}

			@Override
			public boolean canHandleTouch(int pointer, float x, float y) {
				// The overlay claims touches above y 100, so the press at y 20 never reaches the
				// scene and only the press at y 300 does.
				return y < 100;
			}
		};
		manager.pointerPressed(0, 10, 20);
		manager.pointerPressed(0, 10, 300);
		AppHub.currentScreen = null;
		assertEquals(List.of("scene.press 10,300"), log);
	}
}
