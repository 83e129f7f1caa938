/*
 * Checks SkeletonHitTester against the shared test skeleton placed at (100, 100), with y growing
 * downward. The first test reads the box named buybox and its edges. The second test shows that
 * the tester keeps the bounds it last computed until updateBounds is called.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.SpineActor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkeletonHitTesterTest {
	private SpineActor actor;

	@Before
	public void setUp() throws Exception {
		SpineTestSupport.setUp();
		SpineAsset asset = new SpineAsset(SpineTestSupport.SKELETON_DIR, 1f, true);
		actor = new SpineActor(null, asset.atlas, asset.skeletonData);
		actor.skeleton.setPosition(100, 100);
		// The update after setPosition moves the skeleton's world transforms, so the tester built
		// afterwards sees the box at this position.
		actor.update();
	}

	@Test
	public void findsBoundingBoxUnderPoint() {
		SkeletonHitTester tester = new SkeletonHitTester(actor.skeleton);

		// y grows downward: the "buybox" (20 x 20) is centred on the body bone, 10 above the root
		assertEquals("buybox", tester.hitTestName(100, 90));
		// (109, 81) lies just inside the box, which spans x 90 to 110 and y 80 to 100.
		assertTrue(tester.hits(109, 81));
		assertEquals("", tester.hitTestName(100, 105));
		// x 111 is one past the right edge at 110.
		assertFalse(tester.hits(111, 90));
		// Left is 100 - 10; the box centre is 10 above the root at y 90, so its top is 90 - 10 =
		// 80 and its bottom is 90 + 10 = 100.
		assertEquals(90f, tester.getLeft(), 0.001f);
		assertEquals(80f, tester.getTop(), 0.001f);
		assertEquals(100f, tester.getBottom(), 0.001f);
	}

	@Test
	public void boundsFollowTheSkeletonOnlyAfterUpdate() {
		SkeletonHitTester tester = new SkeletonHitTester(actor.skeleton);
		actor.skeleton.setPosition(300, 100);
		actor.update();

		// The skeleton has moved to x 300, but the tester still answers from its old bounds.
		assertEquals("buybox", tester.hitTestName(100, 90));
		tester.updateBounds();
		assertEquals("", tester.hitTestName(100, 90));
		assertEquals("buybox", tester.hitTestName(300, 90));
	}
}
