/*
 * Runs the main menu scene. It builds a Spine skeleton for the main buttons, a second one for the
 * settings panel that follows a bone of the first, and optional save-progress, more-games,
 * daily-reward, watch-video and value-pack overlays. Touch and back input pass through the open
 * overlays first, and only then is the menu hit-tested by attachment name. A press usually only
 * starts a one-shot animation; the real action runs in onCount once update() hands back the
 * finished animation id. Static flags such as careerActive and instance are shared with other
 * code. Dialog answers come back through onResize under request codes 101 and 1001.
 */
package app.game;

import app.core.Bitmap2;
import app.core.GameApp;
import app.core.Listener2;
import app.core.Log2;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.GameAnalytics;
import app.core.SelectionCallback;
import app.core.Settings2;
import app.core.SpineActor;
import app.core.StoreConfig;
import app.gameplay.Menu;
import app.social.SocialLinks;
import app.analytics.Analytics;
import params.ParamMap;
import app.util.Utility;
import analytics.TimeUtils;
import ads.house.AdManager;
import store.StoreManager;
import app.iap3.PopupManager;
import app.iap3.PurchasePopup;
import game.AnimatedButton;
import game.MathUtil;
import game.GameManager;
import game.OffsetCoordinate;
import game.Point3;
import game.Positionable;
import game.SceneNode;
import game.SpineAsset;
import game.SpriteActor;
import game.UiAssets;
import game.GameState2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * The engine calls the SceneNode overrides for input, focus, update and drawing; the listener and
 * callback methods receive button confirmations, ad events and dialog results.
 */
public class MenuView extends SceneNode implements ResultListener, SelectionCallback, Listener2 {

   /**
    * Created only when the fuel system is enabled, so every use either checks for null or sits
    * inside a fuel-system branch.
    */
   public Menu videoAdView;
   /**
    * At most one modal screen at a time; set only through setSubView, which hides the previous
    * one. While it is non-null it takes all touches and the back key.
    */
   public BasePopup subView;
   /**
    * Static, so other scenes see it. Set by enableCareer when play is tapped, and cleared by the
    * back transition and by onResume. It hides the save, more-games and IAP buttons, and it
    * switches the default focus payload to "careerbox".
    */
   public static boolean careerActive;
   public static boolean exitGame;
   public static boolean openMore;
   /**
    * True from openCredits until the "in" animation finishes in onCount, so the panel still counts
    * as open while it is closing.
    */
   public boolean creditsBool;
   /**
    * Copied from the starCoin bone's world position each frame and used as the anchor for drawing
    * the coin count.
    */
   public Point3 coinPosition;
   public Bitmap2 quickMedalImage;
   public float pulseScale;
   public float spinAngle;
   /**
    * Set by onResize when the exit dialog is answered with its first button, then consumed on the
    * next update, which runs onBackConfirmed.
    */
   public boolean exitWasRequested;
   /**
    * True only when play was tapped at tier 2 or above, where the menu moves to a level-select
    * pose instead of starting a game; the back key then returns to the play idle pose.
    */
   public boolean careerPlaying;
   /**
    * Set at the end of construction and cleared in onResume.
    */
   public static MenuView instance;
   /**
    * Holds the shop, help, settings and starCoin bones, so tier 0 can push them all off-screen in
    * one loop.
    */
   public ObjectList menuItems;
   public SpriteActor menuButtons;
   public SpineActor menuSkeleton;
   public SpineActor settings;
   /**
    * Filled lazily in update only once flagC is set, and drawn outside career mode.
    */
   public String playerID;


   /**
    * Each constant below is the hash of an animation name. This lets a finished animation id from
    * SpineActor be compared in onCount and passed back to setAnimation without string lookups.
    */
   public static final int Vibrate = PlatformService.hashString("Vibrate");
   public static final int achivement = PlatformService.hashString("achivement");
   public static final int cloud = PlatformService.hashString("cloud");
   public static final int credits = PlatformService.hashString("credits");
   public static final int facebook = PlatformService.hashString("facebook");
   public static final int in = PlatformService.hashString("in");
   public static final int inIdle = PlatformService.hashString("inIdle");
   public static final int messege = PlatformService.hashString("messege");
   public static final int moreGames = PlatformService.hashString("moreGames");
   public static final int music = PlatformService.hashString("music");
   public static final int out = PlatformService.hashString("out");
   public static final int outIdle = PlatformService.hashString("outIdle");
   public static final int sound = PlatformService.hashString("sound");
   public static final int twitter = PlatformService.hashString("twitter");
   public static final int careerPress = PlatformService.hashString("careerPress");
   public static final int levelIdle = PlatformService.hashString("levelIdle");
   public static final int playIdle = PlatformService.hashString("playIdle");
   public static final int playPress = PlatformService.hashString("playPress");
   public static final int playPress2level = PlatformService.hashString("playPress2level");
   public static final int survivalPress = PlatformService.hashString("survivalPress");
   public static final int levelIdle2play = PlatformService.hashString("levelIdle2play");

   /**
    * A one-frame request: the survival handler sets it, and update logs an impression, shows
    * dialog 1001 and clears it.
    */
   public boolean buyDialog;

   public Bone starCoin;

   /**
    * Gates the one-time creation of playerID in update.
    */
   public static boolean flagC;

   /**
    * Set when help is tapped while the level is locked, just before requesting scene 213.
    */
   public static boolean creditsFromHelp;
   public static boolean adsEnabled;
   public static boolean isFullGameAlreadyAwarded;

   public AnimatedButton saveProgressButton;

   public LoginScreen saveProgressView;
   public AnimatedButton moreGamesButtonView;
   /**
    * Set to 1001 when the buy dialog is queued and reset to -999 once that dialog is accepted.
    */
   public int pendingDialogId;
   public SpriteActor iapButton;
   /**
    * Moved to (9999, 9999) every frame, so the subscription part of the menu skeleton stays
    * off-screen.
    */
   public Bone subscriptionBone;
   /**
    * The settings skeleton is positioned on this bone's world coordinates every frame.
    */
   public Bone settingsBone;

   /**
    * The watch-video skeleton; its loop reflects ad readiness through updateVideoButton, onStart
    * and onWarning.
    */
   public final SpineActor hudSkeleton;
   public boolean dailyRewardFlag;
   public DailyRewardScreen dailyRewardView;
   public AnimatedButton dailyRewardButton;
   /**
    * Counts up to 3 and then stays there.
    */
   public int updateTicks;
   /**
    * Built only when Game.dialogShown is set; without it, the locked survival button queues the
    * native buy dialog instead.
    */
   public ValuePackPopup popupView;
   /**
    * A modal popup. When visible it swallows all touches, the back key and focus, and outside
    * career mode it is drawn and updated only through the video-view helpers.
    */
   public SaveMeValuePackPopup valuePackYes;

   /**
    * The order matters: the menu skeleton must be posed before bones are read for the settings
    * anchor and the coin position, and hudSkeleton must exist before updateVideoButton.
    */
   public MenuView() {

      index = 201;
      // Saved progress is restored before anything reads game state. Remote config values are
      // applied only off desktop.
      GameAnalytics.restoreSavedProgress();
      if (!PlatformService.isDesktop())
         GameAnalytics.applyConfigValues();
      quickMedalImage = new Bitmap2("/Images/GUI/GamePlayView/HUD/quickMedal.png", true);

      // A failure to start menu music is printed and ignored, so the menu still builds.
      try {
         Game.initMenuMusic();
      } catch (Exception e) {
         e.printStackTrace();
      }

      signInImage = new Bitmap2("Images/GUI/MenuView/sign_in.png", true);
      signOutImage = new Bitmap2("Images/GUI/MenuView/sign_out.png", true);
      // Two frames, sign-in and sign-out, placed at the horizontal centre near the bottom edge.
      menuButtons = SpriteActor.createAnimated(100, GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.95f), new Bitmap2[]{signInImage, signOutImage});

      menuSkeleton = new SpineActor("menu_buttons", 1, null);
      // Both settings are stored as strings and default to "true" when missing. parseBoolean makes
      // any other stored text count as off.
      Game.musicEnabled = Boolean.parseBoolean(Settings2.getStringOr("isMusicEnabled", "true"));
      Game.sfxOn = Boolean.parseBoolean(Settings2.getStringOr("isSoundEnabled", "true"));

      try {
         menuSkeleton.setAnimationByName("playIdle", true);
      } catch (Exception e) {
         e.printStackTrace();
      }
      // The skeleton is centred and advanced three times, so the bone world positions read further
      // down come from the placed pose.
      menuSkeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
      menuSkeleton.update();
      menuSkeleton.update();
      menuSkeleton.update();

      settingsBone = menuSkeleton.skeleton.findBone("settings");
      settings = new SpineActor("menu_settings", 1, null);
      settings.setAnimation(inIdle, true);
      updateMusicState();
      MenuView.careerActive = false;

      // The cloud-sync button is built only when this setting is on. Any exception leaves
      // saveProgressButton or saveProgressView null, and every later use checks for that.
      if (Game.isSettingEnabled()) {
         try {
            // Falls back to (110, 350) and scale 1 when remote config supplied no position or a
            // zero scale.
            if (GameAnalytics.cloudSyncMenuPosition == null)
               GameAnalytics.cloudSyncMenuPosition = new OffsetCoordinate("110,350");
            if (GameAnalytics.cloudSyncBtnScale == 0)
               GameAnalytics.cloudSyncBtnScale = 1;

            String[] animations = {"saveYourProgress", "saveYourProgress",
                  "saveYourProgressPreassed", "saveYourProgressPreassed"};
            SpineAsset saveAsset = new SpineAsset("Images/GUI/saveYourProgress/buttons_skeleton", GameAnalytics.cloudSyncBtnScale, true);
            SpineActor actor = new SpineActor(null, saveAsset.atlas, saveAsset.skeletonData);
            saveProgressButton = AnimatedButton.create(1, actor,
                  GameAnalytics.cloudSyncMenuPosition.getX(), GameAnalytics.cloudSyncMenuPosition.getY(),
                  animations, this);
            // The actor reports its animation events to the button that wraps it; the more-games
            // and daily-reward buttons below use the same pairing.
            actor.setListenerWithFlag(saveProgressButton, true);
            LoginScreen.sendSaveProgressImpression();
            saveProgressView = new LoginScreen(412, this, "ScreenSaveYourProgress", null);

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      String[] moreButtonAnimations = {"idle", "idle", "click", "click"};
      SpineAsset moreAsset = new SpineAsset("Images/GUI/MoreGames_skeleton", 0.2f, true);
      SpineActor moreActor = new SpineActor(null, moreAsset.atlas, moreAsset.skeletonData);
      moreGamesButtonView = AnimatedButton.create(2, moreActor, GameManager.screenWidth * 0.35f, GameManager.screenHeight * 0.10f,
            moreButtonAnimations, this);
      moreActor.setListenerWithFlag(moreGamesButtonView, true);

      // The settings icons start out matching the preferences loaded above; onCount swaps them
      // again on each toggle.
      if (Game.musicEnabled)
         settings.skeleton.setAttachment("music", "music_on");
      else
         settings.skeleton.setAttachment("music", "music_off");
      if (Game.sfxOn)
         settings.skeleton.setAttachment("sound", "sound");
      else
         settings.skeleton.setAttachment("sound", "sound_off");

      // The shared watch-ad skeleton data must be loaded before hudSkeleton is built from it.
      GameAssets.loadWatchAdSkeleton();
      hudSkeleton = new SpineActor(null, GameAssets.watchAdAtlas, GameAssets.watchAdSkeleton);
      updateVideoButton();
      hudSkeleton.skeleton.setPosition(GameManager.screenWidth * 0.08f, GameManager.screenHeight * 0.7f);

      menuItems = new ObjectList();
      menuItems.add(menuSkeleton.skeleton.findBone("shop"));
      menuItems.add(menuSkeleton.skeleton.findBone("help"));
      menuItems.add(menuSkeleton.skeleton.findBone("settings"));
      menuItems.add(menuSkeleton.skeleton.findBone("starCoin"));

      // At tier 0 the shop, help, settings and coin bones and the watch-video skeleton move to
      // (-1000, -1000). update repeats this for the bones every frame so they stay off-screen
      // while the menu animates.
      if (StageTier.getTier() == 0) {

         for (int i = 0; i < menuItems.size(); i++) {
            ((Bone) menuItems.get(i)).setPosition(-1000, -1000);
         }
         menuSkeleton.update();
         menuSkeleton.update();
         menuSkeleton.update();
         hudSkeleton.skeleton.setPosition(-1000, -1000);
      }

      coinPosition = new Point3();
      starCoin = menuSkeleton.skeleton.findBone("starCoin");
      // If the starCoin bone cannot be read here, the error is printed and the coin position stays
      // at its initial value.
      try {
         coinPosition.x = starCoin.getWorldX();
         coinPosition.y = starCoin.getWorldY();

      } catch (Exception e) {
         e.printStackTrace();
      }

      dailyRewardFlag = false;
      Point3 dailyRewardPos = new Point3(GameManager.screenWidth / 2.0f, (int) (GameManager.screenHeight * 0.88f));


      iapButton = SpriteActor.createSingle(123, GameManager.screenWidth * 0.15f, GameManager.screenHeight * 0.9f, new Bitmap2("Images/GUI/ViewDynamicIAP/specialDeals.png", true));
      // Starts loading the "video1" ad now, so it may be ready by the time the watch-video button
      // is checked.
      AdManager.requestAd("video1");
      instance = this;


      // The daily reward screen is always created, because update and renderForeground read its
      // timer even when its button is absent.
      dailyRewardView = new DailyRewardScreen("ScreenDailyReward", this);

      String spineDataPath_3 = "Images/GUI/DailyRewards/button_skeleton/skeleton";
      TextureAtlas atlas_3 = Bitmap2.loadAtlas(spineDataPath_3 + ".atlas");
      SkeletonJson json_3 = new SkeletonJson(atlas_3);
      // The atlas and JSON share one base path; the JSON is read at 0.2 scale, and update later
      // scales the root bone by 1.5.
      json_3.setScale(0.2f);
      SkeletonData skeletonData_3 = json_3.readSkeletonData(Gdx.files.internal(spineDataPath_3 + ".json"));
      Point3 pos_3 = new Point3(480, 70);
      // The button exists only when daily rewards are enabled. It starts with the after-collect
      // loop when today's reward cannot be claimed.
      if (DailyRewardScreen.showDailyRewards) {
         String[] dailyRewardButtonAnimations_3 = {"dailyReward", "dailyReward", "dailyRewardClick", "dailyRewardClick"};
         String[] dailyRewardButtonAnimations2_3 = {"dailyReward_aftercollect", "dailyReward_aftercollect", "dailyRewardClick", "dailyRewardClick"};
         if (!dailyRewardView.canClaimToday())
            dailyRewardButtonAnimations_3 = dailyRewardButtonAnimations2_3;

         SpineActor spineActor = new SpineActor(null, atlas_3, skeletonData_3);
         dailyRewardButton = AnimatedButton.create(11, spineActor, pos_3.x, pos_3.y, dailyRewardButtonAnimations_3, this);
         spineActor.setListenerWithFlag(dailyRewardButton, true);
      }
      // With auto-open, the reward screen is shown as the modal sub-view straight away.
      if (DailyRewardScreen.showDailyRewards && DailyRewardScreen.autoOpen)
         setSubView(dailyRewardView);

      // When the feature is off, the day event is still logged, with -1.
      if (!DailyRewardScreen.showDailyRewards)
         DailyRewardScreen.logDayEvent(-1);

      subscriptionBone = menuSkeleton.skeleton.findBone("subscription");
      updateTicks = 0;
      if (Game.dialogShown)
         popupView = new ValuePackPopup();

      if (app.gameplay.GameConfig.isFuelSystemEnabled())
         videoAdView = new Menu(this, true, GameManager.screenWidth * 0.88f, GameManager.screenHeight * 0.9f, 0.3f);
      valuePackYes = new SaveMeValuePackPopup(this);


   }

   public static void doNothing() {

   }

   /**
    * Runs the onResume teardown (cloud-sync asset, static instance, career flag, login screen)
    * before ending the game.
    */
   private void onBackConfirmed() {
      onResume();
      PlatformService.endGame();
   }

   /**
    * Centres the text horizontally at half the screen height, in opaque white. For example, a
    * 200-pixel string on a 960-pixel-wide screen starts at x = 380.
    */
   public static void drawCenteredText(PolygonSpriteBatch batch, String msg) {
      float width = Game.gameplayFont.getStringWidth(msg) * 1;
      float height = GameManager.screenHeight * 0.5f;
      Game.gameplayFont.drawString(msg, batch, (GameManager.screenWidth - width) * 0.5f, height, 255, 255, 255, 255, 1);
   }


   /**
    * Formats a duration as HH:MM:SS, and hours are not capped at 24. For example, 3,725,000 ms
    * gives 3725 s: hours 3725/3600 = 1, minutes (3725/60) % 60 = 2, seconds 3725 % 60 = 5, so
    * "01:02:05". A negative whole-second count returns "", and callers use that to hide the timer
    * panel. Because integer division truncates, -500 ms gives 0 s and so "00:00:00".
    */
   public static String formatTime(long millis) {
      int totalSeconds = (int) (millis / 1000);
      if (totalSeconds < 0)
         return "";
      final int secondsInAMinute = 60;
      int minutes = (totalSeconds / secondsInAMinute) % 60;
      int hours = totalSeconds / (secondsInAMinute * secondsInAMinute);
      totalSeconds = totalSeconds % secondsInAMinute;
      String secondsString = "";
      String minuteString = minutes < 10 ? "0" + minutes : "" + minutes;
      String hoursString = hours < 10 ? "0" + hours : "" + hours;
      secondsString = totalSeconds < 10 ? "0" + totalSeconds : "" + totalSeconds;
      return hoursString + ":" + minuteString + ":" + secondsString;
   }

   /**
    * Called at construction and after each music toggle, so playback follows the stored flag.
    */
   public static void updateMusicState() {
      if (Game.musicEnabled)
         Game.resumeMenuMusic();
      else
         Game.fadeOutMenuMusic();
   }

   /**
    * Runs once the Vibrate animation finishes. It flips the flag, stores it as the string "true"
    * or "false" under "VibrateDevice", and swaps the icon attachment.
    */
   private void toggleVibrate() {
      Game.playClickSound();
      Game.vibrateEnabled = !Game.vibrateEnabled;
      if (Game.vibrateEnabled)
         Settings2.putString("VibrateDevice", "true");
      else
         Settings2.putString("VibrateDevice", "false");

      if (Game.vibrateEnabled) {
         settings.skeleton.setAttachment("Vibrate", "Vibrate");
      } else {
         settings.skeleton.setAttachment("Vibrate", "Vibration_off");
      }
   }

   /**
    * The no-video loop is shown only when neither ad slot, video1 nor video2, is ready.
    */
   private void updateVideoButton() {
      if (!AdManager.isAdReady("video1") && !AdManager.isAdReady("video2")) {
         hudSkeleton.setAnimation(GameConfig.noVideoAnim, true);
      } else {
         hudSkeleton.setAnimation(GameConfig.videoReadyAnim, true);
      }
   }

   /**
    * Reached through onCount when the survivalPress animation ends; it sets game mode 602 and
    * level 0 before requesting scene 200.
    */
   public static void startCareerLevel() {
      Game.playClickSound();
      GameScreen.gameMode = 602;
      LevelSettings.setLevel(0, true);
      Game.requestScene(200);
   }

   @Override
   public void onCreate() {
      Game.pauseMenuMusic();
   }

   @Override
   public void onTouchDown(int pointer, int x, int y) {

   }

   /**
    * Overlays are checked from top to bottom, and the first one that matches consumes the tap. The
    * login screen receives this event through its onTouchDown.
    */
   @Override
   public void onTouchUp(int pointer, int x, int y) {
      if (saveProgressView != null && saveProgressView.active) {
         saveProgressView.onTouchDown(pointer, x, y);
         return;
      }
      // While the video view is open, taps are ignored unless the survival press animation is
      // already running.
      if (videoAdView != null && videoAdView.isOpen() && menuSkeleton.animationId != survivalPress) {
         return;
      }
      // These buttons act through onConfirm, so the menu does not handle taps on them. A tap on
      // more-games falls through only while the value-pack popup is up, and the popup check
      // further down then returns.
      if (saveProgressButton != null && saveProgressButton.containsPoint(x, y)) {
         return;
      }
      if (!creditsBool && moreGamesButtonView != null && moreGamesButtonView.containsPoint(x, y)) {

         if (this.popupView == null || !this.popupView.isShown()) {
            return;
         }
      }
      // This popup is modal: a tap inside goes to it, and a tap outside is swallowed.
      if (valuePackYes.isVisible()) {
         if (valuePackYes.isTouchInside(x, y)) {
            valuePackYes.handleTap(x, y);
         }
         return;
      }

      if (MenuView.careerActive) {
         if (videoAdView != null && videoAdView.handleTouch(x, y)) {
            return;
         }
      }

      if (subView != null) {
         subView.onTouchDown(x, y);
         return;
      }
      // Any purchase popup that is showing blocks the menu.
      if (PopupManager.activePopups != null && !PopupManager.hasActivePopup() && PopupManager.activePopups.size() != 0) {
         for (int i = 0; i < PopupManager.activePopups.size(); i++) {
            if (((PurchasePopup) PopupManager.activePopups.get(i)).isShowing()) return;
         }
      }
      if (popupView != null && popupView.isShown()) {
         return;
      }
      if (dailyRewardButton != null && dailyRewardButton.containsPoint(x, y)) {
         return;
      }
      // Both skeletons are hit-tested by attachment name. A hit on the main menu wins over one on
      // the settings panel.
      String strButton = MathUtil.attachmentNameAt(x, y, menuSkeleton);

      String smallAnim = MathUtil.attachmentNameAt(x, y, settings);
      if (strButton != null) {
         Game.playClickSound();
         // Play sets careerActive. Tiers 0 and 1 run playPress, after which onCount calls
         // startPlay. Higher tiers run playPress2level, and onCount then leaves the menu idling on
         // the level pose.
         if (strButton.equals("playbox")) {
            enableCareer();
            if (StageTier.getTier() == 0 || StageTier.getTier() == 1) {
               menuSkeleton.setAnimation(playPress, false);
            } else {
               careerPlaying = true;
               menuSkeleton.setAnimation(playPress2level, false);
            }
            onHide();

         } else if (strButton.equals("careerbox")) {
            menuSkeleton.setAnimation(careerPress, false);
         } else if (strButton.equals("survivalbox")) {
            // Item 40 reporting -1 counts as not owned. When locked, or when unlocked but the
            // store config is not loaded and no variant was bought, the value-pack popup opens.
            // Without that popup, update shows buy dialog 1001 on the next frame.
            if (Game.levelLocked && StoreManager.getOwnedCount(40) == -1) {
               if (popupView != null) {
                  popupView.show();
               } else {
                  buyDialog = true;
                  pendingDialogId = 1001;
               }
               return;
            } else if (!Game.levelLocked && StoreManager.getOwnedCount(40) == -1 && !StoreConfig.loaded && !Game.variantPurchased) {
               if (popupView != null) {
                  popupView.show();
               } else {
                  buyDialog = true;
                  pendingDialogId = 1001;
               }
               return;
            } else {
               // With fuel enabled: no fuel calls setActive(true), which configures the value-pack
               // popup. Fuel present but not ready opens the video view. Otherwise survivalPress
               // plays and its end starts the career level.
               if (app.gameplay.GameConfig.isFuelSystemEnabled())
                  if (!app.gameplay.GameConfig.getFuelSystem().hasFuel()) {
                     setActive(true);
                  } else {
                     if (!app.gameplay.GameConfig.getFuelSystem().fuelReady) {
                        videoAdView.open(this, "Menu");
                     } else {
                        menuSkeleton.setAnimation(survivalPress, false);
                     }
                  }
               else {
                  menuSkeleton.setAnimation(survivalPress, false);
               }
            }
         } else if (strButton.equals("shopbox")) {
            Game.requestScene(210);
         } else if (strButton.equals("helpbox")) {
            if (Game.levelLocked) {
               creditsFromHelp = true;
               Game.requestScene(213);
            } else
               Game.requestScene(203);
         } else if (strButton.equals("backbox")) {
            if (menuSkeleton.animationId != playPress2level) {
               careerPlaying = false;
               menuSkeleton.setAnimationByName("levelIdle2play", false);
               MenuView.careerActive = false;
               onHide();
               return;
            }
         } else if (strButton.equals("subscriptionbox")) {
            Game.requestScene(214);
         }
         // Any other main-menu hit also closes an open settings panel; back has already returned
         // above.
         if (creditsBool) {
            closeCredits();
         }
      } else if (smallAnim != null) {
         Game.playClickSound();
         // The settings button toggles the panel, with "out" to open it and "in" to close it.
         if (smallAnim.equals("settingbox")) {
            if (!creditsBool) {
               openCredits();
            } else if (creditsBool) {
               closeCredits();
            }
         } else if (smallAnim.equals("musicbox")) {
            // These only start an animation; the toggle or scene change happens in onCount when it
            // ends.
            settings.setAnimation(music, false);
         } else if (smallAnim.equals("soundbox")) {
            settings.setAnimation(sound, false);
         } else if (smallAnim.equals("creditsbox")) {
            settings.setAnimation(credits, false);
         } else {
            // The remaining panel entries respond only while score saving is disabled.
            if (!Game.scoreSaveEnabled) {
               if (smallAnim.equals("achivement")) {
                  settings.setAnimation(achivement, false);
               } else if (smallAnim.equals("cloudsbox")) {
                  settings.setAnimation(cloud, false);
               } else if (smallAnim.equals("Vibratebox")) {
                  settings.setAnimation(Vibrate, false);
               } else if (smallAnim.equals("facebookbox")) {
                  settings.setAnimation(facebook, false);
               } else if (smallAnim.equals("messegebox")) {
                  settings.setAnimation(messege, false);
               } else if (smallAnim.equals("moreGamesbox")) {
                  settings.setAnimation(moreGames, false);
               } else if (smallAnim.equals("twitterbox")) {
                  settings.setAnimation(twitter, false);
               }
            }
         }
      } else {
         if (creditsBool) {
            closeCredits();
         }
      }

      String bname = MathUtil.attachmentNameAt(x, y, hudSkeleton);
      // The IAP button opens scene 215 only while the popup manager flags a visible offer, the
      // button is shown (outside career mode) and no subscription is pending.
      if (PopupManager.hasVisiblePopup && iapButton.visible && iapButton.containsPoint(x, y) && !Game.subscriptionPending) {
         Game.requestScene(215);
      }

   }

   /**
    * Resolves the focus target at a point for focus navigation. It returns an actor, a box-name
    * string, null for nothing, or "-999" when a modal is up and the point misses its boxes, so
    * focus stays inside the modal. The order mirrors onTouchUp.
    */
   @Override
   public Object findEntry(int pointer, int x, int y) {
      if (saveProgressView != null && saveProgressView.active && saveProgressView.getDragTarget(pointer, x, y) != null) {
         return saveProgressView.getDragTarget(pointer, x, y);
      }
      if (saveProgressView != null && saveProgressView.active) {
         return null;
      }
      if (valuePackYes != null && valuePackYes.isVisible()) {
         if (valuePackYes.isTouchInside(x, y)) {
            return valuePackYes.getTouchedBox(x, y);
         }
         return "-999";
      }
      if (popupView != null && popupView.isShown()) {
         if (popupView.isTouchOnBox(x, y)) {
            return popupView.getTouchedBox(x, y);
         }
         return "-999";
      }
      // The daily reward offer on top is modal too: the remote's focus moves between its buttons.
      if (subView instanceof DailyRewardScreen) {
         String box = ((DailyRewardScreen) subView).mainBox.hitTestName(x, y);
         // An empty hit name maps to "-999", the same modal marker used above.
         return box.isEmpty() ? "-999" : box;
      }
      // The video view is a focus target only while it is closed, career mode is on and survival
      // is not being pressed.
      if (videoAdView != null && !videoAdView.isOpen()) {

         if (menuSkeleton.animationId != survivalPress && videoAdView.containsPoint(x, y)) {
            if (careerActive)
               return videoAdView;
         }

      }

      // The save and more-games buttons are focusable only outside career mode and while the
      // value-pack popup is not showing.
      if (saveProgressButton != null && saveProgressButton.containsPointF(x, y) && !MenuView.careerActive && (popupView == null || !popupView.isShown()))
         return saveProgressButton;
      if (!creditsBool && moreGamesButtonView != null &&
            moreGamesButtonView.containsPointF(x, y) && !MenuView.careerActive && (popupView == null || !popupView.isShown()))
         return moreGamesButtonView;

      if (dailyRewardButton != null && dailyRewardButton.containsPointF(x, y)) {
         return dailyRewardButton;
      }
      String strButton = MathUtil.attachmentNameAt(x, y, menuSkeleton);
      String smallAnim = MathUtil.attachmentNameAt(x, y, settings);
      if (strButton != null) {

         // While the settings panel is open, play, shop, help and subscription give null, so focus
         // stays with the panel. Career, survival and back stay reachable.
         if (strButton.equals("playbox")) {
            if (creditsBool) {
               return null;
            }
            return strButton;
         } else if (strButton.equals("careerbox")) {
            return strButton;
         } else if (strButton.equals("survivalbox")) {
            return strButton;
         } else if (strButton.equals("shopbox")) {
            if (creditsBool) {
               return null;
            }
            return strButton;
         } else if (strButton.equals("helpbox")) {
            if (creditsBool) {
               return null;
            }
            return strButton;
         } else if (strButton.equals("backbox")) {
            return strButton;
         } else if (strButton.equals("subscriptionbox")) {
            if (creditsBool) {
               return null;
            }
            return strButton;
         }
         if (creditsBool) {
            return null;
         }
      } else if (smallAnim != null) {

         if (smallAnim.equals("settingbox")) {
            return smallAnim;
         } else if (smallAnim.equals("musicbox")) {
            return smallAnim;
         } else if (smallAnim.equals("soundbox")) {
            return smallAnim;
         } else if (smallAnim.equals("creditsbox")) {
            return smallAnim;
         } else {
            // The same score-save gate as onTouchUp limits which panel entries can take focus.
            if (!Game.scoreSaveEnabled) {
               if (smallAnim.equals("achivement")) {
                  return smallAnim;
               } else if (smallAnim.equals("cloudsbox")) {
                  return smallAnim;
               } else if (smallAnim.equals("Vibratebox")) {
                  return smallAnim;
               } else if (smallAnim.equals("facebookbox")) {
                  return smallAnim;
               } else if (smallAnim.equals("messegebox")) {
                  return smallAnim;
               } else if (smallAnim.equals("moreGamesbox")) {
                  return smallAnim;
               } else if (smallAnim.equals("twitterbox")) {
                  return smallAnim;
               }
            }
         }
      } else {
         if (creditsBool) {
            return null;
         }
      }
      if (PopupManager.hasVisiblePopup && iapButton.visible && iapButton.containsPoint(x, y) && !Game.subscriptionPending) {
         return iapButton;
      }

      return null;
   }

   /**
    * Only the first matching condition runs. Open overlays handle the key themselves, and the back
    * key is ignored during the play-press transitions, while child nodes exist, or, in level
    * select, while the current canvas has children.
    */
   private void onBackPressed() {
      if (saveProgressView != null && saveProgressView.active) {

         saveProgressView.handleBackPress();

         return;
      }
      if (valuePackYes != null && valuePackYes.isVisible()) {
         valuePackYes.closeOnBack();
         return;
      }
      if (menuSkeleton.animationId == playPress2level) {
         return;
      }
      if (menuSkeleton.animationId == playPress) {
         return;
      }
      if (children.size() > 0) {
         return;
      }
      if (subView != null) {
         subView.onBack();
         return;
      }
      // In level select the key is ignored while the current canvas has any child node.
      if (careerPlaying && GameManager.currentCanvas != null && GameManager.currentCanvas.children != null && GameManager.currentCanvas.children.size() >= 1) {
         return;
      }
      if (popupView != null && popupView.isShown()) {
         popupView.hide();
         return;
      }
      Log2.printRaw("On back key View menu");
      // From level select, back returns to the play screen instead of offering to exit.
      if (careerPlaying) {
         careerPlaying = false;
         menuSkeleton.setAnimationByName("levelIdle2play", false);
         MenuView.careerActive = false;
         onHide();

         return;
      }
      // The answer arrives in onResize under code 101. Its first button, "Yes", sets
      // exitWasRequested, and update then ends the game.
      PlatformService.showDialogWithButtons(101, "Exit", "Are you sure you want to quit?", new String[]{"Yes", "No"});
   }

   /**
    * Drags are forwarded to the login screen's onTouchUp and to the sub-view's onTouchUp. A drag
    * onto a value-pack box counts as a tap on it.
    */
   @Override
   public void onTouchDragged(int pointer, int x, int y) {
      if (saveProgressView != null && saveProgressView.active) {
         saveProgressView.onTouchUp(pointer, x, y);
         return;
      }
      if (subView != null) {
         subView.onTouchUp(x, y);
         return;
      }
      if (dailyRewardButton != null && dailyRewardButton.containsPoint(x, y)) {

         return;
      }
      if (popupView != null && popupView.isShown()) {

         if (popupView.isTouchOnBox(x, y)) {
            popupView.onTap(x, y);
         }
         return;
      }
   }

   /**
    * A secondary focus lookup. It can return only the login screen's touched button or the daily
    * reward button, and it returns null whenever the login screen or a sub-view is open.
    */
   @Override
   public Object findAlternate(int pointer, int x, int y) {
      if (saveProgressView != null && saveProgressView.active && saveProgressView.getTouchedButton(pointer, x, y) != null) {
         return saveProgressView.getTouchedButton(pointer, x, y);
      }
      if (saveProgressView != null && saveProgressView.active) {
         return null;
      }
      if (subView != null)
         return null;
      if (dailyRewardButton != null && dailyRewardButton.containsPoint(x, y)) {
         return dailyRewardButton;
      }
      if (popupView != null) {
         popupView.isShown();
      }
      return null;
   }

   /**
    * The menu music starts again unless the game is in its paused state.
    */
   @Override
   public void onPause() {
      if (GameState2.paused) {
         return;
      }
      Game.startMenuMusic();
   }

   /**
    * Reached from the survival button when no fuel is left; it sets up the value-pack popup with
    * the given flag.
    */
   @Override
   public void setActive(boolean active) {
      valuePackYes.configure(active);
      onHide();
   }

   /**
    * When the login screen is active, it alone is updated, which freezes the menu behind it.
    */
   @Override
   public void update(float delta) {
      if (saveProgressView != null && saveProgressView.active) {
         saveProgressView.update();
         return;
      }
      // Each frame, the save button's "botton" attachment is set to the login screen's provider
      // name.
      if (saveProgressView != null && saveProgressButton != null && !MenuView.careerActive) {
         String iconName = saveProgressView.providerName;
         saveProgressButton.onStart();
         saveProgressButton.skeletonHolder.skeleton.setAttachment("botton", iconName);
      }
      if (moreGamesButtonView != null && !MenuView.careerActive && !creditsBool) {
         moreGamesButtonView.onStart();
      }

      // Created once and then kept: a random number on desktop, and a UUID elsewhere.
      if (playerID == null && flagC) {
         if (PlatformService.isDesktop())
            playerID = "" + Math.abs(PlatformService.randomInt());
         else
            playerID = Utility.getUuid();

      }
      if (popupView != null && popupView.isShown()) {
         popupView.applyBoxScale();
         popupView.isShown();
      }

      if (updateTicks < 3) {
         updateTicks++;
      }
      // The flag is cleared before the dialog is shown, so one request gives one dialog. Its
      // answer comes back in onResize as code 1001.
      if (buyDialog) {
         try {
            ParamMap params = new ParamMap();
            params.put("View", GameManager.currentCanvas);
            Analytics.logEvent("Buy_Full_Game_Impression", params, false);
         } catch (Exception e) {
            e.printStackTrace();
         }
         buyDialog = false;
         PlatformService.showDialogWithButtons(1001, "Buy Full Game", "Please purchase full game to continue playing. Would you like to buy now? ", new String[]{"Yes", "No"});

      }
      // Returning here skips the rest of this frame, because onBackConfirmed tears the menu down.
      if (exitWasRequested) {
         exitWasRequested = false;
         onBackConfirmed();
         return;
      }
      // The prompt attachment depends on whether GameManager reports ready.
      if (GameManager.ready)
         menuSkeleton.skeleton.setAttachment("tapToPlay", "tapToPlay");
      else
         menuSkeleton.skeleton.setAttachment("tapToPlay", "pressSelectToContinue");

      // The settings panel is moved to its anchor bone before either skeleton advances this frame.
      settings.skeleton.setPosition(settingsBone.getWorldX(), settingsBone.getWorldY());
      // When update() returns true, the current animation id goes to onCount, which runs the
      // action for that animation.
      if (menuSkeleton.update())
         onCount(menuSkeleton.animationId);
      if (settings.update())
         onCount(settings.animationId);

      if (StageTier.getTier() == 0) {
         for (int i = 0; i < menuItems.size(); i++) {
            ((Bone) menuItems.get(i)).setPosition(-1000, -1000);
         }
      }
      coinPosition.x = starCoin.getWorldX();
      coinPosition.y = starCoin.getWorldY();

      iapButton.visible = !MenuView.careerActive;

      // The root bone scale is set again every frame, so nothing else can leave it at another
      // value.
      if (dailyRewardButton != null) {
         dailyRewardButton.getSkeleton().getRootBone().setScale(1.5f);
         dailyRewardButton.onStart();
      }
      // The reward timer advances even when the button is hidden.
      dailyRewardView.updateTimer();

      if (subView != null) {
         subView.resize();
      }
      subscriptionBone.setPosition(9999, 9999);
      if (MenuView.careerActive)
         updateVideoView();

   }

   /**
    * Runs only in career mode; it advances the video view and resizes the value-pack popup with
    * it.
    */
   private void updateVideoView() {
      if (videoAdView != null) {
         videoAdView.update();
         valuePackYes.resize();
      }
   }

   /**
    * Releases menu-wide state: the cloud-sync animation, the static instance, the career flag, and
    * the login screen if it is active. onBackConfirmed runs this too.
    */
   @Override
   public void onResume() {
      GameAssets.disposeCloudSyncAnimation();
      instance = null;
      MenuView.careerActive = false;
      if (saveProgressView != null && saveProgressView.active) {
         saveProgressView.dispose();
      }
   }

   /**
    * creditsBool is cleared only when the "in" animation finishes in onCount.
    */
   public final void closeCredits() {
      settings.setAnimation(in, false);

   }

   /**
    * Tier 0 starts the tutorial in mode 601 at the level stored in LevelSettings.score. Tier 1
    * goes to scene 211 in mode 601. Higher tiers show the level-select animation.
    */
   public void startPlay() {
      if (StageTier.getTier() == 0) {
         LevelSettings.setLevel(LevelSettings.score, true);
         GameScreen.gameMode = 601;
         Game.tutorialActive = true;
         Game.requestScene(200);
      } else if (StageTier.getTier() == 1) {
         GameScreen.gameMode = 601;
         Game.requestScene(211);
      } else {
         menuSkeleton.setAnimation(playPress2level, false);
      }
   }

   /**
    * The flag is set at once, so input treats the panel as open while it slides out.
    */
   public final void openCredits() {
      creditsBool = true;
      settings.setAnimation(out, false);
   }

   public void drawVideoView(PolygonSpriteBatch batch) {
      if (videoAdView != null) {
         videoAdView.draw(batch);
         valuePackYes.render(batch);
      }
   }

   /**
    * Both reset methods swap the button's four-animation set; the press animations stay the same.
    */
   public void setDailyRewardCollected() {
      if (dailyRewardButton != null)
         dailyRewardButton.reset(new String[]{"dailyReward_aftercollect", "dailyReward_aftercollect", "dailyRewardClick", "dailyRewardClick"});
   }

   public void setDailyRewardReady() {
      if (dailyRewardButton != null)
         dailyRewardButton.reset(new String[]{"dailyReward", "dailyReward", "dailyRewardClick", "dailyRewardClick"});
   }

   /**
    * Called each rendered frame while the IAP button is drawn. The angle moves 10 degrees per call
    * and wraps: 350 goes to 360 and stays, then 370 resets to 1. With a degree sine, the scale
    * swings between 0.85 and 0.95; at 90 degrees it is 0.95.
    */
   public void updateSpin() {

      spinAngle += 10;
      if (spinAngle > 360) {
         spinAngle = 1;
      }
      pulseScale = 0.9f + 0.05f * MathUtil.sinDegrees(spinAngle);

   }

   /**
    * Stops a second more-games thread from starting while one is still running; the thread clears
    * it when it finishes.
    */
   public boolean moreRequested;
   public Bitmap2 signInImage;
   public Bitmap2 signOutImage;


   /**
    * The fast-play flag chooses between opening a fixed page and the SocialLinks helper;
    * openTwitter below makes the same choice.
    */
   public final void openFacebook() {
      if (Game.fastPlayEnabled)
         PlatformService.openURL("https://www.facebook.com/SampleStudioGames");
      else
         SocialLinks.openFacebook();
   }

   /**
    * Buttons are matched by id, and the daily reward button by reference. The return value is
    * always false.
    */
   @Override
   public boolean onConfirm(SpriteActor bitmap) {
      if (saveProgressButton != null && bitmap.getId() == saveProgressButton.getId()) {
         Game.playClickSound();

         LoginScreen.sendSaveProgressClicked();
         saveProgressView.reset();
      }
      if (moreGamesButtonView != null && bitmap.getId() == moreGamesButtonView.getId()) {
         try {
            // Without the platform feature, a no-connection message is shown and no thread starts.
            if (!PlatformService.isFeatureOn()) {
               PlatformService.showMessage("No Internet Connection", "Please Connect to Internet and try again.");
            } else {
               if (!moreRequested) {
                  moreRequested = true;
                  // Building the parameters and opening the page run off the calling thread.
                  // Failures are swallowed, and moreRequested is cleared afterwards either way.
                  new Thread(new Runnable() {
                     @Override
                     public void run() {
                        Game.playClickSound();

                        try {
                           String firstSession = Utility.getExtensionString("firstSessionTimeStamp", null);
                           ParamMap params = Utility.buildParams(false);
                           params.put("firstSessionTimeStamp", firstSession);
                           String paramString = Utility.encodeParams(params);
                           // The current session time is appended by hand after the encoded
                           // parameters.
                           paramString += "&currentSessionTimeStamp=" + TimeUtils.now();
                           GameApp.instance.platform.openUrl(StoreConfig.baseUrl + "?" + paramString);
                           Analytics.logEvent("moreButtonClicked", new ParamMap(), true);
                        } catch (Exception e) {
                        }
                        moreRequested = false;
                     }
                  }).start();
               }
            }
         } catch (Exception e) {
         }
      }
      if (bitmap == dailyRewardButton) {
         setSubView(dailyRewardView);
      }
      return false;
   }

   public final void openTwitter() {
      if (Game.fastPlayEnabled)
         PlatformService.openURL("https://twitter.com/SampleStudioGames");
      else
         SocialLinks.openTwitter();
   }

   /**
    * Called with each finished animation id. The first chains move finished transitions into their
    * idle loops; the last chain runs the action tied to the finished press. Most panel actions
    * return the panel to outIdle, which leaves it open.
    */
   @Override
   public void onCount(int id) {
      if (id == levelIdle2play) {
         menuSkeleton.setAnimation(playIdle, true);
      } else if (id == out) {
         settings.setAnimation(outIdle, true);
      }
      // The closing animation has ended, so the panel is idle and closed and creditsBool is
      // cleared.
      if (id == in) {
         settings.setAnimation(inIdle, true);
         creditsBool = false;
      }
      if (id == playPress) {
         startPlay();
      } else if (id == playPress2level) {
         menuSkeleton.setAnimation(levelIdle, true);
      } else if (id == survivalPress) {
         startCareerLevel();
      } else if (id == careerPress) {
         GameScreen.gameMode = 601;
         Game.requestScene(211);
      } else if (id == achivement) {
         settings.setAnimation(outIdle, true);
      } else if (id == cloud) {
         settings.setAnimation(outIdle, true);
      } else if (id == credits) {
         Game.requestScene(206);
      } else if (id == Vibrate) {
         settings.setAnimation(outIdle, true);
         toggleVibrate();
      } else if (id == facebook) {
         settings.setAnimation(outIdle, true);
         openFacebook();
      } else if (id == messege) {
         settings.setAnimation(outIdle, true);
         PlatformService.updateState();
      } else if (id == moreGames) {
         try {
            settings.setAnimation(outIdle, true);
            ParamMap paramMap = Utility.buildParams(false);
            String paramsStr = Utility.encodeParams(paramMap);
            // The encoded parameters may begin with "&"; that leading character is removed before
            // they go after "?".
            if (paramsStr.startsWith("&")) {
               paramsStr = paramsStr.substring(1);
            }
            PlatformService.openURL("http://www.studio.example/moreapps.php?" + paramsStr);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      } else if (id == music) {
         // Each toggle is stored as the string "true" or "false". The music toggle also restarts
         // or fades the music and swaps the icon.
         settings.setAnimation(outIdle, true);

         Game.musicEnabled = !Game.musicEnabled;
         Settings2.putString("isMusicEnabled", "" + Game.musicEnabled);
         updateMusicState();
         if (Game.musicEnabled)
            settings.skeleton.setAttachment("music", "music_on");
         else
            settings.skeleton.setAttachment("music", "music_off");
      } else if (id == sound) {
         settings.setAnimation(outIdle, true);

         Game.sfxOn = !Game.sfxOn;
         Settings2.putString("isSoundEnabled", "" + Game.sfxOn);
         if (Game.sfxOn)
            settings.skeleton.setAttachment("sound", "sound");
         else
            settings.skeleton.setAttachment("sound", "sound_off");
      } else if (id == twitter) {
         settings.setAnimation(outIdle, true);
         openTwitter();
      }
   }

   public void enableCareer() {
      MenuView.careerActive = true;
   }

   /**
    * Any warning whose text contains "video", in any case, switches the button to the no-video
    * loop, unless it is playing the animation named "tvFruit".
    */
   @Override
   public void onWarning(String descrip) {
      String message = descrip.toLowerCase();
      if (hudSkeleton != null && !"tvFruit".equalsIgnoreCase(hudSkeleton.getAnimationName()) && message.contains("video")) {
         hudSkeleton.setAnimation(GameConfig.noVideoAnim, true);
      }
   }

   @Override
   public void onChange(int id) {


      onHide();
   }

   /**
    * Hides the current sub-view, shows the new one and stores it. Passing null just closes the
    * current one.
    */
   public void setSubView(BasePopup view) {
      if (subView != null)
         subView.hide();

      if (view != null)
         view.show();

      subView = view;
   }

   /**
    * A start event whose tag contains "video", in any case, plays the video-state loop.
    */
   @Override
   public void onStart(String tag) {
      String message = tag.toLowerCase();
      if (hudSkeleton != null) {
         if (message.contains("video")) {
            hudSkeleton.setAnimation(GameConfig.videoStateAnim, true);
         }
      }
   }

   @Override
   public void onResult(int app, float result, String description) {

   }

   /**
    * Plays survivalPress; when it ends, onCount starts the career level.
    */
   @Override
   public void onComplete() {


      menuSkeleton.setAnimation(survivalPress, false);

   }

   /**
    * Returns -1 while any modal is up or level select is active, and 0 otherwise.
    */
   @Override
   public int getPriority() {
      if (popupView != null && popupView.isShown()) {
         return -1;
      }
      if (saveProgressView != null && saveProgressView.active) {
         return -1;
      }
      if (careerPlaying || subView != null) {
         return -1;
      }
      return 0;
   }

   /**
    * The default focus box. An open settings panel wins first, then a visible popup's box, then
    * career or play.
    */
   @Override
   public Object getPayload() {
      if (creditsBool) {
         return "creditsbox";
      }
      if (popupView != null && popupView.isShown())
         return popupView.boxName();
      if (valuePackYes != null && valuePackYes.isVisible())
         return valuePackYes.getBoxName();

      if (MenuView.careerActive) {
         return "careerbox";
      }
      return "playbox";
   }

   @Override
   public boolean onCancel(SpriteActor name) {
      return false;
   }

   /**
    * Same as getPriority, except that level select alone does not lower the depth.
    */
   @Override
   public int getDepth() {
      if (popupView != null && popupView.isShown()) {
         return -1;
      }
      if (saveProgressView != null && saveProgressView.active) {
         return -1;
      }
      if (subView != null) {
         return -1;
      }
      return 0;
   }

   @Override
   public void onBack() {

      onBackPressed();

   }

   @Override
   public void onClick(int x, int y) {

   }

   @Override
   public void onKeyDown(int keyCode) {

   }

   @Override
   public void onKeyUp(int keyCode) {

   }

   /**
    * Handles dialog answers. Index 0 is the first button ("Yes"). For code 101, any other index
    * does nothing; for other codes or answers, onHide runs.
    */
   @Override
   public void onResize(int requestCode, int index) {
      super.onResize(requestCode, index);
      if (requestCode == 101) {
         if (index == 0) {
            exitWasRequested = true;
         }
      } else if (requestCode == 1001 && index == 0) {
         HitboxTracker.refresh();
         ObjectList list = new ObjectList();
         // When more than three hitboxes are tracked, only those whose text names the career,
         // survival or back box are kept, and the first kept one is selected.
         if (HitboxTracker.tracked != null && HitboxTracker.tracked.size() > 3) {
            // keep only the career, survival and back hitboxes
            for (int i = 0; i < HitboxTracker.tracked.size(); i++) {
               if (HitboxTracker.tracked.get(i).toString().contains("careerbox") ||
                     HitboxTracker.tracked.get(i).toString().contains("survivalbox") || HitboxTracker.tracked.get(i).toString().contains("backbox")) {
                  list.add(HitboxTracker.tracked.get(i));
               }
            }
            HitboxTracker.tracked.clear();
            HitboxTracker.tracked = list;
            HitboxTracker.select((Positionable) list.get(0));
         }
         // The queued dialog id is reset, and store item 40 is unlocked.
         pendingDialogId = -999;
         StoreManager.unlockIapItem(40, null);
      } else {
         onHide();
      }
   }


   @Override
   public void renderBackground(PolygonSpriteBatch g) {

   }

   /**
    * Draw order, back to front: menu, player ID, settings panel, coins, IAP offer, daily reward,
    * sub-view, value-pack popup, career video view, and the save and more-games buttons. The
    * active login screen replaces all of them.
    */
   @Override
   public void renderForeground(PolygonSpriteBatch g) {
      if (saveProgressView != null && saveProgressView.active) {
         saveProgressView.render(g);
         return;
      }
      SpineActor.render(g, menuSkeleton.skeleton);

      try {
         if (playerID != null && !playerID.isEmpty()) {
            if (!MenuView.careerActive)
               UiAssets.dialogFont.drawTextWithAlpha(g, "Player ID : " + playerID, 20, GameManager.screenHeight - 20, 0.5f, 170);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      SpineActor.render(g, settings.skeleton);

      boolean skipUpdate = Game.gameInitialized;
      menuButtons.frameIndex = 0;
      Wallet.drawCoinCount(g, Game.gameplayStrokeFont, quickMedalImage, 0.7f, 0.8f, coinPosition);

      if (PopupManager.hasVisiblePopup && !Game.subscriptionPending) {
         updateSpin();
         iapButton.scale = pulseScale;
         iapButton.drawSimple(g);
      }
      // The label shows "READY" when the reward can be claimed, and the countdown otherwise. The
      // panel is hidden when formatTime returns "" for a negative remaining time.
      if (dailyRewardButton != null && !MenuView.careerActive) {
         dailyRewardButton.renderDebug(g);
         String timerText;
         if (dailyRewardView.canClaimToday()) {
            dailyRewardButton.skeletonHolder.skeleton.setAttachment("panel", null);
            timerText = "READY";
         } else {
            timerText = formatTime(dailyRewardView.getRemainingTime());
            if (!timerText.equals("")) {
               dailyRewardButton.skeletonHolder.skeleton.setAttachment("panel", "panel");
            } else {
               dailyRewardButton.skeletonHolder.skeleton.setAttachment("panel", null);
            }
         }
         dailyRewardView.fontStroke.drawText(g, timerText, dailyRewardButton.getPosX() + 0, dailyRewardButton.getPosY() + 50, 0.8f);
      }
      if (subView != null) {
         subView.draw(g);
      }
      if (popupView != null && popupView.isShown()) {
         popupView.draw(g);
      }
      if (MenuView.careerActive) {
         if (popupView != null && popupView.isShown() == false) {
            drawVideoView(g);
         }
      }
      // The save and more-games buttons are drawn on top, only outside career mode and while no
      // value-pack popup is showing; more-games is also hidden while the settings panel is open.
      if (saveProgressButton != null && !MenuView.careerActive) {
         if (popupView == null || popupView.isShown() == false) {
            saveProgressButton.renderDebug(g);
         }
      }
      if (moreGamesButtonView != null && !MenuView.careerActive && !creditsBool) {
         if (popupView == null || popupView.isShown() == false) {
            moreGamesButtonView.renderDebug(g);
         }
      }
   }
}
