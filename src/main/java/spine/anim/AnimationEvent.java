/*
 * Turns the parameter lists carried by skeleton events into AnimationEvent records that describe a
 * sound to play or stop, an effect to spawn or stop, or a slow-motion change. Each static parse
 * method builds one record, sets its type and action, and fills only the fields that kind uses,
 * while the other fields keep Java defaults. Sound parsing also maps file names to integer ids
 * through BuildFlags, and play events load every sound variant at parse time. parseSound and
 * parseVfx return null when parsing throws.
 */
package spine.anim;

import app.download.BuildFlags;
import app.download.SoundPlayer;
import download.Strings;

import app.util.Logger;

import com.esotericsoftware.spine.Animation;

/**
 * One parsed event; its public fields are read directly by SkeletonAnimator.playEvent when the
 * event fires.
 */
public class AnimationEvent {

	public EventType type;
	public EventAction action;
	
	/**
	 * For sounds, -1 selects looping playback in the animator, and any other value plays the sound
	 * once.
	 */
	public int loops;
	public float volume;
	/**
	 * Holds one id per name variant split from the file name; the animator picks one of them at
	 * random.
	 */
	public int[] soundIds;
	
	public String effectName;
	public String boneName;
	public int zOrder; // 1 ahead, -1 behind
	public String slotName; // slot given after drawOrderSlot+
	public boolean keepRotation;
	public int spawnIndex;
	public boolean flipRotation;
	public boolean hasOffset;
	public int slotIndex;
	
	/**
	 * Set only by parseSlowMotion.
	 */
	public float slowFactor;
	public float slowDuration;
	public float slowRamp;
	
	public enum EventType {
		SOUND, VFX, SLOW_MOTION
	}

	public enum EventAction {
		PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION
	}

	/**
	 * Reads the factor and duration from the first two values, e.g. {"0.5","2"} gives factor 0.5,
	 * duration 2 and the default ramp 0.2.
	 */
	public static AnimationEvent parseSlowMotion(String params[]) {
		AnimationEvent event = null;
		try {
			event = new AnimationEvent();
			event.action = EventAction.START_SLOW_MOTION;
			event.type = EventType.SLOW_MOTION;
			
			event.slowFactor = Float.parseFloat(params[0]);
			event.slowDuration = Float.parseFloat(params[1]);
			event.slowRamp = params.length > 2 ? Float.parseFloat(params[2]) : 0.2f;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return event;
	}
	
	/**
	 * Expects params[0] as the sound path, params[1] as an optional loop count and params[3] as an
	 * optional volume; SkeletonAsset reads params[2] as the stop mode. For example, " sfx\hit.ogg"
	 * is trimmed and its backslash turned into a slash, giving "sfx/hit.ogg", parent "sfx/" and
	 * filename "hit".
	 */
	public static AnimationEvent parseSound(String params[],String skeletonPath,Animation anim) {
		AnimationEvent event = null;

		try {
			String path = params[0].trim()
					.replace(" ", "_")
					.replace('\\', '/');
			
			int lastSlash = path.lastIndexOf("/");
			// Everything from the first dot after the last slash on is dropped, so "a/hit.v2.ogg" yields "hit".
			int lastDot = path.indexOf(".", lastSlash + 1);
			int loops = 1;
			if (lastDot == -1) {
				lastDot = path.length();
			}

			String filename = null;
			try {
				filename = path.substring(lastSlash + 1, lastDot);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Each variant name becomes parent + name + ".ogg", is mapped to an id and loaded.
			// This happens before the loop count is parsed, so the sounds stay loaded even when a
			// bad count makes the method return null.
			String filenames[] = Strings.splitNames(filename);
			int[] ids = new int[filenames.length];
			
			// Keeps the trailing slash; with no slash at all, lastSlash is -1 and the parent is
			// empty.
			String parent = path.substring(0,lastSlash + 1);
			
			for(int i=0;i<filenames.length;i++) {
				String s = parent + filenames[i] + ".ogg";
				int id = BuildFlags.lookupId(s);
				
				Logger.log("Loading Sound : " + s + " from " + skeletonPath + ", anim: " + anim);
				
				SoundPlayer.load(id, s);
				
				ids[i] = id;
			}
			
			// A count of -1 marks a looping sound, for which SkeletonAsset then expects a stop
			// mode in params[2].
			if (params.length > 1) {
				loops = Integer.parseInt(params[1].trim());
			}
			// The third value is skipped here; without a fourth, the volume is 1.
			float volume = (params.length > 3) ? Float.parseFloat(params[3]) : 1f;
			
			event = new AnimationEvent();
			event.type = EventType.SOUND;
			event.action = EventAction.PLAY_SOUND;
			event.volume = volume;
			event.loops = loops;
			event.soundIds = ids;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return event;
	}
	
	/**
	 * Parsing runs outside the try; a name without a dot after the last slash is used whole.
	 * Ids are only looked up here, never loaded.
	 */
	public static AnimationEvent parseStopSound(String s) {
		String path = s.replace(" ", "_").replace('\\', '/');
		int lastSlash = path.lastIndexOf("/");
		int lastDot = path.indexOf(".", lastSlash + 1);
		if (lastDot == -1) {
			lastDot = path.length();
		}
		
		String filename = path.substring(lastSlash + 1,lastDot);
		String folder = path.substring(0,lastSlash + 1);
		// The folder is added back for each variant exactly as parseSound does, so stop ids match
		// the ids under which the sounds were played.
		s = filename;
		
		String filenames[] = Strings.splitNames(s);
		int[] ids = new int[filenames.length];
		
		AnimationEvent event = null;
		
		try {
			
			event = new AnimationEvent();
			event.type = EventType.SOUND;
			event.action = EventAction.STOP_SOUND;
			
			for(int i=0;i<filenames.length;i++) {
				ids[i] = BuildFlags.lookupId(folder + filenames[i] + ".ogg");
			}
			
			event.soundIds = ids;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return event;
	}
	
	/**
	 * Takes the effect type, bone name and effect name by position, followed by an optional
	 * draw-order spec, loop count, rotation mode or spawn index, and slot lookup name. Any
	 * exception, such as fewer than three values or a bad number, makes it return null.
	 */
	public static AnimationEvent parseVfx(String[] params,String skeletonPath,Animation anim,String skeletonName) {
		AnimationEvent event = null;
		try {
			event = new AnimationEvent();
			event.type = EventType.VFX;
			event.action = EventAction.SPAWN_VFX;
			
			int spawnIndex = 0;
			int loops = 1;
			String effectType = params[0];
			String boneName = params[1];
			String effectName = params[2];
			String slotName = null;
			
			int zOrder = 1; // 1 ahead, -1 behind
			
			if(params.length > 3) {
					
				String zorderStr = params[3];
				// The slot name is whatever follows the 14-character prefix, e.g.
				// "drawOrderSlot+hand" gives slot "hand" with zOrder 1.
				if(zorderStr.contains("drawOrderSlot+")) {
					//parse slot name
					zOrder = 1;
					slotName = zorderStr.substring(14);
				} else {
					//parse normal +1,-1
					String relative = zorderStr.substring(9);
					if(relative.equals("+1")) {
						zOrder = 1;
					} else if(relative.equals("-1")) {
						zOrder = -1;
					} else {
						int sign = relative.charAt(0) == '+' ? 1 : -1;
						zOrder = Integer.parseInt(relative.substring(1,relative.length()));
						zOrder *= sign;
					}
				}
			}
			
			if(params.length > 4) {
				loops = Integer.parseInt(params[4]);
			}
			
			boolean keepRotation = false;
			boolean flipRotation = false;
			boolean hasOffset = false;
			int slotIndex = -1;
			
			// The sixth value is either a rotation mode or a numeric spawn index; in every case
			// hasOffset becomes true.
			if(params.length > 5) {
				if(params[5].equals("boneRotation")) {
					keepRotation = true;
				} else if(params[5].equals("boneRotationFlip")) {
					keepRotation = true;
					flipRotation = true;
				} else {
					spawnIndex = Integer.parseInt(params[5]);
				}
				hasOffset = true;
			}
			
			if(params.length > 6) {
				// Stays -1 when there is no seventh value.
				slotIndex = BuildFlags.lookupId(params[6]);
			}
			
			if(effectType.contains("timelineFX")) {
			} else if(effectType.contains("trailSprite")) {
			} else if(effectType.contains("additiveSpine")) {
			} else if(effectType.contains("sprite")) {
			}
			
			
			event.effectName = effectName;
			event.loops = loops;
			event.zOrder = zOrder;
			event.slotName = slotName;
			event.boneName = boneName;
			event.spawnIndex = spawnIndex;
			event.keepRotation = keepRotation;
			event.flipRotation = flipRotation;
			event.hasOffset = hasOffset;
			event.slotIndex = slotIndex;
			
		} catch (Exception e) {
			event = null;
			e.printStackTrace();
		}
		
		return event;
	}
	
	/**
	 * Reads only the bone name and effect name, from params[1] and params[2]; params[0] is not
	 * read.
	 */
	public static AnimationEvent parseStopVfx(String params[]) {
		AnimationEvent event = null;
		try {
			event = new AnimationEvent();
			event.action = EventAction.STOP_VFX;
			event.type = EventType.VFX;
			
			event.boneName = params[1];
			event.effectName = params[2];
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return event;
	}

}
