package text;

import com.esotericsoftware.spine.SkeletonData;
import engine.layout.SkeletonInfo;

/** Skeleton data of the layout code's "text" Spine runtime branch. */
public class Config extends SkeletonInfo {
	public Config(SkeletonData data) {
		super(data);
	}
}
