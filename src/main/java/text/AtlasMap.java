package text;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import engine.layout.SkeletonSource;

/** Skeleton of the layout code's "text" Spine runtime branch, over a spine-libgdx 3.8 skeleton. */
public class AtlasMap extends SkeletonSource<AppStateManager, Config> {
	public AtlasMap(Skeleton skeleton) {
		super(skeleton);
	}

	@Override
	protected AppStateManager wrap(Bone bone) {
		return new AppStateManager(bone);
	}

	@Override
	protected Config wrapData(SkeletonData data) {
		return new Config(data);
	}
}
