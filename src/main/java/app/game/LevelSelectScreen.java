/*
 * Runs a paged grid of 60 level buttons, 15 per page over 4 pages, laid out side by side one
 * screen width apart and slid a full width when paging. Touch, key and back input pass through
 * layers in turn: a showing ad helper, offer overlay, full-game popup or level detail view takes
 * the input before the grid does. Each onHide clears HitboxTracker, rebuilds the grid and
 * re-registers the arrows and overlays, so focus targets match what is drawn. Tapping an unlocked
 * level opens the detail view or launches it, and tapping the next locked level offers a Medal
 * unlock through a platform dialog whose answer comes back in onResize. update drives scrolling,
 * deferred dialogs and the delayed launch.
 */
package app.game;

import app.analytics.Analytics;
import app.core.Bitmap2;
import app.core.Listener2;
import app.core.Log2;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.Settings2;
import app.core.SoundEffect;
import app.core.SpineActor;
import app.core.StoreConfig;
import app.core.GameAnalytics;
import app.gameplay.FuelSystemConfig;
import app.gameplay.Menu;
import ads.house.AdManager;
import params.ParamMap;
import game.MathUtil;
import game.GameManager;
import game.Point3;
import game.ResourceDisposer;
import game.SceneNode;
import game.SkeletonHitTester;
import store.StoreManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import java.io.IOException;

/**
 * Most layout state is static, so it outlives a single instance; onResume releases it, and
 * clearStatics resets the LevelBlock and LevelSelectView statics.
 */
public class LevelSelectScreen extends SceneNode implements Listener2, ResultListener {
    /**
     * Computed in initLevelButtons as ceilDiv(60, 15) = 4; the page label and the next-arrow
     * checks compare pageIndex against it.
     */
    public static int pageCount;
    public static Bitmap2 nextButtonImage;
    public static Bitmap2 backButtonImage;

    public Bitmap2 backgroundImage;
    public Point3 backgroundPos;
    public static SoundEffect startSound;
    public static Point3 backButtonPos;
    public static Point3 nextButtonPos;
    /**
     * Holds 60 buttons in page, row, column order, so array index i is page i/15, row (i%15)/5 and
     * column i%5.
     */
    public static LevelBlock[] levelButtons;
    /**
     * Highest level the player has unlocked; only level currentLevel + 1 can be bought. The
     * constructor and each drag clamp it to at least Game.lastUnlockLevel and at most 60.
     */
    public static int currentLevel;
    /** The level select screen now shown (set by the constructor). */
    public static LevelSelectScreen screenRef;
    /**
     * initLevelButtons forces this back to 1, so every onHide rebuild also returns the grid to the
     * first page.
     */
    public int pageIndex = 1; // Start from first page
    /**
     * Set by previousPage on page 1; the next update requests scene 211 and cancels any scroll.
     */
    public boolean resetPending = false;
    public Bitmap2 blockImage;
    public float scrollDelta;
    /**
     * Taken just before a scroll starts; update measures how far each button has moved from these
     * values.
     */
    public static float[] startXPositions; // Starting x positions of the level buttons
	public boolean scrollingLeft;
	public boolean scrollingRight;
    /**
     * Created with 3.0f in the constructor; when tick() reports true, update latches delayReady
     * and stops the timer.
     */
    public static FrameTimer frameTimer;
    /**
     * Stays false until the first onTouchUp, and onTouchDragged ignores input until then.
     */
    public boolean touched;
    /**
     * Set by onClick so that the next onTouchDragged call is swallowed once.
     */
    public boolean skipTouch;

    public SpineActor skeleton;
    /**
     * Bone named cost in the trial skeleton; renderForeground draws the Medal balance at it.
     */
    public Bone costBone;
    /**
     * Unlock price per level, filled by computeUnlockCosts and read at index currentLevel + 1 when
     * an unlock is offered.
     */
    public int[] unlockCosts = new int[110];
    /**
     * onResize compares dialog answers against this id to call tryUnlockLevel.
     */
    public int unlockDialogId = 10;
    /**
     * Set by onEvent; update clears it only after it has removed the matching tracked point.
     */
    public boolean removeLastPending = false;
    public int unlockCost;
    /**
     * Set to Game.scaleY(4f); update multiplies the frame tick by it to get scrollDelta.
     */
    public float scale;
    public boolean delayReady = false;
    public ValuePackPopup popup;
    /**
     * Queued by the touch handler and consumed in update, which logs the impression and then shows
     * dialog 758.
     */
    public boolean showFullGamePrompt;
    public int fullGameDialogId;
    public SkeletonHitTester boundingBoxHitter;
    public Menu adHelper;
    public SaveMeValuePackPopup overlay;


    /**
     * Steps run in dependency order: images load before initLayout because the arrow positions use
     * image sizes, and overlay is built before the final onHide, which reads it. For example,
     * lastUnlockLevel 7 with currentLevel 3 gives 7, and a currentLevel of 75 is capped to 60.
     */
    public LevelSelectScreen()throws IOException {
        screenRef = this;
        index = 204;
        GameAnalytics.restoreSavedProgress();
        HitboxTracker.clear();
        scale = Game.scaleY(4f);
        frameTimer = new FrameTimer(3.0f);
        loadStartSound();
        computeUnlockCosts();
        loadImages();
        initLayout();
        PlatformService.createTracker();
        if(currentLevel < Game.lastUnlockLevel){
            currentLevel = Game.lastUnlockLevel; // Set current level to the last unlocked level;
        }
        if(currentLevel >=60 ){
            currentLevel = 60;
        }
        if (Game.dialogShown) {
            // The full-game popup exists only when Game.dialogShown is set; when popup is null,
            // the touch code queues dialog 758 instead.
            popup = new ValuePackPopup();
        }
        if (Game.freeTrialActive) {
            // The trial skeleton, its hit tester and costBone exist only in free-trial mode, and
            // later code checks skeleton for null.
            initSkeleton();
        }
        overlay = new SaveMeValuePackPopup(this);
        if(FuelSystemConfig.isFuelSystemEnabled()){
            // adHelper is created only under the fuel system, so fuel-path code such as startLevel
            // calls it without a null check while isFuelSystemEnabled stays true.
            adHelper = new Menu(this, true, GameManager.screenWidth * 0.15f,GameManager.screenHeight * 0.1f, 0.3f);
        }
        onHide();
    }

    // Reset the static state of the level select screens
    public static void clearStatics() {
        // Only drops references and disposes nothing. Text fields return to their default strings,
        // and scale goes back to 1.0 with a 1.1 target.
        startSound = null;
        // Reset to 0 so that the next constructor raises it to Game.lastUnlockLevel again.
        currentLevel = 0;
        LevelBlock.lockedBlockTexture = null;
        LevelBlock.level1BlockTexture = null;
        LevelBlock.levelBlockTexture = null;
        LevelBlock.starTexture = null;
        LevelBlock.blackStarTexture = null;
        LevelBlock.tickTexture = null;
        LevelSelectView.active = false;
        LevelSelectView.topImage = LevelSelectView.middleImage = LevelSelectView.playImage = null;
        LevelSelectView.topImagePos = LevelSelectView.middleImagePos = LevelSelectView.playImagePos = null;
        LevelSelectView.starImage = null;
        LevelSelectView.starPositions = null;
        LevelSelectView.timeIcon = null;
        LevelSelectView.levelFont = null;
        LevelSelectView.textFont = null;
        LevelSelectView.cameraPos = LevelSelectView.cameraTarget = null;
        LevelSelectView.levelTitle = "Level 1";
        LevelSelectView.goldTimeText = "100";
        LevelSelectView.silverTimeText = "100";
        LevelSelectView.bronzeTimeText = "100";
        LevelSelectView.bestTimeText = "100";
        LevelSelectView.scaleInitialized = false;
        LevelSelectView.scale = 1.0f;
        LevelSelectView.targetScale = 1.1f;
    }

    // Initialize the skeleton animation
    private void initSkeleton() {
        // Loads the skeleton, places it at 86% of the screen width and 9.5% of the height, and
        // loops coinPanel. update() runs before the hit tester is built, so its bounds match the
        // posed skeleton.
        skeleton = new SpineActor("Images/SuperWeeklySprints/button_skeleton/skeleton.atlas", "Images/SuperWeeklySprints/button_skeleton/skeleton.json",0.3f, null);
        skeleton.setListenerWithFlag(this, true);
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.86f, GameManager.screenHeight * 0.095f);
        skeleton.setAnimationByName("coinPanel", true);
        skeleton.update();
        boundingBoxHitter = new SkeletonHitTester(skeleton.skeleton);
        boundingBoxHitter.updateBounds();
        costBone = skeleton.skeleton.findBone("cost");
    }
    private void loadImages() throws IOException {
        // Load images
        nextButtonImage = new Bitmap2("/Images/GUI/next_button.png", true);
        backButtonImage = new Bitmap2("/Images/GUI/back_button.png", true);
        backgroundImage = new Bitmap2("/Images/GUI/LevelSelectView/levelselect_screen.png", true);
        blockImage = new Bitmap2("/Images/GUI/LevelSelectView/transparentBlock.png", true);
        LevelBlock.loadTextures();
        LevelSelectView.loadTextures();
    }

    @Override
    public void onCreate() {
        // Music is paused only when it is enabled, and onPause resumes it under the same flag.
        if (Game.musicEnabled) {
           Game.pauseMenuMusic();
        }

    }


    @Override
    public void onTouchDown(int x, int y, int id) {
        boolean opened = LevelSelectView.active;
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        // Handles only the layers above the grid; grid taps go through onTouchDragged. The order
        // matters: a showing ad helper swallows everything, a showing overlay takes taps inside it
        // and blocks the rest, and a showing popup blocks. After that come the ad helper button
        // (skipped while the detail view is open) and then the trial skeleton box.
        touched = true;
        if (adHelper != null){
            if (adHelper.isShowing()) return;
        }
        if (overlay.isShowing()) {
            if (overlay.contains(x, y)) overlay.handleTouch(x, y);
            return;
        }

        if (popup != null && popup.isShowing()) {
            return;
        }
        if (adHelper != null) {
            if (!LevelSelectView.isActive() && adHelper.handleTouch(x, y)) return;
        }
        // check skeleton bounding box using skeletal layer
        if (skeleton != null && Game.freeTrialActive) {
            String hitResult = boundingBoxHitter.hitTestName(x, y);
            if (hitResult.equals("boundingbox")) {
                Game.playClickSound();
                // setActive(false) reconfigures the overlay and rebuilds all hit boxes.
                setActive(false);
                return;
            }
        }

    }

    @Override
    public Object findEntry(int x, int y, int id) {
        return null;
    }


    @Override
    public void onTouchDragged(int id, int x, int y) {
        if (overlay.isShowing()){return;}
        if(currentLevel < Game.lastUnlockLevel){
            currentLevel = Game.lastUnlockLevel; // Set current level to the last unlocked level;
        }
        if(currentLevel >=60 ){
            currentLevel = 60;
        }
        if (!touched) return;
        if (LevelSelectView.scaleInitialized) {
            return;
        }
        if (skipTouch) {
            skipTouch = false;
            return;
        }
        if (LevelSelectView.isActive()){
            // A hit in the open detail view starts the level. Under the fuel system, no fuel opens
            // the overlay instead, and limited fuel also shows the ad helper. Outside a tutorial,
            // an interstitial is shown if start or middle is ready, and the next one is requested.
            if(LevelSelectView.handleTap(x, y)){
                if (FuelSystemConfig.isFuelSystemEnabled()) {
                    if(!FuelSystemConfig.getFuelSystem().hasFuel()){
                        setActive(true);
                        return;
                    }
                    if(!FuelSystemConfig.getFuelSystem().unlimited){
                        adHelper.show(this,"LevelSelect");
                    }
                }
                LevelSelectView.setZoomIn();


                if (!Game.tutorialActive) {
                    if (AdManager.isAdReady("start")) {
                        Game.adSource = 50;
                        AdManager.showAd("start");
                        AdManager.requestAd("middle");
                    } else if (AdManager.isAdReady("middle")) {
                        Game.adSource = 50;
                        AdManager.showAd("middle");
                        AdManager.requestAd("middle");
                    } else {
                        AdManager.requestAd("start");
                        AdManager.requestAd("middle");
                    }
                }
            } else {
                LevelSelectView.slideOut(); // click outside Level Select View
            }
            return;
        }

        // When there is popup then go to the popup logic vice versa
        if (popup != null && popup.isShowing()) {
            if (popup.contains(x, y)) popup.handleTouch(x, y);
            return;
        }

        // Handling Page wise Back Button
        if (x > backButtonPos.x && y > backButtonPos.y) {

            // Bounds are strict on every side, so a tap exactly on an edge pixel misses. The back
            // arrow works on every page; on page 1, previousPage leaves the screen.
            if (x < backButtonPos.x + backButtonImage.getWidth() && y < backButtonPos.y + backButtonImage.getHeight()) {
                previousPage();
                return;
            }
        }

        // Checking for Page wise Next Button
        if (x > nextButtonPos.x && y > nextButtonPos.y) {

            // Unlike findAlternate, this check ignores pageIndex; nextPage itself ignores taps on
            // the last page.
            if (x < nextButtonPos.x + nextButtonImage.getWidth() && y < nextButtonPos.y + nextButtonImage.getHeight()) {
                nextPage();
                return;
            }
        }

        // Handle level selection
        for (int levelIndex = 0; levelIndex < levelButtons.length; levelIndex++) {
            // Buttons of other pages sit whole screen widths away, so taps normally match only the
            // 15 buttons on screen.
            if (x > levelButtons[levelIndex].position.x && y > levelButtons[levelIndex].position.y) {
                if (x < levelButtons[levelIndex].position.x + LevelBlock.levelBlockTexture.getWidth()
                        && y < levelButtons[levelIndex].position.y + LevelBlock.levelBlockTexture.getHeight()) {
                    // Full-game gate for an unlocked level at or beyond StoreConfig.retryCount
                    // when item 40 is not owned (owned count -1). With Game.levelLocked, the store
                    // must only be uninitialized. Without it, the store must also be unloaded and
                    // the variant unpurchased. The popup is shown if present; otherwise the dialog
                    // is queued for update.
                    if (!levelButtons[levelIndex].locked&&Game.levelLocked && !StoreConfig.initialized && levelButtons[levelIndex].levelId >= StoreConfig.retryCount &&StoreManager.getOwnedCount(40) == -1) {
                        if (popup != null) {
                            popup.show();
                        } else {
                            showFullGamePrompt = true;
                            Settings2.putString("dialougeForFullGame", "show");
                            fullGameDialogId = 758;
                        }
                        return;
                    } else  if (!levelButtons[levelIndex].locked &&!Game.levelLocked && !StoreConfig.initialized && levelButtons[levelIndex].levelId >= StoreConfig.retryCount && StoreManager.getOwnedCount(40) == -1 &&!StoreConfig.loaded) {
                        if(!Game.variantPurchased){
                            if (popup != null) {
                                popup.show();
                            } else {
                                showFullGamePrompt = true;
                                Settings2.putString("dialougeForFullGame", "show");
                                fullGameDialogId = 758;
                            }
                            return;
                        }

                    }
                    // Unlocked and past the gate, so startLevel opens the detail view or launches
                    // directly.
                    if (!levelButtons[levelIndex].locked) {
                        startLevel(levelButtons[levelIndex].levelId);
                        return;
                    } else {
                        // Only the very next level can be bought. For example, with currentLevel 5
                        // only the locked button whose levelId is 6 reacts, and other locked
                        // buttons do nothing.
                        if (currentLevel + 1 == levelButtons[levelIndex].levelId) {

                            // If level unlock limit reached, handle it
                            if (Game.levelLocked && !StoreConfig.initialized) {
                                if(levelButtons[levelIndex].levelId >= StoreConfig.retryCount || levelButtons[levelIndex].levelId == StoreConfig.retryCount +1){
                                    if (StoreManager.getOwnedCount(40) == -1) {
                                        if (popup != null) {
                                            popup.show();
                                        } else {
                                            showFullGamePrompt = true;
                                            Settings2.putString("dialougeForFullGame", "show");
                                            fullGameDialogId = 758;
                                        }
                                        return;
                                    }
                                }
                            }
                            if (!Game.levelLocked&&!StoreConfig.loaded) {
                                    if (levelButtons[levelIndex].levelId >= StoreConfig.retryCount || levelButtons[levelIndex].levelId == StoreConfig.retryCount +1) {
                                        if (StoreManager.getOwnedCount(40) == -1 && !Game.variantPurchased) {
                                            if (popup != null) {
                                                popup.show();
                                            } else {
                                                showFullGamePrompt = true;
                                                Settings2.putString("dialougeForFullGame", "show");
                                                fullGameDialogId = 758;
                                            }
                                            return;
                                        }
                                    }
                            }

                            // With currentLevel 5 this reads unlockCosts[6], which
                            // computeUnlockCosts sets to 150 / GameConfig.lives. The player's
                            // answer returns in onResize under unlockDialogId.
                            unlockCost = unlockCosts[currentLevel + 1];
                            PlatformService.showDialogWithButtons(unlockDialogId, "Are you sure?", "Do you want to unlock level for " + unlockCost + " Medals?", new String[]{"Yes", "No"});
                        }
                    }
                }
            }

        }

    }

    @Override
    public Object findAlternate(int id, int x, int y) {
        if (adHelper != null){
            if (adHelper.isShowing()) return null;
        }
        if (overlay != null && overlay.isShowing()) {
            if (overlay.contains(x, y)) return overlay.findTarget(x, y);
            return "-999";
        }
        if (popup != null && popup.isShowing()) {
            if (popup.contains(x, y)) return popup.findTarget(x, y);
            return "-999";
        }
        // check skeleton bounding box using skeletal layer
        if (skeleton != null && Game.freeTrialActive) {
            String hitResult = boundingBoxHitter.hitTestName(x, y);
            if (hitResult.equals("boundingbox")) {
                return hitResult;
            }
        }
        if (adHelper != null){
            if (!adHelper.isShowing() && adHelper.contains(x, y)) return adHelper;
        }
        if (LevelSelectView.scaleInitialized){
            return null;
        }
        if (LevelSelectView.isActive()) {
            if(Bitmap2.isPointNear(x,y,LevelSelectView.playImage,LevelSelectView.playImagePos.x,LevelSelectView.playImagePos.y,10)){
                return LevelSelectView.playImage;
            }
            return null;
        }

        // Handling Page wise Back Button
        if (x > backButtonPos.x && y > backButtonPos.y) {

            if (x < backButtonPos.x + backButtonImage.getWidth() && y < backButtonPos.y + backButtonImage.getHeight()) {
                return backButtonImage;
            }
        }

        // Checking for Page wise Next Button
        if (x > nextButtonPos.x && y > nextButtonPos.y) {

            if (x < nextButtonPos.x + nextButtonImage.getWidth() && y < nextButtonPos.y + nextButtonImage.getHeight()) {
                if (pageIndex < pageCount) { // in other words if next button is visible
                    return nextButtonImage;
                }

            }
        }

        // Handle level selection
        for (int levelIndex = 0; levelIndex < levelButtons.length; levelIndex++) {
            if (x > levelButtons[levelIndex].position.x && y > levelButtons[levelIndex].position.y) {

                if (x < levelButtons[levelIndex].position.x + LevelBlock.levelBlockTexture.getWidth()
                        && y < levelButtons[levelIndex].position.y + LevelBlock.levelBlockTexture.getHeight()) {

                    // Returns the button's own Point3, the same object initLevelButtons registered
                    // with HitboxTracker.
                    return levelButtons[levelIndex].position;
                }
            }

        }
        return null;
    }

    @Override
    public void onPause() {
        if (Game.musicEnabled) {Game.resumeMenuMusic();}
    }

    @Override
    public void setActive(boolean active) {
        overlay.configure(active);
        onHide();
    }

    @Override
    public void onHide() {
        HitboxTracker.clear();
        if (popup != null && popup.isShowing()) popup.registerSurfaces();
        initLevelButtons(); // to update Level Locked/unlocked
        // Set up the next button as a tracked surface
        nextButtonPos.setSizeFrom(nextButtonImage, true);
        HitboxTracker.trackAndSelect(nextButtonPos, false);
        // initLevelButtons has just set pageIndex to 1, so this branch runs on every call.
        if (pageIndex == 1) {
            nextButtonPos.visible = false;
        }

        // Set up the back button as a tracked surface
        backButtonPos.setSizeFrom(backButtonImage, true);
        HitboxTracker.trackAndSelect(backButtonPos, false);

        // Set up the ad helper as a tracked surface
        if (adHelper != null && !FuelSystemConfig.getFuelSystem().hidden) {
            adHelper.registerSurface();
        }
        if (overlay.isShowing()){
            overlay.registerSurfaces();
        }
        if (Game.freeTrialActive) {
            if (skeleton != null && !overlay.isShowing()) {
                HitboxTracker.collectFromSkeleton(skeleton.skeleton, false);
            }
        }
    }

    @Override
    public void update(float tick) {
        pauseOverlays();
        // As the shop does: the offer's animations and hit boxes advance while it shows.
        if (overlay.isShowing()) overlay.resize();
        if (Game.freeTrialActive) {
            if (skeleton != null) {
                skeleton.update();
            }
        }

        // Remove the last tracked surface when it sits at the skeleton's position
        if (removeLastPending) {
            try {
                // The last entry is cast to Point3 only when it is neither kind of bounding-box
                // target. Any other type throws here and is caught, leaving the flag set for the
                // next frame.
                if (HitboxTracker.tracked != null && HitboxTracker.tracked.size() > 0) {
                    if (!(HitboxTracker.tracked.get(HitboxTracker.tracked.size() - 1) instanceof BoundingBoxTarget) && !(HitboxTracker.tracked.get(HitboxTracker.tracked.size() - 1) instanceof BoundingBoxAttachment)) {
                        // Check if current position of skeleton is same as that of last point of skeleton bounding box
                        Point3 point = (Point3) HitboxTracker.tracked.get(HitboxTracker.tracked.size() - 1);
                        if (point.x == 674f && point.y == 23) {
                            //Remove last item from list
                            HitboxTracker.tracked.removeAt(HitboxTracker.tracked.size() - 1);
                            removeLastPending = false;
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        // The impression event is logged first, and a logging failure is caught so the dialog
        // still shows.
        if (showFullGamePrompt) {
                try {
                    ParamMap params = new ParamMap();
                    params.put("View", GameManager.currentCanvas);
                    Analytics.logEvent("Buy_Full_Game_Impression", params, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            showFullGamePrompt = false;
            PlatformService.showDialogWithButtons(758, "Buy Full Game", "Please purchase full game to continue playing. Would you like to buy now? ", new String[]{"Yes", "No"});
        }
        if (popup != null && popup.isShowing()) {
            popup.update();
            // When the popup closes during its update, hit boxes are rebuilt so the grid becomes
            // selectable again.
            if (!popup.isShowing())
            {
                HitboxTracker.clear();
                onHide();
            }
        }
        // Leaving from page 1: the scroll that previousPage started is cancelled here, so the grid
        // never slides toward page 0.
        if (resetPending) {
            Game.requestScene(211);
           resetPending = false;
            scrollingLeft = false;
            scrollingRight = false;
            return;
        }

        // Distance moved this frame; for example, a tick of 0.5 with scale 8 moves each button 4
        // units.
        scrollDelta = tick * scale;
        LevelSelectView.updateAnimation();
        if(frameTimer.tick()){
            delayReady = true;
            frameTimer.stop();
        }

        // launchLevel runs only when the view's scale flag and the timer latch are both set, and
        // clearing delayReady first makes it fire once.
        if (LevelSelectView.scaleInitialized) {
            if(delayReady){
                delayReady = false;
                launchLevel();
            }
        }

        // Moves all 60 buttons left by scrollDelta each frame. A button that has travelled a full
        // screen width from its snapshot is snapped to exactly that distance, and scrolling stops.
        // For example, with a 1280 screen a button with snapshot 100 stops at -1180. The loop
        // carries on after the flag clears, so the rest of the buttons in that pass still move and
        // snap.
        if (scrollingLeft) {
            for (int index = 0; index < 60; index++) {
                levelButtons[index].offsetX(-scrollDelta);
                // Check if the button is out of the screen. Then reset it's positions
                if ((startXPositions[index] - levelButtons[index].position.x) >= GameManager.screenWidth) {
                    levelButtons[index].position.x = startXPositions[index] - GameManager.screenWidth;
                    levelButtons[index].updateLayout(); // Update to apply new layout
                    scrollingLeft = false;
                }
            }
        }

        // Mirror of the left scroll: buttons snap to their snapshot plus one screen width.
        if (scrollingRight) {
            for (int index = 0; index < 60; index++) {
                levelButtons[index].offsetX(scrollDelta);
                // Check if the button is out of the screen. Then reset it's positions
                if ((levelButtons[index].position.x - startXPositions[index]) >= GameManager.screenWidth) {
                    levelButtons[index].position.x = startXPositions[index] + GameManager.screenWidth;
                    levelButtons[index].updateLayout(); // Update to apply new layout
                    scrollingRight = false;
                }
            }
        }
    }
    @Override
    public void onEvent(int eventId, String par) {
        // The removal happens in update, which waits until the last tracked entry is the point it
        // looks for.
        removeLastPending = true; // remove the last tracked surface on the next update
    }


    /**
     * Integer division rounded up for positive values: ceilDiv(60, 15) = 4, and ceilDiv(61, 15) =
     * 4 + 1 = 5.
     */
    public static int ceilDiv(int numerator, int denominator) {
        int res = numerator / denominator;
        return (numerator % denominator != 0) ? (res + 1) : res;
    }

    public final void disposeImages() {
        nextButtonImage.dispose();
        backButtonImage.dispose();
        backgroundImage.dispose();
    }

    /**
     * Tiles only whole blocks. With a 1280 by 720 screen and a 64 by 64 block, 11 rows cover 704
     * pixels and 20 columns cover 1280, leaving a 16-pixel strip undrawn. It is drawn behind the
     * detail view while that view is open.
     */
    public final void drawTiledBackground(PolygonSpriteBatch batch) {
        int numRows = GameManager.screenHeight / blockImage.getHeight();
        int numCols = GameManager.screenWidth / blockImage.getWidth();
        int row = 0;
        int col = 0;

        for (row = 0; row < numRows; row++) {
            for (col = 0; col < numCols; col++) {
                Bitmap2.drawAt(batch, blockImage, col * blockImage.getWidth(), row * blockImage.getHeight());
            }
        }
    }

    public final void initLayout() {
        backgroundPos = new Point3(0, 0);
        // The back arrow sits flush with the left edge and the next arrow with the right, both at
        // screenHeight minus their own image height.
        backButtonPos = new Point3(0, GameManager.screenHeight - backButtonImage.getHeight());
        nextButtonPos = new Point3(GameManager.screenWidth - nextButtonImage.getWidth(),
                GameManager.screenHeight - nextButtonImage.getHeight());
        initLevelButtons();
        LevelSelectView.layoutElements();
    }

    /**
     * Builds the grid page by page in 3 rows of 5 and reads each level's state from one digit of
     * LevelSettings.log, starting at log index 1. Each button's x adds page * screenWidth, so
     * every page sits one screen to the right of the previous one. The method ends after log index
     * 60.
     */
    public final void initLevelButtons() {
        pageIndex = 1;
        pageCount = ceilDiv(60, 15);
        levelButtons = new LevelBlock[60];
        startXPositions = new float[levelButtons.length];
        Point3 startPosition = new Point3(Game.scaleY(10.5f), Game.scaleX(20.0f));
        Point3 rowStartPosition = new Point3(startPosition);
        Point3 spacing = new Point3(Game.scaleY(8), Game.scaleY(2));
        Point3 pagePosition = new Point3();

        byte blockIndex = 0;
        byte logIndex = 1;
        byte levelState;

        for (int page = 0; page < pageCount; page++) {
            rowStartPosition.x = startPosition.x + (page * GameManager.screenWidth);

            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 5; col++) {
                    // Each log character must be a single digit, because Byte.parseByte throws on
                    // anything else.
                    levelState = Byte.parseByte("" + LevelSettings.log.charAt(logIndex));

                    // Spacing uses the locked texture's size, while the hit box set below uses
                    // levelBlockTexture.
                    Point3 buttonPosition = new Point3(
                            rowStartPosition.x + col * (LevelBlock.lockedBlockTexture.getWidth() + spacing.x),
                            rowStartPosition.y + row * (LevelBlock.lockedBlockTexture.getHeight() + spacing.y)
                    );

                    LevelBlock block = new LevelBlock(buttonPosition, logIndex, levelState);
                    levelButtons[blockIndex] = block;
                    blockIndex++;
                    logIndex++;
                    block.position.setSizeFrom(LevelBlock.levelBlockTexture, true);

                    // Selects the button for LevelSettings.score. Score 17 gives 16: page 16/15 =
                    // 1, row (16%15)/5 = 0 and column 16%5 = 1, which is array index 16.
                    if (row == ((LevelSettings.score - 1) % 15) / 5 && col == ((LevelSettings.score - 1) % 5) && page == (LevelSettings.score - 1) / 15) {
                        HitboxTracker.trackAndSelect(block.position, true);
                    } else {
                        HitboxTracker.trackAndSelect(block.position, false);
                    }

                    if (logIndex > 60) return;
                }
            }
        }
    }

    /**
     * The price starts at 100, rises by 50 after every third level and is divided by
     * GameConfig.lives with integer division. With lives 2, levels 1 to 3 cost 50, levels 4 to 6
     * cost 75 and levels 7 to 9 cost 100.
     */
    public final void computeUnlockCosts() {
        unlockCosts[0] = 0;
        int cost = 100;

        for (int idx = 1; idx < unlockCosts.length; idx++) {
            unlockCosts[idx] = cost / GameConfig.lives;

            if (idx % 3 == 0) {
                cost += 50;
            }
        }
    }

    public final void loadStartSound() {
        startSound = new SoundEffect(100, "/Audio/gameplay_start", 1);
    }

    /**
     * Marks a level whose log state is '0' as '4', the state tryUnlockLevel gives the button, and
     * leaves any other state unchanged. It then stores the 10-level chunk holding that level: for
     * example, level 23 is saved under key s2 with the value from GameScreen.getSaveChunk.
     */
    public final void saveLevelProgress(int level) {
        Log2.printRaw("making Changes In Persistant Data");
        Game.saveLastUnlockLevel(level);

        if (LevelSettings.log.charAt(level) == '0') {
            LevelSettings.log.setCharAt(level, '4');
        }

        String chunkName = "s" + (level / 10);
        String persistedValue = GameScreen.getSaveChunk(level);
        System.out.println("lengt  4  " + persistedValue);
        Settings2.putString(chunkName, persistedValue);
        Game.saveLastUnlockLevel(level);
    }

    /**
     * Must run before a scroll starts, because update measures travel from these values.
     */
    public final void snapshotPositions() {
        if (levelButtons != null) {
            for (int idx = 0; idx < levelButtons.length; idx++) {
                startXPositions[idx] = levelButtons[idx].position.x;
            }
        }
    }

    public final void previousPage() {
        // The click plays even when a running scroll makes this call a no-op. On page 1 it sets
        // resetPending, and update then leaves the screen instead of showing page 0.
        Game.playClickSound();
        if (scrollingRight || scrollingLeft) return;
        if (pageIndex == 1) {
            resetPending = true;
        }
        snapshotPositions();
        scrollingRight = true;
        pageIndex--;

        if (nextButtonPos.visible) {
            nextButtonPos.visible = false;
        }
    }

    /**
     * Under the fuel system, having fuel shows the ad helper first, unless fuel is unlimited or
     * the helper already shows, in which case the level launches at once. No fuel opens the
     * overlay. Without the fuel system, a claimed reward launches directly. Otherwise the detail
     * view slides in and its play image becomes the only tracked, selected hit box.
     */
    public final void startLevel(int levelId) {
        Game.playClickSound();
        // The level is chosen before any branch, since each path can end in launchLevel.
        LevelSettings.setLevel(levelId, false);

        if (FuelSystemConfig.isFuelSystemEnabled()) {
            if (FuelSystemConfig.getFuelSystem().hasFuel()) {
                if(!FuelSystemConfig.getFuelSystem().unlimited && !adHelper.isShowing()){
                    adHelper.show(this,"LevelSelect");
                }else{
                    launchLevel();
                }
            }else {
                setActive(true);


            }
            return;
        }

        if (Game.rewardClaimed) {
            launchLevel();
            return;
        }

        if (!LevelSelectView.isActive()) {
            LevelSelectView.slideIn();
        }
        HitboxTracker.clearList(HitboxTracker.tracked);
        HitboxTracker.clear();
        LevelSelectView.playImagePos.setSizeFrom(LevelSelectView.playImage, true);
        HitboxTracker.trackAndSelect(LevelSelectView.playImagePos, true);
    }

    /**
     * Ignored while scrolling or on the last page. For example, going from page 3 of 4 to page 4
     * sets the next-arrow surface flag, while drawing hides the arrow because pageIndex is no
     * longer below pageCount.
     */
    public final void nextPage() {
        if (scrollingLeft || pageIndex >= pageCount || scrollingRight) return;
        Game.playClickSound();
        snapshotPositions();
        pageIndex++;
        scrollingLeft = true;

        if (pageIndex == pageCount) {
            nextButtonPos.visible = true;
        }
    }

    @Override
    public void onCount(int index) {}


    /**
     * Counts attempts per level. A newly chosen level starts at 1 and saves that count only if
     * none is stored; otherwise it adopts the stored count. Replaying the same level increments
     * the count and saves it. For example, level 8 with a stored 3 gives 3, and a replay gives 4,
     * written to attemptDict. It then sends the start event and requests scene 200.
     */
    public final void launchLevel() {
        if (GameScreen.lastAttemptId != LevelSettings.level) {
            GameScreen.lastAttemptId = LevelSettings.level;
            GameScreen.attemptCount = 1;

            if (!Game.attemptScores.containsKey(GameScreen.lastAttemptId)) {
                Game.attemptScores.put(GameScreen.lastAttemptId, GameScreen.attemptCount);
                Settings2.putString("attemptDict", Game.attemptScores.toString());
            } else {
                GameScreen.attemptCount = (int) Game.attemptScores.getOrDefault(GameScreen.lastAttemptId, GameScreen.attemptCount);
            }

        } else {
            GameScreen.attemptCount++;
            Game.attemptScores.put(GameScreen.lastAttemptId, GameScreen.attemptCount);
            Settings2.putString("attemptDict", Game.attemptScores.toString());
        }

        GameAnalytics.sendLevelStartEvent(GameScreen.gameMode == 602);
        Game.startFromLevelSelect = true;
        Game.requestScene(200);
    }

    /**
     * Runs after Yes on the unlock dialog. With enough Medals it saves level currentLevel + 1 and
     * gives state 4 to the button at array index currentLevel, which was built from log position
     * currentLevel + 1. It then spends the cost and advances currentLevel so the following level
     * becomes buyable. Without enough Medals, fast play shows a plain message; otherwise dialog 2
     * offers to buy Medals, answered in onResize.
     */
    public final void tryUnlockLevel() {
        if (Wallet.canAfford(unlockCost)) {
            saveLevelProgress(currentLevel + 1);
            levelButtons[currentLevel].applyState((byte) 4);
            Wallet.spend(unlockCost);
            GameAnalytics.sendCurrencySinkEvent("Unlock Level", unlockCost);
            currentLevel++;
            HitboxTracker.refresh();
        } else {
            if (Game.fastPlayEnabled) {
                PlatformService.showMessage("Sorry", "You don't have enough Medals to buy this item.");
            } else {
                PlatformService.showDialogWithButtons(2, "Sorry", "You don't have enough Medals to buy this item. Would you like to buy Medals?", new String[]{"Yes", "No"});
            }
        }
    }

    @Override
    public void onChange(int eventId) {
        // Closes the detail view if it is open, then rebuilds the hit boxes.
        if (LevelSelectView.isActive()) {
            LevelSelectView.slideOut();
        }
        onHide();
    }

    /**
     * Play was tapped in the level details: closes the full-game popup if it is still open, so
     * nothing stays over the screen while the start goes on.
     */
    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.close();
        }
    }

    public void pauseOverlays() {
        // Runs at the start of every update for whichever overlays exist.
        if (adHelper != null) {
            adHelper.pause();
        }
        if (overlay != null) {
            overlay.pause();
        }
    }
    @Override
    public void onComplete() {
        // A launch failure is printed rather than thrown, so the caller keeps running.
        try {
            launchLevel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int resultCode, float value, String par) {

    }

    @Override
    public void onResume() {
        // Releases the screen's resources: button textures, the tracker, the sound, the images and
        // the ad helper, then resets LevelSelectView. levelButtons and the arrow positions become
        // null, so the screen must not be drawn or touched afterwards.
        for (int i = 0; i < levelButtons.length; i++) {
            levelButtons[i].clear();
        }
        levelButtons = null;
        LevelBlock.releaseTextures();
        PlatformService.releaseTracker();
        if (startSound != null) {
            startSound.dispose();
        }
        startSound = null;
        disposeImages();
        nextButtonImage = null;
        backButtonImage = null;
        backgroundImage = null;
        backgroundPos = null;
        backButtonPos = null;
        nextButtonPos = null;
        if (adHelper != null) {
            adHelper.dispose();
        }
        adHelper = null;
        LevelSelectView.reset();
        ResourceDisposer.disposeFields(this, null,false);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public Object getPayload() {
        // Default focus target, topmost layer first. With no overlay or view open it is the button
        // for LevelSettings.score, clamped to the last one, so score 75 gives the button at index
        // 59.
        if (popup != null && popup.isShowing()) return popup.getDefaultTarget();
        if (overlay != null && overlay.isShowing()) return overlay.getDefaultTarget();
        if (LevelSelectView.isActive()) return LevelSelectView.playImage;
        if (LevelSettings.score - 1 >= levelButtons.length) {
            return levelButtons[levelButtons.length - 1].position;
        }
            return levelButtons[LevelSettings.score - 1].position;
    }

    @Override
    public int getDepth() {
        return 1;
    }


    @Override
    public void onClick(int keyCode, int x) {
        // Ignored while the detail view is open; otherwise skipTouch is set for any key, and only
        // 118 and 119 page.
        if (LevelSelectView.isActive()) {
            return;
        }
        skipTouch = true;
        if (keyCode == 118) {
            nextPage();
        } else if (keyCode == 119) {
            previousPage();
        }
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // A showing ad helper blocks back; otherwise only the topmost layer closes. With nothing
        // open it pages back, which on page 1 leaves the screen through resetPending.
        if (adHelper != null){
            if (adHelper.isShowing()) return;
        }
        if (popup != null && popup.isShowing()) {
            popup.close();
        } else if (overlay != null && overlay.isShowing()) {
            overlay.close();
        } else if (LevelSelectView.isActive()) {
            LevelSelectView.slideOut();
        } else {
            previousPage();
        }
    }



    @Override
    public void onResize(int dialogId, int buttonId) {
        if (dialogId == 2 && buttonId == 0) {
            if (overlay != null && Game.freeTrialActive) {
                overlay.configure(false);
            } else {
                Game.requestScene(210);
            }
        }
        if (dialogId == unlockDialogId && buttonId == 0) {
            tryUnlockLevel();
        }
        if (dialogId == 758 && buttonId == 0
        ) {
            HitboxTracker.refresh();
            fullGameDialogId = -999;

            StoreManager.unlockIapItem(40, null);
            Game.purchaseChecked = false;
            Settings2.putString("dialougeForFullGame", "dismiss");

        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void renderForeground(PolygonSpriteBatch spriteBatch) {
        Bitmap2.drawAt(spriteBatch, backgroundImage, (int) backgroundPos.x, (int) backgroundPos.y);

        for (int i = 0; i < 60; i++) {
            levelButtons[i].draw(spriteBatch, i);
        }

        if (pageIndex < pageCount) {
            Bitmap2.drawAt(spriteBatch, nextButtonImage, (int) nextButtonPos.x, (int) nextButtonPos.y);
        }

        Bitmap2.drawAt(spriteBatch, backButtonImage, (int) backButtonPos.x, (int) backButtonPos.y);

        Game.gameplayStrokeFont.drawText(pageIndex + " / " + pageCount, spriteBatch,
                GameManager.screenWidth / 2 - (Game.gameplayStrokeFont.getTextWidth(pageIndex + " / " + pageCount) / 2),
                Game.scaleX(99) - Game.gameplayStrokeFont.getLineHeight());

        if (LevelSelectView.isActive()) {
            drawTiledBackground(spriteBatch);
        }

        LevelSelectView.draw(spriteBatch);
        if (adHelper != null) adHelper.draw(spriteBatch);
        if (overlay.isShowing()) {
            overlay.draw(spriteBatch);
            return;
        } else{
            if (Game.freeTrialActive) {
                if (skeleton != null && !LevelSelectView.isActive()) {
                    SpineActor.render(spriteBatch, skeleton.skeleton);
                    // The balance is formatted by MathUtil.formatCompact and anchored at the cost
                    // bone.
                    Game.variantCoinFont.drawAtBone(spriteBatch,""+MathUtil.formatCompact(Wallet.getBalance()), costBone, .5f);
                }
            }

        }

        // The popup draws last, on top of the grid, view and skeleton.
        if (popup != null && popup.isShowing()) {
            popup.draw(spriteBatch);
        }
    }
}
