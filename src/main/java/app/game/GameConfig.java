/*
 * Static holder of global settings, shared mutable counters, per-stage tuning tables, event and
 * sound keys, and integer ids for named animations and HUD states. Fields are read and written
 * directly as statics, so a change made anywhere is seen everywhere. Animation ids come from
 * MathUtil.internName and HUD ids from PlatformService.hashString. They are computed once at class
 * initialization in declaration order, so later aliases copy values already set. The single method
 * checks an action code against a fixed set of four boost codes.
 */
package app.game;

import app.core.PlatformService;
import game.MathUtil;

/**
 * Declared abstract and holding only static members, it serves as a namespace: nothing creates an
 * instance with new, and each value exists once per class loader.
 */
public abstract class GameConfig {
	/**
	 * spareInt, gravityScale and the start values are plain mutable statics; whatever writes them
	 * last wins for every reader.
	 */
	public static int spareInt = 0;
	public static float gravityScale = 5.0f;
	/**
	 * startLives and startLevel are separate from lives further down, which also starts at 1, so
	 * changing one leaves the other at its own value.
	 */
	public static int startLives = 1;
	public static int startLevel = 2;
	/**
	 * soundOn and musicOn take Java's default of false until other code sets them.
	 */
	public static boolean soundOn;
	public static boolean musicOn;

	/**
	 * These are autoboxed Integer keys. Each value lies above 127, outside the default Integer
	 * cache, so every field holds a separate instance; two keys built from the same number match
	 * with equals but not with ==.
	 */
	public static final Object eventCode708 = 708;
	public static final Object eventCode709 = 709;
	public static final Object eventCode715 = 715;
	public static final Object eventCode716 = 716;
	public static final Object eventCode717 = 717;
	public static final Object eventCode718 = 718;
	public static final Object eventCode719 = 719;
	public static final Object eventCode720 = 720;
	public static final Object eventCode721 = 721;
	public static final Object eventCode722 = 722;
	public static final Object eventCode723 = 723;
	public static final Object eventCode724 = 724;
	public static final Object eventCode725 = 725;
	public static final Object eventCode726 = 726;
	public static final Object eventCode727 = 727;
	public static final Object eventCode728 = 728;
	public static final Object eventCode729 = 729;
	public static final Object eventCode730 = 730;
	/**
	 * The codes are not in numeric order, for example 743 sits between 730 and 731; only the
	 * values matter, so reordering the declarations changes nothing.
	 */
	public static final Object eventCode743 = 743;
	public static final Object eventCode731 = 731;
	public static final Object eventCode732 = 732;
	public static final Object eventCode744 = 744;
	public static final Object eventCode745 = 745;
	public static final Object eventCode746 = 746;
	public static final Object eventCode753 = 753;
	public static final Object eventCode735 = 735;
	public static final Object eventCode733 = 733;
	public static final Object eventCode734 = 734;
	public static final Object eventCode736 = 736;
	/**
	 * maxSpeed and maxHealth share the value 100 but are separate ints, so raising one leaves the
	 * other.
	 */
	public static int maxSpeed = 100;
	public static int maxHealth = 100;
	/**
	 * The run counters start at zero and are mutable statics, so their values persist until code
	 * writes them again.
	 */
	public static int score = 0;
	public static int coinCount = 0;
	public static int starCount = 0;
	public static int bestScore = 0;
	/**
	 * laneOffsets holds 0 to 5, so laneOffsets[i] equals i for every valid index; an index of 6 or
	 * more throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] laneOffsets  = new int[]{0, 1, 2, 3, 4, 5};
	public static boolean noTrack = false;
	public static int difficultyLevel = 1;
	/**
	 * Six entries rising by 6 or 7: 33, 39, 45, 52, 59, 66. This is the same six-slot length as
	 * the jump, railing, duration, friction and resistance tables, so one index in 0 to 5 fits all
	 * of them.
	 */
	public static int[] slopeAngles  = new int[]{33, 39, 45, 52, 59, 66};
	/**
	 * baseJumpHeight equals jumpHeights[0]; the table climbs by 0.9 per step, so index 3 gives 4.2
	 * + 3 * 0.9 = 6.9.
	 */
	public static float baseJumpHeight = 4.2f;
	public static float[] jumpHeights  = new float[]{4.2f, 5.1f, 6.0f, 6.9f, 7.8f, 8.7f};
	/**
	 * Railing heights climb by 5 from 35, so index i gives 35 + 5 * i, ending at 60 for index 5.
	 */
	public static int[] railingHeights  = new int[]{35, 40, 45, 50, 55, 60};
	/**
	 * Durations are 5 * (i + 1) for index i, running from 5.0 up to 30.0.
	 */
	public static float[] stuntDurations = new float[]{5.0f, 10.0f, 15.0f, 20.0f, 25.0f, 30.0f};
	/**
	 * Only three scores, 25, 30 and 35, so an index above 2 that is valid for the six-entry tables
	 * throws ArrayIndexOutOfBoundsException here.
	 */
	public static int[] stuntScores  = new int[]{25, 30, 35};
	/**
	 * friction matches frictionByStage[0]. The stage table falls to 0.2 and repeats that value in
	 * its last two slots, just as airResistanceByStage repeats 0.3.
	 */
	public static float friction = 0.9f;
	public static float[] frictionByStage  = new float[]{0.9f, 0.7f, 0.5f, 0.3f, 0.2f, 0.2f};
	public static float airResistance = 0.4f;
	public static float[] airResistanceByStage  = new float[]{1.0f, 0.8f, 0.6f, 0.4f, 0.3f, 0.3f};
	/**
	 * Animation ids come from MathUtil.internName and are computed once when the class
	 * initializes. The strings are passed exactly as written, including spaces, hyphens and mixed
	 * case, so editing a string changes which name is interned.
	 */
	public static final int drivingAnim = MathUtil.internName("Driving");
	public static final int fallFarSlowAnim = MathUtil.internName("fallFarSlow");
	public static final int fallFarFastAnim = MathUtil.internName("fallFarFast");
	public static final int fallCloseAnim = MathUtil.internName("fallClose");
	public static final int nitroAnim = MathUtil.internName("nitro");
	public static final int pushNitroAnim = MathUtil.internName("Push-nitro");
	public static final int jumpStunt1PartAAnim = MathUtil.internName("Jump Stunt1-parta");
	public static final int jumpStunt4PartAAnim = MathUtil.internName("Jump Stunt4-parta");
	public static final int jumpStunt5PartAAnim = MathUtil.internName("Jump Stunt5-parta");
	public static final int jumpStunt6PartAAnim = MathUtil.internName("Jump Stunt6-parta");
	public static final int jumpStunt7PartAAnim = MathUtil.internName("Jump Stunt7-parta");
	public static final int jumpStunt8PartAAnim = MathUtil.internName("Jump Stunt8-parta");
	public static final int jumpStunt1PartBAnim = MathUtil.internName("Jump Stunt1-partb");
	public static final int jumpStunt4PartBAnim = MathUtil.internName("Jump Stunt4-partb");
	public static final int jumpStunt5PartBAnim = MathUtil.internName("Jump Stunt5-partb");
	public static final int jumpStunt6PartBAnim = MathUtil.internName("Jump Stunt6-partb");
	public static final int jumpStunt7PartBAnim = MathUtil.internName("Jump Stunt7-partb");
	public static final int jumpStunt8PartBAnim = MathUtil.internName("Jump Stunt8-partb");
	public static final int jumpStunt1PartCAnim = MathUtil.internName("Jump Stunt1-partc");
	public static final int jumpStunt4PartCAnim = MathUtil.internName("Jump Stunt4-partc");
	public static final int jumpStunt5PartCAnim = MathUtil.internName("Jump Stunt5-partc");
	public static final int jumpStunt6PartCAnim = MathUtil.internName("Jump Stunt6-partc");
	public static final int jumpStunt7PartCAnim = MathUtil.internName("Jump Stunt7-partc");
	public static final int jumpStunt8PartCAnim = MathUtil.internName("Jump Stunt8-partc");
	public static final int jumpNoMoveAnim = MathUtil.internName("Jump-no move2");
	public static final int landingNoMove4Anim = MathUtil.internName("Landing- no move4");
	public static final int landingNoMove5Anim = MathUtil.internName("Landing- no move5");
	public static final int driveStandSitAnim = MathUtil.internName("driveStandSit");
	public static final int spawnNoMoveAnim = MathUtil.internName("Spawn-no move");
	public static final int startPointAnim = MathUtil.internName("start point");
	public static final int stunt1Anim = MathUtil.internName("Stunt1");
	public static final int stunt2Anim = MathUtil.internName("Stunt2");
	public static final int stunt3Anim = MathUtil.internName("Stunt3");
	public static final int stunt4Anim = MathUtil.internName("Stunt4");
	public static final int stunt1BackAnim = MathUtil.internName("Stunt1Back");
	public static final int stunt2BackAnim = MathUtil.internName("Stunt2Back");
	public static final int stunt3BackAnim = MathUtil.internName("Stunt3Back");
	public static final int stunt4BackAnim = MathUtil.internName("Stunt4Back");
	public static final int upslopeRailingStunt1Anim = MathUtil.internName("Upslope railing stunt1");
	public static final int upslopeRailingStunt2Anim = MathUtil.internName("Upslope railing stunt2");
	public static final int upslopeRailingStunt3Anim = MathUtil.internName("Upslope railing stunt3");
	public static final int upslopeRailingStunt4Anim = MathUtil.internName("Upslope railing stunt4");
	public static final int upslopeRailingStunt5Anim = MathUtil.internName("Upslope railing stunt5");
	public static final int upslopeRailingStunt6Anim = MathUtil.internName("Upslope railing stunt6");
	/**
	 * These names have two spaces between Downslope and Railing, unlike the upslope names and the
	 * -back downslope names further down.
	 */
	public static final int downslopeRailingStunt1Anim = MathUtil.internName("Downslope  Railing Stunt1");
	public static final int downslopeRailingStunt2Anim = MathUtil.internName("Downslope  Railing Stunt2");
	public static final int downslopeRailingStunt3Anim = MathUtil.internName("Downslope  Railing Stunt3");
	public static final int downslopeRailingStunt4Anim = MathUtil.internName("Downslope  Railing Stunt4");
	public static final int downslopeRailingStunt5Anim = MathUtil.internName("Downslope  Railing Stunt5");
	public static final int drivingSlopeAnim = MathUtil.internName("drivingSlope");
	/**
	 * The Alt fields pass the same strings as upslopeRailingStunt1 to 6, so each holds whatever
	 * internName returns for that shared name.
	 */
	public static final int upslopeRailingAlt1Anim = MathUtil.internName("Upslope railing stunt1");
	public static final int upslopeRailingAlt2Anim = MathUtil.internName("Upslope railing stunt2");
	public static final int upslopeRailingAlt3Anim = MathUtil.internName("Upslope railing stunt3");
	public static final int upslopeRailingAlt4Anim = MathUtil.internName("Upslope railing stunt4");
	public static final int upslopeRailingAlt5Anim = MathUtil.internName("Upslope railing stunt5");
	public static final int upslopeRailingAlt6Anim = MathUtil.internName("Upslope railing stunt6");
	public static final int upslopeRailingBack1Anim = MathUtil.internName("Upslope railing stunt1-back");
	public static final int upslopeRailingBack2Anim = MathUtil.internName("Upslope railing stunt2-back");
	public static final int upslopeRailingBack3Anim = MathUtil.internName("Upslope railing stunt3-back");
	public static final int upslopeRailingBack4Anim = MathUtil.internName("Upslope railing stunt4-back");
	public static final int upslopeRailingBack5Anim = MathUtil.internName("Upslope railing stunt5-back");
	public static final int upslopeRailingBack6Anim = MathUtil.internName("Upslope railing stunt6-back");
	/**
	 * These likewise repeat the downslope strings 1 to 5 of the block above, double spaces
	 * included.
	 */
	public static final int downslopeRailingAlt1Anim = MathUtil.internName("Downslope  Railing Stunt1");
	public static final int downslopeRailingAlt2Anim = MathUtil.internName("Downslope  Railing Stunt2");
	public static final int downslopeRailingAlt3Anim = MathUtil.internName("Downslope  Railing Stunt3");
	public static final int downslopeRailingAlt4Anim = MathUtil.internName("Downslope  Railing Stunt4");
	public static final int downslopeRailingAlt5Anim = MathUtil.internName("Downslope  Railing Stunt5");
	public static final int frontTiltAnim = MathUtil.internName("frontTilt");
	public static final int frontTiltBackAnim = MathUtil.internName("frontTiltBack");
	public static final int backTiltAnim = MathUtil.internName("backTilt");
	public static final int backTiltBackAnim = MathUtil.internName("backTiltBack");
	public static final int startDrivingAnim = MathUtil.internName("startDriving");
	public static final int stopDrivingAnim = MathUtil.internName("stopDriving");
	public static final int laneUpAnim = MathUtil.internName("laneUp");
	public static final int laneDownAnim = MathUtil.internName("laneDown");
	public static final int fallRollAnim = MathUtil.internName("fallRoll");
	public static int noTrackIndex = -1;
	/**
	 * tvFruitId and tvFruitAltId both hash the string tvFruit, so they hold whatever hashString
	 * returns for that name.
	 */
	public static final int tvFruitId = PlatformService.hashString("tvFruit");
	public static final int loadingId = PlatformService.hashString("loading");
	public static final int doubleCandiesId = PlatformService.hashString("doubleCandies");
	public static int lives = 1;
	public static int maxCoins = 1000;
	public static final int tvFruitAltId = PlatformService.hashString("tvFruit");
	/**
	 * Sound keys for GameplaySounds (menu and gameplay clips). Each is its own boxed object; the
	 * rider's engine names below point at the registered clip that plays that part.
	 */
	public static final Object dailyRewardOpenSound = 760;
	/**
	 * Sound keys run from 760 to 791 with one value per field; the aliases below reuse these
	 * references instead of boxing new numbers.
	 */
	public static final Object itemTakenSound = 761;
	public static final Object dailyRewardClaimSound = 762;
	public static final Object dailyRewardShowSound = 763;
	public static final Object stageClearSound = 764;
	public static final Object lapSound = 765;
	public static final Object missileSound = 766;
	public static final Object sniperMarkerSound = 767;
	public static final Object bikeRollSound = 768;
	public static final Object crashSound = 769;
	public static final Object crashImpactSound = 770;
	public static final Object aiCrashImpactSound = 771;
	public static final Object wheelHitSound = 772;
	public static final Object wheelHit1Sound = 773;
	public static final Object wheelieSound = 774;
	public static final Object bikePassedSound = 775;
	public static final Object engineCooldownSound = 776;
	public static final Object engineIdleSound = 777;
	public static final Object engineMidLoopSound = 778;
	public static final Object engineStartSound = 779;
	public static final Object engineStartZeroSound = 780;
	public static final Object nitroLoopLowSound = 781;
	public static final Object fallRewardSound = 782;
	public static final Object goSound = 783;
	public static final Object startSignalLowSound = 784;
	public static final Object startSignalHighSound = 785;
	public static final Object coinSound = 786;
	public static final Object nitroSound = 787;
	public static final Object boosterSound = 788;
	public static final Object checkpointStopSound = 789;
	public static final Object soundRotation = 790;
	public static final Object soundScrape = 791;
	/**
	 * Each alias copies the reference of an earlier key, so it is the very same Integer object,
	 * and == and equals both treat it as the original key.
	 */
	public static final Object soundIdle = engineIdleSound;
	public static final Object soundStart = engineStartSound;
	public static final Object soundLowRev = bikeRollSound;
	public static final Object soundHighRev = engineMidLoopSound;
	public static final Object soundHighRevAlt = nitroLoopLowSound;
	public static final Object soundRevDown = engineCooldownSound;
	public static final Object soundAir = wheelieSound;
	public static final Object soundNitro = nitroSound;
	public static final Object soundCrash = crashSound;
	public static final Object soundFall = crashImpactSound;
	public static final Object soundThump = wheelHitSound;
	public static final Object soundLandA = wheelHit1Sound;

	/**
	 * Rider animation ids, named by what the rider does; each points at a clip of the rider
	 * skeleton interned above.
	 */
	public static final int animRide = drivingAnim;
	public static final int animStart = startDrivingAnim;
	public static final int animStop = stopDrivingAnim;
	public static final int animStopResume = driveStandSitAnim;
	public static final int animPush = pushNitroAnim;
	public static final int animNitro = nitroAnim;
	/**
	 * animNitroStart, animLandSoft, animLandHard, animDown30Land6, the animDown45Land ids and
	 * animRecover6 intern names not used above, so they are new lookups rather than aliases.
	 */
	public static final int animNitroStart = MathUtil.internName("nitroStart");
	public static final int animJump = jumpNoMoveAnim;
	public static final int animTouchdown = landingNoMove4Anim;
	public static final int animSettle = landingNoMove5Anim;
	public static final int animLandSoft = MathUtil.internName("landSoft");
	public static final int animLandHard = MathUtil.internName("landHard");
	public static final int animLeanForward = frontTiltAnim;
	public static final int animLeanForwardToBack = frontTiltBackAnim;
	public static final int animLeanBack = backTiltAnim;
	public static final int animLeanBackToForward = backTiltBackAnim;
	public static final int animGearUp = laneUpAnim;
	public static final int animGearDown = laneDownAnim;
	public static final int animFall = fallCloseAnim;
	public static final int animFallAlt = fallFarFastAnim;
	public static final int animFallSlope = fallFarSlowAnim;
	public static final int animCrashTumble = fallRollAnim;
	/**
	 * The four stunts and their four end clips pair by number: animStuntEnd1 copies
	 * stunt1BackAnim, and so on up to 4.
	 */
	public static final int animStunt1 = stunt1Anim;
	public static final int animStunt2 = stunt2Anim;
	public static final int animStunt3 = stunt3Anim;
	public static final int animStunt4 = stunt4Anim;
	public static final int animStuntEnd1 = stunt1BackAnim;
	public static final int animStuntEnd2 = stunt2BackAnim;
	public static final int animStuntEnd3 = stunt3BackAnim;
	public static final int animStuntEnd4 = stunt4BackAnim;
	/**
	 * The flip ids take part A of jump stunts 1, 4, 5, 6, 7 and 8, so animFlip2 is stunt 4, not
	 * stunt 2. animFlipHold and animFlipEnd follow the same mapping for parts B and C.
	 */
	public static final int animFlip1 = jumpStunt1PartAAnim;
	public static final int animFlip2 = jumpStunt4PartAAnim;
	public static final int animFlip3 = jumpStunt5PartAAnim;
	public static final int animFlip4 = jumpStunt6PartAAnim;
	public static final int animFlip5 = jumpStunt7PartAAnim;
	public static final int animFlip6 = jumpStunt8PartAAnim;
	public static final int animFlipHold1 = jumpStunt1PartBAnim;
	public static final int animFlipHold2 = jumpStunt4PartBAnim;
	public static final int animFlipHold3 = jumpStunt5PartBAnim;
	public static final int animFlipHold4 = jumpStunt6PartBAnim;
	public static final int animFlipHold5 = jumpStunt7PartBAnim;
	public static final int animFlipHold6 = jumpStunt8PartBAnim;
	public static final int animFlipEnd1 = jumpStunt1PartCAnim;
	public static final int animFlipEnd2 = jumpStunt4PartCAnim;
	public static final int animFlipEnd3 = jumpStunt5PartCAnim;
	public static final int animFlipEnd4 = jumpStunt6PartCAnim;
	public static final int animFlipEnd5 = jumpStunt7PartCAnim;
	public static final int animFlipEnd6 = jumpStunt8PartCAnim;
	/**
	 * animUp30Land1 to 5 copy upslope railing stunts 1 to 5, and animUp45Land1 to 5 copy their
	 * -back versions; the sixth of each set is used instead as animRecover4 and animRecover5.
	 */
	public static final int animUp30Land1 = upslopeRailingStunt1Anim;
	public static final int animUp30Land2 = upslopeRailingStunt2Anim;
	public static final int animUp30Land3 = upslopeRailingStunt3Anim;
	public static final int animUp30Land4 = upslopeRailingStunt4Anim;
	public static final int animUp30Land5 = upslopeRailingStunt5Anim;
	public static final int animUp45Land1 = upslopeRailingBack1Anim;
	public static final int animUp45Land2 = upslopeRailingBack2Anim;
	public static final int animUp45Land3 = upslopeRailingBack3Anim;
	public static final int animUp45Land4 = upslopeRailingBack4Anim;
	public static final int animUp45Land5 = upslopeRailingBack5Anim;
	public static final int animDown30Land1 = downslopeRailingStunt1Anim;
	public static final int animDown30Land2 = downslopeRailingStunt2Anim;
	public static final int animDown30Land3 = downslopeRailingStunt3Anim;
	public static final int animDown30Land4 = downslopeRailingStunt4Anim;
	public static final int animDown30Land5 = downslopeRailingStunt5Anim;
	/**
	 * The sixth down-30 id is interned here directly, since no downslope Stunt6 field exists
	 * above.
	 */
	public static final int animDown30Land6 = MathUtil.internName("Downslope  Railing Stunt6");
	/**
	 * These -back names use one space and a lowercase railing, unlike the down-30 names above.
	 */
	public static final int animDown45Land1 = MathUtil.internName("Downslope railing stunt1-back");
	public static final int animDown45Land2 = MathUtil.internName("Downslope railing stunt2-back");
	public static final int animDown45Land3 = MathUtil.internName("Downslope railing stunt3-back");
	public static final int animDown45Land4 = MathUtil.internName("Downslope railing stunt4-back");
	public static final int animDown45Land5 = MathUtil.internName("Downslope railing stunt5-back");
	public static final int animDown45Land6 = MathUtil.internName("Downslope railing stunt6-back");
	/**
	 * The recovery ids mix different clips: spawn, start point, the slope drive, the two sixth
	 * upslope stunts and a new recover name.
	 */
	public static final int animRecover1 = spawnNoMoveAnim;
	public static final int animRecover2 = startPointAnim;
	public static final int animRecover3 = drivingSlopeAnim;
	public static final int animRecover4 = upslopeRailingStunt6Anim;
	public static final int animRecover5 = upslopeRailingBack6Anim;
	public static final int animRecover6 = MathUtil.internName("recover");
	/** Watch-ad button states of the menu's HUD skeleton. */
	public static final int noVideoAnim = PlatformService.hashString("noVideo");
	public static final int videoReadyAnim = PlatformService.hashString("videoReady");
	public static final int videoStateAnim = PlatformService.hashString("videoState");

	/** Rider tuning and power-ups that the store switches on. */
	public static boolean altFallAnim = false;
	public static boolean forgivingCrashes = false;
	public static boolean stuntCrasherEnabled = false;
	public static boolean movingJumpButtonEnabled = false;
	public static int doubleMedalMode = 1;
	public static int scoreMultiplier = 1;
	public static int stuntScoreRate = 10;
	public static int flipReward = 5;
	public static int stuntReward = 2;
	public static int rewardBonus = 0;
	public static float flipLeanRate = 2.5f;
	public static float stuntBalanceRate = 1.5f;
	/**
	 * At 60 frames per second, the rate FrameTimer converts with, 3.0 seconds becomes a limit of
	 * 180 frames.
	 */
	public static float defaultRechargeSeconds = 3.0f;
	/** Acceleration bonus per upgrade level; index level + 1, level -1 means no upgrade. */
	public static float[] accelerationBonuses = new float[]{0.0f, 0.5f, 1.0f, 1.5f, 2.0f, 2.5f};

	/**
	 * Returns true for exactly the four codes 354, 355, 356 and 357, tested in the order 357, 354,
	 * 356, 355; any other value, such as 353 or 358, gives false.
	 */
	public static boolean isBoostCode(int action) {
		return (action == 357 || action == 354 || action == 356 || action == 355);
	}
}
