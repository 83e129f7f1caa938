package effects;

import app.download.BoundsMath;
import app.download.BuildFlags;
import app.download.SoundPlayer;
import app.util.Logger;
import com.esotericsoftware.spine.Animation;

/**
 * Provides parsed stop timeline data
 */
public class EventData2 {
    public enum ActionType {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION
        ;

        public static ActionType[] all(){
            return new ActionType[] {PLAY_SOUND, STOP_SOUND, SPAWN_VFX, STOP_VFX, START_SLOW_MOTION};
        }
    }

    public ActionType action;

    public enum EventType {
        SOUND,
        VFX,
        SLOW_MOTION
        ;
        public static EventType[] all() {
            return new EventType[] {SOUND, VFX, SLOW_MOTION};
        }
    }
    public EventType type;

    // PLAY_SOUND
    public int[] soundIds;

    public boolean loop;
    public float volume;
    public float pitch;
    public int playMode;
    public boolean randomOnce;  // set when rotationMode is boneRotation or boneRotationFlip

    // SPAWN_VFX
    public String vfxName;
    public String boneName;
    public String slotName;      // slot name from "drawOrderSlot+<name>"
    public int drawOrderOffset; // drawOrderOffset from relativeBone
    public boolean useBone;     // set to true if a rotationMode is given
    public boolean flipBoneRotation; // set to true if want to flip the rotation of the bone
    public int boneIndex;       // rotationMode given as a number, 0 by default

    public int ambientSoundId; // sound id from the optional ambient sound column, -1 if none

    // SLOW_MOTION
    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionFade;

    /*
        columns: path, playMode, (unused), pitch, "randomOnce", volume
            path       - sound path, its base name is expanded into the sound variations
            playMode   - 1: play once, -1: play unless already playing (default 1)
            pitch      - passed to the sound player (default 1)
            randomOnce - when given, always the first variation is played
            volume     - chance (0 - 1) that the sound is played (default 1)
     */
    public static EventData2 sound(String[] split, String tag, Animation anim) {
        String path;
        int playMode = 1;
        boolean loop = false;
        float pitch = 1f, volume = 1f;
        EventData2 event = null;

        try{
            String name = split[0].trim();
            if (name.equals("")) return null; // empty sound name

            // Spaces become underscores and backslashes become slashes, so lastIndexOf("/") finds
            // the folder with either separator. For "sfx\hit 01.ogg": name "sfx/hit_01.ogg",
            // baseName "hit_01", basePath "sfx/".
            name = name.replace(" ", "_").replace('\\', '/');
            int slashIndex = name.lastIndexOf("/");
            // The first dot after the last slash ends the base name, so "a/b.c.ogg" gives base name "b".
            int dotIndex = name.indexOf(".", slashIndex + 1);
            if (dotIndex == -1) {
                dotIndex = name.length();
            }

            String baseName;
            try{
                baseName = name.substring(slashIndex + 1, dotIndex);
            } catch (Exception e){
                e.printStackTrace();
                baseName = null;
            }

            String[] variations = BoundsMath.splitVariations(baseName);
            int[] soundIds = new int[variations.length];

            // Keeps the trailing slash, or is empty when the path has no folder.
            String basePath = name.substring(0, slashIndex + 1);
            int soundId;
            for (int i = 0; i < variations.length; i++) {
                path = basePath + variations[i] + ".ogg";
                soundId = BuildFlags.getSoundId(path);
                Logger.log("Loading Sound : " + path + " from " + tag + ", anim: " + anim); // list all loading sound
                SoundPlayer.load(soundId, path);
                soundIds[i] = soundId;
            }

            // Column 2 is never read.
            if (split.length > 1) playMode = Integer.parseInt(split[1].trim());
            if (split.length > 3) pitch = Float.parseFloat(split[3]);
            // Stored in loop, which playSoundEvent reads to always pick variation 0. The match is
            // exact and the column is not trimmed.
            if (split.length > 4) loop = split[4].equals("randomOnce");
            if (split.length > 5) volume = Float.parseFloat(split[5]);

            event = new EventData2();
            event.type = EventType.SOUND;
            event.action = ActionType.PLAY_SOUND;
            event.loop = loop;
            event.volume = volume;
            event.pitch = pitch;
            event.playMode = playMode;
            event.soundIds = soundIds;
        } catch (Exception e){
            e.printStackTrace();
        }

        return event;
    }

    /**
     * Only looks up ids and loads nothing. As in sound, the first dot after the last slash ends the
     * base name. The name handling sits outside the try, so its exceptions reach the caller.
     */
    public static EventData2 stopSound(String name) {
        EventData2 event = null;
        name = name.replace(" ", "_").replace('\\', '/');
        int slashIndex = name.lastIndexOf("/");
        int dotIndex = name.indexOf(".", slashIndex + 1);
        if (dotIndex == -1) {
            dotIndex = name.length();
        }

        String baseName = name.substring(slashIndex + 1, dotIndex);
        String basePath = name.substring(0, slashIndex + 1);

        String[] variations = BoundsMath.splitVariations(baseName);
        int[] soundIds = new int[variations.length];

        try{
            // Created before the lookups, so a failing lookup still returns this event, with
            // soundIds left null.
            event = new EventData2();
            event.type = EventType.SOUND;
            event.action = ActionType.STOP_SOUND;
            for (int i = 0; i < variations.length; i++) {
                soundIds[i] = BuildFlags.getSoundId(basePath + variations[i] + ".ogg");
            }
            event.soundIds = soundIds;
        } catch (Exception e){
            e.printStackTrace();
        }

        return event;
    }

    /*
        columns: vfxPath, vfxName, boneName, drawOrder, playMode, rotationMode, ambientSound
            drawOrder    - "drawOrderSlot+<slotName>" or "drawOrder<+/-offset>"
            playMode     - default 1
            rotationMode - "boneRotation", "boneRotationFlip" or a bone index
            ambientSound - sound id name of the ambient sound
     */
    public static EventData2 vfx(String[] params, String modelPath, Animation anim, final String entName) {
        try {
            EventData2 event = new EventData2();
            event.type = EventType.VFX;
            event.action = ActionType.SPAWN_VFX;

            String vfxPath = params[0], vfxName = params[1], boneName = params[2];
            String slotName = null; // optional param: name of slot used for draw order
            int drawOrderOffset = 1, // optional param: place the vfx based on relativeBone +1 -1 etc
                playMode = 1,
                boneIndex = 0;
            boolean randomOnce = true, flipBoneRotation = false, useBone = false;
            int ambientSoundId = -1;

            if (params.length > 3) {
                String s = params[3];

                // parse draw order
                if (s.contains("drawOrderSlot+")) {
                    slotName = s.substring("drawOrderSlot+".length());
                    drawOrderOffset = 1;
                } else {
                    // Other values must start with "drawOrder". Any sign other than '+' counts as
                    // negative. For "drawOrder-3": "-3", sign -1, offset -3.
                    s = s.substring("drawOrder".length());
                    if (s.equals("+1")) {
                        drawOrderOffset = 1;
                    } else if (s.equals("-1")) {
                        drawOrderOffset = -1;
                    } else {
                        int sign = s.charAt(0) == '+'?1:-1;
                        drawOrderOffset = Integer.parseInt(s.substring(1, s.length())) * sign;
                    }
                }
            }

            if (params.length > 4) playMode = Integer.parseInt(params[4]);

            // If this column is present, useBone is set. randomOnce stays true only for
            // "boneRotation" and "boneRotationFlip". A numeric index, or no column, clears it.
            if (params.length > 5) {
                String s = params[5];
                if (s.equals("boneRotationFlip")) {
                    flipBoneRotation = true;
                } else if (!s.equals("boneRotation")) {
                    boneIndex = Integer.parseInt(s);
                    randomOnce = false;
                }
                useBone = true;
            } else {
                randomOnce = false;
            }

            if (params.length > 6) {
                // The ambient id is only looked up here, not loaded.
                ambientSoundId = BuildFlags.getSoundId(params[6]);
            }

            if (vfxPath.contains("timelineFX")) {
            } else if (vfxPath.contains("trailSprite")) {
            } else if (vfxPath.contains("additiveSpine")) {
            } else if (vfxPath.contains("sprite")) {
            }

            event.boneName = boneName;
            event.playMode = playMode;
            event.drawOrderOffset = drawOrderOffset;
            event.slotName = slotName;
            event.vfxName = vfxName;
            event.boneIndex = boneIndex;
            event.randomOnce = randomOnce;
            event.flipBoneRotation = flipBoneRotation;
            event.useBone = useBone;

            event.ambientSoundId = ambientSoundId;
            return event;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    // stop vfx identified by name and bone
    public static EventData2 stopVfx(String[] split) {
        EventData2 event = null;
        try{
            event = new EventData2();
            event.action = ActionType.STOP_VFX;
            event.type = EventType.VFX;
            event.vfxName = split[1];
            event.boneName = split[2];
        } catch (Exception e){
            e.printStackTrace();
        }

        return event;
    }

    /*
        slowMotionScale    slowMotionDuration  slowMotionFade (default 0.2)
     */
    public static EventData2 slowMotion(String[] split) {
        EventData2 event = null;

        try {
            event = new EventData2();
            event.action = ActionType.START_SLOW_MOTION;
            event.type = EventType.SLOW_MOTION;
            event.slowMotionScale = Float.parseFloat(split[0]);
            event.slowMotionDuration = Float.parseFloat(split[1]);
            event.slowMotionFade = split.length > 2? Float.parseFloat(split[2]) : 0.2f;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return event;
    }
}
