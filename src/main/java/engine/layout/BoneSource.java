package engine.layout;

import com.esotericsoftware.spine.Bone;

/**
 * A bone of one of the other Spine runtime branches (see SkeletonSource), over a spine 3.8 Bone:
 * left/top are its world position (which includes the skeleton's position), x/y its local
 * position, the width its length in world scale.
 */
public abstract class BoneSource<D> {
	public final Bone bone;

	protected BoneSource(Bone bone) {
		this.bone = bone;
	}

	public float getLeft() {
		return bone.getWorldX();
	}

	public float getTop() {
		return bone.getWorldY();
	}

	public float getX() {
		return bone.getX();
	}

	public float getY() {
		return bone.getY();
	}

	public float getWidth() {
		return bone.getData().getLength() * bone.getWorldScaleX();
	}

	/** The bone's setup data. */
	public abstract D getData();
}
