/*
 * Holds the game's per-level and per-round state as static fields and fills it from a fixed table
 * for level numbers 0 to 60. setLevel is the main entry point. When asked to count an attempt, it
 * updates the counter kept on GameScreen and in Game.attemptScores, saves that map through
 * Settings2 and reports a level start to GameAnalytics. It then copies the level's row into
 * timeLimit, spawnRate, speed, height and width, scales three of them by speedMultiplier and loads
 * the stored target time. resetRound prepares a new round without touching that row, while reset
 * and resetAll zero most fields. createBackground picks an image path from the level stored by the
 * last setLevel call.
 */
package app.game;

import app.core.GameAnalytics;
import app.core.Settings2;
import game.ScrollingBackground;

/**
 * Declared abstract and made only of static members, so there is one shared copy of every value,
 * and each method works by reading and writing these fields rather than returning results.
 */
public abstract class LevelSettings {
    /**
     * Written only by setLevel in this class; the level table, the attempt bookkeeping and
     * createBackground all key on it, and values outside 0 to 60 match none of their cases.
     */
    public static int level;
    public static int timeLimit;
    /**
     * Holds the table's base speed, which setLevel then multiplies by speedMultiplier; reset does
     * not clear it, so it keeps the last scaled value until setLevel runs again.
     */
    public static int speed;
    /**
     * Not assigned anywhere in this class, including reset, so it keeps its value across both
     * reset methods.
     */
    public static int score;
    public static int spawnRate;
    /**
     * Is 1 or 2 in every table row, so scaling either keeps speed, height and width as listed or
     * doubles them; reset sets it to 0.
     */
    public static int speedMultiplier;
    public static int height;
    public static int width;
    /**
     * Both reset and resetRound set this to 0.
     */
    public static int lives;
    /**
     * reset sets this to 0 while resetRound sets it to 2, so the starting value depends on which
     * of the two ran last.
     */
    public static int attempts;
    public static int combo;
    public static float progress;
    /**
     * These three thresholds are set only by their initialisers; neither reset method changes
     * them.
     */
    public static float goldThreshold = 90f;
    public static float silverThreshold = 95f;
    public static float bronzeThreshold = 95f;
    public static boolean paused;
    /**
     * reset sets this to 0 but resetRound sets it to 1.
     */
    public static int stage;
    public static boolean finished;
    /**
     * Nothing in this class creates this builder and reset sets it to null, so code that appends
     * to it must assign a builder first or check for null.
     */
    public static StringBuilder log;
    /**
     * Filled by loadTargetTime from the stored entry for the level, 0 when nothing is stored;
     * reset leaves it unchanged.
     */
    public static int targetTime;

    /**
     * Delegates to reset with nothing added, so it clears exactly the same fields.
     */
    public static void resetAll() {
        reset();
    }

    /**
     * Zeroes the level row and the round state; speed, score, targetTime and the three thresholds
     * keep their values.
     */
    public static void reset() {
        level = 0;
        timeLimit = 0;
        spawnRate = 0;
        height = 0;
        width = 0;
        lives = 0;
        combo = 0;
        progress = 0;
        attempts = 0;
        paused = false;
        stage = 0;
        speedMultiplier = 0;
        finished = false;
        log = null;
    }

        /**
         * Stores newLevel first so that both the attempt bookkeeping and the table use it. When
         * countAttempt is true it updates and saves the attempt count and sends the start event.
         * Every call then copies the level's row, scales it and loads the target time, so the
         * fields are complete once the call returns.
         */
        public static void setLevel(int newLevel, boolean countAttempt) {
                level = newLevel;
                if (countAttempt) {
                        // A level other than the last counted one starts a fresh count of 1, but a
                        // count already in the map replaces it unchanged and is not written back.
                        // Example: setLevel(5, true) twice gives counts 1 then 2; a following
                        // setLevel(7, true) gives 1, and setLevel(5, true) after that gives 2
                        // again, not 3.
                        if (GameScreen.lastAttemptId != level) {
                                GameScreen.lastAttemptId = level;
                                GameScreen.attemptCount = 1;
                                // Only a level with no map entry gets a new entry, and only in
                                // that case is the map saved on this branch.
                                if (!Game.attemptScores.containsKey(GameScreen.lastAttemptId)) {
                                        Game.attemptScores.put(GameScreen.lastAttemptId, GameScreen.attemptCount);
                                        // The whole map is saved as its toString text under
                                        // attemptDict, replacing the previous saved text in full
                                        // on each write.
                                        Settings2.putString("attemptDict", Game.attemptScores.toString());
                                } else {
                                        // The cast expects the stored value to be an Integer; a
                                        // value of any other type throws ClassCastException here.
                                        GameScreen.attemptCount = (Integer) Game.attemptScores.getOrDefault(GameScreen.lastAttemptId, GameScreen.attemptCount);
                                }
                        } else {
                                // On the same level as the last counted attempt, the count goes
                                // up by one, is stored in the map and the map string is written
                                // again.
                                GameScreen.attemptCount++;
                                Game.attemptScores.put(GameScreen.lastAttemptId, GameScreen.attemptCount);
                                Settings2.putString("attemptDict", Game.attemptScores.toString());
                        }

                        // Sent on every counted call, including repeats on the same level, and
                        // passes only whether GameScreen.gameMode equals 602; with countAttempt
                        // false, no event is sent and the counts are left alone.
                        GameAnalytics.sendLevelStartEvent(GameScreen.gameMode == 602);
                }

                // Each case sets all six row fields, and speed is reassigned in every case because
                // reset does not clear it. A level outside 0 to 60 matches no case, so the
                // previous call's already scaled values remain and are multiplied again below. In
                // rows 1 to 60, width is always height minus 10, and height is speed minus 5
                // except in levels 1, 7 and 23.
                switch (level) {
                        // Level 0 is the only row with timeLimit 9999, spawnRate 80 and a height
                        // twice its width; with multiplier 2 it ends as speed 600, height 400 and
                        // width 200, while every later row uses spawnRate 40, 45 or 50.
                        case 0:
                                timeLimit = 9999;
                                spawnRate = 80;
                                speed = 300;
                                height = 200;
                                width = 100;
                                speedMultiplier = 2;
                                break;
                        // Level 1 is the only row with timeLimit 2500; every row from 2 to 60 uses
                        // 2000.
                        case 1:
                                timeLimit = 2500;
                                spawnRate = 45;
                                speed = 150;
                                height = 140;
                                width = 130;
                                speedMultiplier = 1;
                                break;
                        // Level 2 keeps level 1's speed and spawnRate but is 5 larger in both
                        // height and width.
                        case 2:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 150;
                                height = 145;
                                width = 135;
                                speedMultiplier = 1;
                                break;
                        case 3:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 145;
                                height = 140;
                                width = 130;
                                speedMultiplier = 1;
                                break;
                        case 4:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 140;
                                height = 135;
                                width = 125;
                                speedMultiplier = 1;
                                break;
                        case 5:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 143;
                                height = 138;
                                width = 128;
                                speedMultiplier = 1;
                                break;
                        case 6:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 145;
                                height = 140;
                                width = 130;
                                speedMultiplier = 1;
                                break;
                        case 7:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 138;
                                height = 135;
                                width = 125;
                                speedMultiplier = 1;
                                break;
                        // With multiplier 2, level 8 runs after scaling with speed 294, height 284
                        // and width 264.
                        case 8:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 147;
                                height = 142;
                                width = 132;
                                speedMultiplier = 2;
                                break;
                        case 9:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 137;
                                height = 132;
                                width = 122;
                                speedMultiplier = 1;
                                break;
                        case 10:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 138;
                                height = 133;
                                width = 123;
                                speedMultiplier = 1;
                                break;
                        case 11:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 130;
                                height = 125;
                                width = 115;
                                speedMultiplier = 1;
                                break;
                        case 12:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 125;
                                height = 120;
                                width = 110;
                                speedMultiplier = 1;
                                break;
                        // Cases 12 and 13 set identical values.
                        case 13:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 125;
                                height = 120;
                                width = 110;
                                speedMultiplier = 1;
                                break;
                        case 14:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 126;
                                height = 121;
                                width = 111;
                                speedMultiplier = 1;
                                break;
                        case 15:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 128;
                                height = 123;
                                width = 113;
                                speedMultiplier = 1;
                                break;
                        case 16:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 124;
                                height = 119;
                                width = 109;
                                speedMultiplier = 1;
                                break;
                        // Differs from level 18 only in spawnRate, 40 against 45, and multiplier,
                        // 2 against 1, so after scaling its speed is 240 against 120.
                        case 17:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 120;
                                height = 115;
                                width = 105;
                                speedMultiplier = 2;
                                break;
                        case 18:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 120;
                                height = 115;
                                width = 105;
                                speedMultiplier = 1;
                                break;
                        case 19:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 115;
                                height = 110;
                                width = 100;
                                speedMultiplier = 1;
                                break;
                        case 20:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 116;
                                height = 111;
                                width = 101;
                                speedMultiplier = 1;
                                break;
                        case 21:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 128;
                                height = 123;
                                width = 113;
                                speedMultiplier = 1;
                                break;
                        case 22:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 117;
                                height = 112;
                                width = 102;
                                speedMultiplier = 1;
                                break;
                        // Level 23 is the one row from 1 to 60 where height is 15 below speed.
                        case 23:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 120;
                                height = 105;
                                width = 95;
                                speedMultiplier = 1;
                                break;
                        case 24:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 115;
                                height = 110;
                                width = 100;
                                speedMultiplier = 1;
                                break;
                        case 25:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 100;
                                height = 95;
                                width = 85;
                                speedMultiplier = 2;
                                break;
                        case 26:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 105;
                                height = 100;
                                width = 90;
                                speedMultiplier = 1;
                                break;
                        case 27:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 103;
                                height = 98;
                                width = 88;
                                speedMultiplier = 1;
                                break;
                        // Has the same base speed, height and width as level 27 (103, 98, 88),
                        // with a different spawnRate and multiplier, giving a scaled speed of 206
                        // here against 103 there.
                        case 28:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 103;
                                height = 98;
                                width = 88;
                                speedMultiplier = 2;
                                break;
                        case 29:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 105;
                                height = 100;
                                width = 90;
                                speedMultiplier = 1;
                                break;
                        case 30:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 110;
                                height = 105;
                                width = 95;
                                speedMultiplier = 1;
                                break;
                        case 31:
                                timeLimit = 2000;
                                spawnRate = 40;
                                speed = 108;
                                height = 103;
                                width = 93;
                                speedMultiplier = 1;
                                break;
                        case 32:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 109;
                                height = 104;
                                width = 94;
                                speedMultiplier = 1;
                                break;
                        case 33:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 103;
                                height = 98;
                                width = 88;
                                speedMultiplier = 1;
                                break;
                        case 34:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 115;
                                height = 110;
                                width = 100;
                                speedMultiplier = 1;
                                break;
                        case 35:
                                timeLimit = 2000;
                                spawnRate = 45;
                                speed = 111;
                                height = 106;
                                width = 96;
                                speedMultiplier = 1;
                                break;
                        case 36:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 107;
                                height = 102;
                                width = 92;
                                speedMultiplier = 2;
                                break;
                        case 37:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 106;
                                height = 101;
                                width = 91;
                                speedMultiplier = 2;
                                break;
                        case 38:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 107;
                                height = 102;
                                width = 92;
                                speedMultiplier = 1;
                                break;
                        case 39:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 105;
                                height = 100;
                                width = 90;
                                speedMultiplier = 2;
                                break;
                        case 40:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 107;
                                height = 102;
                                width = 92;
                                speedMultiplier = 1;
                                break;
                        case 41:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 108;
                                height = 103;
                                width = 93;
                                speedMultiplier = 2;
                                break;
                        case 42:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 100;
                                height = 95;
                                width = 85;
                                speedMultiplier = 1;
                                break;
                        case 43:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 99;
                                height = 94;
                                width = 84;
                                speedMultiplier = 1;
                                break;
                        case 44:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 96;
                                height = 91;
                                width = 81;
                                speedMultiplier = 1;
                                break;
                        case 45:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 95;
                                height = 90;
                                width = 80;
                                speedMultiplier = 1;
                                break;
                        case 46:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 96;
                                height = 91;
                                width = 81;
                                speedMultiplier = 1;
                                break;
                        // From level 47 to 60, every row except 51 and 57 uses multiplier 2.
                        case 47:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 100;
                                height = 95;
                                width = 85;
                                speedMultiplier = 2;
                                break;
                        case 48:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 102;
                                height = 97;
                                width = 87;
                                speedMultiplier = 2;
                                break;
                        case 49:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 97;
                                height = 92;
                                width = 82;
                                speedMultiplier = 2;
                                break;
                        case 50:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 94;
                                height = 89;
                                width = 79;
                                speedMultiplier = 2;
                                break;
                        // Same row as level 50 except for multiplier 1, so the scaled speed is 94
                        // here and 188 in level 50.
                        case 51:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 94;
                                height = 89;
                                width = 79;
                                speedMultiplier = 1;
                                break;
                        case 52:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 92;
                                height = 87;
                                width = 77;
                                speedMultiplier = 2;
                                break;
                        case 53:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 97;
                                height = 92;
                                width = 82;
                                speedMultiplier = 2;
                                break;
                        case 54:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 104;
                                height = 99;
                                width = 89;
                                speedMultiplier = 2;
                                break;
                        case 55:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 90;
                                height = 85;
                                width = 75;
                                speedMultiplier = 2;
                                break;
                        // Level 56 has the smallest base speed in the table, 88, which scales to
                        // 176.
                        case 56:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 88;
                                height = 83;
                                width = 73;
                                speedMultiplier = 2;
                                break;
                        case 57:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 92;
                                height = 87;
                                width = 77;
                                speedMultiplier = 1;
                                break;
                        case 58:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 93;
                                height = 88;
                                width = 78;
                                speedMultiplier = 2;
                                break;
                        case 59:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 90;
                                height = 85;
                                width = 75;
                                speedMultiplier = 2;
                                break;
                        // Highest level in the table; with multiplier 2 it scales to speed 178,
                        // height 168 and width 148.
                        case 60:
                                timeLimit = 2000;
                                spawnRate = 50;
                                speed = 89;
                                height = 84;
                                width = 74;
                                speedMultiplier = 2;
                         break;

                }
                // Scaling runs after the switch so that every row is stored as base values; only
                // speed, height and width are scaled, while timeLimit and spawnRate are used as
                // listed. Example: level 25 gives 100 * 2 = 200, 95 * 2 = 190 and 85 * 2 = 170.
                speed *= speedMultiplier;
                height *= speedMultiplier;
                width *= speedMultiplier;
                // Runs last on every call, whether or not the attempt was counted, so targetTime
                // follows the new level.
                loadTargetTime(level);
        }

    /**
     * Reads the stored string under the number followed by "t", such as "12t" for level 12, and
     * parses it. A null lookup gives 0, and a stored value that is not a whole number makes
     * Integer.parseInt throw NumberFormatException. It uses its argument, not the level field.
     */
    public static void loadTargetTime(int temp) {
        String value = Settings2.getStringOr(temp + "t", null);
        if (value != null) targetTime = Integer.parseInt(value);
        else targetTime = 0;
    }

        /**
         * Starts a new round without touching the level row, so the values from the last setLevel
         * call stay in force.
         */
        public static void resetRound() {
                lives = 0;
                attempts = 2;
                paused = false;
                stage = 1;
                finished = false;
                combo = 0;
                progress = 0f;
                // These three flags live on the screen object, so GameScreen.instance must already
                // be set, or this line throws NullPointerException.
                GameScreen.instance.finished = false;
                GameScreen.instance.shaking = false;
                GameScreen.instance.layoutDone = false;
        }

        public static void update() {
        }

    /**
     * Builds a new ScrollingBackground on each call from the level stored by the last setLevel
     * call and the given screen. Several levels share an image; for example, 0, 2, 5, 17, 32, 46
     * and 60 all use Images/Backgrounds/1.
     */
    public static ScrollingBackground createBackground(GameScreen gs) {
        switch (level) {
            case 0:
                return new ScrollingBackground("Images/Backgrounds/1", gs);
            case 1:
                return new ScrollingBackground("Images/Backgrounds/8", gs);
            case 2:
                return new ScrollingBackground("Images/Backgrounds/1", gs);
            case 3:
                return new ScrollingBackground("Images/Backgrounds/12", gs);
            case 4:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 5:
                return new ScrollingBackground("Images/Backgrounds/1", gs);
            case 6:
                return new ScrollingBackground("Images/Backgrounds/11", gs);
            case 7:
                return new ScrollingBackground("Images/Backgrounds/12", gs);
            case 8:
                return new ScrollingBackground("Images/Backgrounds/8", gs);
            case 9:
                return new ScrollingBackground("Images/Backgrounds/5", gs);
            case 10:
                return new ScrollingBackground("Images/Backgrounds/3", gs);
            case 11:
                return new ScrollingBackground("Images/Backgrounds/2", gs);
            case 12:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 13:
                return new ScrollingBackground("Images/Backgrounds/13", gs);
            case 14:
                return new ScrollingBackground("Images/Backgrounds/3", gs);
            case 15:
                return new ScrollingBackground("Images/Backgrounds/7", gs);
            case 16:
                return new ScrollingBackground("Images/Backgrounds/6", gs);
            case 17:
                return new ScrollingBackground("Images/Backgrounds/1", gs);
            case 18:
                return new ScrollingBackground("Images/Backgrounds/2", gs);
            case 19:
                return new ScrollingBackground("Images/Backgrounds/4", gs);
            case 20:
                return new ScrollingBackground("Images/Backgrounds/11", gs);
            case 21:
                return new ScrollingBackground("Images/Backgrounds/12", gs);
            case 22:
                return new ScrollingBackground("Images/Backgrounds/14", gs);
            case 23:
                return new ScrollingBackground("Images/Backgrounds/4", gs);
            case 24:
                return new ScrollingBackground("Images/Backgrounds/13", gs);
            case 25:
                return new ScrollingBackground("Images/Backgrounds/3", gs);
            case 26:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 27:
                return new ScrollingBackground("Images/Backgrounds/13", gs);
            case 28:
                return new ScrollingBackground("Images/Backgrounds/7", gs);
            case 29:
                return new ScrollingBackground("Images/Backgrounds/5", gs);
            case 30:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 31:
                return new ScrollingBackground("Images/Backgrounds/14", gs);
            case 32:
                return new ScrollingBackground("Images/Backgrounds/1", gs);
            case 33:
                return new ScrollingBackground("Images/Backgrounds/11", gs);
            case 34:
                return new ScrollingBackground("Images/Backgrounds/12", gs);
            case 35:
                return new ScrollingBackground("Images/Backgrounds/14", gs);
            case 36:
                return new ScrollingBackground("Images/Backgrounds/6", gs);
            case 37:
                return new ScrollingBackground("Images/Backgrounds/13", gs);
            case 38:
                return new ScrollingBackground("Images/Backgrounds/2", gs);
            case 39:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 40:
                return new ScrollingBackground("Images/Backgrounds/13", gs);
            case 41:
                return new ScrollingBackground("Images/Backgrounds/12", gs);
            case 42:
                return new ScrollingBackground("Images/Backgrounds/7", gs);
            case 43:
                return new ScrollingBackground("Images/Backgrounds/4", gs);
            case 44:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 45:
                return new ScrollingBackground("Images/Backgrounds/3", gs);
            case 46:
                return new ScrollingBackground("Images/Backgrounds/1", gs);
            case 47:
                return new ScrollingBackground("Images/Backgrounds/11", gs);
            case 48:
                return new ScrollingBackground("Images/Backgrounds/12", gs);
            case 49:
                return new ScrollingBackground("Images/Backgrounds/14", gs);
            case 50:
                return new ScrollingBackground("Images/Backgrounds/5", gs);
            case 51:
                return new ScrollingBackground("Images/Backgrounds/13", gs);
            case 52:
                return new ScrollingBackground("Images/Backgrounds/8", gs);
            case 53:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 54:
                return new ScrollingBackground("Images/Backgrounds/13", gs);
            case 55:
                return new ScrollingBackground("Images/Backgrounds/12", gs);
            case 56:
                return new ScrollingBackground("Images/Backgrounds/7", gs);
            case 57:
                return new ScrollingBackground("Images/Backgrounds/6", gs);
            case 58:
                return new ScrollingBackground("Images/Backgrounds/9", gs);
            case 59:
                return new ScrollingBackground("Images/Backgrounds/2", gs);
            case 60:
                return new ScrollingBackground("Images/Backgrounds/1", gs);
        }
        // Reached only for a level outside 0 to 60, so callers get null instead of a background
        // and must check for it.
        return null;
    }
}
