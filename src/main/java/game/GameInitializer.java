/*
 * Resets process-wide static state so the game can start from a clean slate. initGame works
 * through platform, asset-registry, logging, audio, settings, manager, entity, screen and store
 * statics in a fixed sequence. resetDefaults restores flag and layout defaults for Game, Rider and
 * GameScreen. The numbered printRaw calls mark how far startup got.
 */
package game;

import app.core.Bitmap2;
import app.core.GameApp;
import app.core.Log2;
import app.core.MusicTrack;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.SoundEffect;
import app.download.AppHub;
import app.game.Game;
import app.game.GameAssets;
import app.game.GameScreen;
import app.game.GameplaySounds;
import app.game.LevelSelectScreen;
import app.game.LevelSettings;
import app.game.MenuView;
import app.game.Rider;
import app.game.SaveMeScreen;
import app.game.SplashScreen;
import app.game.Tile;
import app.game.Wallet;
import store.StoreView;
import store.SubscriptionManager;

public abstract class GameInitializer {
	public static void initGame() {
		PlatformService.resetState();
		CameraShake.shaking = false;
		Game.startAdReady = false;
		AssetRegistry.enabled = false;
		AssetRegistry.pixmaps = null;
		AssetRegistry.textures = null;
		AssetRegistry.atlases = null;
		// A fresh GameState2 is installed as the platform before AppHub.init runs.
		AppHub.platform = new GameState2();
		AppHub.init();
		Log2.resetMask();
		Log2.printRaw("StaticInitializer.init()");
		Log2.printRaw("1");
		GameApp.resetLoadingFlags();
		Log2.printRaw("2");
		Log2.printRaw("3");
		Bitmap2.initialize();
		Log2.printRaw("4");
		MusicTrack.resetInstanceCount();
		Log2.printRaw("5");
		SoundEffect.startUpdater();
		Log2.printRaw("6");
		Log2.printRaw("7");
		Settings2.init();
		Log2.printRaw("8");
		GameManager.reset();
		Log2.printRaw("10");
		EntityManager.resetAll();
		Log2.printRaw("11");
		// Runs after the entity reset and before GameAssets, Game and LevelSettings are reset.
		resetDefaults();
		Log2.printRaw("12");
		GameAssets.resetAssets();
		Game.resetGameState();
		LevelSettings.resetAll();
		Rider.resetStatics();
		SubscriptionManager.initItemOrder();
		Wallet.reset();
		SaveMeScreen.noOp();
		GameplaySounds.init();
		Tile.releaseAll();

		GameScreen.resetStatics();
		LevelSelectScreen.clearStatics();
		SplashScreen.reset();
		MenuView.doNothing();

		StoreView.clearSkeletonData();
	}

	/**
	 * Sets Game audio and music flags to on, a pending reward ad and a live connection, zeroes the
	 * Rider scroll offsets, and sets the push margins to 80. Best times become "00:00" and the
	 * camera zoom becomes 1.
	 */
	public static void resetDefaults() {
		Game.gameInitialized = false;
		Game.paused = false;
		Game.menuMusic = null;
		Game.hasConnection = true;
		Game.tutorialActive = false;
		Game.rewardAdPending = true;
		Game.musicOn = true;
		Game.sfxOn = true;
		Game.musicEnabled = true;
		Game.soundEnabled = true;
		LevelSettings.log = null;
		Rider.scrollShiftX = 0;
		Rider.pushXBase = 0;
		Rider.pushXMargin = 80.0f;
		Rider.pushXBound = 80.0f;
		Rider.scrollShiftY = 0.0f;
		GameScreen.bestTimeMedium = "00:00";
		GameScreen.bestTimeHard = "00:00";
		GameScreen.bestTimeEasy = "00:00";
		GameScreen.cameraZoomX = 1.0f;
		GameScreen.cameraZoomY = 1.0f;
		GameScreen.arrowsHidden = true;
		// The sound is disposed, then nulled, so a later reset does not dispose it again.
		if (LevelSelectScreen.startSound != null) {
			LevelSelectScreen.startSound.dispose();
			LevelSelectScreen.startSound = null;
		}
	}

}
