/*
 * Changes screens on a background thread: transitionTo ignores calls while busy, otherwise starts
 * a worker that waits, calls switchScreen and waits again before clearing busy. switchScreen, on
 * that thread, quits after game over, handles progressPercent on a GameScreen, and otherwise loads
 * a different scene.
 */
package game;

import app.core.GameApp;
import app.core.PlatformService;
import app.game.Game;
import app.game.GameScreen;
import app.util.Logger;

public abstract class ScreenTransition {
	
	public static volatile Thread worker;
	public static volatile boolean busy;

	public static boolean setBusy(boolean b) {
		
		busy = b;
		return b;
	}

	public static void transitionTo(final int screenId) {

		if (busy)
			return;

		Logger.log("changinggggggggg");
		
		busy = true;
		worker = new Thread(new Runnable() {

			@Override
			public void run() {

				PlatformService.sleepThread(800);
				switchScreen(screenId);
				PlatformService.sleepThread(500);
				busy = setBusy(false);
				
			}

		});

		worker.start();
		
	}

	public static void switchScreen(int screenId) {
		
		if (GameApp.instance.gameOverShown) {
			
			GameApp.instance.quit();
			return;
		}

		if (GameManager.currentCanvas instanceof GameScreen) {

			if (GameScreen.instance.screenState != 1111) {

				// 52 resets and 53 finishes the level unless the state is already 402 or 403;
				// progressPercent then returns to 50 in every GameScreen case.
				switch (Game.progressPercent) {

					case 52:

						if (GameScreen.instance != null && GameScreen.instance.screenState != 402)
							GameScreen.instance.resetLevel();

						break;

					case 53:

						if (GameScreen.instance != null && GameScreen.instance.screenState != 403)
							GameScreen.instance.finishLevel();

						break;
				}
			}

			Game.progressPercent = 50;
			
		} else if (GameManager.currentCanvas == null || GameManager.currentCanvas.index != screenId) {
			
			Game.loadScene(screenId);
			return;
		}

	}

}
