package app.download;

/**
 * Told by SoundPlayer which instance a play started (-1 when none), so the owner can stop it.
 * Implementers override one of the two names.
 */
public interface SoundEventListener
{
	default void recordSound(int soundId, long instanceId)
	{
		onSoundFinished(soundId, instanceId);
	}

	default void onSoundFinished(int soundId, long instanceId)
	{
	}
}
