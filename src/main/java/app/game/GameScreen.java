package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.Listener2;
import app.core.Log2;
import app.core.ObjectList;
import app.core.Settings2;
import app.gameplay.BoosterButton;
import app.gameplay.PowerUpConfig;
import game.BitmapFont;
import game.CountdownTimer;
import game.EntityManager;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import game.Rectangle;
import game.SceneNode;
import game.ScrollingBackground;
import game.SpriteActor;
import game.TileMap;

/**
 * The play screen (scene 200). It owns the level (tile map, background, rider and walls through
 * EntityManager), the HUD and the pause, save-me, game-over and level-clear overlays.
 * <p>
 * screenState: 400 riding, 401 paused, 402 game over (the save-me offer first, while one is
 * left), 403 level cleared, 404 booster panel before a career race, 1111 leaving the screen.
 * gameMode: 601 career, 602 survival.
 * <p>
 * Keys arrive as GameApp's button codes: 117 (right) gas, 116 (left) lean back, 114 (up) and 115
 * (down) shift the gear up and down, 150 (A, remote menu) stunt, 151 (S, fast forward) nitro,
 * 155 (K, play/pause, pad R1) time freeze, 154 (J, rewind, pad L1) buys a nitrous bar, 118 (enter,
 * centre) select in the overlays; BACK pauses. While riding, the
 * remote's D-pad is remapped by the input mappers onto the same codes. Touch: the pause button
 * pauses, the right half of the screen is gas, the left half is the stunt button.
 * <p>
 * A map is read from Levels/&lt;name&gt;.txt (comma-separated tile ids, row by row), its size from
 * Levels/&lt;name&gt;.size ("columns,rows"): Levels/&lt;level&gt; if the level has its own, else
 * Levels/career; survival rides Levels/survival and starts it over before its end.
 */
public class GameScreen extends SceneNode implements Listener2 {

    public static final int STATE_PLAYING = 400;
    public static final int STATE_PAUSED = 401;
    public static final int STATE_GAME_OVER = 402;
    public static final int STATE_LEVEL_CLEAR = 403;
    /** Before the race: the booster panel is up and the rider waits at the start point. */
    public static final int STATE_BOOSTERS = 404;
    public static final int STATE_LEAVING = 1111;

    public static final int MODE_CAREER = 601;
    public static final int MODE_SURVIVAL = 602;

    public static final int KEY_SHIFT_UP = 114;
    public static final int KEY_SHIFT_DOWN = 115;
    public static final int KEY_LEAN_BACK = 116;
    public static final int KEY_GAS = 117;
    public static final int KEY_SELECT = 118;
    public static final int KEY_STUNT = 150;
    public static final int KEY_NITRO = 151;
    public static final int KEY_BUY_NITROUS = 154;
    public static final int KEY_FREEZE_TIME = 155;

    /** Pause menu entries, in key-navigation order. */
    public static final int PAUSE_RESUME = 0, PAUSE_RESTART = 1, PAUSE_QUIT = 2, PAUSE_MUSIC = 3,
            PAUSE_SFX = 4, PAUSE_VIBRATE = 5;
    /** Game-over entries. */
    public static final int OVER_RESTART = 0, OVER_QUIT = 1;
    /** Survival's game-over "show rank": the hi-scores (207), where the best score is posted. */
    public static final int OVER_RANK = 2;
    /** Level-clear entries. */
    public static final int CLEAR_NEXT = 0, CLEAR_RESTART = 1, CLEAR_QUIT = 2;

    /** Save-me offers per run. */
    public static final int SAVE_ME_OFFERS = 1;
    /** The story's last level: the level select holds sixty (LevelSelectScreen.initLevelButtons). */
    public static final int LAST_LEVEL = 60;
    /** The level-1 hints, in the order of the level's hint markers (Levels/1). */
    public static final String[] HINTS = {"Hold gas to ride", "Shift gears up and down",
            "Lean back and forth in the air", "Hold stunt over the bumps", "Fire nitro for a boost"};
    /** The gear hint, shown until the first upshift (gearTutorialDone). */
    public static final int HINT_GEAR = 1;
    /** The crash message, shown once after a crash into a bump (hitWall). */
    public static final String CRASH_MESSAGE = HINTS[3];

    /** Seconds a save-me revive puts on an expired career clock. */
    public static final float SAVE_ME_SECONDS = 20.0f;

    /** The running play screen, or null outside scene 200. */
    public static GameScreen instance;
    /** 601 career, 602 survival. */
    public static int gameMode = MODE_CAREER;
    /** Level clock (career): frames up to the time allowed to reach the next checkpoint. */
    public static FrameTimer defaultScale = new FrameTimer(LevelSettings.goldThreshold);
    /** Survival booster timer, started by TileMap when the bonus marker comes into view. */
    public static CountdownTimer boosterTimer = new CountdownTimer(10.0f);
    public static int attemptCount;
    public static int lastAttemptId = -1;
    public static float cameraZoomX = 1.0f;
    public static float cameraZoomY = 1.0f;
    public static float zoom = 1.0f;
    public static float timeScale = 1.0f;
    public static boolean tiltControls;
    public static boolean paused;
    public static boolean paused2;
    public static boolean gameOver;
    public static boolean showGameOver;
    public static boolean exitRequested;
    public static boolean arrowsHidden = true;
    public static String bestTimeEasy = "00:00";
    public static String bestTimeMedium = "00:00";
    public static String bestTimeHard = "00:00";
    public static HudPopup trickPopup = new HudPopup();

    public Rider player;
    public int screenState = STATE_PLAYING;
    public Wall[] walls = new Wall[0];
    /** The value-pack offer shown over the save-me screen when coins run short (null if none). */
    public SaveMeValuePackPopup levelClearMenu;
    public TimeBonus achievementTracker;
    public LivesDisplay livesDisplay;
    /** Career lives bar, while Game.bikeLocked makes lives count. */
    public HealthBar healthBar;
    public TileMap tileMap;
    public ScrollingBackground background;
    public EntityManager entities;
    public SaveMeScreen saveMe;
    /** The skin booster panel before a career race. */
    public BoosterPanel boosterPanel;
    /** HUD power-up buttons, one per enabled gameplay power-up of the booster config. */
    public ObjectList powerUpButtons = new ObjectList();
    public Missile missile;
    public boolean stuntHeld;
    public boolean gasHeld;
    public boolean nitroActive;
    public boolean tutorialDone;
    public boolean playerCrashed;
    public boolean finished;
    public boolean shaking;
    public boolean layoutDone;
    public boolean hitWall;
    public boolean hitRamp;
    public int extraCount;
    public int comboCount;
    public boolean hudFrozen;
    public boolean hudHidden;
    public boolean finishReached;
    public boolean gearTutorialDone;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean shiftUpHeld;
    public boolean shiftDownHeld;
    public double tiltInput;
    public boolean alive;
    public boolean bossAlive;
    public boolean bossPhase;
    /** The camera's view in world units; the background scrolls by its height. */
    public Rectangle cameraPos2 = new Rectangle(0.0f, 0.0f, GameManager.screenWidth, GameManager.screenHeight);

    /** Score of this run: distance in tiles plus stunt points (survival), stunt points (career). */
    public int score;
    public int stuntPoints;
    /** Survival: tiles ridden on earlier passes over the track. */
    public int lapDistance;
    public int crashes;
    public int saveMeOffers;
    public int coinsAtStart;
    public int coinsEarned;
    /** Frames ridden in this run, the level time shown on the clear screen. */
    public int rideFrames;
    /** Stars (1 to 3) of the last clear, and whether its time was a new best. */
    public int stars;
    public boolean newBest;
    /** Key-navigation cursor in the open overlay. */
    public int selection;
    public String message;
    public int messageFrames;
    public int hintIndex;
    public int mapColumns;
    public int mapRows;

    public GameScreen() {
        index = 200;
        instance = this;
        paused = false;
        gameOver = false;
        showGameOver = false;
        exitRequested = false;
        loadLevel();
        resetLevel();
    }

    /** A short on-screen popup (trick name, "GO"), visible for a fixed number of frames. */
    public static class HudPopup {
        public int framesLeft;
        public String text;

        /** The start signal: the rider has pushed off. */
        public void show() {
            show("GO!");
        }

        public void show(String text) {
            this.text = text;
            framesLeft = 60;
        }

        public boolean isVisible() {
            return framesLeft > 0;
        }

        public void update() {
            if (framesLeft > 0) {
                framesLeft--;
            }
        }
    }

    // ------------------------------------------------------------------ level

    /**
     * The map of the ride: the survival track, a level's own map when there is one, else the
     * career track every level shares (levels differ by their LevelSettings tuning and laps).
     */
    public static String mapPath() {
        if (gameMode == MODE_SURVIVAL) {
            return "Levels/survival";
        }
        String own = "Levels/" + LevelSettings.level;
        return Gdx.files.internal(own + ".txt").exists() ? own : "Levels/career";
    }

    /**
     * Builds the level: gameplay sounds and art, the tile map and background, the rider and the
     * three walls (EntityManager), the HUD pieces.
     */
    public void loadLevel() {
        GameplaySounds.resetAndLoad();
        GameAssets.loadGameplayAssets();
        // The tile id tables with the slope height maps are loaded once. The tile sheet and the
        // skeletons of the objects that markers spawn (pickups, checkpoints, effects) are loaded
        // per screen, since AssetRegistry disposes textures and atlases at every scene change.
        if (Tile.tileMaps == null) {
            try {
                Tile.loadTables();
            } catch (IOException e) {
                throw new IllegalStateException("tile tables", e);
            }
        }
        GameAssets.loadTileMap();
        GameAssets.loadGameObjectSkeletons();
        String path = mapPath();
        String[] size = Gdx.files.internal(path + ".size").readString().trim().split("\\s*,\\s*");
        mapColumns = Integer.parseInt(size[0]);
        mapRows = Integer.parseInt(size[1]);
        tileMap = new TileMap(this, mapColumns, mapRows);
        try {
            tileMap.loadMap(path + ".txt");
        } catch (IOException e) {
            throw new IllegalStateException("level map " + path, e);
        }
        // The textures of the marker objects this map places (start, lap and finish gates,
        // bumpers ...).
        GameAssets.loadLevelTextures(tileMap.collectTileIds());
        background = LevelSettings.createBackground(this);
        entities = new EntityManager(this);
        walls = entities.wallArray;
        entities.resetPending();
        // The timer effect (checkpoint times, a save-me's added time) needs the VFX skeleton, which
        // paid builds do not load with the game objects: it shows with the checkpoints.
        if (Game.rewardClaimed && GameAssets.vfxSkeleton == null) {
            GameAssets.loadVfxSkeleton();
        }
        achievementTracker = GameAssets.vfxSkeleton != null ? new TimeBonus() : null;
        livesDisplay = new LivesDisplay();
        if (gameMode == MODE_CAREER && Game.bikeLocked) {
            healthBar = new HealthBar(player);
        }
        ObjectList entries = app.gameplay.GameConfig.getPowerUps().entries;
        for (int i = 0; entries != null && i < entries.size(); i++) {
            PowerUpConfig.PowerUpEntry entry = (PowerUpConfig.PowerUpEntry) entries.get(i);
            if (entry.enabled) {
                Point3 anchor = new Point3(GameManager.screenWidth - Game.scaleY(8),
                        Game.scaleX(30) + powerUpButtons.size() * Game.scaleX(18));
                powerUpButtons.add(new BoosterButton(entry, anchor, this, powerUpButtons.size()));
            }
        }
    }

    /**
     * Starts the run over on the loaded level: round counters, map scroll and markers, the rider,
     * the clock, score and coins. Anything spawned from markers is dropped.
     */
    public void resetLevel() {
        saveBestScore();
        screenState = STATE_PLAYING;
        if (ParticleField.instance != null) {
            ParticleField.instance.setActive(false);
        }
        paused = false;
        gameOver = false;
        showGameOver = false;
        saveMe = null;
        levelClearMenu = null;
        selection = 0;
        LevelSettings.resetRound();
        Checkpoint.checkpointIndex = 0;
        stuntHeld = gasHeld = nitroActive = false;
        leftPressed = rightPressed = shiftUpHeld = shiftDownHeld = false;
        playerCrashed = false;
        hudHidden = false;
        score = 0;
        stuntPoints = 0;
        lapDistance = 0;
        crashes = 0;
        saveMeOffers = 0;
        rideFrames = 0;
        stars = 0;
        newBest = false;
        coinsAtStart = Wallet.getBalance();
        coinsEarned = 0;
        tileMap.clearVisited();
        tileMap.scrollX = 0;
        tileMap.scrollY = 0;
        EntityManager.updateAll();
        for (int i = 0; i < walls.length; i++) {
            walls[i].park();
        }
        player.position.x = TileMap.tileSize * 2;
        player.position.y = 0;
        player.resetState();
        defaultScale = new FrameTimer(LevelSettings.goldThreshold);
        defaultScale.start();
        player.rechargeTimer.stop();
        missile = null;
        livesDisplay.shown = -1;
        livesDisplay.refresh();
        if (healthBar != null) {
            healthBar.resetHealth();
        }
        trickPopup.framesLeft = 0;
        hintIndex = 0;
        gearTutorialDone = false;
        boosterPanel = null;
        // Every career race starts behind the booster panel; Game.unlimitedLevels only picks
        // "buy" or "watch ad" on its boxes (BoosterPanel.update, onRelease).
        if (gameMode == MODE_CAREER) {
            screenState = STATE_BOOSTERS;
            player.animState.play(GameConfig.startPointAnim, false, -1);
            exitRequested = false;
            boosterPanel = new BoosterPanel(this);
            boosterPanel.playIn();
        }
    }

    /** The booster panel's "skip": the panel leaves and the rider sets off. */
    public void skipBoosters() {
        if (boosterPanel != null) {
            boosterPanel.animation.setCell(BoosterPanel.ANIM_OUT, false, 1);
            player.initAnim();
        }
    }

    /**
     * A bought power-up button: nitro fills the tank and fires it, freeze is the time freeze
     * (freezeTime), a missile flies at the nearest standing wall ahead.
     */
    public void activatePowerUp(PowerUpConfig.PowerUpEntry entry) {
        String powerUp = entry.powerUp;
        if (powerUp.contains("nitro")) {
            player.nitro = Rider.nitroLimit;
            nitroActive = true;
            player.startNitro();
        } else if (powerUp.contains("freeze")) {
            freezeTime();
        } else if (powerUp.contains("missile")) {
            Wall target = null;
            for (int i = 0; i < walls.length; i++) {
                Wall wall = walls[i];
                if (wall.active && !wall.crashed && wall.position.x > player.position.x
                        && (target == null || wall.position.x < target.position.x)) {
                    target = wall;
                }
            }
            if (target != null) {
                missile = new Missile(this, target);
                EntityManager.allObjects.add(missile);
            }
        }
    }

    /**
     * The time freeze (key 155: the remote's play/pause, the pad's R1; the HUD's freeze button):
     * while one of the time freezes bought (GameConfig.score) is left, the rider's recharge timer
     * runs, which holds the clock and spends one freeze when it ends (Rider.updateTimers).
     */
    public void freezeTime() {
        if (GameConfig.score > 0 && !player.rechargeTimer.isRunning()) {
            player.rechargeTimer.start();
        }
    }

    /**
     * Key 154 (the remote's rewind, the pad's L1): buys one nitrous bar for the configured price
     * (GameConfig.maxSpeed, "PRICE_FOR_ONE_NITROUS_BAR"): a full tank, counted as one nitro charge
     * that the emptied tank uses up (Rider.drainNitro).
     */
    public void buyNitrous() {
        if (!Wallet.canAfford(GameConfig.maxSpeed)) {
            showNotEnoughMedals();
            return;
        }
        Wallet.spend(GameConfig.maxSpeed);
        coinsAtStart -= GameConfig.maxSpeed;
        GameAnalytics.sendCurrencySinkEvent("Nitrous", GameConfig.maxSpeed);
        GameConfig.coinCount++;
        player.nitro = Rider.nitroLimit;
    }

    public static void resetStatics() {
        instance = null;
        gameMode = MODE_CAREER;
        paused = false;
        paused2 = false;
        gameOver = false;
        showGameOver = false;
        exitRequested = false;
        timeScale = 1.0f;
        zoom = 1.0f;
    }

    /** A new game session: the attempt counter starts over. */
    public static void resetCounters() {
        attemptCount = 0;
        lastAttemptId = -1;
    }

    /** The ten progress digits of the save chunk holding the given level ("s" + level / 10). */
    public static String getSaveChunk(int level) {
        int start = level / 10 * 10;
        StringBuilder log = LevelSettings.log;
        StringBuilder chunk = new StringBuilder();
        for (int i = start; i < start + 10; i++) {
            chunk.append(log != null && i < log.length() ? log.charAt(i) : '0');
        }
        return chunk.toString();
    }

    /** Writes every chunk of the level progress log. */
    public static void writeSaveData() {
        if (LevelSettings.log == null) {
            return;
        }
        for (int level = 0; level < LevelSettings.log.length(); level += 10) {
            Settings2.putString("s" + (level / 10), getSaveChunk(level));
        }
    }

    // ------------------------------------------------------------------ rules

    /**
     * The level is cleared (career): stars from the crashes, the best time, the coins picked up,
     * and the next level unlocked and saved. Survival has no finish.
     */
    public void finishLevel() {
        if (screenState == STATE_LEVEL_CLEAR) {
            return;
        }
        screenState = STATE_LEVEL_CLEAR;
        selection = CLEAR_NEXT;
        // The clear screen's art: loadGameplayAssets only measured it and let it go.
        if (app.gameplay.GameConfig.getCoinMultiplier().hasPowerUps()) {
            GameAssets.loadNewClearScreen();
        } else {
            GameAssets.loadClearScreen();
        }
        gasHeld = stuntHeld = nitroActive = false;
        GameplaySounds.stopAll();
        GameplaySounds.playIfIdle(GameConfig.stageClearSound);
        int level = LevelSettings.level;
        stars = crashes == 0 ? 3 : crashes == 1 ? 2 : 1;
        coinsEarned = Wallet.getBalance() - coinsAtStart;
        int seconds = rideFrames / 60;
        String best = Settings2.getStringOr(level + "t", null);
        newBest = best == null || seconds < Integer.parseInt(best);
        if (newBest) {
            Settings2.putString(level + "t", "" + seconds);
            LevelSettings.targetTime = seconds;
        }
        if (LevelSettings.log != null && level < LevelSettings.log.length()) {
            char old = LevelSettings.log.charAt(level);
            if (old == '0' || old == '4' || old - '0' < stars) {
                LevelSettings.log.setCharAt(level, (char) ('0' + stars));
            }
            int next = level + 1;
            if (next < LevelSettings.log.length() && LevelSettings.log.charAt(next) == '0') {
                LevelSettings.log.setCharAt(next, '4');
            }
        }
        if (LevelSettings.score <= level) {
            LevelSettings.score = level + 1;
            Settings2.putString("lastCompletedLevel", "" + LevelSettings.score);
        }
        if (Game.lastUnlockLevel < level + 1) {
            Game.saveLastUnlockLevel(level + 1);
        }
        writeSaveData();
        Progress.completedCount++;
        GameAnalytics.sendLevelClearEvent(false);
    }

    /** The rider stopped after the finish line with no cleared level yet: clear it now. */
    public void onFinishStop() {
        finishLevel();
    }

    /** The alternate finish of a level: the same rules as finishLevel. */
    public void finishLevelAlternate() {
        finishLevel();
    }

    /**
     * The run is lost: the save-me offer comes first while one is left, then the game-over screen
     * with the score. Survival keeps its best score.
     */
    public void showGameOverDialog() {
        if (screenState == STATE_GAME_OVER) {
            return;
        }
        screenState = STATE_GAME_OVER;
        gasHeld = stuntHeld = nitroActive = false;
        selection = OVER_RESTART;
        if (saveMeOffers < SAVE_ME_OFFERS) {
            saveMeOffers++;
            coinsEarned = Wallet.getBalance() - coinsAtStart;
            saveMe = new SaveMeScreen(GameManager.screenWidth / 2, GameManager.screenHeight / 2, this);
            saveMe.resetCost();
            saveMe.updateAnimation();
            return;
        }
        endRun();
    }

    /** The game-over screen proper: the run's score, and survival's best score kept. */
    public void endRun() {
        screenState = STATE_GAME_OVER;
        saveMe = null;
        gameOver = true;
        showGameOver = true;
        saveBestScore();
        GameAnalytics.sendLevelFailEvent(gameMode == MODE_SURVIVAL);
    }

    /**
     * Survival keeps its best score. Every path that ends a run comes here: the game-over screen,
     * a restart (resetLevel: the save-me declined, restart entries) and leaving the screen.
     */
    public void saveBestScore() {
        if (gameMode == MODE_SURVIVAL && score > Game.topScore) {
            Game.topScore = score;
            Game.saveTopScore(score);
            newBest = true;
        }
    }

    /** Declines the save-me offer (BACK): the save-me's own back button (SaveMeScreen.onBack). */
    public void declineSaveMe() {
        if (saveMe != null) {
            saveMe.onBack();
        }
    }

    /** Survival's end of run (no attempts left): riding stops before the game-over screen. */
    public void stopRun() {
        gasHeld = stuntHeld = nitroActive = false;
        GameplaySounds.stopAll();
    }

    /** Restart from the save-me or game-over screen. */
    public void restartGame() {
        resetLevel();
    }

    /** Survival score for a finished stunt. */
    public void addStuntScore(int points) {
        stuntPoints += points;
    }

    public void pause() {
        if (screenState != STATE_PLAYING) {
            return;
        }
        screenState = STATE_PAUSED;
        paused = true;
        selection = PAUSE_RESUME;
        gasHeld = stuntHeld = false;
        GameplaySounds.stopAll();
        GameAssets.loadPauseTextures();
    }

    public void resume() {
        if (screenState != STATE_PAUSED) {
            return;
        }
        screenState = STATE_PLAYING;
        paused = false;
        GameAssets.disposePauseTextures();
    }

    /** Leaves the play screen for the level select (career) or the menu (survival). */
    public void quit() {
        saveBestScore();
        screenState = STATE_LEAVING;
        paused = false;
        GameplaySounds.stopAll();
        Game.requestScene(gameMode == MODE_CAREER ? 204 : 201);
    }

    /** Clear screen "next": the next level, set up and counted like a level-select start. */
    public void nextLevel() {
        screenState = STATE_LEAVING;
        // After the last level the story is over: the continue screen (208) hands the player on to
        // survival.
        if (LevelSettings.level >= LAST_LEVEL) {
            Game.requestScene(208);
            return;
        }
        LevelSettings.setLevel(LevelSettings.level + 1, true);
        Game.requestScene(200);
    }

    /** Survival's "show rank": the hi-scores screen (207) posts the best score and lists the rest. */
    public void showHiScores() {
        screenState = STATE_LEAVING;
        GameplaySounds.stopAll();
        Game.requestScene(207);
    }

    public void toggleMusic() {
        Game.musicEnabled = !Game.musicEnabled;
        Settings2.putString("isMusicEnabled", "" + Game.musicEnabled);
    }

    public void toggleSound() {
        Game.sfxOn = !Game.sfxOn;
        Settings2.putString("isSoundEnabled", "" + Game.sfxOn);
        if (!Game.sfxOn) {
            GameplaySounds.stopAll();
        }
    }

    public void toggleVibrate() {
        Game.vibrateEnabled = !Game.vibrateEnabled;
        Settings2.putString("VibrateDevice", "" + Game.vibrateEnabled);
    }

    /** Runs one entry of the open overlay. */
    public void choose(int item) {
        Game.playClickSound();
        if (screenState == STATE_PAUSED) {
            switch (item) {
                case PAUSE_RESUME: resume(); break;
                case PAUSE_RESTART: resume(); resetLevel(); break;
                case PAUSE_QUIT: quit(); break;
                case PAUSE_MUSIC: toggleMusic(); break;
                case PAUSE_SFX: toggleSound(); break;
                case PAUSE_VIBRATE: toggleVibrate(); break;
            }
        } else if (screenState == STATE_GAME_OVER && saveMe == null) {
            if (item == OVER_RESTART) {
                restartGame();
            } else if (item == OVER_QUIT) {
                quit();
            } else if (item == OVER_RANK) {
                showHiScores();
            }
        } else if (screenState == STATE_LEVEL_CLEAR) {
            if (item == CLEAR_NEXT) {
                nextLevel();
            } else if (item == CLEAR_RESTART) {
                resetLevel();
            } else if (item == CLEAR_QUIT) {
                quit();
            }
        }
    }

    /** Number of entries of the open overlay, for key navigation. */
    public int overlayItems() {
        if (screenState == STATE_PAUSED) {
            return 6;
        }
        if (screenState == STATE_GAME_OVER && saveMe == null) {
            return gameMode == MODE_SURVIVAL ? 3 : 2;
        }
        if (screenState == STATE_LEVEL_CLEAR) {
            return 3;
        }
        return 0;
    }

    // ------------------------------------------------------------------ per frame

    @Override
    public void update(float deltaTime) {
        trickPopup.update();
        // Confetti of a cleared level (CheckpointObject switches it on).
        if (ParticleField.instance != null) {
            ParticleField.instance.update();
        }
        if (messageFrames > 0 && --messageFrames == 0) {
            message = null;
        }
        if (screenState == STATE_GAME_OVER && saveMe != null) {
            saveMe.update(deltaTime);
        }
        // A revive on the save-me screen sets screenState back to 400. A career run that was
        // lost on time gets SAVE_ME_SECONDS more on the clock, unless the revive added time.
        if (screenState == STATE_PLAYING && saveMe != null) {
            saveMe = null;
            coinsAtStart = Wallet.getBalance() - coinsEarned;
            gameOver = false;
            showGameOver = false;
            if (gameMode == MODE_CAREER && defaultScale.isExpired()) {
                defaultScale.addTime(SAVE_ME_SECONDS);
                defaultScale.restart();
            }
        }
        // The rider sets playerCrashed on every crash and fall; each one costs a star.
        if (playerCrashed) {
            playerCrashed = false;
            crashes++;
        }
        // The rider's contacts (Rider.onCollide): a bump hit too fast without the stunt button
        // crashes, and the crash message says once how to pass it; a ramp taken fast boosts.
        if (hitWall) {
            hitWall = false;
            if (!Game.crashMsgShown) {
                showMessage(CRASH_MESSAGE);
                Game.markCrashMsgShown();
            }
        }
        if (hitRamp) {
            hitRamp = false;
            trickPopup.show("RAMP BOOST!");
        }
        // The first upshift on level 1 (Rider.shiftUp) ends the gear hint.
        if (gearTutorialDone && HINTS[HINT_GEAR].equals(message)) {
            message = null;
            messageFrames = 0;
        }
        if (screenState == STATE_BOOSTERS && boosterPanel != null) {
            boosterPanel.update(deltaTime);
            entities.update(deltaTime);
        }
        if (screenState == STATE_PLAYING && boosterPanel != null) {
            boosterPanel = null;
            coinsAtStart = Wallet.getBalance();
        }
        if (screenState != STATE_PLAYING) {
            return;
        }
        rideFrames++;
        if (missile != null && !EntityManager.allObjects.contains(missile)) {
            missile = null;
        }
        for (int i = 0; i < powerUpButtons.size(); i++) {
            ((BoosterButton) powerUpButtons.get(i)).refreshState();
        }
        // A time freeze (the rider's recharge timer) holds the clock.
        if (gameMode == MODE_CAREER && !LevelSettings.finished && !player.rechargeTimer.isRunning()) {
            defaultScale.advance();
            if (defaultScale.isExpired()) {
                Log2.printRaw("time out");
                showGameOverDialog();
                return;
            }
        }
        entities.update(deltaTime * timeScale);
        if (gameMode == MODE_SURVIVAL) {
            // The survival track runs on: two screens before its end the map starts over, and
            // the distance ridden so far is banked.
            if (tileMap.scrollX >= tileMap.pixelWidth - 2 * GameManager.screenWidth) {
                lapDistance += tileMap.scrollX / TileMap.tileSize;
                tileMap.startNextLap();
                lapDistance -= tileMap.scrollX / TileMap.tileSize;
            }
            score = lapDistance + tileMap.scrollX / TileMap.tileSize + stuntPoints;
        } else {
            score = stuntPoints;
        }
        if (achievementTracker != null) {
            achievementTracker.update();
        }
        if (healthBar != null) {
            healthBar.updateHealth();
        }
    }

    public void updateHud() {
        hudFrozen = false;
        livesDisplay.refresh();
        if (healthBar != null) {
            healthBar.resetHealth();
        }
    }

    public void resetHud() {
        hudFrozen = false;
        comboCount = 0;
        message = null;
        messageFrames = 0;
    }

    public void resetInput() {
        gasHeld = stuntHeld = false;
        leftPressed = rightPressed = false;
        shiftUpHeld = shiftDownHeld = false;
        tiltInput = 0.0;
    }

    public void resetCamera() {
        zoom = 1.0f;
        cameraZoomX = 1.0f;
        cameraZoomY = 1.0f;
        shaking = false;
    }

    public void resetSpeed() {
        timeScale = 1.0f;
    }

    /**
     * The lean buttons (Rider.applyTilt): the rider turns the bike at the buttons' own rate. tiltInput
     * is the accelerometer's (tilt controls), which applyTilt scales by 10, so a button leaves it at 0.
     */
    public void setTiltDirection(int direction) {
        tiltInput = 0.0;
    }

    /** A flip started (variant 0 to 5 of the flip animations). */
    public void onFlip(int variant) {
        trickPopup.show("FLIP!");
    }

    /** A full turn in the air, forwards (positive) or backwards. */
    public void onFullRotation(float degrees) {
        trickPopup.show(degrees > 0 ? "360!" : "-360!");
    }

    /**
     * The rider fell in an ad-supported run. The run's ad is offered by the save-me screen's
     * video option, so a fall itself shows nothing; crashes are counted from playerCrashed.
     */
    public void onPlayerCrash() {
    }

    public void showMessage(String text) {
        message = text;
        messageFrames = 120;
    }

    public void showNotEnoughMedals() {
        showMessage("Not enough medals");
    }

    /** Level 1 tutorial marker (187, in builds without checkpoints): the next hint. */
    public void advanceTutorial(int mapX) {
        showNextHint();
    }

    /** Hint marker (315): the next level-1 hint; the gear hint only while no upshift was made. */
    public void showNextHint() {
        if (hintIndex == HINT_GEAR && gearTutorialDone) {
            hintIndex++;
        }
        if (hintIndex < HINTS.length) {
            showMessage(HINTS[hintIndex++]);
        }
    }

    /** Survival bonus marker: the background changes with the stretch. */
    public void drawBackground(int mapX) {
        if (background != null) {
            background.resetToDefault();
        }
    }

    /**
     * Survival obstacle markers: ids 312 to 314 stand the wall of that kind up ahead of the rider
     * (the marker comes into view a quarter screen beyond the right edge), on the rider's ground
     * line. Other markers only count as reached.
     */
    public void handleKeyPress(short tileId) {
        int kind = tileId - Wall.FIRST_KIND;
        if (kind >= 0 && kind < walls.length) {
            walls[kind].spawn(GameManager.screenWidth * 1.25f, player.position.y);
        } else {
            extraCount++;
        }
    }

    /** The play screen stops the menu music while it is shown. */
    public void fadeMusicOut() {
        Game.pauseMenuMusic();
    }

    /** The HUD's controls are hidden (the finish line, an ad over the game). */
    public void hideOverlay() {
        hudHidden = true;
    }

    public static void onNitroJump() {
        trickPopup.show("NITRO JUMP!");
    }

    /** Whether the power-up's effect is running now (its button then shows "Active"). */
    public boolean isPowerUpAvailable(String powerUp) {
        if (powerUp.contains("nitro")) {
            return nitroActive;
        }
        if (powerUp.contains("freeze")) {
            return player.rechargeTimer.isRunning();
        }
        if (powerUp.contains("missile")) {
            return missile != null;
        }
        return false;
    }

    public boolean hasActiveEffect() {
        return nitroActive || player.rechargeTimer.isRunning() || missile != null;
    }

    /** Seconds left of the time freeze. */
    public float getRemainingSeconds() {
        FrameTimer freeze = player.rechargeTimer;
        return freeze.isRunning() ? (freeze.limitFrames() - freeze.getElapsedFrames()) / 60.0f : 0.0f;
    }

    /** Career time left to the next checkpoint, in seconds. */
    public float getClockSeconds() {
        return Math.max(0.0f, defaultScale.getTotal() - defaultScale.getElapsed());
    }

    // ------------------------------------------------------------------ input

    @Override
    public void onKeyDown(int keyCode) {
        if (screenState == STATE_PLAYING) {
            switch (keyCode) {
                case KEY_GAS:
                    gasHeld = true;
                    rightPressed = true;
                    player.pressGas(true);
                    break;
                case KEY_LEAN_BACK:
                    leftPressed = true;
                    break;
                case KEY_SHIFT_UP:
                    shiftUpHeld = true;
                    player.shiftUp();
                    break;
                case KEY_SHIFT_DOWN:
                    shiftDownHeld = true;
                    player.shiftDown();
                    break;
                case KEY_STUNT:
                    stuntHeld = true;
                    player.activate();
                    break;
                case KEY_NITRO:
                    if (player.nitro > 0) {
                        nitroActive = true;
                        player.startNitro();
                    }
                    break;
                case KEY_FREEZE_TIME:
                    freezeTime();
                    break;
                case KEY_BUY_NITROUS:
                    buyNitrous();
                    break;
            }
            return;
        }
        if (screenState == STATE_BOOSTERS) {
            // Keys count once the panel is in (BoosterPanel.onCount sets exitRequested): the remote's
            // centre key that started the level reaches the new screen too, and would skip the panel unseen.
            if ((keyCode == KEY_SELECT || keyCode == KEY_GAS) && exitRequested) {
                skipBoosters();
            }
            return;
        }
        if (screenState == STATE_GAME_OVER && saveMe != null) {
            if (keyCode == KEY_SELECT) saveMe.onSaveMeClick();
            return;
        }
        int items = overlayItems();
        if (items == 0) {
            return;
        }
        if (keyCode == KEY_SHIFT_UP || keyCode == KEY_LEAN_BACK) {
            selection = (selection + items - 1) % items;
        } else if (keyCode == KEY_SHIFT_DOWN || keyCode == KEY_GAS) {
            selection = (selection + 1) % items;
        } else if (keyCode == KEY_SELECT) {
            choose(selection);
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        switch (keyCode) {
            case KEY_GAS:
                gasHeld = false;
                rightPressed = false;
                break;
            case KEY_LEAN_BACK:
                leftPressed = false;
                break;
            case KEY_SHIFT_UP:
                shiftUpHeld = false;
                break;
            case KEY_SHIFT_DOWN:
                shiftDownHeld = false;
                break;
            case KEY_STUNT:
                stuntHeld = false;
                break;
            case KEY_NITRO:
                nitroActive = false;
                break;
        }
    }

    @Override
    public void onBack() {
        if (screenState == STATE_BOOSTERS) {
            skipBoosters();
        } else if (screenState == STATE_PLAYING) {
            pause();
        } else if (screenState == STATE_PAUSED) {
            resume();
        } else if (screenState == STATE_GAME_OVER && saveMe != null) {
            if (levelClearMenu != null && levelClearMenu.isVisible()) {
                levelClearMenu.closeOnBack();
            } else {
                declineSaveMe();
            }
        } else if (screenState == STATE_GAME_OVER || screenState == STATE_LEVEL_CLEAR) {
            quit();
        }
    }

    static boolean hit(Point3 p, Bitmap2 texture, int x, int y) {
        return p != null && texture != null && x >= p.x && x < p.x + texture.getWidth()
                && y >= p.y && y < p.y + texture.getHeight();
    }

    /** The overlay entry under a touch, or -1. */
    public int overlayItemAt(int x, int y) {
        if (screenState == STATE_PAUSED) {
            if (hit(GameAssets.pauseResumePosition, GameAssets.pauseResumeTexture, x, y)) return PAUSE_RESUME;
            if (hit(GameAssets.pauseRestartPosition, GameAssets.pauseRestartTexture, x, y)) return PAUSE_RESTART;
            if (hit(GameAssets.pauseQuitPosition, GameAssets.pauseQuitTexture, x, y)) return PAUSE_QUIT;
            if (hit(GameAssets.pauseMusicPosition, GameAssets.pauseMusicOnTexture, x, y)) return PAUSE_MUSIC;
            if (hit(GameAssets.pauseSfxPosition, GameAssets.pauseSfxOnTexture, x, y)) return PAUSE_SFX;
            if (hit(GameAssets.pauseVibratePosition, GameAssets.pauseVibrateOnTexture, x, y)) return PAUSE_VIBRATE;
        } else if (screenState == STATE_GAME_OVER && saveMe == null) {
            if (hit(GameAssets.gameOverRestartPosition, GameAssets.gameOverRestartTexture, x, y)) return OVER_RESTART;
            if (hit(GameAssets.gameOverQuitPosition, GameAssets.gameOverQuitTexture, x, y)) return OVER_QUIT;
            if (gameMode == MODE_SURVIVAL && hit(GameAssets.showRankPosition, GameAssets.showRankTexture, x, y)) return OVER_RANK;
        } else if (screenState == STATE_LEVEL_CLEAR) {
            if (hit(GameAssets.clearNextPosition, GameAssets.clearNextTexture, x, y)) return CLEAR_NEXT;
            if (hit(GameAssets.clearRestartAltPosition, GameAssets.clearRestartTexture, x, y)) return CLEAR_RESTART;
            if (hit(GameAssets.clearNextAltPosition, GameAssets.gameOverQuitTexture, x, y)) return CLEAR_QUIT;
        }
        return -1;
    }

    /**
     * A press: GameManager.pointerPressed hands it to onTouchUp(pointer, x, y). The remote's centre
     * key comes as a press too (pointer 118, at the last focus point), but the play screen takes
     * that key in onKeyDown.
     */
    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (pointer == KEY_SELECT) {
            return;
        }
        if (screenState == STATE_GAME_OVER && saveMe != null) {
            saveMe.handleTouch(x, y);
            return;
        }
        if (screenState == STATE_BOOSTERS && boosterPanel != null) {
            boosterPanel.onPress(x, y);
            return;
        }
        if (screenState != STATE_PLAYING) {
            return;
        }
        for (int i = 0; i < powerUpButtons.size(); i++) {
            BoosterButton button = (BoosterButton) powerUpButtons.get(i);
            if (button.handleTouch(x, y, 0)) {
                activatePowerUp(button.config);
                return;
            }
        }
        if (hit(GameAssets.pausePosition, GameAssets.pauseTexture, x, y)) {
            pause();
        } else if (x >= GameManager.screenWidth / 2) {
            onKeyDown(KEY_GAS);
        } else {
            onKeyDown(KEY_STUNT);
        }
    }

    /** A release: GameManager.pointerReleased hands it to onTouchDragged(pointer, x, y). */
    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        if (pointer == KEY_SELECT) {
            return;
        }
        if (screenState == STATE_BOOSTERS && boosterPanel != null) {
            boosterPanel.onRelease(x, y);
            return;
        }
        if (screenState == STATE_PLAYING) {
            onKeyUp(x >= GameManager.screenWidth / 2 ? KEY_GAS : KEY_STUNT);
            return;
        }
        int item = overlayItemAt(x, y);
        if (item >= 0) {
            choose(item);
        }
    }

    /** A drag (GameManager.pointerDragged). */
    @Override
    public void onTouchDown(int x, int y, int pointer) {
    }

    @Override
    public void onClick(int x, int y) {
    }

    /**
     * The save-me screen switches the game off when the coins for a revive run short: the
     * value-pack offer opens over it (levelClearMenu), and the save-me waits for it to close.
     */
    @Override
    public void setActive(boolean active) {
        if (active) {
            return;
        }
        gasHeld = stuntHeld = false;
        if (saveMe != null) {
            if (levelClearMenu == null) {
                levelClearMenu = new SaveMeValuePackPopup(this);
            }
            levelClearMenu.configure(false);
        }
    }

    /** The value-pack offer closed (-1): the save-me screen shows its price state again. */
    @Override
    public void onChange(int value) {
        if (saveMe != null) {
            saveMe.waitingForAd = false;
            saveMe.refreshAnimation();
        }
    }

    @Override
    public void onComplete() {
        onChange(0);
    }

    @Override
    public void onCreate() {
    }

    /** The app went to the background: a running ride pauses. */
    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onResume() {
    }

    // ------------------------------------------------------------------ drawing

    @Override
    public void renderBackground(PolygonSpriteBatch batch) {
        if (background != null) {
            background.draw(batch, cameraZoomX);
        }
        tileMap.draw(batch, GameManager.screenWidth, GameManager.screenHeight);
        entities.draw(batch);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch batch) {
        BitmapFont font = Game.hudFont != null ? Game.hudFont : Game.gameplayFont;
        if (!hudHidden) {
            drawHudArt(batch, font);
        }
        if (font != null && !hudHidden) {
            String left = gameMode == MODE_CAREER
                    ? MathUtil.formatMinuteSecond((int) getClockSeconds())
                    : "" + score;
            font.drawAt(left, batch, 20, 20);
            font.drawAt("" + Wallet.getBalance(), batch, GameManager.screenWidth / 2, 20);
            if (message != null) {
                font.drawCentered(batch, message, GameManager.screenWidth / 2, GameManager.screenHeight / 3, 1.0f);
            }
            if (trickPopup.isVisible() && trickPopup.text != null) {
                font.drawCentered(batch, trickPopup.text, GameManager.screenWidth / 2, GameManager.screenHeight / 4, 1.5f);
            }
            // The rider's reward texts (air time, stunt time, bonus) while their timers run.
            int textY = GameManager.screenHeight / 2;
            if (player.airTimeText != null) {
                font.drawCentered(batch, player.airTimeText + " " + player.airRewardText, GameManager.screenWidth / 2, textY, 1.0f);
                textY += 40;
            }
            if (player.stuntTimeText != null) {
                font.drawCentered(batch, player.stuntTimeText + " " + player.stuntRewardText, GameManager.screenWidth / 2, textY, 1.0f);
                textY += 40;
            }
            if (player.bonusText != null) {
                font.drawCentered(batch, player.bonusText, GameManager.screenWidth / 2, textY, 1.0f);
            }
        }
        if (!hudHidden && GameAssets.pauseTexture != null && GameAssets.pausePosition != null) {
            Bitmap2.draw(batch, GameAssets.pauseTexture, GameAssets.pausePosition.x, GameAssets.pausePosition.y);
        }
        if (achievementTracker != null) {
            achievementTracker.draw(batch);
        }
        if (!hudHidden && healthBar != null) {
            healthBar.draw(batch);
        }
        if (!hudHidden && screenState == STATE_PLAYING) {
            for (int i = 0; i < powerUpButtons.size(); i++) {
                ((BoosterButton) powerUpButtons.get(i)).draw(batch);
            }
        }
        if (screenState == STATE_BOOSTERS && boosterPanel != null) {
            boosterPanel.paint(batch);
        }
        if (screenState == STATE_PAUSED) {
            drawFullScreen(batch, GameAssets.pauseBgTexture);
            drawAt(batch, GameAssets.pauseBoyTexture, GameAssets.pauseBoyPosition);
            drawAt(batch, GameAssets.pauseResumeTexture, GameAssets.pauseResumePosition);
            drawAt(batch, GameAssets.pauseRestartTexture, GameAssets.pauseRestartPosition);
            drawAt(batch, GameAssets.pauseQuitTexture, GameAssets.pauseQuitPosition);
            drawAt(batch, Game.musicEnabled ? GameAssets.pauseMusicOnTexture : GameAssets.pauseMusicOffTexture, GameAssets.pauseMusicPosition);
            drawAt(batch, Game.sfxOn ? GameAssets.pauseSfxOnTexture : GameAssets.pauseSfxOffTexture, GameAssets.pauseSfxPosition);
            drawAt(batch, Game.vibrateEnabled ? GameAssets.pauseVibrateOnTexture : GameAssets.pauseVibrateOffTexture, GameAssets.pauseVibratePosition);
        } else if (screenState == STATE_GAME_OVER) {
            if (saveMe != null) {
                saveMe.paint(batch);
                if (levelClearMenu != null && levelClearMenu.isVisible()) {
                    levelClearMenu.render(batch);
                }
            } else {
                drawFullScreen(batch, GameAssets.clearScreenBgTexture);
                drawAt(batch, GameAssets.gameOverNameTexture, GameAssets.gameOverNamePosition);
                if (font != null && GameAssets.nameTextPosition != null && Game.userName != null) {
                    font.drawAt(Game.userName, batch, GameAssets.nameTextPosition.x, GameAssets.nameTextPosition.y);
                }
                if (gameMode == MODE_SURVIVAL) {
                    drawAt(batch, GameAssets.showRankTexture, GameAssets.showRankPosition);
                }
                drawAt(batch, GameAssets.gameOverScoreTexture, GameAssets.gameOverScorePosition);
                drawAt(batch, GameAssets.gameOverRestartTexture, GameAssets.gameOverRestartPosition);
                drawAt(batch, GameAssets.gameOverQuitTexture, GameAssets.gameOverQuitPosition);
                if (font != null && GameAssets.scoreTextPosition != null) {
                    GameAssets.layoutScoreText("Score: " + score, font);
                    font.drawAt("Score: " + score, batch, GameAssets.scoreTextPosition.x, GameAssets.scoreTextPosition.y);
                }
            }
        } else if (screenState == STATE_LEVEL_CLEAR) {
            if (ParticleField.instance != null) {
                ParticleField.instance.draw(batch);
            }
            drawClearArt(batch, font);
            drawAt(batch, GameAssets.clearNextTexture, GameAssets.clearNextPosition);
            drawAt(batch, GameAssets.clearRestartTexture, GameAssets.clearRestartAltPosition);
            drawAt(batch, GameAssets.gameOverQuitTexture, GameAssets.clearNextAltPosition);
            if (font != null && GameAssets.leftLowerButtonPosition != null) {
                font.drawAt(MathUtil.formatMinuteSecond(rideFrames / 60) + "  +" + coinsEarned, batch,
                        GameAssets.leftLowerButtonPosition.x, GameAssets.leftLowerButtonPosition.y);
            }
        }
        drawCursor(batch, font);
    }

    /**
     * The HUD art that GameAssets.loadGameplayTextures loads and layoutControlPositions places:
     * the clock's or the lap's plate, the level clock (career) or speedometer (survival), the
     * progression bar (career), lives, the nitro tank and button (flames while nitro burns), and
     * the stunt and tilt buttons (their pressed frames while held).
     */
    void drawHudArt(PolygonSpriteBatch batch, BitmapFont font) {
        Bitmap2 plate = gameMode == MODE_CAREER ? GameAssets.timeBgTexture : GameAssets.lapBgTexture;
        if (plate != null) {
            Bitmap2.draw(batch, plate, 20, 20);
        }
        if (trickPopup.isVisible() && GameAssets.jumpStuntNameTexture != null) {
            Bitmap2.drawCentered(batch, GameAssets.jumpStuntNameTexture, GameManager.screenWidth / 2, GameManager.screenHeight / 4, 1.0f);
        }
        if (gameMode == MODE_CAREER) {
            drawAt(batch, GameAssets.timerTexture, GameAssets.timerPosition);
            Bitmap2 bar = GameAssets.progressionBarTexture, head = GameAssets.progressionHeadTexture;
            if (bar != null && head != null && GameAssets.kmhPosition != null && tileMap.pixelWidth > 0) {
                float x = GameManager.screenWidth / 2 - bar.getWidth() / 2, y = GameAssets.kmhPosition.y;
                float done = Math.min(1.0f, (float) tileMap.scrollX / tileMap.pixelWidth);
                Bitmap2.draw(batch, bar, x, y);
                Bitmap2.draw(batch, head, x + done * (bar.getWidth() - head.getWidth()), y);
            }
        } else {
            drawAt(batch, GameAssets.kmhSilhouetteTexture, GameAssets.kmhPosition);
            if (font != null && GameAssets.kmhPosition != null) {
                font.drawAt("" + Math.round(player.speed), batch, GameAssets.kmhPosition.x, GameAssets.kmhPosition.y);
            }
        }
        SpriteActor life = GameAssets.lifeButton;
        if (life != null && life.frames != null && life.frames[0] != null) {
            life.drawSimple(batch);
            if (font != null) {
                font.drawAt("x" + player.livesLeft, batch, life.posX + life.frames[0].getWidth(), life.posY);
            }
        }
        drawAt(batch, GameAssets.nitrousBoxTexture, GameAssets.nitrousBoxPosition);
        if (GameAssets.nitroBarTexture != null && GameAssets.nitroFlameOffsetPosition != null) {
            float fill = Math.max(0.0f, Math.min(1.0f, player.nitro / Rider.nitroLimit));
            Bitmap2.drawScaled(batch, GameAssets.nitroBarTexture, GameAssets.nitroFlameOffsetPosition.x,
                    GameAssets.nitroFlameOffsetPosition.y, 0, 0, 0, fill, 1.0f, 255);
        }
        if (nitroActive) {
            drawAt(batch, GameAssets.nitro1Texture, GameAssets.nitroSecondaryPosition);
            Bitmap2[] flames = GameAssets.nitroFlameTextures;
            if (flames != null) {
                drawAt(batch, flames[rideFrames / 4 % flames.length], GameAssets.nitroFlamePosition);
            }
        } else {
            drawAt(batch, GameAssets.nitroTexture, GameAssets.nitroTexturePosition);
            drawAt(batch, GameAssets.nitroCircleTexture, GameAssets.nitroFlamePosition);
        }
        if (stuntHeld) {
            drawAt(batch, GameAssets.stuntTexture2, GameAssets.stuntButtonPosition);
        } else {
            drawAt(batch, GameAssets.stuntTexture, GameAssets.brakeButtonPosition);
        }
        if (leftPressed) {
            drawAt(batch, GameAssets.leftTiltTexture2, GameAssets.tiltLeftCenterPosition);
        } else {
            drawAt(batch, GameAssets.leftTiltTexture, GameAssets.tiltLeftButtonPosition);
        }
        if (rightPressed) {
            drawAt(batch, GameAssets.rightTiltTexture2, GameAssets.tiltRightCenterPosition2);
        } else {
            drawAt(batch, GameAssets.rightTiltTexture, GameAssets.tiltRightButtonPosition);
        }
    }

    /**
     * The clear screen's art as GameAssets.layoutClearScreen places it: background, "cleared",
     * the time labels with the best time, the three banners and the three stars (won up to the
     * stars of this clear, lost after).
     */
    void drawClearArt(PolygonSpriteBatch batch, BitmapFont font) {
        drawFullScreen(batch, GameAssets.clearBgTexture);
        drawAt(batch, GameAssets.clearedTextTexture, GameAssets.clearedTextPosition);
        drawAt(batch, GameAssets.yourTimeTexture, GameAssets.yourTimePosition);
        drawAt(batch, GameAssets.bestTexture, GameAssets.bestTimePosition);
        String best = Settings2.getStringOr(LevelSettings.level + "t", null);
        if (font != null && best != null && GameAssets.rightLowerButtonPosition != null) {
            font.drawAt(MathUtil.formatMinuteSecond(Integer.parseInt(best)), batch,
                    GameAssets.rightLowerButtonPosition.x, GameAssets.rightLowerButtonPosition.y);
        }
        drawAt(batch, stars >= 1 ? GameAssets.winBannerTexture : GameAssets.loseBannerTexture, GameAssets.clearLeftPosition);
        drawAt(batch, stars >= 2 ? GameAssets.winTexture : GameAssets.loseTexture, GameAssets.nitroBarPosition);
        drawAt(batch, stars >= 3 ? GameAssets.winIconTexture : GameAssets.loseIconTexture, GameAssets.clearRightPosition);
        Point3[] starAt = GameAssets.triButtonPositions;
        for (int i = 0; starAt != null && i < starAt.length; i++) {
            drawAt(batch, i < stars ? GameAssets.smallStarTexture : GameAssets.smallStarLoseTexture, starAt[i]);
        }
    }

    /** Where an entry of the open overlay is drawn (as overlayItemAt hits it), or null. */
    public Point3 overlayItemPosition(int item) {
        Point3[] at = new Point3[0];
        if (screenState == STATE_PAUSED) {
            at = new Point3[] {GameAssets.pauseResumePosition, GameAssets.pauseRestartPosition, GameAssets.pauseQuitPosition,
                    GameAssets.pauseMusicPosition, GameAssets.pauseSfxPosition, GameAssets.pauseVibratePosition};
        } else if (screenState == STATE_GAME_OVER && saveMe == null) {
            at = new Point3[] {GameAssets.gameOverRestartPosition, GameAssets.gameOverQuitPosition, GameAssets.showRankPosition};
        } else if (screenState == STATE_LEVEL_CLEAR) {
            at = new Point3[] {GameAssets.clearNextPosition, GameAssets.clearRestartAltPosition, GameAssets.clearNextAltPosition};
        }
        return item >= 0 && item < overlayItems() && item < at.length ? at[item] : null;
    }

    /** The key cursor: a marker left of the selected entry of the pause, game-over or clear menu. */
    void drawCursor(PolygonSpriteBatch batch, BitmapFont font) {
        Point3 p = overlayItemPosition(selection);
        if (font != null && p != null) {
            font.drawAt(">", batch, p.x - font.getWidth(">") - 6, p.y);
        }
    }

    /** A background stretched over the screen. */
    static void drawFullScreen(PolygonSpriteBatch batch, Bitmap2 texture) {
        if (texture != null && texture.getWidth() > 0 && texture.getHeight() > 0) {
            Bitmap2.drawScaled(batch, texture, 0, 0, 0, 0, 0, (float) GameManager.screenWidth / texture.getWidth(),
                    (float) GameManager.screenHeight / texture.getHeight(), 255);
        }
    }

    static void drawAt(PolygonSpriteBatch batch, Bitmap2 texture, Point3 p) {
        if (texture != null && p != null) {
            Bitmap2.draw(batch, texture, p.x, p.y);
        }
    }
}
