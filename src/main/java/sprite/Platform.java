package sprite;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import engine.layout.SkeletonSource;

/** Skeleton of the layout code's "sprite" Spine runtime branch, over a spine-libgdx 3.8 skeleton. */
public class Platform extends SkeletonSource<AffineTransform, FontKeys> {
	public Platform(Skeleton skeleton) {
		super(skeleton);
	}

	@Override
	protected AffineTransform wrap(Bone bone) {
		return new AffineTransform(bone);
	}

	@Override
	protected FontKeys wrapData(SkeletonData data) {
		return new FontKeys(data);
	}
}
