/*
 * Records live Bitmap2 and TextureAtlas objects in weak-keyed maps, so tracking never keeps an
 * object alive and the live counts drop once the garbage collector reclaims one.
 */
package app.download;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps weak track of the SDK's live bitmaps and atlases, for memory diagnostics.
 */
public class MemoryTracker
{
	/**
	 * Wrapped in synchronizedMap so different threads can track and count at once; Boolean.TRUE is
	 * only a placeholder value.
	 */
	public static final Map<Bitmap2, Boolean> bitmaps = Collections.synchronizedMap(new WeakHashMap<Bitmap2, Boolean>());
	public static final Map<TextureAtlas, Boolean> atlases = Collections.synchronizedMap(new WeakHashMap<TextureAtlas, Boolean>());

	public static void trackBitmap(Bitmap2 bitmap)
	{
		// Null is skipped, and tracking the same object twice leaves one entry.
		if (bitmap != null)
			bitmaps.put(bitmap, Boolean.TRUE);
	}

	public static void trackAtlas(TextureAtlas atlas)
	{
		if (atlas != null)
			atlases.put(atlas, Boolean.TRUE);
	}

	public static int liveBitmaps()
	{
		return bitmaps.size();
	}

	public static int liveAtlases()
	{
		return atlases.size();
	}
}
