package engine.layout;

import files.FileResolver;

/**
 * Loads an SDK screen's skeleton folder (skeleton.atlas plus skeleton.json, or skeleton.skel when
 * there is no JSON) at a scale, with sound events on, and keeps the scale.
 */
public class SkeletonLoader extends effects.SkeletonLoader
{
	public final float scale;

	public SkeletonLoader(String path, float scale)
	{
		super(path, scale, hasJson(path), true);
		this.scale = scale;
	}

	private static boolean hasJson(String path)
	{
		return FileResolver.resolve((path.endsWith("/") ? path : path + "/") + "skeleton.json").exists();
	}
}
