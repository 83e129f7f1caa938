/*
 * Holds, as static fields, the textures, atlases, Spine skeleton data, sprite actors and screen
 * positions that the gameplay screens draw with, and loads, lays out and releases them. Loader
 * methods read image files and atlas/JSON pairs into the fields, often skipping work when a guard
 * field is already non-null. Layout methods then compute Point3 positions from the loaded
 * textures' sizes, so each layout call must follow the loader whose textures it measures;
 * loadGameplayAssets runs that sequence for the pause, game-over, clear-screen and control
 * layouts. Brake and tilt button positions round-trip through Settings2 as "x,y" strings. Release
 * goes through the dispose helpers, resetAssets and unloadAssets, which dispose some objects and
 * set fields back to null so later loader calls build them again.
 */
package app.game;

import app.core.Bitmap2;
import app.core.Log2;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.SpineActor;
import app.core.SpriteFrame;
import app.gameplay.GameConfig;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import game.BitmapFont;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import game.SpineAsset;
import game.SpriteActor;

public abstract class GameAssets {

    /**
     * Row and column anchors for the clear-screen and HUD layouts, with the y rows taken from
     * Game.scaleX and the x columns from Game.scaleY. They are computed once when the class loads,
     * layoutClearScreen rewrites topRowY, and resetAssets recomputes all seven with the same
     * arguments, so any change to an initializer here has to be repeated there.
     */
    public static int topRowY = Game.scaleX(35.41f);
    public static int midRowY = Game.scaleX(50);

    public static int leftX = Game.scaleY(35);
    public static int centerX = Game.scaleY(50);
    public static int rightX = Game.scaleY(65);

    /**
     * The two outer columns: layoutClearScreen centres the yourTime and best labels and the lower
     * button points on them, and layoutTopButtons recentres the lower text on them.
     */
    public static int leftEdgeX = Game.scaleY(15);
    public static int rightEdgeX = Game.scaleY(85);


    /**
     * Pause-screen and HUD images. Most are filled by loadPauseTextures and measured by
     * layoutPause; timerTexture and the silhouette images are loaded by loadGameplayTextures
     * instead.
     */
    public static Bitmap2 controlButtonTexture, pauseBgTexture, backButtonTexture,
            resetTexture, accIconTexture, levelStarSilhouetteTexture, kmhSilhouetteTexture,
            kmhSilhouetteExtensionTexture, timerTexture, rewardSilhouetteTexture;

    /**
     * Atlases behind the skeleton data below. Each loader builds its SkeletonJson from the atlas,
     * so the regions that skeleton data refers to come from that atlas, and disposing the atlas
     * takes its textures away from the data.
     */
    public static TextureAtlas powerUpAtlas, vfxAtlas, spawnAtlas, freezeTimeAtlas, checkpointAtlas,
            keyboardAtlas, watchAdAtlas, aiFreezeAtlas, menuAtlas, dialogAtlas, starsAtlas, sniperMarkerAtlas;


    /**
     * Single images for the race, clear, game-over and tutorial screens. Several of these names
     * are aliases: after loadClearScreen or loadNewClearScreen, winIconTexture and
     * winBannerTexture hold the same object as winTexture, and loseIconTexture and
     * loseBannerTexture the same object as loseTexture.
     */
    public static Bitmap2 lapBgTexture, tutorialSplashTexture, quickMedalTexture, stuntTexture, stuntTexture2,
            leftTiltTexture, rightTiltTexture, leftTiltTexture2, rightTiltTexture2,
            lifeTexture, pauseTexture, nitroTexture, nitro1Texture, winBannerTexture,
            loseBannerTexture, loseIconTexture, winIconTexture, smallStarTexture, smallStarLoseTexture,
            clearBgTexture, clearedTextTexture, yourTimeTexture, bestTexture, loseTexture,
            winTexture, clearRestartTexture, clearNextTexture, clearScreenBgTexture, gameOverNameTexture,
            gameOverScoreTexture, showRankTexture, postOnFbTexture, gameOverQuitTexture,
            gameOverRestartTexture, popUpTiltTexture, loadingTouchTexture, popUpStuntTexture,
            timeBgTexture, tutBoostTexture, tutStuntTexture, tutTiltLeftTexture,
            tutTiltRightTexture, nitroCircleTexture, nitrousBoxTexture, nitrousTexture,
            jumpStuntNameTexture, pauseResumeTexture, pauseRestartTexture,
            pauseQuitTexture, pauseBoyTexture, pauseMusicOffTexture, pauseMusicOnTexture,
            pauseSfxOffTexture, pauseSfxOnTexture, pauseVibrateOnTexture, pauseVibrateOffTexture,
            warningTexture, totalCoinsTexture, nitroBarTexture, progressionBarTexture, progressionHeadTexture,
            circularNitroContainerTexture, circularNitroFillTexture, spareTexture;

    /**
     * Image arrays for level objects. The bumper, dirt, start and end arrays are filled by
     * loadLevelTextures according to the object codes of the level, each with one entry;
     * nitroFlameTextures holds the four flame frames loaded by loadGameplayTextures.
     */
    public static Bitmap2[] startpointTextures, endpointTextures, lapTextures, brownBumperUpperTextures,
            brownBumperLowerTextures, redBumperUpperTextures, redBumperLowerTextures,
            blackBumperUpperTextures, blackBumperLowerTextures, dirtTextures,
            oliveBumperUpperTextures, oliveBumperLowerTextures, grayBumperUpperTextures,
            grayBumperLowerTextures, iceBumperUpperTextures, iceBumperLowerTextures,
            greenBumperUpperTextures, greenBumperLowerTextures, nitroFlameTextures;

    /**
     * Screen positions. Most come in pairs: a resting point and an offset point displaced by a
     * full screen height, a third of it, or a screen width, giving each element a shown place and
     * a place away from it. Most are created by the layout methods and set back to null by
     * resetAssets and unloadAssets.
     */
    public static Point3 pausePosition, tutorialPosition, tutorialOffsetPosition, backButtonPosition,
            resetPosition, clearNextPosition, clearNextOffsetPosition, clearNextAltPosition,
            clearNextAltOffsetPosition, clearRestartAltPosition, clearRestartAltOffsetPosition,
            clearLeftPosition, clearLeftOffsetPosition, clearRightPosition, clearRightOffsetPosition,
            hudLeftPosition, hudLeftOffsetPosition, hudMiddlePosition, hudMiddleOffsetPosition,
            hudRightPosition, hudRightOffsetPosition, nitroBarPosition, nitroBarOffsetPosition,
            startPosition, startHiddenPosition, clearedTextPosition, clearedTextOffsetPosition,
            yourTimePosition, yourTimeOffsetPosition, leftLowerButtonPosition, leftLowerOffsetPosition,
            bestTimePosition, bestTimeOffsetPosition, rightLowerButtonPosition, rightLowerOffsetPosition,
            gameOverStartPosition, gameOverStartHiddenPosition, gameOverNamePosition,
            gameOverNameOffsetPosition, nameTextPosition, nameTextOffsetPosition, gameOverScorePosition,
            gameOverScoreOffsetPosition, scoreTextPosition, scoreTextOffsetPosition, postOnFbPosition,
            postOnFbOffsetPosition, showRankPosition, showRankOffsetPosition, gameOverRestartPosition,
            gameOverRestartOffsetPosition, gameOverQuitPosition, gameOverQuitOffsetPosition,
            topHiddenPosition, tiltRightCenterPosition, tiltPosition, tiltMirrorPosition, scaledTiltPosition,
            pauseResumePosition, pauseResumeOffsetPosition, pauseRestartPosition, coinsOffsetPosition,
            pauseQuitPosition, pauseQuitOffsetPosition, pauseBoyPosition, pauseBoyOffsetPosition,
            pauseMusicPosition, pauseMusicOffsetPosition, pauseSfxPosition, pauseSfxOffsetPosition,
            pauseVibratePosition, pauseVibrateOffsetPosition, controlButtonPosition, controlButtonOffsetPosition,
            stuntPosition, leftTiltPosition, rightTiltPosition, brakeButtonPosition, tiltLeftButtonPosition,
            tiltRightButtonPosition, tiltLeftCenterPosition, tiltRightCenterPosition2, stuntButtonPosition,
            nitroTexturePosition, nitroSecondaryPosition, nitroFlamePosition, nitroFlameOffsetPosition,
            nitrousBoxPosition, kmhPosition, timerPosition;

    /**
     * triButtonPositions and triButtonOffsetPositions hold three entries laid out left, middle and
     * right by layoutClearScreen; obstaclePositions holds the four entries made by
     * layoutControlPositions.
     */
    public static Point3[] triButtonPositions, triButtonOffsetPositions, obstaclePositions;

    /**
     * Frame sequences loaded through SpriteFrame.loadSprites. The confetti arrays are filled by
     * loadConfetti and set back to null by clearConfettiTextures; jumpEffectTextures and
     * tileMapTiles are released by disposeGameTextures.
     */
    public static SpriteFrame[] jumpEffectTextures, tileMapTiles, confettiOrangeCircleTextures, confettiRedCircleTextures,
            confettiYellowCircleTextures, confettiBlueSquareTextures, confettiGreenSquareTextures, confettiPinkSquareTextures,
            confettiOrangeSquareTextures, confettiRedSquareTextures, confettiGroupTextures, confettiSparkleTextures, confettiBurstTextures;

    /**
     * Skeleton data read from atlas and JSON pairs. tutorialSpine is filled by loadSpawnSkeleton
     * from the Spawn folder; the tutorial loader builds tutorialSpineActor rather than writing
     * this field.
     */
    public static SkeletonData powerUpSkeleton, sniperMarkerSkeleton, starsSkeleton, checkpointSkeleton, vfxSkeleton,
            tutorialSpine, freezeTimeSkeleton, keyboardSkeleton, aiFreezeSkeleton, menuSkeleton, dialogSkeleton, watchAdSkeleton;

    /**
     * Both are set by layoutControlPositions and zeroed by resetAssets; rightCenterX is the x on
     * which the nitro images, the nitrous box and the obstacle points are centred.
     */
    public static int rowGap, rightCenterX;
    /**
     * Created by loadCloudSyncSkeleton and released through disposeCloudSyncAnimation; neither
     * resetAssets nor unloadAssets touches it.
     */
    public static SpineAsset cloudSyncAnimation;


    /**
     * Buttons built in loadGameplayTextures with SpriteActor.createSingle, passing 1 for life, 2
     * for nitro, 3 for freeze and 4 for missile as the first argument. missileButton is created
     * only when Game.missileLoading is set at load time.
     */
    public static SpriteActor lifeButton, nitroButton, missileButton, freezeButton;

    /**
     * Built by loadTutorialSkeleton and placed at the screen centre there; resetAssets sets it
     * back to null.
     */
    public static SpineActor tutorialSpineActor;

    /**
     * Each call builds a new SpineAsset from the cloudSync skeleton at scale 0.35 and stores it in
     * cloudSyncAnimation, replacing any earlier value; disposeCloudSyncAnimation is the matching
     * release.
     */
    public static void loadCloudSyncSkeleton() {
        cloudSyncAnimation = new SpineAsset("Images/GUI/saveYourProgress/cloudSync_skeleton", 0.35f, true);
    }

    public static void loadStarsSkeleton() {
        // The null check on starsAtlas makes repeat calls do nothing. resetAssets clears
        // starsAtlas and starsSkeleton, which is what lets the next call read both again.
        if (starsAtlas == null) {
            starsAtlas = Bitmap2.loadAtlas("Images/GUI/storeScreen/stars/" +
                    "skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(starsAtlas);
            // Spine applies the SkeletonJson scale while reading, so setScale has to come before
            // readSkeletonData; 0.4 shrinks bone positions and attachment sizes to 40 percent of
            // the exported values. The other skeleton loaders follow the same order with their own
            // scale.
            json.setScale(0.4f);
            starsSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/stars/" +
                    "skeleton" + ".json"));
        }
    }

    /**
     * No guard: every call loads the Spawn atlas again and overwrites spawnAtlas and tutorialSpine
     * at scale 0.3. resetAssets and unloadAssets dispose spawnAtlas and clear both fields
     * together.
     */
    public static void loadSpawnSkeleton() {
        spawnAtlas = Bitmap2.loadAtlas("Images/GameObjects/Spawn/" +
                "skeleton" + ".atlas");
        SkeletonJson json = new SkeletonJson(spawnAtlas);
        json.setScale(0.3f);
        tutorialSpine = json.readSkeletonData(Gdx.files.internal("Images/GameObjects/Spawn/" +
                "skeleton" + ".json"));
    }

    /**
     * Loads the tile frames under Maps/64x64 into tileMapTiles; disposeGameTextures releases them
     * with SpriteFrame.disposeAll and both cleanup methods null the field.
     */
    public static void loadTileMap() {
        Log2.printRaw("loading Tile Map");
        tileMapTiles = SpriteFrame.loadSprites("Maps/64x64");

    }

    /**
     * Loads the four tutorial button images. None of the dispose, reset or unload methods in this
     * class dispose or clear these four fields.
     */
    public static void loadTutorialButtons() {
        tutBoostTexture = new Bitmap2("tutButtons/boost", true);
        tutStuntTexture = new Bitmap2("tutButtons/stunt", true);
        tutTiltLeftTexture = new Bitmap2("tutButtons/tilt_left", true);
        tutTiltRightTexture = new Bitmap2("tutButtons/tilt_right", true);
    }

    public static void loadTutorialSkeleton() {
        String directory, jsonDir, atlasDir;
        // The sprint-tutorial folder is chosen when either Game.loopingMusic or
        // Settings2.sprintTutorials is set. Only the folder changes, so both folders must contain
        // files named exactly skeleton.json and skeleton.atlas.
        if(Game.loopingMusic || Settings2.sprintTutorials){
            directory = "Images/GameObjects/tutorial/vfxSprintTutorials/";
        }else {
            directory = "Images/GameObjects/tutorial/";
        }
        jsonDir = directory + "skeleton.json";
        atlasDir = directory + "skeleton.atlas";
        // The actor is built at scale 1.0 with null as its last argument, then its skeleton is
        // placed at half the screen width and half the screen height; a 1280 by 720 screen puts it
        // at (640, 360).
        tutorialSpineActor = new SpineActor(atlasDir, jsonDir, 1.0f, null);
        tutorialSpineActor.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    /**
     * No guard: every call reloads the VFX atlas and reads the skeleton at scale 0.3.
     * loadGameObjectSkeletons calls it only when PlatformService.isPaid() is false, so vfxSkeleton
     * stays null otherwise.
     */
    public static void loadVfxSkeleton() {
        vfxAtlas = Bitmap2.loadAtlas("Images/GameObjects/VFX/" +
                "skeleton" + ".atlas");
        SkeletonJson json = new SkeletonJson(vfxAtlas);
        json.setScale(0.3f);
        vfxSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GameObjects/VFX/" +
                "skeleton" + ".json"));
    }

    /**
     * The dialog box skeleton that the in-game dialogs share. Left null when the build carries no
     * dialog art, since no screen needs it to work.
     */
    public static void loadDialogSkeleton() {
        // Only the JSON file is checked; the atlas is then loaded without its own check, so the
        // two files have to be shipped together.
        if (!Gdx.files.internal("Images/GUI/dialogueBox/skeleton.json").exists()) {
            return;
        }
        dialogAtlas = Bitmap2.loadAtlas("Images/GUI/dialogueBox/skeleton.atlas");
        SkeletonJson json = new SkeletonJson(dialogAtlas);
        // Read at half the exported size; disposeDialogSkeleton disposes the atlas and clears both
        // fields.
        json.setScale(0.5f);
        dialogSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/dialogueBox/skeleton.json"));
    }

    /**
     * No guard: each call reloads the watch-ad atlas and reads the skeleton at a quarter of the
     * exported size. disposeWatchAdSkeleton is the matching release.
     */
    public static void loadWatchAdSkeleton() {
        watchAdAtlas = Bitmap2.loadAtlas("Images/GUI/watchAd/" +
                "skeleton" + ".atlas");
        SkeletonJson json = new SkeletonJson(watchAdAtlas);
        json.setScale(0.25f);
        watchAdSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/watchAd/" +
                "skeleton" + ".json"));
    }

    /**
     * Recentres the three HUD text columns and the two lower columns on the width of the text each
     * will show. Each x is the column anchor minus half the drawn width of
     * MathUtil.formatMinuteSecond applied to a LevelSettings value: text 120 pixels wide at a
     * leftX of 448 gives hudLeftPosition.x 388. Each offset point takes the new x and keeps its
     * own y. layoutClearScreen has to run first, because the position objects read here are
     * created there.
     */
    public static void layoutTopButtons(BitmapFont fontLeft, BitmapFont fontMiddle, BitmapFont fontRight) {

        hudLeftPosition.x = leftX - fontLeft.getWidth(MathUtil.formatMinuteSecond(LevelSettings
                .speed)) / 2;
        hudLeftOffsetPosition.x = hudLeftPosition.x;

        hudMiddlePosition.x = centerX - fontMiddle.getWidth(MathUtil.formatMinuteSecond(LevelSettings
                .height)) / 2;
        hudMiddleOffsetPosition.x = hudMiddlePosition.x;

        hudRightPosition.x = rightX - fontRight.getWidth(MathUtil.formatMinuteSecond(LevelSettings
                .width)) / 2;
        hudRightOffsetPosition.x = hudRightPosition.x;

        // The two lower columns are measured with Game.clearScreenFont rather than with any of the
        // three fonts passed in.
        BitmapFont font = Game.clearScreenFont;
        leftLowerButtonPosition.x = leftEdgeX - font.getWidth(MathUtil.formatMinuteSecond(LevelSettings
                .lives)) / 2;
        leftLowerOffsetPosition.x = leftLowerButtonPosition.x;

        rightLowerButtonPosition.x = rightEdgeX - font.getWidth(MathUtil.formatMinuteSecond(LevelSettings
                .targetTime)) / 2;
        rightLowerOffsetPosition.x = rightLowerButtonPosition.x;
    }

    /**
     * Recentres the score text at Game.scaleY(50) for the real string, replacing the x that
     * layoutGameOver computed from the sample text "Score: 10". Only scoreTextPosition moves;
     * scoreTextOffsetPosition keeps the earlier x.
     */
    public static void layoutScoreText(String formattedScore, BitmapFont font) {
        scoreTextPosition.x = Game.scaleY(50) - font.getWidth(formattedScore) / 2;
    }

    /**
     * A null texture is skipped. The field that held the texture is not cleared, so the caller
     * sets it to null when it must not be drawn or disposed again.
     */
    public static void disposeTexture(Bitmap2 texture) {
        if (texture != null)
            texture.dispose();
    }

    /**
     * A null array is skipped, but each element is disposed without its own null check, so every
     * slot of a non-null array must hold a texture. The arrays built by loadLevelTextures fill
     * their single slot when they are created.
     */
    public static void disposeTextures(Bitmap2[] textures) {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                textures[i].dispose();
            }
        }
    }

    /**
     * Stores each control position as x and y joined by a comma, for example 120.5,340.0, under
     * the keys that loadButtonPositions reads back; the three key names have to match in both
     * methods. The three points must be non-null, which holds between layoutControlPositions and
     * the next reset or unload.
     */
    public static void saveButtonPositions() {
        Log2.printRaw("saving values..");
        Settings2.putString("BrakeButtonPoints", brakeButtonPosition.x + ","
                + brakeButtonPosition.y);
        Settings2.putString("TiltLeftButtonPosition", tiltLeftButtonPosition.x
                + "," + tiltLeftButtonPosition.y);
        Settings2.putString("TiltRightButtonPosition",
                tiltRightButtonPosition.x + "," + tiltRightButtonPosition.y);
        Log2.printRaw("Finished saving values");

    }

    /**
     * Button positions are the only settings this method writes; it delegates to
     * saveButtonPositions.
     */
    public static void saveSettings(){
        saveButtonPositions();
    }

    /**
     * Centres leftTiltTexture2 over leftTiltTexture drawn at p and writes the result to
     * tiltLeftCenterPosition. The centre is p plus half the outer image's size, then half the
     * inner image's size is taken off, with integer halves. With p at (200, 300), an outer image
     * of 100 by 80 and an inner image of 61 by 50: centre (250, 340), rx / 2 = 30, so the result
     * is (220, 315).
     */
    public static void centerBrakeButton(Point3 p) {
        float px = p.x + leftTiltTexture.getWidth() / 2;
        float py = p.y + leftTiltTexture.getHeight() / 2;
        int rx = leftTiltTexture2.getWidth();
        int ry = leftTiltTexture2.getHeight();
        float lx = px - rx / 2;
        float ly = py - ry / 2;
        tiltLeftCenterPosition.setPosition(lx, ly);
    }
    /**
     * Same centring as centerBrakeButton, placing rightTiltTexture2 over rightTiltTexture drawn at
     * p and writing to tiltRightCenterPosition2, which must already exist.
     */
    public static void centerRightTiltButton(Point3 p) {
        float px = p.x + rightTiltTexture.getWidth() / 2;
        float py = p.y + rightTiltTexture.getHeight() / 2;
        int rx = rightTiltTexture2.getWidth();
        int ry = rightTiltTexture2.getHeight();
        float lx = px - rx / 2;
        float ly = py - ry / 2;
        tiltRightCenterPosition2.setPosition(lx, ly);
    }

    /**
     * Same centring again, placing stuntTexture2 over stuntTexture drawn at p and writing to
     * stuntButtonPosition; layoutControlPositions passes brakeButtonPosition as p.
     */
    public static void centerStuntButton(Point3 p) {
        float px = p.x + stuntTexture.getWidth() / 2;
        float py = p.y + stuntTexture.getHeight() / 2;
        int rx = stuntTexture2.getWidth();
        int ry = stuntTexture2.getHeight();
        float lx = px - rx / 2;
        float ly = py - ry / 2;
        stuntButtonPosition.setPosition(lx, ly);
    }

    /**
     * Within loadGameplayAssets this runs right after layoutClearScreen, so the layout has already
     * read every size it needs from these images. totalCoinsTexture, which only loadNewClearScreen
     * loads, is released here.
     */
    public static void disposeClearScreenTextures() {
        if (clearBgTexture != null)
            clearBgTexture.dispose();
        clearBgTexture = null;
        if (clearedTextTexture != null)
            clearedTextTexture.dispose();
        clearedTextTexture = null;
        if (totalCoinsTexture != null)
            totalCoinsTexture.dispose();
        totalCoinsTexture = null;
        if (yourTimeTexture != null)
            yourTimeTexture.dispose();
        yourTimeTexture = null;
        if (bestTexture != null)
            bestTexture.dispose();
        bestTexture = null;
        if (clearRestartTexture != null)
            clearRestartTexture.dispose();
        clearRestartTexture = null;
        if (clearNextTexture != null)
            clearNextTexture.dispose();
        clearNextTexture = null;
        if (loseTexture != null)
            loseTexture.dispose();
        loseTexture = null;
        if (winTexture != null)
            winTexture.dispose();
        winTexture = null;
        if (loseIconTexture != null)
            loseIconTexture.dispose();
        // loseTexture was set to null a few lines above, so loseIconTexture also ends up null;
        // winIconTexture and the two banner fields below end up null in the same way.
        loseIconTexture = loseTexture;
        if (winIconTexture != null)
            winIconTexture.dispose();
        winIconTexture = winTexture;
        if (smallStarTexture != null)
            smallStarTexture.dispose();
        smallStarTexture = null;
        if (smallStarLoseTexture != null)
            smallStarLoseTexture.dispose();
        smallStarLoseTexture = null;
        if (winBannerTexture != null)
            winBannerTexture.dispose();
        winBannerTexture = winTexture;
        if (loseBannerTexture != null)
            loseBannerTexture.dispose();
        loseBannerTexture = loseTexture;

    }

    /**
     * loadGameplayAssets keeps the game-over images loaded after layoutGameOver; this method
     * disposes the seven of them and clears the fields so a later loadGameOverTextures starts from
     * empty fields.
     */
    public static void disposeGameOverTextures() {
        if (clearScreenBgTexture != null)
            clearScreenBgTexture.dispose();
        clearScreenBgTexture = null;
        if (gameOverRestartTexture != null)
            gameOverRestartTexture.dispose();
        gameOverRestartTexture = null;
        if (gameOverQuitTexture != null)
            gameOverQuitTexture.dispose();
        gameOverQuitTexture = null;
        if (showRankTexture != null)
            showRankTexture.dispose();
        showRankTexture = null;
        if (postOnFbTexture != null)
            postOnFbTexture.dispose();
        postOnFbTexture = null;
        if (gameOverNameTexture != null)
            gameOverNameTexture.dispose();
        gameOverNameTexture = null;
        if (gameOverScoreTexture != null)
            gameOverScoreTexture.dispose();
        gameOverScoreTexture = null;
    }

    /**
     * loadGameplayAssets calls this right after layoutPause, so the pause positions remain while
     * the images are released. loadPauseTextures checks pauseResumeTexture for null, so clearing
     * it here is what lets the next load run again.
     */
    public static void disposePauseTextures() {
        if (pauseResumeTexture != null)
            pauseResumeTexture.dispose();
        pauseResumeTexture = null;
        if (pauseBoyTexture != null)
            pauseBoyTexture.dispose();
        pauseBoyTexture = null;
        if (pauseMusicOffTexture != null)
            pauseMusicOffTexture.dispose();
        pauseMusicOffTexture = null;
        if (pauseMusicOnTexture != null)
            pauseMusicOnTexture.dispose();
        pauseMusicOnTexture = null;
        if (pauseSfxOffTexture != null)
            pauseSfxOffTexture.dispose();
        pauseSfxOffTexture = null;
        if (pauseSfxOnTexture != null)
            pauseSfxOnTexture.dispose();
        pauseSfxOnTexture = null;
        if (pauseVibrateOnTexture != null)
            pauseVibrateOnTexture.dispose();
        pauseVibrateOnTexture = null;
        if (pauseVibrateOffTexture != null)
            pauseVibrateOffTexture.dispose();
        pauseVibrateOffTexture = null;
        if (pauseRestartTexture != null)
            pauseRestartTexture.dispose();
        pauseRestartTexture = null;
        if (pauseQuitTexture != null)
            pauseQuitTexture.dispose();
        pauseQuitTexture = null;
        if (controlButtonTexture != null)
            controlButtonTexture.dispose();
        controlButtonTexture = null;
        if (accIconTexture != null)
            accIconTexture.dispose();
        accIconTexture = null;
        if (backButtonTexture != null)
            backButtonTexture.dispose();
        backButtonTexture = null;
        if (resetTexture != null)
            resetTexture.dispose();
        resetTexture = null;
        if (pauseBgTexture != null)
            pauseBgTexture.dispose();
        pauseBgTexture = null;
    }

    /**
     * Disposes the dialog atlas when present and clears both fields, so a later loadDialogSkeleton
     * reads them from disk again.
     */
    public static void disposeDialogSkeleton(){
        if (dialogAtlas != null)
            dialogAtlas.dispose();
        dialogAtlas = null;
        dialogSkeleton = null;
    }

    /**
     * Disposes the watch-ad atlas when present and clears both fields; the skeleton data itself
     * needs no separate release.
     */
    public static void disposeWatchAdSkeleton(){
        if (watchAdAtlas != null)
            watchAdAtlas.dispose();
        watchAdAtlas = null;
        watchAdSkeleton = null;
    }

    /**
     * Drops references to gameplay assets. Most textures and positions are only set to null
     * without being disposed; spawnAtlas, powerUpAtlas and sniperMarkerAtlas are disposed first.
     * It does not call disposeGameTextures, unlike unloadAssets. The seven layout anchors are
     * recomputed at the end with the same arguments as their field initializers, undoing the
     * topRowY change that layoutClearScreen may have made.
     */
    public static void resetAssets() {
        vfxAtlas = null;
        vfxSkeleton = null;
        jumpEffectTextures = null;
        tileMapTiles = null;
        rowGap = 0;
        rightCenterX = 0;
        stuntTexture = null;
        stuntTexture2 = null;
        leftTiltTexture = null;
        leftTiltTexture2 = null;
        rightTiltTexture = null;
        rightTiltTexture2 = null;
        pauseTexture = null;
        nitroTexture = null;
        nitro1Texture = null;
        nitroTexturePosition = null;
        rewardSilhouetteTexture = null;
        nitroSecondaryPosition = null;
        pausePosition = null;
        // The confetti arrays are only set to null here, with nothing disposed.
        clearConfettiTextures();
        tutorialPosition = null;
        tutorialOffsetPosition = null;
        jumpStuntNameTexture = null;
        brakeButtonPosition = null;
        stuntButtonPosition = null;
        tiltLeftButtonPosition = null;
        tiltLeftCenterPosition = null;
        tiltRightButtonPosition = null;
        tiltRightCenterPosition2 = null;
        stuntPosition = null;
        lapBgTexture = null;
        lifeTexture = null;
        pauseResumeTexture = null;
        pauseRestartTexture = null;
        pauseQuitTexture = null;
        pauseBoyTexture = null;
        controlButtonTexture = null;
        accIconTexture = null;
        pauseMusicOffTexture = null;
        pauseMusicOnTexture = null;
        pauseSfxOffTexture = null;
        pauseSfxOnTexture = null;
        // Each atlas is disposed before its field is nulled, because after the assignment nothing
        // here holds the reference needed to free it.
        if (spawnAtlas != null)
            spawnAtlas.dispose();
        spawnAtlas = null;
        tutorialSpine = null;
        if (powerUpAtlas != null)
            powerUpAtlas.dispose();
        powerUpAtlas = null;
        powerUpSkeleton = null;
        if (sniperMarkerAtlas != null)
            sniperMarkerAtlas.dispose();
        sniperMarkerAtlas = null;
        sniperMarkerSkeleton = null;
        pauseVibrateOnTexture = null;
        pauseVibrateOffTexture = null;
        backButtonTexture = null;
        resetTexture = null;
        pauseMusicOffsetPosition = null;
        pauseSfxOffsetPosition = null;
        pauseMusicPosition = null;
        pauseSfxPosition = null;
        pauseVibratePosition = null;
        pauseResumePosition = null;
        pauseRestartPosition = null;
        pauseQuitPosition = null;
        pauseBoyPosition = null;
        controlButtonPosition = null;
        scaledTiltPosition = null;
        pauseQuitOffsetPosition = null;
        coinsOffsetPosition = null;
        pauseResumeOffsetPosition = null;
        pauseBoyOffsetPosition = null;
        controlButtonOffsetPosition = null;
        tiltMirrorPosition = null;
        backButtonPosition = null;
        resetPosition = null;
        nitroBarPosition = null;
        clearNextAltPosition = null;
        clearRestartAltPosition = null;
        clearNextPosition = null;
        clearRightPosition = null;
        triButtonPositions = null;
        clearLeftPosition = null;
        hudMiddlePosition = null;
        hudRightPosition = null;
        hudLeftPosition = null;
        pauseBgTexture = null;
        topHiddenPosition = null;
        tiltRightCenterPosition = null;
        clearBgTexture = null;
        startHiddenPosition = null;
        startPosition = null;
        clearedTextTexture = null;
        clearedTextPosition = null;
        clearedTextOffsetPosition = null;
        yourTimeTexture = null;
        yourTimePosition = null;
        yourTimeOffsetPosition = null;
        leftLowerButtonPosition = null;
        leftLowerOffsetPosition = null;
        bestTexture = null;
        bestTimePosition = null;
        bestTimeOffsetPosition = null;
        rightLowerButtonPosition = null;
        rightLowerOffsetPosition = null;
        loseTexture = null;
        winTexture = null;
        clearRestartTexture = null;
        clearNextTexture = null;
        loseIconTexture = null;
        winIconTexture = null;
        smallStarTexture = null;
        winBannerTexture = null;
        loseBannerTexture = null;
        loadingTouchTexture = null;
        timeBgTexture = null;
        brownBumperUpperTextures = null;
        brownBumperLowerTextures = null;
        redBumperUpperTextures = null;
        redBumperLowerTextures = null;
        blackBumperUpperTextures = null;
        blackBumperLowerTextures = null;
        oliveBumperUpperTextures = null;
        oliveBumperLowerTextures = null;
        grayBumperUpperTextures = null;
        grayBumperLowerTextures = null;
        greenBumperUpperTextures = null;
        greenBumperLowerTextures = null;
        iceBumperUpperTextures = null;
        iceBumperLowerTextures = null;
        warningTexture = null;
        dirtTextures = null;
        tiltPosition = null;
        endpointTextures = null;
        lapTextures = null;
        nitroBarOffsetPosition = null;
        hudMiddleOffsetPosition = null;
        clearRightOffsetPosition = null;
        hudRightOffsetPosition = null;
        clearLeftOffsetPosition = null;
        hudLeftOffsetPosition = null;
        triButtonOffsetPositions = null;
        clearNextAltOffsetPosition = null;
        clearNextOffsetPosition = null;
        clearRestartAltOffsetPosition = null;
        smallStarLoseTexture = null;
        clearScreenBgTexture = null;
        gameOverStartPosition = null;
        gameOverStartHiddenPosition = null;
        gameOverQuitTexture = null;
        gameOverRestartTexture = null;
        showRankTexture = null;
        postOnFbTexture = null;
        gameOverNameTexture = null;
        gameOverScoreTexture = null;
        gameOverNameOffsetPosition = null;
        gameOverScoreOffsetPosition = null;
        gameOverNamePosition = null;
        gameOverScorePosition = null;
        postOnFbOffsetPosition = null;
        postOnFbPosition = null;
        gameOverRestartOffsetPosition = null;
        gameOverRestartPosition = null;
        gameOverQuitPosition = null;
        gameOverQuitOffsetPosition = null;
        nameTextOffsetPosition = null;
        nameTextPosition = null;
        scoreTextPosition = null;
        scoreTextOffsetPosition = null;
        showRankPosition = null;
        showRankOffsetPosition = null;
        startpointTextures = null;
        nitroCircleTexture = null;
        nitroFlameTextures = null;
        obstaclePositions = null;
        nitroBarTexture = null;
        nitroFlamePosition = null;
        nitroFlameOffsetPosition = null;
        nitrousBoxTexture = null;
        nitrousBoxPosition = null;
        nitrousTexture = null;
        circularNitroContainerTexture = null;
        circularNitroFillTexture = null;
        progressionBarTexture = null;
        progressionHeadTexture = null;
        rightTiltPosition = null;
        leftTiltPosition = null;
        popUpTiltTexture = null;
        tutorialSplashTexture = null;
        popUpStuntTexture = null;
        menuAtlas = null;
        menuSkeleton = null;
        tutorialSpineActor = null;
        // Clearing starsAtlas is what allows the next loadStarsSkeleton call to load again, since
        // that loader skips work while the atlas is non-null.
        starsAtlas = null;
        starsSkeleton = null;
        watchAdAtlas = null;
        watchAdSkeleton = null;
        dialogAtlas = null;
        dialogSkeleton = null;
        quickMedalTexture = null;
        levelStarSilhouetteTexture = null;
        kmhSilhouetteTexture = null;
        kmhSilhouetteExtensionTexture = null;
        lifeButton = null;
        nitroButton = null;
        freezeButton = null;
        // Same expressions as the field initializers at the top of the class, restoring the
        // anchors that layoutClearScreen and the layout methods read.
        topRowY = Game.scaleX(35.41f);
        midRowY = Game.scaleX(50);

        leftX = Game.scaleY(35);
        centerX = Game.scaleY(50);
        rightX = Game.scaleY(65);

        leftEdgeX = Game.scaleY(15);
        rightEdgeX = Game.scaleY(85);

    }

    /**
     * Releases gameplay assets. disposeGameTextures runs first while the fields still point at the
     * textures; the fields are nulled only afterwards, and reversing that order would leave it
     * nothing to dispose. The freeze-time, spawn, checkpoint and VFX atlases are disposed
     * directly, and the life, nitro, missile and freeze buttons through their own dispose methods.
     */
    public static void unloadAssets() {
        disposeGameTextures();
        clearConfettiTextures();
        quickMedalTexture = null;
        powerUpAtlas = null;
        powerUpSkeleton = null;
        jumpEffectTextures = null;
        tileMapTiles = null;
        stuntTexture = null;
        stuntTexture2 = null;
        leftTiltTexture = null;
        leftTiltTexture2 = null;
        rightTiltTexture = null;
        rightTiltTexture2 = null;
        pauseTexture = null;
        rewardSilhouetteTexture = null;
        nitroTexture = null;
        nitro1Texture = null;
        nitroTexturePosition = null;
        nitroSecondaryPosition = null;
        // The freeze-time atlas is disposed when present, and its skeleton data is cleared on the
        // next line.
        if (freezeTimeAtlas != null)
            freezeTimeAtlas.dispose();
        freezeTimeSkeleton = null;
        if (spawnAtlas != null)
            spawnAtlas.dispose();
        spawnAtlas = null;
        tutorialSpine = null;
        if (checkpointAtlas != null) {
            checkpointAtlas.dispose();
        }
        checkpointAtlas = null;
        checkpointSkeleton = null;
        if (vfxAtlas != null)
            vfxAtlas.dispose();
        vfxAtlas = null;
        vfxSkeleton = null;
        pausePosition = null;
        brakeButtonPosition = null;
        stuntButtonPosition = null;
        tiltLeftButtonPosition = null;
        tiltLeftCenterPosition = null;
        tiltRightButtonPosition = null;
        tiltRightCenterPosition2 = null;
        stuntPosition = null;
        lapBgTexture = null;
        lifeTexture = null;
        // lifeButton is checked for null; nitroButton is disposed without a check, so
        // loadGameplayTextures must have created it before this runs.
        if (lifeButton != null) lifeButton.dispose();
        lifeButton = null;
        nitroButton.dispose();
        if (missileButton != null)
            missileButton.dispose();
        nitroButton = null;
        pauseResumeTexture = null;
        pauseRestartTexture = null;
        pauseQuitTexture = null;
        pauseBoyTexture = null;
        controlButtonTexture = null;
        accIconTexture = null;
        pauseMusicOffTexture = null;
        pauseMusicOnTexture = null;
        pauseSfxOffTexture = null;
        pauseSfxOnTexture = null;
        pauseVibrateOnTexture = null;
        pauseVibrateOffTexture = null;
        backButtonTexture = null;
        resetTexture = null;
        pauseMusicOffsetPosition = null;
        pauseSfxOffsetPosition = null;
        pauseVibrateOffsetPosition = null;
        pauseMusicPosition = null;
        pauseSfxPosition = null;
        pauseVibratePosition = null;
        pauseResumePosition = null;
        pauseRestartPosition = null;
        pauseQuitPosition = null;
        pauseBoyPosition = null;
        controlButtonPosition = null;
        scaledTiltPosition = null;
        pauseQuitOffsetPosition = null;
        coinsOffsetPosition = null;
        pauseResumeOffsetPosition = null;
        pauseBoyOffsetPosition = null;
        controlButtonOffsetPosition = null;
        tiltMirrorPosition = null;
        backButtonPosition = null;
        resetPosition = null;
        nitroBarPosition = null;
        clearNextAltPosition = null;
        clearRestartAltPosition = null;
        clearNextPosition = null;
        clearRightPosition = null;
        triButtonPositions = null;
        clearLeftPosition = null;
        hudMiddlePosition = null;
        hudRightPosition = null;
        hudLeftPosition = null;
        pauseBgTexture = null;
        topHiddenPosition = null;
        tiltRightCenterPosition = null;
        clearBgTexture = null;
        startHiddenPosition = null;
        startPosition = null;
        clearedTextTexture = null;
        clearedTextPosition = null;
        clearedTextOffsetPosition = null;
        yourTimeTexture = null;
        yourTimePosition = null;
        yourTimeOffsetPosition = null;
        leftLowerButtonPosition = null;
        leftLowerOffsetPosition = null;
        bestTexture = null;
        bestTimePosition = null;
        bestTimeOffsetPosition = null;
        rightLowerButtonPosition = null;
        rightLowerOffsetPosition = null;
        loseTexture = null;
        winTexture = null;
        clearRestartTexture = null;
        clearNextTexture = null;
        loseIconTexture = null;
        winIconTexture = null;
        smallStarTexture = null;
        winBannerTexture = null;
        loseBannerTexture = null;
        loadingTouchTexture = null;
        timeBgTexture = null;
        brownBumperUpperTextures = null;
        brownBumperLowerTextures = null;
        redBumperUpperTextures = null;
        redBumperLowerTextures = null;
        blackBumperUpperTextures = null;
        blackBumperLowerTextures = null;
        oliveBumperUpperTextures = null;
        oliveBumperLowerTextures = null;
        grayBumperUpperTextures = null;
        grayBumperLowerTextures = null;
        greenBumperUpperTextures = null;
        greenBumperLowerTextures = null;
        iceBumperUpperTextures = null;
        iceBumperLowerTextures = null;
        warningTexture = null;
        dirtTextures = null;
        tiltPosition = null;
        endpointTextures = null;
        lapTextures = null;
        nitroBarOffsetPosition = null;
        hudMiddleOffsetPosition = null;
        clearRightOffsetPosition = null;
        hudRightOffsetPosition = null;
        clearLeftOffsetPosition = null;
        hudLeftOffsetPosition = null;
        triButtonOffsetPositions = null;
        clearNextAltOffsetPosition = null;
        clearNextOffsetPosition = null;
        clearRestartAltOffsetPosition = null;
        smallStarLoseTexture = null;
        clearScreenBgTexture = null;
        gameOverStartPosition = null;
        gameOverStartHiddenPosition = null;
        gameOverQuitTexture = null;
        gameOverRestartTexture = null;
        showRankTexture = null;
        postOnFbTexture = null;
        gameOverNameTexture = null;
        gameOverScoreTexture = null;
        gameOverNameOffsetPosition = null;
        gameOverScoreOffsetPosition = null;
        gameOverNamePosition = null;
        gameOverScorePosition = null;
        postOnFbOffsetPosition = null;
        postOnFbPosition = null;
        gameOverRestartOffsetPosition = null;
        gameOverRestartPosition = null;
        gameOverQuitPosition = null;
        gameOverQuitOffsetPosition = null;
        nameTextOffsetPosition = null;
        nameTextPosition = null;
        scoreTextPosition = null;
        scoreTextOffsetPosition = null;
        showRankPosition = null;
        showRankOffsetPosition = null;
        startpointTextures = null;
        nitroCircleTexture = null;
        nitroFlameTextures = null;
        obstaclePositions = null;
        nitroBarTexture = null;
        nitroFlamePosition = null;
        nitroFlameOffsetPosition = null;
        nitrousBoxTexture = null;
        nitrousBoxPosition = null;
        circularNitroContainerTexture = null;
        circularNitroFillTexture = null;
        progressionBarTexture = null;
        progressionHeadTexture = null;
        nitrousTexture = null;
        rightTiltPosition = null;
        leftTiltPosition = null;
        popUpTiltTexture = null;
        popUpStuntTexture = null;
        jumpStuntNameTexture = null;
        tutorialPosition = null;
        tutorialOffsetPosition = null;
        tutorialSplashTexture = null;
        nitroButton = null;
        if (missileButton != null)
            missileButton.dispose();
        missileButton = null;
        freezeButton.dispose();
        freezeButton = null;
    }

    /**
     * Only nulls the eleven confetti arrays. loadConfetti loads only while
     * confettiOrangeCircleTextures is null, so calling this is what lets the next loadConfetti
     * load again.
     */
    public static void clearConfettiTextures() {
        confettiOrangeCircleTextures = null;
        confettiRedCircleTextures = null;
        confettiYellowCircleTextures = null;
        confettiBlueSquareTextures = null;
        confettiGreenSquareTextures = null;
        confettiPinkSquareTextures = null;
        confettiOrangeSquareTextures = null;
        confettiRedSquareTextures = null;
        confettiGroupTextures = null;
        confettiBurstTextures = null;
        confettiSparkleTextures = null;
    }

    /**
     * Disposes the cloud sync animation when present and clears the field, so
     * loadCloudSyncSkeleton can build a new one.
     */
    public static void disposeCloudSyncAnimation(){
        if (cloudSyncAnimation != null)
            cloudSyncAnimation.dispose();
        cloudSyncAnimation = null;

    }

    /**
     * Disposes the gameplay textures and frame sets listed here while leaving the fields pointing
     * at them; unloadAssets nulls the fields afterwards. Single images go through disposeTexture
     * and the per-object arrays through disposeTextures, which both skip null fields. The frame
     * sets use SpriteFrame.disposeAll and the nitro flame frames Bitmap2.disposeAll.
     */
    public static void disposeGameTextures() {
        SpriteFrame.disposeAll(jumpEffectTextures);
        SpriteFrame.disposeAll(tileMapTiles);
        disposeTexture(quickMedalTexture);
        disposeTexture(levelStarSilhouetteTexture);
        disposeTexture(kmhSilhouetteTexture);
        disposeTexture(kmhSilhouetteExtensionTexture);
        disposeTexture(timerTexture);
        disposeTexture(rewardSilhouetteTexture);
        disposeTexture(stuntTexture);
        disposeTexture(stuntTexture2);
        disposeTexture(leftTiltTexture);
        disposeTexture(leftTiltTexture2);
        disposeTexture(rightTiltTexture);
        disposeTexture(rightTiltTexture2);
        disposeTexture(pauseTexture);
        disposeTexture(nitroTexture);
        disposeTexture(nitro1Texture);
        disposeTexture(lapBgTexture);
        disposeTexture(lifeTexture);
        disposeTexture(pauseResumeTexture);
        disposeTexture(pauseRestartTexture);
        disposeTexture(pauseQuitTexture);
        disposeTexture(pauseBoyTexture);
        disposeTexture(controlButtonTexture);
        disposeTexture(accIconTexture);
        disposeTexture(pauseMusicOffTexture);
        disposeTexture(pauseMusicOnTexture);
        disposeTexture(pauseSfxOffTexture);
        disposeTexture(pauseSfxOnTexture);
        disposeTexture(pauseVibrateOnTexture);
        disposeTexture(pauseVibrateOffTexture);
        disposeTexture(backButtonTexture);
        disposeTexture(resetTexture);
        disposeTexture(pauseBgTexture);
        disposeTexture(clearBgTexture);
        disposeTexture(clearedTextTexture);
        disposeTexture(yourTimeTexture);
        disposeTexture(bestTexture);
        disposeTexture(loseTexture);
        disposeTexture(winTexture);
        disposeTexture(clearRestartTexture);
        disposeTexture(clearNextTexture);
        disposeTexture(loseIconTexture);
        disposeTexture(winIconTexture);
        disposeTexture(smallStarTexture);
        disposeTexture(winBannerTexture);
        disposeTexture(loseBannerTexture);
        disposeTexture(loadingTouchTexture);
        disposeTexture(timeBgTexture);
        disposeTextures(brownBumperUpperTextures);
        disposeTextures(brownBumperLowerTextures);
        disposeTextures(redBumperUpperTextures);
        disposeTextures(redBumperLowerTextures);
        disposeTextures(blackBumperUpperTextures);
        disposeTextures(blackBumperLowerTextures);
        disposeTextures(oliveBumperUpperTextures);
        disposeTextures(oliveBumperLowerTextures);
        disposeTextures(grayBumperUpperTextures);
        disposeTextures(grayBumperLowerTextures);
        disposeTextures(greenBumperUpperTextures);
        disposeTextures(greenBumperLowerTextures);
        disposeTextures(iceBumperUpperTextures);
        disposeTextures(iceBumperLowerTextures);
        disposeTexture(warningTexture);
        disposeTextures(dirtTextures);
        disposeTextures(endpointTextures);
        disposeTextures(lapTextures);
        disposeTexture(smallStarLoseTexture);
        disposeTexture(clearScreenBgTexture);
        disposeTexture(gameOverQuitTexture);
        disposeTexture(gameOverRestartTexture);
        disposeTexture(showRankTexture);
        disposeTexture(postOnFbTexture);
        disposeTexture(gameOverNameTexture);
        disposeTexture(gameOverScoreTexture);
        disposeTextures(startpointTextures);
        Bitmap2.disposeAll(nitroFlameTextures);
        disposeTexture(nitroCircleTexture);
        disposeTexture(nitroBarTexture);
        disposeTexture(nitrousBoxTexture);
        disposeTexture(nitrousTexture);
        disposeTexture(circularNitroContainerTexture);
        disposeTexture(circularNitroFillTexture);
        disposeTexture(progressionBarTexture);
        disposeTexture(progressionHeadTexture);
        disposeTexture(popUpTiltTexture);
        disposeTexture(popUpStuntTexture);
        disposeTexture(jumpStuntNameTexture);
        disposeTexture(tutorialSplashTexture);

    }

    /**
     * Overrides the brake and tilt positions with values stored by saveButtonPositions. Each
     * string is split at its first comma: for 120.5,340.0 indexOf gives 5, x parses from
     * characters 0 to 4 and y from the rest. A missing key leaves the current value in place. A
     * stored string without a comma gives index -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException; a non-numeric part throws NumberFormatException. The three
     * target points must exist, so layoutControlPositions creates them before calling this.
     */
    public static void loadButtonPositions() {
        String brakePoints = Settings2.getStringOr("BrakeButtonPoints", null);

        if (brakePoints != null) {
            Log2.printRaw("Importing brake button point values");
            int index;
            float x, y;
            index = brakePoints.indexOf(',');
            x = Float.parseFloat(brakePoints.substring(0, index));
            y = Float.parseFloat(brakePoints.substring(index + 1));
            brakeButtonPosition.x = x;
            brakeButtonPosition.y = y;
        }

        // Same parsing for the left tilt button, writing into tiltLeftButtonPosition.
        String tiltLeft = Settings2.getStringOr("TiltLeftButtonPosition", null);
        if (tiltLeft != null) {
            int index;
            float x, y;
            index = tiltLeft.indexOf(',');
            x = Float.parseFloat(tiltLeft.substring(0, index));
            y = Float.parseFloat(tiltLeft.substring(index + 1));
            tiltLeftButtonPosition.x = x;
            tiltLeftButtonPosition.y = y;
        }

        // Same parsing for the right tilt button, writing into tiltRightButtonPosition.
        String tiltRight = Settings2.getStringOr("TiltRightButtonPosition", null);
        if (tiltRight != null) {
            int index;
            float x, y;
            index = tiltRight.indexOf(',');
            x = Float.parseFloat(tiltRight.substring(0, index));
            y = Float.parseFloat(tiltRight.substring(index + 1));
            tiltRightButtonPosition.x = x;
            tiltRightButtonPosition.y = y;
        }

    }

    /**
     * Builds the in-race control and HUD positions from texture sizes, so loadGameplayTextures
     * must already have filled the stunt, tilt, nitro, nitrous box and pause images, plus
     * tutorialSplashTexture when the tutorial condition holds. Each default centres an image on an
     * anchor: with Game.scaleY(80) at 1024 and a stunt image 128 by 96, stuntPosition.x is 1024 -
     * 64 = 960.
     */
    public static void layoutControlPositions() {
        stuntPosition = new Point3();
        stuntPosition.x = Game.scaleY(80) - stuntTexture.getWidth() / 2;
        stuntPosition.y = Game.scaleX(90) - stuntTexture.getHeight() / 2;

        leftTiltPosition = new Point3();
        leftTiltPosition.x = Game.scaleY(10) - leftTiltTexture.getWidth() / 2;

        leftTiltPosition.y = Game.scaleX(90) - leftTiltTexture.getHeight() / 2;

        rightTiltPosition = new Point3();
        rightTiltPosition.x = Game.scaleY(35) - rightTiltTexture.getWidth() / 2;
        rightTiltPosition.y =
                Game.scaleX(90) - rightTiltTexture.getHeight() / 2 - 4;
        rightTiltPosition.y = Game.scaleX(90) - rightTiltTexture.getHeight() / 2;



        // The three button points are new Point3 objects built from the default image positions;
        // loadButtonPositions then writes saved x and y values into them.
        brakeButtonPosition = new Point3(stuntPosition);
        tiltRightButtonPosition = new Point3(rightTiltPosition);
        tiltLeftButtonPosition = new Point3(leftTiltPosition);

        // saved positions override the defaults above
        loadButtonPositions();
        // The centred inner-image points are computed after loading, so they follow any saved
        // button position rather than the default. centerBrakeButton fills tiltLeftCenterPosition
        // from tiltLeftButtonPosition and centerStuntButton fills stuntButtonPosition from
        // brakeButtonPosition, so each target point is created just before its call.
        tiltLeftCenterPosition = new Point3();
        centerBrakeButton(tiltLeftButtonPosition);

        tiltRightCenterPosition2 = new Point3();
        centerRightTiltButton(tiltRightButtonPosition);

        stuntButtonPosition = new Point3();
        centerStuntButton(brakeButtonPosition);


        rowGap = Game.scaleX(7);
        rightCenterX = Game.scaleY(95);
        // The nitro images are centred on nitroCenterY, which moves from Game.scaleX(65) to
        // Game.scaleX(75) when Game.dailyRewardClaimed is set; nitroFlameOffsetPosition.y below
        // moves from Game.scaleX(50) to Game.scaleX(60) on the same flag.
        int nitroCenterY = Game.scaleX(65);
        if (Game.dailyRewardClaimed) {
            nitroCenterY = Game.scaleX(75);
        }

        // The three nitro images share one centre point: with rightCenterX 1216, nitroCenterY 468
        // and an image 96 by 96, the top-left is (1168, 420). Images of different sizes get
        // different top-left points but the same centre.
        nitroTexturePosition = new Point3();
        nitroTexturePosition.x = rightCenterX - nitroTexture.getWidth() / 2;
        nitroTexturePosition.y = nitroCenterY - nitroTexture.getHeight() / 2;

        nitroSecondaryPosition = new Point3();
        nitroSecondaryPosition.x = rightCenterX - nitro1Texture.getWidth() / 2;
        nitroSecondaryPosition.y = nitroCenterY - nitro1Texture.getHeight() / 2;

        nitroFlamePosition = new Point3();
        nitroFlamePosition.x = rightCenterX - nitroCircleTexture.getWidth() / 2;
        nitroFlamePosition.y = nitroCenterY - nitroCircleTexture.getHeight() / 2;

        nitroFlameOffsetPosition = new Point3();
        nitroFlameOffsetPosition.x = rightCenterX - nitroBarTexture.getWidth() / 2;
        nitroFlameOffsetPosition.y = Game.scaleX(50);
        if (Game.dailyRewardClaimed) {
            nitroFlameOffsetPosition.y = Game.scaleX(60);
        }

        // Four obstacle points share x = rightCenterX - 21; only x is set here.
        obstaclePositions = new Point3[4];
        for (int i = 0; i < obstaclePositions.length; i++) {
            obstaclePositions[i] = new Point3();
            obstaclePositions[i].x = rightCenterX - 21;
        }

        nitrousBoxPosition = new Point3();
        nitrousBoxPosition.x = rightCenterX - nitrousBoxTexture.getWidth() / 2;
        // The nitrous box takes its y from nitroFlameOffsetPosition, so it follows the daily
        // reward shift as well.
        nitrousBoxPosition.y = nitroFlameOffsetPosition.y;

        pausePosition = new Point3();
        // The pause button sits flush with the right edge at y 0; on low quality it is centred
        // instead, so a screen width of 1280 and a 96-pixel image give x 592.
        pausePosition.x = GameManager.screenWidth - pauseTexture.getWidth();
        if (Game.lowQuality) {
            pausePosition.x = GameManager.screenWidth / 2
                    - pauseTexture.getWidth() / 2;
        }
        pausePosition.y = 0;


        // Same condition as the tutorial branch in loadGameplayTextures, where
        // tutorialSplashTexture is loaded; the two have to stay in step because the size read here
        // needs that texture. When the condition is false, tutorialPosition and
        // tutorialOffsetPosition keep whatever values they had.
        if (LevelSettings.level == 1
                || (!Game.crashMsgShown)) {
            tutorialPosition = new Point3(GameManager.screenWidth / 2
                    - tutorialSplashTexture.getWidth() / 2,
                    GameManager.screenHeight / 2
                            - tutorialSplashTexture.getHeight() / 2);

            tutorialOffsetPosition = new Point3();

        }

    }

    /**
     * Runs the load, measure and release steps for each screen in a fixed order. Every layout
     * method reads image sizes, so each loader must run before its layout. The pause images are
     * disposed as soon as their positions are known, the game-over images stay loaded, and the
     * clear-screen set is loaded, laid out and disposed only in game mode 601. Gameplay textures
     * load last because layoutControlPositions measures them.
     */
    public static void loadGameplayAssets() {
        loadPauseTextures();
        layoutPause();
        disposePauseTextures();

        loadGameOverTextures();
        layoutGameOver();


        if (GameScreen.gameMode == 601) {

            // With power-ups on the coin multiplier the NewClearScreen art is used, which also
            // loads totalCoinsTexture. Both loaders fill the same fields, so layoutClearScreen
            // works with either.
            if(GameConfig.getCoinMultiplier().hasPowerUps()){
                loadNewClearScreen();
            }else {
                loadClearScreen();
            }


            layoutClearScreen();
            disposeClearScreenTextures();
        }

        loadGameplayTextures();

        layoutControlPositions();

    }

    /**
     * No guard: each call reloads the checkpoint atlas and reads the skeleton at scale 0.3.
     * unloadAssets disposes the atlas and clears both fields.
     */
    public static void loadCheckpointSkeleton() {
        TextureAtlas atlas = Bitmap2.loadAtlas("Images/GameObjects/Checkpoint/" +
                "skeleton" + ".atlas");
        checkpointAtlas = atlas;
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(0.3f);
        checkpointSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GameObjects/Checkpoint/" +
                "skeleton" + ".json"));
    }

    /**
     * Needs a loaded clear-screen set and Game.clearScreenGrayFont, because the positions come
     * from their sizes. Each element gets a resting point and an offset point; most offsets keep x
     * and subtract GameManager.screenHeight from y, while the next and restart offsets add a third
     * of the screen height. topRowY is chosen from Game.rewardClaimed, the same flag the loaders
     * use to pick checkpoint or time art.
     */
    public static void layoutClearScreen() {
        if (Game.rewardClaimed) {
            topRowY = Game.scaleX(50);
        } else {
            topRowY = Game.scaleX(35.41f);
        }

        // The whole clear screen starts at the origin, and its hidden point sits one screen height
        // away in y.
        startPosition = new Point3(0, 0);
        startHiddenPosition = new Point3(startPosition.x, startPosition.y - GameManager.screenHeight);

        clearedTextPosition = new Point3();
        clearedTextPosition.x = Game.scaleY(50) - clearedTextTexture.getWidth() / 2;
        clearedTextPosition.y = Game.scaleX(15) - clearedTextTexture.getHeight() / 2;

        clearedTextOffsetPosition = new Point3(clearedTextPosition.x, clearedTextPosition.y - GameManager.screenHeight);

        // Two rows serve the outer columns: the yourTime and best labels sit on bestRowY,
        // Game.scaleX(40), and the lower button points on targetRowY, Game.scaleX(50). Both sides
        // are centred on leftEdgeX or rightEdgeX using the label images' sizes.
        int targetRowY = Game.scaleX(50);
        int bestRowY = Game.scaleX(40);
        yourTimePosition = new Point3();
        yourTimePosition.x = leftEdgeX - yourTimeTexture.getWidth() / 2;
        yourTimePosition.y = bestRowY - yourTimeTexture.getHeight() / 2;
        yourTimeOffsetPosition = new Point3(yourTimePosition.x, yourTimePosition.y - GameManager.screenHeight);

        leftLowerButtonPosition = new Point3();
        leftLowerButtonPosition.x = leftEdgeX
                - yourTimeTexture.getWidth() / 2;
        leftLowerButtonPosition.y = targetRowY
                - yourTimeTexture.getHeight() / 2;
        leftLowerOffsetPosition = new Point3(leftLowerButtonPosition.x, leftLowerButtonPosition.y - GameManager.screenHeight);

        bestTimePosition = new Point3();
        bestTimePosition.x = rightEdgeX - bestTexture.getWidth() / 2;
        bestTimePosition.y = bestRowY - bestTexture.getHeight() / 2;
        bestTimeOffsetPosition = new Point3(bestTimePosition.x, bestTimePosition.y
                - GameManager.screenHeight);

        rightLowerButtonPosition = new Point3();
        rightLowerButtonPosition.x = rightEdgeX
                - bestTexture.getWidth() / 2;
        rightLowerButtonPosition.y = targetRowY
                - bestTexture.getHeight() / 2;
        rightLowerOffsetPosition = new Point3(rightLowerButtonPosition.x,
                rightLowerButtonPosition.y - GameManager.screenHeight);

        // The top row holds winBannerTexture at leftX, winTexture at centerX (stored in
        // nitroBarPosition) and winIconTexture at rightX. After either clear-screen loader all
        // three names refer to winTexture, so they share one size.
        clearLeftPosition = new Point3();
        clearLeftPosition.x = leftX
                - winBannerTexture.getWidth() / 2;
        clearLeftPosition.y = topRowY - winBannerTexture.getHeight() / 2;
        clearLeftOffsetPosition = new Point3(clearLeftPosition.x,
                clearLeftPosition.y - GameManager.screenHeight);

        // HUD text points use the column anchor itself as x and half the gray font's line height
        // above midRowY as y; layoutTopButtons later replaces these x values with centred ones.
        hudLeftPosition = new Point3();
        hudLeftPosition.x = leftX;
        hudLeftPosition.y = midRowY - Game.clearScreenGrayFont.getLineHeight() / 2;
        hudLeftOffsetPosition = new Point3(hudLeftPosition.x, hudLeftPosition.y - GameManager.screenHeight);

        nitroBarPosition = new Point3();
        nitroBarPosition.x = centerX - winTexture.getWidth() / 2;
        nitroBarPosition.y = topRowY - winTexture.getHeight() / 2;
        nitroBarOffsetPosition = new Point3(nitroBarPosition.x,
                nitroBarPosition.y - GameManager.screenHeight);

        hudMiddlePosition = new Point3();
        hudMiddlePosition.x = centerX;
        hudMiddlePosition.y = midRowY - Game.clearScreenGrayFont.getLineHeight() / 2;
        hudMiddleOffsetPosition = new Point3(hudMiddlePosition.x, hudMiddlePosition.y
                - GameManager.screenHeight);

        clearRightPosition = new Point3();
        clearRightPosition.x = rightX
                - winIconTexture.getWidth() / 2;
        clearRightPosition.y = topRowY - winIconTexture.getHeight() / 2;
        clearRightOffsetPosition = new Point3(clearRightPosition.x,
                clearRightPosition.y - GameManager.screenHeight);

        hudRightPosition = new Point3();
        hudRightPosition.x = centerX;
        hudRightPosition.y = midRowY - Game.clearScreenGrayFont.getLineHeight() / 2;
        hudRightOffsetPosition = new Point3(hudRightPosition.x, hudRightPosition.y
                - GameManager.screenHeight);

        // Three star slots: the middle one is centred at Game.scaleY(50) and the others sit one
        // star width plus starXGap to each side. With a centre of 500, a 40-pixel star and a gap
        // of 10: middle x 480, left x 480 - 10 - 40 = 430, right x 480 + 10 + 40 = 530. All three
        // share one y.
        int starXGap = Game.scaleY(3.5f);
        int starRowY = Game.scaleX(60);
        triButtonPositions = new Point3[3];
        triButtonOffsetPositions = new Point3[3];
        triButtonPositions[1] = new Point3();
        triButtonPositions[1].x = Game.scaleY(50)
                - smallStarTexture.getWidth() / 2;
        triButtonPositions[1].y = starRowY - smallStarTexture.getHeight() / 2;
        triButtonOffsetPositions[1] = new Point3(triButtonPositions[1].x,
                triButtonPositions[1].y - GameManager.screenHeight);

        triButtonPositions[0] = new Point3();
        triButtonPositions[0].x = triButtonPositions[1].x - starXGap
                - smallStarTexture.getWidth();
        triButtonPositions[0].y = triButtonPositions[1].y;
        triButtonOffsetPositions[0] = new Point3(triButtonPositions[0].x,
                triButtonPositions[0].y - GameManager.screenHeight);

        triButtonPositions[2] = new Point3();
        triButtonPositions[2].x = triButtonPositions[1].x + starXGap
                + smallStarTexture.getWidth();
        triButtonPositions[2].y = triButtonPositions[1].y;
        triButtonOffsetPositions[2] = new Point3(triButtonPositions[2].x,
                triButtonPositions[2].y - GameManager.screenHeight);

        // The next button sits at Game.scaleY(25), or Game.scaleY(50) on low quality; the alt next
        // button at Game.scaleY(65), or Game.scaleY(150) on low quality. The alt restart button
        // sits one restart-image width plus buttonXGap to the right of the alt next button: at x
        // 800 with a 200-pixel image and a gap of 320 it lands at 1320.
        int buttonXGap = Game.scaleY(25);
        clearNextPosition = new Point3();
        clearNextPosition.y = Game.scaleX(82.5f);
        clearNextPosition.x = Game.scaleY(25) - clearNextTexture.getWidth() / 2;
        if (Game.lowQuality)
            clearNextPosition.x = Game.scaleY(50) - clearNextTexture.getWidth() / 2;

        clearNextOffsetPosition = new Point3(clearNextPosition.x, clearNextPosition.y
                + (GameManager.screenHeight / 3));
        clearNextAltPosition = new Point3(clearNextPosition);
        clearNextAltPosition.x = Game.scaleY(65) - clearNextTexture.getWidth() / 2;
        if (Game.lowQuality)
            clearNextAltPosition.x = Game.scaleY(150) - clearNextTexture.getWidth()
                    / 2;

        clearNextAltOffsetPosition = new Point3(clearNextAltPosition.x,
                clearNextAltPosition.y + (GameManager.screenHeight / 3));
        clearRestartAltPosition = new Point3(clearNextAltPosition);
        clearRestartAltPosition.x += clearRestartTexture.getWidth() + buttonXGap;

        clearRestartAltOffsetPosition = new Point3(clearRestartAltPosition.x,
                clearRestartAltPosition.y + (GameManager.screenHeight / 3));


    }

    /**
     * Needs loadGameOverTextures and Game.gameplayFont, and reads Game.userName to centre the name
     * text. The title, name, score and score text are centred on Game.scaleY(50), and their
     * offsets keep x and subtract screenHeight from y. The two side buttons instead slide sideways
     * by a full screen width, and the restart and quit offsets add a third of the screen height.
     */
    public static void layoutGameOver() {
        gameOverStartPosition = new Point3(0, 0);
        gameOverStartHiddenPosition = new Point3(0, -GameManager.screenHeight);

        gameOverNamePosition = new Point3();
        gameOverNamePosition.x = Game.scaleY(50) - gameOverNameTexture.getWidth() / 2;
        gameOverNamePosition.y = Game.scaleX(20)
                - gameOverNameTexture.getHeight() / 2;
        gameOverNameOffsetPosition = new Point3(gameOverNamePosition);
        gameOverNameOffsetPosition.y -= GameManager.screenHeight;

        nameTextPosition = new Point3();
        nameTextPosition.x = Game.scaleY(50) - Game.gameplayFont.getWidth(Game.userName) / 2;
        nameTextPosition.y = Game.scaleX(30) - Game.gameplayFont.getLineHeight() / 2;

        nameTextOffsetPosition = new Point3(nameTextPosition);
        nameTextOffsetPosition.y = nameTextPosition.y - GameManager.screenHeight;


        gameOverScorePosition = new Point3();
        gameOverScorePosition.x = Game.scaleY(50)
                - gameOverScoreTexture.getWidth() / 2;
        gameOverScorePosition.y =
                Game.scaleX(50)
                        - gameOverScoreTexture.getHeight() / 2;
        gameOverScoreOffsetPosition = new Point3(gameOverScorePosition);
        gameOverScoreOffsetPosition.y -= GameManager.screenHeight;

        scoreTextPosition = new Point3();
        // The width of the sample text "Score: 10" is only a first guess; layoutScoreText
        // recentres x once the real score string is known.
        scoreTextPosition.x = Game.scaleY(50)
                - Game.gameplayFont.getWidth("Score: " + 10) / 2;
        scoreTextPosition.y =
                Game.scaleX(60) - Game.gameplayFont.getLineHeight() / 2;

        scoreTextOffsetPosition = new Point3(scoreTextPosition);
        scoreTextOffsetPosition.y = scoreTextPosition.y - GameManager.screenHeight;

        Game.scaleY(1);
        int commonRowY = Game.scaleX(38);

        postOnFbPosition = new Point3();
        postOnFbPosition.x = Game.scaleY(85) - postOnFbTexture.getWidth() / 2;
        // Both side buttons sit on commonRowY less 0.14 of postOnFbTexture's height, so they share
        // one y: with commonRowY 380 and a 100-pixel-high image that is 366. Their offsets move
        // postOnFb right by the screen width and showRank left by it.
        postOnFbPosition.y = commonRowY - postOnFbTexture.getHeight() * 0.14f;
        postOnFbOffsetPosition = new Point3(postOnFbPosition);
        postOnFbOffsetPosition.x = GameManager.screenWidth + postOnFbPosition.x;

        showRankPosition = new Point3();
        showRankPosition.x = Game.scaleY(15) - showRankTexture.getWidth() / 2;
        showRankPosition.y = commonRowY - postOnFbTexture.getHeight() * 0.14f;
        showRankOffsetPosition = new Point3(showRankPosition);
        showRankOffsetPosition.x = showRankPosition.x - GameManager.screenWidth;


        // This local centerX shadows the static centerX field for the rest of the method.
        int centerX = Game.scaleY(50);
        gameOverRestartPosition = new Point3();
        gameOverRestartPosition.y = Game.scaleX(80);
        gameOverRestartPosition.x = centerX - gameOverRestartTexture.getWidth() / 2;

        gameOverRestartOffsetPosition = new Point3(gameOverRestartPosition.x,
                gameOverRestartPosition.y + (GameManager.screenHeight / 3));

        gameOverQuitPosition = new Point3(gameOverRestartPosition);
        gameOverQuitPosition.x = GameManager.screenWidth - gameOverQuitTexture.getWidth() - centerX + 10000;
        gameOverQuitOffsetPosition = new Point3(gameOverQuitPosition.x,
                gameOverQuitPosition.y + (GameManager.screenHeight / 3));

    }

    /**
     * Needs loadPauseTextures, since every position comes from pause image sizes. Two columns are
     * stacked: resume, restart and quit centred on Game.scaleY(50), and boy, music, sfx and
     * control on Game.scaleY(90). Each next item starts from the point of the one before and adds
     * that item's image height plus bottomYGap to y. With resume at y 200, an 80-pixel resume
     * image and a gap of 100, restart lands at 380.
     */
    public static void layoutPause() {
        topHiddenPosition = new Point3(0, -GameManager.screenHeight);

        tiltRightCenterPosition = new Point3();
        tiltPosition = new Point3();
        // The tilt point is a fixed 108 in y and a small negative x. Its mirror reflects x across
        // the right edge and the scaled copy multiplies x by 20: with Game.scaleY(2.5f) at 32 on a
        // 1280 screen, x is -32, the mirror x 1312 and the scaled x -640.
        tiltPosition.x = -Game.scaleY(2.5f);
        tiltPosition.y = 108;

        tiltMirrorPosition = new Point3();

        tiltMirrorPosition.x = -tiltPosition.x + GameManager.screenWidth;
        tiltMirrorPosition.y = tiltPosition.y;

        scaledTiltPosition = new Point3();
        scaledTiltPosition.x = tiltPosition.x * 20;
        scaledTiltPosition.y = tiltPosition.y;

        int bottomYGap = Game.scaleX(10);
        int pauseCenterX = Game.scaleY(50);

        pauseResumePosition = new Point3();
        pauseResumePosition.x = pauseCenterX - pauseResumeTexture.getWidth()
                / 2;
        pauseResumePosition.y = Game.scaleX(20);
        pauseResumeOffsetPosition = new Point3(pauseResumePosition.x, pauseResumePosition.y
                - GameManager.screenHeight);

        pauseRestartPosition = new Point3(pauseResumePosition);
        pauseRestartPosition.x = pauseCenterX - pauseRestartTexture.getWidth()
                / 2;
        pauseRestartPosition.y += pauseResumeTexture.getHeight() + bottomYGap;
        // coinsOffsetPosition is the offset point paired with pauseRestartPosition, displaced by
        // one screen height.
        coinsOffsetPosition = new Point3(pauseRestartPosition.x,
                pauseRestartPosition.y - GameManager.screenHeight);

        pauseQuitPosition = new Point3(pauseRestartPosition);
        pauseQuitPosition.x = pauseCenterX - pauseQuitTexture.getWidth() / 2;
        pauseQuitPosition.y += pauseRestartTexture.getHeight() + bottomYGap;
        pauseQuitOffsetPosition = new Point3(pauseQuitPosition.x,
                pauseQuitPosition.y - GameManager.screenHeight);

        // This local rightCenterX (Game.scaleY(90)) shadows the static field set by
        // layoutControlPositions. The right column is centred on it, its first entry using
        // controlButtonTexture's width.
        int rightCenterX = Game.scaleY(90);
        bottomYGap = Game.scaleX(10);

        pauseBoyPosition = new Point3();
        pauseBoyPosition.x = rightCenterX - controlButtonTexture.getWidth() / 2;
        pauseBoyPosition.y = Game.scaleX(4.76f);
        pauseBoyOffsetPosition = new Point3(pauseBoyPosition.x,
                pauseBoyPosition.y - GameManager.screenHeight);

        pauseMusicPosition = new Point3(pauseBoyPosition);
        pauseMusicPosition.x = rightCenterX - pauseMusicOnTexture.getWidth()
                / 2;
        pauseMusicPosition.y += controlButtonTexture.getHeight() + bottomYGap;
        pauseMusicOffsetPosition = new Point3(pauseMusicPosition.x,
                pauseMusicPosition.y - GameManager.screenHeight);

        pauseSfxPosition = new Point3(pauseMusicPosition);
        pauseSfxPosition.x = rightCenterX - pauseSfxOnTexture.getWidth() / 2;
        pauseSfxPosition.y += pauseMusicOnTexture.getHeight() + bottomYGap;
        pauseSfxOffsetPosition = new Point3(pauseSfxPosition.x,
                pauseSfxPosition.y - GameManager.screenHeight);

        pauseVibratePosition = new Point3(pauseSfxPosition);
        // The vibrate point uses its own x rule, half the screen width plus 1.75 vibrate-image
        // widths: a 1280 screen and a 64-pixel image give 640 + 112 = 752. Its y adds
        // Game.scaleX(9) rather than bottomYGap.
        pauseVibratePosition.x = GameManager.screenWidth / 2
                + pauseVibrateOnTexture.getWidth() * 1.75f;
        pauseVibratePosition.y += pauseVibrateOnTexture.getHeight() + Game.scaleX(9);
        pauseVibrateOffsetPosition = new Point3(pauseVibratePosition.x,
                pauseVibratePosition.y - GameManager.screenHeight);

        // The control button point also starts from pauseSfxPosition, so it shares the step after
        // sfx with the vibrate point and differs from it in x.
        controlButtonPosition = new Point3(pauseSfxPosition);
        controlButtonPosition.x = rightCenterX - accIconTexture.getWidth() / 2;
        controlButtonPosition.y += pauseSfxOnTexture.getHeight() + bottomYGap;
        controlButtonOffsetPosition = new Point3(controlButtonPosition.x,
                controlButtonPosition.y - GameManager.screenHeight);

        // Back and reset sit flush against the left and right edges, with their far edge on the
        // screen height.
        backButtonPosition = new Point3();
        backButtonPosition.x = 0;
        backButtonPosition.y = GameManager.screenHeight
                - backButtonTexture.getHeight();

        resetPosition = new Point3();
        resetPosition.x = GameManager.screenWidth - resetTexture.getWidth();
        resetPosition.y = GameManager.screenHeight - resetTexture.getHeight();

    }

    /**
     * Guarded on clearBgTexture, so it loads only after disposeClearScreenTextures or a reset has
     * nulled that field. Game.rewardClaimed picks checkpoint art over time art for the win and
     * lose images. The icon and banner fields are aliases of winTexture and loseTexture rather
     * than separate images, so they share those images' sizes.
     */
    public static void loadClearScreen() {
        if (clearBgTexture == null) {
            clearBgTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clearbg.png", true);
            clearedTextTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/cleared_text.png",
                    true);
            yourTimeTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/yourtime_text.png",
                    true);
            bestTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/besttime_text.png",true);
            clearRestartTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_restart.png",
                    true);
            clearNextTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_next.png", true);
            if(Game.rewardClaimed) {
                loseTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/checkpoint_lost.png",
                        true);
                winTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/checkpoint_won.png", true);
            }else{
                loseTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/time_lost.png",
                        true);
                winTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/time_won.png", true);
            }
            loseIconTexture = loseTexture;
            winIconTexture = winTexture;
            smallStarTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_smallstar.png", true);
            smallStarLoseTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_smallstar_lose.png", true);
            winBannerTexture = winTexture;
            loseBannerTexture = loseTexture;

        }
    }

    /**
     * Loads the skeletons used by race objects in one pass. The sniper marker loads only when
     * Game.missileLoading is set, inside its own loader, and the VFX skeleton only when
     * PlatformService.isPaid() is false.
     */
    public static void loadGameObjectSkeletons(){
        loadJumpEffect();
        loadPowerUpSkeleton();
        loadSniperMarkerSkeleton();
        loadSpawnSkeleton();
        loadCheckpointSkeleton();
        if (!PlatformService.isPaid()) {
            loadVfxSkeleton();
        }
    }

    /**
     * loadPackage runs on each call. The frame loading below runs only while
     * confettiOrangeCircleTextures is null; inside that block each other array is loaded only if
     * it is still null, so arrays already present are kept.
     */
    public static void loadConfetti(){
        Bitmap2.loadPackage("Confetti/package");
        if (confettiOrangeCircleTextures == null) {
            confettiOrangeCircleTextures = SpriteFrame.loadSprites("Confetti/circle/orange/orange");
            if (confettiRedCircleTextures == null)
                confettiRedCircleTextures = SpriteFrame.loadSprites("Confetti/circle/red/red");
            if (confettiYellowCircleTextures == null)
                confettiYellowCircleTextures = SpriteFrame.loadSprites("Confetti/circle/yellow/yellow");
            if (confettiBlueSquareTextures == null)
                confettiBlueSquareTextures = SpriteFrame.loadSprites("Confetti/square/blue/blue");
            if (confettiGreenSquareTextures == null)
                confettiGreenSquareTextures = SpriteFrame.loadSprites("Confetti/square/green/green");
            if (confettiPinkSquareTextures == null)
                confettiPinkSquareTextures = SpriteFrame.loadSprites("Confetti/square/pink/pink");
            if (confettiOrangeSquareTextures == null)
                confettiOrangeSquareTextures = SpriteFrame.loadSprites("Confetti/square/orange/orange");
            if (confettiRedSquareTextures == null)
                confettiRedSquareTextures = SpriteFrame.loadSprites("Confetti/square/red/red");
            if (confettiGroupTextures == null)
                confettiGroupTextures = SpriteFrame.loadSprites("Confetti/group/group");
            if(confettiSparkleTextures == null)
                confettiSparkleTextures = SpriteFrame.loadSprites("Confetti/sparkle/sparkle");
            if (confettiBurstTextures == null)
                confettiBurstTextures = SpriteFrame.loadSprites("Confetti/Bursting/bullseye");
        }
    }

    /**
     * No guard: each call reloads the freeze-time atlas and reads the skeleton at a quarter of its
     * exported size. unloadAssets disposes the atlas and clears the skeleton data.
     */
    public static void loadFreezeTimeSkeleton(){
        TextureAtlas atlas = Bitmap2.loadAtlas("Images/GUI/GamePlayView/HUD/" +
                "freezeTime_skeleton" + "/" + "skeleton" + ".atlas");
        freezeTimeAtlas = atlas;
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(0.25f);
        freezeTimeSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/GamePlayView/HUD/" +
                "freezeTime_skeleton" + "/" + "skeleton" + ".json"));
    }

    /**
     * No guard: each call loads the seven game-over images into their fields. Game.levelLocked
     * selects the _TV variant of the name-text image; layoutGameOver centres on whichever width it
     * has.
     */
    public static void loadGameOverTextures(){
        clearScreenBgTexture = new Bitmap2(
                "/Images/GUI/GamePlayView/ClearScreen/clearbg.png", true);
        gameOverRestartTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/GameOverScreen/gameover_restart.png",
                    true);
            gameOverQuitTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/GameOverScreen/gameover_quit.png",
                    true);
            showRankTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/GameOverScreen/show_rank.png", true);
            postOnFbTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/GameOverScreen/post_on_fb.png",
                    true);
            if (Game.levelLocked) {
                gameOverNameTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/GameOverScreen/gameOver_nameText_TV.png", true);
            } else {
                gameOverNameTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/GameOverScreen/gameOver_nameText.png", true);
            }
            gameOverScoreTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/GameOverScreen/gameOver_scoreText.png",
                    true);

    }

    /**
     * Most race images and the HUD buttons load only while stuntTexture is null. The circular
     * nitro pair and the progression pair each have their own null guard, so they load even when
     * the main block is skipped.
     */
    public static void loadGameplayTextures() {

        if (stuntTexture == null) {

            stuntTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/stunt.png", true);
            stuntTexture2 = new Bitmap2(
                    "/Images/GUI/GamePlayView/stunt1.png", true);
            nitroTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitro.png", true);
            nitro1Texture = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitro1.png", true);
            nitroCircleTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitro2.png", true);
            leftTiltTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/leftTilt.png", true);
            leftTiltTexture2 = new Bitmap2(
                    "/Images/GUI/GamePlayView/leftTilt1.png", true);
            rightTiltTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/rightTilt.png", true);
            rightTiltTexture2 = new Bitmap2(
                    "/Images/GUI/GamePlayView/rightTilt1.png", true);
            nitrousBoxTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitrousBox.png", true);
            nitroFlameTextures = new Bitmap2[4];
            nitroFlameTextures[0] = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitroFlame/nitro_flame1.png", true);
            nitroFlameTextures[1] = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitroFlame/nitro_flame2.png", true);
            nitroFlameTextures[2] = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitroFlame/nitro_flame3.png", true);
            nitroFlameTextures[3] = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitroFlame/nitro_flame4.png", true);
            nitroBarTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitrobar.png", true);
            nitrousTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/nitro_image.png", true);
            pauseTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/pause.png", true);
            rewardSilhouetteTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/rewardSilhoutte.png");

            timeBgTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/timeBG.png",
                    true);
            loadingTouchTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/loadingTouchBG.png", true);
            jumpStuntNameTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/jumpStuntName.png", true);

            quickMedalTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/HUD/quickMedal.png", true);
            levelStarSilhouetteTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/HUD/levelStarSilhoutte.png");
            kmhSilhouetteTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/HUD/km_hSilhoutte.png");
            kmhSilhouetteExtensionTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/HUD/km_hSilhoutteExtension.png");
            // The km/h silhouette and the timer are both right-aligned at 3 percent of the screen
            // height; a 720-pixel screen puts them at y 21.6.
            kmhPosition = new Point3(GameManager.screenWidth
                    - kmhSilhouetteTexture.getWidth(),
                    (GameManager.screenHeight * 0.03f));
            timerTexture = new Bitmap2("/Images/GUI/GamePlayView/HUD/timer.png");
            timerPosition = new Point3(GameManager.screenWidth
                    - timerTexture.getWidth(),
                    (GameManager.screenHeight * 0.03f));

            Bitmap2 texture;

            // Low quality picks the nitrrous_new image for the nitro button; either way the image
            // goes only into the button and is not kept in a field here.
            if (Game.lowQuality) {
                texture = new Bitmap2(
                        "/Images/GUI/GamePlayView/HUD/nitrrous_new.png", true);

            } else {
                texture = new Bitmap2(
                        "/Images/GUI/GamePlayView/HUD/nitrrous.png", true);

            }

            // With the daily reward claimed the nitro button sits at 95 percent of the width and
            // 25 percent of the height, otherwise at 25 and 5 percent: on a 1280 by 720 screen
            // that is (1216, 180) or (320, 36).
            if (Game.dailyRewardClaimed) {
                nitroButton = SpriteActor.createSingle(2, GameManager.screenWidth * 0.95f, GameManager.screenHeight * 0.25f, texture);
            } else {

                nitroButton = SpriteActor.createSingle(2,  GameManager.screenWidth * 0.25f,
                        GameManager.screenHeight * 0.05f, texture);
            }
            // The missile button and its image are created only when Game.missileLoading is set,
            // matching the condition in loadSniperMarkerSkeleton.
            if (Game.missileLoading){
                Bitmap2 texture1;
                texture1 = new Bitmap2("/Images/GameObjects/Missile/missileButton.png", true);
                missileButton = SpriteActor.createSingle(4, GameManager.screenWidth * 0.05f,
                        GameManager.screenHeight * 0.45f, texture1);
            }
            // The freeze button sits beside the default nitro button at 35 percent of the width
            // and 5 percent of the height.
            Bitmap2 freezeTexture = new Bitmap2("/Images/GUI/GamePlayView/HUD/freeze.png", true);
            freezeButton = SpriteActor.createSingle(3, GameManager.screenWidth * 0.35f,
                    GameManager.screenHeight * 0.05f, freezeTexture);

            // Same condition as layoutControlPositions uses before it measures
            // tutorialSplashTexture; the popUp images load under it as well.
            if (LevelSettings.level == 1
                    || (!Game.crashMsgShown)) {
                tutorialSplashTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/Tutorial/tutorialSplash.png",
                        true);
                popUpTiltTexture = new Bitmap2(
                        "/Images/GUI/HelpView/popUpTilt.png", true);
                popUpStuntTexture = new Bitmap2(
                        "/Images/GUI/HelpView/popUpStunt.png", true);
            }

            // Game mode 602 loads the lap background and lifeTexture, and places the life button
            // at Game.scaleY(87) on low quality or Game.scaleY(3) otherwise. In every other mode
            // the life button gets its own new image and lifeTexture stays null.
            if (GameScreen.gameMode == 602) {
                lapBgTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/lapBG.png", true);
                lifeTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/life.png", true);
                if (Game.lowQuality)
                    lifeButton = SpriteActor.createSingle(1, Game.scaleY(87),
                            Game.scaleX(8), lifeTexture);
                else
                    lifeButton = SpriteActor.createSingle(1, Game.scaleY(3),
                            Game.scaleX(15), lifeTexture);

            } else {
                lifeButton = SpriteActor.createSingle(1, Game.scaleY(75),
                        Game.scaleX(7), new Bitmap2(
                                "/Images/GUI/GamePlayView/life.png"));
            }

        }
        // The circular nitro pair is loaded together and guarded by the container field alone.
        if(circularNitroContainerTexture == null){
            circularNitroContainerTexture = new Bitmap2("Images/GUI/GamePlayView/circularNitro/nitroContainer.png");
            circularNitroFillTexture = new Bitmap2("Images/GUI/GamePlayView/circularNitro/nitroFill.png");
        }
        // The progression bar and head load together, guarded by the bar field alone.
        if(progressionBarTexture == null){
            progressionBarTexture = new Bitmap2("Images/GUI/GamePlayView/progression/bar.png");
            progressionHeadTexture = new Bitmap2("Images/GUI/GamePlayView/progression/head.png");
        }
    }

    /**
     * The null check on keyboardAtlas makes later calls do nothing. None of the reset, unload or
     * dispose methods here clear keyboardAtlas, so once loaded it stays loaded.
     */
    public static void loadKeyboardSkeleton() {
        if (keyboardAtlas == null) {
            TextureAtlas atlas = Bitmap2.loadAtlas("Images/dialogBox/keyBoardskeleton/" +
                    "skeleton" + ".atlas");
            keyboardAtlas = atlas;
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(0.2f);
            keyboardSkeleton = json.readSkeletonData(Gdx.files.internal("Images/dialogBox/keyBoardskeleton/" +
                    "skeleton" + ".json"));
        }
    }

    /**
     * Loads obstacle images for each object code in levels: 301 dirt, 302 to 308 one bumper
     * colour's upper and lower pair, 189 endpoint and lap, 188 startpoint; other codes are
     * ignored. warningTexture is loaded on every call, even for an empty array. A code listed
     * twice loads its images twice, and the second array replaces the first in the field.
     */
    public static void loadLevelTextures(int[] levels) {
        warningTexture = new Bitmap2(
                "/Images/GameObjects/Hurdle/Bumper/warning.png", true);

        for (int i = 0; i < levels.length; i++) {

            switch (levels[i]) {

                case 301:
                    dirtTextures = new Bitmap2[1];
                    dirtTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/dirt.png", true);
                    break;
                case 302:

                    brownBumperUpperTextures = new Bitmap2[1];
                    brownBumperLowerTextures = new Bitmap2[1];
                    brownBumperUpperTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/"
                                    + "brownUpper.png", true);

                    brownBumperLowerTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/brownLower.png", true);

                    break;

                case 303:

                    redBumperUpperTextures = new Bitmap2[1];
                    redBumperLowerTextures = new Bitmap2[1];
                    redBumperUpperTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/redUpper.png", true);

                    redBumperLowerTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/redLower.png", true);

                    break;

                case 304:

                    blackBumperUpperTextures = new Bitmap2[1];
                    blackBumperLowerTextures = new Bitmap2[1];
                    blackBumperUpperTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/blackUpper.png", true);

                    blackBumperLowerTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/blackLower.png", true);

                    break;

                case 305:

                    oliveBumperUpperTextures = new Bitmap2[1];
                    oliveBumperLowerTextures = new Bitmap2[1];
                    oliveBumperUpperTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/oliveUpper.png", true);

                    oliveBumperLowerTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/oliveLower.png", true);

                    break;

                case 306:

                    grayBumperUpperTextures = new Bitmap2[1];
                    grayBumperLowerTextures = new Bitmap2[1];
                    grayBumperUpperTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/grayUpper.png", true);

                    grayBumperLowerTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/grayLower.png", true);

                    break;

                case 307:

                    iceBumperUpperTextures = new Bitmap2[1];
                    iceBumperLowerTextures = new Bitmap2[1];
                    iceBumperUpperTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/iceUpper.png", true);

                    iceBumperLowerTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/iceLower.png", true);

                    break;

                case 308:

                    greenBumperUpperTextures = new Bitmap2[1];
                    greenBumperLowerTextures = new Bitmap2[1];
                    greenBumperUpperTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/greenUpper.png", true);
                    greenBumperLowerTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Hurdle/Bumper/greenLower.png", true);

                    break;

                case 189:
                    endpointTextures = new Bitmap2[1];
                    lapTextures = new Bitmap2[1];

                    endpointTextures[0] = new Bitmap2(
                            "/Images/GameObjects/EndOfLevel/endpoint.png", true);

                    lapTextures[0] = new Bitmap2(
                            "/Images/GameObjects/EndOfLevel/lap.png", true);

                    break;


                case 188:
                    startpointTextures = new Bitmap2[1];
                    startpointTextures[0] = new Bitmap2(
                            "/Images/GameObjects/Spawn/startpoint.png", true);

                    break;
            }

        }
    }

    /**
     * Runs only when Game.missileLoading is set; otherwise sniperMarkerAtlas and
     * sniperMarkerSkeleton are left as they were. The skeleton is read at 0.8 of its exported
     * size.
     */
    public static void loadSniperMarkerSkeleton(){
        if(Game.missileLoading){
            TextureAtlas sniperMarkerAtlas1 = Bitmap2.loadAtlas("Images/GameObjects/Missile/" +
                    "sniperMarker_skeleton" + "/" + "skeleton" + ".atlas");
            sniperMarkerAtlas = sniperMarkerAtlas1;
            SkeletonJson json1 = new SkeletonJson(sniperMarkerAtlas1);
            json1.setScale(0.8f);
            sniperMarkerSkeleton = json1.readSkeletonData(Gdx.files.internal("Images/GameObjects/Missile/" +
                    "sniperMarker_skeleton" + "/" + "skeleton" + ".json"));
        }
    }

    /**
     * Same guard and same fields as loadClearScreen, but the background, cleared text, yourTime
     * and best images come from the NewClearScreen folder and totalCoinsTexture is loaded as well.
     * The restart, next, star, win and lose images use the same paths as in loadClearScreen.
     */
    public static void loadNewClearScreen(){
        if (clearBgTexture == null) {
            clearBgTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/NewClearScreen/bg.png", true);
            clearedTextTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/NewClearScreen/levelCleared.png",
                    true);
            yourTimeTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/NewClearScreen/yourTime.png",
                    true);
            totalCoinsTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/NewClearScreen/totalCoins.png",
                    true);
            bestTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/NewClearScreen/best.png",true);
            clearRestartTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_restart.png",
                    true);
            clearNextTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_next.png", true);
            if(Game.rewardClaimed) {
                loseTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/checkpoint_lost.png",
                        true);
                winTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/checkpoint_won.png", true);
            }else {
                loseTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/time_lost.png",
                        true);
                winTexture = new Bitmap2(
                        "/Images/GUI/GamePlayView/ClearScreen/time_won.png", true);
            }
            loseIconTexture = loseTexture;
            winIconTexture = winTexture;
            smallStarTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_smallstar.png", true);
            smallStarLoseTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/ClearScreen/clear_smallstar_lose.png", true);
            winBannerTexture = winTexture;
            loseBannerTexture = loseTexture;

        }
    }

    /**
     * Guarded on pauseResumeTexture, so the fifteen pause images load only after
     * disposePauseTextures or a reset has nulled that field.
     */
    public static void loadPauseTextures(){
        if (pauseResumeTexture == null) {
            pauseResumeTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pause_resume.png",
                    true);
            pauseBoyTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pause_boy.png", true);
            pauseMusicOffTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pauseMusic_Off.png",
                    true);
            pauseMusicOnTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pauseMusic_On.png", true);
            pauseSfxOffTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pauseSFX_Off.png",
                    true);
            pauseSfxOnTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pauseSFX_On.png", true);
            pauseVibrateOnTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pauseVibrateOn.png",
                    true);
            pauseVibrateOffTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pauseVibrateOff.png",
                    true);
            pauseRestartTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pause_restart.png",
                    true);
            pauseQuitTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/pause_quit.png", true);
            controlButtonTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/control_button.png",
                    true);
            accIconTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/accIcon.png", true);
            backButtonTexture = new Bitmap2("/Images/GUI/back_button.png",
                    true);
            resetTexture = new Bitmap2(
                    "/Images/GUI/GamePlayView/PauseScreen/reset.png", true);
            pauseBgTexture = new Bitmap2("/Images/GUI/GamePlayView/bg.png",
                    true);
        }
    }

    /**
     * No guard: each call reloads the aiFreeze atlas and reads the skeleton at half its exported
     * size. resetAssets and unloadAssets do not clear aiFreezeAtlas or aiFreezeSkeleton.
     */
    public static void loadAiFreezeSkeleton() {
        TextureAtlas atlas = Bitmap2.loadAtlas("Images/GUI/" +
                "GamePlayView" + "/" + "aiFreeze" + "/" + "skeleton" + ".atlas");
        aiFreezeAtlas = atlas;
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(0.5f);
        aiFreezeSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/" +
                "GamePlayView" + "/" + "aiFreeze" + "/" + "skeleton" + ".json"));
    }

    /**
     * No guard: each call replaces jumpEffectTextures with newly loaded frames;
     * disposeGameTextures frees them with SpriteFrame.disposeAll.
     */
    public static void loadJumpEffect() {
        jumpEffectTextures = SpriteFrame.loadSprites("/Images/GameObjects/DustEffect/jumpEffect");
    }

    /**
     * No guard: each call reloads the power-up atlas and reads the skeleton at scale 0.3.
     * resetAssets disposes powerUpAtlas before clearing it, and unloadAssets clears both fields.
     */
    public static void loadPowerUpSkeleton() {
        TextureAtlas atlas = Bitmap2.loadAtlas("Images/GameObjects/PowerUps/" +
                "skeleton" + ".atlas");
        powerUpAtlas = atlas;
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(0.3f);
        powerUpSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GameObjects/PowerUps/" +
                "skeleton" + ".json"));
    }


}
