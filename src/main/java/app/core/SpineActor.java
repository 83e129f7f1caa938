/*
 * Wraps one Spine skeleton and its AnimationState for the game. Each constructor either loads the
 * atlas and JSON skeleton data from files or reuses data loaded elsewhere, flips the skeleton
 * vertically, and attaches a track listener that forwards to onAnimationEnd and onAnimationEvent.
 * Animations are started on track 0, by id or by name. update() must be called each frame to
 * advance the state by a fixed step, pose the skeleton and refresh its bounds. Completion is kept
 * as a flag that update() turns into one true result and an optional onCount call, while events
 * either play a sound or go to the callback and listener.
 */
package app.core;

import app.game.GameConfig;
import app.game.VfxEffect;
import app.game.GameplaySounds;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

import game.GameManager;
import game.GameObject;
import game.MathUtil;
import skeleton.SkeletonBoxes;

public class SpineActor  {
	public TextureAtlas atlas;
	public Skeleton skeleton;
	public AnimationState animationState;
	public SkeletonJson json;
	public AnimationStateData stateData;
	public String animationName;
	/**
	 * Shared by every instance. Each constructor reassigns it from GameApp.instance, so it follows
	 * the renderer the app held when the latest SpineActor was built.
	 */
	public static SkeletonRenderer renderer = GameApp.instance.skeletonRenderer;
	/**
	 * Id of the animation last started through setAnimation. PlatformService.getStoredValue turns
	 * it into the Spine animation name, and playSound compares it against the effect and fall ids.
	 * setAnimationByName leaves it unchanged.
	 */
	public int animationId;
	/**
	 * Set by onAnimationEnd and cleared by update(), so several completions between two updates
	 * are reported as one.
	 */
	public boolean pendingComplete;
	/**
	 * Receives every non-sound event through onResult. Its onCount is called on completion only
	 * when listenerEnabled is true.
	 */
	public ResultListener eventListener;
	/**
	 * Optional owner that gets the same onResult events as eventListener. When present, its
	 * isInsideBounds() decides whether event sounds play.
	 */
	public GameObject callback;
	public boolean listenerEnabled;
	public boolean looping;
	/**
	 * Refreshed from the posed skeleton on every update(), including its bounding box.
	 */
	public SkeletonBounds bounds = new SkeletonBounds();
	/**
	 * When false, dispatchEvent drops sound events; other events still reach the callback and
	 * listener.
	 */
	public boolean eventsEnabled = true;

	/**
	 * Draws with the shared static renderer, so the result follows whichever renderer the latest
	 * constructor picked up.
	 */
	public static void render(PolygonSpriteBatch spriteBatch, Skeleton skeleton) {
		renderer.draw(spriteBatch, skeleton);
	}

	/**
	 * Loads atlas and skeleton data from the two given paths. The scale is applied by the JSON
	 * reader, so bones and attachments are scaled at load time.
	 */
	public SpineActor(String atlasPath, String skeletonDataPath, float scale, GameObject callback) {
		renderer = GameApp.instance.skeletonRenderer;
		atlas = Bitmap2.loadAtlas(atlasPath);
		json = new SkeletonJson(atlas);
		json.setScale(scale);
		skeleton = new Skeleton(json.readSkeletonData(Gdx.files.internal(skeletonDataPath)));
		// A negative Y scale mirrors the skeleton vertically; every constructor does the same.
		skeleton.setScaleY(-1);
		stateData = new AnimationStateData(skeleton.getData());
		animationState = new AnimationState(stateData);
		animationState.addListener(new TrackListener() {
			@Override
			public void a(int trackIndex) {
			}

			@Override
			public void b(int trackIndex) {
			}

			@Override
			public void c(int trackIndex, int loopCount) {
				onAnimationEnd(trackIndex, loopCount);
			}

			@Override
			public void d(int trackIndex, Event event) {
				onAnimationEvent(trackIndex, event);
			}
		});

		pendingComplete = false;
		this.callback = callback;

	}

	/**
	 * Reuses an atlas and skeleton data loaded elsewhere, so several actors can share them.
	 */
	public SpineActor(float s, GameObject callback, TextureAtlas atlas, SkeletonData skeletonData) {
		renderer = GameApp.instance.skeletonRenderer;
		this.atlas = atlas;
		skeleton = new Skeleton(skeletonData);
		skeleton.setScaleY(-1);
		stateData = new AnimationStateData(skeleton.getData());
		animationState = new AnimationState(stateData);
		animationState.addListener(new TrackListener() {
			@Override
			public void a(int trackIndex) {
			}

			@Override
			public void b(int trackIndex) {
			}

			@Override
			public void c(int trackIndex, int loopCount) {
				onAnimationEnd(trackIndex, loopCount);
			}

			@Override
			public void d(int trackIndex, Event event) {
				onAnimationEvent(trackIndex, event);
			}
		});

		pendingComplete = false;
		this.callback = callback;
	}

	/**
	 * Same as the shared-data constructor, but also starts animationName as an empty string
	 * instead of null.
	 */
	public SpineActor(GameObject callback, TextureAtlas atlas, SkeletonData skeletonData) {
		renderer = GameApp.instance.skeletonRenderer;
		this.atlas = atlas;
		skeleton = new Skeleton(skeletonData);
		skeleton.setScaleY(-1);
		stateData = new AnimationStateData(skeleton.getData());
		animationState = new AnimationState(stateData);
		animationState.addListener(new TrackListener() {
			@Override
			public void a(int trackIndex) {
			}

			@Override
			public void b(int trackIndex) {
			}

			@Override
			public void c(int trackIndex, int loopCount) {
				onAnimationEnd(trackIndex, loopCount);
			}

			@Override
			public void d(int trackIndex, Event event) {
				onAnimationEvent(trackIndex, event);
			}
		});

		pendingComplete = false;
		this.callback = callback;

		animationName = "";

	}

	/**
	 * Derives both file names from the last path segment. "anims/hero" gives
	 * "anims/hero/hero.atlas" and "anims/hero/hero.json", and a path with no slash such as "hero"
	 * gives "hero/hero.atlas".
	 */
	public SpineActor(String skeletonPath, float scale, GameObject callback) {
		renderer = GameApp.instance.skeletonRenderer;
		String skeletonName = skeletonPath.lastIndexOf("/") == -1 ? skeletonPath : skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1);
		atlas = Bitmap2.loadAtlas(skeletonPath + "/" + skeletonName + ".atlas");
		json = new SkeletonJson(atlas);
		json.setScale(scale);
		skeleton = new Skeleton(json.readSkeletonData(Gdx.files.internal(skeletonPath + "/" + skeletonName + ".json")));
		skeleton.setScaleY(-1);
		stateData = new AnimationStateData(skeleton.getData());
		animationState = new AnimationState(stateData);
		animationState.addListener(new TrackListener() {
			@Override
			public void a(int trackIndex) {
			}

			@Override
			public void b(int trackIndex) {
			}

			@Override
			public void c(int trackIndex, int loopCount) {
				onAnimationEnd(trackIndex, loopCount);
			}

			@Override
			public void d(int trackIndex, Event event) {
				onAnimationEvent(trackIndex, event);
			}
		});

		pendingComplete = false;
		this.callback = callback;
	}

	/**
	 * Only raises the flag. update() checks it after advancing and applying the state, so the
	 * completion is reported as update()'s return value rather than from inside the listener.
	 */
	public void onAnimationEnd(int trackIndex, int loopCount) {
		pendingComplete = true;
	}

	/**
	 * Sound events go only to dispatchEvent and are never seen by callback or eventListener. All
	 * other events are forwarded with their int, float and string values, to the callback first
	 * and then to the listener.
	 */
	public void onAnimationEvent(int trackIndex, Event event) {
		// Events 783 and 786 carry sound names
		if (event.getFloat() == 783.0F || event.getFloat() == 786.0F) {
			dispatchEvent(event);
			return;
		}

		if (callback != null) {
			callback.onResult(event.getInt(), event.getFloat(), event.getString());
		}
		if (eventListener != null) {
			eventListener.onResult(event.getInt(), event.getFloat(), event.getString());
		}

	}

	/**
	 * The log string is formed only when Log2.enabled is set and a callback exists. The event's
	 * string is passed on as the sound name list.
	 */
	public final void playEvent(Event event) {
		String animName = null;
		if (Log2.enabled) {
			if (callback != null) {
				animName = callback.getClass().getSimpleName() + ", anim: " + PlatformService.getStoredValue(animationId);
			}
		}
		playSound(event.getString(), animName);
	}

	/**
	 * With a callback, the sound plays only while callback.isInsideBounds() is true; without one
	 * it always plays. Both cases need eventsEnabled to be set.
	 */
	public final void dispatchEvent(Event event) {
		if (eventsEnabled) {
			if (callback != null) {
				if (callback.isInsideBounds()) {
					playEvent(event);
				}
			} else {
				playEvent(event);
			}
		}
	}

	/**
	 * Unregisters the skeleton from SkeletonBoxes and drops it. update() dereferences skeleton, so
	 * it must not be called afterwards.
	 */
	public void clearSkeleton() {
		if (skeleton != null) SkeletonBoxes.forget(skeleton);
		skeleton = null;
	}

	/**
	 * Disposes the atlas whether this actor loaded it or received it from a caller, so an atlas
	 * shared between actors is released for all of them.
	 */
	public void dispose() {
		if (skeleton != null) SkeletonBoxes.forget(skeleton);
		atlas.dispose();
	}

	/**
	 * Resolves the name from animationId, so after setAnimationByName it still reports the last
	 * id-based animation.
	 */
	public String getAnimationName() {
		return PlatformService.getStoredValue(animationId);
	}

	public final void playSound(String soundName, String animName) {
		// These animations play no event sounds
		if (animationId == VfxEffect.landEffect || animationId == VfxEffect.hitEffect || animationId == VfxEffect.dustEffect || animationId == VfxEffect.splashEffect || animationId == GameConfig.fallFarSlowAnim || animationId == GameConfig.fallFarFastAnim || animationId == GameConfig.fallCloseAnim) {
			return;
		}

		// A single name is played either as itself or with "2" appended, chosen at random, so
		// "step" yields "step" or "step2". A list such as "hit,punch" yields one entry picked at
		// random. The chosen name is hashed into the sound index.
		String arr[] = MathUtil.split(soundName, ",");
		int soundIndex = arr.length == 1 ? PlatformService.hashString(PlatformService.randomBoolean() ? arr[0] + "2" : arr[0]) : PlatformService.hashString(arr[PlatformService.randomIntBelow(
				arr.length)]);
		GameplaySounds.play(soundIndex);
	}

	/**
	 * Replaces whatever runs on track 0 and records the id and looping flag, which
	 * getAnimationName and the sound filter read.
	 */
	public void setAnimation(int animationId, boolean looping) {
		this.looping = looping;
		this.animationId = animationId;
		animationState.setAnimation(0, PlatformService.getStoredValue(animationId), looping);
	}

	/** The name SubscriptionOverlay uses for setAnimationByName. */
	public void setFlag(String animationName, boolean looping) {
		setAnimationByName(animationName, looping);
	}

	/**
	 * Also uses track 0 but records only the name, leaving animationId and looping as they were.
	 */
	public void setAnimationByName(String animationName, boolean looping) {
		this.animationName = animationName;
		animationState.setAnimation(0, animationName, looping);
	}

	/**
	 * Registers the listener with onCount disabled; its onResult still receives events.
	 */
	public void setListener(ResultListener eventListener) {
		setListenerWithFlag(eventListener, false);
	}

	public void setListener(ResultListener eventListener, boolean listenerEnabled) {
		setListenerWithFlag(eventListener, listenerEnabled);
	}

	public void setListenerWithFlag(ResultListener eventListener, boolean listenerEnabled) {
		this.eventListener = eventListener;
		this.listenerEnabled = listenerEnabled;
	}

	/**
	 * 
	 * @return true when animation state is completed.
	 */
	public boolean update() {
		// Advances by a fixed 1/60 s per call regardless of real frame time, so animation speed
		// depends on how often update() is called.
		skeleton.updateWorldTransform();
		animationState.update(1 / 60f);
		animationState.apply(skeleton);
		bounds.update(skeleton, true);

		// A completion flagged during the state update above is reported in the same call. onCount
		// fires if a listener is set and enabled, the flag is cleared, and true is returned once.
		if (pendingComplete) {
			if (eventListener != null) {
				if (listenerEnabled) {
					eventListener.onCount(animationId);
				}
			}
			pendingComplete = false;
			return true;
		}
		return false;
	}
}
