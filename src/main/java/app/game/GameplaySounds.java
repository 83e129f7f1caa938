/*
 * A static registry of SoundEffect objects kept in a KeyValueStore under arbitrary key objects.
 * init or resetAndLoad must create the store first: until then, register, play and the stop
 * methods do nothing. Playback methods act only while Game.sfxOn is set, but rewind, stop and
 * resetAllSounds stop clips whatever that flag says. The load methods only fill the store; later
 * calls look clips up by the same key objects from GameConfig.
 */
package app.game;

import app.core.KeyValueStore;
import app.core.Log2;
import app.core.PlatformService;
import app.core.SoundEffect;

public abstract class GameplaySounds {

    public static KeyValueStore soundCache;

    public static void init() {
        soundCache = new KeyValueStore();
    }

    /**
     * Registration is skipped when the store is missing, when the key is already present (the
     * first registration wins), or unless PlatformService.alwaysTrueA() holds and
     * Game.clickSoundId is at least 1, so a key can remain unregistered and later lookups get
     * null.
     */
    public static void register(Object key, int maxInstances, String fileName, int loops) {
        if (null == soundCache) {
            return;
        }
        if (soundCache.containsKey(key)) {
            return;
        }

        if (PlatformService.alwaysTrueA()) {
            if (Game.clickSoundId >= 1) {
                SoundEffect sound = new SoundEffect(maxInstances, fileName, loops);
                soundCache.put(key, sound);
            }
        }
    }

    /**
     * Returns false whenever sound is off, even if a clip started earlier is still playing.
     */
    public static boolean isPlaying(Object key) {
        if (Game.sfxOn) {
            if (null != soundCache) {
                SoundEffect sound = (SoundEffect) soundCache.get(key);
                if (sound != null) {
                    return sound.isPlaying();
                }
            }
        }
        return false;
    }

    public static void loadMenuSounds() {
        register(GameConfig.dailyRewardOpenSound, 100, "/Audio/dailyRewardOpen.ogg", 1);
        register(GameConfig.itemTakenSound, 100, "/Audio/itemTaken.ogg", 1);
    }

    /**
     * The last argument goes to SoundEffect: -1 for the roll, idle, mid-loop and nitro-loop clips,
     * 1 for all the others.
     */
    public static void loadGameplaySounds() {
        register(GameConfig.stageClearSound, 100, "/Audio/Gameplay/stage_clear.ogg", 1);
        register(GameConfig.lapSound, 100, "/Audio/Gameplay/lap.ogg", 1);
        register(GameConfig.missileSound, 100, "/Audio/Gameplay/missile.ogg", 1);
        register(GameConfig.sniperMarkerSound, 100, "/Audio/Gameplay/sniperMarker.ogg", 1);

        register(GameConfig.bikeRollSound, 100, "/Audio/Gameplay/bike/bike_roll.ogg", -1);

        register(GameConfig.crashSound, 100, "/Audio/Gameplay/bike/crash.ogg", 1);
        register(GameConfig.crashImpactSound, 100, "/Audio/Gameplay/bike/crash_impact.ogg", 1);
        register(GameConfig.aiCrashImpactSound, 100, "/Audio/Gameplay/bike/ai_crash_impact.ogg", 1);
        register(GameConfig.wheelHitSound, 100, "/Audio/Gameplay/bike/wheel_hit.ogg", 1);
        register(GameConfig.wheelHit1Sound, 100, "/Audio/Gameplay/bike/wheel_hit1.ogg", 1);

        register(GameConfig.wheelieSound, 100, "/Audio/Gameplay/bike/wheelie.ogg", 1);

        register(GameConfig.bikePassedSound, 100, "/Audio/Gameplay/bike/bikepassed.ogg", 1);

        register(GameConfig.engineCooldownSound, 100, "/Audio/Gameplay/bike/engine/cooldown.ogg", 1);
        register(GameConfig.engineIdleSound, 100, "/Audio/Gameplay/bike/engine/idle.ogg", -1);
        register(GameConfig.engineMidLoopSound, 100, "/Audio/Gameplay/bike/engine/mid-looped.ogg", -1);
        register(GameConfig.engineStartSound, 100, "/Audio/Gameplay/bike/engine/start.ogg", 1);
        register(GameConfig.engineStartZeroSound, 100, "/Audio/Gameplay/bike/engine/startzero.ogg", 1);
        register(GameConfig.nitroLoopLowSound, 100, "/Audio/Gameplay/bike/engine/nitro-loop-low.ogg", -1);

        register(GameConfig.fallRewardSound, 100, "/Audio/Gameplay/pickups/fallReward.ogg", 1);

        register(GameConfig.goSound, 100, "/Audio/Gameplay/go.ogg", 1);

        register(GameConfig.startSignalLowSound, 100, "/Audio/Gameplay/startSignal_low.ogg", 1);
        register(GameConfig.startSignalHighSound, 100, "/Audio/Gameplay/startSignal_high.ogg", 1);

        register(GameConfig.coinSound, 100, "/Audio/Gameplay/pickups/coin.ogg", 1);
        register(GameConfig.nitroSound, 100, "/Audio/Gameplay/pickups/nitro.ogg", 1);
    }

    /**
     * Replaces the store, so every clip is built again and any menu sounds are no longer in it.
     * reloadGameplaySounds keeps the store, so register adds only keys that are missing.
     */
    public static void resetAndLoad() {
        soundCache = new KeyValueStore();
        Log2.printRaw("Loading gameplay sounds");
        loadGameplaySounds();
    }

    /**
     * Once the level is finished, only stageClearSound gets through. The key is compared by
     * reference, not with equals. The clip is not restarted while it is already playing.
     */
    public static void playIfIdle(Object key) {
        if (LevelSettings.finished) {
            if (key != GameConfig.stageClearSound) {
                return;
            }
        }
        if (Game.sfxOn) {
            if (null != soundCache) {
                SoundEffect sound = (SoundEffect) soundCache.get(key);
                if (sound != null) {
                    if (!sound.isPlaying()) {
                        sound.play();
                    }
                }
            }
        }
    }

    /**
     * Unlike playIfIdle, this calls play even while the clip is playing and ignores
     * LevelSettings.finished.
     */
    public static void play(Object key) {
        if (Game.sfxOn) {
            if (null != soundCache) {
                SoundEffect sound = (SoundEffect) soundCache.get(key);
                if (sound != null) {
                    sound.play();
                }
            }
        }
    }

    public static void reloadGameplaySounds() {
        Log2.printRaw("Reloading gameplay sounds");
        loadGameplaySounds();
    }

    /**
     * Does not check Game.sfxOn, so clips can still be stopped after sound has been turned off.
     */
    public static void rewind(Object key) {
        if (null == soundCache) {
            return;
        }
        SoundEffect sound = (SoundEffect) soundCache.get(key);

        if (null != sound) {
            sound.stop();
        }
    }

    /** Same as rewind: stops the clip. */
    public static void stop(Object key) {
        rewind(key);
    }

    /** Stops the clip and starts it again from its beginning. */
    public static void playFromStart(Object key) {
        rewind(key);
        play(key);
    }

    /** Same as resetAllSounds. */
    public static void stopAll() {
        resetAllSounds();
    }

    /**
     * Entries that are null are skipped, and any exception is printed without stopping the caller.
     */
    public static void resetAllSounds() {
        if (null == soundCache) {
            return;
        }
        try {
            Object[] values = soundCache.valuesArray();
            for (int i = 0; i < values.length; i++) {
                SoundEffect sfx = (SoundEffect) values[i];
                if (null != sfx) {
                    sfx.stop();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
