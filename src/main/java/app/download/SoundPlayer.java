package app.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sound effects of the in-house SDK, keyed by the ids of BuildFlags.getSoundId. Looping instances
 * count as playing until stopped.
 */
public class SoundPlayer
{
	public static final Map<Integer, Sound> sounds = new HashMap<Integer, Sound>();
	public static final Set<Long> looping = new HashSet<Long>();
	public static boolean muted;

	public static void init()
	{
		looping.clear();
	}

	/** Loads the sound once; a missing file or no audio backend leaves it unloaded. */
	public static void load(int soundId, String path)
	{
		if (sounds.containsKey(soundId) || Gdx.audio == null || Gdx.files == null)
			return;
		try
		{
			sounds.put(soundId, Gdx.audio.newSound(Gdx.files.internal(BuildFlags.normalise(path))));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Plays (or loops) the sound at the given pitch and reports the instance id to the owner (-1
	 * when nothing played).
	 */
	public static long play(int soundId, float pitch, boolean loop, String debugText, SoundEventListener owner)
	{
		Sound sound = sounds.get(soundId);
		long id = -1;
		if (sound != null && !muted)
		{
			id = loop ? sound.loop(1f, pitch, 0f) : sound.play(1f, pitch, 0f);
			if (loop && id != -1)
				looping.add(id);
		}
		if (debugText != null && AppHub.isDebug())
			System.out.println(debugText + BuildFlags.getSoundPath(soundId));
		if (owner != null)
			owner.recordSound(soundId, id);
		return id;
	}

	public static boolean isPlaying(int soundId, long instanceId)
	{
		return sounds.containsKey(soundId) && looping.contains(instanceId);
	}

	public static void stop(int soundId, long instanceId)
	{
		Sound sound = sounds.get(soundId);
		if (sound != null)
			sound.stop(instanceId);
		looping.remove(instanceId);
	}

	public static void dispose()
	{
		for (Sound s : sounds.values())
			s.dispose();
		sounds.clear();
		looping.clear();
	}
}
