/*
 * Runs the store scene in two stages: a loading phase spread over two frames, then a hub that
 * routes touches, keys and back presses in a fixed priority to a visible popup, an overlay scene,
 * the open category screen or the hub's own buttons. Most state is static and shared with the
 * category screens, including the open screen, the drag tracker touchHold, the back button, the
 * scroll panel and the loaded atlases, and the static instance points back at the view. update
 * advances the loading, the character intro slide, or the hub's scrolling and clamping.
 * renderForeground draws a loading bar until loadState leaves defaultLoadState. onResume disposes
 * the atlases and textures, resets the screens and clears the statics, so a new instance loads
 * everything again.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import ads.house.AdManager;
import app.game.Game;
import app.game.GameAssets;
import app.game.GameScreen;
import app.game.HitboxTracker;
import app.game.MenuView;
import app.game.SaveMeValuePackPopup;
import app.game.Wallet;
import app.core.Bitmap2;
import app.core.Log2;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.Listener2;
import app.core.SelectionCallback;
import app.core.SoundEffect;
import app.core.SpineActor;
import game.AnimatedButton;
import game.BitmapFont;
import game.GameManager;
import game.ResourceDisposer;
import game.SceneNode;
import game.SpriteActor;
import gameplay.SelectionManager;
import app.scene.AnimatedScene;
import app.scene.AssetScene;
import app.scene.PurchasePopup;

import java.io.IOException;

public class StoreView extends SceneNode implements ResultListener, SelectionCallback, Listener2
{
    /**
     * The category screen now shown, or null when the hub with its category cards is shown.
     * switchScreen closes the old screen before replacing it.
     */
    public static AbstractScreen activeScreen;
    public static AbstractScreen charactersScreen;
    public static AbstractScreen powerUpsScreen;
    public static AbstractScreen boostersScreen;
    public static AbstractScreen coinsScreen;
    public static AbstractScreen utilitiesScreen;
    public static AbstractScreen starPacksScreen;
    /**
     * A CharacterSelectScreen built with id -1 and used here as a drag tracker. Its pressedId
     * holds the captured pointer, or 9999 once released, and lastX and dragDistance feed
     * onDragScroll and the 10-pixel tap test.
     */
    public static AbstractScreen touchHold;
    /**
     * While true, initScreen opens the character screen at once and update slides character bones
     * across it. It is cleared when a bone passes its end position.
     */
    public static boolean introActive;
    /**
     * Load phase shared with the touch handlers. It equals defaultLoadState (15) while loading, so
     * input is ignored and the loading bar is drawn; update sets it to 9999 once initScreen has
     * run.
     */
    public static int loadState;
    public static TextureAtlas storeFontAtlas;
    public static SkeletonData storeSkeleton;
    public static SpriteActor backButton;
    public static SpriteActor scrollPanel;
    public static StoreView instance;
    /**
     * Auto-scroll flags. Each update moves scrollOffset 10 pixels forward or back and feeds it to
     * onTouchDown as a synthetic press; onKeyUp clears both flags.
     */
    public static boolean scrollingForward;
    public static boolean scrollingBack;
    public static int scrollOffset;
    /**
     * Only decorSprite01 to decorSprite09 are drawn in this class, during the intro; onResume
     * drops the references to all of them.
     */
    public static SpineActor decorSprite01;
    public static SpineActor decorSprite02;
    public static SpineActor decorSprite03;
    public static SpineActor decorSprite04;
    public static SpineActor decorSprite05;
    public static SpineActor decorSprite06;
    public static SpineActor decorSprite07;
    public static SpineActor decorSprite08;
    public static SpineActor decorSprite09;
    public static SpineActor decorSprite10;
    public static SpineActor decorSprite11;
    public static SpineActor decorSprite12;
    public static SpineActor decorSprite13;
    public static SpineActor decorSprite14;
    public static SpineActor decorSprite15;
    public static SpineActor decorSprite16;
    public static SpineActor decorSprite17;
    public static SpineActor decorSprite18;
    public static SpineActor decorSprite19;
    public static SpineActor decorSprite20;
    public static SpineActor decorSprite21;
    public static SpineActor decorSprite22;
    public static SpineActor decorSprite23;
    public static SpineActor decorSprite24;
    public static SpineActor decorSprite25;
    public static SpineActor decorSprite26;
    public static SpineActor decorSprite27;
    public static BitmapFont storeFont;
    public static Bitmap2 backgroundTexture;
    public static SoundEffect trophySound;
    public static TextureAtlas shopAtlas;
    public static SkeletonData shopSkeleton;
    public static TextureAtlas paletteAtlas;
    public static SkeletonData paletteSkeleton;
    /**
     * State ids built in the static block by hashing the matching name with
     * PlatformService.hashString.
     */
    public static final int comingState;
    public static final int defaultState;
    public static final int default2State;
    public static final int goingState;
    public static final String[] stateNames;
    public static boolean showDebug;
    /**
     * Intro flags. update checks them in a fixed order, slotU to slotZ and then slot01 to slot30,
     * and each frame moves only the bone of the first true one.
     */
    public boolean slot01;
    public boolean slot02;
    public boolean slot03;
    public boolean slot04;
    public boolean slot05;
    public boolean slot06;
    public boolean slot07;
    public boolean slot08;
    public boolean slot09;
    public boolean slot10;
    public boolean slot11;
    public boolean slot12;
    public boolean slot13;
    public boolean slot14;
    public boolean slot15;
    public boolean slot16;
    public boolean slot17;
    public boolean slot18;
    public boolean slot19;
    public boolean slot20;
    public boolean slot21;
    public boolean slot22;
    /**
     * Bones of the shop skeleton, found by name in findBones; createCategoryButtons places each
     * category card from its bone's position.
     */
    public Bone charactersBone;
    public boolean slot23;
    public Bone powerUpsBone;
    public boolean slot24;
    public Bone utilitiesBone;
    public boolean slot25;
    public Bone starPacksBone;
    public boolean slot26;
    public SpineActor stage;
    public boolean slot27;
    /**
     * Category cards for characters, power ups and utilities with ids -1, -2 and -5, the same ids
     * onConfirm maps to screens. This is null until initScreen runs.
     */
    public AnimatedButton[] menuItems;
    public boolean slot28;
    public Bitmap2 backButtonTexture;
    public boolean slot29;
    public Bitmap2 charactersIcon;
    public boolean slot30;
    public Bitmap2 powerUpsIcon;
    public Bitmap2 utilitiesIcon;
    public Bitmap2 medalPackIcon;
    /**
     * Set on the first loading frame so that the heavy initScreen runs on the next one.
     */
    public boolean initialized;
    public AnimatedScene overlayScreen;
    /**
     * While true, every touch handler returns at once; it is cleared when the intro ends.
     */
    public boolean inputBlocked;
    public boolean slotU;
    public boolean slotV;
    public boolean slotW;
    public boolean slotX;
    public boolean slotY;
    public boolean slotZ;
    /**
     * Always 15, and compared with the static loadState to tell whether loading is still pending.
     */
    public final int defaultLoadState;
    /**
     * The X given to the sliding intro bone. It grows by 8 or 7 each frame and is shared by every
     * bone in the chain.
     */
    public int drawOffset;
    /**
     * initScreen raises loadProgressTarget in steps of 10, 40, 50, 60, 80 and 100. Each drawn
     * loading frame moves loadProgress 2 closer, and since both are even, progress stops exactly
     * on the target.
     */
    public int loadProgressTarget;
    public int loadProgress;
    public Bitmap2 starBlockTexture;
    public Bitmap2[] fruitPlusTextures;
    public Bitmap2 fruitPlusBarTexture;
    public final Bitmap2 loadingBar;
    /**
     * Value-pack popup. Whenever it is visible it takes taps, back presses, hit tests and payload
     * queries ahead of the rest of the view.
     */
    public SaveMeValuePackPopup popup;
    
    /**
     * Loads fonts and textures, starts the menu music, requests an ad and publishes itself as
     * instance. Skeletons, screens and cards wait for the second update, so the first frame can
     * show the loading screen.
     */
    public StoreView() {
        this.defaultLoadState = 15;
        this.drawOffset = 0;
        // 210 is the same scene number that onChange requests when no category is open.
        this.index = 210;
        // Widens the selection range 100 pixels past the screen; onResume narrows it to the screen
        // width when Game.levelLocked is set.
        SelectionManager.bounds.setRange(GameManager.screenWidth + 100);
        StoreView.loadState = 15;
        this.loadProgressTarget = 0;
        this.loadProgress = 0;
        // An IOException here is only printed, so every texture after the failing one stays null.
        // fruitPlusTextures can then hold null entries, which initScreen hands to the scroll
        // panel.
        try {
            StoreView.storeFont = new BitmapFont("Images/GUI/storeScreen/font/storeFont1");
            this.starBlockTexture = new Bitmap2("Images/GUI/LevelSelectView/block_star", true);
            // The scroll panel's two animation frames; fast play advances it to the second, bar
            // frame in initScreen.
            this.fruitPlusTextures = new Bitmap2[2];
            this.fruitPlusTextures[0] = new Bitmap2("Images/GUI/products/fruitplus", true);
            this.fruitPlusTextures[1] = new Bitmap2("Images/GUI/products/fruitplus_bar", true);
            this.fruitPlusBarTexture = new Bitmap2("Images/GUI/products/fruitplus_bar", true);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Music failures are printed and do not stop construction.
        try {
            if (Game.musicOn) {
                Game.initMenuMusic();
                Game.resumeMenuMusic();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        StoreView.backgroundTexture = new Bitmap2("Images/GUI/storeScreen/background.png", true);
        this.loadingBar = new Bitmap2("Images/GUI/LevelSelectView/loading_bar.png", true);
        AdManager.requestAd("start");
        StoreView.trophySound = new SoundEffect(100, "Audio/pickUps/trophy.ogg", 1);
        // Published for setOverlay, switchScreen and the other static helpers, which reach the
        // view only through this field.
        StoreView.instance = this;
        this.popup = new SaveMeValuePackPopup(this);
    }
    
    /**
     * Drops the palette and shop references without disposing them, so the next
     * loadPaletteSkeleton and loadShopSkeleton calls read both files again.
     */
    public static void clearSkeletonData() {
        StoreView.paletteAtlas = null;
        StoreView.paletteSkeleton = null;
        StoreView.shopAtlas = null;
        StoreView.shopSkeleton = null;
    }
    
    /**
     * Must run before initScreen builds the back button, which is sized from backButtonTexture.
     */
    private void loadCategoryTextures() {
        this.backButtonTexture = new Bitmap2("Images/GUI/back_button.png", true);
        this.charactersIcon = new Bitmap2("Images/GUI/products/category/Characters.png", true);
        this.powerUpsIcon = new Bitmap2("Images/GUI/products/category/powerUps.png", true);
        this.utilitiesIcon = new Bitmap2("Images/GUI/products/category/Utilities.png", true);
        this.medalPackIcon = new Bitmap2("Images/GUI/products/category/medalPack.png", true);
    }
    
    /**
     * Requires stage to exist. findBone returns null for a name the skeleton lacks, and
     * createCategoryButtons reads each bone without a null test.
     */
    private void findBones() {
        this.charactersBone = this.stage.skeleton.findBone("characters");
        this.powerUpsBone = this.stage.skeleton.findBone("powerUps");
        this.utilitiesBone = this.stage.skeleton.findBone("utilities");
        this.starPacksBone = this.stage.skeleton.findBone("starPacks");
    }
    
    /**
     * Palette loads first, then shop. Each loader builds its SkeletonJson from its own atlas.
     */
    public static void loadSkeletons() {
        loadPaletteSkeleton();
        loadShopSkeleton();
    }
    
    public static void loadPaletteSkeleton() {
        // The null test makes repeat calls free until clearSkeletonData or onResume clears the
        // atlas. The atlas is loaded before SkeletonJson because the reader resolves attachment
        // regions from it.
        if (StoreView.paletteAtlas == null) {
            StoreView.paletteAtlas = Bitmap2.loadAtlas("Images/GUI/storeScreen/palette/skeleton" + ".atlas");
            final SkeletonJson skeletonJson = new SkeletonJson(StoreView.paletteAtlas);
            skeletonJson.setScale(1.0f);
            StoreView.paletteSkeleton = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/palette/skeleton" + ".json"));
        }
    }
    
    /**
     * Same lazy pattern as the palette loader. initScreen builds the stage from shopAtlas and
     * shopSkeleton, so this must have run first.
     */
    public static void loadShopSkeleton() {
        if (StoreView.shopAtlas == null) {
            StoreView.shopAtlas = Bitmap2.loadAtlas("Images/GUI/storeScreen/shop/skeleton" + ".atlas");
            final SkeletonJson skeletonJson = new SkeletonJson(StoreView.shopAtlas);
            skeletonJson.setScale(1.0f);
            StoreView.shopSkeleton = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/shop/skeleton" + ".json"));
        }
    }
    
    /**
     * Places each card at its bone's X plus the skeleton X, and at the skeleton Y minus the bone's
     * Y. For example, with the skeleton at (640, 360) and the characters bone at (-200, 50), the
     * card lands at (440, 310). In fast play it lands at (360, 310), because fast play shifts the
     * three cards by -80, -20 and +50.
     */
    private void createCategoryButtons() {
        ProductCard charactersCard;
        ProductCard powerUpsCard;
        ProductCard utilitiesCard;
        if (Game.fastPlayEnabled) {
            charactersCard = ProductCard.create(-1, this.charactersBone.getX() + (this.stage.skeleton.getX() - 80.0f), -this.charactersBone.getY() + this.stage.skeleton.getY() - 0.0f, null, this.charactersIcon, null, "Characters");
            powerUpsCard = ProductCard.create(-2, this.powerUpsBone.getX() + this.stage.skeleton.getX() - 20.0f, -this.powerUpsBone.getY() + this.stage.skeleton.getY() - 0.0f, null, this.powerUpsIcon, null, "Power Ups");
            utilitiesCard = ProductCard.create(-5, this.utilitiesBone.getX() + (this.stage.skeleton.getX() + 50.0f), -this.utilitiesBone.getY() + this.stage.skeleton.getY() - 0.0f, null, this.utilitiesIcon, null, "Utilities");
        }
        else {
            charactersCard = ProductCard.create(-1, this.charactersBone.getX() + this.stage.skeleton.getX(), -this.charactersBone.getY() + this.stage.skeleton.getY() - 0.0f, null, this.charactersIcon, null, "Characters");
            powerUpsCard = ProductCard.create(-2, this.powerUpsBone.getX() + this.stage.skeleton.getX(), -this.powerUpsBone.getY() + this.stage.skeleton.getY() - 0.0f, null, this.powerUpsIcon, null, "Power Ups");
            utilitiesCard = ProductCard.create(-5, this.utilitiesBone.getX() + this.stage.skeleton.getX(), -this.utilitiesBone.getY() + this.stage.skeleton.getY() - 0.0f, null, this.utilitiesIcon, null, "Utilities");
        }
        charactersCard.owner = this;
        powerUpsCard.owner = this;
        utilitiesCard.owner = this;
        charactersCard.iconOffset.y = 50.0f;
        powerUpsCard.iconOffset.y = 40.0f;
        utilitiesCard.iconOffset.y = 40.0f;
        charactersCard.sortOrder = 10.0f;
        powerUpsCard.sortOrder = 100.0f;
        utilitiesCard.sortOrder = 100.0f;
        charactersCard.category = "character";
        powerUpsCard.category = "power";
        utilitiesCard.category = "utilities";
        if (Game.fastPlayEnabled) {
            this.menuItems = new AnimatedButton[] { charactersCard, powerUpsCard, utilitiesCard };
        }
        else {
            this.menuItems = new AnimatedButton[] { charactersCard, powerUpsCard, utilitiesCard };
        }
        // Layout runs after the array is complete, so all three cards take part.
        AbstractScreen.layoutCards(this.menuItems);
        Log2.printRaw("-----inside ViewStore setChildAnimationPosition-----");
    }
    
    /**
     * Does nothing once instance is null, which onResume causes. Passing null closes the overlay
     * and hands input back to the open screen or the hub.
     */
    public static void setOverlay(final AnimatedScene overlayScreen) {
        if (StoreView.instance == null) {
            return;
        }
        StoreView.instance.overlayScreen = overlayScreen;
    }
    
    /**
     * Closes the old screen before opening the new one, and assigns activeScreen last, so onOpen
     * and refreshButtons still see the previous screen there. Passing null returns to the hub,
     * where the buttons reset to state 0 and the hitboxes are rebuilt; that path needs instance to
     * be set.
     */
    public static void switchScreen(final AbstractScreen activeScreen) {
        if (StoreView.activeScreen != null) {
            StoreView.activeScreen.onClose();
        }
        if (activeScreen != null) {
            activeScreen.onOpen();
        }
        else {
            StoreView.instance.refreshButtons();
        }
        StoreView.activeScreen = activeScreen;
    }
    
    /**
     * Pauses the menu music when the view is created; onPause resumes it.
     */
    @Override
    public void onCreate() {
        if (Game.musicEnabled) {
            Game.pauseMenuMusic();
        }
    }
    
    /**
     * Routes a press in order: overlay, then the open screen, then drag scrolling of the hub when
     * the pointer is the one touchHold captured. update also calls this with a synthetic x while
     * auto-scrolling, passing touchHold's pointer so the drag branch matches.
     */
    @Override
    public void onTouchDown(final int pointer, final int x, final int y) {
        if (this.inputBlocked) {
            return;
        }
        // During auto-scroll with GameManager not ready, the same routing runs without a null test
        // on touchHold, which initScreen has built by then.
        if ((StoreView.scrollingForward || StoreView.scrollingBack) && !GameManager.ready) {
            if (this.overlayScreen != null) {
                this.overlayScreen.onTouchUp(pointer, x, y);
                return;
            }
            if (StoreView.activeScreen != null) {
                StoreView.activeScreen.onTouchDown(pointer, x, y);
                return;
            }
            if (StoreView.touchHold.pressedId == pointer) {
                StoreView.touchHold.onDragScroll(x, y, this.menuItems);
            }
        }
        else {
            if (this.overlayScreen != null) {
                this.overlayScreen.onTouchUp(pointer, x, y);
                return;
            }
            if (StoreView.activeScreen != null) {
                StoreView.activeScreen.onTouchDown(pointer, x, y);
                return;
            }
            if (StoreView.touchHold != null && StoreView.touchHold.pressedId == pointer) {
                StoreView.touchHold.onDragScroll(x, y, this.menuItems);
            }
        }
    }
    
    /**
     * While the popup is visible, only taps inside it are handled and taps outside are dropped.
     * Otherwise the overlay gets the event, then the open screen, and on the hub a free touchHold
     * captures this pointer.
     */
    @Override
    public void onTouchUp(final int pointer, final int x, final int y) {
        if (this.inputBlocked) {
            return;
        }
        if (this.popup != null && this.popup.isVisible()) {
            if (this.popup.isTouchInside(x, y)) {
                this.popup.handleTap(x, y);
            }
        }
        else {
            if (this.overlayScreen != null) {
                this.overlayScreen.onTouchDragged(pointer, x, y);
                return;
            }
            if (StoreView.activeScreen != null) {
                StoreView.activeScreen.onTouchUp(pointer, x, y);
                return;
            }
            // The pointer is captured only when none is held, so a second finger cannot take over
            // the drag. dragDistance restarts at 0 for the 10-pixel tap test.
            if (StoreView.touchHold != null && StoreView.touchHold.pressedId == 9999) {
                StoreView.touchHold.pressedId = pointer;
                if (GameManager.ready) {
                    // lastX is seeded only when GameManager.ready; otherwise the previous value
                    // stays as the drag origin.
                    StoreView.touchHold.lastX = x;
                }
                StoreView.touchHold.dragDistance = 0;
            }
        }
    }
    
    /**
     * Hit test in which the popup answers first, even while input is blocked, followed by the
     * overlay and the open screen. On the hub itself this returns null, unlike findAlternate.
     */
    @Override
    public Object findEntry(final int pointer, final int x, final int y) {
        if (this.popup.isVisible()) {
            return this.popup.getTouchedBox(x, y);
        }
        if (this.inputBlocked) {
            return null;
        }
        if (this.overlayScreen != null) {
            return this.overlayScreen.hitTest(pointer, x, y);
        }
        if (StoreView.activeScreen != null) {
            return StoreView.activeScreen.getTouchTarget(pointer, x, y);
        }
        return null;
    }
    
    /**
     * Handles a finished tap. The scroll panel is tested first, then the drag hold is released,
     * then the overlay, the open screen and the back button get their turn.
     */
    @Override
    public void onTouchDragged(final int pointer, final int x, final int y) {
        if (this.inputBlocked) {
            return;
        }
        if (this.popup != null && this.popup.isVisible()) {
            return;
        }
        // The scroll panel is tested before the loading state or the hold is checked, and it is
        // ignored in fast play. During the tutorial it closes the view through setActive instead
        // of opening the star packs.
        if (StoreView.scrollPanel != null && StoreView.scrollPanel.containsPoint(x, y) && !Game.fastPlayEnabled) {
            StoreView.scrollPanel.nextFrame();
            Game.playClickSound();
            if (Game.tutorialActive) {
                this.setActive(false);
            }
            else {
                switchScreen(StoreView.starPacksScreen);
            }
        }
        else {
            // Nothing below runs until initScreen has finished.
            if (StoreView.loadState == this.defaultLoadState) {
                return;
            }
            // Releases the hold. A drag longer than 10 pixels ends the gesture here; for example,
            // dragDistance 12 returns before any button or screen sees it as a tap.
            if (StoreView.touchHold != null && StoreView.touchHold.pressedId == pointer) {
                StoreView.touchHold.pressedId = 9999;
                if (StoreView.touchHold.dragDistance > 10) {
                    return;
                }
            }
            for (final AnimatedButton animatedButton : this.menuItems) {
                animatedButton.containsPoint(x, y);
            }
            if (this.overlayScreen != null) {
                this.overlayScreen.onTouchDown(pointer, x, y);
                return;
            }
            if (StoreView.activeScreen != null) {
                StoreView.activeScreen.onTouchDragged(pointer, x, y);
                return;
            }
            // Wallet.save runs before scene 201 is requested.
            if (StoreView.backButton.containsPoint(x, y)) {
                Wallet.save();
                Game.playClickSound();
                Game.requestScene(201);
            }
        }
    }
    
    /**
     * Returns what a tap would hit, in the same priority as onTouchDragged, and releases the
     * touchHold hold the same way, so a drag over 10 pixels yields null. Menu cards are tested
     * with containsPoint2 in array order, so the first match wins; the scroll panel is tested last
     * and only outside fast play.
     */
    @Override
    public Object findAlternate(final int pointer, final int x, final int y) {
        if (this.popup.isVisible()) {
            return this.popup.getTouchedBox(x, y);
        }
        if (this.inputBlocked || StoreView.loadState == this.defaultLoadState) {
            return null;
        }
        if (this.overlayScreen != null) {
            return this.overlayScreen.findTarget(pointer, x, y);
        }
        if (StoreView.activeScreen != null) {
            return StoreView.activeScreen.findTouchTarget(pointer, x, y);
        }
        if (StoreView.touchHold != null && StoreView.touchHold.pressedId == pointer) {
            StoreView.touchHold.pressedId = 9999;
            if (StoreView.touchHold.dragDistance > 10) {
                return null;
            }
        }
        final AnimatedButton[] menuItems = this.menuItems;
        for (int length = menuItems.length, i = 0; i < length; ++i) {
            final AnimatedButton animatedButton = menuItems[i];
            if (animatedButton.containsPoint2(x, y)) {
                return animatedButton;
            }
        }
        if (StoreView.scrollPanel.containsPoint(x, y) && !Game.fastPlayEnabled) {
            return StoreView.scrollPanel;
        }
        return null;
    }
    
    /**
     * Resumes the music that onCreate paused when Game.musicEnabled is set.
     */
    @Override
    public void onPause() {
        if (Game.musicEnabled) {
            Game.resumeMenuMusic();
        }
    }
    
    /**
     * Any call, with either value, configures the popup with false and then rebuilds the hitboxes
     * through exitView.
     */
    @Override
    public void setActive(final boolean active) {
        this.popup.configure(false);
        this.exitView();
    }
    
    /**
     * Per-frame step in three parts. First comes the two-frame load. Then either the open screen
     * runs, with the intro slide, or the hub runs, with its stage, auto-scroll and button
     * clamping. Finally come scroll clamping and the popup resize.
     */
    @Override
    public void update(final float delta) {
        if (StoreView.loadState == this.defaultLoadState) {
            // the first frame only shows the loading screen, the next one loads
            if (!this.initialized) {
                this.initialized = true;
                PlatformService.onHookA();
                return;
            }
            // After the heavy load, loadState leaves 15, so touches and normal rendering start.
            // Hitboxes are built here only when the intro did not open the character screen.
            this.initScreen();
            PlatformService.onHookB();
            StoreView.loadState = 9999;
            if (!StoreView.introActive) {
                this.hideScreen(StoreView.activeScreen);
            }
        }
        if (this.overlayScreen != null) {
            this.overlayScreen.update();
        }
        if (StoreView.activeScreen != null) {
            StoreView.activeScreen.update();
            // Intro slide. Each frame moves one bone, the first whose flag is set, to drawOffset,
            // then advances drawOffset by 8 for the first four bones and by 7 for the rest.
            // Starting from 0 with a step of 8, the bone is placed at 0, 8, 16 and so on.
            if (this.inputBlocked && StoreView.introActive && StoreView.activeScreen == StoreView.charactersScreen) {
                if (this.slotU) {
                    CharacterSelectScreen.rootBoneSkin0Alt.setX(this.drawOffset);
                    this.drawOffset += 8;
                }
                else if (this.slotV) {
                    CharacterSelectScreen.rootBoneSkin1.setX(this.drawOffset);
                    this.drawOffset += 8;
                }
                else if (this.slotW) {
                    CharacterSelectScreen.rootBoneSkin2.setX(this.drawOffset);
                    this.drawOffset += 8;
                }
                else if (this.slotX) {
                    CharacterSelectScreen.rootBoneSkin0.setX(this.drawOffset);
                    this.drawOffset += 8;
                }
                else if (this.slotY) {
                    CharacterSelectScreen.rootBoneSkin4.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slotZ) {
                    CharacterSelectScreen.rootBoneSkin5.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot01) {
                    CharacterSelectScreen.rootBoneSkin6.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot02) {
                    CharacterSelectScreen.rootBoneSkin7.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot03) {
                    CharacterSelectScreen.rootBoneSkin8.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot04) {
                    CharacterSelectScreen.rootBoneSkin9.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot05) {
                    CharacterSelectScreen.rootBoneSkin10.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot06) {
                    CharacterSelectScreen.rootBoneSkin11.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot07) {
                    CharacterSelectScreen.rootBoneSkin12.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot08) {
                    CharacterSelectScreen.rootBoneSkin13.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot09) {
                    CharacterSelectScreen.rootBoneSkin14.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot10) {
                    CharacterSelectScreen.rootBoneSkin15.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot11) {
                    CharacterSelectScreen.rootBoneSkin16.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot12) {
                    CharacterSelectScreen.rootBoneSkin17.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot13) {
                    CharacterSelectScreen.rootBoneSkin18.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot14) {
                    CharacterSelectScreen.rootBoneSkin19.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot15) {
                    CharacterSelectScreen.rootBoneSkin20.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot16) {
                    CharacterSelectScreen.rootBoneSkin21.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot17) {
                    CharacterSelectScreen.rootBoneSkin22.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot18) {
                    CharacterSelectScreen.rootBoneSkin23.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot19) {
                    CharacterSelectScreen.rootBoneSkin24.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot20) {
                    CharacterSelectScreen.rootBoneSkin25.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot21) {
                    CharacterSelectScreen.rootBoneSkin25.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot22) {
                    CharacterSelectScreen.rootBoneSkin3.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot23) {
                    CharacterSelectScreen.rootBoneSkin3Alt.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot24) {
                    CharacterSelectScreen.rootBoneSkin3Alt2.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot25) {
                    CharacterSelectScreen.bone8Skin0.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot26) {
                    CharacterSelectScreen.bone8Skin1.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot27) {
                    CharacterSelectScreen.bone8Skin2.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot28) {
                    CharacterSelectScreen.bone8Skin3.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot29) {
                    CharacterSelectScreen.bone8Skin4.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                else if (this.slot30) {
                    CharacterSelectScreen.bone8Skin5.setX(this.drawOffset);
                    this.drawOffset += 7;
                }
                // A bone past its limit ends the intro, whether or not it is the one moving. Most
                // limits are screenWidth, a few are lower. With screenWidth 1280, rootBoneSkin2
                // stops at 1180, which a step of 8 from 0 reaches on the 149th frame at 1184. An
                // exception thrown by this test is swallowed and the intro keeps running.
                try {
                    // once a character has moved past its end position the intro is over
                    if (CharacterSelectScreen.rootBoneSkin0Alt.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin1.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin2.getX() >= GameManager.screenWidth - 100 || CharacterSelectScreen.rootBoneSkin0.getX() >= GameManager.screenWidth - 150
                            || CharacterSelectScreen.rootBoneSkin4.getX() >= GameManager.screenWidth - 250 || CharacterSelectScreen.rootBoneSkin5.getX() >= GameManager.screenWidth - 205 || CharacterSelectScreen.rootBoneSkin6.getX() >= GameManager.screenWidth
                            || CharacterSelectScreen.rootBoneSkin7.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin8.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin9.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin10.getX() >= GameManager.screenWidth
                            || CharacterSelectScreen.rootBoneSkin11.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin12.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin13.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin14.getX() >= GameManager.screenWidth
                            || CharacterSelectScreen.rootBoneSkin15.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin16.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin17.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin18.getX() >= GameManager.screenWidth
                            || CharacterSelectScreen.rootBoneSkin19.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin20.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin21.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin25.getX() >= GameManager.screenWidth
                            || CharacterSelectScreen.rootBoneSkin3.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin3Alt.getX() >= GameManager.screenWidth || CharacterSelectScreen.rootBoneSkin3Alt2.getX() >= GameManager.screenWidth || CharacterSelectScreen.bone8Skin0.getX() >= GameManager.screenWidth
                            || CharacterSelectScreen.bone8Skin1.getX() >= GameManager.screenWidth || CharacterSelectScreen.bone8Skin2.getX() >= GameManager.screenWidth || CharacterSelectScreen.bone8Skin3.getX() >= GameManager.screenWidth || CharacterSelectScreen.bone8Skin4.getX() >= GameManager.screenWidth
                            || CharacterSelectScreen.bone8Skin5.getX() >= GameManager.screenWidth) {
                        // Ending the intro unblocks input before handing on by game mode: 601
                        // requests scene 204, and 602 sets pendingCareerStart and starts a career
                        // level. The return skips the scroll clamp and popup resize for this
                        // frame.
                        StoreView.introActive = false;
                        this.inputBlocked = false;
                        this.slotU = false;
                        this.slotV = false;
                        this.slotW = false;
                        this.slotX = false;
                        this.slotY = false;
                        this.slotZ = false;
                        this.slot01 = false;
                        this.slot02 = false;
                        this.slot03 = false;
                        this.slot04 = false;
                        this.slot05 = false;
                        this.slot06 = false;
                        this.slot07 = false;
                        this.slot08 = false;
                        this.slot09 = false;
                        this.slot10 = false;
                        this.slot11 = false;
                        this.slot12 = false;
                        this.slot13 = false;
                        this.slot14 = false;
                        this.slot15 = false;
                        this.slot16 = false;
                        this.slot21 = false;
                        this.slot22 = false;
                        this.slot23 = false;
                        this.slot24 = false;
                        this.slot25 = false;
                        this.slot26 = false;
                        this.slot27 = false;
                        this.slot28 = false;
                        this.slot29 = false;
                        this.slot30 = false;
                        if (GameScreen.gameMode == 601) {
                            Game.requestScene(204);
                        }
                        else if (GameScreen.gameMode == 602) {
                            Game.pendingCareerStart = true;
                            MenuView.startCareerLevel();
                        }
                        return;
                    }
                }
                catch (Exception ex) {}
            }
        }
        else {
            // Hub phase. The stage animates, auto-scroll sends a press 10 pixels further each
            // frame, and the cards restart and are pulled back from the screen edges.
            this.stage.update();
            if (StoreView.scrollingForward) {
                onTouchDown(StoreView.touchHold.pressedId, StoreView.scrollOffset += 10, 0);
            }
            else if (StoreView.scrollingBack) {
                onTouchDown(StoreView.touchHold.pressedId, StoreView.scrollOffset -= 10, 0);
            }
            final AnimatedButton[] menuItems = this.menuItems;
            for (int length = menuItems.length, i = 0; i < length; ++i) {
                menuItems[i].onStart();
                // clampButtons runs once per card inside this loop, so with three cards the row
                // can move 3 pixels in a frame.
                this.clampButtons(this.menuItems);
            }
        }
        // Relies on initScreen having created touchHold. clampScroll with factor 0.1 runs only
        // while pressedId is 9999, never while a pointer holds the row.
        if (StoreView.touchHold.pressedId == 9999 && this.menuItems != null) {
            StoreView.touchHold.clampScroll(this.menuItems, 0.1f);
        }
        if (this.popup != null && this.popup.isVisible()) {
            this.popup.resize();
        }
    }
    
    @Override
    public void onEvent(final int id, final String message) {
    }
    
    /**
     * Returns the hub cards to state 0, restarts them and rebuilds the hitboxes. switchScreen
     * calls this when it is given no screen.
     */
    public void refreshButtons() {
        if (this.menuItems != null) {
            final AnimatedButton[] menuItems = this.menuItems;
            for (int length = menuItems.length, i = 0; i < length; ++i) {
                final AnimatedButton animatedButton = menuItems[i];
                animatedButton.setState(0);
                animatedButton.onStart();
            }
        }
        this.hideScreen(StoreView.activeScreen);
    }
    
    /**
     * Screen ids 1, 2 and 5 line up with card ids -1, -2 and -5. The star-pack screen is built
     * only outside fast play; in fast play starPacksScreen keeps its previous value. touchHold is
     * rebuilt on each call.
     */
    public final void createScreens() {
        StoreView.charactersScreen = new CharacterSelectScreen(1, this);
        StoreView.powerUpsScreen = new PowerUpScreen(2, this);
        StoreView.utilitiesScreen = new UtilitiesScreen(5, this);
        if (!Game.fastPlayEnabled) {
            StoreView.starPacksScreen = new FruitPackScreen(6, this);
        }
        StoreView.touchHold = new CharacterSelectScreen(-1, this);
    }
    
    /**
     * The order of steps matters. Skeletons load before the stage that uses them, the stage exists
     * before findBones, the bones are found before the cards that read them, and the back button
     * is built only after its texture. With introActive set, it opens the character screen and
     * returns, skipping the hold reset and the back-button scale.
     */
    public final void initScreen() {
        loadSkeletons();
        this.loadProgressTarget = 10;
        this.createScreens();
        this.loadProgressTarget = 40;
        (this.stage = new SpineActor(null, StoreView.shopAtlas, StoreView.shopSkeleton)).skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        this.loadCategoryTextures();
        this.loadProgressTarget = 50;
        final float halfWidth = this.backButtonTexture.getWidth() / 2;
        final float halfHeight = this.backButtonTexture.getHeight() / 2;
        final Bitmap2 backButtonTexture = this.backButtonTexture;
        StoreView.backButton = SpriteActor.createSingleSized(7, halfWidth, halfHeight, backButtonTexture, backButtonTexture.getWidth() * 2.0f, this.backButtonTexture.getHeight() * 2.0f);
        // At 1280 by 720, the panel sits at (1024, 50); the int cast drops the fraction of 50.4.
        StoreView.scrollPanel = SpriteActor.createAnimated(8, (int)(GameManager.screenWidth * 0.8f), (int)(GameManager.screenHeight * 0.07f), this.fruitPlusTextures);
        if (Game.fastPlayEnabled) {
            StoreView.scrollPanel.nextFrame();
        }
        this.findBones();
        this.loadProgressTarget = 60;
        this.createCategoryButtons();
        this.loadProgressTarget = 80;
        AbstractScreen.ensurePopupLoaded();
        this.loadProgressTarget = 100;
        if (StoreView.introActive) {
            switchScreen(StoreView.charactersScreen);
            return;
        }
        StoreView.touchHold.pressedId = 9999;
        StoreView.backButton.setScaleX(0.5f);
    }
    
    /**
     * Nudges every card 1 pixel toward the centre when the selected node is in the outer 15
     * percent on either side. With screenWidth 1280, an X above 1088 shifts the row left and an X
     * below 192 shifts it right. With no selection it does nothing.
     */
    public void clampButtons(final AnimatedButton[] array) {
        if (SelectionManager.getSelected() != null) {
            if (SelectionManager.getSelectedNode().getX() > GameManager.screenWidth * 0.85f) {
                for (int length = array.length, i = 0; i < length; ++i) {
                    array[i].translate(-1.0f, 0.0f);
                }
            }
            if (SelectionManager.getSelectedNode().getX() < GameManager.screenWidth * 0.15f) {
                for (int length2 = array.length, j = 0; j < length2; ++j) {
                    array[j].translate(1.0f, 0.0f);
                }
            }
        }
    }
    
    /** Leaves the current screen's state: the hitboxes are rebuilt for what is shown. */
    public void exitView() {
        this.hideScreen(StoreView.activeScreen);
    }

    /**
     * Rebuilds the hitbox registry from scratch. A visible popup takes over through onShow;
     * otherwise the cards are tracked from last to first, so menuItems[0] is tracked last, and the
     * scroll panel follows.
     */
    public void hideScreen(final AbstractScreen abstractScreen) {
        HitboxTracker.clearAll();
        if (this.popup != null && this.popup.isVisible()) {
            this.popup.onShow();
        }
        else {
            if (this.menuItems != null) {
                for (int i = this.menuItems.length - 1; i >= 0; --i) {
                    HitboxTracker.trackAndSelect(this.menuItems[i], true);
                }
            }
            HitboxTracker.trackItem(StoreView.scrollPanel);
        }
    }
    
    /**
     * Maps the confirmed sprite's id to a screen field. A null field sends switchScreen down the
     * return-to-hub path. Other ids change nothing, and true is returned in every case.
     */
    @Override
    public boolean onConfirm(final SpriteActor spriteActor) {
        Log2.printRaw("Clicked " + spriteActor.toString());
        switch (spriteActor.getId()) {
            case -6: {
                switchScreen(StoreView.starPacksScreen);
                break;
            }
            case -5: {
                switchScreen(StoreView.utilitiesScreen);
                break;
            }
            case -4: {
                switchScreen(StoreView.coinsScreen);
                break;
            }
            case -3: {
                switchScreen(StoreView.boostersScreen);
                break;
            }
            case -2: {
                switchScreen(StoreView.powerUpsScreen);
                break;
            }
            case -1: {
                switchScreen(StoreView.charactersScreen);
                break;
            }
        }
        return true;
    }
    
    @Override
    public void onCount(final int count) {
    }
    
    /**
     * With no screen open, it requests scene 210, the same number as index. Otherwise it closes
     * and reopens the current screen through switchScreen.
     */
    @Override
    public void onChange(final int value) {
        if (StoreView.activeScreen == null) {
            Game.requestScene(210);
        }
        else {
            switchScreen(StoreView.activeScreen);
        }
    }
    
    @Override
    public void onComplete() {
    }
    
    @Override
    public boolean onCancel(final SpriteActor spriteActor) {
        return false;
    }
    
    @Override
    public void onResult(final int id, final float value, final String message) {
    }
    
    /**
     * Tears the store down. Each atlas is disposed before its field and skeleton data are nulled,
     * the screens are reset and dropped, and instance is cleared so that setOverlay does nothing
     * afterwards. ResourceDisposer then handles this object's own fields, and the null tests let
     * every step run even for parts that never loaded.
     */
    @Override
    public void onResume() {
        if (Game.levelLocked) {
            SelectionManager.bounds.setRange(GameManager.screenWidth);
        }
        if (AbstractScreen.popupAtlas != null) {
            AbstractScreen.popupAtlas.dispose();
        }
        AbstractScreen.popupAtlas = null;
        AbstractScreen.popupSkeleton = null;
        if (ProductCard.atlas != null) {
            ProductCard.atlas.dispose();
        }
        ProductCard.atlas = null;
        ProductCard.skeletonData = null;
        if (GameAssets.starsAtlas != null) {
            GameAssets.starsAtlas.dispose();
        }
        GameAssets.starsAtlas = null;
        GameAssets.starsSkeleton = null;
        if (StoreView.backgroundTexture != null) {
            StoreView.backgroundTexture.dispose();
        }
        StoreView.backgroundTexture = null;
        if (StoreView.shopAtlas != null) {
            StoreView.shopAtlas.dispose();
        }
        StoreView.shopAtlas = null;
        StoreView.shopSkeleton = null;
        if (StoreView.paletteAtlas != null) {
            StoreView.paletteAtlas.dispose();
        }
        StoreView.paletteAtlas = null;
        StoreView.paletteSkeleton = null;
        // The active screen is reset first, then each named screen; the fields are nulled only
        // after all the resets.
        if (StoreView.activeScreen != null) {
            StoreView.activeScreen.reset();
        }
        if (StoreView.charactersScreen != null) {
            StoreView.charactersScreen.reset();
        }
        if (StoreView.powerUpsScreen != null) {
            StoreView.powerUpsScreen.reset();
        }
        if (StoreView.boostersScreen != null) {
            StoreView.boostersScreen.reset();
        }
        if (StoreView.coinsScreen != null) {
            StoreView.coinsScreen.reset();
        }
        if (StoreView.utilitiesScreen != null) {
            StoreView.utilitiesScreen.reset();
        }
        if (StoreView.starPacksScreen != null) {
            StoreView.starPacksScreen.reset();
        }
        StoreView.starPacksScreen = null;
        StoreView.utilitiesScreen = null;
        StoreView.coinsScreen = null;
        StoreView.boostersScreen = null;
        StoreView.powerUpsScreen = null;
        StoreView.charactersScreen = null;
        StoreView.activeScreen = null;
        if (StoreView.backButton != null) {
            StoreView.backButton.reset();
        }
        StoreView.backButton = null;
        if (this.starBlockTexture != null) {
            this.starBlockTexture.dispose();
        }
        this.starBlockTexture = null;
        StoreView.instance = null;
        StoreView.decorSprite27 = null;
        StoreView.decorSprite26 = null;
        StoreView.decorSprite25 = null;
        StoreView.decorSprite24 = null;
        StoreView.decorSprite23 = null;
        StoreView.decorSprite22 = null;
        StoreView.decorSprite21 = null;
        StoreView.decorSprite20 = null;
        StoreView.decorSprite19 = null;
        StoreView.decorSprite18 = null;
        StoreView.decorSprite17 = null;
        StoreView.decorSprite16 = null;
        StoreView.decorSprite15 = null;
        StoreView.decorSprite14 = null;
        StoreView.decorSprite13 = null;
        StoreView.decorSprite12 = null;
        StoreView.decorSprite11 = null;
        StoreView.decorSprite10 = null;
        StoreView.decorSprite09 = null;
        StoreView.decorSprite08 = null;
        StoreView.decorSprite07 = null;
        StoreView.decorSprite06 = null;
        StoreView.decorSprite05 = null;
        StoreView.decorSprite04 = null;
        StoreView.decorSprite03 = null;
        StoreView.decorSprite02 = null;
        StoreView.decorSprite01 = null;
        if (PurchasePopup.popupAtlas != null) {
            PurchasePopup.popupAtlas.dispose();
        }
        PurchasePopup.popupAtlas = null;
        PurchasePopup.popupSkeleton = null;
        if (AssetScene.atlas != null) {
            AssetScene.atlas.dispose();
        }
        AssetScene.atlas = null;
        AssetScene.skeletonData = null;
        if (StoreView.storeFontAtlas != null) {
            StoreView.storeFontAtlas.dispose();
        }
        StoreView.storeFontAtlas = null;
        StoreView.storeSkeleton = null;
        ResourceDisposer.disposeFields(this, null, false);
    }
    
    /**
     * Priority is popup, overlay, open screen, then the first category card; the result is null
     * when no cards exist yet.
     */
    @Override
    public Object getPayload() {
        if (this.popup != null && this.popup.isVisible()) {
            return this.popup.getBoxName();
        }
        if (this.overlayScreen != null) {
            return this.overlayScreen.currentTarget();
        }
        if (StoreView.activeScreen != null) {
            return StoreView.activeScreen.getCurrent();
        }
        if (this.menuItems != null) {
            return this.menuItems[0];
        }
        return null;
    }
    
    @Override
    public void onClick(final int x, final int y) {
    }
    
    @Override
    public void onKeyDown(final int keyCode) {
    }
    
    /**
     * A key release goes to the open screen's onResume. On the hub, it ends auto-scroll by sending
     * one last press at scrollOffset and clearing both flags.
     */
    @Override
    public void onKeyUp(final int keyCode) {
        if (StoreView.activeScreen != null) {
            StoreView.activeScreen.onResume(keyCode);
        }
        else if ((StoreView.scrollingBack || StoreView.scrollingForward) && !GameManager.ready) {
            onTouchDown(StoreView.touchHold.pressedId, StoreView.scrollOffset, 0);
            StoreView.scrollingBack = false;
            StoreView.scrollingForward = false;
        }
    }
    
    /**
     * Back-press priority: the popup's exit animation, closing the overlay, exiting the open
     * screen, then a synthetic tap 5 pixels inside the back button. That tap goes through
     * onTouchDragged with pointer -1, so it runs the same save and scene request as a real tap.
     */
    @Override
    public void onBack() {
        if (this.popup != null && this.popup.isVisible()) {
            this.popup.playExit();
            return;
        }
        if (this.overlayScreen != null) {
            setOverlay(null);
            HitboxTracker.flushPending();
        }
        else if (StoreView.activeScreen != null) {
            StoreView.activeScreen.exitAll();
        }
        else if (StoreView.backButton != null) {
            this.onTouchDragged(-1, (int)StoreView.backButton.getPosX() + 5, (int)StoreView.backButton.getPosY() + 5);
        }
    }
    
    /**
     * Ignored while an overlay is open. Only the pair width 2 and height 0 has an effect, and it
     * opens the star-pack screen.
     */
    @Override
    public void onResize(final int width, final int height) {
        if (this.overlayScreen != null) {
            return;
        }
        if (width == 2 && height == 0) {
            switchScreen(StoreView.starPacksScreen);
        }
    }
    
    @Override
    public void renderBackground(final PolygonSpriteBatch polygonSpriteBatch) {
    }
    
    /**
     * Draws back to front: the background, then either the loading bar, the open screen with its
     * intro decor, or the hub stage and cards. The overlay, scroll panel and balance come next,
     * and the popup comes last so it covers everything.
     */
    @Override
    public void renderForeground(final PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap2.clearScreen();
        Bitmap2.drawAt(polygonSpriteBatch, StoreView.backgroundTexture, 0, 0);
        if (StoreView.loadState == this.defaultLoadState) {
            MenuView.drawCenteredText(polygonSpriteBatch, "PLEASE WAIT ");
            // Progress advances here, once per drawn frame rather than in update, by 2 until it
            // meets the target.
            if (this.loadProgress < this.loadProgressTarget) {
                this.loadProgress += 2;
            }
            Bitmap2.draw(polygonSpriteBatch, this.loadingBar, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.8f - this.loadingBar.getHeight() / 2);
            // The filled width is (int)(screenWidth * 0.7 - 4) * loadProgress / 100 in integer
            // math; at screenWidth 1280 and progress 50, that is 892 * 50 / 100 = 446 pixels. The
            // fill starts 8 pixels right of and 4 pixels below the bar's corner and is 10 pixels
            // high.
            Bitmap2.drawRectAlpha(polygonSpriteBatch, (int)(GameManager.screenWidth * 0.1f + 8.0f), (int)(GameManager.screenHeight * 0.8f - this.loadingBar.getHeight() / 2 + 4.0f), (int)(GameManager.screenWidth * 0.7f - 4.0f) * this.loadProgress / 100, 10, 168, 255, 246, 255);
            return;
        }
        if (GameManager.ready) {
            StoreView.backButton.renderDebug(polygonSpriteBatch);
        }
        if (StoreView.activeScreen != null) {
            if (CharacterSelectScreen.pendingReset) {
                PlatformService.onHookB();
            }
            StoreView.activeScreen.render(polygonSpriteBatch);
            // Draw order sets the overlap: each later call draws over the earlier ones, so
            // decorSprite07 ends on top. All nine sprites must be set whenever the intro is
            // active.
            if (StoreView.introActive) {
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite03.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite02.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite06.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite05.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite04.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite01.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite09.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite08.skeleton);
                SpineActor.render(polygonSpriteBatch, StoreView.decorSprite07.skeleton);
            }
        }
        else {
            SpineActor.render(polygonSpriteBatch, this.stage.skeleton);
            final AnimatedButton[] menuItems = this.menuItems;
            for (int length = menuItems.length, i = 0; i < length; ++i) {
                menuItems[i].renderDebug(polygonSpriteBatch);
            }
        }
        if (this.overlayScreen != null) {
            this.overlayScreen.render(polygonSpriteBatch);
        }
        if (!StoreView.introActive) {
            StoreView.scrollPanel.renderDebug(polygonSpriteBatch);
            Wallet.drawBalance(polygonSpriteBatch, StoreView.storeFont, null, 0.8f, 1.3f);
        }
        if (this.popup != null && this.popup.isVisible()) {
            this.popup.render(polygonSpriteBatch);
        }
    }
    
    static {
        // The hashes are computed once at class load. stateNames lists coming, default and going,
        // has no entry for default2, and ends with null.
        comingState = PlatformService.hashString("coming");
        defaultState = PlatformService.hashString("default");
        default2State = PlatformService.hashString("default2");
        goingState = PlatformService.hashString("going");
        stateNames = new String[] { "coming", "default", "going", null };
        StoreView.showDebug = false;
    }
}
