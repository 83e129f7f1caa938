/*
 * Checks that SpineAsset loads the placeholder skeleton's atlas, skeleton data and animation state
 * from a folder, after SpineTestSupport has set up the libGDX statics. A second case shows how the
 * folder path is normalised and how the scale reaches bone positions.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpineAssetTest {
	@Before
	public void setUp() throws Exception {
		// Repeated before each test so every case starts from the same libGDX setup.
		SpineTestSupport.setUp();
	}

	@Test
	public void loadsAtlasAndJsonSkeletonFromFolder() {
		SpineAsset asset = new SpineAsset(SpineTestSupport.SKELETON_DIR, 1f, true);

		assertNotNull(asset.atlas.findRegion("body"));
		assertNotNull(asset.skeletonData.findBone("body"));
		assertNotNull(asset.skeletonData.findAnimation("entry"));
		assertNotNull(asset.skeletonData.findAnimation("idle"));
		// basePath is the folder plus the file stem "skeleton", with no extension.
		assertEquals(SpineTestSupport.SKELETON_DIR + "/skeleton", asset.basePath);
		assertNotNull(asset.state);
	}

	@Test
	public void backslashPathWithTrailingSlashAndScale() {
		// The backslashes become forward slashes and the trailing separator is dropped before
		// "/skeleton" is added. The scale 2f doubles the bone's height: 10 × 2 = 20.
		SpineAsset asset = new SpineAsset("spine\\placeholder\\", 2f, true);

		assertEquals("spine/placeholder/skeleton", asset.basePath);
		// the body bone sits 10 units above the root; the loader scales it
		assertEquals(20f, asset.skeletonData.findBone("body").getY(), 0.001f);
	}
}
