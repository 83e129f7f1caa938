package engine.layout;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Skeleton of one of the other Spine runtime branches the layout code was written for (sprite,
 * text, shape). This build has one Spine runtime, spine-libgdx 3.8, so each branch's skeleton wraps
 * a 3.8 Skeleton: bones by name, root bone, setup-pose size, position and vertical flip.
 */
public abstract class SkeletonSource<B extends BoneSource<?>, D extends SkeletonInfo> {
	public final Skeleton skeleton;

	protected SkeletonSource(Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	protected abstract B wrap(Bone bone);

	protected abstract D wrapData(SkeletonData data);

	public B getRoot() {
		return wrap(skeleton.getRootBone());
	}

	/** The named bone, or null. */
	public B find(String name) {
		Bone bone = skeleton.findBone(name);
		return bone != null ? wrap(bone) : null;
	}

	public float getMinWidth() {
		return skeleton.getData().getWidth();
	}

	public float getMinHeight() {
		return skeleton.getData().getHeight();
	}

	public void setX(float x) {
		skeleton.setX(x);
	}

	public void setY(float y) {
		skeleton.setY(y);
	}

	/** True while the skeleton is flipped vertically (a negative y scale). */
	public boolean isConstrained() {
		return skeleton.getScaleY() < 0;
	}

	public D getData() {
		return wrapData(skeleton.getData());
	}
}
