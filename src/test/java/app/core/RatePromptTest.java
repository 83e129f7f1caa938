/*
 * Checks when a pause makes GameApp ask for the rate dialog: pauseAsksForRating clears
 * GameApp.rateRequested, calls PlatformService.pauseGame() and reads the flag back. The single
 * test changes static state step by step (Settings2 values, LevelSettings.level,
 * Game.fastPlayEnabled, GameApp.rateMeShown), so each assertion depends on every call before it.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.Game;
import app.game.LevelSettings;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
	/** The game pauses (PlatformService.pauseGame); true when GameApp asked for the rate dialog. */
	private static boolean pauseAsksForRating() {
		// Cleared first, so a true result can come only from this pause.
		GameApp.rateRequested = false;
		PlatformService.pauseGame();
		return GameApp.rateRequested;
	}

	@Test
	public void theRateDialogIsAskedForOnceForAReturningPlayerWithoutAdsAtALevel() {
		HeadlessGdx.install();
		new GameApp(HeadlessGdx.bridge());
		Settings2.init();
		Settings2.putString("ADS_REMOVED", "TRUE");
		// The level is set exactly to StoreConfig.maxRetries; one below it, as later in the test,
		// gives no request.
		LevelSettings.level = StoreConfig.maxRetries;

		assertFalse(pauseAsksForRating()); // the premium build (fastPlayEnabled) never asks
		Game.fastPlayEnabled = false;
		assertFalse(pauseAsksForRating()); // the first launch
		assertTrue(pauseAsksForRating());
		assertFalse(pauseAsksForRating()); // once per process

		GameApp.rateMeShown = false; // a new process
		LevelSettings.level = StoreConfig.maxRetries - 1;
		assertFalse(pauseAsksForRating());
		LevelSettings.level = StoreConfig.maxRetries;
		Settings2.putString("rateApp", "later");
		// A saved "later" answer blocks the request even at the required level.
		assertFalse(pauseAsksForRating());
		Settings2.remove("rateApp");
		Settings2.remove("ADS_REMOVED");
		// With ADS_REMOVED absent there is no request; putting it back gives one again.
		assertFalse(pauseAsksForRating());
		Settings2.putString("ADS_REMOVED", "TRUE");
		assertTrue(pauseAsksForRating());
	}
}
