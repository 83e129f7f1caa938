/*
 * Drives one Spine skeleton. It owns the skeleton, its AnimationState on track 0 and a table of
 * live sound instances, plays one animation at a time with a counted or endless loop, and turns
 * Spine events into sounds or handler callbacks. Spine events reach handleEvent through the state
 * listener: registered sound events are played or stopped here, and every other event goes to the
 * EventHandler as a text event. Each update applies the pose, advances time by a fixed step and
 * reports a finished loop count. Looping sounds marked stop-on-change are stopped when
 * setAnimation switches animations.
 */
package spine.anim;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.download.BuildFlags;
import app.download.EventHandler;
import app.download.Palette;
import app.download.SoundEventListener;
import app.download.SoundPlayer;

import app.util.Logger;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.AnimationStateListener;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import lookup.LookupTable;

public class SkeletonAnimator implements SoundEventListener{

	public boolean muted = false;
	public boolean debugDraw = false;
	public int drawCount = 0;
	
	/**
	 * A loopCount of -1 means Spine loops the animation itself; any other count is replayed by
	 * onLoopEnd until loopsPlayed reaches it.
	 */
	public int currentAnim;
	public int loopCount;
	public int loopsPlayed;

	public Skeleton skeleton;
	public TextureAtlas atlas;

	public String skeletonPath;
	public SkeletonAsset data;

	/**
	 * Created lazily by getSharedState, which the constructor calls, so the static draw methods
	 * need at least one animator built first.
	 */
	public static SkeletonRenderer renderer;
	public AnimationState animationState;
	public AnimationStateData stateData;
	public float timeScale;
	public float globalScale;

	public boolean ready;
	/**
	 * Set inside Spine's listener and cleared by update after notifying the handler, so that
	 * callback runs from update.
	 */
	public boolean loopEnded;
	public boolean updateSkeleton;
	public boolean completed;
	
	public EventHandler listener;
	public String listenerName;


	/**
	 * stopIndices maps 1 and 2 to groups of sound-id arrays, soundIds maps a sound id to its
	 * recorded instance, and events maps an event's float key to its AnimationEvent.
	 */
	public LookupTable stopIndices;
	public LookupTable soundIds;
	public LookupTable events;

	/**
	 * soundIds exists only when the asset has stop indices; without it, playEvent returns false
	 * for every event.
	 */
	public SkeletonAnimator(EventHandler listener, SkeletonAsset data) {
		this(listener, data.atlas, data.skeletonData);

		this.skeletonPath = data.path;
		this.stopIndices = data.stopIndices;
		this.events = data.events;
		this.data = data;

		if (stopIndices != null) {
			soundIds = new LookupTable(stopIndices.getTable());
		}
	}

	/**
	 * The state listener sends Spine's complete callback to onLoopEnd with the animation's id and
	 * its event callback to handleEvent; the remaining callbacks do nothing.
	 */
	public SkeletonAnimator(EventHandler eventListener, TextureAtlas atlas, SkeletonData skeletonData) {

		renderer = getSharedState();

		this.atlas = atlas;
		skeleton = new Skeleton(skeletonData);
		// setOpenGL(true) of the modified runtime asked for y-up (OpenGL) coordinates, spine 3.8's default.

		stateData = new AnimationStateData(skeleton.getData());
		animationState = new AnimationState(stateData);

		animationState.addListener(new AnimationStateListener() {
			@Override
			public void complete(TrackEntry entry) {
				onLoopEnd(BuildFlags.idOf(entry.getAnimation().getName()),-99);
			}

			@Override
			public void start(TrackEntry entry) {
				
			}

			@Override
			public void interrupt(TrackEntry entry) {
				
			}

			@Override
			public void end(TrackEntry entry) {
				
			}

			@Override
			public void event(TrackEntry track, Event event) {
				handleEvent(track.getTrackIndex(),event);
			}

			@Override
			public void dispose(TrackEntry entry) {
				
			}
		});

		this.timeScale = 1f;
		this.globalScale = 1f;
		
		this.setListener(eventListener);
		this.ready = true;
		this.updateSkeleton = true;

	}
	
	/**
	 * Stops every recorded instance of the sounds grouped under mode 1 (stop on change) and
	 * removes them from soundIds, then passes the old and new animation indices to the handler.
	 */
	private void onAnimSwitch(int prevIndex,int nextIndex) {
		
		if(stopIndices != null && soundIds != null) {
			// sounds that stop when the animation changes
			int[][] table = (int[][])stopIndices.get(1);
			for(int i=0;i<table.length;i++) {
				for(int j=0;j<table[i].length;j++) {
					Long instance = (Long)soundIds.get(table[i][j]);
					if(instance != null) {
						SoundPlayer.stop(table[i][j], instance);
						soundIds.remove(table[i][j]);
					}
				}
			}
		}
		
		if(listener != null) {
			listener.onPairEvent(prevIndex, nextIndex);
		}
	}
	
	public final SkeletonRenderer getSharedState() {
		if(renderer == null) {
			renderer = new SkeletonRenderer();
			renderer.setPremultipliedAlpha(false);
		}
		return renderer;
	}

	public static void drawSkeleton(PolygonSpriteBatch batch, Skeleton skeleton) {
		drawSkeletonWith(batch, skeleton, Palette.ZERO, false);
	}
	
	public static void drawSkeletonWith(PolygonSpriteBatch batch, Skeleton skeleton, Palette angle, boolean selected) {
		renderer.draw(batch, skeleton);
	}

	/**
	 * An instance of -1 is not recorded; any other instance replaces the stored one, so only the
	 * latest instance per sound id can later be stopped.
	 */
	@Override
	public void onSoundFinished(int s,long instance) {
			  
		if(instance != -1) {
			soundIds.put(s, instance);
		}
	}
	
	/**
	 * Counts completions only for the current animation, and only when it is counted. With
	 * loopCount 3, completions 1 and 2 restart the animation as non-looping, the third sets
	 * loopEnded and completed, and later completions change nothing.
	 */
	public void onLoopEnd(int anim,int loopsPlayed) {
			
			if(loopCount != -1 && anim == currentAnim) {
				
				this.loopsPlayed += 1;
				if(this.loopsPlayed < this.loopCount) {
					animationState.setAnimation(0, BuildFlags.getAnimationName(currentAnim), false);
				} else if(this.loopsPlayed == this.loopCount ) {
					loopEnded = true;
					completed = true;
				}
			}
	}
	
	
	/**
	 * The event's float is its key into the events table; when playEvent does not consume the
	 * event, its int, float and string go to the handler.
	 */
	public void handleEvent(int trackIndex,Event e) {
		
		float index = e.getFloat();
		if(playEvent(index)) return;
		
		if(listener != null) {
			listener.onTextEvent(e.getInt(), index, e.getString());
		}
	}
	
	public void clearTracks() {
		animationState.clearTracks();
	}
	
	/**
	 * Requires setAnimation to have put an entry on track 0, or it throws.
	 */
	public float getTime() {
		
		TrackEntry current = animationState.getCurrent(0);
		if(current != null) {
			return current.getTrackTime();
		} else {
			throw new RuntimeException("Set animation needs to be called before getting time");
		}
	}

	/**
	 * Returns true only when it consumed the event. A zero key, an unknown key, or a registered
	 * effect or slow-motion entry returns false.
	 */
	public final boolean playEvent(float index) {

		if(stopIndices == null || soundIds == null) return false;
		if(events == null) return false;
		
		if (index != 0 && events.contains(index)) {
			
			AnimationEvent event = (AnimationEvent) events.get(index);
			AnimationEvent.EventAction action = event.action;
			
			if(action == AnimationEvent.EventAction.STOP_SOUND) {
				for(int i=0;i<event.soundIds.length;i++) {
					Long instance = (Long)soundIds.get(event.soundIds[i]);
					if(instance != null) {
						SoundPlayer.stop(event.soundIds[i], instance);
						soundIds.remove(event.soundIds[i]);
					}
				}
				return true;
			} 

			float volume = event.volume;
			
			// Counted sounds play one random variant once each time the event fires, without any
			// check for an instance already playing.
			if (action == AnimationEvent.EventAction.PLAY_SOUND && event.loops != -1) {
					
				int m = BuildFlags.randomIndex(event.soundIds.length);
				SoundPlayer.play(event.soundIds[m], volume, false, "ONCE SPINE SOUND from , path: ",this);

				return true;

			} else if (action == AnimationEvent.EventAction.PLAY_SOUND && event.loops == -1) {

				// A random variant is picked; every variant is checked for an already-playing
				// instance.
				int m = BuildFlags.randomIndex(event.soundIds.length);
				int id = event.soundIds[m];

				// a looping sound already playing is not started again
				for(int i=0;i<event.soundIds.length;i++) {
					Long sound = (Long)soundIds.get(event.soundIds[i]);
					if(sound != null && SoundPlayer.isPlaying(event.soundIds[i], sound)) {
						return true;
					}
				}

				SoundPlayer.play(id, volume, true, null,this);

				return true;
			}
			
		}
		return false;
	}

	/**
	 * The switch callback runs before currentAnim changes, so onAnimSwitch receives the old index;
	 * setting the same animation again restarts it without stopping sounds. If Spine does not know
	 * the name, the error is logged, but currentAnim and the loop counters have already been
	 * updated.
	 */
	public void setAnimation(int anim,int loopCount) {
		if(currentAnim != anim) {
			onAnimSwitch(currentAnim,anim);
		}
		currentAnim = anim;
		this.loopCount = loopCount;
		this.loopsPlayed = 0;

		try {
			completed = false;
			if (animationState != null && skeleton != null) {
				animationState.setAnimation(0, BuildFlags.getAnimationName(anim), loopCount == -1 ? true : false);
			}
		} catch (IllegalArgumentException e) {
			Logger.log("ANIM: " + BuildFlags.getAnimationName(anim) + " NOT FOUND IN entity: " + " , skeleton path: " + skeletonPath);
		}

	}
	
	public void setAnimationLoop(int anim, boolean loop) {
		setAnimation(anim, loop ? -1 : 1);
	}


	public void setListener(EventHandler listener) {
		this.listener = listener;
		if(listener != null) {
			this.listenerName = listener.getClass().getSimpleName();
		}
	}


	/**
	 * The pose is applied before the state advances, so the world transform reflects the time
	 * reached by the previous update.
	 */
	public void update() {
		
		if(updateSkeleton) {
			animationState.apply(skeleton);
			skeleton.updateWorldTransform();
		}

		applyTimeScale();
			
		if(loopEnded) {
			loopEnded = false;
			if(listener != null) {
				listener.onIndexEvent(currentAnim);
			}
		}
	}


	/**
	 * Real frame time is never used: timeScale 2 with globalScale 0.5 advances exactly 1/60 s per
	 * call.
	 */
	public void applyTimeScale() {
		// fixed step of 1/60 s
		animationState.update(timeScale * 0.016666668F * globalScale);
	}
}
