package spine.anim;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import app.download.Bitmap2;
import download.Strings;

import app.util.Logger;

import files.FileResolver;

import model.AnimationData;
import model.AnimationData.EventTimeline;
import model.Event2;
import model.SkeletonBinary;
import model.SkeletonData;
import model.SkeletonJson;

import lookup.LookupTable;

public class SkeletonAsset {

	public boolean loaded = false;

	public LookupTable stopIndices;
	public LookupTable events;
	public TextureAtlas atlas;
	public SkeletonData skeletonData;
	public String path;

	public SkeletonAsset(String path, float scale, boolean json, boolean loadSounds) {
		load(path, scale, json,loadSounds);
	}

	public void dispose() {
		if (atlas != null) {
			atlas.dispose();
		}
		atlas = null;
		skeletonData = null;
	}

	/**
	 * Expects a folder containing skeleton.atlas plus skeleton.json or skeleton.skel, e.g.
	 * "units/orc" loads "units/orc/skeleton.atlas".
	 */
	public final void load(String path, float scale, boolean json, boolean loadSounds) {
		
		if (!path.endsWith("/")) {
			path = path + "/";
		}

		if(scale == 0f)
			Logger.log("Scale is 0 for skeleton :" + path);

		String filePath = path + "skeleton";

		atlas = Bitmap2.loadAtlas(filePath + ".atlas");

		if (json) {

			SkeletonJson skelLoader = new SkeletonJson(atlas);
			skelLoader.setScale(scale);
			skeletonData = skelLoader.readSkeletonData(FileResolver.resolve(filePath + ".json"));

		} else {

			SkeletonBinary skelLoader = new SkeletonBinary(atlas);
			skelLoader.setScale(scale);
			skeletonData = skelLoader.readSkeletonData(FileResolver.resolve(filePath + ".skel"));

			String lowerPath = filePath.toLowerCase();

			// Only binary skeletons whose path matches one of these folders are stripped; JSON
			// data is never stripped.
			if (lowerPath.contains("vfx") || 
					lowerPath.contains("bullets") || 
					lowerPath.contains("splashscreen") ||
					lowerPath.contains("story") ||
					lowerPath.contains("semibosses/crawlerboss") ||
					lowerPath.contains("zodiacboss") ||
					lowerPath.contains("hud/wave")
			
			) {
				skeletonData.stripUnused();
			}

		}
		
		// Runs after skeletonData is set, because it rewrites the event values inside that data.
		buildEvents(filePath,loadSounds);

		setPath(filePath);
	}
	
	/**
	 * Gives every recognised event a key from 2000 upward, stores its parsed form in events, and
	 * writes the key into the event's float value. SkeletonAnimator.handleEvent then finds it by
	 * that value. Unrecognised, skipped or unparsable events keep their value and do not use up a
	 * key.
	 */
	public final void buildEvents(String skeletonPath,boolean loadSounds) {
		stopIndices = new LookupTable();
		events = new LookupTable();
		
		int[][] onchange = new int[0][];
		int[][] continuing = new int[0][];
		
		Array<AnimationData> finds = skeletonData.getAnimations();
		
		// put animation wide events in here
		float custom = 2000f;

		for (int anims = 0; anims < finds.size; anims++) {
			AnimationData data = finds.get(anims);
			Array tl = data.getTimelines();
			for (int xz = 0; xz < tl.size; xz++) {
				if (tl.get(xz) instanceof EventTimeline) {
					EventTimeline evtl = (EventTimeline) tl.get(xz);
					for (int a = 0; a < evtl.getEvents().length; ++a) {

						Event2 ev = evtl.getEvents()[a];
						
						if(ev.getStringValue().contains("trailEffect")) {
							continue;
						}
						
						// Sound events are only recognised with loadSounds set; otherwise a 555
						// event falls through to the later checks.
						if (loadSounds && ev.getFloatValue() == 555f) {
							
							String params[] = Strings.tokenize(ev.getStringValue(),"|");
							
							AnimationEvent es = AnimationEvent.parseSound(params,skeletonPath,data);
							if(es == null) continue;
							
							// Only looping sounds get a stop mode, read from the third parameter;
							// an unknown mode puts the sound in neither list.
							if (es.loops == -1) {
								int m = parseStopMode(params[2].trim());
								if (m == 1) {
									onchange = Strings.grow(onchange, 1);
									onchange[onchange.length - 1] = es.soundIds;
								} else if (m == 2) {
									continuing = Strings.grow(continuing, 1);
									continuing[continuing.length - 1] = es.soundIds;
								}
							}
							
							events.put(custom, es);
							ev.setFloatValue(custom);
							
						} else if(ev.getFloatValue() == 556f) {
							AnimationEvent es = AnimationEvent.parseStopSound(ev.getStringValue().trim());
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloatValue(custom);
						}
						else if(ev.getIntValue() == 6000) {
							String concat = ev.getStringValue().trim();
							Logger.log("parsing: particle start event: " + concat + ", anim: " + data + ", path: " + skeletonPath);
							String params[] = Strings.split(concat,",");
							
							AnimationEvent es = AnimationEvent.parseVfx(params,skeletonPath,data,skeletonData.getName());
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloatValue(custom);
							
						} else if(ev.getIntValue() == 6001) {
							String params[] = Strings.split(ev.getStringValue().trim(),",");
							
							AnimationEvent es = AnimationEvent.parseStopVfx(params);
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloatValue(custom);
							
						} else if(ev.getFloatValue() == 620f) {
							
							String params[] = Strings.split(ev.getStringValue().trim(), "-");
							AnimationEvent es = AnimationEvent.parseSlowMotion(params);
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloatValue(custom);
						} else {
							continue;
						}
						
						custom += 1;
					}
				}
			}
		}
		
		// 1: stop on animation change, 2: keep playing
		stopIndices.put(1, onchange);
		// Both keys are always present, possibly holding empty arrays, so readers need no null
		// check per key.
		stopIndices.put(2, continuing);
	}
	
	/**
	 * Exact match after trimming; anything else gives -1.
	 */
	public final int parseStopMode(String val) {
		if(val.equals("stopOnAnimChange")) {
			return 1;
		} else if(val.equals("continuePlaying")) {
			return 2;
		}
		return -1;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
