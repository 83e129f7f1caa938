/*
 * Wraps one libGDX Music stream loaded from an internal .ogg file, and counts loaded tracks in the
 * static instanceCount.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicTrack
{
	public static int instanceCount = 0;
	public Music music;
	public int trackId;
	public String path;
	public int loopMode;

	public static void resetInstanceCount() {
		instanceCount = 0;
	}

	public boolean isPlaying() {
		return this.music.isPlaying();
	}

	/**
	 * The path loses one leading slash and gains ".ogg" if missing, so "/music/a" loads
	 * "music/a.ogg".
	 */
	public MusicTrack(final int trackId, String substring, final int n) {
		if (substring.startsWith("/")) {
			substring = substring.substring(1);
		}
		if (!substring.endsWith(".ogg")) {
			substring += ".ogg";
		}
		this.trackId = trackId;
		this.path = substring;
		this.loopMode = n;
		this.load(trackId, substring, n);
	}

	/**
	 * A loop mode of -1 makes the track loop, and n is a volume percentage: 80 gives 0.8.
	 */
	public boolean load(final int n, final String s, final int n2) {
		Log2.log("Loading..." + s, (short)1);
		this.music = Gdx.audio.newMusic(Gdx.files.internal(s));
		this.music.setLooping(n2 == -1);
		this.music.setVolume(n / 100.0f);
		++MusicTrack.instanceCount;
		return true;
	}
	public void pause()
	{
		this.music.pause();
	}
	public void play()
	{
		// Calling play while the track is playing does nothing, so it does not restart.
		if (!this.isPlaying()) {
			this.music.play();
		}
	}
	public void resume()
	{
		if (!this.isPlaying()) {
			this.music.play();
		}
	}
	public void stop()
	{
		this.music.stop();
	}
	public boolean dispose()
	{
		this.music.dispose();
		// After dispose, music is null, so no other method may be called.
		this.music = null;
		--MusicTrack.instanceCount;
		return true;
	}
}
