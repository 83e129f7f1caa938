// Stand-in for a libGDX video player (gdx-video is not served): it keeps the source, play, loop
// and volume state that its callers set, decodes nothing and so has no frame to give (callers then
// draw their still image).
package video;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.io.FileNotFoundException;

public class VideoPlayer {
    private FileHandle source;
    private boolean playing;
    private boolean looping;
    private float volume = 1f;

    public void load(FileHandle file) throws FileNotFoundException {
        if (!file.exists()) throw new FileNotFoundException(file.path());
        source = file;
    }

    public void setSource(FileHandle file) {
        source = file;
    }

    public void play() {
        playing = source != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void update() {
    }

    public Texture getFrameTexture() {
        return null;
    }

    public Texture getFrame() {
        return getFrameTexture();
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void dispose() {
        playing = false;
        source = null;
    }

    public void release() {
        dispose();
    }
}
