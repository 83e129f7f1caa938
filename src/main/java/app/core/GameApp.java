/*
 * Runs the game inside the libGDX lifecycle: create builds the batch, controller listener and
 * GameManager scene, then render advances the scene in fixed 16 ms steps and draws it. Touch
 * positions are rescaled to a fixed 800 by 480 logical space, and keyboard keys become numeric
 * codes for the scene's keyPressed and keyReleased, the same path GamepadListener drives. While
 * the static loading flag is set and no update thread runs, updates stop and a wait screen is
 * drawn. create must run before render or input, since both use the scene it builds.
 */
package app.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

import app.download.AppHub;
import app.game.Game;
import app.game.HitboxTracker;
import app.game.LevelSettings;
import game.GameInitializer;
import game.GameManager;

// GameApp: Main application entry point using libGDX lifecycle.
public class GameApp extends ApplicationAdapter implements InputProcessor {
    public final int defaultPlayerCount = 2;
    /**
     * Codes handed to the scene: keyDown and keyUp map each key to the same code, such as LEFT to
     * 116, though some codes there are bare literals.
     */
    public final int buttonCode10 = 10;
    public final int buttonCode101 = 101;
    public final int buttonCode102 = 102;
    public final int buttonCode103 = 103;
    public final int buttonCode104 = 104;
    public final int buttonCode105 = 105;
    public final int buttonCode106 = 106;
    public final int buttonCode107 = 107;
    public final int buttonCode108 = 108;
    public final int buttonCode109 = 109;
    public final int buttonCode110 = 110;
    public final int buttonCode111 = 111;
    public final int buttonCode112 = 112;
    public final int buttonCode113 = 113;
    public final int buttonCode114 = 114;
    public final int buttonCode115 = 115;
    public final int buttonCode116 = 116;
    public final int buttonCode117 = 117;
    public final int buttonCode150 = 150;
    public final int buttonCode151 = 151;
    public final int buttonCode152 = 152;
    public final int buttonCode153 = 153;
    public final int buttonCode154 = 154;
    public final int buttonCode155 = 155;

    /**
     * Number of samples updateFrameStats sums before it computes averageFrameTime and starts a new
     * batch.
     */
    private final static long FRAME_UPDATE_INTERVAL = 60;

    /**
     * State of drawFpsOverlay: time of the last fps sample, of the previous overlay frame, the
     * shown fps, and the count and sum of per-frame rates.
     */
    public long lastFpsSampleMillis = 0;
    public long lastFrameMillis;
    public long lastTimeMillis;
    public int fps;
    public int frameCount;
    public int fpsAccumulator;
    public int lastPointerIndex = -1;
    public float frameTimeSum;
    public long frameStartNanos;
    public long updateStartNanos;
    public float averageFrameTime;

    public PolygonSpriteBatch spriteBatch;
    public GameManager scene;
    public GamepadListener controllerListener;
    public MotionTracker inputHandler;

    /**
     * Last size passed to resize; the touch handlers divide by these, so they need to be set
     * before touch input arrives.
     */
    public int windowWidth;
    public int windowHeight;
    /**
     * Milliseconds not yet consumed by render's 16 ms update steps; below 16 once render's loop
     * ends.
     */
    public long accumulator;
    public static float[] accelerometerValues = new float[3];
    public boolean keyboardOpen = false;
    public Random random = new Random();

    /**
     * Combined matrices of the menu manager's world and HUD cameras, taken in create and switched
     * between in drawFrame.
     */
    public Matrix4 viewMatrix;
    public Matrix4 projectionMatrix;
    public SkeletonRenderer skeletonRenderer;

    public int frameSampleCount = 0;
    public final int frameStepMillis = 16;
    public long frameNanos = 1;
    public long renderEndNanos;
    public static long mainThreadId;
    public PlatformBridge platform;
    public boolean showFps = false;
    public boolean isFirstRun = false;

    /**
     * Set by the constructor, so it holds the most recently constructed app; GamepadListener
     * reaches the platform through it.
     */
    public static GameApp instance;
    /**
     * Tracks whether controllerListener is registered; update adds or removes the listener from
     * it, and GamepadListener.disconnected clears it.
     */
    public static boolean controllersListening;
    /**
     * While loading is set with no update thread, update pauses the scene once, guarded by
     * loadingStarted, and drawFrame shows the wait screen.
     */
    public static boolean loading;
    public static boolean loadingStarted;
    /**
     * Set together when shouldShowRateDialog returns true; rateMeShown blocks a second true in the
     * same process.
     */
    public static boolean rateRequested;
    public static boolean rateMeShown;

    public boolean isInitialized = false;

    /**
     * Each call counts a launch in the stored launchCount string: a stored 3 becomes 4 with
     * timesOpened 4, while a missing value is stored as 1 and timesOpened stays 0, so that call
     * never shows the dialog. True also needs ads removed, no earlier showing, no stored rateApp
     * answer and a level at StoreConfig.maxRetries; a non-numeric count is printed and gives
     * false.
     */
    public boolean shouldShowRateDialog() {
        if (Game.fastPlayEnabled) return false;
        try {
            int timesOpened = 0;
            if (Settings2.getString("launchCount") != null) {
                timesOpened = Integer.parseInt(Settings2.getString("launchCount")) + 1;
                Settings2.putString("launchCount", timesOpened + "");
            }
            else {
                Settings2.putString("launchCount", "1");
            }
            if (IapManager.isAdsRemoved() && !rateMeShown && timesOpened > 1
                    && Settings2.getStringOr("rateApp", "NA").equals("NA") && LevelSettings.level >= StoreConfig.maxRetries) {
                Log2.printRaw("rateMeApp");
                rateRequested = true;
                rateMeShown = true;
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void refreshServices() {
        platform.sync();
    }

    /**
     * While updateThreadActive stays true the thread steps the scene every frameStepMillis, and
     * update skips its own scene.update and the loading path, so the scene is not stepped from
     * both threads.
     */
    public void startUpdateThread() {
        updateThreadActive = true;
        new Thread() {
            @Override
            public void run() {
                while (updateThreadActive) {
                    scene.update();
                    PlatformService.sleepThread(frameStepMillis);
                }
            }
        }.start();
    }

    public GameApp(PlatformBridge platform) {
        instance = this;
        this.platform = platform;
    }

    @Override
    public void resize(int width, int height) {
        // The viewports live in GameManager.menuManager, so they are updated only once create has
        // built the scene; the size is stored either way.
        if (scene != null) {
            GameManager.menuManager.viewport.update(width, height, true);
            GameManager.menuManager.hudViewport.update(width, height, true);
        }
        windowWidth = width;
        windowHeight = height;
    }

    @Override
    public void create() {
        mainThreadId = Thread.currentThread().getId();
        Gdx.input.setInputProcessor(this);
        spriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        GameInitializer.initGame();
        Controllers.removeListener(controllerListener = new GamepadListener(this));
        Controllers.addListener(controllerListener);
        controllersListening = true;

        this.scene = new GameManager();
        // Read after the scene is built because menuManager comes from it; combined is held by
        // reference, so later camera updates reach drawFrame.
        projectionMatrix = GameManager.menuManager.camera.combined;
        viewMatrix = GameManager.menuManager.hudCamera.combined;
        this.scene.startGame();
    }

    /**
     * One fixed step. When the platform reports a connection or any controller is present, the
     * listener is added if not yet listening; with neither, it is removed and the flag cleared.
     */
    public void update() {
        if (instance.platform.isConnected()) {
            if (!controllersListening) {
                Controllers.addListener(controllerListener);
                controllersListening = true;
            }
        }
        else if (Controllers.getControllers() != null && Controllers.getControllers().size != 0) {
            if (Controllers.getControllers() != null && Controllers.getControllers().size != 0 && !controllersListening) {
                Controllers.addListener(controllerListener);
                controllersListening = true;
            }
        }
        else {
            Controllers.removeListener(controllerListener);
            controllersListening = false;
        }
        // While loading without the update thread, the scene is paused on the first such step only
        // and every step returns early, skipping inputHandler too.
        if (loading && !updateThreadActive) {
            if (!loadingStarted) {
                scene.pause();
                loadingStarted = true;
            }
            return;
        }

        // With the background thread active, scene.update runs there, so only inputHandler is
        // updated here.
        if (!updateThreadActive)
            this.scene.update();

        if (inputHandler != null)
            inputHandler.update();
    }

    /**
     * Written on the main thread and read by the update thread's loop; volatile makes a change
     * visible to that loop.
     */
    public volatile boolean updateThreadActive = false;
    public boolean paused = false;
	public boolean gameOverShown = false;

    @Override
    public void render() {
        platform.flush();
        frameNanos = System.nanoTime() - frameStartNanos;
        frameStartNanos = System.nanoTime();

        // wait until at least 16 ms have passed since the last frame
        long currentTime;
        // Spins without sleeping until 16 ms have passed since the previous render.
        do {
            currentTime = System.currentTimeMillis();
        } while (currentTime - lastTimeMillis < 16L);

        long frameTime = currentTime - lastTimeMillis;
        lastTimeMillis = currentTime;
        // A gap over 80 ms, such as the first frame with lastTimeMillis still 0, counts as one 16
        // ms step, so no burst of catch-up updates runs.
        if (frameTime > 80L)
            frameTime = 16L;
        accumulator += frameTime;

        updateStartNanos = System.nanoTime();
        // Runs as many 16 ms updates as the accumulator holds: 35 ms gives two updates and leaves
        // 3 ms for the next frame.
        while (accumulator >= 16L) {
            update();
            accumulator -= 16L;
        }

        drawFrame();

        renderEndNanos = System.nanoTime();
        // Passes the time spent updating and drawing divided by the render-to-render interval, a
        // fraction: 8 ms of work in a 16 ms frame gives 0.5.
        updateFrameStats((float) (renderEndNanos - updateStartNanos) / (float) frameNanos);
    }

    public void drawFrame() {
        AppHub.update(mainThreadId);

        if (loading && !updateThreadActive) {
            spriteBatch.begin();
            // Fills the 800 by 480 logical area black and centres the text using Bitmap2's text
            // width and font height.
            Bitmap2.drawRectAlpha(spriteBatch, 0, 0, getWidth(), getHeight(), 0, 0, 0, 255);
            Bitmap2.drawTextColored(spriteBatch, "Please wait...",
                    getWidth() / 2 - Bitmap2.getTextWidth("Please wait...") / 2,
                    getHeight() / 2 - Bitmap2.getFontHeight() / 2, 255, 255, 255, 255);
            spriteBatch.end();
        }
        else {
            spriteBatch.begin();
            // libGDX flushes pending sprites when the matrix changes inside begin and end, so the
            // world and GUI layers each keep their own projection.
            spriteBatch.setProjectionMatrix(projectionMatrix);
            scene.paint(spriteBatch, 0.0F);

            spriteBatch.setProjectionMatrix(viewMatrix);
            scene.paintGUI(spriteBatch);

            drawFpsOverlay(spriteBatch);

            spriteBatch.end();
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Rescales window pixels to the logical space: in a 1600 pixel wide window, screenX 400
        // becomes 200.
        int scaledX = (int) (((float) screenX * (float) getWidth()) / (float) windowWidth);
        int scaledY = (int) (((float) screenY * (float) getHeight()) / (float) windowHeight);
        // A touch sets GameManager.ready, which keyDown clears for most keys.
        GameManager.ready = true;
        scene.pointerPressed(pointer, scaledX, scaledY);
        if (inputHandler != null) {
            // The pointer is unblocked before the first position of this press is recorded.
            inputHandler.unblock(pointer);
            inputHandler.record(pointer, scaledX, scaledY);
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        int scaledX = (int) (((float) screenX * (float) getWidth()) / (float) windowWidth);
        int scaledY = (int) (((float) screenY * (float) getHeight()) / (float) windowHeight);
        scene.pointerReleased(pointer, scaledX, scaledY);
        if (inputHandler != null) {
            // The release position is recorded before the pointer's tracking is reset.
            inputHandler.record(pointer, scaledX, scaledY);
            inputHandler.reset(pointer);
        }
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        int scaledX = (int) (((float) screenX * (float) getWidth()) / (float) windowWidth);
        int scaledY = (int) (((float) screenY * (float) getHeight()) / (float) windowHeight);
        // pointerDragged takes x and y before the pointer, unlike pointerPressed and
        // pointerReleased.
        scene.pointerDragged(scaledX, scaledY, pointer);
        if (inputHandler != null) {
            inputHandler.record(pointer, scaledX, scaledY);
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) { return false; }

    /**
     * Adds each sample and on every 60th call stores the mean and starts over; 60 samples of 0.5
     * give averageFrameTime 0.5. The sum is a float, so the double argument loses precision.
     */
    public void updateFrameStats(double elapsedMillis) {
        frameTimeSum = (float) ((double) frameTimeSum + elapsedMillis);
        if (++frameSampleCount == FRAME_UPDATE_INTERVAL) {
            averageFrameTime = frameTimeSum / (float) FRAME_UPDATE_INTERVAL;
            frameTimeSum = 0.0F;
            frameSampleCount = 0;
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        // Mirrors keyDown's mapping, except that DEL and BACK always release code 123, even on
        // desktop; keycode 131 is matched by raw value, and unmapped keys are ignored yet still
        // return true.
        if (keycode == Input.Keys.LEFT) {
            scene.keyReleased(buttonCode116);
        }
        else if (keycode == Input.Keys.RIGHT) {
            scene.keyReleased(buttonCode117);
        }
        else if (keycode == Input.Keys.UP) {
            scene.keyReleased(buttonCode114);
        }
        else if (keycode == Input.Keys.DOWN) {
            scene.keyReleased(buttonCode115);
        }
        else if (keycode == Input.Keys.A || keycode == Input.Keys.MEDIA_FAST_FORWARD) {
            scene.keyReleased(buttonCode150);
        }
        else if (keycode == Input.Keys.S || keycode == Input.Keys.MENU) {
            scene.keyReleased(buttonCode151);
        }
        else if (keycode == Input.Keys.D) {
            scene.keyReleased(buttonCode152);
        }
        else if (keycode == Input.Keys.W) {
            scene.keyReleased(buttonCode153);
        }
        else if (keycode == Input.Keys.J || keycode == Input.Keys.MEDIA_REWIND) {
            scene.keyReleased(buttonCode154);
        }
        else if (keycode == Input.Keys.K || keycode == Input.Keys.MEDIA_PLAY_PAUSE) {
            scene.keyReleased(buttonCode155);
        }
        else if (keycode == Input.Keys.NUM_0) {
            scene.keyReleased(buttonCode113);
        }
        else if (keycode == Input.Keys.NUM_1) {
            scene.keyReleased(buttonCode104);
        }
        else if (keycode == Input.Keys.NUM_2) {
            scene.keyReleased(buttonCode105);
        }
        else if (keycode == Input.Keys.NUM_3) {
            scene.keyReleased(buttonCode106);
        }
        else if (keycode == Input.Keys.NUM_4) {
            scene.keyReleased(buttonCode107);
        }
        else if (keycode == Input.Keys.NUM_5) {
            scene.keyReleased(buttonCode108);
        }
        else if (keycode == Input.Keys.NUM_6) {
            scene.keyReleased(buttonCode109);
        }
        else if (keycode == Input.Keys.NUM_7) {
            scene.keyReleased(buttonCode110);
        }
        else if (keycode == Input.Keys.NUM_8) {
            scene.keyReleased(buttonCode111);
        }
        else if (keycode == Input.Keys.NUM_9) {
            scene.keyReleased(buttonCode112);
        }
        else if (keycode == Input.Keys.L) {
            scene.keyReleased(156);
        }
        else if (keycode == Input.Keys.E) {
            scene.keyReleased(157);
        }
        else if (keycode == Input.Keys.ENTER || keycode == Input.Keys.DPAD_CENTER) {
            scene.keyReleased(118);
        }
        else if (keycode == Input.Keys.DEL || keycode == Input.Keys.BACK) {
            scene.keyReleased(123);
        }
        else if (keycode == Input.Keys.PAGE_DOWN) {
            scene.keyReleased(91);
        }
        else if (keycode == 131) {
            scene.keyReleased(179);
        }

        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Raw keycodes 4, 24 and 25 call HitboxTracker.unpause and leave GameManager.ready alone;
        // any other key, mapped or not, clears ready first.
        if (keycode == 4 || keycode == 24 || keycode == 25)
            HitboxTracker.unpause();
        else
            GameManager.ready = false;

        if (keycode == Input.Keys.LEFT) {
            scene.keyPressed(buttonCode116);
        }
        else if (keycode == Input.Keys.RIGHT) {
            scene.keyPressed(buttonCode117);
        }
        else if (keycode == Input.Keys.UP) {
            scene.keyPressed(buttonCode114);
        }
        else if (keycode == Input.Keys.DOWN) {
            scene.keyPressed(buttonCode115);
        }
        else if (keycode == Input.Keys.A || keycode == Input.Keys.MEDIA_FAST_FORWARD) {
            scene.keyPressed(buttonCode150);
        }
        else if (keycode == Input.Keys.S || keycode == Input.Keys.MENU) {
            scene.keyPressed(buttonCode151);
        }
        else if (keycode == Input.Keys.D) {
            scene.keyPressed(buttonCode152);
        }
        else if (keycode == Input.Keys.W) {
            scene.keyPressed(buttonCode153);
        }
        else if (keycode == Input.Keys.J || keycode == Input.Keys.MEDIA_REWIND) {
            scene.keyPressed(buttonCode154);
        }
        else if (keycode == Input.Keys.K || keycode == Input.Keys.MEDIA_PLAY_PAUSE) {
            scene.keyPressed(buttonCode155);
        }
        else if (keycode == Input.Keys.NUM_0) {
            scene.keyPressed(buttonCode113);
        }
        else if (keycode == Input.Keys.NUM_1) {
            scene.keyPressed(buttonCode104);
        }
        else if (keycode == Input.Keys.NUM_2) {
            scene.keyPressed(buttonCode105);
        }
        else if (keycode == Input.Keys.NUM_3) {
            scene.keyPressed(buttonCode106);
        }
        else if (keycode == Input.Keys.NUM_4) {
            scene.keyPressed(buttonCode107);
        }
        else if (keycode == Input.Keys.NUM_5) {
            scene.keyPressed(buttonCode108);
        }
        else if (keycode == Input.Keys.NUM_6) {
            scene.keyPressed(buttonCode109);
        }
        else if (keycode == Input.Keys.NUM_7) {
            scene.keyPressed(buttonCode110);
        }
        else if (keycode == Input.Keys.NUM_8) {
            scene.keyPressed(buttonCode111);
        }
        else if (keycode == Input.Keys.NUM_9) {
            scene.keyPressed(buttonCode112);
        }
        else if (keycode == Input.Keys.L) {
            scene.keyPressed(156);
        }
        else if (keycode == Input.Keys.E) {
            scene.keyPressed(157);
        }
        else if (keycode == Input.Keys.ENTER || keycode == Input.Keys.DPAD_CENTER) {
            scene.keyPressed(118);
        }
        else if (keycode == Input.Keys.DEL || keycode == Input.Keys.BACK) {
            // On desktop the scene's back handling runs directly and no code 123 press is sent,
            // while keyUp still sends the 123 release.
            if (PlatformService.isDesktop())
                scene.onBackKey();
            else
                scene.keyPressed(123);
        }
        else if (keycode == Input.Keys.PAGE_DOWN) {
            scene.keyPressed(91);
        }
        else if (keycode == 131) {
            scene.keyPressed(179);
        }

        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) { return false; }

    public void submitScore(int score, String leaderboard) {
        platform.setStringValue(score, leaderboard);
    }

    // --- Accessors ---

    public int getWidth() {
        // Fixed logical width; with getHeight it sets the 800 by 480 space used by touch scaling
        // and the wait screen.
        return 800;
    }

    public int getHeight() {
        return 480;
    }

    /**
     * Each of the three values is divided by 10, and when getRotation() returns 270 the first two are
     * negated. The same static array is overwritten on every call, so callers must copy it to keep
     * a reading.
     */
    public float[] readAccelerometer() {
        accelerometerValues[0] = Gdx.input.getAccelerometerX() / 10;
        accelerometerValues[1] = Gdx.input.getAccelerometerY() / 10;
        accelerometerValues[2] = Gdx.input.getAccelerometerZ() / 10;
        if (Gdx.input.getRotation() == 270) {
            accelerometerValues[0] = -accelerometerValues[0];
            accelerometerValues[1] = -accelerometerValues[1];
        }
        return accelerometerValues;
    }

    @Override
    public void pause() {
        paused = true;
        if (scene != null) {
            scene.pause();
        }
    }

    @Override
    public void resume() {
        paused = false;
        if (scene != null) {
            scene.resume();
        }
    }

    public void quit() {
        PlatformService.sleepThread(250);
        Gdx.app.exit();
    }

    public boolean hasAccelerometer() {
        return Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
    }

    public void saveGame() {
        // Only sends an analytics event carrying the current canvas index, so
        // GameManager.currentCanvas must be set.
        GameAnalytics.sendHomePressedEvent(GameManager.currentCanvas.index);
    }

    public void loadGame() {
        GameAnalytics.sendRecentAppsPressedEvent(GameManager.currentCanvas.index);
    }

    public static void resetLoadingFlags() {
        loading = false;
        loadingStarted = false;
    }

    public String getPlayerId() {
        return platform.getPlatformName();
    }

    public String getPlayerName() {
        return platform.getLanguage();
    }

    // --- Debug overlay ---

	public final void drawFpsOverlay(PolygonSpriteBatch spriteBatch2) {
		// When enabled, each frame adds 1000 divided by the milliseconds since the previous
		// overlay frame to an int sum; after more than a second since the last sample, fps becomes
		// the mean and the sum restarts. Frames 20 ms apart add 50 each, so fps shows 50.
		if (showFps) {
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - lastFrameMillis;
            fpsAccumulator += 1000.0F / elapsedTime;
            frameCount++;
            lastFrameMillis = currentTime;
            if (currentTime - lastFpsSampleMillis > 1000L) {
                fps = fpsAccumulator / frameCount;
                fpsAccumulator = 0;
                frameCount = 0;
                lastFpsSampleMillis = currentTime;
            }
            Bitmap2.drawTextColored(spriteBatch2, "fps: " + fps, 0, 0, 255, 0, 0, 255);
            // renderCalls counts the batch's flushes since begin, so it includes those from the
            // matrix switches earlier in this frame.
            Bitmap2.drawTextColored(spriteBatch2, "rc: " + spriteBatch2.renderCalls, 0, Bitmap2.getFontHeight(), 255, 0, 0, 255);
        }
	}
}
