package text;

import com.esotericsoftware.spine.Bone;
import engine.layout.BoneSource;

/** Bone of the layout code's "text" Spine runtime branch, over a spine-libgdx 3.8 bone. */
public class AppStateManager extends BoneSource<AppStateData> {
	public AppStateManager(Bone bone) {
		super(bone);
	}

	@Override
	public AppStateData getData() {
		return new AppStateData(bone.getData());
	}

	/** The rect's offset: the bone's setup offset from its parent. */
	public AppStateData getOffset() {
		return getData();
	}
}
