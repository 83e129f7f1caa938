/*
 * Shows one centred image chosen from game state, then moves on to another scene. When
 * SplashScreen.resumeFlag is set, update leaves six seconds after construction: to scene 214 with
 * an analytics event when subscriptions are not enabled, otherwise to scene 201. When the flag is
 * clear, the back button is tracked, drawn and hit-testable. A touch on it, or the back key, sets
 * exitRequested, which update turns into a request for scene 201 once MenuView.creditsFromHelp is
 * true.
 */
package store;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.game.Game;
import app.game.HitboxTracker;
import app.game.MenuView;
import app.game.SplashScreen;
import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.PlatformService;
import app.gameplay.GameConfig;
import app.iap.DynamicSubComponent;
import game.GameManager;
import game.SceneNode;
import game.SpriteActor;

public class RemoteIconScreen extends SceneNode {
	public Bitmap2 icon;
	public long startTime;
	public SpriteActor backButton;
	/**
	 * Set when the timed exit fires; being static, it outlives this screen.
	 */
	public static boolean viewedSubscription = false;
	/**
	 * Stays set until update sees MenuView.creditsFromHelp, so the exit can be deferred across
	 * many frames.
	 */
	public boolean exitRequested;

	public RemoteIconScreen() {
		this.index = 213;
		String iconPath = chooseIconPath();

		icon = new Bitmap2(iconPath, true);
		startTime = PlatformService.currentTimeMillis();
		backButton = SpriteActor.createSingle(101, (int)(GameManager.screenWidth*0.05f),  (int)(GameManager.screenHeight*0.07f), new Bitmap2("Images/GUI/back_button.png",true));
		// Focus is given to the back button only in the non-resume case, the same case in which it
		// is drawn and accepts touches.
		if (!SplashScreen.resumeFlag) {
			HitboxTracker.clearAll();
			HitboxTracker.trackAndSelect(backButton, true);
		}
	}

	/**
	 * The first matching condition wins: power-ups, then missile loading, then low quality,
	 * otherwise the default image.
	 */
	public static String chooseIconPath() {
		if (GameConfig.hasPowerUps()) {
			return "Images/GUI/remotePowerups.png";
		} else if (Game.missileLoading) {
			return "Images/GUI/remote5_iconMissile.png";
		} else if (Game.lowQuality) {
			return "Images/GUI/remote5_icon.png";
		} else {
			return "Images/GUI/remote5.png";
		}
	}

	@Override public void onCreate() {}

	@Override public void onTouchDown(int id, int x, int y) {}

	@Override public void onTouchDragged(int id, int x, int y) {}

	@Override public void onPause() {}

	@Override public void update(float delta) {
		// leave the screen six seconds after it was opened
		if ((PlatformService.currentTimeMillis() - startTime > 6000)&& SplashScreen.resumeFlag) {
			// Clearing resumeFlag first makes the timed exit fire only once; after that, the back
			// button becomes usable in this instance.
			SplashScreen.resumeFlag = false;
			viewedSubscription = true;
			if (!DynamicSubComponent.subsEnabled) {
				Game.requestScene(214);
				GameAnalytics.sendEventWithParams(GameAnalytics.subscriptionImpressionEvent, null, null, null, "ViewSubscription", "true");

			} else {
				Game.requestScene(201);
			}
		}
		// If creditsFromHelp is false, exitRequested is left set and checked again on the next
		// update.
		if (exitRequested) {
			if (MenuView.creditsFromHelp) {
				exitRequested = false;
				Game.requestScene(201);
			}
		}
	}

	@Override public void onStart(String prevScene) {}

	@Override public void onWarning(String reason) {}

	@Override public void onResume() {}

	@Override public void renderBackground(PolygonSpriteBatch g) {}

	@Override public void renderForeground(PolygonSpriteBatch g) {
		// centered remote icon
		Bitmap2.drawAt(g, icon, (GameManager.screenWidth  / 2 - icon.getWidth()  / 2), (GameManager.screenHeight / 2 - icon.getHeight() / 2));

		if (!SplashScreen.resumeFlag)
			backButton.renderDebug(g);

	}

	@Override
	public Object getPayload() {
		// The super call is reached only while backButton is null.
		if(backButton!=null){
			return backButton;
		}
		return super.getPayload();
	}

	@Override public int getPriority() { return 7; }

	@Override public Object findEntry(int id, int x, int y) {
		if (backButton.containsPointF(x, y) && !SplashScreen.resumeFlag) return backButton;
		return super.findEntry(id, x, y);
	}

	@Override public void onTouchUp(int id, int x, int y) {
		if (backButton.containsPoint(x, y) && !SplashScreen.resumeFlag) exitRequested = true;
	}

	@Override public void onClick(int x, int y) {}

	@Override public void onKeyDown(int keyCode) {}

	@Override public void onKeyUp(int keyCode) {}

	/**
	 * Unlike the touch path, the back key sets exitRequested without checking resumeFlag.
	 */
	@Override public void onBack() { exitRequested = true; }
}
