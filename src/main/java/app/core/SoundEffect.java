/*
 * Loads a libGDX Sound for each instance, measures its duration through the platform, and limits
 * overlapping plays with an estimate based on elapsed time. One-shot plays are recorded in a
 * shared ring of 25 slots, which a background thread sweeps about every 100 ticks of sleepThread;
 * an expired slot clears its sound's playing flag. Looping plays keep their ids in handles until
 * stop(). startUpdater() must run before any one-shot play, because assignSlot indexes slotPool.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class SoundEffect {

    public Sound sound;
    public boolean playing = false;
    /**
     * An estimated count of overlapping plays: playInstance lowers it by the elapsed time divided
     * by duration.
     */
    public long activeInstances;
    public long lastPlayTime;
    /**
     * Holds the ids of looping plays only.
     */
    public KeyValueStore handles;
    public String path;
    /**
     * The sound length used as milliseconds, since it is added to currentTimeMillis; -1 when it is
     * unknown or could not be measured.
     */
    public int duration = -1;
    public static int loadedCount;
    public static long loadTime;
    public static Thread updateThread;
    /**
     * Ring of slots; nextSlot wraps to 0 at the end, so a new entry overwrites the oldest one.
     */
    public static SoundSlot[] slotPool;
    public static int nextSlot;
    // maximum number of overlapping instances, -1 for no limit
    public long maxInstances = -1;

    public static class SoundSlot {
        public SoundEffect sound;
        public long endTime = -1;
        public String name = "";

        public void stopSound() {
            if (sound != null) {
                SoundEffect.stopSound(sound);
            }
        }

        /**
         * Strictly after endTime, so a slot ending at 1400 expires at 1401, not at 1400.
         */
        public boolean isExpired(long rightNow) {
            return rightNow > endTime;
        }

        public void reset() {
            endTime = -1;
            sound = null;
            name = "";
        }

        public String toString() {
            return " Sound = " + sound + " endTime " + endTime;
        }
    }

    public SoundEffect(String path) {
        // Strips a leading slash so the path is relative for Gdx.files.internal.
        if (path.startsWith("/")) path = path.substring(1);
        this.path = path;
        try {
            long start = PlatformService.currentTimeMillis();
            this.duration = GameApp.instance.platform.getSoundDuration(path);
            // Only the time spent measuring the duration is added to loadTime, not the time spent
            // loading.
            loadTime += PlatformService.currentTimeMillis() - start;
        } catch (Exception e) {
            // A failed measurement leaves duration at -1, which turns off the instance limit in
            // playInstance.
            this.duration = -1;
            e.printStackTrace();
        }

        loadSound(path);

        int initialCap = 5;
        handles = new KeyValueStore(initialCap);

        Log2.printRaw("Sound Loaded " + path + "  duration " + this.duration);
    }

    public SoundEffect(String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }

    public SoundEffect(int platform, String path, int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }

    /**
     * Overwrites the slot at nextSlot whatever its end time, so with 25 slots the 26th one-shot
     * play reuses slot 0.
     */
    public static synchronized void assignSlot(SoundEffect sound, String name) {
        String sName = name == null ? "" : name;
        SoundSlot slot = slotPool[nextSlot];
        slot.sound = sound;
        // For example, now 1000 and duration 400 give endTime 1400. With duration -1 the slot is
        // already expired and is swept on the next pass.
        slot.endTime = PlatformService.currentTimeMillis() + sound.duration;
        slotPool[nextSlot].name = sName;
        nextSlot++;
        if (nextSlot >= slotPool.length) nextSlot = 0;
    }

    /**
     * Synchronized together with assignSlot so that a sweep never sees a half-filled slot. Expiry
     * only clears the playing flag through markStopped; it does not stop the audio.
     */
    public static synchronized void updateSlots() {
        for (int i = 0; i < slotPool.length; i++) {
            long rightNow = PlatformService.currentTimeMillis();
            SoundSlot slot = slotPool[i];
            if (slot.sound != null) {
                if (slot.isExpired(rightNow)) {
                    try {
                        slotPool[i].stopSound();
                        slotPool[i].reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void startUpdater() {
        slotPool = new SoundSlot[25];
        nextSlot = 0;
        for (int i = 0; i < slotPool.length; i++) {
            slotPool[i] = new SoundSlot();
        }
        loadedCount = 0;
        // Loops forever and catches exceptions, so one failed sweep does not end the thread.
        // Calling startUpdater again replaces the pool and starts a second thread.
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        updateSlots();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PlatformService.sleepThread(100);
                }
            }
        });
        updateThread.start();
    }

    public static int defaultDuration(String key) {
        return 99;
    }

    /**
     * Plays the sound unless the limit of overlapping instances is reached
     *
     * @param volume
     * @param rate
     * @param freq
     * @param persist  loops the sound when true, otherwise plays it once
     * @param name
     * @return sound id, or -1 if it was not played
     */
    public long playInstance(float volume, float rate, float freq, boolean persist, String name) {
        long id = -1;
        // Instances are counted and limited only when the duration is known.
        if (this.duration > 0) {
            long rightNow = PlatformService.currentTimeMillis();
            long timeSpent = rightNow - lastPlayTime;
            // Example: duration 500, last play 1200 ago and 3 active gives 2 finished, leaving 1.
            // The estimate uses the time since the last play, not the end time of each instance.
            long instancesFinished = timeSpent / duration;
            activeInstances -= instancesFinished;
            if (activeInstances < 0) activeInstances = 0;
            // maxInstances of 0 or -1 means there is no limit.
            if (maxInstances > 0 && activeInstances >= maxInstances) {
                Log2.printRaw("Cant play " + path + " as max exceding max instances " + maxInstances + " current " + activeInstances);
                return -1;
            }
            activeInstances++;
            lastPlayTime = PlatformService.currentTimeMillis();

            id = doPlay(volume, rate, freq, persist, name);
            // Only loops are recorded, so stop() can account for them; one-shot plays are tracked
            // through slots instead.
            if (persist) if (id != -1) handles.put(id, true);
        } else {
            id = doPlay(volume, rate, freq, persist, name);
            if (persist) if (id != -1) handles.put(id, true);
        }

        return id;
    }
    public final long doPlay(float volume, float rate, float freq, boolean persist, String name) {
        long id = -1;
        if (persist) {
            // Pitch is 1 plus rate, with a floor of 0.5: rate 0.2 gives 1.2, and rate -0.8 gives
            // 0.5. libGDX takes the third argument as pan.
            id = sound.loop(volume, Math.max(0.5f, 1f + rate), freq);
        } else {
            id = sound.play(volume, Math.max(0.5f, 1f + rate), freq);
            // Only one-shot plays get a slot; a loop stays marked as playing until stop().
            if (id != -1) assignSlot(this, name);
        }
        if (id != -1) playing = true;
        return id;
    }

    public long play() {
        return playLoop(false);
    }

    public long playLoop(boolean persist) {
        // Plays with volume 1, pitch 1 and pan 0, and no slot name.
        return playInstance(1, 0, 0, persist, null);
    }

    public void stop() {
        if (sound == null) return;
        playing = false;
        handles.clear();
        // libGDX stops every instance of this Sound, so both loops and one-shot plays end.
        sound.stop();
    }

    public static void stopSound(SoundEffect sound) {
        sound.markStopped();
    }

    public final void markStopped() {
        // Clears only the flag; any audio that is still sounding keeps playing.
        playing = false;
    }

    public boolean isPlaying() {
        // Warns with level 2, because without a duration a one-shot play expires on the next
        // sweep, which makes the flag unreliable.
        if (duration == -1) Log2.log("Sound->isPlaying: Sound duration is not set!!! " + path, (short) 2);
        return playing;
    }

    public boolean loadSound(String path) {
        // A path with no dot gets ".ogg" added, so "engine" loads "engine.ogg".
        path = (path.contains(".")) ? path : path + ".ogg";
        sound = Gdx.audio.newSound(Gdx.files.internal(path));
        loadedCount++;
        return true;
    }

    public boolean dispose() {
        try {
            if (sound != null) {
                sound.stop();
                sound.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sound = null;
        // The count is lowered even when sound was already null, so a second dispose lowers it
        // again.
        loadedCount--;
        return true;
    }

}
