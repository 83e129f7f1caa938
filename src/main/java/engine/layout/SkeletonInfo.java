package engine.layout;

import com.esotericsoftware.spine.SkeletonData;

/** Skeleton data of one of the other Spine runtime branches (see SkeletonSource); getInfo names it for Log2. */
public class SkeletonInfo {
	public final SkeletonData data;

	public SkeletonInfo(SkeletonData data) {
		this.data = data;
	}

	public SkeletonData getInfo() {
		return data;
	}
}
