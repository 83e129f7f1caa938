/*
 * Drives a camera shake from a Spine skeleton whose bone named "bone" is animated. The constructor
 * loads the skeleton with a forwarding GameObject as its callback, and registerEvents maps hashed
 * animation names to priorities 1 to 3. start records the bone's pose as a baseline and plays the
 * requested animation. Each update then advances the skeleton, applies the bone's change in
 * rotation and position to the camera, and passes its scale times strength as zoom. onCount,
 * reached through the callback, counts calls and clears the static shaking flag once eventTotal is
 * reached.
 */
package game;

import app.core.KeyValueStore;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.SpineActor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import java.util.Iterator;

public class CameraShake implements ResultListener {

    /**
     * Static, so every instance shares it; while it is true, update moves the camera and
     * GameCamera.setZoom only records the zoom as strength.
     */
    public static boolean shaking;
    public Bone bone;
    public int eventTotal;
    public int eventIndex;
    public float strength;
    public KeyValueStore events;
    public float lastSpineX;
    public float lastSpineY;
    public float lastCameraX;
    public SpineActor skeleton;
    public int priority;


    public CameraShake() {

        skeleton = new SpineActor("Images/cameraShake/skeleton.atlas", "Images/cameraShake/skeleton.json", 0.1F, createListener());
        bone = skeleton.skeleton.findBone("bone");
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.update(1.0F);
        events = new KeyValueStore();
        registerEvents(events);

    }
    
    
    public final GameObject createListener() {
		return new GameObject() {

	        @Override
	        public void onCount(int count) {

	            CameraShake.this.onCount(count);
	        }

	        @Override
	        public void onResult(int index, float completion, String name) {

	            CameraShake.this.onResult(index, completion, name);
	        }

			@Override
			public void reset() {
				
			}

			@Override
			public boolean onCollide(GameObject other) {
				
				return false;
			}

			@Override
			public void paint(PolygonSpriteBatch spriteBatch) {
				
			}

			@Override
			public void update(float delta) {
				
			}
	    };
		
	}


	@Override
	public void onCount(int index) {

        // With eventTotal 3, start leaves eventIndex at 0; the first two calls set the animation
        // again and the third reaches 3 and clears shaking.
        eventIndex++;

        if (eventIndex >= eventTotal) shaking = false;
        else skeleton.setAnimation(index, false);

    }

    @Override
    public void onResult(int index, float completion, String name) {
    }

    public final int parseSize(String name) {

        if (name.equals("big")) return 3;
        if (name.equals("medium")) return 2;
        if (name.equals("small")) return 1;
        else return -1;
    }

    public final void registerEvents(KeyValueStore events) {

        @SuppressWarnings("unchecked")
		Iterator<EventData> iterator = skeleton.skeleton.getData().getEvents().iterator();

        while (iterator.hasNext()) {
            int level;
            EventData eventData = iterator.next();

            // Only events named big, medium or small count; their string is a comma-separated list
            // of animation names, so a medium event with "a,b" maps the hashes of a and b to 2.
            if ((level = parseSize(eventData.getName())) != -1) {

                String[] parts = MathUtil.split(eventData.getString(), ",");
                for (int i = 0; i < parts.length; i++)
                    events.put(PlatformService.hashString(parts[i]), level);

            }
        }
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void start(int shakeEventHash, int shakeEventTotal, OrthographicCamera camera, float strength, String idleAnimation) {

        // A zero count starts nothing and sets eventIndex to eventTotal, so the next onCount finds
        // the count reached and clears shaking.
        if (shakeEventTotal == 0) {

            eventIndex = eventTotal;
            return;
        }

        int shakePriority = ((Integer) events.getOrDefault(shakeEventHash, 1));

        // While a shake runs, a lower-priority request is ignored and an equal or higher one
        // replaces it: a running big shake (3) ignores a small request (1).
        if (!(!shaking || priority <= shakePriority))
            return;

        shaking = true;
        lastSpineX = bone.getWorldX();
        lastSpineY = bone.getWorldY();

        // lastCameraX holds the bone's world rotation X, not a camera position; update rotates the
        // camera by its change.
        lastCameraX = bone.getWorldRotationX();
        
        skeleton.setAnimation(shakeEventHash, false);

        priority = shakePriority;
        eventTotal = shakeEventTotal;
        eventIndex = 0;
        setStrength(strength);
    }

    public void update(OrthographicCamera camera) {
        if (shaking) {

            skeleton.update();

            float newCameraX = bone.getWorldRotationX();
            camera.rotate(lastCameraX - newCameraX);
            lastCameraX = newCameraX;

            GameManager.menuManager.applyZoom(strength * bone.getWorldScaleX());

            float newSpineX = bone.getWorldX();
            float newSpineY = bone.getWorldY();
            float deltaX = lastSpineX - newSpineX;
            float deltaY = lastSpineY - newSpineY;

            // A jump over 20 on either axis moves nothing this frame, yet the baseline still
            // advances, so the next frame starts from the new pose.
            if (Math.abs(deltaX) > 20F || Math.abs(deltaY) > 20F) {
            } else camera.translate(deltaX, deltaY);
            lastSpineX = newSpineX;
            lastSpineY = newSpineY;
        }
    }
}
