/*
 * Loads a skeleton folder's atlas and its JSON or binary skeleton data, then scans every
 * animation's event timelines to build the lookup tables SkeletonAnimator plays from. Each
 * recognised event is parsed into an AnimationEvent and stored under a new float key counting up
 * from 2000. The Spine event's float is then overwritten with that key so it can be looked up when
 * fired. Looping sounds are also grouped by stop mode into stopIndices.
 */
package spine.anim;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import app.download.Bitmap2;
import download.Strings;

import app.util.Logger;

import files.FileResolver;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Animation.EventTimeline;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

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

	/**
	 * Releases the atlas and drops the skeleton data; the lookup tables are kept.
	 */
	public void dispose() {
		if (atlas != null) {
			atlas.dispose();
		}
		atlas = null;
		skeletonData = null;
	}

	/**
	 * A missing trailing slash is added, so "chars/hero" and "chars/hero/" both read
	 * chars/hero/skeleton.atlas plus .json or .skel. A scale of 0 is only logged. The stored path
	 * is the file base, e.g. "chars/hero/skeleton".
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

			if (lowerPath.contains("vfx") || 
					lowerPath.contains("bullets") || 
					lowerPath.contains("splashscreen") ||
					lowerPath.contains("story") ||
					lowerPath.contains("semibosses/crawlerboss") ||
					lowerPath.contains("zodiacboss") ||
					lowerPath.contains("hud/wave")
			
			) {
				// The modified runtime stripped unused data from these skeletons (stripUnused); spine 3.8 keeps it.
			}

		}
		
		// Needs skeletonData, so it must run after the skeleton is read.
		buildEvents(filePath,loadSounds);

		setPath(filePath);
	}
	
	/**
	 * Builds both tables from scratch on each call. The Event objects changed here are the ones
	 * the timelines fire, so handleEvent later reads the rewritten key.
	 */
	public final void buildEvents(String skeletonPath,boolean loadSounds) {
		stopIndices = new LookupTable();
		events = new LookupTable();
		
		int[][] onchange = new int[0][];
		int[][] continuing = new int[0][];
		
		Array<Animation> finds = skeletonData.getAnimations();
		
		// put animation wide events in here
		float custom = 2000f;

		for (int anims = 0; anims < finds.size; anims++) {
			Animation data = finds.get(anims);
			Array tl = data.getTimelines();
			for (int xz = 0; xz < tl.size; xz++) {
				if (tl.get(xz) instanceof EventTimeline) {
					EventTimeline evtl = (EventTimeline) tl.get(xz);
					for (int a = 0; a < evtl.getEvents().length; ++a) {

						Event ev = evtl.getEvents()[a];
						
						// These events get no key and are left unchanged.
						if(ev.getString().contains("trailEffect")) {
							continue;
						}
						
						// Dispatch order is: float 555 (only with loadSounds) as a pipe-separated
						// sound, float 556 as a stop sound, int 6000 and 6001 as a comma-separated
						// effect start and stop, and float 620 as dash-separated slow motion. With
						// loadSounds false, a 555 event still falls through to the later checks.
						if (loadSounds && ev.getFloat() == 555f) {
							
							String params[] = Strings.tokenize(ev.getString(),"|");
							
							AnimationEvent es = AnimationEvent.parseSound(params,skeletonPath,data);
							if(es == null) continue;
							
							if (es.loops == -1) {
								// Read only for looping sounds, and params[2] must exist here, or
								// the exception aborts the whole load. An unknown mode gives -1,
								// which puts the sound in neither group.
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
							ev.setFloat(custom);
							
						} else if(ev.getFloat() == 556f) {
							AnimationEvent es = AnimationEvent.parseStopSound(ev.getString().trim());
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloat(custom);
						}
						else if(ev.getInt() == 6000) {
							String concat = ev.getString().trim();
							Logger.log("parsing: particle start event: " + concat + ", anim: " + data + ", path: " + skeletonPath);
							String params[] = Strings.split(concat,",");
							
							AnimationEvent es = AnimationEvent.parseVfx(params,skeletonPath,data,skeletonData.getName());
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloat(custom);
							
						} else if(ev.getInt() == 6001) {
							String params[] = Strings.split(ev.getString().trim(),",");
							
							AnimationEvent es = AnimationEvent.parseStopVfx(params);
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloat(custom);
							
						} else if(ev.getFloat() == 620f) {
							
							String params[] = Strings.split(ev.getString().trim(), "-");
							AnimationEvent es = AnimationEvent.parseSlowMotion(params);
							if(es == null) continue;
							
							events.put(custom,es);
							ev.setFloat(custom);
						} else {
							// Unrecognised or failed events skip the increment, so keys stay
							// consecutive, e.g. three registered events get 2000, 2001 and 2002.
							continue;
						}
						
						custom += 1;
					}
				}
			}
		}
		
		// 1: stop on animation change, 2: keep playing
		stopIndices.put(1, onchange);
		stopIndices.put(2, continuing);
	}
	
	/**
	 * Any other text gives -1.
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
