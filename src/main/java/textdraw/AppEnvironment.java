package textdraw;

/**
 * Bounding-box hit test and debug outline of a skeleton of the layout code's "text" Spine
 * runtime branch (over spine-libgdx 3.8, as effects.SkeletonActor).
 */
public class AppEnvironment extends effects.SkeletonActor {
	public AppEnvironment(text.AtlasMap source) {
		super(source.skeleton);
	}

	/** Binds the boxes to the skeleton's current pose again. */
	public void dispose() {
		refresh();
	}
}
