package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.download.AppHub;
import game.GameManager;
import game.RecordingScene;

/**
 * GameApp as libGDX's ApplicationListener without a GPU: create() builds the batch, renderer and
 * scene manager, and each render() runs fixed 16 ms updates, queued SDK tasks, then the world and
 * HUD passes of the current scene.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
	@Test
	public void createThenFramesDriveTheCurrentScene() {
		HeadlessGdx.install();
		GameApp app = new GameApp(HeadlessGdx.bridge());
		app.create();
		app.resize(1600, 960);
		HeadlessGdx.runPosted();

		List<String> log = Collections.synchronizedList(new ArrayList<>());
		GameManager.currentCanvas = new RecordingScene("scene", log);
		AppHub.postToMain(() -> log.add("sdk task"));

		for (int frame = 0; frame < 3; frame++)
			app.render();

		assertEquals(3, Collections.frequency(log, "scene.world"));
		assertEquals(3, Collections.frequency(log, "scene.hud"));
		assertEquals(1, Collections.frequency(log, "sdk task"));
		// at least one fixed step per frame, and every frame updates before it draws
		assertTrue(Collections.frequency(log, "scene.update") >= 3);
		assertEquals("scene.update", log.get(0));
		assertTrue(log.indexOf("sdk task") < log.indexOf("scene.world"));

		// window pixels are scaled into the 800x480 game space
		log.clear();
		app.touchDown(400, 200, 0, 0);
		app.touchUp(400, 200, 0, 0);
		assertEquals(List.of("scene.press 200,100", "scene.release 200,100"), log);

		// device keys reach the scene as the game's key codes
		log.clear();
		app.keyDown(Input.Keys.LEFT);
		app.keyUp(Input.Keys.LEFT);
		app.keyDown(Input.Keys.BACK);
		app.keyDown(Input.Keys.NUM_1);
		assertEquals(List.of("scene.keyDown 116", "scene.keyUp 116", "scene.keyDown 123", "scene.keyDown 104"), log);
		GameManager.currentCanvas = null;
	}
}
