/*
 * Drives SpineActor over the skeleton from SpineTestSupport one frame at a time; run() counts the
 * frames whose update() returned true. The owner and the listener append to results and counts, so
 * each test can read which events reached whom and in what order. Animations are chosen by
 * PlatformService.hashString of the animation name, or by name through setAnimationByName.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import game.GameObject;
import game.SpineAsset;
import game.SpineTestSupport;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpineActorTest {
	/**
	 * Events forwarded to the owner and the listener, in arrival order, as "who id value text".
	 */
	private final List<String> results = new ArrayList<>();
	/**
	 * Ids the listener received through onCount; these arrive only while the listener flag is set.
	 */
	private final List<Integer> counts = new ArrayList<>();
	private SpineActor actor;
	private int entryId;

	/** Owner that records the events SpineActor forwards. */
	private final GameObject owner = new GameObject() {
		@Override public void update(float d) { }
		@Override public boolean onCollide(GameObject obj) { return false; }
		@Override public void onResult(int score, float multiplier, String text) { results.add("owner " + score + " " + multiplier + " " + text); }
		@Override public void paint(PolygonSpriteBatch g) { }
		@Override public void reset() { }
		@Override public void onCount(int layer) { }
	};

	private final ResultListener listener = new ResultListener() {
		@Override public void onResult(int id, float value, String s) { results.add("listener " + id + " " + value + " " + s); }
		@Override public void onCount(int count) { counts.add(count); }
	};

	@Before
	public void setUp() throws Exception {
		SpineTestSupport.setUp();
		SpineAsset asset = new SpineAsset(SpineTestSupport.SKELETON_DIR, 1f, true);
		actor = new SpineActor(owner, asset.atlas, asset.skeletonData);
		actor.setListenerWithFlag(listener, true);
		// setAnimation takes this hashed id rather than the name.
		entryId = PlatformService.hashString("entry");
	}

	/** Runs frames at 1/60 s; returns how many of them reported a completed animation. */
	private int run(int frames) {
		int completed = 0;
		for (int i = 0; i < frames; i++) {
			if (actor.update()) completed++;
		}
		return completed;
	}

	@Test
	public void playsAnimationByIdAndReportsEventAndEndOnce() {
		actor.setAnimation(entryId, false);

		// 10 frames are about 0.167 s, short of the event at 0.25 s; the next 10 reach about 0.333
		// s and pass it.
		assertEquals(0, run(10));
		assertTrue(results.isEmpty());
		// the "hit" event at 0.25 s goes to the owner, then to the listener
		assertEquals(0, run(10));
		assertEquals(2, results.size());
		assertEquals("owner 7 1.5 boom", results.get(0));
		assertEquals("listener 7 1.5 boom", results.get(1));
		// "entry" lasts 0.5 s: its end is reported once, with the animation id
		assertEquals(1, run(20));
		assertEquals(1, counts.size());
		assertEquals(entryId, (int) counts.get(0));
		assertEquals("entry", actor.getAnimationName());
		assertEquals(0, run(30));
	}

	@Test
	public void switchesToLoopingAnimationByName() {
		actor.setAnimation(entryId, false);
		run(5);
		actor.setAnimationByName("idle", true);

		// "entry" was replaced before its end, and "idle" (2 s) loops: one end per loop
		assertEquals(0, run(100));
		assertEquals(1, run(40));
		assertEquals(0, run(80));
		assertEquals(1, run(40));
		assertEquals("idle", actor.animationName);
		// "entry" was replaced at about 0.083 s, before its event, so no event reached anyone.
		assertTrue(results.isEmpty());
	}

	@Test
	public void listenerWithoutFlagGetsEventsButNoCount() {
		actor.setListener(listener);
		actor.setAnimation(entryId, false);

		// 40 frames cover both the event and the end. The events still reach the listener, but
		// with the flag off no count is sent, and setListener clears listenerEnabled.
		assertEquals(1, run(40));
		assertEquals(2, results.size());
		assertTrue(counts.isEmpty());
		assertFalse(actor.listenerEnabled);
	}
}
