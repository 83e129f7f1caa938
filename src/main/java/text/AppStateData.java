package text;

import com.esotericsoftware.spine.BoneData;

/** Setup data of a bone of the layout code's "text" Spine runtime branch. */
public class AppStateData {
	public final BoneData data;

	public AppStateData(BoneData data) {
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
