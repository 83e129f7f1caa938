/*
 * Loads a Spine skeleton from a directory holding skeleton.atlas plus skeleton.json or
 * skeleton.skel. It then scans every event timeline and replaces the float of each recognised
 * sound, vfx or slow-motion event with a running id. The parsed EventData2 for each id goes into
 * events, and sound ids marked with a stop mode go into stopTimelines under key 1 or 2. The
 * constructor runs load, which reads the atlas, then the skeleton data, then runs parseEvents and
 * finally records the path.
 */
package effects;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import app.download.Bitmap2;
import app.download.BoundsMath;
import app.download.BuildFlags;
import app.util.Logger;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Event;
import files.FileResolver;
import lookup.LookupTable;

public class SkeletonLoader {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    public String path;
    public boolean ready = false;
    public LookupTable events;
    public LookupTable stopTimelines;

    public SkeletonLoader(String path, float scale, boolean json, boolean soundActivation) {
        load(path, scale, json, soundActivation);
    }

    /**
     * Releases the atlas textures and drops both references.
     */
    public void dispose() {
        if (atlas != null) atlas.dispose();
        atlas = null;
        skeletonData = null;
    }

    /**
     * Accepts the directory with or without a trailing slash; e.g. "fx/boom" becomes the base file
     * "fx/boom/skeleton".
     */
    public final void load(String path, float scale, boolean json, boolean soundActivation) {
        BuildFlags.markLoad();
        if (!path.endsWith("/")) path += "/";
        // A zero scale is only logged, and loading continues with it.
        if (scale == 0f) Logger.log("Scale is 0 for skeleton :" + path);

        String file = path + "skeleton";
        // The atlas must exist before either reader is built, since both resolve region
        // attachments from it.
        atlas = Bitmap2.loadAtlas(file + ".atlas");


        if (json) {
            SkeletonJson jsonLoader = new SkeletonJson(atlas);
            jsonLoader.setScale(scale);

            skeletonData = jsonLoader.readSkeletonData(FileResolver.resolve(file + ".json"));

        } else {
            SkeletonBinary skeletonBinaryLoader = new SkeletonBinary(atlas);
            skeletonBinaryLoader.setScale(scale);

            skeletonData = skeletonBinaryLoader.readSkeletonData(FileResolver.resolve(file + ".skel"));

            String lowerFile = file.toLowerCase();
            if (lowerFile.contains("vfx") || lowerFile.contains("Food/container_skeleton") || lowerFile.contains("Food/burger") ||
                    lowerFile.contains("Food/cakeLevel") || lowerFile.contains("Food/cakeLevelContainer_skeleton") ||
                    lowerFile.contains("Food/chickenLevel") || lowerFile.contains("Food/chickenLevelContainer_skeleton") ||
                    lowerFile.contains("Food/donut") || lowerFile.contains("Food/donutContainer_skeleton") ||
                    lowerFile.contains("Food/drinkPlate") || lowerFile.contains("Food/iceCream") || lowerFile.contains("Food/iceCreamContainer_skeleton") ||
                    lowerFile.contains("Food/juice") || lowerFile.contains("Food/juiceContainer_skeleton") ||
                    lowerFile.contains("Food/pastaLevel") || lowerFile.contains("Food/pastaLevelContainer_skeleton") ||
                    lowerFile.contains("Food/seaFoodLevel") || lowerFile.contains("Food/seaFoodLevelContainer_skeleton") ||
                    lowerFile.contains("story") || lowerFile.contains("semibosses/crawlerboss") || lowerFile.contains("zodiacboss")
                    || lowerFile.contains("HUD/wave")

            ) {
                // The modified runtime switched these skeletons to a legacy mode (applyLegacyMode); spine 3.8 has none and reads them as they are.
            }

        }

        // Needs skeletonData, so it can only run after one of the readers has filled it.
        parseEvents(file, soundActivation);


        // Stores the base file with the "skeleton" suffix, which is what toString returns.
        setPath(file);
        BuildFlags.markLoad();
    }

    /**
     * Ids start at 2000 and rise by one per registered event, in order of animation, then
     * timeline, then key; e.g. the first two recognised events get 2000 and 2001. An event whose
     * factory returns null keeps its original float and uses no id. Both tables are replaced on
     * each call.
     */
    public final void parseEvents(String path, boolean soundActivation) {
        stopTimelines = new LookupTable();
        events = new LookupTable();
        int[][] noAnimChange = {};
        int[][] continuePlaying = {};
        Array<Animation> animations = skeletonData.getAnimations();
        float eventId = 2000;
        Animation.EventTimeline timeline;
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array timelines = animation.getTimelines();
            for (int i2 = 0; i2 < timelines.size; i2++) {
                // Only event timelines carry events; every other timeline is skipped.
                if (!(timelines.get(i2) instanceof Animation.EventTimeline)) {
                    continue;
                }

                timeline = (Animation.EventTimeline) timelines.get(i2);
                for (int j = 0; j < timeline.getEvents().length; j++) {
                    Event event = timeline.getEvents()[j];

                    // Sound start and stop events are matched on the float value and only when
                    // soundActivation is set; otherwise such events fall through to the int and
                    // slow-motion checks.
                    if (soundActivation && event.getFloat() == 555) {
                        final String evStr = event.getString().trim();
                        String[] elements = BoundsMath.split(evStr, "|");
                        EventData2 ev = EventData2.sound(elements, path, animation);

                        if (ev == null) continue;

                        // A play mode of -1 takes its stop mode from the third "|"-separated
                        // field; e.g. "continuePlaying" there appends the event's sound ids to
                        // continuePlaying. Any other text leaves both lists unchanged, but the
                        // event is still registered below.
                        if (ev.playMode == -1) {
                            int variant = parseStopMode(elements[2].trim());

                            if (variant == 1) {

                                // extend grows the array by one slot, which the next line fills,
                                // so each matching event appends exactly one entry.
                                noAnimChange = BoundsMath.extend(noAnimChange, 1);
                                noAnimChange[noAnimChange.length - 1] = ev.soundIds;

                            } else if (variant == 2) {
                                continuePlaying = BoundsMath.extend(continuePlaying, 1);
                                continuePlaying[continuePlaying.length - 1] = ev.soundIds;
                            }
                        }

                        events.put(eventId, ev);
                        // Overwriting the float with the id ties the event to its entry in events;
                        // ids of 2000 and up can no longer match the 555, 556 or 620 tests.
                        event.setFloat(eventId);
                        eventId++;
                    } else if (soundActivation && event.getFloat() == 556) {
                        EventData2 ev = EventData2.stopSound(event.getString().trim());

                        if (ev == null) continue;

                        events.put(eventId, ev);
                        event.setFloat(eventId);
                        eventId++;
                    } else if (event.getInt() == 6000) {
                        String evStr = event.getString().trim();
                        Logger.log("parsing: particle start event: " + evStr + ", anim: " + animation + ", path: " + path);

                        String[] elements = BoundsMath.splitBy(evStr, ",");

                        EventData2 ev = EventData2.vfx(elements, path, animation, skeletonData.getName());

                        if (ev == null) continue;

                        events.put(eventId, ev);
                        event.setFloat(eventId);
                        eventId++;
                    } else if (event.getInt() == 6001) {
                        String evStr = event.getString().trim();

                        EventData2 ev = EventData2.stopVfx(BoundsMath.splitBy(evStr, ","));

                        if (ev == null) continue;

                        events.put(eventId, ev);
                        event.setFloat(eventId);
                        eventId++;
                    } else if (event.getFloat() == 620) {
                        String evStr = event.getString().trim();

                        EventData2 ev = EventData2.slowMotion(BoundsMath.splitBy(evStr, "-"));

                        if (ev == null) continue;

                        events.put(eventId, ev);
                        event.setFloat(eventId);
                        eventId++;
                    }
                }

            }
        }

        // Both keys are always written, with empty arrays when no event asked for that mode.
        stopTimelines.put(1, noAnimChange);
        stopTimelines.put(2, continuePlaying);
    }

    /**
     * Maps the exact, case-sensitive mode names to 1 and 2, the keys used in stopTimelines; any
     * other text gives -1.
     */
    public final int parseStopMode(String mode) {
        return mode.equals("stopOnAnimChange") ? 1 :
                mode.equals("continuePlaying") ? 2 : -1;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }

}
