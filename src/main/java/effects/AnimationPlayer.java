/*
 * Drives one Spine skeleton. The constructor builds a Skeleton, its AnimationStateData and an
 * AnimationState, and registers a listener that routes completions into onAnimationEnd and
 * timeline events into onEvent. Each update call advances the state by a fixed frame step, applies
 * it to the skeleton, and then reports a finished finite animation to the EventHandler. Sound
 * events start or stop sounds through SoundPlayer; the instance ids come back through recordSound
 * and are kept in playingSounds, so they can be stopped when the animation changes. All instances
 * draw with one static SkeletonRenderer.
 */
package effects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.download.BuildFlags;
import app.download.EventHandler;
import app.download.Palette;
import app.download.SoundEventListener;
import app.download.SoundPlayer;
import app.util.Logger;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Event;
import lookup.LookupTable;
import skeleton.AllSkins;

public class AnimationPlayer implements SoundEventListener {
    public String listenerName;
    public float baseScale;
    public boolean pendingComplete;
    public AnimationStateData skeletonData;
    public AnimationState animationState;
    public int animationId;
    public LookupTable eventTable; // used to extract timeline events (sound, slow motion)
    public int completedLoops;
    public boolean autoUpdate;

    public EventHandler listener;
    /**
     * Static, so it is shared by every player; it is created lazily by getSharedRenderer.
     */
    public static SkeletonRenderer sharedRenderer;
    public static boolean sharedFlag;
    public Skeleton skeleton;
    public String skeletonPath;
    /**
     * -1 means loop forever; any other value is the number of plays before completion is reported.
     */
    public int loopCount;
    public boolean finished;
    public float timeScale;
    public TextureAtlas atlas;

    public LookupTable eventSounds; // used to extract sound events

    /**
     * Maps a sound id to its playing instance id. It exists only when eventSounds is non-null,
     * which is why the sound paths check it for null.
     */
    public LookupTable playingSounds;
    public SkeletonLoader event;
    public boolean initialized;

    public boolean dirty = false;
    public boolean hidden = false;
    public int updateCounter = 0;

    public boolean soundEnabled = true;

    public AnimationPlayer(EventHandler listener,
                               SkeletonLoader spineEvent) {
        // Runs the atlas constructor first, so the skeleton and state exist before the event
        // tables are attached.
        this(listener, spineEvent.atlas, spineEvent.skeletonData);
        this.skeletonPath = spineEvent.path;
        this.eventSounds = spineEvent.stopTimelines;
        this.eventTable = spineEvent.events;
        this.event = spineEvent;

        // init sound handler only when there is event that needs to use it
        if (eventSounds != null){
            this.playingSounds = new LookupTable(eventSounds.size());
        }
    }

    public AnimationPlayer(EventHandler listener,
                               TextureAtlas atlas,
                               SkeletonData data) {
        sharedRenderer = getSharedRenderer();

        this.atlas = atlas;
        this.skeleton = new Skeleton(data);
        AllSkins.apply(this.skeleton);

        skeletonData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(skeletonData);
        animationState.addListener(new AnimationState.AnimationStateListener(){

            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // The animation name is mapped back to an id so it can be compared with
                // animationId; onAnimationEnd ignores the -99 argument.
                AnimationPlayer.this.onAnimationEnd(BuildFlags.idOf(entry.getAnimation().getName()), -99);
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                AnimationPlayer.this.onEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }
        });

        // With both scales at 1, advanceTime steps by exactly one sixtieth of a second.
        timeScale = baseScale = 1;
        setListener(listener);
        this.initialized = true;
        this.autoUpdate = true;
    }

    public static void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        drawWithMode(batch, skeleton, Palette.DEFAULT, false);
    }

    /**
     * Needs sharedRenderer to have been set by a constructor first; before any player is built the
     * field is still null.
     */
    public static void drawWithMode(PolygonSpriteBatch batch, Skeleton skeleton, Palette color, boolean dashedLines) {
       SkeletonRenderer renderer = sharedRenderer;
       renderer.draw(batch, skeleton);
    }

    /**
     * Record sound handler
     */
    @Override
    public void recordSound(int id, long value) {
        // A value of -1 means no instance was returned, so nothing is stored; a repeated id
        // replaces the earlier instance.
        if (value != -1) playingSounds.put(id, value);
    }


    public void onAnimationEnd(int trackId, int loopCount) {
        // Completions of other animations, and infinite loops, are ignored. Example with loopCount
        // 3: the first and second completions restart the animation, and the third sets
        // pendingComplete.
        if (this.loopCount != -1 && trackId == this.animationId) {
            completedLoops++;
            if (completedLoops < this.loopCount) {
                // This calls animationState directly, not this.setAnimation, so completedLoops is
                // not reset.
                animationState.setAnimation(0, BuildFlags.getAnimationName(animationId), false); // replay the animation on track 0
            } else if (completedLoops == this.loopCount) {
                pendingComplete = true;
                finished = true;
            }
        }
    }

    private void onAnimationChanged(int fromAnimId, int toAnimId) {
        if (eventSounds != null && playingSounds != null) {
            // Index 1 of eventSounds must hold an int[][] of sound ids; each id that has a
            // recorded instance is stopped and forgotten.
            int[][] soundIds = (int[][])eventSounds.get(1);
            for (int i = 0; i < soundIds.length; i++) {
                for (int j = 0; j < soundIds[i].length; j++) {
                    Long instanceId = (Long)playingSounds.get(soundIds[i][j]);
                    if (instanceId != null) {
                        SoundPlayer.stop(soundIds[i][j], instanceId);
                        playingSounds.remove(soundIds[i][j]);
                    }
                }
            }
        }

        if (listener != null) {
            listener.onPairEvent(fromAnimId, toAnimId);
        }
    }

    private void playSoundEvent(int id, float eventTimeline, String eventName) {
        if (!soundEnabled) return;
        // eventTable is keyed by the event's float value.
        EventData2 stopEvent = (EventData2)eventTable.get(eventTimeline);
        if (stopEvent != null && stopEvent.action == EventData2.ActionType.PLAY_SOUND && playingSounds != null) {
            // Volume acts as a probability. With volume 0.3, any random draw above 0.3 skips the
            // sound, so it plays about 30% of the time.
            if (stopEvent.volume != 1 && BuildFlags.randomFloat(0, 1) > stopEvent.volume) return;
            // randomly pick a sound variation if available
            int chosenSound = stopEvent.loop? 0 : BuildFlags.randomInt(stopEvent.soundIds.length);
            int soundId = stopEvent.soundIds[chosenSound];

            // playMode 1 plays every time. For -1, the sound is skipped while its recorded
            // instance is still playing, and true is passed in place of false.
            if (stopEvent.playMode == 1) {
                SoundPlayer.play(soundId, stopEvent.pitch, false, "ONCE SPINE SOUND from , path: ", this);
            } else if (stopEvent.playMode == -1) {
                Long instanceId = (Long)playingSounds.get(soundId);
                if (instanceId != null) {
                    if (SoundPlayer.isPlaying(soundId, instanceId)) {
                        return;
                    }
                }
                SoundPlayer.play(soundId, stopEvent.pitch, true, null, this);
            }
        } else if (stopEvent != null && stopEvent.action == EventData2.ActionType.STOP_SOUND && playingSounds != null) {
            // Stops each listed variation that has a recorded instance and drops its entry.
            for (int i = 0; i < stopEvent.soundIds.length; i++) {
                Long instanceId = (Long)playingSounds.get(stopEvent.soundIds[i]);
                if (instanceId != null) {
                    SoundPlayer.stop(stopEvent.soundIds[i], instanceId);
                    playingSounds.remove(stopEvent.soundIds[i]);
                }
            }
        }
    }

    public void updateAnimation() {
        animationState.apply(skeleton);
    }

    public final SkeletonRenderer getSharedRenderer() {
        if (sharedRenderer == null) {
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }
        return sharedRenderer;
    }

    public float getTime() {
        // Only track 0 is ever used here, so its entry holds the current animation.
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if (trackEntry == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return trackEntry.getTrackTime();
    }

    /**
     *
     * @param animationId id of the animation
     * @param loopCount How many times the anim will loop, -1 = infinite, anything else is finite loop
     */
    public void setAnimation(int animationId, int loopCount) {
        // Recorded sounds are stopped and the listener told before the new animation starts;
        // setting the same id again skips this.
        if (this.animationId != animationId){
            onAnimationChanged(this.animationId, animationId);
        }

        this.animationId = animationId;
        this.loopCount = loopCount;
        this.completedLoops = 0;

        try{
            finished = false;
            // Only -1 asks Spine to loop; finite counts are replayed by onAnimationEnd.
            animationState.setAnimation(0, BuildFlags.getAnimationName(animationId), loopCount == -1); // always track 0, replacing the current animation
        } catch (IllegalArgumentException e){
            Logger.log("ANIM: " + BuildFlags.getAnimationName(animationId) + " NOT FOUND IN entity:  , skeleton path: " + skeletonPath);
            throw new IllegalArgumentException("Animation not found: " + BuildFlags.getAnimationName(animationId) + " in " + skeleton);
        }
    }

    /**
     * Set animation in loop
     * @param id id of animation
     * @param loop loop animation, false means play once
     */
    public void setAnimationLoop(int id, boolean loop) {
        setAnimation(id, loop? -1 : 1);
    }

    public void setListener(EventHandler listener) {
        this.listener = listener;
        if (this.listener != null) this.listenerName = this.listener.getClass().getSimpleName();
    }

    public final boolean isSlowMotionEvent(float time) {
        // Time 0 never matches; the key must be present and its action must be START_SLOW_MOTION.
        return eventTable != null && time != 0 && eventTable.containsKey(time) && ((EventData2)eventTable.get(time)).action == EventData2.ActionType.START_SLOW_MOTION;
    }

    public void onEvent(int trackId, Event event) {
        // The float value is the key into eventTable, used both for sound lookup and for the
        // slow-motion check.
        float eventTimeline = event.getFloat();

        // reserved event codes
        if (eventTimeline == 783f ||
                eventTimeline == 786f ||
                eventTimeline == 784f ||
                eventTimeline == 785f
            ){
            return;
        }
        if (eventTimeline == 787f) return; // reserved event code

        // PLAY SOUND
        if (eventSounds != null && playingSounds != null && event.getFloat() != 0)   {
            playSoundEvent(event.getInt(), event.getFloat(), event.getString());
        }

        // slow motion events are not passed to the listener
        if (this.isSlowMotionEvent(eventTimeline)) return;

        if (listener != null) {
            listener.onTextEvent(event.getInt(), eventTimeline, event.getString());
        }
    }

    public void update() {
        // World transforms are computed from the pose left by the previous apply, before time
        // advances.
        if (this.autoUpdate) skeleton.updateWorldTransform();

        advanceTime();
        updateAnimation();

        // notify listener if anim has completed
        if (pendingComplete) {
            pendingComplete = false;
            if (listener != null) listener.onIndexEvent(animationId);
        }
        updateCounter++;

        // The counter reaches 31 on the 31st call, so trimCache runs once every 31 updates.
        if (updateCounter > 30) {
            this.trimCache();
            updateCounter = 0;
        }
    }

    public final void trimCache() {
    }

    public void advanceTime() {
        // 0.016666668 is about 1/60 s. For example, timeScale 2 and baseScale 1 advance the state
        // by about 0.033 s per update.
        animationState.update(timeScale * 0.016666668f * baseScale);
    }
}
