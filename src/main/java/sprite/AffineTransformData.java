package sprite;

import com.esotericsoftware.spine.BoneData;

/** Setup data of a bone of the layout code's "sprite" Spine runtime branch. */
public class AffineTransformData {
	public final BoneData data;

	public AffineTransformData(BoneData data) {
		this.data = data;
	}

	/** The bone's setup offset from its parent. */
	public float getX() {
		return data.getX();
	}

	public float getY() {
		return data.getY();
	}
}
