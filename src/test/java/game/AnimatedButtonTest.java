package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.SelectionCallback;
import app.core.SpineActor;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimatedButtonTest {
	private final List<String> calls = new ArrayList<>();
	private AnimatedButton button;

	@Before
	public void setUp() throws Exception {
		SpineTestSupport.setUp();
		SpineAsset asset = new SpineAsset(SpineTestSupport.SKELETON_DIR, 1f, true);
		SpineActor actor = new SpineActor(null, asset.atlas, asset.skeletonData);
		button = AnimatedButton.create(1, actor, 100, 100, new String[] {"entry", "idle", "press", null},
				new SelectionCallback() {
					@Override public boolean onConfirm(SpriteActor sprite) { calls.add("confirm " + sprite.getId()); return true; }
					@Override public boolean onCancel(SpriteActor sprite) { calls.add("cancel " + sprite.getId()); return true; }
				});
		actor.setListenerWithFlag(button, true);
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) button.onStart();
	}

	@Test
	public void entryThenIdleThenTapConfirmsOnce() {
		assertEquals(0, button.getAnimState());
		frames(40);
		// the end of "entry" moves the button to its looping idle state
		assertEquals(1, button.getAnimState());

		// a tap outside the skeleton's bounding box does nothing
		assertFalse(button.containsPoint(100, 120));
		assertEquals(1, button.getAnimState());
		// a tap inside plays "press"; a second tap meanwhile does not restart it
		assertTrue(button.containsPoint(100, 90));
		assertEquals(2, button.getAnimState());
		assertTrue(button.containsPoint(105, 85));
		assertTrue(calls.isEmpty());
		// when "press" ends the owner is told once and the button loops idle again
		frames(40);
		assertEquals(1, calls.size());
		assertEquals("confirm 1", calls.get(0));
		assertEquals(1, button.getAnimState());
	}
}
