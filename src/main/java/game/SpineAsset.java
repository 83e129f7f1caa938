/*
 * Loads a Spine skeleton from a folder. It normalizes the path to forward slashes with a trailing
 * slash, appends the "skeleton" stem, and loads the atlas through Bitmap2. It then parses the JSON
 * or binary skeleton data at the given scale, gives the asset a fresh KeyValueStore and records
 * the stem path.
 */
package game;

import app.core.Bitmap2;
import app.core.KeyValueStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SpineAsset {
	public SkeletonData skeletonData;
	public KeyValueStore state;
	public String basePath;
	public TextureAtlas atlas;
	public boolean ready;
	

	public SpineAsset(String path, float scale, boolean json) {
		ready = false;
		load(path, scale, json);
	}
	
	/**
	 * Disposing the atlas releases its textures; the skeleton data is only dropped.
	 */
	public void dispose() {
		if (atlas != null) {
			atlas.dispose();
		}
		atlas = null;
		skeletonData = null;
	}

	public final void load(String path2, float scale, boolean json) {
		// For example "anim\\hero" becomes "anim/hero/skeleton", then ".atlas" and ".json" or
		// ".skel" are appended.
		String path = path2.replace("\\", "/");
		if (!path.endsWith("/"))
			path += "/";
		path += "skeleton";
		atlas = Bitmap2.loadAtlasAdjusted(path + ".atlas");
		if (json) {
			SkeletonJson x = new SkeletonJson(atlas);
			x.setScale(scale);
			skeletonData = x.readSkeletonData(Gdx.files.internal(path + ".json"));
		} else {
			SkeletonBinary y = new SkeletonBinary(atlas);
			y.setScale(scale);
			skeletonData = y.readSkeletonData(Gdx.files.internal(path + ".skel"));
		}
		// Every load replaces the state with a new empty store.
		resetState();
		setBasePath(path);
	}
	
	public final void resetState() {
		state = new KeyValueStore();
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
}
