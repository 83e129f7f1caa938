/*
 * Tests AppHub's static task queue and its overlay screen, with PanelScreen as a Button2 that logs
 * its render and dispose calls into log. setUp installs HeadlessGdx, resets AppHub and gives it a
 * GameState2 platform before init(). tearDown clears the screen and shuts the executor down,
 * because AppHub keeps its state in static fields.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.GameApp;
import app.core.HeadlessGdx;
import game.GameState2;

/** AppHub runs queued tasks on its update and routes drawing and input to its overlay screen. */
@RunWith(RobolectricTestRunner.class)
public class AppHubTest {
	final List<String> log = new ArrayList<>();

	/** An overlay screen that takes touches on its left half and key 4. */
	class PanelScreen extends Button2 {
		PanelScreen() {
			super("ViewTest", 13, null);
		}

		@Override
		public void render(PolygonSpriteBatch batch) {
			log.add("render");
		}

		@Override
		public boolean canTouchDown(int pointer, float x, float y) {
			// Only the left half of the 800-wide game space takes touches.
			return x < 400;
		}

		@Override
		public Object touchDownTarget(int pointer, float x, float y) {
			return x < 400 ? "button1_box" : "-999";
		}

		@Override
		public boolean onKeyDown(int key) {
			return key == 4;
		}

		@Override
		public void dispose() {
			log.add("dispose");
		}
	}

	@Before
	public void setUp() {
		HeadlessGdx.install();
		new GameApp(HeadlessGdx.bridge());
		AppHub.reset();
		AppHub.platform = new GameState2();
		AppHub.init();
	}

	@After
	public void tearDown() {
		AppHub.currentScreen = null;
		AppHub.executor.shutdownNow();
	}

	@Test
	public void queuedTasksRunOnTheNextUpdateInOrder() throws Exception {
		AppHub.postToMain(() -> log.add("a"));
		// The middle task throws; the test expects it not to stop the later task, since "b" is
		// still logged.
		AppHub.postToMain(() -> { throw new IllegalStateException("task fails"); });
		AppHub.postToMain(() -> log.add("b"));
		assertTrue(log.isEmpty());
		assertFalse(AppHub.isOverlayEnabled());

		// Given the test thread's id, this update drains everything queued so far, in posting
		// order.
		AppHub.update(Thread.currentThread().getId());
		assertEquals(List.of("a", "b"), log);
		// init's own deferred set-up ran too
		assertTrue(AppHub.isOverlayEnabled());

		// A second update adds nothing, so a task runs only once.
		AppHub.update(Thread.currentThread().getId());
		assertEquals(List.of("a", "b"), log);

		CountDownLatch done = new CountDownLatch(1);
		// The task runs on AppHub.executor, not on update; the latch waits up to 5 s for it.
		AppHub.postToExecutor(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void overlayScreenGetsDrawingTouchesAndKeys() {
		AppHub.currentScreen = new PanelScreen();
		AppHub.render(null);
		assertEquals(List.of("render"), log);

		// x = 100 is in the left half, so the touch is taken and hits button1_box; x = 600 is not.
		assertTrue(AppHub.touchDown(0, 100, 100));
		assertEquals("button1_box", AppHub.getHitObject(0, 100, 100));
		assertFalse(AppHub.touchDown(0, 600, 100));
		assertTrue(AppHub.isKeyDown(4));
		assertFalse(AppHub.isKeyDown(19));

		AppHub.disposeScreen();
		assertEquals(List.of("render", "dispose"), log);
		assertNull(AppHub.currentScreen);
		// Once the screen is disposed and cleared, touches are no longer taken.
		assertFalse(AppHub.touchDown(0, 100, 100));
	}
}
