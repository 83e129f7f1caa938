/*
 * Simulates and draws the player's bike. A Rider is built against a GameScreen, takes its Spine
 * skeleton from the static skin atlas and data, and is then advanced once per frame by update.
 * update runs a fixed pipeline: horizontal motion, gravity and flat-ground contact, slope
 * snapping, then map scrolling that pins the bike inside push bounds; after that come nitro,
 * speed, angle, counters and engine sounds, and last the animation step, with height and slope
 * offsets applied only around it. Input methods such as pressGas, shiftUp, shiftDown, activate,
 * jump and startNitro only change fields and animations that the next update reads. onCount and
 * onResult report animation completions and events; they chain poses and set the trick flags that
 * awardTricks pays out, while onCollide turns wall, ramp and boost contacts into smashes, crashes,
 * launches or speed boosts.
 */
package app.game;

import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.Log2;
import app.core.PlatformService;
import app.core.SpineActor;
import app.state.CrashGuard;
import app.state.InfiniteMode;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import game.FrameAnimation;
import game.GameManager;
import game.GameObject;
import game.IntRect;
import game.MathUtil;
import game.Point3;
import game.SpineAction;
import game.TileMap;

public class Rider extends GameObject {

    /**
     * Read as the full hit-point count. The constructor and resetState overwrite it from
     * SaveMeConfig.getPlayerHp for the current level, so the initializer only counts before the
     * first Rider exists. Because it is static, the last Rider built or reset decides its value.
     */
    public static int maxLives = 5;
    public static Skin currentSkin;
    /**
     * Top speed for the current skin. accelerate clamps speed to it, updateSpeed eases any excess
     * towards one below it when nitro is off, and applyGravity compares against it on steep
     * slopes.
     */
    public static int currentSkinSpeed = 25;
    /**
     * Speed that active nitro drives towards in updateSpeed. It is also the full-scale divisor of
     * the speedometer: in updateMovement a horizontal velocity equal to nitroSpeed gives a
     * speedometerAngle of 300.
     */
    public static int nitroSpeed = 35;
    /**
     * Nitro gain and loss are divided by 60 on each update. refillNitro adds 4.2 / 60 = 0.07 and
     * drainNitro removes 6 / 60 = 0.1, so a full tank of 33 drains in 330 updates.
     */
    public static float nitroGainRate = 4.2f;
    public static float nitroDrainRate = 6.0f;
    // Extra speed per gas step from the store's acceleration upgrade.
    public static float accelerationBonus = 0.0f;
    /**
     * Capacity of the nitro tank. Refills and the flip bonus clamp to it, and resetState starts
     * each run full.
     */
    public static int nitroLimit = 33;
    /**
     * Atlas and skeleton data of the skin in use, shared by every Rider. loadCurrentSkin or
     * loadSkin fill both, and loadAnimation and changeSkin build the animation from them. reset
     * disposes the atlas and clears both, so a load must run again before the next animation is
     * built.
     */
    public static TextureAtlas skinAtlas;
    public static SkeletonData skinData;
    /**
     * Pixels the tile map scrolled horizontally this update, which is also how far the bike was
     * moved back. scrollHorizontally zeroes it first, so it stays 0 on updates without scrolling.
     */
    public static int scrollShiftX;
    /**
     * Left push bound. When the bike's x drops below it while the map is scrolled right,
     * scrollHorizontally scrolls the map back and pins the bike here.
     */
    public static int pushXBase = Game.scaleX(0.0f);
    public static float pushXMargin = GameManager.screenWidth * 10 / 100;
    /**
     * Current right push bound, eased on each update towards targetPushXBound. Once the bike's x
     * passes it, the map scrolls instead of the bike moving.
     */
    public static float pushXBound = Game.scaleY(10.0f);
    /**
     * Vertical counterpart of scrollShiftX, zeroed at the start of each scrollVertically.
     */
    public static float scrollShiftY = 0.0f;

    /**
     * Tile under the body box, sampled by applyGravity half of velocity.y beyond the box's lower
     * edge. Its kind decides between falling, landing on flat ground and leaving the case to
     * checkSlopeCollision.
     */
    public Tile tileBelow;
    /**
     * Runs for Game.rechargeSeconds, or for the default when that is 0. When it fires,
     * updateTimers lowers GameConfig.score outside infinite mode, or refreshes every wall in it.
     */
    public FrameTimer rechargeTimer;
    /**
     * Goal for pushXBound. resetScrollBounds resets it to scaleY(10), and scrollHorizontally does
     * the same after 61 updates without nitro.
     */
    public int targetPushXBound;
    /**
     * Shadow slot and its attachment, looked up once in initBones. updateShadowSlot removes the
     * attachment in the air or after a crash and puts this saved one back on the ground; it does
     * nothing if the slot was not found.
     */
    public Slot shadowSlot;
    public int boundResetFrames;
    public Attachment shadowAttachment;
    /**
     * One-shot guard for landing dust. spawnStuntEffect sets it on the first grounded update of a
     * landing animation and clears it whenever the bike is airborne, so each touchdown spawns one
     * dust effect.
     */
    public boolean landDustSpawned;
    public Bone landingBone;
    /**
     * Round-robin positions into airEffectIds, boostEffectIds, nitroEffectIds and stuntEffectIds.
     * Each spawn method pre-increments its index and wraps it to 0 at the array length.
     */
    public int airEffectIndex;
    /**
     * Set by jump and cleared on any ground contact. updateAngle hands the angle to the tilt
     * controls only while this is set and the bike is airborne.
     */
    public boolean jumping;
    /**
     * Set when a tumbling bike lands on an edge tile in checkSlopeCollision. updateSpeed then
     * forces speed to -10 while the bike is crashed.
     */
    public boolean crashSliding;
    public int boostEffectIndex;
    /**
     * Both flags are recomputed by every checkSlopeCollision. onSlope is set when the bike rests
     * on a mapped slope surface and is not rising; onSteepSlope is set when that surface is a
     * coast tile.
     */
    public boolean onSlope;
    public Bone nitroSmokeBone;
    public boolean rampBoost;
    /**
     * Degrees added to angle on each update while crashed. crash sets it to 15 times the
     * direction, and a slide on an edge tile makes it negative.
     */
    public float crashSpin;
    public boolean landSmokeActive;
    public int nitroEffectIndex;
    public boolean landSmokeDone;
    /**
     * heightOffset at the moment a gear change began, used as the reference for the halfway test
     * in updateHeightSettling.
     */
    public float heightStart;
    public boolean onSteepSlope;
    public int stuntEffectIndex;
    public boolean altFallAnim;
    /**
     * Bike pitch in degrees. On the ground it comes from the slope under the probes, in the air
     * from tilt input. paint resets it to 0 once it passes ±360.
     */
    public float angle;
    public float deltaTime;
    public float speed;
    public int targetSpeed;
    /**
     * Which of the six flip animations played last, 0 to 5. startFlip advances it before choosing.
     */
    public int flipIndex;
    public float frontWheelRotation;
    /**
     * heightOffset is the vertical offset of the current gear and targetHeightOffset that of the
     * gear being shifted to. updateHeightTarget maps gears 1 to 4 to -140, -95, -50 and -10.
     */
    public float heightOffset;
    public float rearWheelRotation;
    public float targetHeightOffset;
    public Bone rearWheelBone;
    /**
     * The y with the height offset applied, saved by the forward pass of adjustHeight. paint draws
     * the landing smoke at drawY.
     */
    public float baseY;
    public Bone frontWheelBone;
    public float drawY;
    public Bone skinBone;
    /**
     * Counts updates outside the start animation. Every 61st update adds one to
     * LevelSettings.lives and restarts the count.
     */
    public int playFrameCounter;
    public boolean onGround;
    /**
     * Same scheme for LevelSettings.combo in updateStuntCounter. resetRunTime zeroes both this
     * counter and combo.
     */
    public int runFrameCounter;
    public boolean flipStarted;
    /**
     * Updates spent stunting since the last counted stunt second. Every 31st such update adds one
     * to stuntSeconds.
     */
    public int stuntFrameCounter;
    public boolean rampLaunched;
    /**
     * Whole stunt seconds counted so far. updateStuntTime pays them as score and progress once the
     * stunt stops, then clears this.
     */
    public float stuntSeconds;
    /**
     * Set by applyGravity once a passable tile lies below the bike. activate starts a flip in the
     * air only after this is set.
     */
    public boolean leftGround;
    /**
     * Degrees rotated in one direction during the current air time; see accumulateRotation.
     */
    public float rotationAccum;
    /**
     * The angle when rampLaunch fired. updateAngle holds the bike at it while rampLaunched stays
     * set.
     */
    public float launchAngle;
    /**
     * True from resetState until the first push. While it is set, updateMovement does not switch a
     * stopped ride to the stop animation, and when the push animation reports, onResult plays the
     * start sound and sets speed 15.
     */
    public boolean introPending;
    /**
     * Surface slope in degrees: 0, 30, 45, -30 or -45. checkSlopeCollision zeroes it on each
     * update, and applySlopeDirection sets it from the slope tile under the bike. It drives
     * friction, the target speed, the probe offsets, and velocity.x through its cosine.
     */
    public int slope;
    /**
     * Speed at the last change of more than 1; see updateSpeedDirection.
     */
    public float lastSpeed;
    /**
     * Factor of the step that eases speed towards targetSpeed. updateFriction sets it on each
     * update, and a ramp boost raises it to 2.
     */
    public float friction;
    public boolean accelerating;
    /**
     * Updates spent falling since the last ground contact. playLandingAnim plays the hard landing
     * when this exceeds maxAirHeight.
     */
    public float airFrames;
    public boolean decelerating;
    /**
     * Cleared by startStunt and set again when the stunt's start animation reports completion in
     * onCount. The balance stunt and endStunt act only once it is set.
     */
    public boolean stuntReady;
    /**
     * These flags record which engine loop the code last started or stopped: idle, low rev, high
     * rev and its alternate, rev down and air. updateEngineSounds compares them with
     * GameplaySounds.isPlaying to notice a loop that ended and start the next one.
     */
    public boolean highRevPlaying;
    public Bone balanceBone;
    public boolean highRevAltPlaying;
    /**
     * Degrees the balance bone is rotated during a balance stunt. Reaching 40 crashes the bike.
     */
    public float stuntBalance;
    public boolean airSoundPlaying;
    /**
     * Falling updates since the flip started. For the first 17 of them applyGravity uses a quarter
     * of the usual pull.
     */
    public int flipFrames;
    public boolean revDownPlaying;
    public int gasHoldFrames;
    public boolean idlePlaying;
    public String stuntTimeText;
    public boolean lowRevPlaying;
    public String stuntRewardText;
    /**
     * Nitro in the tank, from 0 to nitroLimit. isNitroActive also needs it above 0.
     */
    public float nitro;
    /**
     * Makes the high-rev restart on a boost happen once per boost. updateEngineSounds clears it on
     * any update without boostHit.
     */
    public boolean boostSoundSwitched;
    public String airTimeText;
    /**
     * Set by onCollide for a kind 316 contact that passes its guards. update clears it at the end,
     * after the effect and sound steps have read it.
     */
    public boolean boostHit;
    public String airRewardText;
    /**
     * Updates spent invulnerable. updateTurboTimer ends invulnerability on the 121st.
     */
    public int invulnerableFrames;
    /**
     * Tile 10 pixels above the body box's lower edge, sampled by checkSlopeCollision.
     */
    public Tile tileUnder;
    public String bonusText;
    public FrameAnimation smokeEmitter;
    /**
     * Needle angle, refreshed only when speedSampleTimer fires.
     */
    public float speedometerAngle;
    /**
     * Trick flags. flipDone is set when a flip's end animation reports, balanceStuntDone when a
     * stunt end does, and recoveryDone when a recovery does. awardTricks pays and clears them, and
     * crash clears them unpaid.
     */
    public boolean balanceStuntDone;
    public boolean finishLocked;
    public boolean recoveryDone;
    /**
     * Set by a tilt button press in applyTilt and cleared by resetTilt. While it is set,
     * tiltLocked follows the angle: it locks between -30 and -20 and stops the button-driven
     * rotation.
     */
    public boolean tiltActive;
    public boolean levelEnding;
    public boolean flipDone;
    public boolean tiltLocked;
    /**
     * World position of bone8 at load, recorded only for SKIN_2 to SKIN_5. update pins the bone 30
     * to the right of it.
     */
    public Point3 skinBoneOrigin;
    public float prevAngle;
    /**
     * Target speed once the level is finished.
     */
    public float maxSpeedValue = 10.0f;
    public int stepLimit = 20;
    /**
     * Number of updates gas or stunt must be held before updateStall adds a press.
     */
    public long stallLimit = 6L;
    /**
     * Air-time threshold in falling updates. A landing after more than 41 plays the hard landing.
     */
    public float maxAirHeight = 41.0f;
    /**
     * Cleared by startFlip and set again when the flip end animation reports. While it is false,
     * leanBack and leanForward play nothing.
     */
    public boolean canFlip = true;
    /**
     * Acts both as gravity strength and as time scale. Motion is applied as velocity times
     * gravity, and easing steps scale with it. resetTimeScale sets it to 1 for each run.
     */
    public float gravity = 0.5f;
    /**
     * While set, collisions are ignored. onCount sets it after a revive, and updateTurboTimer
     * clears it.
     */
    public boolean invulnerable = false;
    /**
     * -999 means nothing is pending. Any other value makes the next update play the high rev and
     * the nitro start animation, then reset this to -999.
     */
    public int pendingNitro = -999;
    /**
     * Counts updates of the current flip bonus. The bonus runs while the count is at most
     * flipBonusDuration, adding 0.1 nitro each time.
     */
    public int flipBonusFrames = 0;
    public int flipBonusDuration = 30;
    /**
     * Throttles speedometer refreshes. updateMovement restarts it whenever it is not running.
     */
    public FrameTimer speedSampleTimer = new FrameTimer(FrameTimer.secondsToFrames(5.0f));
    /**
     * -1 means undecided. applyTilt rolls 0 or 1 on the first airborne update; a 0 forces
     * tiltDirection to -1 once and becomes -2. resetTilt returns it to -1 on the ground.
     */
    public int tiltMode = -1;
    /**
     * +1 rotates the bike forward (angle increases), -1 rotates it back.
     */
    public int tiltDirection = 1;
    public int boundScale = 10;
    /**
     * Vertical scroll band. scrollLow and scrollHigh are the live bounds, eased 4 per update
     * towards their targets. The ground band is scaleX(80) to scaleX(100) and the air band
     * scaleX(20) to scaleX(30).
     */
    public int defaultScrollLow = Game.scaleX(80.0f);
    public int defaultScrollHigh = Game.scaleX(100.0f);
    public int scrollLowTarget = Game.scaleX(80.0f);
    public int scrollHighTarget = Game.scaleX(100.0f);
    public int scrollLow = Game.scaleX(80.0f);
    public int scrollHigh = Game.scaleX(100.0f);
    /**
     * Lives shown by LivesDisplay. crashBike spends one in mode 601 with Game.bikeLocked.
     * livesRemaining is set to the same hit points.
     */
    public int livesLeft;
    public int livesRemaining;
    /**
     * Owning screen. Shared input flags such as gasHeld, stuntHeld, nitroActive, leftPressed and
     * rightPressed, and the tile map, are read through it.
     */
    public GameScreen world;
    // Fields the rider keeps beside GameObject's: its animation, motion and crash state. physics
    // is the same box as GameObject.bounds, which EntityManager collides. The gear (lane 1 to 4)
    // is GameObject.targetLayer; layer follows it once the height change is done.
    public RiderAnimation animState;
    /**
     * Per-update motion. y grows downwards, so jump stores a negative y and gravity adds to it. x
     * is speed times the cosine of slope, recomputed by updateMovement.
     */
    public Point3 velocity;
    // In y-down screen space the box's lower edge is IntRect.top (top > bottom in IntRect).
    public IntRect physics;
    /**
     * The bike has two crash states. crashed marks a tumble started by crash: the bike keeps
     * moving and spins. inactive marks a fall started by crashBike, which also clears crashed.
     * onCount clears both when a fall animation ends.
     */
    public boolean crashed;
    public boolean inactive;
    // Percentages by which the body box is inset from the animation frame (IntRect.inset).
    public int boundsWidth = 20;
    public int boundsHeight = 10;
    /**
     * Set once a gear change has covered half of its distance; see updateHeightSettling.
     */
    public boolean heightSettling;
    /**
     * Set by a full rotation in the air. updateFlipBonus then tops up nitro for a while.
     */
    public boolean flipBonus;
    /**
     * The angle as paint last drew it, after the ±360 wrap.
     */
    public float lastAngle;
    /**
     * One-second timer started when nitro runs dry with hints enabled. checkFinishStop ticks it
     * and stops it when it fires.
     */
    public FrameTimer nitroEmptyTimer;
    /**
     * Effect ids that spawnAirEffect, spawnNitroEffect, spawnStuntTrail and spawnBoostEffect cycle
     * through in turn.
     */
    public int[] airEffectIds;
    public int[] nitroEffectIds;
    public final int[] stuntEffectIds;
    public int[] boostEffectIds;
    /**
     * Effect timers set the spawn interval of each trail in seconds: 0.14 for the boost dirt, 0.1
     * for the others.
     */
    public FrameTimer boostEffectTimer;
    public FrameTimer airEffectTimer;
    public FrameTimer nitroEffectTimer;
    public FrameTimer stuntEffectTimer;
    /**
     * Stopwatches for air, stunt and nitro time, each given a 999-second duration when started,
     * plus one-second timers that clear the reward texts.
     */
    public FrameTimer airTimer;
    public FrameTimer stuntTimer;
    public FrameTimer nitroTimer;
    public FrameTimer airTextTimer;
    public FrameTimer stuntTextTimer;
    public FrameTimer bonusTextTimer;

    /**
     * Builds the rider for the given starting gear. Order matters here. skinBoneOrigin must exist
     * before loadAnimation, because initBones ends in initSkinBones, which writes into it.
     * position must exist before initHeight adds the gear offset, and the body box is built after
     * that so it starts at the offset position.
     */
    public Rider(GameScreen world, int layer) {
        // onCollide reads other.spriteId as a kind code (312 to 316). This value must not match
        // any of them.
        this.spriteId = 300;
        // The level's hit points feed the static maxLives and both life counters.
        int hp = SaveMeConfig.getPlayerHp(LevelSettings.level);
        maxLives = hp;
        this.livesLeft = hp;
        this.livesRemaining = hp;
        this.world = world;
        this.layer = layer;
        this.targetLayer = layer;
        this.initSkinBoneOrigin();
        this.loadAnimation();
        this.position = new Point3();
        this.velocity = new Point3();
        // Adds the starting gear's offset to y. For gear 2, targetHeightOffset is -95, so the bike
        // starts 95 higher on screen.
        this.initHeight();
        (this.physics = new IntRect(this, boundsWidth, boundsHeight)).setFromActor(this, boundsWidth, boundsHeight);
        this.bounds = this.physics;
        this.initRechargeTimer();
        this.nitroEmptyTimer = new FrameTimer(1.0f);
        this.airEffectIds = new int[]{
                VfxEffect.playerRunParticle1Id,
                VfxEffect.playerRunParticle2Id,
                VfxEffect.playerRunParticle3Id,
                VfxEffect.playerRunParticle4Id,
                VfxEffect.playerRunParticle5Id
        };
        this.nitroEffectIds = new int[]{
                VfxEffect.nitroRunParticle1Id,
                VfxEffect.nitroRunParticle2Id,
                VfxEffect.nitroRunParticle3Id,
                VfxEffect.nitroRunParticle4Id,
                VfxEffect.nitroRunParticle5Id
        };
        this.stuntEffectIds = new int[]{
                VfxEffect.stuntRunParticle1Id,
                VfxEffect.stuntRunParticle2Id,
                VfxEffect.stuntRunParticle3Id,
                VfxEffect.stuntRunParticle4Id,
                VfxEffect.stuntRunParticle5Id
        };
        this.boostEffectIds = new int[]{
                VfxEffect.dirtParticle1Id,
                VfxEffect.dirtParticle2Id,
                VfxEffect.dirtParticle3Id,
                VfxEffect.dirtParticle4Id,
                VfxEffect.dirtParticle5Id
        };
        this.boostEffectTimer = new FrameTimer(0.14f);
        this.airEffectTimer = new FrameTimer(0.1f);
        this.nitroEffectTimer = new FrameTimer(0.1f);
        this.stuntEffectTimer = new FrameTimer(0.1f);
        this.airTimer = new FrameTimer(1.0f);
        this.stuntTimer = new FrameTimer(1.0f);
        this.nitroTimer = new FrameTimer(1.0f);
        this.airTextTimer = new FrameTimer(1.0f);
        this.stuntTextTimer = new FrameTimer(1.0f);
        this.bonusTextTimer = new FrameTimer(1.0f);
    }

    /**
     * Loads the skin chosen in Game into the shared skinAtlas and skinData. SKIN_6 to SKIN_35 read
     * a per-skin JSON skeleton at scale 0.35. Any other skin reads its own atlas but the shared
     * binary skeleton player/skeleton.skel at scale 0.3. The folder comes from the enum name, for
     * example player/SKIN_7/skeleton.atlas.
     */
    public static void loadCurrentSkin() {
        Skin currentSkin = Game.getCurrentSkin();

        if (currentSkin == Skin.SKIN_6 || currentSkin == Skin.SKIN_7 || currentSkin == Skin.SKIN_8 || currentSkin == Skin.SKIN_9 || currentSkin == Skin.SKIN_10 ||
                currentSkin == Skin.SKIN_11 || currentSkin == Skin.SKIN_12 ||
                currentSkin == Skin.SKIN_13 || currentSkin == Skin.SKIN_14 ||
                currentSkin == Skin.SKIN_15 ||
                currentSkin == Skin.SKIN_16 ||
                currentSkin == Skin.SKIN_17 || currentSkin == Skin.SKIN_18 ||
                currentSkin == Skin.SKIN_19 ||
                currentSkin == Skin.SKIN_20 ||
                currentSkin == Skin.SKIN_21 ||
                currentSkin == Skin.SKIN_22 ||
                currentSkin == Skin.SKIN_23 ||
                currentSkin == Skin.SKIN_24 ||
                currentSkin == Skin.SKIN_25 ||
                currentSkin == Skin.SKIN_26 ||
                currentSkin == Skin.SKIN_27 ||
                currentSkin == Skin.SKIN_28 ||
                currentSkin == Skin.SKIN_29 ||
                currentSkin == Skin.SKIN_30 ||
                currentSkin == Skin.SKIN_31 ||
                currentSkin == Skin.SKIN_32 ||
                currentSkin == Skin.SKIN_33 ||
                currentSkin == Skin.SKIN_34 || currentSkin == Skin.SKIN_35) {
            String skeletonName = "player/" + Game.getCurrentSkin() + "/skeleton";
            skinAtlas = Bitmap2.loadAtlas(skeletonName + ".atlas");
            SkeletonJson json = new SkeletonJson(skinAtlas);
            json.setScale(0.35f);
            skinData = json.readSkeletonData(Gdx.files.internal(skeletonName + ".json"));
        } else {
            String skeletonName = "player/" + Game.getCurrentSkin() + "/skeleton";
            skinAtlas = Bitmap2.loadAtlas(skeletonName + ".atlas");
            SkeletonBinary binary = new SkeletonBinary(skinAtlas);
            binary.setScale(0.3f);
            skinData = binary.readSkeletonData(Gdx.files.internal("player" + "/" + "skeleton" + ".skel"));
        }
    }

    /**
     * Same split as loadCurrentSkin, but by the ordinal of the given skin: below SKIN_6 uses the
     * binary skeleton, SKIN_6 and above the JSON one. A null skin short-circuits into the binary
     * branch before ordinal is called.
     */
    public static void loadSkin(Skin skin) {
        if (skin == null || skin.ordinal() < Skin.SKIN_6.ordinal()) {
            String skeletonName = "player/" + skin + "/skeleton";
            skinAtlas = Bitmap2.loadAtlas(skeletonName + ".atlas");
            SkeletonBinary binary = new SkeletonBinary(skinAtlas);
            binary.setScale(0.3f);
            skinData = binary.readSkeletonData(Gdx.files.internal("player" + "/" + "skeleton" + ".skel"));
        } else {
            String skeletonName = "player/" + skin + "/skeleton";
            skinAtlas = Bitmap2.loadAtlas(skeletonName + ".atlas");
            SkeletonJson json = new SkeletonJson(skinAtlas);
            json.setScale(0.35f);
            skinData = json.readSkeletonData(Gdx.files.internal(skeletonName + ".json"));
        }
    }

    /**
     * Restores the static scroll state and clears currentSkin between runs. skinAtlas and skinData
     * stay loaded; reset releases those.
     */
    public static void resetStatics() {
        setCurrentSkin(null);
        scrollShiftX = 0;
        pushXBase = Game.scaleX(0.0f);
        pushXMargin = GameManager.screenWidth * 10 / 100;
        pushXBound = Game.scaleY(10.0f);
        scrollShiftY = 0.0f;
    }

    // Eases the visual height offset towards the current gear's target and applies it in the given direction.
    private void adjustHeight(int dir) {
        updateHeightTarget();
        // update calls this with +1 just before animState.update and with -1 right after, so the
        // offset is added to y only while the animation samples it. Each call steps heightOffset
        // by 2, so a change from gear 2 (-95) to gear 3 (-50) takes 23 calls, about 12 updates,
        // before layer switches.
        float offset = MathUtil.moveTowards(heightOffset, targetHeightOffset, 2.0f);
        heightOffset = offset;
        if (targetHeightOffset == offset) {
            layer = targetLayer;
        }
        float y = position.y + offset * dir;
        position.y = y;
        // Only the forward pass records baseY and drawY, so paint sees the offset y.
        if (dir == 1) {
            baseY = y;
            drawY = y;
        }
    }

    public static void setCurrentSkin(Skin skin) {
        currentSkin = skin;
    }

    /**
     * After the bike snaps onto a slope tile, moves it down by a share of its animation height.
     * The share is 10 percent on stripe tiles, 11 on coast tiles, 3 on ridge tiles and none on
     * valley tiles. With a 200-pixel animation, a stripe tile moves it 20 pixels down.
     */
    public final void applyTileBounce(Tile tile) {
        if (Tile.isStripeTile(tile)) {
            this.position.y += Game.applyPercent(10, this.animState.height());
        } else if (Tile.isCoastTile(tile)) {
            this.position.y += Game.applyPercent(11, this.animState.height());
        } else if (Tile.isRidgeTile(tile)) {
            this.position.y += Game.applyPercent(3, this.animState.height());
        }
    }

    /**
     * Returns the rider and its part of the screen to the start of a run. That covers hit points,
     * speed, a full nitro tank, the trick, crash, sound and input flags, the HUD, the background
     * offset, the camera, the time scale and both scroll bands. It ends by playing the start
     * animation.
     */
    public void resetState() {
        int hp = SaveMeConfig.getPlayerHp(LevelSettings.level);
        maxLives = hp;
        livesRemaining = hp;
        livesLeft = hp;
        // Positive y is downward, so the bike starts the run falling onto the ground.
        this.velocity.y = 3.0f;
        this.rotationAccum = 0.0f;
        this.targetSpeed = 0;
        this.speed = 0;
        this.lastSpeed = this.speed;
        this.angle = 0.0f;
        this.world.hudFrozen = false;
        this.altFallAnim = GameConfig.altFallAnim;
        this.world.comboCount = 0;
        this.nitro = nitroLimit;
        this.stuntBalance = 0.0f;
        this.heightSettling = false;
        this.world.nitroActive = false;
        this.rampLaunched = false;
        this.flipBonus = false;
        this.flipBonusFrames = 0;
        this.stuntSeconds = 0.0f;
        this.stuntFrameCounter = 0;
        this.world.resetHud();
        this.introPending = true;
        this.onSlope = false;
        this.onSteepSlope = false;
        this.rampBoost = false;
        this.onGround = false;
        this.flipStarted = false;
        this.crashSpin = 0.0f;
        this.jumping = false;
        this.crashSliding = false;
        this.invulnerable = false;
        this.canFlip = true;
        this.world.finishReached = false;
        this.flipDone = false;
        this.recoveryDone = false;
        this.balanceStuntDone = false;
        GameplaySounds.stopAll();
        resetRunTime();
        this.accelerating = false;
        this.decelerating = false;
        this.highRevPlaying = false;
        this.highRevAltPlaying = false;
        this.airSoundPlaying = false;
        this.revDownPlaying = false;
        this.idlePlaying = false;
        this.boostHit = false;
        this.lowRevPlaying = false;
        this.crashed = false;
        this.inactive = false;
        this.landSmokeActive = false;
        this.world.gasHeld = false;
        this.world.resetInput();
        TileMap map = this.world.tileMap;
        // Aligns the background with the bottom of the visible map, clamped to the map height.
        // With scrollY 600, a 720-high screen and a 1200-high map, it gets 1200 rather than 1320.
        int offsetY = Math.min(map.scrollY + GameManager.screenHeight, map.pixelHeight);
        this.world.background.resetOffset(offsetY);
        this.animState.play(GameConfig.animStart, false, -1);
        this.world.resetCamera();
        // Sets gravity to 1, replacing the 0.5 initializer.
        this.resetTimeScale();
        this.resetScrollBounds();
        this.resetVerticalBounds();
        playFrameCounter = 0;
        invulnerableFrames = 0;
        airFrames = 0.0f;
    }

    /**
     * Plays a landing sound and picks the landing by fall time. update runs applyGravity and
     * checkSlopeCollision before updateCounters, so airFrames still holds the fall length at
     * touchdown. For example, 30 falling updates give the soft landing and 50 give the hard one.
     */
    public final void playLandingAnim() {
        playLandSound();
        if (airFrames <= maxAirHeight) {
            animState.play(GameConfig.animLandSoft, false, 1);
        } else {
            animState.play(GameConfig.animLandHard, false, 1);
        }
    }

    // Shifts the body along the slope so the sprite sits on the ground while the animation updates.
    public final void applySlopeOffset(int dir) {
        if (onGround && !inactive && !crashed) {
            if (angle < 0.0f) {
                // Larger angles move the body further: angle -30 gives 12 steps (divisor 2.5),
                // while +30 gives 20 (divisor 1.5). update applies this with +1 before the
                // animation step and removes it with -1 after.
                int steps = (int) Math.abs(angle / 2.5f);
                position.y -= steps * dir;
            } else if (angle > 0.0f) {
                int steps = (int) Math.abs(angle / 1.5f);
                position.y -= steps * dir;
            }
        }
    }

    public void initSkinBoneOrigin() {
        skinBoneOrigin = new Point3();
    }

    /**
     * Records the starting offset for the halfway test in updateHeightSettling and clears the
     * settled flag. Both shift methods call it after changing targetLayer.
     */
    public final void beginHeightChange() {
        heightSettling = false;
        heightStart = heightOffset;
    }

    /**
     * Plays the lean-back pose. From lean forward it goes through the forward-to-back transition;
     * from any other pose it plays directly. It plays nothing while already leaning back, while
     * the transition runs, or while canFlip is false during a flip, which keeps the flip animation
     * intact.
     */
    public final void leanBack() {
        int current = animState.current;
        int lean = GameConfig.animLeanBack;
        if (current != lean) {
            int toBack = GameConfig.animLeanForwardToBack;
            if (current != toBack && canFlip) {
                if (current == GameConfig.animLeanForward) {
                    animState.play(toBack, false, 1);
                } else {
                    animState.play(lean, false, 1);
                }
            }
        }
    }

    /**
     * An extra animation that applyGravity treats like a jump when the bike falls onto flat
     * ground. Here no animation qualifies.
     */
    public boolean isExtraAirState(int anim) {
        return false;
    }

    // Derives the bike angle from the ground height under the rear and front probes.
    public void updateAngle() {
        boolean frontOnSlope = true;
        if (!inactive && !crashed) {
            // When rising faster than 8 per update, the code below runs instead, so a ramp jump
            // keeps launchAngle and any other jump flattens to 0. Once the jump slows or falls,
            // and nitro is off, the tilt controls own the angle.
            if (!onGround && jumping && velocity.y >= -8.0f && !isNitroActive()) {
                applyTilt();
                return;
            }
            // Every update that does not tilt restores the default tilt state, so the next
            // airborne phase rolls tiltMode again.
            resetTilt();
            if (rampLaunched) {
                prevAngle = angle = this.launchAngle;
                return;
            }
            // Starts flat. The slope replaces 0 only when both probes found ground and at least
            // one of them lies on a slope tile.
            angle = 0.0f;
            if (isOffGround()) {
                return;
            }
            // Refreshes the box so the probe x values and the starting y use this update's
            // position. Both probes start one body height above position.y and walk down one tile
            // at a time.
            this.physics.setFromActor(this, boundsWidth, boundsHeight);
            float rearX = rearProbeX();
            float frontX = frontProbeX();
            float frontY = position.y - this.physics.getHeight();
            Point3 rearGround = new Point3();
            float rearY = frontY;
            while (Tile.isPassable(world.tileMap.tileAtPixel(rearX, rearY))) {
                rearY += TileMap.tileSize;
                // A probe that walks below the visible screen leaves the angle at 0.
                if (rearY > GameManager.screenHeight / GameScreen.zoom) {
                    return;
                }
            }
            Tile rearTile = world.tileMap.tileAtPixel(rearX, rearY);
            boolean rearOnSlope;
            // On a slope tile the probe reads the exact surface point. On flat ground it takes the
            // tile's y and marks that side as flat.
            if (rearTile != null && Tile.isMappedTile(rearTile)) {
                rearGround = findSlopeGround(rearX, rearY, rearTile.tileId);
                if (rearGround == null) {
                    return;
                }
                rearOnSlope = true;
            } else {
                // Passable, fall-through or gap tiles under a probe leave the angle at 0.
                if (Tile.isPassable(rearTile) || Tile.isFallThrough(rearTile) || Tile.isGap(rearTile)) {
                    return;
                }
                if (rearTile != null) {
                    rearGround.setPosition(rearX, rearTile.position.y);
                }
                rearOnSlope = false;
            }
            Point3 frontGround = new Point3();
            while (Tile.isPassable(world.tileMap.tileAtPixel(frontX, frontY))) {
                frontY += TileMap.tileSize;
                if (frontY > GameManager.screenHeight / GameScreen.zoom) {
                    return;
                }
            }
            Tile frontTile = world.tileMap.tileAtPixel(frontX, frontY);
            if (frontTile != null && Tile.isMappedTile(frontTile)) {
                frontGround = findSlopeGround(frontX, frontY, frontTile.tileId);
                if (frontGround == null) {
                    return;
                }
            } else {
                if (Tile.isPassable(frontTile) || Tile.isFallThrough(frontTile) || Tile.isGap(frontTile)) {
                    return;
                }
                if (frontTile != null && !Tile.isFallThrough(frontTile)) {
                    frontGround.setPosition(frontX, frontTile.position.y);
                }
                frontOnSlope = false;
            }
            if (!frontOnSlope && !rearOnSlope) {
                return;
            }
            // The rear probe lies left of the front one, so dx is negative. If the front ground is
            // higher on screen (smaller y), dy is positive and the angle comes out as minus
            // tanIndex(|dy/dx|).
            float dy = rearGround.y - frontGround.y;
            float dx = rearGround.x - frontGround.x;
            // Guards the division when both ground points share the same x.
            if (dx == 0.0f) {
                return;
            }
            int slopeAngle = MathUtil.tanIndex(Math.abs(dy / dx));
            angle = -(dy < 0.0f ? -slopeAngle : slopeAngle);
            return;
        }
        // A tumbling bike spins by crashSpin degrees per update. A fallen (inactive) bike keeps
        // the angle crashBike gave it.
        if (crashed) {
            angle += crashSpin;
            animState.play(GameConfig.animCrashTumble, false, 1);
        }
    }

    // Rotates the bike in the air from button or tilt input.
    public final void applyTilt() {
        if (!inactive && !crashed) {
            if (!GameScreen.tiltControls) {
                GameScreen screen = world;
                // In button mode, with no button held, tiltInput is zeroed. Otherwise each held
                // button sets the direction and tells the screen. Right wins when both are held,
                // because it is checked second.
                boolean left = screen.leftPressed;
                if (!left && !screen.rightPressed) {
                    screen.tiltInput = 0.0;
                } else {
                    this.tiltActive = false;
                    if (left) {
                        this.tiltDirection = -1;
                        this.tiltActive = true;
                        screen.setTiltDirection(-1);
                    }
                    if (world.rightPressed) {
                        this.tiltDirection = 1;
                        this.tiltActive = true;
                        world.setTiltDirection(1);
                    }
                    if (!world.leftPressed && !world.rightPressed) {
                        if (angle <= 0.0f) {
                            this.tiltDirection = -1;
                        } else {
                            this.tiltDirection = 1;
                        }
                    }
                }
            }
            boolean active = this.tiltActive;
            // With tiltActive set, an angle between -30 and -20 locks the button rotation and any
            // other angle unlocks it. With tiltActive clear, the lock stays as it was.
            if (active && angle < -20.0f && angle > -30.0f) {
                tiltLocked = true;
            } else if (active) {
                tiltLocked = false;
            }
            // When the roll gives 0, the jump starts rotating backwards without input. Otherwise
            // resetTilt leaves tiltDirection at +1, so with no input the bike drifts forward by
            // the rate on each update: 0.7 degrees, or 42 degrees over 60 updates.
            if (tiltMode == -1) {
                tiltMode = PlatformService.randomIntBelow(2);
            }
            float rate;
            if (isFlipping(animState.current)) {
                rate = GameConfig.flipLeanRate;
            } else {
                rate = 0.7f;
            }
            if (tiltMode == 0) {
                this.tiltDirection = -1;
                tiltMode = -2;
            }
            if (!GameScreen.tiltControls) {
                if (tiltDirection == 1) {
                    leanForward();
                } else if (tiltDirection == -1) {
                    leanBack();
                }
            }
            float rotation;
            if (!tiltLocked) {
                angle = angle + tiltDirection * rate;
                rotation = rate * tiltDirection + 0.0f;
            } else {
                rotation = 0.0f;
            }
            float tiltScale;
            // Device tilt adds tiltInput times 2 degrees per update in low quality and times 10
            // otherwise, so an input of 0.5 adds 1 or 5 degrees.
            if (Game.lowQuality) {
                tiltScale = 2.0f;
            } else {
                tiltScale = 10.0f;
            }
            double tilt = world.tiltInput;
            float newAngle = angle + (float) tilt * tiltScale;
            angle = newAngle;
            float totalRotation = rotation + (float) tilt * tiltScale;
            // With tilt controls, the lean pose follows the sign of the angle change since the
            // previous update.
            if (GameScreen.tiltControls) {
                if (newAngle - prevAngle < 0.0f) {
                    leanBack();
                } else if (newAngle - prevAngle > 0.0f) {
                    leanForward();
                }
            }
            // Both the button rotation and the tilt contribution count towards a full turn.
            accumulateRotation(totalRotation);
            this.prevAngle = angle;
        }
    }

    /**
     * Tests the current animation against the three fall animations.
     */
    public boolean isFallen(int anim) {
        int current = animState.current;
        return current == GameConfig.animFall || current == GameConfig.animFallAlt || current == GameConfig.animFallSlope;
    }

    /**
     * Sets the easing factor used by updateSpeed. Nitro removes friction. Coasting on the ground
     * with neither gas nor stunt held uses 0.5 on flat ground and slope times -0.002 on a slope,
     * so slope 30 gives -0.06 and slope -45 gives 0.09. Every other case, in the air or with a
     * button held, uses 0.01.
     */
    public final void updateFriction() {
        if (this.world.nitroActive) {
            friction = 0.0f;
        } else if (this.onGround && !this.world.gasHeld && !world.stuntHeld) {
            if (this.slope == 0) {
                friction = 0.5f;
            } else if (slope < 0 || slope > 0) {
                friction = slope * -0.002f;
            }
        } else {
            friction = 0.01f;
        }
    }

    /**
     * Counts only updates spent airborne and falling, that is with velocity.y not negative. Rising
     * or touching ground resets it, so it measures the descent that playLandingAnim grades.
     */
    public final void updateAirTime() {
        if (!onGround && velocity.y >= 0) {
            airFrames += 1;
        } else {
            airFrames = 0;
        }
    }

    /**
     * The four balance-stunt start animations chosen by startStunt.
     */
    public boolean isStuntStart(int anim) {
        return anim == GameConfig.animStunt1 || anim == GameConfig.animStunt2 || anim == GameConfig.animStunt3 || anim == GameConfig.animStunt4;
    }

    /**
     * Picks a landing-trick set from the slope tile the bike lands on while stunt is held,
     * matching applySlopeDirection. Stripe (30) plays an up-30 landing, coast (45) an up-45, ridge
     * (-30) a down-30 and valley (-45) a down-45.
     */
    public final void applyTileTrick(Tile tile) {
        if (Tile.isStripeTile(tile)) {
            landOnUp30();
        } else if (Tile.isCoastTile(tile)) {
            landOnUp45();
        } else if (Tile.isRidgeTile(tile)) {
            landOnDown30();
        } else if (Tile.isValleyTile(tile)) {
            landOnDown45();
        }
    }

    /**
     * Ends invulnerability after 121 updates and resets the count. It does nothing while the bike
     * is not invulnerable.
     */
    public final void updateTurboTimer() {
        if (invulnerable && ++invulnerableFrames > 120.0f) {
            invulnerable = false;
            invulnerableFrames = 0;
        }
    }

    public boolean isStuntEnd(int anim) {
        return anim == GameConfig.animStuntEnd1 || anim == GameConfig.animStuntEnd2 || anim == GameConfig.animStuntEnd3 || anim == GameConfig.animStuntEnd4;
    }

    /**
     * Sets speed directly to tv rather than adding to it, shows the trick popup and ends the
     * intro. accelerate passes 5 when leaving the start pose, and onResult passes 15 when the push
     * reports.
     */
    public void setTrickPoints(int tv) {
        this.introPending = false;
        GameScreen.trickPopup.show();
        this.speed = tv;
    }

    /**
     * Adds one to LevelSettings.combo every 61 updates outside the start animation; see
     * runFrameCounter.
     */
    public final void updateStuntCounter() {
        if (animState.current != GameConfig.animStart && ++runFrameCounter > 60) {
            LevelSettings.combo++;
            runFrameCounter = 0;
        }
    }

    public boolean isFlipping(int anim) {
        return isFlipStart(anim) || isFlipHold(anim) || isFlipEnd(anim);
    }

    /**
     * Sets accelerating or decelerating only on a change of more than 1 since lastSpeed, and moves
     * lastSpeed only then, so slow drift builds up. Both flags clear when the whole-number parts
     * match. With lastSpeed 10: speed 11.2 sets accelerating and lastSpeed 11.2; speed 10.6 clears
     * both; speed 11.0 changes nothing, because the difference is exactly 1 and the parts differ.
     */
    public final void updateSpeedDirection() {
        float current = speed;
        float last = this.lastSpeed;
        if (current - last > 1.0f) {
            this.accelerating = true;
            this.decelerating = false;
            this.lastSpeed = current;
        } else if (current - last < -1.0f) {
            this.accelerating = false;
            this.decelerating = true;
            this.lastSpeed = current;
        } else if ((int) current == (int) last) {
            this.accelerating = false;
            this.decelerating = false;
        }
    }

    // Counts stunt seconds and pays them out as score once the stunt ends.
    public final void updateStuntTime() {
        // Game mode 601 gets no stunt score.
        if (GameScreen.gameMode != 601 && !inactive && !crashed) {
            if (isStunting(animState.current)) {
                // Every 31st stunting update counts as one stunt second.
                if (++stuntFrameCounter > 30.0f) {
                    this.stuntSeconds += 1.0f;
                    stuntFrameCounter = 0;
                }
            } else {
                float seconds = this.stuntSeconds;
                if (seconds > 0.0f) {
                    // The cast binds to seconds before the multiplication. 3 seconds at a rate of
                    // 10 add 30 stunt score, and progress gets the same amount.
                    world.addStuntScore((int) seconds * GameConfig.stuntScoreRate);
                    LevelSettings.progress += this.stuntSeconds * GameConfig.stuntScoreRate;
                    this.stuntSeconds = 0.0f;
                    stuntFrameCounter = 0;
                }
            }
        }
    }

    public boolean isFlipStart(int anim) {
        return anim == GameConfig.animFlip1 || anim == GameConfig.animFlip2 || anim == GameConfig.animFlip3
                || anim == GameConfig.animFlip4 || anim == GameConfig.animFlip5 || anim == GameConfig.animFlip6;
    }

    /**
     * If an up-30 landing is already playing, it is kept, so contact on every update of the slope
     * does not restart it. Otherwise one of five plays at random.
     */
    public void landOnUp30() {
        if (isUp30Landing(animState.current)) {
            return;
        }
        int rand = PlatformService.randomIntBelow(5);
        if (rand == 0) {
            animState.play(GameConfig.animUp30Land1, false, -1);
        } else if (rand == 1) {
            animState.play(GameConfig.animUp30Land2, false, -1);
        } else if (rand == 2) {
            animState.play(GameConfig.animUp30Land3, false, -1);
        } else if (rand == 3) {
            animState.play(GameConfig.animUp30Land4, false, -1);
        } else if (rand == 4) {
            animState.play(GameConfig.animUp30Land5, false, -1);
        }
    }

    /**
     * While the recharge timer runs, this returns before the play-time count, so
     * LevelSettings.lives only advances when the timer is stopped or has just fired. When it fires
     * it is stopped. Outside infinite mode GameConfig.score then drops by one, never below 0; in
     * infinite mode every wall of the screen is refreshed.
     */
    public final void updateTimers() {
        if (rechargeTimer.update()) {
            rechargeTimer.stop();
            if (!InfiniteMode.isActive() && --GameConfig.score < 0) {
                GameConfig.score = 0;
            }
            if (InfiniteMode.isActive()) {
                for (int i = 0; i < GameScreen.instance.walls.length; i++) {
                    GameScreen.instance.walls[i].refresh();
                }
            }
        } else if (rechargeTimer.isRunning()) {
            return;
        }
        // Adds one to LevelSettings.lives every 61 updates outside the start animation, until the
        // level is finished.
        if (animState.current != GameConfig.animStart && !LevelSettings.finished && ++playFrameCounter > 60) {
            LevelSettings.lives++;
            playFrameCounter = 0;
        }
    }

    public boolean isFlipHold(int anim) {
        return anim == GameConfig.animFlipHold1 || anim == GameConfig.animFlipHold2 || anim == GameConfig.animFlipHold3
                || anim == GameConfig.animFlipHold4 || anim == GameConfig.animFlipHold5 || anim == GameConfig.animFlipHold6;
    }

    public void landOnUp45() {
        if (isUp45Landing(animState.current)) {
            return;
        }
        int rand = PlatformService.randomIntBelow(5);
        if (rand == 0) {
            animState.play(GameConfig.animUp45Land1, false, -1);
        } else if (rand == 1) {
            animState.play(GameConfig.animUp45Land2, false, -1);
        } else if (rand == 2) {
            animState.play(GameConfig.animUp45Land3, false, -1);
        } else if (rand == 3) {
            animState.play(GameConfig.animUp45Land4, false, -1);
        } else if (rand == 4) {
            animState.play(GameConfig.animUp45Land5, false, -1);
        }
    }

    /**
     * Per-update bookkeeping. update calls it after speed and angle, so the counters see this
     * update's ground and animation state.
     */
    public final void updateCounters() {
        updateAirTime();
        updateTimers();
        updateTurboTimer();
        updateStuntCounter();
        updateStuntTime();
    }

    public boolean isFlipEnd(int anim) {
        return anim == GameConfig.animFlipEnd1 || anim == GameConfig.animFlipEnd2 || anim == GameConfig.animFlipEnd3
                || anim == GameConfig.animFlipEnd4 || anim == GameConfig.animFlipEnd5 || anim == GameConfig.animFlipEnd6;
    }

    /**
     * Plays one of four down-30 landings at random, unless one is already playing. isDown30Landing
     * and playRecovery also accept landings 5 and 6.
     */
    public void landOnDown30() {
        if (isDown30Landing(animState.current)) {
            return;
        }
        int rand = PlatformService.randomIntBelow(4);
        if (rand == 0) {
            animState.play(GameConfig.animDown30Land1, false, -1);
        } else if (rand == 1) {
            animState.play(GameConfig.animDown30Land2, false, -1);
        } else if (rand == 2) {
            animState.play(GameConfig.animDown30Land3, false, -1);
        } else if (rand == 3) {
            animState.play(GameConfig.animDown30Land4, false, -1);
        }
    }

    /**
     * Computes this update's speed. update moves the bike in updateMovement first, so the result
     * moves it on the next update. After updateStall, which may add a gas press, a finished level
     * holds targetSpeed at maxSpeedValue and returns.
     */
    public final void updateSpeed() {
        updateStall();
        if (LevelSettings.finished && !inactive && !crashed) {
            this.targetSpeed = (int) maxSpeedValue;
            return;
        }
        // updateFriction runs first so friction matches this update's input. Coasting on flat
        // ground at gravity 1 loses 0.5 per update, so speed 20 stops in 40 updates.
        updateFriction();
        // A negative slope targets -10. A positive slope targets 0 but keeps speed at least 1
        // until the level ends. Flat ground targets 0 in every animation.
        if (slope < 0) {
            targetSpeed = -10;
        } else if (slope > 0) {
            targetSpeed = 0;
            if (speed < 1.0f && !levelEnding) {
                speed = 1.0f;
            }
        } else if (this.animState.current == GameConfig.animStart) {
            targetSpeed = 0;
        } else {
            targetSpeed = 0;
        }

        // Landing animations bleed off gravity × 0.05 per update.
        if (isLanding(this.animState.current)) {
            speed -= gravity * 0.05f;
        }

        // Crash states override everything else: a crash slide sets speed to -10, a fall stops the
        // bike, and the level end eases speed to 0 by gravity × 0.5.
        if (this.crashed && this.crashSliding) {
            speed = -10.0f;
            speed = MathUtil.moveTowards(-10.0f, -10.0f, gravity * 0.5f);
        } else if (this.inactive) {
            this.speed = 0.0f;
        } else if (this.levelEnding) {
            speed = MathUtil.moveTowards(speed, 0.0f, gravity * 0.5f);
        } else {
            // A ramp boost keeps speed at least 10, sets friction to 2, and plays the thump unless
            // it is already playing.
            if (rampBoost) {
                friction = 2.0f;
                if (this.speed < 10.0f) {
                    this.speed = 10.0f;
                }
                Object sound = GameConfig.soundThump;
                if (!GameplaySounds.isPlaying(sound)) {
                    GameplaySounds.play(sound);
                }
            }

            // Nitro eases towards nitroSpeed by gravity / 2 per update, ignoring the skin cap.
            if (isNitroActive()) {
                speed = MathUtil.moveTowards(speed, nitroSpeed, gravity / 2.0f);
            } else {
                // Otherwise speed eases towards targetSpeed by friction × gravity. Above the cap
                // it then eases towards one below the cap by another gravity × 0.5. With cap 25,
                // speed 27, friction 0.5 and gravity 1, the first step gives 26.5 and the second
                // gives 26.
                float next = MathUtil.moveTowards(speed, targetSpeed, friction * gravity);
                speed = next;
                int max = currentSkinSpeed;
                if (next > max && !world.nitroActive) {
                    max--;
                    speed = MathUtil.moveTowards(next, max, gravity * 0.5f);
                }
            }
        }

        if (LevelSettings.finished && !inactive && !crashed) {
            speed = 20.0f;
        }
    }

    public final boolean isLanding(int anim) {
        return anim == GameConfig.animLandSoft || anim == GameConfig.animLandHard;
    }

    public void landOnDown45() {
        if (isDown45Landing(animState.current)) {
            return;
        }
        int rand = PlatformService.randomIntBelow(4);
        if (rand == 0) {
            animState.play(GameConfig.animDown45Land1, false, -1);
        } else if (rand == 1) {
            animState.play(GameConfig.animDown45Land2, false, -1);
        } else if (rand == 2) {
            animState.play(GameConfig.animDown45Land3, false, -1);
        } else if (rand == 3) {
            animState.play(GameConfig.animDown45Land4, false, -1);
        }
    }

    // Times airtime, stunt time and nitro time, and clears the reward texts when their timers run out.
    public final void updateButtonTimers() {
        if (!onGround && velocity.x > 0.0f && !crashed && !inactive) {
            // A 999-second duration turns the timer into an open stopwatch for this air time.
            // Starting it also hides any air text still shown.
            if (!this.airTimer.isRunning()) {
                this.airTimer.setDuration(999.0f);
                this.airTimer.start();
                this.airTextTimer.stop();
            }
            this.airTimer.update();
        } else {
            // A fall or crash stops the stopwatch before the payout, so crashed air time earns
            // nothing.
            if (isFallen(this.animState.current) || crashed) {
                this.airTimer.stop();
            }
            // A safe landing pays the elapsed air time and shows the text for one second.
            if (this.airTimer.isRunning()) {
                awardAirTime(this.airTimer.getElapsed());
                this.airTimer.stop();
                this.airTextTimer.start();
            }
        }

        if (isStunting(this.animState.current) && velocity.x > 0.0f && !crashed && !inactive) {
            if (!this.stuntTimer.isRunning()) {
                this.stuntTimer.setDuration(999.0f);
                this.stuntTimer.start();
                this.stuntTextTimer.stop();
            }
            this.stuntTimer.update();
        } else {
            if (isFallen(this.animState.current) || crashed) {
                this.stuntTimer.stop();
            }
            if (this.stuntTimer.isRunning()) {
                addStuntBonus(this.stuntTimer.getElapsed());
                this.stuntTimer.stop();
                this.stuntTextTimer.start();
            }
        }

        // The nitro stopwatch runs only while nitro is active; rampLaunch reads it.
        if (isNitroActive()) {
            if (!this.nitroTimer.isRunning()) {
                this.nitroTimer.setDuration(999.0f);
                this.nitroTimer.start();
            }
            this.nitroTimer.update();
        } else {
            this.nitroTimer.stop();
        }

        if (airTextTimer.update()) {
            airTextTimer.stop();
            this.airTimeText = null;
            this.airRewardText = null;
        }
        if (stuntTextTimer.update()) {
            stuntTextTimer.stop();
            this.stuntTimeText = null;
            this.stuntRewardText = null;
        }
        if (bonusTextTimer.update()) {
            bonusTextTimer.stop();
            this.bonusText = null;
        }
    }

    /**
     * The gear-change animations count as lean states. Several checks treat them as finished once
     * layer has reached targetLayer.
     */
    public final boolean isLeanState(int anim) {
        return anim == GameConfig.animGearUp ||
                anim == GameConfig.animGearDown;
    }

    /**
     * Maps each down-30 landing to its recovery animation; any other animation plays nothing.
     * onCount turns a finished recovery into touchdown and sets recoveryDone.
     */
    public void playRecovery(int anim) {
        if (anim == GameConfig.animDown30Land1) {
            animState.play(GameConfig.animRecover1, false, 1);
        } else if (anim == GameConfig.animDown30Land2) {
            animState.play(GameConfig.animRecover2, false, 1);
        } else if (anim == GameConfig.animDown30Land3) {
            animState.play(GameConfig.animRecover3, false, 1);
        } else if (anim == GameConfig.animDown30Land4) {
            animState.play(GameConfig.animRecover4, false, 1);
        } else if (anim == GameConfig.animDown30Land5) {
            animState.play(GameConfig.animRecover5, false, 1);
        } else if (anim == GameConfig.animDown30Land6) {
            animState.play(GameConfig.animRecover6, false, 1);
        }
    }

    /**
     * Sets heightSettling once the offset is closer to the target than half the change's total
     * distance, and clears it when the target is reached. From -95 towards -50 the half is 22.5,
     * so it becomes true once the offset passes -72.5.
     */
    public final void updateHeightSettling() {
        if (heightOffset != targetHeightOffset) {
            float half = Math.abs(heightStart - targetHeightOffset) / 2.0f;
            if (Math.abs(heightOffset - targetHeightOffset) < half) {
                heightSettling = true;
            }
        } else {
            heightSettling = false;
        }
    }

    /**
     * Nitro counts only with the screen's nitro flag on, fuel left, and the bike neither crashed
     * nor fallen.
     */
    public boolean isNitroActive() {
        return !inactive && !crashed && world.nitroActive && nitro > 0;
    }

    /**
     * Formats the time to two decimals by truncation, so 3.456 becomes 3.45, and shows the effect
     * for rewards of 5 or more. addStuntBonus passes half the time rounded down, so that takes a
     * time of at least 10.
     */
    public final void showStuntText(float time, int reward) {
        stuntTimeText = "StuntTime: " + (int) (time * 100.0f) / 100.0f;
        stuntRewardText = "+" + reward + "*";
        if (reward >= 5) {
            VfxEffect.obtain(VfxEffect.stuntTimeId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, 0, 1.0f, null, this);
        }
    }

    /**
     * Adds 4.2 / 60 = 0.07 nitro per update, capped at nitroLimit. updateNitro calls it only
     * during a flip hold outside infinite mode.
     */
    public final void refillNitro() {
        float value = nitro += nitroGainRate / 60.0f;
        int limit = nitroLimit;
        if (value > limit) {
            nitro = limit;
        }
    }

    public boolean isSpecialPose(int anim) {
        return anim == GameConfig.animNitroStart || anim == GameConfig.animNitro;
    }

    /**
     * Maps gears 1 to 4 (targetLayer) to offsets -140, -95, -50 and -10, so higher gears sit lower
     * on screen. Other values leave the target unchanged.
     */
    public final void updateHeightTarget() {
        if (this.targetLayer == 1) {
            this.targetHeightOffset = -140.0f;
        } else if (this.targetLayer == 2) {
            this.targetHeightOffset = -95.0f;
        } else if (this.targetLayer == 3) {
            this.targetHeightOffset = -50.0f;
        } else if (this.targetLayer == 4) {
            this.targetHeightOffset = -10.0f;
        }
    }

    // After a full rotation, nitro is topped up for a short while.
    public final void updateFlipBonus() {
        if (!inactive && !crashed && !LevelSettings.finished) {
            if (flipBonus) {
                int frames = this.flipBonusFrames;
                // Adds 0.1 per update while the count is at most flipBonusDuration, each time
                // capped at nitroLimit. With the default of 30 that is 31 updates and 3.1 nitro,
                // after which the bonus ends. A crash, fall or finish ends it at once.
                if (frames <= flipBonusDuration) {
                    frames++;
                    this.flipBonusFrames = frames;
                    float value = nitro += 0.1f;
                    int limit = nitroLimit;
                    if (value > limit) {
                        nitro = limit;
                    }
                } else {
                    flipBonus = false;
                    this.flipBonusFrames = 0;
                }
            }
            return;
        }
        flipBonus = false;
        this.flipBonusFrames = 0;
    }

    /**
     * True while either landing sound plays, which includes the ramp-boost thump. playLandSound
     * uses it so landing sounds do not stack.
     */
    public final boolean hasBoostInput() {
        return GameplaySounds.isPlaying(GameConfig.soundLandA)
                || GameplaySounds.isPlaying(GameConfig.soundThump);
    }

    /**
     * Stops every sound, then hands the level end to the screen's regular or alternate finish.
     */
    public void finishLevel() {
        GameplaySounds.stopAll();
        if (!Game.useAlternateFinish) {
            world.finishLevel();
        } else {
            world.finishLevelAlternate();
        }
    }

    public final boolean isTouchingDown() {
        return onGround && animState.current == GameConfig.animTouchdown;
    }

    /**
     * Gas works only in ground poses: ride, push, stop, stop-resume, touchdown, a stunt start, the
     * start pose or a trick landing. Any other animation, such as a jump, flip, landing, gear
     * change, nitro or fall, returns false.
     */
    public final boolean canAccelerate() {
        int current = animState.current;
        if (current != GameConfig.animRide && current != GameConfig.animPush && current != GameConfig.animStop
                && current != GameConfig.animStopResume && current != GameConfig.animTouchdown && !isStuntStart(current)) {
            int now = animState.current;
            if (now != GameConfig.animStart && !isTrickState(now)) {
                return false;
            }
        }
        return true;
    }

    /**
     * While crashed on a slope, shifts the body 30 pixels for the animation step: along x on a
     * positive slope, up on a negative one. update calls it with +1 before animState.update and
     * with -1 after.
     */
    public final void applyWheelieOffset(int dir) {
        boolean isCrashed = this.crashed;
        if (isCrashed && slope > 0) {
            this.position.x += dir * 30;
        } else if (isCrashed && slope < 0) {
            this.position.y -= dir * 30;
        }
    }

    /**
     * Spawns landing dust at the feet: small for the soft landing, big for the hard one, once per
     * touchdown through landDustSpawned. The y is the body centre plus half the animation height
     * plus the gear offset, the same foot point the trail effects use.
     */
    public final void spawnStuntEffect() {
        if (onGround) {
            int current = this.animState.current;
            if (current == GameConfig.animLandSoft) {
                if (!landDustSpawned) {
                    landDustSpawned = true;
                    VfxEffect.obtain(VfxEffect.landSmallId, this.position.x, this.position.y + this.animState.height() / 2 + targetHeightOffset, false, 1, slope, 1.0f, null, this);
                }
            } else if (current == GameConfig.animLandHard && !landDustSpawned) {
                landDustSpawned = true;
                VfxEffect.obtain(VfxEffect.landBigId, this.position.x, this.position.y + this.animState.height() / 2 + targetHeightOffset, false, 1, slope, 1.0f, null, this);
            }
        } else {
            landDustSpawned = false;
        }
    }

    // True while the current animation must not be replaced by the ride animation on landing.
    public final boolean keepsCurrentAnim() {
        int current = animState.current;
        // Returns false only when the current animation is none of these: nitro start, a landing,
        // settle, start, push, a gear change still under way (layer differs from targetLayer), a
        // fall, jump, stop, stop-resume, nitro while nitro is active, a stunt start while stunt is
        // held, a stunt end or a flip end. applyGravity then replaces it on ground contact.
        if (current != GameConfig.animNitroStart && !isLanding(current)) {
            int now = animState.current;
            if (now != GameConfig.animSettle && now != GameConfig.animStart && now != GameConfig.animPush
                    && (!isLeanState(now) || targetLayer == layer) && !isFallen(animState.current)) {
                int later = animState.current;
                if (later != GameConfig.animJump && later != GameConfig.animStop && later != GameConfig.animStopResume
                        && (later != GameConfig.animNitro || !isNitroActive())
                        && (!isStuntStart(animState.current) || !world.stuntHeld)
                        && !isStuntEnd(animState.current) && !isFlipEnd(animState.current)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops all six engine loops (idle, high rev and its alternate, rev down, air, low rev) and
     * clears their flags. The nitro sound is left alone.
     */
    public void clearInputs() {
        GameplaySounds.stop(GameConfig.soundIdle);
        idlePlaying = false;
        GameplaySounds.stop(GameConfig.soundHighRev);
        highRevPlaying = false;
        GameplaySounds.stop(GameConfig.soundHighRevAlt);
        highRevAltPlaying = false;
        GameplaySounds.stop(GameConfig.soundRevDown);
        revDownPlaying = false;
        GameplaySounds.stop(GameConfig.soundAir);
        airSoundPlaying = false;
        GameplaySounds.stop(GameConfig.soundLowRev);
        lowRevPlaying = false;
    }

    /**
     * Picks the trail for this update while the bike moves forward and is not fallen. The air
     * trail spawns normally, the stunt trail while stunting, dirt on a boost hit and the nitro
     * trail with nitro. With both nitro and a boost hit, no trail spawns. Each kind starts its own
     * timer and spawns when that timer fires.
     */
    public final void spawnTrailEffects() {
        if (!isFallen(animState.current) && !(velocity.x <= 0.0f)) {
            if (!isNitroActive() && !isStunting(animState.current) && !boostHit) {
                if (!airEffectTimer.isRunning()) {
                    airEffectTimer.start();
                }
                if (airEffectTimer.update()) {
                    spawnAirEffect();
                }
            }
            if (!isNitroActive() && isStunting(animState.current) && !boostHit) {
                if (!stuntEffectTimer.isRunning()) {
                    stuntEffectTimer.start();
                }
                if (stuntEffectTimer.update()) {
                    spawnStuntTrail();
                }
            }
            if (!isNitroActive() && boostHit) {
                if (!boostEffectTimer.isRunning()) {
                    boostEffectTimer.start();
                }
                if (boostEffectTimer.update()) {
                    spawnBoostEffect();
                }
            }
            if (isNitroActive() && !boostHit) {
                if (!nitroEffectTimer.isRunning()) {
                    nitroEffectTimer.start();
                }
                if (nitroEffectTimer.update()) {
                    spawnNitroEffect();
                }
            }
        }
    }

    /**
     * Trick landings of all four slope kinds; canAccelerate and isStunting include them.
     */
    public boolean isTrickState(int anim) {
        return isDown45Landing(anim) || isDown30Landing(anim) || isUp30Landing(anim) || isUp45Landing(anim);
    }

    /**
     * Stops the four rev loops but leaves idle and air playing.
     */
    public final void stopRevSounds() {
        GameplaySounds.stop(GameConfig.soundHighRevAlt);
        highRevAltPlaying = false;
        GameplaySounds.stop(GameConfig.soundHighRev);
        highRevPlaying = false;
        GameplaySounds.stop(GameConfig.soundRevDown);
        revDownPlaying = false;
        GameplaySounds.stop(GameConfig.soundLowRev);
        lowRevPlaying = false;
    }

    /**
     * Starts one of four balance stunts at random and clears stuntReady. updateStuntBalance waits
     * until onCount sets it again when the start animation completes.
     */
    public void startStunt() {
        stuntReady = false;
        int rand = PlatformService.randomIntBelow(4);
        if (rand == 0) {
            this.animState.play(GameConfig.animStunt1, false, 1);
        } else if (rand == 1) {
            this.animState.play(GameConfig.animStunt2, false, 1);
        } else if (rand == 2) {
            this.animState.play(GameConfig.animStunt3, false, 1);
        } else if (rand == 3) {
            this.animState.play(GameConfig.animStunt4, false, 1);
        }
    }

    /**
     * Tests the current animation against the six recovery animations played by playRecovery.
     */
    public boolean isOtherTrick(int anim) {
        int current = animState.current;
        return current == GameConfig.animRecover1
                || current == GameConfig.animRecover2
                || current == GameConfig.animRecover3
                || current == GameConfig.animRecover4
                || current == GameConfig.animRecover5
                || current == GameConfig.animRecover6;
    }

    /**
     * Stops every engine loop except low rev, so a following low-rev start is heard alone.
     */
    public final void stopDriveSounds() {
        GameplaySounds.stop(GameConfig.soundIdle);
        idlePlaying = false;
        GameplaySounds.stop(GameConfig.soundHighRevAlt);
        highRevAltPlaying = false;
        GameplaySounds.stop(GameConfig.soundHighRev);
        highRevPlaying = false;
        GameplaySounds.stop(GameConfig.soundAir);
        airSoundPlaying = false;
        GameplaySounds.stop(GameConfig.soundRevDown);
        revDownPlaying = false;
    }

    /**
     * Ends the balance stunt with the end animation that matches the current start. onCount then
     * returns to ride or nitro and sets balanceStuntDone.
     */
    public void endStunt(int anim) {
        int current = this.animState.current;
        if (current == GameConfig.animStunt1) {
            this.animState.play(GameConfig.animStuntEnd1, false, 1);
        } else if (current == GameConfig.animStunt2) {
            this.animState.play(GameConfig.animStuntEnd2, false, 1);
        } else if (current == GameConfig.animStunt3) {
            this.animState.play(GameConfig.animStuntEnd3, false, 1);
        } else if (current == GameConfig.animStunt4) {
            this.animState.play(GameConfig.animStuntEnd4, false, 1);
        }
    }

    public boolean isUp30Landing(int anim) {
        return anim == GameConfig.animUp30Land1 || anim == GameConfig.animUp30Land2 || anim == GameConfig.animUp30Land3
                || anim == GameConfig.animUp30Land4 || anim == GameConfig.animUp30Land5;
    }

    /**
     * Ticks the nitro-empty timer. In low quality with auto finish on, it also ends the level once
     * the finishing bike has come to a full stop: the level-clear effect plays, then finishLevel
     * runs if Progress.completedCount is at least 1, and the screen's onFinishStop runs otherwise.
     */
    public final void checkFinishStop() {
        if (nitroEmptyTimer.update()) {
            nitroEmptyTimer.stop();
        }
        if (Game.lowQuality && Game.autoFinish && levelEnding && speed == 0.0f && !finishLocked) {
            VfxEffect.obtain(VfxEffect.levelClearId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, 0, 1.0f, null, this);
            if (Progress.completedCount >= 1) {
                finishLevel();
            } else {
                GameScreen.instance.onFinishStop();
            }
        }
    }

    /**
     * Starts the next of six flip animations and blocks further flips until the flip end reports.
     * flipIndex advances before the choice and wraps after 5, so from 0 it plays animFlip2 and
     * from 5 it plays animFlip1. The screen is told the new index first.
     */
    public void startFlip() {
        rampLaunched = false;
        canFlip = false;
        int index = flipIndex + 1;
        flipIndex = index;
        if (index > 5) {
            index = 0;
        }
        flipIndex = index;
        world.onFlip(index);
        int current = flipIndex;
        if (current == 0) {
            animState.play(GameConfig.animFlip1, false, 1);
        } else if (current == 1) {
            animState.play(GameConfig.animFlip2, false, 1);
        } else if (current == 2) {
            animState.play(GameConfig.animFlip3, false, 1);
        } else if (current == 3) {
            animState.play(GameConfig.animFlip4, false, 1);
        } else if (current == 4) {
            animState.play(GameConfig.animFlip5, false, 1);
        } else if (current == 5) {
            animState.play(GameConfig.animFlip6, false, 1);
        }
    }

    public boolean isUp45Landing(int anim) {
        return anim == GameConfig.animUp45Land1 || anim == GameConfig.animUp45Land2 || anim == GameConfig.animUp45Land3
                || anim == GameConfig.animUp45Land4 || anim == GameConfig.animUp45Land5;
    }

    // Sums air rotation; a full turn either way is rewarded and starts the flip bonus.
    public final void accumulateRotation(float delta) {
        if (!onGround && !inactive && !crashed && !isFlipping(animState.current)) {
            float total = this.rotationAccum;
            // A change of direction starts the sum over, so only an unbroken turn one way counts.
            // At the default 0.7 degrees per update a turn takes 515 updates; adding a tilt input
            // of 1 at scale 10 makes the rate 10.7 and the turn 34 updates.
            if (total < 0.0f && delta > 0.0f) {
                this.rotationAccum = 0.0f;
            } else if (total > 0.0f && delta < 0.0f) {
                this.rotationAccum = 0.0f;
            }
            float sum = this.rotationAccum + delta;
            this.rotationAccum = sum;
            // Past 360 either way, the screen is told. In low quality a sound, a flip effect and
            // 10 coins follow: backFlipId for a positive sum, frontFlipId for a negative one. The
            // sum then starts over and the flip bonus begins.
            if (sum > 360.0f || sum < -360.0f) {
                world.onFullRotation(sum);
                if (Game.lowQuality) {
                    if (this.rotationAccum > 300.0f) {
                        GameplaySounds.play(GameConfig.soundRotation);
                        VfxEffect.obtain(VfxEffect.backFlipId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, 0, 1.0f, null, this);
                    } else {
                        GameplaySounds.play(GameConfig.soundRotation);
                        VfxEffect.obtain(VfxEffect.frontFlipId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, 0, 1.0f, null, this);
                    }
                    Wallet.add(10);
                }
                this.rotationAccum = 0.0f;
                flipBonus = true;
            }
            return;
        }
        // On the ground, when crashed or fallen, or during a flip animation, the sum is cleared.
        this.rotationAccum = 0.0f;
    }

    /**
     * Turns each finished flip start into its hold animation; onCount calls it.
     */
    public void holdFlip(int anim) {
        if (anim == GameConfig.animFlip1) {
            animState.play(GameConfig.animFlipHold1, false, 1);
        } else if (anim == GameConfig.animFlip2) {
            animState.play(GameConfig.animFlipHold2, false, 1);
        } else if (anim == GameConfig.animFlip3) {
            animState.play(GameConfig.animFlipHold3, false, 1);
        } else if (anim == GameConfig.animFlip4) {
            animState.play(GameConfig.animFlipHold4, false, 1);
        } else if (anim == GameConfig.animFlip5) {
            animState.play(GameConfig.animFlipHold5, false, 1);
        } else if (anim == GameConfig.animFlip6) {
            animState.play(GameConfig.animFlipHold6, false, 1);
        }
    }

    public boolean isDown30Landing(int anim) {
        return anim == GameConfig.animDown30Land1 || anim == GameConfig.animDown30Land2 || anim == GameConfig.animDown30Land3
                || anim == GameConfig.animDown30Land4 || anim == GameConfig.animDown30Land5 || anim == GameConfig.animDown30Land6;
    }

    /**
     * When stunt is released, turns the current flip hold into its matching end animation.
     */
    public void endFlip() {
        int current = animState.current;
        if (current == GameConfig.animFlipHold1) {
            animState.play(GameConfig.animFlipEnd1, false, 1);
        } else if (current == GameConfig.animFlipHold2) {
            animState.play(GameConfig.animFlipEnd2, false, 1);
        } else if (current == GameConfig.animFlipHold3) {
            animState.play(GameConfig.animFlipEnd3, false, 1);
        } else if (current == GameConfig.animFlipHold4) {
            animState.play(GameConfig.animFlipEnd4, false, 1);
        } else if (current == GameConfig.animFlipHold5) {
            animState.play(GameConfig.animFlipEnd5, false, 1);
        } else if (current == GameConfig.animFlipHold6) {
            animState.play(GameConfig.animFlipEnd6, false, 1);
        }
    }

    public boolean isDown45Landing(int anim) {
        return anim == GameConfig.animDown45Land1 || anim == GameConfig.animDown45Land2 || anim == GameConfig.animDown45Land3
                || anim == GameConfig.animDown45Land4 || anim == GameConfig.animDown45Land5 || anim == GameConfig.animDown45Land6;
    }

    // The booster panel was skipped: the rider leaves the start point.
    public void initAnim() {
        animState.play(GameConfig.animStart, false, -1);
    }

    /**
     * Handles the stunt button. On flat ground above speed 5, outside the start and push poses and
     * not crashed, it starts a balance stunt unless one is already under way. In the air, after
     * the bike has left the ground, it starts one flip per jump; flipStarted stays set until
     * ground contact clears it. A grounded call that fails the stunt test does nothing.
     */
    public void activate() {
        Log2.printRaw(" ====== ACTIVATE STUNT =======");
        boolean grounded = this.onGround;
        if (grounded && slope == 0 && speed > 5.0f) {
            int current = animState.current;
            if (current != GameConfig.animStart && current != GameConfig.animPush && !inactive && !crashed) {
                if (!isStuntStart(current) && !isStuntEnd(animState.current)) {
                    startStunt();
                }
                return;
            }
        }
        if (!grounded && !flipStarted && leftGround) {
            rampLaunched = false;
            startFlip();
            flipFrames = 0;
            flipStarted = true;
        }
    }

    /**
     * Counts balance stunts, flip holds and trick landings as stunting, judged from the current
     * animation. Stunt time, trails and engine-sound choices depend on it.
     */
    public final boolean isStunting(int anim) {
        return isStuntStart(animState.current) || isStuntEnd(animState.current) || isFlipHold(animState.current) || isTrickState(animState.current);
    }

    public final boolean isOffGround() {
        int current = animState.current;
        return current == GameConfig.animJump || isFlipping(current) || !onGround;
    }

    /**
     * Lifts the bike by setting velocity.y to the negative force; always lets it jump without
     * ground contact. A down-30 landing first switches to its recovery. keepAnim leaves the
     * current animation in place instead of playing the jump animation, as rampLaunch does.
     * targetSpeed is cleared.
     */
    public void jump(float force, boolean keepAnim, boolean always) {
        if (onGround || always) {
            jumping = true;
            targetSpeed = 0;
            velocity.y = -force;
            onGround = false;
            if (isDown30Landing(animState.current) || isLeanState(animState.current)) {
                playRecovery(animState.current);
            }
            if (!keepAnim) {
                animState.play(GameConfig.animJump, false, 1);
            }
        }
    }

    /**
     * Uses 6 / 60 = 0.1 nitro per update, so a full 33 lasts 330 updates. When the tank runs dry,
     * nitro turns off and the tank is clamped at 0. The empty-hint timer starts when hints allow,
     * and outside infinite mode one is taken from GameConfig.coinCount, never below 0.
     */
    public final void drainNitro() {
        if ((nitro -= nitroDrainRate / 60.0f) < 0.0f) {
            if (Game.nitroHintsEnabled && Game.hintsEnabled && !nitroEmptyTimer.isRunning()) {
                nitroEmptyTimer.start();
            }
            world.nitroActive = false;
            nitro = 0.0f;
            if (!InfiniteMode.isActive()) {
                GameConfig.coinCount--;
            }
            if (GameConfig.coinCount <= 0) {
                GameConfig.coinCount = 0;
            }
        }
    }

    /**
     * Launches off a ramp with the given upward force, keeping the current animation and pitch.
     * Rotation so far is dropped so the ramp does not count towards a flip, and updateAngle holds
     * launchAngle until ground contact. jump only acts on the ground, but rampLaunched and the
     * jump effect are set either way. After more than one second of nitro, the screen gets a
     * nitro-jump event.
     */
    public final void rampLaunch(int force) {
        rotationAccum = 0.0f;
        rampLaunched = true;
        jump(force, true, false);
        launchAngle = angle;
        float groundY = position.y + animState.height() / 2;
        VfxEffect.obtain(VfxEffect.jumpId, position.x, targetHeightOffset + groundY, false, 1, 0, 1.0f, null, this);
        if (isNitroActive() && nitroTimer.getElapsed() > 1.0f) {
            GameScreen.onNitroJump();
        }
    }

    /**
     * Starts the landing smoke once per landing animation by setting the emitter to cell 0. When
     * onCount reports 0 it sets landSmokeDone, which hides the smoke for the rest of that landing.
     * Leaving the landing clears both flags.
     */
    public final void updateLandSmoke() {
        if (isLanding(animState.current)) {
            if (landSmokeDone) {
                landSmokeActive = false;
                return;
            }
            if (!landSmokeActive) {
                landSmokeActive = true;
                smokeEmitter.setCell(0, false, 1);
            }
        } else {
            landSmokeDone = false;
            landSmokeActive = false;
        }
    }

    /**
     * Animation-completion callback that chains poses. Some tests use the finished id and others
     * use animState.current, so the order of the branches decides which one wins. In the flip and
     * stunt chains, a start leads to its hold, a hold repeats while stunt is held and ends when it
     * is released, and an end sets flipDone or balanceStuntDone for awardTricks.
     */
    @Override
    public void onCount(int anim) {
        int nitroStart = GameConfig.animNitroStart;
        if (anim == nitroStart) {
            animState.play(GameConfig.animNitro, false, -1);
        } else if (isLanding(animState.current)) {
            if (onGround) {
                animState.play(GameConfig.animSettle, false, 1);
            } else if (world.nitroActive) {
                animState.play(GameConfig.animNitro, false, -1);
            } else {
                animState.play(GameConfig.animRide, false, -1);
            }
        } else if (anim == GameConfig.animSettle) {
            if (world.nitroActive) {
                animState.play(GameConfig.animNitro, false, -1);
            } else {
                animState.play(GameConfig.animRide, false, -1);
            }
        } else if (anim == GameConfig.animPush) {
            animState.play(GameConfig.animRide, false, -1);
        } else if (isFlipStart(anim)) {
            holdFlip(anim);
        } else if (isFlipHold(anim)) {
            // Replays the same hold while stunt is held, which keeps the flip going.
            if (world.stuntHeld) {
                MathUtil.logState(anim);
                animState.play(anim, true, 1);
            } else {
                endFlip();
            }
        } else if (isFlipEnd(anim)) {
            canFlip = true;
            flipDone = true;
        } else if (isStuntEnd(animState.current)) {
            if (world.nitroActive) {
                animState.play(nitroStart, false, 1);
            } else {
                animState.play(GameConfig.animRide, false, -1);
            }
            balanceStuntDone = true;
        } else if (isStuntStart(animState.current)) {
            stuntReady = true;
        } else if (isOtherTrick(animState.current)) {
            animState.play(GameConfig.animTouchdown, false, -1);
            recoveryDone = true;
        } else if (anim == GameConfig.animLeanBackToForward) {
            animState.play(GameConfig.animLeanForward, false, 1);
        } else if (anim == GameConfig.animLeanForwardToBack) {
            animState.play(GameConfig.animLeanBack, false, 1);
        } else {
            int stopResume = GameConfig.animStopResume;
            if (anim == stopResume) {
                animState.play(GameConfig.animRide, false, -1);
            } else if (isFallen(anim)) {
                inactive = false;
                crashed = false;
                int mode = GameScreen.gameMode;
                if (mode == 601) {
                    invulnerable = true;
                    animState.play(stopResume, false, 1);
                    speed = 2.0f;
                } else if (mode == 602) {
                    if (LevelSettings.attempts == 0) {
                        world.stopRun();
                        world.showGameOverDialog();
                        GameScreen.gameOver = true;
                        GameScreen.showGameOver = true;
                    } else {
                        invulnerable = true;
                        animState.play(stopResume, false, 1);
                        speed = 2.0f;
                    }
                }
            } else if (anim == 0) {
                landSmokeDone = true;
            }
        }
    }

    // Switches engine sound loops depending on speed, air state and nitro.
    public final void updateEngineSounds() {
        updateSpeedDirection();
        if (!boostHit) {
            boostSoundSwitched = false;
        }
        // Each flag records the loop the code believes is playing. When GameplaySounds reports
        // that loop has ended, its successor starts: low rev leads to high rev, high rev to its
        // alternate, and rev down to low rev at speed 0 to 12 or to high rev above that. Idle
        // leads to low rev once the bike moves faster than 1.
        if (lowRevPlaying && !GameplaySounds.isPlaying(GameConfig.soundLowRev)) {
            lowRevPlaying = false;
            playHighRev();
        } else {
            Object lowRev;
            // Releasing both gas and stunt while a rev loop plays swaps it for the air sound; for
            // the high-rev loops this happens only when nitro is off.
            if (lowRevPlaying && GameplaySounds.isPlaying(lowRev = GameConfig.soundLowRev)) {
                if (!world.gasHeld && !world.stuntHeld) {
                    GameplaySounds.stop(lowRev);
                    lowRevPlaying = false;
                    GameplaySounds.play(GameConfig.soundAir);
                    airSoundPlaying = true;
                }
            } else if (highRevPlaying && !GameplaySounds.isPlaying(GameConfig.soundHighRev)) {
                highRevPlaying = false;
                GameplaySounds.play(GameConfig.soundHighRevAlt);
                this.highRevAltPlaying = true;
            }
        }
        Object highRev;
        if (highRevPlaying && GameplaySounds.isPlaying(highRev = GameConfig.soundHighRev)) {
            if (!world.gasHeld && !world.stuntHeld && !isNitroActive()) {
                GameplaySounds.stop(highRev);
                highRevPlaying = false;
                GameplaySounds.play(GameConfig.soundAir);
                airSoundPlaying = true;
            } else if (boostHit && !boostSoundSwitched) {
                GameplaySounds.stop(highRev);
                highRevPlaying = false;
                GameplaySounds.playFromStart(highRev);
                highRevPlaying = true;
                boostSoundSwitched = true;
            }
        } else {
            Object highRevAlt;
            if (this.highRevAltPlaying && GameplaySounds.isPlaying(highRevAlt = GameConfig.soundHighRevAlt)) {
                if (!world.gasHeld && !world.stuntHeld && !isNitroActive()) {
                    GameplaySounds.stop(highRevAlt);
                    this.highRevAltPlaying = false;
                    GameplaySounds.play(GameConfig.soundAir);
                    airSoundPlaying = true;
                } else if (boostHit && !boostSoundSwitched) {
                    GameplaySounds.stop(highRevAlt);
                    this.highRevAltPlaying = false;
                    GameplaySounds.playFromStart(GameConfig.soundHighRev);
                    highRevPlaying = true;
                    boostSoundSwitched = true;
                }
            } else if (revDownPlaying && !GameplaySounds.isPlaying(GameConfig.soundRevDown)) {
                revDownPlaying = false;
                float current = speed;
                if (current >= 0.0f && current <= 12.0f) {
                    GameplaySounds.play(GameConfig.soundLowRev);
                    lowRevPlaying = true;
                } else {
                    playHighRev();
                }
            } else if (idlePlaying && !inactive && !this.crashed && speed > 1.0f) {
                GameplaySounds.stop(GameConfig.soundIdle);
                idlePlaying = false;
                stopDriveSounds();
                GameplaySounds.play(GameConfig.soundLowRev);
                lowRevPlaying = true;
            }
        }
        // In the air, the air sound gives way to idle. A stopped bike plays idle unless idle or
        // air is already playing.
        if (!onGround && airSoundPlaying) {
            stopRevSounds();
            airSoundPlaying = false;
            GameplaySounds.play(GameConfig.soundIdle);
            idlePlaying = true;
        } else if (speed == 0.0f) {
            Object idle = GameConfig.soundIdle;
            if (!GameplaySounds.isPlaying(idle) && !GameplaySounds.isPlaying(GameConfig.soundAir)) {
                stopRevSounds();
                GameplaySounds.play(idle);
                idlePlaying = true;
            }
        }
        // Nitro keeps its own sound and high rev going. When nitro ends with its sound still on,
        // all loops stop and high rev restarts.
        if (isNitroActive()) {
            GameplaySounds.play(GameConfig.soundNitro);
            if (!GameplaySounds.isPlaying(GameConfig.soundHighRev)) {
                playHighRev();
            }
        } else {
            Object nitroSound = GameConfig.soundNitro;
            if (GameplaySounds.isPlaying(nitroSound)) {
                GameplaySounds.stop(nitroSound);
                clearInputs();
                playHighRev();
            }
        }
    }

    /**
     * Starts a tumble from a healthy state. Speed is halved, nitro turns off, the spin is set to
     * 15 degrees per update in the given direction, the fall sound plays and the engine switches
     * to idle. The trick flags are cleared, so nothing is paid for the move that crashed. Once the
     * tumbling bike is on flat ground, applyGravity turns the tumble into a fall through
     * crashBike.
     */
    public void crash(int direction) {
        if (!inactive && !crashed) {
            GameScreen.instance.playerCrashed = true;
            this.crashed = true;
            this.world.nitroActive = false;
            this.speed /= 2.0f;
            this.crashSpin = direction * 15.0f;
            GameplaySounds.play(GameConfig.soundFall);
            stopRevSounds();
            GameplaySounds.play(GameConfig.soundIdle);
            this.idlePlaying = true;
            flipDone = false;
            recoveryDone = false;
            balanceStuntDone = false;
        }
    }

    /**
     * Spawns the smoke effect one animation width behind the bike at body height.
     */
    public void showText() {
        VfxEffect.obtain(VfxEffect.smokeId,
                this.position.x - this.animState.width(),
                this.position.y,
                false,
                -1,
                0,
                1.0f,
                null,
                this);
    }

    /**
     * Finds bone8 in the new skeleton. For SKIN_2 to SKIN_5 it also records the bone's world
     * position, which update uses to pin the bone 30 to the right on each update.
     */
    public void initSkinBones() {
        this.skinBone = this.animState.spine.skeleton.findBone("bone8");
        if (Game.getCurrentSkin() == Skin.SKIN_3 || Game.getCurrentSkin() == Skin.SKIN_4 || Game.getCurrentSkin() == Skin.SKIN_5 || Game.getCurrentSkin() == Skin.SKIN_2) {
            this.skinBoneOrigin.x = this.skinBone.getWorldX();
            this.skinBoneOrigin.y = this.skinBone.getWorldY();
        }
    }

    /**
     * Moves the bike horizontally and handles the level end, the lap restart and ramp tiles.
     * velocity.x is speed times cos(slope), so speed 20 on slope 30 gives about 17.3. The
     * speedometer refreshes only when its timer fires; for example, 17.5 against nitroSpeed 35
     * gives 150.
     */
    public final void updateMovement() {
        velocity.x = speed * MathUtil.cosDegrees(slope);
        if (!this.speedSampleTimer.isRunning()) {
            this.speedSampleTimer.start();
        }
        if (this.speedSampleTimer.update()) {
            speedometerAngle = Math.abs(velocity.x / nitroSpeed * 300.0f);
        }
        // After finishing, once x minus half the animation width exceeds scaleY(120), the level
        // ends at time scale 0.8 and updateMovement stops here. A paused level starts its next lap
        // and resumes.
        if (LevelSettings.paused || LevelSettings.finished) {
            if (LevelSettings.finished && position.x - this.animState.width() / 2 > Game.scaleY(120.0f)) {
                GameScreen.timeScale = 0.8f;
                GameplaySounds.stopAll();
                world.finishLevel();
                return;
            }
            if (LevelSettings.paused) {
                world.tileMap.startNextLap();
                LevelSettings.paused = false;
            }
        }

        // Looks for a ramp tile ahead: half a body width in front plus one update of travel, a
        // quarter body height below the centre. An alt tile launches with force velocity.x + 4 on
        // valley tiles and velocity.x - 1 on others, or 27 with nitro. At velocity.x 20, a valley
        // tile gives 24.
        Tile tile = this.world.tileMap.tileAtPixel(this.position.x + this.physics.getWidth() / 2 + velocity.x, this.position.y + this.physics.getHeight() / 4);
        if (tile != null && Tile.isAltTile(tile) && this.animState.current != GameConfig.animJump) {
            int n = (int) (Tile.isValleyTile(tile) ? velocity.x + 4.0f : velocity.x - 1.0f);
            if (isNitroActive()) {
                rampLaunch(27);
            } else {
                rampLaunch(n);
            }
        }

        // After the intro, a ride that has come to rest switches to the stop animation.
        if (!introPending && speed == 0.0f && this.animState.current == GameConfig.animRide) {
            this.animState.play(GameConfig.animStop, false, 1);
        }

        // Horizontal motion is scaled by gravity, which acts as the time scale.
        this.position.x += this.velocity.x * gravity;
    }

    /**
     * Caches the bones and slots the rider drives: wheels, landing point, balance, nitro smoke and
     * shadow. It also resets the flip cycle, builds the landing-smoke emitter and starts the start
     * pose. A missing bone is only logged.
     */
    private void initBones() {
        this.landingBone = this.animState.spine.skeleton.findBone("land");
        this.rearWheelBone = this.animState.spine.skeleton.findBone("bone5");
        this.frontWheelBone = this.animState.spine.skeleton.findBone("bone3");
        this.balanceBone = this.animState.spine.skeleton.findBone("stuntBalanceBone");
        flipIndex = 0;

        if (rearWheelBone == null) {
            Log2.printRaw(" ============= ERROR: REAR WHEEL BONE NOT FOUND =============");
        }

        if (frontWheelBone == null) {
            Log2.printRaw(" ============= ERROR: REAR WHEEL BONE NOT FOUND =============");
        }

        if (balanceBone == null) {
            Log2.printRaw(" ============= ERROR: STUNT BALANCE BONE NOT FOUND =============");
        }

        (this.smokeEmitter = new FrameAnimation(this)).setCellArray(GameAssets.jumpEffectTextures, 500);
        int start = GameConfig.animStart;
        this.animState.play(start, false, -1);

        this.nitroSmokeBone = this.animState.spine.skeleton.findBone("nitroSmoke");
        this.shadowSlot = this.animState.spine.skeleton.findSlot("shadow");
        this.shadowAttachment = this.animState.spine.skeleton.getAttachment("shadow", "shadow");

        this.animState.play(start, false, -1);

        // Runs last because it reads the skeleton the animation was just built from.
        initSkinBones();
    }

    /**
     * Pre-increments the index and wraps at the array end, so the first spawn uses the second id:
     * 0 becomes 1, and 4 becomes 5, which wraps to 0. The effect sits at the foot point, turned by
     * the bike's angle.
     */
    public final void spawnBoostEffect() {
        int index = ++boostEffectIndex;
        int[] ids = boostEffectIds;
        if (index >= ids.length) {
            boostEffectIndex = 0;
        }
        int id = ids[boostEffectIndex];
        VfxEffect.obtain(id, position.x, position.y + animState.height() / 2 + targetHeightOffset, false, 1, (int) angle, 1.0f, null, this);
    }

    /**
     * Mirror of leanBack. It plays lean forward, going through the back-to-forward transition when
     * leaning back, and plays nothing while already forward, mid-transition or during a flip.
     */
    public final void leanForward() {
        int current = animState.current;
        int lean = GameConfig.animLeanForward;
        if (current != lean) {
            int toForward = GameConfig.animLeanBackToForward;
            if (current != toForward && canFlip) {
                if (current == GameConfig.animLeanBack) {
                    animState.play(toForward, false, 1);
                } else {
                    animState.play(lean, false, 1);
                }
            }
        }
    }

    /**
     * Puts gear-change dirt at the feet, or dust instead while a boost hit is active.
     */
    public void spawnGearShiftEffect() {
        float groundY = position.y + animState.height() / 2;
        if (boostHit) {
            VfxEffect.obtain(VfxEffect.dustId, position.x, targetHeightOffset + groundY, false, 1, 0, 1.0f, null, this);
        } else {
            VfxEffect.obtain(VfxEffect.laneChangeDirtId, position.x, targetHeightOffset + groundY, false, 1, 0, 1.0f, null, this);
        }
    }

    // X of the rear ground probe, placed by a slope-dependent share of the body width.
    public final float rearProbeX() {
        int percent;
        // With a 100-pixel box, slope -45 puts the probe 10 behind x, slopes 45 and 30 put it 60
        // behind, -30 puts it 35 behind, and flat ground 30 behind. frontProbeX mirrors this, so
        // on flat ground the probes are 60 apart.
        if (slope == -45) {
            percent = 10;
        } else if (slope == 45) {
            percent = 60;
        } else if (slope == -30) {
            percent = 35;
        } else if (slope == 30) {
            percent = 60;
        } else {
            percent = 30;
        }
        return position.x - Game.applyPercent(percent, this.physics.getWidth());
    }

    public void playHighRev() {
        GameplaySounds.play(GameConfig.soundHighRev);
        highRevPlaying = true;
    }

    // X of the front ground probe, placed by a slope-dependent share of the body width.
    public final float frontProbeX() {
        // With a 100-pixel box, -45 gives 60 ahead, 45 gives 0, -30 gives 50, 30 gives 10 and flat
        // ground 30. On slope 45 the probes are 60 apart, both at or behind x.
        int percent = slope == -45 ? 60 : slope == 45 ? 0 : slope == -30 ? 50 : slope == 30 ? 10 : 30;
        return position.x + Game.applyPercent(percent, this.physics.getWidth());
    }

    /**
     * Spawns two nitro puffs. The first uses the next id in sequence, at the nitroSmoke bone with
     * its y mirrored about the skeleton's y (skeleton y 400 and bone y 450 give 350). The second
     * uses a random id at the foot point.
     */
    public final void spawnNitroEffect() {
        if (++nitroEffectIndex >= nitroEffectIds.length) {
            nitroEffectIndex = 0;
        }
        float x = nitroSmokeBone.getWorldX();
        float y = 2 * nitroSmokeBone.getSkeleton().getY() - nitroSmokeBone.getWorldY();
        VfxEffect.obtain(nitroEffectIds[nitroEffectIndex], x, y + 0.0f, false, 1, (int) angle, 1.0f, null, this);
        int[] ids = nitroEffectIds;
        int id = ids[PlatformService.randomIntBelow(ids.length)];
        VfxEffect.obtain(id, position.x, position.y + animState.height() / 2 + targetHeightOffset, false, 1, (int) angle, 1.0f, null, this);
    }

    // Walks upwards from the given point until a slope tile is found and returns its surface point.
    public final Point3 findGroundBelow(float x, float y) {
        int px = (int) x;
        int py = (int) y;
        TileMap map = world.tileMap;
        int mapX = map.scrollX + px;
        int mapY = map.scrollY + py;
        int size = TileMap.tileSize;
        // Converts the screen point to map pixels through the scroll offsets and looks up the tile
        // id in Tile.sortedMapIds. The matching index selects a height column from Tile.tileMaps.
        int slopeIndex = MathUtil.indexOf(Tile.sortedMapIds, map.tiles[mapY / size][mapX / size]);
        if (slopeIndex != -1) {
            int cellSize = TileMap.tileSize;
            int cellX = mapX / cellSize * cellSize;
            TileMap current = world.tileMap;
            int tileLeft = cellX - current.scrollX;
            int tileTop = mapY / cellSize * cellSize - current.scrollY;
            byte height;
            try {
                // An x outside the column array is logged and read as height 0.
                height = Tile.tileMaps[slopeIndex][px - tileLeft];
            } catch (Exception e) {
                Log2.printRaw("HeightMaps[" + slopeIndex + "][" + (px - tileLeft) + "]");
                e.printStackTrace();
                height = 0;
            }
            Point3 ground = new Point3();
            ground.x = px;
            // Surface y is the tile's screen top plus tileSize minus the column height. With
            // 32-pixel tiles, a top at 320 and a height of 10, it is 342.
            ground.y = tileTop + TileMap.tileSize - height;
            return ground;
        }
        // Not a slope tile, so the search tries one pixel higher by recursion; each pixel climbed
        // adds a stack frame.
        py--;
        return findGroundBelow(px, py);
    }

    public final void spawnAirEffect() {
        int index = ++airEffectIndex;
        int[] ids = airEffectIds;
        if (index >= ids.length) {
            airEffectIndex = 0;
        }
        int id = ids[airEffectIndex];
        VfxEffect.obtain(id, position.x, position.y + animState.height() / 2 + targetHeightOffset, false, 1, (int) angle, 1.0f, null, this);
    }

    // Surface point of the slope tile at the given point, or null if it is no slope tile.
    public final Point3 findSlopeGround(float x, float y, int tileType) {
        int px = (int) x;
        TileMap map = world.tileMap;
        int mapX = map.scrollX + px;
        int mapY = map.scrollY + (int) y;
        int size = TileMap.tileSize;
        // Same lookup and surface formula as findGroundBelow, but without climbing. A tile id not
        // in Tile.sortedMapIds is logged and gives null, which updateAngle treats as no angle.
        int slopeIndex = MathUtil.indexOf(Tile.sortedMapIds, map.tiles[mapY / size][mapX / size]);
        if (slopeIndex != -1) {
            int cellSize = TileMap.tileSize;
            int cellX = mapX / cellSize * cellSize;
            TileMap current = world.tileMap;
            int tileLeft = cellX - current.scrollX;
            int tileTop = mapY / cellSize * cellSize - current.scrollY;
            int height;
            try {
                height = Tile.tileMaps[slopeIndex][px - tileLeft];
            } catch (Exception e) {
                Log2.printRaw("HeightMaps[" + slopeIndex + "][" + (px - tileLeft) + "]");
                e.printStackTrace();
                height = 0;
            }
            Point3 ground = new Point3();
            ground.x = px;
            ground.y = tileTop + TileMap.tileSize - height;
            return ground;
        }
        Log2.printRaw("sloping tile index not found");
        return null;
    }

    public final void spawnStuntTrail() {
        int index = ++stuntEffectIndex;
        int[] ids = stuntEffectIds;
        if (index >= ids.length) {
            stuntEffectIndex = 0;
        }
        int id = ids[stuntEffectIndex];
        VfxEffect.obtain(id, position.x, position.y + animState.height() / 2 + targetHeightOffset, false, 1, (int) angle, 1.0f, null, this);
    }

    /**
     * Pays half the air time, rounded down, as coins and shows it: 3.8 pays 1, and 10.0 pays 5,
     * the least that shows the effect. A zero time pays and shows nothing.
     */
    public final void awardAirTime(float time) {
        if (time == 0.0f) {
            return;
        }
        int bonus = (int) (0.5f * time);
        showAirtime(time, bonus);
        Wallet.add(bonus);
    }

    /**
     * Plays one of two landing sounds at random, unless either one is already playing.
     */
    public final void playLandSound() {
        if (hasBoostInput()) {
            return;
        }
        if (PlatformService.randomIntBelow(2) == 0) {
            GameplaySounds.play(GameConfig.soundLandA);
        } else {
            GameplaySounds.play(GameConfig.soundThump);
        }
    }

    /**
     * Animation-event callback. Event 13 puts the crash-landing effect at the landing bone unless
     * the alternate fall is playing, and a value of 12 puts the crash effect at the feet; both
     * return at once. Otherwise the current animation decides what happens: the first push report
     * plays the start sound and sets speed 15, a landing restarts the engine at low or high rev
     * depending on speed 12, and a plain fall switches to the alternate fall when altFallAnim is
     * set.
     */
    @Override
    public void onResult(int i, float f, String action) {
        if (i == 13) {
            if (this.animState.current != GameConfig.animFallAlt) {
                float x = landingBone.getWorldX();
                float y = landingBone.getWorldY();
                VfxEffect.obtain(VfxEffect.crashLandId,
                        x,
                        y,
                        false,
                        1,
                        0,
                        1.0f,
                        null,
                        this);
            }
            return;
        }
        if (f == 12.0f) {
            VfxEffect.obtain(VfxEffect.crashId,
                    this.position.x,
                    this.position.y + this.targetHeightOffset + this.animState.height() / 2,
                    false,
                    1,
                    0,
                    1.0f,
                    null,
                    this);
            return;
        }
        // Event 26 with Game.bikeLocked, in mode 601 with no lives left, reports the level failure
        // to GameAnalytics and, during a free trial, shows the game-over dialog. The animation
        // checks below still run afterwards.
        if (i == 26 && Game.bikeLocked) {
            int mode = GameScreen.gameMode;
            if (mode == 601 && livesLeft <= 0) {
                GameAnalytics.sendLevelFailEvent(mode == 602);
                if (Game.freeTrialActive) {
                    world.showGameOverDialog();
                }
            }
        }
        int current = this.animState.current;
        if (current == GameConfig.animPush) {
            if (this.introPending) {
                GameplaySounds.play(GameConfig.soundStart);
                setTrickPoints(15);
                this.introPending = false;
                GameScreen.trickPopup.show();
            }
        } else if (isLanding(current)) {
            clearInputs();
            if (this.speed <= 12.0f) {
                GameplaySounds.playFromStart(GameConfig.soundLowRev);
                this.lowRevPlaying = true;
            } else {
                GameplaySounds.playFromStart(GameConfig.soundHighRev);
                this.highRevPlaying = true;
            }
        } else if (this.animState.current == GameConfig.animFall && this.altFallAnim) {
            this.animState.play(GameConfig.animFallAlt, false, 1);
        }
    }

    /**
     * Pays for finished tricks on each update. A balance stunt or recovery pays stuntReward;
     * otherwise a finished flip pays flipReward. Each reward adds rewardBonus and is multiplied by
     * doubleMedalMode. The stunt branch leaves flipDone set, so when both finish together the
     * stunt is paid this update and the flip on the next.
     */
    public final void awardTricks() {
        if (!balanceStuntDone && !recoveryDone) {
            if (flipDone) {
                Wallet.add((GameConfig.flipReward + GameConfig.rewardBonus) * GameConfig.doubleMedalMode);
                flipDone = false;
            }
        } else {
            Wallet.add((GameConfig.stuntReward + GameConfig.rewardBonus) * GameConfig.doubleMedalMode);
            recoveryDone = false;
            balanceStuntDone = false;
        }
    }

    /**
     * Knocks the bike down into the fall state, unless a fall is already playing. It ends the
     * tumble by clearing crashed and setting inactive, stops nitro and the combo, and sets speed 4
     * and angle 0 for the fall animation. It also spends a try: in mode 601 with Game.bikeLocked,
     * a life (if any remain) and an attempt; in mode 601 without it, nothing; in other modes, an
     * attempt. The screen's crash hook runs unless Game.disableAds, Game.premiumActive or
     * CrashGuard.suppressed is set.
     */
    public void crashBike() {
        if (!isFallen(animState.current)) {
            GameplaySounds.play(GameConfig.soundCrash);
            idlePlaying = true;
            if (!Game.disableAds && !Game.premiumActive && !CrashGuard.suppressed) {
                world.onPlayerCrash();
            }
            GameScreen.instance.playerCrashed = true;
            inactive = true;
            crashed = false;
            world.comboCount = 0;
            altFallAnim = GameConfig.altFallAnim;
            world.nitroActive = false;
            invulnerableFrames = 0;
            speed = 4.0f;
            angle = 0.0f;
            playFallAnim();
            if (GameScreen.gameMode == 601) {
                if (Game.bikeLocked) {
                    int lives = livesLeft;
                    if (lives > 0) {
                        livesLeft = lives - 1;
                        LivesDisplay display = GameScreen.instance.livesDisplay;
                        if (display != null) {
                            display.refresh();
                        }
                    }
                    LevelSettings.attempts--;
                }
            } else {
                LevelSettings.attempts--;
            }
            PlatformService.vibrate(500);
        }
    }

    /**
     * Shows a fixed +5 and pays 5 coins with the perfect-jump effect.
     */
    public void awardBonus() {
        bonusText = "+" + 5 + "*";
        Wallet.add(5);
        VfxEffect.obtain(VfxEffect.perfectJumpId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, 0, 1.0f, null, this);
    }

    public void onIdle() {
    }

    /**
     * Pays half the stunt time, rounded down, and shows it; a zero time pays nothing.
     */
    public final void addStuntBonus(float amount) {
        if (amount == 0.0f) {
            return;
        }
        int bonus = (int) (0.5f * amount);
        showStuntText(amount, bonus);
        Wallet.add(bonus);
    }

    /**
     * Stops every stopwatch and text timer and clears levelEnding. The effect timers and the
     * recharge timer keep running.
     */
    public void stopTimers() {
        airTimer.stop();
        stuntTimer.stop();
        nitroTimer.stop();
        nitroEmptyTimer.stop();
        airTextTimer.stop();
        stuntTextTimer.stop();
        bonusTextTimer.stop();
        levelEnding = false;
    }

    /**
     * Disposes the shared atlas and drops both static skin fields. Since they are static, every
     * Rider loses them, and loadCurrentSkin or loadSkin must run before the next animation is
     * built.
     */
    @Override
    public void reset() {
        TextureAtlas atlas = Rider.skinAtlas;
        if (atlas != null) {
            atlas.dispose();
        }
        Rider.skinAtlas = null;
        skinData = null;
    }

    /**
     * Shifts one gear lower while on the ground and moving; gear 1 is the floor. Only targetLayer
     * changes here; adjustHeight eases the height over the next updates and sets layer when the
     * target is reached.
     */
    public void shiftDown() {
        if (onGround && speed != 0.0f) {
            int current = this.targetLayer;
            if (current > 1) {
                this.targetLayer = current - 1;
                beginHeightChange();
                GameplaySounds.playFromStart(GameConfig.soundThump);
                animState.play(GameConfig.animGearDown, false, 1);
                spawnGearShiftEffect();
            }
        }
    }

    /**
     * Restores the default tilt state on every update that does not apply tilt. It zeroes button
     * input, keeping device tilt when tilt controls are on, clears the lock and the active button,
     * sets the direction to +1 and leaves tiltMode undecided.
     */
    public final void resetTilt() {
        if (!GameScreen.tiltControls) {
            world.tiltInput = 0.0;
        }
        tiltLocked = false;
        tiltActive = false;
        tiltMode = -1;
        tiltDirection = 1;
    }

    // True when the other object is already down: a fallen or crashed rider, or a smashed wall.
    static boolean isDown(GameObject other) {
        if (other instanceof Rider) {
            return ((Rider) other).inactive || ((Rider) other).crashed;
        }
        return other instanceof Wall && ((Wall) other).crashed;
    }

    /**
     * Turns contact with another object into gameplay, and always returns false. Nothing happens
     * in the start pose, while crashed, fallen or invulnerable, when the other object is already
     * down, or after the level is finished. Kinds 312 to 314 are walls, and for them only contact
     * from the left counts.
     */
    @Override
    public boolean onCollide(GameObject other) {
        int current = animState.current;
        if (current != GameConfig.animStart && !crashed && !inactive && !invulnerable && !isDown(other) && !LevelSettings.finished) {
            int otherType = other.spriteId;
            if (otherType != 313 && otherType != 312 && otherType != 314) {
                // Kind 315 is ignored while the bike is rising. When it is hit from the left, the
                // bike launches with force 10 if stunt is held, speed is under 15 or nitro is on,
                // with speed raised to 10 if it is below 5. Otherwise the bike pops up by 10 and
                // starts a tumble.
                if (otherType == 315) {
                    if (velocity.y < 0.0f) {
                        return false;
                    }
                    if (this.position.x <= other.position.x) {
                        if (!world.stuntHeld && !(speed < 15.0f) && !isNitroActive()) {
                            Log2.printRaw("playerFall3");
                            velocity.y = -10.0f;
                            world.hitWall = true;
                            crash(1);
                        } else {
                            if (speed < 5.0f) {
                                speed = 10.0f;
                            }
                            rampLaunch(10);
                        }
                    }
                } else if (otherType == 316 && speed > 10.0f && !isStuntStart(current) && !isStuntEnd(animState.current)) {
                    world.hitRamp = true;
                    rampBoost = true;
                }
            } else {
                // Nitro passes through walls untouched, and this early return also skips the
                // boostHit check at the end.
                if (isNitroActive()) {
                    return false;
                }
                if (this.position.x < other.position.x) {
                    Wall wall = (Wall) other;
                    // && binds first. A held stunt smashes a wall only when stuntCrasherEnabled is
                    // set, while a breakable wall is smashed in any case.
                    if (GameConfig.stuntCrasherEnabled && world.stuntHeld || wall.breakable) {
                        wall.smash();
                        if (isSpecialPose(animState.current)) {
                            VfxEffect.obtain(VfxEffect.crashNitroId, this.position.x, this.position.y, false, 1, 0, 1.0f, null, this);
                        } else {
                            VfxEffect.obtain(VfxEffect.starsCrashId, this.position.x, this.position.y, false, 1, 0, 1.0f, null, this);
                        }
                        return false;
                    }
                    // A wall that is not smashed knocks a bike on flat ground into a tumble with
                    // an upward pop. In the air or on a slope, forgivingCrashes turns the hit into
                    // a landing at reduced speed instead.
                    if (onGround && !onSlope) {
                        Log2.printRaw("playerFall1");
                        velocity.y = -10.0f;
                        crash(1);
                        VfxEffect.obtain(VfxEffect.crashId, this.position.x + animState.width() / 2, this.position.y + targetHeightOffset, false, 1, 0, 1.0f, null, this);
                    } else {
                        Log2.printRaw("playerFall2");
                        if (GameConfig.forgivingCrashes) {
                            speed *= MathUtil.cosDegrees(angle);
                            playLandingAnim();
                            crashSliding = false;
                        } else {
                            VfxEffect.obtain(VfxEffect.crashId, this.position.x + animState.width() / 2, this.position.y + targetHeightOffset, false, 1, 0, 1.0f, null, this);
                            crash(1);
                        }
                    }
                }
            }
            // Any kind 316 contact, fast or slow, marks a boost hit for the effects and sounds.
            if (other.spriteId == 316) {
                boostHit = true;
            }
        }
        return false;
    }

    /**
     * Shifts one gear higher while on the ground and moving; gear 4 is the ceiling. On level 1, a
     * shift up marks the gear tutorial as done.
     */
    public void shiftUp() {
        if (onGround && speed != 0.0f) {
            int current = this.targetLayer;
            if (current < 4) {
                this.targetLayer = current + 1;
                beginHeightChange();
                GameplaySounds.playFromStart(GameConfig.soundThump);
                this.animState.play(GameConfig.animGearUp, false, 1);
                spawnGearShiftEffect();
                if (LevelSettings.level == 1) {
                    GameScreen screen = GameScreen.instance;
                    if (screen != null) {
                        screen.gearTutorialDone = true;
                    }
                }
            }
        }
    }

    /**
     * Puts the right push bound and its target back at scaleY(10) and restarts the no-nitro count.
     */
    public final void resetScrollBounds() {
        pushXBound = Game.scaleY(10.0f);
        boundScale = 10;
        targetPushXBound = Game.scaleY(10);
        boundResetFrames = 0;
    }

    /**
     * Draws the skeleton. While landing smoke is active on the ground, it also draws the emitter's
     * current cell behind the bike at drawY, turned by the angle. The wrap to 0 beyond ±360
     * happens here, so lastAngle always lies within one turn.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        float current = angle;
        if (current > 360.0f || current < -360.0f) {
            angle = 0.0f;
        }
        this.lastAngle = angle;
        SpineActor.render(spriteBatch, this.animState.spine.skeleton);

        float x = position.x - this.smokeEmitter.getCols() - 30.0f;

        if (landSmokeActive && onGround) {
            Bitmap2.drawAtOffsetScaled(
                    spriteBatch,
                    smokeEmitter.cells[smokeEmitter.rows][smokeEmitter.cols],
                    x,
                    drawY,
                    0.0f, 0.0f,
                    angle,
                    1.0f, 1.0f);
        }
    }

    /**
     * Flip holds refill the tank outside infinite mode, and nitro drains only outside flips, so a
     * flip pauses the drain.
     */
    public final void updateNitro() {
        if (isFlipHold(animState.current) && !InfiniteMode.isActive()) {
            refillNitro();
        }
        if (world.nitroActive && !isFlipping(animState.current) && !inactive && !crashed) {
            drainNitro();
        }
    }

    // Save-me "back" in career: the play screen restarts the level.
    public void restartLevel() {
        world.resetLevel();
    }

    /**
     * Zeroes the combo count and its frame counter.
     */
    public void resetRunTime() {
        runFrameCounter = 0;
        LevelSettings.combo = 0;
    }

    /**
     * Advances the rider by one frame, and the order of steps matters. Motion and gravity move the
     * bike before slope snapping corrects y, and scrolling then pins the corrected position. Speed
     * and angle are computed after the movement, so they take effect on the next update. Offsets
     * meant only for the animation are added around animState.update and removed in reverse order.
     */
    @Override
    public void update(float deltaTime) {
        // Effects, stopwatches and the shadow run only in low quality. They read boostHit before
        // it is cleared further down.
        if (Game.lowQuality) {
            spawnStuntEffect();
            spawnTrailEffects();
            updateButtonTimers();
            updateShadowSlot();
        }

        // A pending nitro request starts the nitro pose on this update and is then cleared.
        if (pendingNitro != -999) {
            playHighRev();
            this.animState.play(GameConfig.animNitroStart, false, 1);
            pendingNitro = -999;
        }

        // On each update, pins bone8 of SKIN_2 to SKIN_5 30 to the right of its load position.
        if (skinBone != null
                && (Game.getCurrentSkin() == Skin.SKIN_3 || Game.getCurrentSkin() == Skin.SKIN_4 || Game.getCurrentSkin() == Skin.SKIN_5 || Game.getCurrentSkin() == Skin.SKIN_2)) {
            skinBone.setPosition(skinBoneOrigin.x + 30.0f, skinBoneOrigin.y);
        }

        this.deltaTime = deltaTime;

        this.updateMovement();
        this.applyGravity();

        // A failure in slope handling abandons this update and requests scene 201.
        try {
            this.checkSlopeCollision();
        } catch (Exception ex) {
            Game.requestScene(201);
            return;
        }

        this.scrollHorizontally();
        this.scrollVertically();
        this.rotateWheels();
        this.updateStuntBalance();
        this.updateNitro();
        this.updateSpeed();
        this.updateAngle();
        this.updateCounters();
        this.updateSounds();
        this.updateLandSmoke();
        this.updateHeightSettling();
        this.awardTricks();

        // rampBoost and boostHit last for one update; onCollide must set them again for them to
        // apply.
        if (rampBoost) {
            rampBoost = false;
        }

        if (boostHit) {
            boostHit = false;
        }

        if (!InfiniteMode.isActive()) {
            this.updateFlipBonus();
        }

        // Rebuilds the box from the new position and moves its left edge by 15 before the
        // animation step.
        this.physics.setFromActor(this, boundsWidth, boundsHeight);
        this.physics.left -= 15;
        // Applied in the order slope, height, wheelie, and removed in reverse order around the
        // animation step.
        this.applySlopeOffset(1);
        adjustHeight(1);
        applyWheelieOffset(1);
        this.animState.update();
        applyWheelieOffset(-1);
        adjustHeight(-1);
        this.applySlopeOffset(-1);
        this.checkFinishStop();
        if (landSmokeActive) {
            this.smokeEmitter.reset();
        }
    }

    // Snaps the bike onto slope tiles below it and handles the landing there.
    public final void checkSlopeCollision() {
        // The slope and both slope flags start cleared on each update, so they stay set only while
        // this method finds slope contact.
        slope = 0;
        onSlope = false;
        onSteepSlope = false;
        this.physics.setFromActor(this, boundsWidth, boundsHeight);
        // Probes 10 pixels above the box's lower edge; only slope tiles, mapped or id-4, go on to
        // the contact test.
        Tile tile = this.world.tileMap.tileAtPixel(this.position.x, this.physics.top - 10);
        tileUnder = tile;
        if (tile != null && (Tile.isMappedTile(tile) || Tile.isId4Tile(tileUnder))) {
            Point3 ground = this.findGroundBelow(this.position.x, this.physics.top - 1);
            // Contact means the body centre lies less than half the animation height above the
            // surface.
            if (position.y > ground.y - this.animState.height() / 2) {
                if (!this.inactive && !this.crashed) {
                    if (!isFlipStart(this.animState.current) && !isFlipHold(this.animState.current)) {
                        // Landing on an edge tile at an angle between 25 and 270, or between -355
                        // and -120, crashes, or is forgiven with forgivingCrashes. An angle of
                        // -100 is fine; 30 is not.
                        if (Tile.isEdgeTile(tileUnder)) {
                            float current = this.angle;
                            if (current > 25.0f && current < 270.0f || current < -120.0f && current > -355.0f) {
                                Log2.printRaw("playerFall8");
                                if (GameConfig.forgivingCrashes) {
                                    speed *= MathUtil.cosDegrees(angle);
                                    playLandingAnim();
                                    crashSliding = false;
                                } else {
                                    this.crash(-1);
                                }
                            }
                        }
                    } else {
                        // Reaching a slope during a flip start or hold always crashes, or is
                        // forgiven with forgivingCrashes.
                        Log2.printRaw("playerFall7");
                        if (GameConfig.forgivingCrashes) {
                            speed *= MathUtil.cosDegrees(angle);
                            playLandingAnim();
                            crashSliding = false;
                        } else {
                            this.crash(1);
                        }
                    }
                    this.position.y = ground.y - this.animState.height() / 2;
                    // If the bike is still rising, as when leaving the slope on a jump, the snap
                    // stands but ground contact is not recorded.
                    if (velocity.y < 0.0f) {
                        return;
                    }
                    onSlope = true;
                    if (Tile.isCoastTile(tileUnder)) {
                        onSteepSlope = true;
                    }
                    // Picks the slope landing pose unless a landing is playing or a gear change is
                    // under way. With stunt held, a trick for the tile plays; a down-30 landing
                    // recovers; any other pose except a recovery turns into nitro start or
                    // touchdown.
                    if (!isLanding(animState.current) && (!isLeanState(animState.current) || layer == targetLayer)) {
                        boolean stuntHeld = world.stuntHeld;
                        if (stuntHeld) {
                            applyTileTrick(tileUnder);
                        } else if (!stuntHeld && isDown30Landing(animState.current)) {
                            playRecovery(animState.current);
                        } else if (!isOtherTrick(animState.current)) {
                            if (isNitroActive()) {
                                if (!isSpecialPose(animState.current)) {
                                    animState.play(GameConfig.animNitroStart, false, 1);
                                }
                            } else if (world.gasHeld) {
                                animState.play(GameConfig.animTouchdown, false, 1);
                            } else {
                                animState.play(GameConfig.animTouchdown, false, 1);
                            }
                        }
                    }
                    // When the bike comes from the air, the graded landing replaces that pose.
                    if (!onGround) {
                        playLandingAnim();
                    }
                } else if (this.crashed) {
                    // A tumbling bike scrapes along the slope. On an edge tile it starts sliding,
                    // and its spin turns negative.
                    Object scrape = GameConfig.soundScrape;
                    if (!GameplaySounds.isPlaying(scrape)) {
                        GameplaySounds.play(scrape);
                    }
                    if (Tile.isEdgeTile(tileUnder)) {
                        crashSliding = true;
                        float spin = crashSpin;
                        if (spin > 0.0f) {
                            crashSpin = -spin;
                        }
                    }
                    this.position.y = ground.y - this.animState.height() / 2;
                } else if (this.inactive) {
                    this.position.y = ground.y - this.animState.height() / 2;
                }
                // Every contact that did not return early ends the jump and sets the ground flags,
                // then the slope and the bounce for the tile.
                this.jumping = false;
                this.onGround = true;
                this.flipStarted = false;
                this.applySlopeDirection(tileUnder);
                this.applyTileBounce(tileUnder);
            }
        }
    }

    /**
     * Restores the ground scroll band to its defaults, both the targets and the current bounds.
     */
    public final void resetVerticalBounds() {
        int low = scrollLowTarget = defaultScrollLow;
        scrollHigh = scrollHighTarget = defaultScrollHigh;
        scrollLow = low;
    }

    /**
     * Uses Game.rechargeSeconds, or GameConfig.defaultRechargeSeconds when that is 0.
     */
    public final void initRechargeTimer() {
        float seconds = Game.rechargeSeconds;
        if (seconds != 0.0f) {
            rechargeTimer = new FrameTimer(seconds);
        } else {
            rechargeTimer = new FrameTimer(GameConfig.defaultRechargeSeconds);
        }
    }

    public final void updateSounds() {
        updateEngineSounds();
    }

    /**
     * Restores normal time: gravity 1 scales all motion by one.
     */
    public void resetTimeScale() {
        gravity = 1.0f;
    }

    // Balance stunt: holding the stunt button tips the bike further until it crashes.
    public final void updateStuntBalance() {
        // Acts only after stuntReady is set. While stunt is held, the tilt grows by
        // stuntBalanceRate per update, and a crash follows at 40, which at a rate of 2 takes 20
        // held updates. When released, the tilt eases back to 0. The bone rotation is written on
        // every update, and is 0 outside a stunt.
        if (stuntReady && isStuntStart(this.animState.current)) {
            float rate = GameConfig.stuntBalanceRate;
            if (world.stuntHeld) {
                float limit = 40;
                if ((this.stuntBalance = MathUtil.moveTowards(stuntBalance, limit, rate)) >= limit) {
                    Log2.printRaw("playerCrash4");
                    this.crashBike();
                }
            } else {
                this.stuntBalance = MathUtil.moveTowards(stuntBalance, 0.0f, rate);
            }
        } else {
            this.stuntBalance = 0.0f;
        }
        balanceBone.setRotation(this.stuntBalance);
    }

    // Keeps the bike inside the horizontal push bounds by scrolling the map instead.
    public final void scrollHorizontally() {
        // With nitro, the bound target is scaleY of boundScale, capped at 10. Without nitro it
        // snaps back to scaleY(10) every 61 updates. pushXBound follows the target at 6 per update
        // when growing and 2 when shrinking.
        if (isNitroActive()) {
            if (++boundScale > 10) {
                boundScale = 10;
            }
            targetPushXBound = Game.scaleY(boundScale);
            boundResetFrames = 0;
        } else if (++boundResetFrames > 60) {
            boundScale = 10;
            targetPushXBound = Game.scaleY(10);
            boundResetFrames = 0;
        }
        int target = targetPushXBound;
        float bound = pushXBound;
        if (target >= bound) {
            pushXBound = MathUtil.moveTowards(bound, target, 6.0f);
        } else if (target < bound) {
            pushXBound = MathUtil.moveTowards(bound, target, 2.0f);
        }
        scrollShiftX = 0;
        if (LevelSettings.finished) {
            return;
        }
        float x = this.position.x;
        // Past the right bound, while the map can still scroll right, the overshoot becomes a map
        // scroll and the bike goes back to the bound, so bound 120 and x 135 scroll the map by 15.
        // The background shifts by speed / 1.5, truncated, and not at all when speed truncates to
        // 0.
        if (x > pushXBound) {
            TileMap map = world.tileMap;
            if (map.scrollX < map.pixelWidth - GameManager.screenWidth) {
                float current = speed;
                int parallax = (int) (current / 1.5f);
                if ((int) current != 0) {
                    world.background.shift(parallax);
                }
                float right = pushXBound;
                int shift = scrollShiftX = (int) (this.position.x - right);
                this.position.x = right;
                world.tileMap.scroll(shift, 0.0f);
                return;
            }
        }
        // Below the left bound, while the map is scrolled and the bike is moving, the negative
        // overshoot scrolls the map back, and the background shifts by half the speed.
        if (x < pushXBase) {
            if (world.tileMap.scrollX > 0) {
                float current = speed;
                if ((int) current != 0) {
                    int parallax = (int) current / 2;
                    if ((int) current != 0) {
                        world.background.shift(parallax);
                    }
                    int left = pushXBase;
                    int shift = scrollShiftX = (int) (this.position.x - left);
                    this.position.x = left;
                    world.tileMap.scroll(shift, 0.0f);
                }
            }
        }
    }

    /**
     * Restarts the engine sound on a press: low rev at speed 0 to 12, otherwise high rev unless
     * low rev is still playing. Releases, and presses while crashed or fallen, change nothing.
     */
    public final void onAccelerate(boolean pressed) {
        if (!inactive && !crashed && pressed) {
            float current = speed;
            if (current >= 0.0f && current <= 12.0f) {
                stopDriveSounds();
                GameplaySounds.play(GameConfig.soundLowRev);
                lowRevPlaying = true;
            } else if (!GameplaySounds.isPlaying(GameConfig.soundLowRev)) {
                clearInputs();
                GameplaySounds.play(GameConfig.soundHighRev);
                highRevPlaying = true;
            }
        }
    }

    /**
     * On each update, turns both wheels backwards by 2.2 degrees per whole unit of velocity.x, for
     * example -22 at velocity 10. Each wheel wraps back to 0 past -360.
     */
    public final void rotateWheels() {
        float front = frontWheelRotation;
        float vx = velocity.x;
        float newFront = frontWheelRotation = front - (int) vx * 2.2f;
        float newRear = rearWheelRotation -= (int) vx * 2.2f;
        if (newFront < -360.0f) {
            frontWheelRotation = 0.0f;
        }
        if (newRear < -360.0f) {
            rearWheelRotation = 0.0f;
        }
        if ((int) vx == 0) {
            frontWheelBone.setRotation(0.0f);
            rearWheelBone.setRotation(0.0f);
        }
        frontWheelBone.setRotation(frontWheelRotation);
        rearWheelBone.setRotation(rearWheelRotation);
    }

    // Keeps the bike inside the vertical scroll bounds by scrolling the map instead.
    public final void scrollVertically() {
        scrollShiftY = 0.0f;
        // In the air the band moves to scaleX(20) to scaleX(30), and on the ground back to
        // scaleX(80) to scaleX(100); each bound steps 4 per update.
        if (!onGround) {
            scrollLowTarget = Game.scaleX(20.0f);
            int high = scrollHighTarget = Game.scaleX(30.0f);
            float current = scrollHigh;
            float step = 4;
            scrollHigh = (int) MathUtil.moveTowards(current, high, step);
            scrollLow = (int) MathUtil.moveTowards(scrollLow, scrollLowTarget, step);
        } else {
            scrollLowTarget = Game.scaleX(80.0f);
            int high = scrollHighTarget = Game.scaleX(100.0f);
            float current = scrollHigh;
            float step = 4;
            scrollHigh = (int) MathUtil.moveTowards(current, high, step);
            scrollLow = (int) MathUtil.moveTowards(scrollLow, scrollLowTarget, step);
        }
        float y = position.y;
        int high = scrollHigh;
        // When y passes the high edge, the overshoot scrolls the map and background down until the
        // map's bottom is reached. When y falls under the low edge, they scroll up with no limit
        // check. Either way the bike is pinned to the edge it crossed.
        if (y > high) {
            TileMap map = world.tileMap;
            if (map.scrollY < map.pixelHeight - GameManager.screenHeight) {
                float shift = scrollShiftY = (int) (y - high);
                position.y = high;
                world.background.scroll(shift, GameScreen.zoom);
                world.tileMap.scroll(0.0f, scrollShiftY);
                return;
            }
        }
        int low = scrollLow;
        if (y < low) {
            float shift = scrollShiftY = (int) (y - low);
            position.y = low;
            world.background.scroll(shift, GameScreen.zoom);
            world.tileMap.scroll(0.0f, scrollShiftY);
        }
    }

    /**
     * Plays the high rev and the nitro start pose, unless a nitro pose is already playing. It
     * changes neither world.nitroActive nor the tank.
     */
    public void startNitro() {
        if (!inactive && !crashed) {
            int current = animState.current;
            int nitroStart = GameConfig.animNitroStart;
            if (current != nitroStart && current != GameConfig.animNitro) {
                clearInputs();
                playHighRev();
                animState.play(nitroStart, false, 1);
            }
        }
    }

    /**
     * Handles a gas press. The sound updates first, even in the air. On the ground, in a pose
     * canAccelerate allows, speed grows by amount plus accelerationBonus and is clamped to
     * currentSkinSpeed, so 12 plus 1.5 gives 13.5. The start pose becomes push, with speed then
     * set to 5 by setTrickPoints; stop becomes stop-resume; ride restarts. Push, touchdown,
     * stop-resume, stunt starts and trick landings keep playing.
     */
    public void accelerate(float amount, boolean pressed) {
        onAccelerate(pressed);
        if (onGround && canAccelerate()) {
            targetSpeed = 0;
            speed += amount + accelerationBonus;
            int current = this.animState.current;
            int push = GameConfig.animPush;
            if (current != push && current != GameConfig.animTouchdown) {
                int stopResume = GameConfig.animStopResume;
                if (current != stopResume && !isStuntStart(current) && !isTrickState(this.animState.current)) {
                    int now = this.animState.current;
                    if (now == GameConfig.animStart) {
                        setTrickPoints(5);
                        this.animState.play(push, false, 1);
                    } else if (now == GameConfig.animStop) {
                        this.animState.play(stopResume, false, 1);
                    } else {
                        this.animState.play(GameConfig.animRide, false, 1);
                    }
                }
            }
            float value = speed;
            int max = currentSkinSpeed;
            if (value > max) {
                speed = max;
            }
        }
    }

    /**
     * Same format as showStuntText: two truncated decimals and a +reward line, with the effect at
     * scale 0.7 from a reward of 5.
     */
    public final void showAirtime(float time, int reward) {
        airTimeText = "Airtime: " + (int) (time * 100.0f) / 100.0f;
        airRewardText = "+" + reward + "*";
        if (reward >= 5) {
            VfxEffect.obtain(VfxEffect.airTimeId, GameManager.screenWidth / 2, GameManager.screenHeight / 2, false, 1, 0, 0.7f, null, this);
        }
    }

    /**
     * Loads the chosen skin into the statics, wraps it in a new animation and caches its bones.
     */
    public void loadAnimation() {
        loadCurrentSkin();
        this.animState = new RiderAnimation(this, new SpineActor(null, skinAtlas, skinData));
        initBones();
    }

    /**
     * The gas step is 1.5 up to speed 12 and 2.1 above it.
     */
    public void pressGas(boolean pressed) {
        if (speed <= 12.0f) {
            accelerate(1.5f, pressed);
        } else {
            accelerate(2.1f, pressed);
        }
    }

    public final void updateShadowSlot() {
        if (this.shadowSlot == null) {
            return;
        }

        if (this.onGround) {
            if (!this.crashed) {
                this.shadowSlot.setAttachment(this.shadowAttachment);
                return;
            }
        }

        this.shadowSlot.setAttachment(null);
    }

    /**
     * Works like loadAnimation but for the given skin. The new animation replaces the old one, and
     * initBones refreshes every cached bone.
     */
    public void changeSkin(Skin skin) {
        loadSkin(skin);
        this.animState = new RiderAnimation(this, new SpineActor(null, skinAtlas, skinData));
        initBones();
    }

    // Holding gas or stunt for longer than the stall limit gives an extra push.
    public final void updateStall() {
        // Releasing both buttons restarts the count. With stallLimit 6, holding fires on the 7th
        // update and then every 7 updates after that. It passes pressed as false, so no engine
        // sound restarts.
        if (!world.gasHeld && !world.stuntHeld) {
            gasHoldFrames = 0;
        } else {
            gasHoldFrames++;
        }
        if (gasHoldFrames > stallLimit) {
            pressGas(false);
            gasHoldFrames = 0;
        }
    }

    /**
     * Checks the tile just below the box at x, and one and two tiles behind it; any slope tile
     * plays the slope fall. Otherwise the alternate or normal fall plays, depending on
     * altFallAnim.
     */
    public final void playFallAnim() {
        for (int i = 0; i < 3; i++) {
            Tile tile = world.tileMap.tileAtPixel(position.x - TileMap.tileSize * i, this.physics.top + 10);
            if (Tile.isMappedTile(tile) || Tile.isId4Tile(tile)) {
                animState.play(GameConfig.animFallSlope, false, 1);
                return;
            }
        }
        if (altFallAnim) {
            animState.play(GameConfig.animFallAlt, false, 1);
        } else {
            animState.play(GameConfig.animFall, false, 1);
        }
    }

    /**
     * Jumps straight to the starting gear's offset without easing: adds it to y and sets layer.
     */
    public final void initHeight() {
        updateHeightTarget();
        float offset = this.heightOffset = this.targetHeightOffset;
        this.layer = this.targetLayer;
        this.position.y += offset;
    }

    // Applies gravity and resolves contact with flat ground tiles.
    public final void applyGravity() {
        gravityStep:
        {
            // Healthy bikes get gravity × 0.4 per update, or × 0.7 after a ramp launch. When
            // falling in a flip, the first 17 updates use × 0.1 for hang time. Crashed or fallen
            // bikes get a fixed 0.5.
            if (!inactive && !crashed) {
                if (isFlipping(this.animState.current)) {
                    float vy = velocity.y;
                    if (vy >= 0.0f) {
                        if (++flipFrames < 18) {
                            velocity.y = vy + gravity * 0.1f;
                            break gravityStep;
                        }
                        velocity.y = vy + gravity * 0.4f;
                        break gravityStep;
                    }
                }
                if (rampLaunched) {
                    this.velocity.y += gravity * 0.7f;
                } else {
                    this.velocity.y += gravity * 0.4f;
                }
            } else {
                this.velocity.y += 0.5f;
            }
        }
        // Fall speed is capped at 12 per update.
        if (velocity.y > 12.0f) {
            velocity.y = 12.0f;
        }
        if (this.onGround && onSteepSlope && velocity.y > 0.0f) {
            float current = speed;
            int max = currentSkinSpeed;
            if (current > max - 1 && current < max) {
                velocity.y = 50.0f;
            }
        }
        // Looks half of velocity.y beyond the box's lower edge.
        tileBelow = world.tileMap.tileAtPixel(position.x, this.physics.top + velocity.y / 2.0f);
        // A flip start or hold that meets solid flat ground crashes: into a fall on flat ground,
        // into a tumble otherwise. forgivingCrashes turns either one into a landing at reduced
        // speed.
        if ((isFlipStart(this.animState.current) || isFlipHold(this.animState.current)) && !Tile.isPassable(tileBelow) && !Tile.isMappedTile(tileBelow) && !Tile.isGap(tileBelow) && !Tile.isId4Tile(tileBelow)) {
            if (this.onGround && !onSlope) {
                Log2.printRaw("playerCrash1");
                if (GameConfig.forgivingCrashes) {
                    speed *= MathUtil.cosDegrees(angle);
                    playLandingAnim();
                    crashSliding = false;
                } else {
                    crashBike();
                }
            } else {
                Log2.printRaw("playerfall4");
                if (GameConfig.forgivingCrashes) {
                    speed *= MathUtil.cosDegrees(angle);
                    playLandingAnim();
                    crashSliding = false;
                } else {
                    crash(1);
                }
            }
        }
        if (this.onGround) {
            jumping = false;
            rampLaunched = false;
        }
        // With nothing solid below, the bike is airborne and falls. A nitro pose without nitro, or
        // a gear change, turns into touchdown.
        if (Tile.isPassable(tileBelow)) {
            this.onGround = false;
            int current = this.animState.current;
            if (current == GameConfig.animNitro && !world.nitroActive || isLeanState(current)) {
                this.animState.play(GameConfig.animTouchdown, false, 1);
            }
            position.y += this.velocity.y * gravity;
        } else if (!Tile.isMappedTile(tileBelow) && !Tile.isId4Tile(tileBelow)) {
            if (Tile.isGround(tileBelow)) {
                if (!inactive && !crashed) {
                    boolean grounded = this.onGround;
                    if (!grounded) {
                        float current = angle;
                        // Landing at more than 80 degrees either way crashes the bike, or is
                        // forgiven with forgivingCrashes.
                        if (current > 80.0f && current < 270.0f || current < -80.0f && current > -270.0f) {
                            if (grounded && !onSlope) {
                                Log2.printRaw("playerCrash2");
                                if (GameConfig.forgivingCrashes) {
                                    speed *= MathUtil.cosDegrees(angle);
                                    playLandingAnim();
                                    crashSliding = false;
                                } else {
                                    crashBike();
                                }
                            } else {
                                Log2.printRaw("playerFall5");
                                if (GameConfig.forgivingCrashes) {
                                    speed = Math.abs(speed * MathUtil.cosDegrees(angle));
                                    playLandingAnim();
                                    crashSliding = false;
                                } else {
                                    crash(1);
                                }
                            }
                        }
                    }
                    // If the pose may be replaced, touchdown settles, and a landing from the air
                    // is graded with speed scaled by cos(angle). A stunt released after
                    // stuntReady, with balance back at 0, ends. A gear change waits for its button
                    // to be released, and anything else rides.
                    if (!keepsCurrentAnim()) {
                        if (isTouchingDown()) {
                            this.animState.play(GameConfig.animSettle, false, 1);
                        } else if (!this.onGround) {
                            speed *= MathUtil.cosDegrees(angle);
                            playLandingAnim();
                        } else if (isStuntStart(this.animState.current) && !world.stuntHeld) {
                            if (stuntReady && !isStuntEnd(this.animState.current) && stuntBalance == 0.0f) {
                                endStunt(this.animState.current);
                            }
                        } else {
                            int current = this.animState.current;
                            if (current == GameConfig.animGearUp || current == GameConfig.animGearDown) {
                                if (!world.shiftUpHeld && !world.shiftDownHeld) {
                                    this.animState.play(GameConfig.animRide, false, -1);
                                }
                            } else {
                                this.animState.play(GameConfig.animRide, false, -1);
                            }
                        }
                    }
                    // A jump, flip end, extra air pose or nitro pose falling onto flat ground also
                    // plays the graded landing.
                    if (!this.onGround && this.velocity.y > 0.0f) {
                        int current = this.animState.current;
                        if (current == GameConfig.animJump || isFlipEnd(current) || isExtraAirState(this.animState.current) || isSpecialPose(this.animState.current)) {
                            speed *= MathUtil.cosDegrees(angle);
                            playLandingAnim();
                        }
                    }
                } else if (crashed) {
                    Object scrape = GameConfig.soundScrape;
                    if (GameplaySounds.isPlaying(scrape)) {
                        GameplaySounds.stop(scrape);
                    }
                    if (this.onGround && !onSlope) {
                        crashBike();
                        crashSliding = false;
                    } else {
                        Log2.printRaw("playerFall6");
                        crash(1);
                    }
                }
                // Snaps the body onto the tile: y becomes the tile's y minus half the box height.
                this.onGround = true;
                rampLaunched = false;
                flipStarted = false;
                this.physics.setFromActor(this, boundsWidth, boundsHeight);
                position.y = tileBelow.position.y - this.physics.getHeight() / 2;
            } else if (Tile.isFallThrough(tileBelow)) {
                position.y += this.velocity.y * gravity;
            }
        } else {
            position.y += this.velocity.y * gravity;
        }
        // Marks that the bike has been airborne, which activate needs before it starts a flip.
        if (Tile.isPassable(tileBelow)) {
            leftGround = true;
        }
        this.physics.setFromActor(this, boundsWidth, boundsHeight);
    }

    /**
     * Sets the gear at once, like initHeight: the offset, layer and y change without easing.
     */
    public void setGear(int gear) {
        this.targetLayer = gear;
        updateHeightTarget();
        float offset = targetHeightOffset;
        heightOffset = offset;
        if (offset == offset) {
            layer = this.targetLayer;
        }
        position.y += offset;
    }

    /**
     * Sets the slope from the tile family: stripe 30, coast 45, ridge -30, valley -45. Other tiles
     * leave the 0 that checkSlopeCollision set.
     */
    public void applySlopeDirection(Tile tile) {
        if (Tile.isStripeTile(tile)) {
            this.slope = 30;
        } else if (Tile.isCoastTile(tile)) {
            this.slope = 45;
        } else if (Tile.isRidgeTile(tile)) {
            this.slope = -30;
        } else if (Tile.isValleyTile(tile)) {
            this.slope = -45;
        }
    }

    /**
     * Skin ids. The ordinal decides the skeleton format, binary below SKIN_6 and JSON from SKIN_6
     * on, and the name gives the asset folder.
     */
    public enum Skin {
        SKIN_0, SKIN_1, SKIN_2, SKIN_3, SKIN_4,
        SKIN_5, SKIN_6, SKIN_7, SKIN_8, SKIN_9,
        SKIN_10, SKIN_11, SKIN_12, SKIN_13, SKIN_14,
        SKIN_15, SKIN_16, SKIN_17, SKIN_18, SKIN_19,
        SKIN_20, SKIN_21, SKIN_22, SKIN_23, SKIN_24,
        SKIN_25, SKIN_26, SKIN_27, SKIN_28, SKIN_29,
        SKIN_30, SKIN_31, SKIN_32, SKIN_33, SKIN_34,
        SKIN_35
    }
}
