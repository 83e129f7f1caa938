package sprite;

import com.esotericsoftware.spine.Bone;
import engine.layout.BoneSource;

/** Bone of the layout code's "sprite" Spine runtime branch, over a spine-libgdx 3.8 bone. */
public class AffineTransform extends BoneSource<AffineTransformData> {
	public AffineTransform(Bone bone) {
		super(bone);
	}

	@Override
	public AffineTransformData getData() {
		return new AffineTransformData(bone.getData());
	}
}
