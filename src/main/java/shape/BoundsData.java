package shape;

import com.esotericsoftware.spine.BoneData;

/** Setup data of a bone of the layout code's "shape" Spine runtime branch. */
public class BoundsData {
	public final BoneData data;

	public BoundsData(BoneData data) {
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
