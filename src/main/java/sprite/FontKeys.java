package sprite;

import com.esotericsoftware.spine.SkeletonData;
import engine.layout.SkeletonInfo;

/** Skeleton data of the layout code's "sprite" Spine runtime branch. */
public class FontKeys extends SkeletonInfo {
	public FontKeys(SkeletonData data) {
		super(data);
	}
}
