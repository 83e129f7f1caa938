/*
 * Holds the game's shared state as static fields and drives startup, scene switching, ads, menu
 * audio, save slots and the in-app purchase cache. startGame prepares settings, assets, the
 * wallet, the store, the skin map and fonts, then makes a SplashScreen the current scene.
 * preloadAssets loads sounds, default save slots and level progress. requestScene disposes the
 * current scene and either loads the next one at once or shows an interstitial first. In the ad
 * case, the Game instance registered as ad listener finishes the switch in onDismissed, using
 * lastGameResult. Most members read fields that startGame fills, such as skinMap, the fonts and
 * Settings2, so startGame has to run before them.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import ads.house.AdManager;
import ads.house.StatusListener;
import app.core.GameAnalytics;
import app.core.GameApp;
import app.core.IapManager;
import app.core.KeyValueStore;
import app.core.Log2;
import app.core.MusicTrack;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.SoundEffect;
import app.core.StoreConfig;
import app.core.Updatable;
import app.iap2.IapProduct;
import params.ParamMap;
import store.CharacterSelectScreen2;
import store.RemoteIconScreen;
import store.StoreManager;
import store.StoreView;
import store.SubscriptionScreen;
import app.util.Logger;
import app.util.Utility;
import cloudsync.CloudSyncManager;
import game.AssetRegistry;
import game.BitmapFont;
import game.GameManager;
import game.SceneNode;
import game.ScreenTransition;
import game.TimeFormat;
import game.UiAssets;

import java.io.IOException;

/**
 * Only one instance is ever made here, in startGame, and it serves purely as the ad-status
 * listener; every other member is static and shared across the app.
 */
public class Game implements StatusListener
{
    /**
     * Reset to 50 by startGame, by resetGameState and by the static block.
     */
    public static int progressPercent;
    public static boolean adRequested;
    public static boolean rewardEnabled;
    public static boolean fastPlayEnabled;
    public static boolean scoreSaveEnabled;
    /**
     * Parsed from config/dailyReward.json in startGame; null until then.
     */
    public static JsonValue dailyRewardConfig;
    public static boolean purchaseChecked;
    public static boolean newLevelUnlocked;
    public static boolean fullGameDialogShown;
    /**
     * Maps stored skin codes to Rider.Skin values. It is null from the static block until
     * initSkinMap runs, and resetGameState swaps it for an empty map.
     */
    public static KeyValueStore skinMap;
    public static boolean pendingNav;
    public static int selectedLevel;
    public static int lastUnlockLevel;

    /**
     * Both atlas maps are replaced with fresh empty maps on every startGame call.
     */
    public static ParamMap primaryAtlas;
    public static ParamMap secondaryAtlas;

    /**
     * Set true by onClicked and false by onDismissed.
     */
    public static boolean adShowing;
    /**
     * When set, the next onDismissed clears it and skips the scene transition, so one dismissal is
     * swallowed.
     */
    public static boolean adSkipFlag;
    public static boolean premiumActive;

    public static boolean levelLocked;
    public static boolean variantPurchased;
    public static boolean gameInitialized;
    public static boolean lowQuality;
    public static BitmapFont scoreAboutFont;
    public static BitmapFont gameplayFont;
    public static boolean showingDialog;
    public static BitmapFont gameplayStrokeFont;
    public static BitmapFont aboutHeadingFont;
    public static java.lang.String lastError;
    public static BitmapFont clearScreenFont;
    public static boolean waitingForAd;
    public static BitmapFont stuntNameFont;
    public static BitmapFont hudFont;
    public static BitmapFont clearScreenGrayFont;
    public static boolean doubleCoinActive;
    public static BitmapFont checkpointFont;
    public static BitmapFont bestTimeFont;
    public static BitmapFont tutorialFont;
    public static java.lang.String doubleCoinRemaining;
    public static BitmapFont lapFont;
    public static java.lang.String doubleCoinHours;
    public static BitmapFont speedFont;
    public static BitmapFont tutFont;
    public static BitmapFont variantCoinFont;
    public static boolean startAdReady;
    public static BitmapFont coinMultiplierFont;
    public static boolean bikeLocked;
    public static boolean freeTrialActive;
    public static boolean storyMode;
    public static boolean rewardClaimed;
    public static boolean dailyRewardClaimed;
    public static boolean unlimitedLevels;
    public static boolean dialogShown;
    public static boolean pendingBonus;
    public static boolean loopingMusic;
    public static boolean bonusUnlocked;
    public static boolean fireTvDevice;
    /**
     * Incremented by onError; once it passes 10, failed ads are no longer re-requested.
     */
    public static int adRetryCount;
    public static boolean disableAds;
    /**
     * Callback kept by showAd for the rewarded ad in progress. On desktop it runs immediately and
     * is cleared.
     */
    public static Updatable currentAd;
    public static SoundEffect clickSound;
    public static SoundEffect insufficientSound;
    public static MusicTrack menuMusic;
    public static java.lang.String userName;

    public static boolean hasConnection;
    public static boolean tutorialActive;
    public static boolean rewardAdPending;
    /**
     * Derived by updateMusicOn as musicEnabled OR sfxOn.
     */
    public static boolean musicOn;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    public static int topScore;
    public static int clickSoundId;
    public static boolean crashMsgShown;
    public static boolean sfxOn;
    public static boolean paused;
    public static boolean tutorialDone;
    public static String saveMeCoinSubscriptionId;
    public static String saveMeCoinSubscriptionKey;
    public static String coinsPackInfo;
    public static String coinsPackInfoDefault;
    public static Boolean weeklyPurchased;
    public static Boolean monthlyPurchased;
    public static Boolean quarterlyPurchased;
    public static Boolean annualPurchased;
    public static java.lang.String pendingPurchaseId;
    public static boolean vibrateEnabled;
    public static int startingLives;
    public static boolean missileLoading;
    public static Boolean biWeeklySubscribed;
    public static Boolean biMonthlySubscribed;
    public static java.lang.String biWeeklySubscriptionId;
    public static java.lang.String biMonthlySubscriptionId;
    public static java.lang.String lockDateBiWeekly;
    public static java.lang.String lockDateBiMonthly;
    public static java.lang.String lockDate;

    public static java.lang.String weeklySubscriptionId;
    public static java.lang.String monthlySubscriptionId;
    public static java.lang.String quarterlySubscriptionId;
    public static java.lang.String annualSubscriptionId;
    public static boolean subscriptionPending;
    public static java.lang.String[] buttonLabels;
    public static boolean newCharacterSelect;
    public static boolean storeOpened;
    public static int lastSkinIndex;
    public static KeyValueStore skinPrices;
    public static KeyValueStore medalPrices;
    public static KeyValueStore comboPrices;
    public static KeyValueStore bundlePrices;
    public static Boolean weeklyOwned;
    public static Boolean monthlyOwned;
    public static Boolean quarterlyOwned;
    public static Boolean annualOwned;
    public static Boolean removeAdsOwned;
    public static float elapsedTime;
    public static boolean timerRunning;
    public static boolean startGameDone;
    /**
     * Its default value, false from the static block, is one half of the test in isSettingEnabled.
     */
    public static ValueRanges settingsFlag;
    /**
     * Filled in startGame from the stored "attemptDict" string, as level-to-score integer pairs.
     */
    public static KeyValueStore attemptScores;
    public static java.lang.String doubleCoinEndTimeKey;
    /**
     * End of the double-coin period in epoch milliseconds; 0 means no period was stored.
     */
    public static Long doubleCoinEndTime;
    /**
     * Scene code from the last requestScene call; onDismissed transitions to it after an
     * interstitial closes.
     */
    public static int lastGameResult;
    public static boolean hudVisible;
    public static boolean activationEventLoaded;
    public static int adSource;
    public static boolean autoFinish;
    public static boolean hintsEnabled = true;
    public static boolean nitroHintsEnabled = true;
    public static boolean pendingCareerStart;
    public static boolean startFromLevelSelect;
    public static boolean useAlternateFinish;
    public static float rechargeSeconds = 3.0f;
    public static KeyValueStore coinPrices = new KeyValueStore();
    public static KeyValueStore fuelPrices = new KeyValueStore();
    public static KeyValueStore superPrices = new KeyValueStore();
    public static Boolean coinSubscriptionPurchased = false;
    public static Boolean fuelSubscriptionPurchased = false;
    public static Boolean superWeeklyPurchased = false;
    public static Boolean superWeeklyOtoPurchased = false;
    public static Boolean valueDealPurchased = false;
    
    /**
     * Replaces any existing map with a new one. Keys run 0 to 3, then 33 to 39, then 41 to 65, so
     * codes 4 to 32 and 40 have no entry. The keys are the codes stored under PLAYER_SKIN_STORAGE
     * and read by getCurrentSkin.
     */
    public static void initSkinMap() {
        (Game.skinMap = new KeyValueStore()).put(0, Rider.Skin.SKIN_0);
        Game.skinMap.put(1, Rider.Skin.SKIN_1);
        Game.skinMap.put(2, Rider.Skin.SKIN_2);
        Game.skinMap.put(3, Rider.Skin.SKIN_3);
        Game.skinMap.put(33, Rider.Skin.SKIN_4);
        Game.skinMap.put(34, Rider.Skin.SKIN_5);
        Game.skinMap.put(35, Rider.Skin.SKIN_6);
        Game.skinMap.put(36, Rider.Skin.SKIN_7);
        Game.skinMap.put(37, Rider.Skin.SKIN_8);
        Game.skinMap.put(38, Rider.Skin.SKIN_9);
        Game.skinMap.put(39, Rider.Skin.SKIN_10);
        Game.skinMap.put(41, Rider.Skin.SKIN_11);
        Game.skinMap.put(42, Rider.Skin.SKIN_12);
        Game.skinMap.put(43, Rider.Skin.SKIN_13);
        Game.skinMap.put(44, Rider.Skin.SKIN_14);
        Game.skinMap.put(45, Rider.Skin.SKIN_15);
        Game.skinMap.put(46, Rider.Skin.SKIN_16);
        Game.skinMap.put(47, Rider.Skin.SKIN_17);
        Game.skinMap.put(48, Rider.Skin.SKIN_18);
        Game.skinMap.put(49, Rider.Skin.SKIN_19);
        Game.skinMap.put(50, Rider.Skin.SKIN_20);
        Game.skinMap.put(51, Rider.Skin.SKIN_21);
        Game.skinMap.put(52, Rider.Skin.SKIN_22);
        Game.skinMap.put(53, Rider.Skin.SKIN_23);
        Game.skinMap.put(54, Rider.Skin.SKIN_24);
        Game.skinMap.put(55, Rider.Skin.SKIN_25);
        Game.skinMap.put(56, Rider.Skin.SKIN_26);
        Game.skinMap.put(57, Rider.Skin.SKIN_27);
        Game.skinMap.put(58, Rider.Skin.SKIN_28);
        Game.skinMap.put(59, Rider.Skin.SKIN_29);
        Game.skinMap.put(60, Rider.Skin.SKIN_30);
        Game.skinMap.put(61, Rider.Skin.SKIN_31);
        Game.skinMap.put(62, Rider.Skin.SKIN_32);
        Game.skinMap.put(63, Rider.Skin.SKIN_33);
        Game.skinMap.put(64, Rider.Skin.SKIN_34);
        Game.skinMap.put(65, Rider.Skin.SKIN_35);
    }
    
    public static void refreshStorePrices() {
        // Prices load first and the purchase button labels are rebuilt after.
        GameAnalytics.loadIapPrices();
        loadPurchaseLabels();
    }
    
    /**
     * Music counts as on if either music or sound effects are enabled. For example, music off with
     * effects on still gives musicOn true; only both off gives false.
     */
    public static void updateMusicOn() {
        if (Game.musicEnabled || Game.sfxOn) {
            Game.musicOn = true;
        }
        else {
            Game.musicOn = false;
        }
    }
    
    /**
     * Creates the menu music if needed and plays it when music is on.
     */
    public static void startMenuMusic() {
        initMenuMusic();
        playMenuMusic();
    }

    /**
     * Music switched off in the menu: the track pauses where it is, so resumeMenuMusic picks it up.
     */
    public static void fadeOutMenuMusic() {
        pauseMenuMusic();
    }

    /**
     * After the splash: asks the ad network for the first interstitial and the two video
     * placements, unless ads are off.
     */
    public static void initAdSystem() {
        // Once ads are disabled, for example after an ad-removal purchase, no placement is
        // requested at all.
        if (Game.disableAds) {
            return;
        }
        AdManager.requestAd("start");
        AdManager.requestAd("video1");
        AdManager.requestAd("video2");
    }

    /**
     * Where a rewarded ad was asked for (adSource holds the kind, 2 = video).
     */
    public static void logAdSource(final java.lang.String place) {
        // adSource is logged as it stands; this method does not change it.
        Log2.printRaw("ad source " + Game.adSource + " from " + place);
        GameAnalytics.sendRewardedAdEvent(place);
    }

    public static void showInterstitial(final Updatable update, final java.lang.String s) {
        // Takes the same route as showRewardedAdWithCallback: it sends the rewarded-ad analytics
        // event for s, then calls showAd with update as the callback.
        showRewardedAdWithCallback(update, s);
    }

    public static void pauseMenuMusic() {
        if (Game.menuMusic != null) {
            Game.menuMusic.pause();
        }
    }
    
    public static void playInsufficientSound() {
        // Both effect sounds depend on sfxOn, not on soundEnabled, and do nothing while their
        // SoundEffect is still null.
        if (Game.sfxOn && Game.insufficientSound != null) {
            Game.insufficientSound.play();
        }
    }
    
    public static void playMenuMusic() {
        // Plays only with musicEnabled set and a track created by initMenuMusic; otherwise it is a
        // no-op.
        if (Game.musicEnabled && Game.menuMusic != null) {
            Game.menuMusic.play();
        }
    }
    
    public static void playClickSound() {
        if (Game.sfxOn && Game.clickSound != null) {
            Game.clickSound.play();
        }
    }
    
    /**
     * ensureDefaultSaves must run before loadLevelData so the progress slots exist. Any exception
     * skips the remaining steps, including clearFlag, and is only logged and reported.
     */
    public static void preloadAssets() {
        try {
            // The setState values are splash progress steps in rising order, from 5 to 100.
            SplashScreen.setState(5);
            Game.hasConnection = PlatformService.alwaysTrueB();
            Game.clickSoundId = SoundEffect.defaultDuration("/Audio/click.ogg");
            // The click and insufficient sounds are only built when the duration check on the
            // click file returns more than 5 and the platform check passes. Otherwise both stay
            // null, and playClickSound and playInsufficientSound stay silent.
            if (Game.clickSoundId > 5 && PlatformService.alwaysTrueA()) {
                Game.clickSound = new SoundEffect(100, "/Audio/click.ogg", 1);
                Game.insufficientSound = new SoundEffect(100, "Audio/insufficient.ogg", 1);
            }
            SplashScreen.setState(10);
            ensureDefaultSaves();
            loadLevelData();
            // The remaining steps are reported back to back with no work between them.
            SplashScreen.setState(20);
            SplashScreen.setState(40);
            SplashScreen.setState(55);
            SplashScreen.setState(65);
            SplashScreen.setState(85);
            SplashScreen.setState(95);
            SplashScreen.setState(100);
            PlatformService.clearFlag();
        }
        catch (Exception ex) {
            Log2.printRaw("EXCEPTION :" + ex);
            ex.printStackTrace();
            PlatformService.reportError("Game.cs -> preload()", ex);
        }
    }
    
    public static void loadLastUnlockLevel() {
        // If nothing is stored, the default is "2". A stored value that is not numeric makes
        // parseInt throw NumberFormatException to the caller.
        Game.lastUnlockLevel = Integer.parseInt(Settings2.getStringOr("lastUnlockLevel", "2"));
        Log2.printRaw("LAST LEVEL UNLOCK " + Game.lastUnlockLevel);
    }
    
    public static void resumeMenuMusic() {
        if (Game.musicEnabled && Game.menuMusic != null) {
            Game.menuMusic.resume();
        }
    }
    
    public static void saveLastUnlockLevel(final int lastUnlockLevel) {
        // Persists the value first, then updates the in-memory copy.
        Settings2.putString("lastUnlockLevel", "" + lastUnlockLevel);
        Game.lastUnlockLevel = lastUnlockLevel;
    }
    
    public static void saveTopScore(final int i) {
        // Only the stored value changes; Game.topScore is not updated here and is read back in
        // loadLevelData.
        Log2.printRaw("Saving score: " + i);
        Settings2.putString("topScore", "" + i);
    }
    
    public static void saveUserName() {
        Log2.printRaw("Saving username: " + Game.userName);
        Settings2.putString("userName", Game.userName);
    }
    
    public static void markCrashMsgShown() {
        Game.crashMsgShown = true;
        // Sets the flag in memory and in storage, so loadLevelData restores it on the next launch.
        Settings2.putString("crashMsgShown", "true");
    }
    
    public static boolean meetsLevelThreshold(final int n) {
        // Desktop builds pass every level.
        if (PlatformService.isDesktop()) {
            return true;
        }
        // Elsewhere a level passes only when levels are unlimited or not locked and
        // StoreConfig.lastCode is not -999. Then n must be at least lastCode: with lastCode 5, n =
        // 7 gives true and n = 3 gives false.
        if (Game.unlimitedLevels || !Game.levelLocked) {
            final int lastCode = StoreConfig.lastCode;
            if (lastCode == -999) {
                return false;
            }
            return n >= lastCode;
        }
        else {
            return false;
        }
    }
    
    public static void showRewardedAdWithCallback(final Updatable update, final java.lang.String s) {
        // Sends the analytics event before the ad is attempted, so it counts requests, not views.
        Log2.printRaw("ADGame>> calling showing method :");
        GameAnalytics.sendRewardedAdEvent(s);
        showAd(update, 1);
    }

    public static void showAd(final Object o, final int n) {
        // Only an Updatable argument is kept as the callback; null or any other object leaves
        // currentAd null.
        Game.currentAd = null;
        Log2.printRaw("showAD: " + o);
        if (o instanceof BoosterPanel) {
            Game.currentAd = (Updatable)o;
        }
        else if (o instanceof Updatable) {
            Game.currentAd = (Updatable)o;
        }
        // On desktop the reward callback runs at once with no ad, and is cleared so it cannot run
        // again.
        if (PlatformService.isDesktop() && Game.currentAd != null) {
            Game.currentAd.update();
            Game.currentAd = null;
            return;
        }
        // When offline, callers that passed a callback object return silently. Only a call without
        // one, such as showRewardedAd, shows the no-connection message.
        if (!isNetworkAvailable()) {
            if (o != null) return;
            PlatformService.showMessage("No Internet Connection", "Please Connect to Internet");
            return;
        }
        // video1 is preferred over video2. After one is shown, a background thread waits 2000 ms
        // and then requests the other placement, so a second video is loading while the first
        // plays.
        if (AdManager.isAdReady("video1")) {
            Log2.printRaw("//**  Showing video1");
            AdManager.showAd("video1");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlatformService.sleepThread(2000);
                    AdManager.requestAd("video2");
                }
            }).start();
        } else if (AdManager.isAdReady("video2")) {
            Log2.printRaw("//** Showing video2");
            AdManager.showAd("video2");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlatformService.sleepThread(2000);
                    AdManager.requestAd("video1");
                }
            }).start();
        } else {
            // If neither video is ready, video1 is requested for a later try and the player hears
            // the click and sees a message.
            AdManager.requestAd("video1");
            playClickSound();
            PlatformService.showMessage("No Video", "Sorry No Video Available try after sometime");
        }
    }
    
    public static void showRewardedAd(final java.lang.String s) {
        // With no callback, an offline device shows the no-connection message from showAd.
        Log2.printRaw("ADGame>> calling showing method :");
        GameAnalytics.sendRewardedAdEvent(s);
        showAd(null, 1);
    }
    
    public static void startGame() {
        // Stays false until the last line. Any exception outside the attemptDict block aborts the
        // method and leaves it false.
        Game.startGameDone = false;
        PlatformService.refreshPremium();
        // This Game instance receives every later ad callback: onShow, onError, onClicked and
        // onDismissed.
        AdManager.setAdListener(new Game());
        Game.primaryAtlas = new ParamMap();
        Game.secondaryAtlas = new ParamMap();
        // Settings2 is initialised before any of the settings reads further down.
        Settings2.init();
        app.gameplay.GameConfig.loadGameInfo();
        UiAssets.loadAssets();
        SoundEffect.startUpdater();
        GameAssets.stuntTexture = null;
        // The ad-removal purchase state decides both disableAds here and premiumActive further
        // down.
        Game.disableAds = IapManager.isAdsRemoved();
        Log2.printRaw("...disableAds      . " + Game.disableAds);
        // fastPlayEnabled is true from the static block, so this normally sets 4 lives and
        // re-enables rewards.
        if (Game.fastPlayEnabled) {
            GameConfig.lives = 4;
            Game.rewardEnabled = true;
        }
        Log2.printRaw("in start game disable value" + Game.disableAds);
        // Turns interstitials on or off in the ad manager to match disableAds.
        if (!Game.disableAds) {
            AdManager.enableInterstitialAds();
        }
        else {
            AdManager.disableAdsAndPersist();
        }
        Game.progressPercent = 50;
        GameApp.instance.gameOverShown = false;
        Log2.logMask = 143;
        // Must run before any getCurrentSkin or isSkinEquipped call, because both look codes up in
        // skinMap.
        initSkinMap();
        HitboxTracker.clearAll();
        Wallet.loadFont();
        Wallet.load();
        Game.dailyRewardConfig = new JsonReader().parse(Gdx.files.internal("config/dailyReward.json"));
        StoreManager.initStore(true);
        StoreManager.applyAllItems();
        loadLastUnlockLevel();
        // Starts the background fetch of store prices; startGame does not wait for it.
        registerIapProducts();
        SaveMeConfig.loadConfig();
        loadFonts();
        // Splash becomes the first scene, without going through loadScene.
        GameManager.currentCanvas = new SplashScreen();
        GameAnalytics.sendGameViewEvent("ViewLoadingScreen");
        // Only the exact strings "true" and "false" change vibrateEnabled; any other stored value
        // leaves it at its current value.
        final java.lang.String vibrateSetting = Settings2.getStringOr("VibrateDevice", "true");
        if (vibrateSetting.equals("true")) {
            Game.vibrateEnabled = true;
        }
        else if (vibrateSetting.equals("false")) {
            Game.vibrateEnabled = false;
        }
        // The full-game dialog flag needs a stored "show" value, compared ignoring case, and
        // getOwnedCount(40) equal to -1.
        if (Settings2.getString("dialougeForFullGame") != null && Settings2.getString("dialougeForFullGame").equalsIgnoreCase("show") && StoreManager.getOwnedCount(40) == -1) {
            Game.fullGameDialogShown = true;
        }
        Game.premiumActive = IapManager.isAdsRemoved();
        if (Settings2.getStringOr("AD_varint_purchase", "false").equalsIgnoreCase("true")) {
            Game.variantPurchased = true;
        }
        // Reads the stored end time, or 0 when absent. A non-numeric stored value makes
        // Long.valueOf throw out of startGame.
        Game.doubleCoinEndTime = Long.valueOf(Settings2.getStringOr(Game.doubleCoinEndTimeKey, "0"));
        // Runs after the end time is loaded; an active period then forces premiumActive and
        // disableAds to true.
        updateDoubleCoinTimer();
        try {
            final java.lang.String attemptDict = Settings2.getStringOr("attemptDict", null);
            if (attemptDict != null) {
                // Example: a stored "{3=120, 5=80}" becomes "3=120,5=80", then the pairs 3 to 120
                // and 5 to 80. A malformed pair throws into the catch below, and the pairs before
                // it stay stored.
                final java.lang.String[] entries = removeBraces(attemptDict).split(",");
                for (int i = 0; i < entries.length; ++i) {
                    final java.lang.String[] entry = entries[i].split("=");
                    Game.attemptScores.put(Integer.parseInt(entry[0]), Integer.parseInt(entry[1]));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        GameScreen.resetCounters();
        Game.startGameDone = true;
    }
    
    public static void stopMenuMusic() {
        if (Game.menuMusic != null) {
            Game.menuMusic.stop();
        }
    }
    
    public static void loadPurchaseLabels() {
        // Four labels in a fixed order: weekly, monthly, quarterly, annual. Without store JSON all
        // four read "Buy", while the static block starts them as "BUY".
        Game.buttonLabels = new java.lang.String[] { "Buy", "Buy", "Buy", "Buy" };
        if (StoreConfig.jsonObject != null) {
            Game.buttonLabels = new java.lang.String[] {
                    StoreConfig.getStoreString("free_weekly_se"),
                    StoreConfig.getStoreString("monthly_se"),
                    StoreConfig.getStoreString("quarter_se"),
                    StoreConfig.getStoreString("annual_se")
            };
        }
        else {
            Game.buttonLabels = new java.lang.String[] { "Buy", "Buy", "Buy", "Buy" };
        }
    }
    
    public static void resetGameState() {
        // If the trimmed s0 slot has fewer than 10 characters, one "0" is put in front. For
        // example, "123456789" becomes "0123456789". Only one zero is added per call, so a slot
        // two characters short stays short by one.
        if (Settings2.getStringOr("s0", "0000000000").trim().length() < 10) {
            Settings2.putString("s0", "0" + Settings2.getStringOr("s0", "000000000").trim());
        }
        // From here on, fields go back to start values. Unlike the static block, rewardEnabled
        // becomes false, and skinMap becomes an empty map rather than null, so skin lookups find
        // nothing until initSkinMap runs again.
        Game.hudFont = null;
        Game.gameInitialized = false;
        Game.scoreAboutFont = null;
        Game.gameplayFont = null;
        Game.gameplayStrokeFont = null;
        Game.tutFont = null;
        Game.aboutHeadingFont = null;
        Game.clearScreenFont = null;
        Game.stuntNameFont = null;
        Game.clearScreenGrayFont = null;
        Game.checkpointFont = null;
        Game.bestTimeFont = null;
        Game.tutorialFont = null;
        Game.lapFont = null;
        Game.disableAds = false;
        Game.clickSound = null;
        Game.menuMusic = null;
        Game.userName = null;
        Game.hasConnection = true;
        Game.rewardAdPending = false;
        musicOn = true;
        sfxOn = true;
        Game.musicEnabled = true;
        topScore = 0;
        clickSoundId = 0;
        Game.crashMsgShown = false;
        Game.soundEnabled = true;
        Game.paused = false;
        Game.tutorialDone = false;
        Game.progressPercent=50;
        Game.adRequested = false;
        Game.rewardEnabled = false;
        Game.skinMap = new KeyValueStore();
        Game.pendingNav = false;
        Game.selectedLevel = -1;
        Game.lastUnlockLevel = 0;
        Game.lastGameResult = -1;
    }
    
    public static void registerIapProducts() {
        // Each call overwrites the cached descriptor for every product with built-in text, so the
        // built-in price shows until the background fetch replaces it. Each value holds five
        // @-separated fields.
        Settings2.putString("medal_pack_1_firetv", "Fruit Pack Small (Jungle Adventures 2)@fruit_pack_1@Get 1000 Medals.@$\u00a02.00@USD");
        Settings2.putString("medal_pack_2_firetv", "Fruit Pack Medium (Jungle Adventures 2)@fruit_pack_2@Get 1800 Medals.@$\u00a03.00@USD");
        Settings2.putString("medal_pack_3_firetv", "Fruit Pack Large (Jungle Adventures 2)@fruit_pack_3@Get 3500 Medals.@$\u00a05.00@USD");
        Settings2.putString("medal_pack_4_firetv", "Fruit Pack Extra Large (Jungle Adventures 2)@fruit_pack_4@Get 8000 Medals.@$\u00a010.00@USD");
        Settings2.putString("medal_pack_5_firetv", "Fruit Pack Extra Large1 (Jungle Adventures 2)@fruit_pack_5@Get 20000 Medals.@$\u00a020.00@USD");
        Settings2.putString("medal_pack_6_firetv", "Fruit Pack Extra Large2 (Jungle Adventures 2)@fruit_pack_6@Get 50000 Medals.@$\u00a030.00@USD");
        Settings2.putString("medal_pack_7_firetv", "Fruit Pack Extra Large3(Jungle Adventures 2)@fruit_pack_7@Get 100000 Medals.@$\u00a050.00@USD");
        Settings2.putString("combo_pack_1_firetv", "ComboPack1 (Jungle Adventures 2)@bundle_pack_1@Get David + Two time freezer + 800 Medals.@$\u00a03@ USD");
        Settings2.putString("combo_pack_2_firetv", "ComboPack2 (Jungle Adventures 2)@bundle_pack_2@Get SpaceMan + Punk + Stunt Crasher + 5 Time Freezer + 2000 Medals.@$\u00a08@ USD");
        Settings2.putString("combo_pack_3_firetv", "ComboPack3 (Jungle Adventures 2)@bundle_pack_3@Get Ranger Z + Jean + Safe Landing + Double Medal + 5 Time Freezer  + Fast Recovery + 6000 Medals.@$\u00a010@ USD");
        Settings2.putString("remove_se_ads", "Remove Ads@Remove Ads@Remove all advertisements from the game and play without any ads.@$\u00a01.00@USD");
        Settings2.putString("stunt_crasher_firetv", "stunt_crasher @stunt_crasher@By doing stunt player can make opponents fall.@$\u00a01.00@USD");
        Settings2.putString("double_medal_firetv", "double_medal@double_medal@Get 2 medals for each medal earned.@$\u00a01.00@USD");
        Settings2.putString("mega_sale_firetv", "Mega Sale @mega_sale@Reduce price by 50% of items bought with medals@$\u00a02.00@USD");
        Settings2.putString("score_multiplier_firetv", "score_multiplier @score_multiplier@Score will be multiplied by x2 in SurvivMode.@$\u00a01.00@USD");
        Settings2.putString("skin_4_firetv", "skin_3 @skin_3@Play as Jean@$\u00a02.00@USD");
        Settings2.putString("spider_bike_se", "skin_3 @skin_3@Play as David@$\u00a02.00@USD");
        Settings2.putString("space_bike_se", "skin_3 @skin_3@Play as Spaceman@$\u00a02.00@USD");
        Settings2.putString("skin_5_firetv", "skin_5 @skin_5@Play as Ranger Z.@$\u00a02.00@USD");
        Settings2.putString("skin_3_firetv", "skin_4 @skin_4@Play as Punk.@$\u00a02.00@USD");
        Settings2.putString("skin_6_firetv", "skin_6 @skin_6@Play as Max.@$\u00a01.99@USD");
        Settings2.putString("skin_7_firetv", "skin_7 @skin_7@Play as Goldy.@$\u00a01.99@USD");
        Settings2.putString("skin_8_firetv", "skin_8 @skin_8@Play as Cyborg.@$\u00a02.99@USD");
        Settings2.putString("bike1_se", "skin_9 @skin_8@Ride Bat Bike.@$\u00a01.99@USD");
        Settings2.putString("bike2_se", "skin_10 @skin_8@Ride Bullet Bike.@$\u00a02.99@USD");
        Settings2.putString("bike3_se", "skin_11 @skin_8@Ride Harley Bike.@$\u00a03.99@USD");
        Settings2.putString("bike4_se", "skin_12 @skin_8@Ride Hiper Bike.@$\u00a04.99@USD");
        Settings2.putString("unlock_world_firetv", "unlock_world @unlock_world@Unlocks all the levels.@$\u00a02.00@USD");
        Settings2.putString("safe_landing_firetv", "safe_landing @safe_landing@Upon performing stunt in air, biker land safe always.@$\u00a02.00@USD");
        Settings2.putString("bike5_se", "skin_13 @skin_13@Ride Classic 450.@$\u00a01.99@USD");
        Settings2.putString("bike6_se", "skin_14 @skin_14@Ride Panigali.@$\u00a01.99@USD");
        Settings2.putString("bike7_se", "skin_15 @skin_15@Ride CRF 250.@$\u00a01.99@USD");
        Settings2.putString("bike_halloween", "skin_16 @skin_16@Ride Halloween.@$\u00a01.99@USD");
        Settings2.putString("cruiser_se", "skin_17 @skin_17@Ride Cruiser.@$\u00a01.99@USD");
        Settings2.putString("cybergirl_se", "skin_18 @skin_18@Ride CyberGirl.@$\u00a01.99@USD");
        Settings2.putString("soldier_se", "skin_19 @skin_19@Ride Soldier.@$\u00a01.99@USD");
        Settings2.putString("santa_se", "skin_20 @skin_19@Ride Santa.@$\u00a02@USD");
        Settings2.putString("rudolp_se", "skin_21 @skin_19@Ride Rudolp.@$\u00a02@USD");
        Settings2.putString("catgirl_se", "skin_21 @skin_19@Ride Cat.@$\u00a02@USD");
        Settings2.putString("lightning_se", "skin_21 @skin_19@Ride Lighting.@$\u00a02@USD");
        Settings2.putString("droid_se", "skin_21 @skin_19@Ride Droid.@$\u00a02@USD");
        Settings2.putString("funbot_se", "skin_21 @skin_19@Ride Funbot.@$\u00a02@USD");
        Settings2.putString("bolt_se", "skin_26 @skin_26@Ride Bolt.@$ 2@USD");
        Settings2.putString("bull350_se", "skin_27 @skin_27@Ride Bull_350.@$ 2@USD");
        Settings2.putString("wheeler500_se", "skin_28 @skin_28@Ride WHEELER_500.@$ 2@USD");
        Settings2.putString("taz_se", "skin_29 @skin_29@Ride Bull_350.@$ 2@USD");
        Settings2.putString("sharkyfx_se", "skin_30 @skin_30@Ride SHARKYFX.@$ 2@USD");
        Settings2.putString("crociter150_se", "skin_31 @skin_31@Ride CROCITER_150.@$ 2@USD");
        Settings2.putString("thrasher_se", "skin_32 @skin_32@Ride THRASHER.@$ 2@USD");
        Settings2.putString("dustdevil_se", "skin_33 @skin_33@Ride DUST_DEVIL.@$ 2@USD");
        Settings2.putString("derbie_se", "skin_34 @skin_34@Ride DERBIE.@$ 2@USD");
        Settings2.putString("superspider_se", "skin_35 @skin_35@Ride SUPER_SPIDER.@$ 2@USD");
        // The store request runs on its own thread so it does not hold up startGame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ids requested here are the same keys written just above, so each has a
                    // cached descriptor to merge into.
                    final IapProduct[] productInfoWithDefaultTimeout = app.iap2.IapManager.fetchProductInfoWithDefaultTimeout(new java.lang.String[] { "medal_pack_1_firetv", "medal_pack_2_firetv", "medal_pack_3_firetv", "medal_pack_4_firetv", "medal_pack_5_firetv", "medal_pack_6_firetv", "medal_pack_7_firetv", "unlock_world_firetv", "combo_pack_1_firetv", "combo_pack_2_firetv", "combo_pack_3_firetv", "remove_se_ads", "stunt_crasher_firetv", "double_medal_firetv", "mega_sale_firetv", "score_multiplier_firetv", "skin_3_firetv", "skin_5_firetv", "skin_4_firetv", "space_bike_se", "spider_bike_se", "skin_6_firetv", "skin_7_firetv", "skin_8_firetv", "safe_landing_firetv", "bike1_se", "bike2_se", "bike3_se", "bike4_se", "bike5_se", "bike6_se", "bike7_se", "bike_halloween", "cruiser_se", "cybergirl_se", "soldier_se", "santa_se", "rudolp_se", "catgirl_se", "lightning_se", "funbot_se", "droid_se", "bolt_se", "bull350_se", "wheeler500_se", "taz_se", "sharkyfx_se", "crociter150_se", "thrasher_se", "dustdevil_se", "derbie_se", "superspider_se" });
                    try {
                        Log2.printRaw("**IAP** IAP_PRODUCT  " + productInfoWithDefaultTimeout.length + "   ");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    for (int i = 0; i < productInfoWithDefaultTimeout.length; ++i) {
                        // Products the store returned as null keep the built-in descriptor.
                        if (productInfoWithDefaultTimeout[i] != null) {
                            // Keep the cached title/id/description, take price and currency from the store
                            final java.lang.String[] split = productInfoWithDefaultTimeout[i].productKey().split("@");
                            final java.lang.String[] split2 = Settings2.getStringOr(productInfoWithDefaultTimeout[i].productId, null).split("@");
                            // If either string has fewer than five fields, the array access throws
                            // into the outer catch, and the products after it are not updated.
                            final java.lang.String s = split2[0] + "@" + split2[1] + "@" + split2[2] + "@" + split[3] + "@" + split[4];
                            Logger.debug("Product description added : " + s);
                            Settings2.putString(productInfoWithDefaultTimeout[i].productId, s);
                        }
                    }
                    Log2.printRaw("**IAP** Iap Caching successful  " + productInfoWithDefaultTimeout.length + "   ");
                    // The open star-packs screen, if there is one, refreshes its cards so the new
                    // prices appear.
                    if (StoreView.starPacksScreen != null) {
                        Log2.printRaw("**IAP** Iap Caching Refreshing successful ");
                        StoreView.starPacksScreen.refreshCards();
                    }
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    Log2.printRaw("*-*- Error While refreshing IAP cache");
                }
            }
        }).start();
    }
    
    public static void updateDoubleCoinTimer() {
        try {
            // The timer counts as expired when no end time is stored or the end time is not in the
            // future.
            if (Game.doubleCoinEndTime == 0L || Game.doubleCoinEndTime - System.currentTimeMillis() <= 0L) {
                Game.doubleCoinActive = false;
                app.gameplay.GameConfig.getCoinMultiplier().refresh();
                // Expired: the multiplier is refreshed, and the remaining-time text shows its hour
                // count with "hrs" added.
                Game.doubleCoinRemaining = app.gameplay.GameConfig.getCoinMultiplier().hours + "hrs";
            }
            else {
                // Active: ads are switched off and premium is forced on for the rest of the
                // period.
                if (!Game.premiumActive) {
                    Game.premiumActive = true;
                }
                if (!Game.disableAds) {
                    Game.disableAds = true;
                }
                Game.doubleCoinActive = true;
                app.gameplay.GameConfig.getCoinMultiplier().running = true;
                // The remaining time is formatted from the milliseconds left. For example, 90
                // minutes left passes 5,400,000 to formatDuration.
                Game.doubleCoinRemaining = TimeFormat.formatDuration(Game.doubleCoinEndTime - System.currentTimeMillis());
                Game.doubleCoinHours = app.gameplay.GameConfig.getCoinMultiplier().hours + "hrs";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void requestScene(final int lastGameResult) {
        // The current scene must be non-null here; it is read before being cleared.
        GameConfig.noTrackIndex = -1;
        final SceneNode currentCanvas = GameManager.currentCanvas;
        // The current scene is cleared before assets are disposed, so nothing draws the old scene.
        // onResume is then called on the old scene object.
        GameManager.currentCanvas = null;
        AssetRegistry.disposeAll();
        currentCanvas.onResume();
        // Stored before any ad is shown, because onDismissed transitions to this code once the ad
        // closes.
        Game.lastGameResult = lastGameResult;
        // Leaving gameplay for code 201 tries the start placement, then middle. When an ad is
        // shown, loadScene is not called here, and the switch happens in onDismissed.
        if (currentCanvas instanceof GameScreen && lastGameResult == 201 ) {
            if (!Game.disableAds) {
                if (AdManager.isAdReady("start")) {
                    AdManager.showAd("start");
                    AdManager.requestAd("middle");
                }
                else if (AdManager.isAdReady("middle")) {
                    AdManager.showAd("middle");
                    AdManager.requestAd("start");
                }
                else {
                    // Without a ready ad, the start placement is requested for next time and the
                    // scene loads directly.
                    AdManager.requestAd("start");
                    loadScene(lastGameResult);
                }
            }
            else {
                loadScene(lastGameResult);
            }
        }
        else if (lastGameResult == 200) {
            if (!Game.disableAds) {
                if (AdManager.isAdReady("start")) {
                    AdManager.showAd("start");
                    AdManager.requestAd("middle");
                    AdManager.requestAd("end");
                }
                else if (AdManager.isAdReady("middle")) {
                    AdManager.showAd("middle");
                    AdManager.requestAd("start");
                }
                else {
                    AdManager.requestAd("start");
                    AdManager.requestAd("middle");
                    loadScene(lastGameResult);
                }
            }
            else {
                loadScene(lastGameResult);
            }
        }
        else {
            // Every other code, and every case with ads disabled, loads the scene without an ad.
            loadScene(lastGameResult);
        }
    }
    
    public static void loadScene(final int lastInput) {
        try{
            AppStateManager.getInstance().reset();
            GameManager.lastInput = lastInput;
            // Each scene switch turns menu ads back on.
            MenuView.adsEnabled = true;
            // Codes map to scenes: 200 gameplay, 201 menu, 202 splash, 203 help, 204 level select,
            // 206 about, 207 scores, 208 continue, and 210 to 215 the store-related screens.
            // Unlisted codes, such as 205 or 209, create no scene and keep whatever currentCanvas
            // held, which is null when called from requestScene.
            switch (lastInput) {
                case 200: {
                    GameManager.currentCanvas = new GameScreen();
                    GameAnalytics.sendGameViewEvent("ViewGamePlay");
                    break;
                }
                case 201: {
                    GameManager.currentCanvas = new MenuView();
                    GameAnalytics.sendGameViewEvent("ViewMenu");
                    break;
                }
                case 202: {
                    GameManager.currentCanvas = new SplashScreen();
                    GameAnalytics.sendGameViewEvent("ViewLoadingScreen");
                    break;
                }
                case 203: {
                    GameManager.currentCanvas = new HelpView();
                    GameAnalytics.sendGameViewEvent("ViewHelp");
                    break;
                }
                case 204: {
                    GameManager.currentCanvas = new LevelSelectScreen();
                    GameAnalytics.sendGameViewEvent("ViewLevelSelect");
                    break;
                }
                case 206: {
                    GameManager.currentCanvas = new AboutView();
                    GameAnalytics.sendGameViewEvent("ViewAbout");
                    break;
                }
                case 207: {
                    GameManager.currentCanvas = new HiScoreScreen();
                    GameAnalytics.sendGameViewEvent("ViewScores");
                    break;
                }
                case 208: {
                    GameManager.currentCanvas = new ContinueScreen();
                    GameAnalytics.sendGameViewEvent("ViewStoryToSurvival");
                    break;
                }
                case 210: {
                    GameManager.currentCanvas = new StoreView();
                    GameAnalytics.sendGameViewEvent("ViewStore");
                    break;
                }
                case 211: {
                    // Code 211 opens the newer character select when newCharacterSelect is set.
                    // Otherwise it opens the store with its intro flag on.
                    if (Game.newCharacterSelect) {
                        GameManager.currentCanvas = new CharacterSelectScreen2();
                        GameAnalytics.sendGameViewEvent("ViewCharacterSelectNew");
                        break;
                    }
                    StoreView.introActive = true;
                    GameManager.currentCanvas = new StoreView();
                    GameAnalytics.sendGameViewEvent("ViewStore");
                    break;
                }
                case 212: {
                    GameManager.currentCanvas = new TouchPromptView();
                    GameAnalytics.sendGameViewEvent("HtmlSupportView");
                    break;
                }
                case 213: {
                    GameManager.currentCanvas = new RemoteIconScreen();
                    GameAnalytics.sendGameViewEvent("ViewFireTvHelp");
                    break;
                }
                case 214: {
                    GameManager.currentCanvas = new SubscriptionScreen();
                    GameAnalytics.sendGameViewEvent("ViewSubscriptions");
                    break;
                }
                case 215: {
                    // This is the StoreView in app.game, a different class from the imported
                    // store.StoreView used for codes 210 and 211.
                    GameManager.currentCanvas = new app.game.StoreView();
                    GameAnalytics.sendGameViewEvent("ViewDynamicIAP");
                    break;
                }
            }
            // The loading texture is loaded after the scene is chosen. An exception anywhere here
            // is only printed, which can leave currentCanvas null.
            GameManager.loadLoadingTexture();
        }catch (Exception e){ e.printStackTrace();}
    }
    
    public static void ensureDefaultSaves() {
        // Only missing keys are written, so existing progress is never overwritten. Slots s0 to s5
        // default to ten zeros and s6 to a single "0".
        if (Settings2.getStringOr("s0", null) == null) {
            Settings2.putString("s0", "0000000000");
        }
        if (Settings2.getStringOr("s1", null) == null) {
            Settings2.putString("s1", "0000000000");
        }
        if (Settings2.getStringOr("s2", null) == null) {
            Settings2.putString("s2", "0000000000");
        }
        if (Settings2.getStringOr("s3", null) == null) {
            Settings2.putString("s3", "0000000000");
        }
        if (Settings2.getStringOr("s4", null) == null) {
            Settings2.putString("s4", "0000000000");
        }
        if (Settings2.getStringOr("s5", null) == null) {
            Settings2.putString("s5", "0000000000");
        }
        if (Settings2.getStringOr("s6", null) == null) {
            Settings2.putString("s6", "0");
        }
        // userName and topScore are written together, and only when userName is missing.
        if (Settings2.getStringOr("userName", null) == null) {
            Settings2.putString("userName", "player");
            Settings2.putString("topScore", "0");
        }
        if (Settings2.getStringOr("crashMsgShown", null) == null) {
            Settings2.putString("crashMsgShown", "false");
        }
    }
    
    public static boolean isSettingEnabled() {
        // Needs both cloud sync and the settings flag. The flag's default is false from the static
        // block, so this returns false unless that default is changed.
        return CloudSyncManager.cloudSyncEnabled && (boolean)Game.settingsFlag.getDefaultValue();
    }
    
    public static void releaseMenuMusic() {
        // After disposal the field is nulled, so the next initMenuMusic builds a new track.
        if (Game.menuMusic != null) {
            Game.menuMusic.dispose();
            Game.menuMusic = null;
        }
    }
    
    public static void loadLevelData() {
        final java.lang.String slot0 = Settings2.getStringOr("s0", "0000000000");
        final java.lang.String slot1 = Settings2.getStringOr("s1", "0000000000");
        final java.lang.String slot2 = Settings2.getStringOr("s2", "0000000000");
        final java.lang.String slot3 = Settings2.getStringOr("s3", "0000000000");
        final java.lang.String slot4 = Settings2.getStringOr("s4", "0000000000");
        final java.lang.String slot5 = Settings2.getStringOr("s5", "0000000000");
        final java.lang.String slot6 = Settings2.getStringOr("s6", "0000000000");
        // With the defaults from ensureDefaultSaves, the combined string is 61 characters: six
        // slots of 10 plus the single-character s6.
        final java.lang.String levelData = slot0 + slot1 + slot2 + slot3 + slot4 + slot5 + slot6;
        Log2.printRaw("Fetching level data: " + levelData);
        LevelSettings.log = new StringBuilder(levelData);
        final java.lang.String lastCompletedLevel = Settings2.getString("lastCompletedLevel");
        // On the first run, the scan starts at index 1 and stops at the first '0'. For example,
        // "1100..." gives score 2, which is then stored. Spaces are skipped, and any other
        // non-digit makes parseInt throw. If no zero is found, nothing is stored and the scan
        // repeats next launch.
        if (lastCompletedLevel == null) {
            // First level after index 0 whose progress digit is still 0
            for (int i = 1; i < LevelSettings.log.length(); ++i) {
                if (LevelSettings.log.charAt(i) != ' ') {
                    if (Integer.parseInt("" + LevelSettings.log.charAt(i)) == 0) {
                        LevelSettings.score = i;
                        Settings2.putString("lastCompletedLevel", "" + LevelSettings.score);
                        break;
                    }
                }
            }
        }
        else {
            // Once stored, the saved value is used and the slots are not scanned.
            LevelSettings.score = Integer.parseInt(lastCompletedLevel);
        }
        Game.userName = Settings2.getStringOr("userName", null);
        Game.topScore = Integer.parseInt(Settings2.getStringOr("topScore", "0"));
        final java.lang.String crashMsgShownValue = Settings2.getStringOr("crashMsgShown", "false");
        Log2.printRaw("crashMsgShown data: " + crashMsgShownValue);
        // Only the exact string "true" sets the flag; nothing here clears it.
        if (crashMsgShownValue.equals("true")) {
            Game.crashMsgShown = true;
        }
    }
    
    public static java.lang.String removeBraces(final java.lang.String s) {
        // Spaces are stripped as well as braces. For example, "{1=2, 3=4}" becomes "1=2,3=4".
        return s.replace("{", "").replace("}", "").replace(" ", "");
    }
    
    public static java.lang.String getLoadingBackgroundPath() {
        if (Game.missileLoading) {
            return "/Images/GUI/loadingbg_missle.png";
        }
        return "/Images/GUI/loadingbg.png";
    }
    
    public static int toPercent(final int n, final int n2) {
        // Integer division truncates: toPercent(3, 8) is 37. An n2 of 0 throws
        // ArithmeticException.
        return n * 100 / n2;
    }
    
    public static int scaleX(final float n) {
        // Takes n percent of screenHeight. The product is truncated to int before the division:
        // 12.5 with 720 gives 9000 / 100 = 90.
        return (int)(n * GameManager.screenHeight) / 100;
    }
    
    public static int scaleY(final float n) {
        // Same calculation as scaleX, but using screenWidth.
        return (int)(n * GameManager.screenWidth) / 100;
    }
    
    public static Rider.Skin getCurrentSkin() {
        // A stored 99, which is also the default when nothing is stored, means no skin was chosen.
        // Item 0 is then bought and SKIN_0 returned. Any other code goes through skinMap.
        if (Integer.parseInt(Settings2.getStringOr("PLAYER_SKIN_STORAGE", "99")) == 99) {
            StoreManager.purchaseItem(0, null);
            return Rider.Skin.SKIN_0;
        }
        return (Rider.Skin)Game.skinMap.get(Integer.parseInt(Settings2.getStringOr("PLAYER_SKIN_STORAGE", "0")));
    }
    
    public static int applyPercent(final int n, final int n2) {
        // Multiplies before dividing, so applyPercent(250, 40) is 100. Very large inputs can
        // overflow int before the division.
        return n * n2 / 100;
    }
    
    public static boolean isSkinEquipped(final int n) {
        // Calls getCurrentSkin, so with no stored skin this can also trigger the item-0 purchase.
        return Game.skinMap.get(n) != null && Game.skinMap.get(n) == getCurrentSkin();
    }
    
    public static boolean isNetworkAvailable() {
        return Utility.isNetworkConnected();
    }
    
    public static void loadFonts() {
        // All fonts share one try block. An IOException stops loading at that font, and the
        // remaining fonts keep their previous values, which are null on a fresh start.
        try {
            Game.checkpointFont = new BitmapFont("/Font/font_checkpoint");
            Game.tutorialFont = new BitmapFont("/Font/tutorial");
            Game.scoreAboutFont = new BitmapFont("/Font/score_aboutcontent");
            Game.lapFont = new BitmapFont("/Font/font_lap");
            Game.hudFont = new BitmapFont("/Font/hudFont/fonts");
            Game.gameplayFont = new BitmapFont("/Font/font_gameplay");
            Game.speedFont = new BitmapFont("Font/speedFont/fonts");
            Game.gameplayStrokeFont = new BitmapFont("/Font/font_gameplay_with_stroke");
            Game.tutFont = new BitmapFont("/Font/tutFont/fonts");
            Game.aboutHeadingFont = new BitmapFont("/Font/heading_about");
            Game.stuntNameFont = new BitmapFont("/Font/fontStuntName");
            Game.clearScreenFont = new BitmapFont("/Font/font_clear_screen");
            Game.bestTimeFont = new BitmapFont("/Font/fontBestTime");
            Game.clearScreenGrayFont = new BitmapFont("/Font/font_clearscreen_gray");
            Game.variantCoinFont = new BitmapFont("Font/VarientCoinPack/fonts");
            Game.coinMultiplierFont = new BitmapFont("Font/coinMultiplierFont/fonts");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            Log2.printRaw("exception while loading fonts " + ex.getMessage());
        }
    }
    
    public static void initMenuMusic() {
        // Created lazily, only once, until releaseMenuMusic disposes it.
        if (Game.menuMusic == null) {
            Game.menuMusic = new MusicTrack(80, "/Audio/Menu/menu", -1);
        }
    }
    
    @Override
    public void onLoaded() {
        // Only logs; no state changes on this callback.
        Log2.printRaw("<AD_CALLBACK> On Time Out");
    }
    
    @Override
    public void onDismissed() {
        // Cleared before the skip check, so even a skipped dismissal marks the ad as finished.
        Game.adShowing = false;
        if (Game.adSkipFlag) {
            Game.adSkipFlag = false;
            return;
        }
        // Finishes the scene switch that requestScene deferred while the ad played.
        ScreenTransition.transitionTo(Game.lastGameResult);
    }
    
    @Override
    public void onClicked(java.lang.String currentCanvas) {
        Log2.printRaw("onadshown");
        // Marks the ad as on screen; onDismissed clears it.
        Game.adShowing = true;
    }
    
    @Override
    public void onShow(java.lang.String playerTextureTask) {
        // A loaded start placement sets startAdReady, which stops onError from re-requesting start
        // after that.
        if (playerTextureTask.equals("start")) {
            Game.startAdReady = true;
        }
        Log2.printRaw("<AD_CALLBACK> !!! game Download completed for ad " + playerTextureTask);
        final SceneNode currentCanvas = GameManager.currentCanvas;
        if (currentCanvas != null) {
            // Each load is passed on to the current scene, if there is one.
            currentCanvas.onStart(playerTextureTask);
        }
    }
    
    @Override
    public void onError(final java.lang.String s) {
        // Re-request failed ads while online, at most until the retry counter passes 10
        if (isNetworkAvailable() && Game.adRetryCount <= 10) {
            Game.adRetryCount++;
            // start is retried only while startAdReady is false. Video placements are always
            // retried within the limit, and middle and end are never retried here.
            if (!Game.startAdReady && s != null && s.equals("start")) {
                AdManager.requestAd("start");
            }
            if (s != null && s.contains("video")) {
                AdManager.requestAd(s);
            }
        }
        Log2.printRaw("<AD_CALLBACK> Ad download failed ");
        final SceneNode currentCanvas = GameManager.currentCanvas;
        if (currentCanvas != null) {
            // The current scene is told about every failure, whether or not a retry was made.
            currentCanvas.onWarning(s);
        }
    }
    
    static {
        // Class-load defaults. rewardEnabled and fastPlayEnabled start true here, while
        // resetGameState later sets rewardEnabled to false.
        Game.progressPercent = 50;
        Game.adRequested = false;
        Game.rewardEnabled = true;
        Game.fastPlayEnabled = true;
        Game.scoreSaveEnabled = true;
        Game.purchaseChecked = false;
        Game.newLevelUnlocked = false;
        Game.fullGameDialogShown = false;
        Game.skinMap = null;
        Game.pendingNav = false;
        Game.selectedLevel = -1;
        Game.lastUnlockLevel = 0;
        Game.adShowing = false;
        Game.adSkipFlag = false;
        Game.premiumActive = false;
        Game.levelLocked = false;
        Game.variantPurchased = false;
        Game.gameInitialized = false;
        Game.lowQuality = false;
        Game.showingDialog = false;
        Game.waitingForAd = false;
        Game.doubleCoinActive = false;
        Game.startAdReady = false;
        Game.bikeLocked = false;
        Game.freeTrialActive = false;
        Game.storyMode = false;
        Game.rewardClaimed = false;
        Game.dailyRewardClaimed = false;
        Game.unlimitedLevels = false;
        Game.dialogShown = false;
        Game.pendingBonus = false;
        Game.loopingMusic = false;
        Game.bonusUnlocked = false;
        Game.fireTvDevice = true;
        Game.adRetryCount = 0;
        Game.disableAds = false;
        Game.currentAd = null;
        Game.clickSound = null;
        Game.insufficientSound = null;
        Game.menuMusic = null;
        Game.userName = null;
        Game.hasConnection = true;
        Game.tutorialActive = false;
        Game.rewardAdPending = false;
        Game.musicOn = true;
        Game.sfxOn = true;
        Game.musicEnabled = true;
        Game.crashMsgShown = false;
        Game.soundEnabled = true;
        Game.paused = false;
        Game.tutorialDone = false;
        // Fixed product and storage-key names that other code looks up through these fields.
        Game.saveMeCoinSubscriptionId = "save_me_coin_pack_sub";
        Game.saveMeCoinSubscriptionKey = "save_me_coin_pack_sub";
        Game.coinsPackInfo = "coins|2000,full_game_Firetv|1";
        Game.coinsPackInfoDefault = "coins|2000,full_game_Firetv|1";
        Game.weeklyPurchased = false;
        Game.monthlyPurchased = false;
        Game.quarterlyPurchased = false;
        Game.annualPurchased = false;
        Game.pendingPurchaseId = "";
        Game.vibrateEnabled = false;
        Game.startingLives = 2;
        Game.missileLoading = false;
        Game.biWeeklySubscribed = false;
        Game.biMonthlySubscribed = false;
        Game.biWeeklySubscriptionId = "Bi_Weekly_Subscription";
        Game.biMonthlySubscriptionId = "BI_Monthly_Subscription";
        Game.lockDateBiWeekly = "LOCKDATE_BI_WEEKLY";
        Game.lockDateBiMonthly = "LOCKDATE_BI_MONTHLY";
        Game.lockDate = "LOCKDATE";
        Game.weeklySubscriptionId = "Weekly_Subscription";
        Game.monthlySubscriptionId = "Monthly_Subscription";
        Game.quarterlySubscriptionId = "Quarterly_Subscription";
        Game.annualSubscriptionId = "Annually_Subscription";
        Game.subscriptionPending = false;
        // Upper-case defaults used until loadPurchaseLabels replaces them.
        Game.buttonLabels = new java.lang.String[] { "BUY", "BUY", "BUY", "BUY" };
        Game.newCharacterSelect = false;
        Game.storeOpened = false;
        Game.lastSkinIndex = 0;
        Game.skinPrices = new KeyValueStore();
        Game.medalPrices = new KeyValueStore();
        Game.comboPrices = new KeyValueStore();
        Game.bundlePrices = new KeyValueStore();
        Game.weeklyOwned = false;
        Game.monthlyOwned = false;
        Game.quarterlyOwned = false;
        Game.annualOwned = false;
        Game.removeAdsOwned = false;
        Game.elapsedTime = 0.0f;
        Game.timerRunning = true;
        Game.startGameDone = false;
        // A boolean holder with default false, which isSettingEnabled reads.
        Game.settingsFlag = new ValueRanges("boolean", false);
        Game.attemptScores = new KeyValueStore();
        // Storage key under which startGame reads the double-coin end time.
        Game.doubleCoinEndTimeKey = "DoubleCoinEndTime";
        Game.doubleCoinEndTime = 0L;
        // -1 means no scene has been requested yet; resetGameState restores the same value.
        Game.lastGameResult = -1;
        Game.hudVisible = false;
    }
}
