/*
 * Shows a splash scene: a white background with the centred logo, followed by a hand-off to the
 * next scene. The constructor records the start time, registers this scene as the remote config
 * listener and sizes a progress bar inset inside its frame. While the static state is 0, update
 * keeps calling Game.preloadAssets. Once state is nonzero, more than 5000 ms have passed and
 * onConfigState has set touched, update requests the next scene and sets state back to 0.
 */
package app.game;

import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.GameApp;
import app.core.Log2;
import app.core.PlatformService;
import game.AssetRegistry;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import game.SceneNode;
import app.init.ConfigListener;
import app.init.RemoteConfig;
import app.init.RemoteConfig.ConfigState;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SplashScreen extends SceneNode implements ConfigListener
{
	public final int timeoutMs = 5000; //minimum time delay for showing first scene from load screen
	public long startTime = 0;
	public boolean fadingIn = true;
	public boolean canFade = false;

	/**
	 * This field is shared by all instances; renderBackground reads it as a percentage of
	 * innerMaxWidth, so 50 with an innerMaxWidth of 200 gives a target of 100.
	 */
	public static int state;

	public boolean touched = false;
	public static boolean resumeFlag = false;
	public int standbyWidth;
	public static boolean forceReload=false;

	public int pauseWidth;
	public float speed=1.5f;
	public int leftMargin;
	public int yOffset;
	public int barHeight;
	public int rightMargin;
	public int innerLeft;
	public int innerTop;
	public int innerMaxWidth;
	public int innerHeight;

	public Bitmap2 logo;
	public Point3 logoPos;

	public SplashScreen()
	{
		startTime = PlatformService.currentTimeMillis();
		setState(0);
		RemoteConfig.setListener(this);
		index = 202;
		barHeight = Game.scaleX(3);

		leftMargin = Game.scaleY(20);
		yOffset = Game.scaleX(80);

		rightMargin = Game.scaleY(80) - leftMargin;

		// The inner bar is inset by one scaled unit on each side, so innerMaxWidth and innerHeight
		// are two units smaller than the frame.
		innerLeft = leftMargin + Game.scaleY(1);
		innerTop = yOffset + Game.scaleX(1);

		innerMaxWidth = rightMargin - Game.scaleY(2);
		innerHeight = barHeight - Game.scaleX(2);

		logo = new Bitmap2("/Images/GUI/SplashView/company_logo.png", true);
		logoPos = new Point3(
				Game.scaleY(50) - logo.getWidth() / 2,
				Game.scaleX(50) - logo.getHeight() / 2
		);

		PlatformService.updateState();

		if(GameApp.instance.platform.isReady()){
			resumeFlag = true;
		}
		if (Game.levelLocked)
		{
			GameManager.ready = false;
		}
	}

	@Override
	public void onCreate()
	{
	}

	public static void setState(int index)
	{
		state = index;
	}

	public static void reset()
	{
	}

	@Override
	public void renderBackground(PolygonSpriteBatch batch)
	{
		int screenWidth = GameManager.screenWidth;
		int screenHeight = GameManager.screenHeight;

		// Draw white background
			Bitmap2.drawRect(batch,0, 0, screenWidth, screenHeight,255,255,255);

		Bitmap2.drawCentered(batch, logo, screenWidth / 2, screenHeight/ 2,0.4f);


		int targetWidth = (state * innerMaxWidth) / 100;
		standbyWidth = targetWidth;
		// pauseWidth is eased toward the target through MathUtil.moveTowards with step speed; this
		// method draws neither width.
		pauseWidth = (int) MathUtil.moveTowards(pauseWidth, standbyWidth,speed);
	}

	@Override
	public void update(float dt)
	{
		if(state==0){
			Game.preloadAssets();
		}
		else{
			if (PlatformService.currentTimeMillis() - startTime > timeoutMs) {
				if (touched) {
					// With score saving on, a ready platform leads to scene 213; otherwise
					// forceReload is set and scene 201 is requested, and both paths start the ad
					// system. With score saving off, scene 201 is requested without ad setup.
					// setState(0) after each request sends update back to preloading.
					if (Game.scoreSaveEnabled) {
						if (GameApp.instance.platform.isReady()) {
							Game.requestScene(213);
							Game.initAdSystem();
						} else {
							forceReload = true;
							Game.requestScene(201);
							Game.initAdSystem();
						}
						setState(0);
					} else {
						Game.requestScene(201);
						Log2.printRaw("changed");
						setState(0);
					}
				}
			}
		}
	}


	@Override
	public void onEvent(int action, String textChars)
	{
	}

	@Override
	public void onTouchDown(int x, int y, int pointer)
	{
	}

	@Override
	public void onTouchUp(int x, int y, int pointer)
	{
	}

	@Override
	public void onTouchDragged(int x, int y, int pointer)
	{
	}

	/**
	 * Whatever config state arrives, touched is set, so the timed hand-off in update can go ahead.
	 */
	@Override
	public void onConfigState(ConfigState state)
	{
		GameAnalytics.instance.onConfigState(state);
		touched = true;
	}

	@Override
	public void onPause()
	{
	}

	/**
	 * AssetRegistry is switched on and the logo freed; the null check covers a logo that was
	 * already released.
	 */
	@Override
	public void onResume()
	{
		AssetRegistry.enabled = true;
		if(logo != null){
			logo.dispose();
		}
		logo = null;
		logoPos = null;
	}

	@Override
	public int getDepth() {
		return -1;
	}

	@Override
	public void onClick(int x, int y) {

	}

	@Override
	public void onKeyDown(int keyCode)
	{
		fadingIn = false;
		canFade = false;
	}

	@Override
	public void onKeyUp(int keyCode) {

	}

	@Override
	public void onBack() {

	}

	@Override
	public void renderForeground(PolygonSpriteBatch batch) {

	}

	@Override
	public void onResize(int w, int h) {
	}
}
