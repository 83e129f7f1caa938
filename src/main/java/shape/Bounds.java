package shape;

import com.esotericsoftware.spine.Bone;
import engine.layout.BoneSource;

/** Bone of the layout code's "shape" Spine runtime branch, over a spine-libgdx 3.8 bone. */
public class Bounds extends BoneSource<BoundsData> {
	public Bounds(Bone bone) {
		super(bone);
	}

	@Override
	public BoundsData getData() {
		return new BoundsData(bone.getData());
	}
}
