/*
 * Checks that Settings2 values survive dropping its in-memory prefs and calling init() again, with
 * storage in the Robolectric application's SharedPreferences through HeadlessGdx.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Settings2Test {
	@Before
	public void setUp() {
		HeadlessGdx.install();
		new GameApp(HeadlessGdx.bridge());
	}

	@Test
	public void settingsAreKeptAcrossRuns() {
		Settings2.init();
		Settings2.putString("launchCount", "3");
		Settings2.putString("rateApp", "later");
		// The key is removed before the reload, so afterwards getString must give null and
		// getStringOr its fallback.
		Settings2.remove("rateApp");

		// a new run: preferences opened again from storage
		Settings2.prefs = null;
		Settings2.init();
		assertEquals("3", Settings2.getString("launchCount"));
		assertNull(Settings2.getString("rateApp"));
		assertEquals("NA", Settings2.getStringOr("rateApp", "NA"));
		assertEquals("3", Settings2.getAll().get("launchCount"));
	}
}
