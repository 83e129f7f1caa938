/*
 * Applies a Spine transform constraint. apply pulls each constrained bone's world transform toward
 * a target bone's, blending rotation, translation, scale and shear by separate mix factors and
 * adding the data's offsets. The constructor resolves the bones and the target by name in the
 * given skeleton and copies the mixes, so each instance can change its own. apply reads the
 * target's current world values, so it must run after the target's world transform is updated.
 * Each bone it changes is flagged so its local values count as stale.
 */
package constraints;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.TransformConstraintData;
import com.esotericsoftware.spine.Updatable;

import java.util.Iterator;

public class PathConstraint implements Updatable {
	public final TransformConstraintData data;
	public final Array bones;
	/**
	 * A scratch vector overwritten on every translate step.
	 */
	public final Vector2 tmpPosition = new Vector2();
	public Bone target;
	public float rotateMix, translateMix, scaleMix, shearMix;

	public PathConstraint (TransformConstraintData data, Skeleton skeleton) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		if (skeleton == null) throw new IllegalArgumentException("skeleton cannot be null.");
		this.data = data;
		rotateMix = data.getRotateMix();
		translateMix = data.getTranslateMix();
		scaleMix = data.getScaleMix();
		shearMix = data.getShearMix();
		
		bones = new Array(data.getBones().size);
		Iterator i = data.getBones().iterator();
		while (i.hasNext()) {
			BoneData boneData = (BoneData) i.next();
			bones.add(skeleton.findBone(boneData.getName()));
		}	
		
		target = skeleton.findBone(data.getTarget().getName());
	}

	@Override
	public void update () {
		apply();
	}

	@Override
	public boolean isActive () {
		return true;
	}

	public void apply () {

		float rotateMix = this.rotateMix, translateMix = this.translateMix, scaleMix = this.scaleMix, shearMix = this.shearMix;
		Bone target = this.target;
		float ta = target.getA(), tb = target.getB(), tc = target.getC(), td = target.getD();
		// Radians per degree, negated when the target's matrix has a negative determinant (a
		// reflection), so the offset angles turn the other way.
		float degRadReflect = ta * td - tb * tc > 0 ? 0.017453292F : -0.017453292F;
		float offsetRotation = data.getOffsetRotation() * degRadReflect;
		float offsetShearY = data.getOffsetShearY() * degRadReflect;

		Array bones = this.bones;
		
		for (int i = 0, n = bones.size; i < n; i++) {
			Bone bone = (Bone) bones.get(i);
			boolean modified = false;

			if (rotateMix != 0) {
				float a = bone.getA(), b = bone.getB(), c = bone.getC(), d = bone.getD();
				float r = MathUtils.atan2(tc, ta) - MathUtils.atan2(c, a) + offsetRotation;
				// Wraps the angle into the range -π to π; for example, 3.5 becomes 3.5 - 6.2831855
				// ≈ -2.78, so the bone turns the short way.
				if (r > 3.1415927F)
					r -= 6.2831855F;
				else if (r < -3.1415927F) r += 6.2831855F;
				r *= rotateMix;
				float cos = MathUtils.cos(r), sin = MathUtils.sin(r);
				bone.setA(cos * a - sin * c);
				bone.setB(cos * b - sin * d);
				bone.setC(sin * a + cos * c);
				bone.setD(sin * b + cos * d);
				modified = true;
			}

			if (translateMix != 0) {
				Vector2 temp = tmpPosition;
				// The target point is the offset taken into world space. With mix 0.5, bone x 0
				// and point x 10, the bone moves to x 5.
				target.localToWorld(temp.set(data.getOffsetX(), data.getOffsetY())); 
				bone.setWorldX(bone.getWorldX() + (temp.x - bone.getWorldX()) * translateMix);
				bone.setWorldY(bone.getWorldY() + (temp.y - bone.getWorldY()) * translateMix);
				modified = true;
			}

			// Scales each axis column toward the target's length: bone length 1, target length 2,
			// offset 0 and mix 0.5 give a factor of 1.5. This step and the shear step test for >
			// 0, so a negative mix skips them, while a negative rotate or translate mix still
			// applies.
			if (scaleMix > 0) {
				float s = (float)Math.sqrt(bone.getA() * bone.getA() + bone.getC() * bone.getC());
				float ts = (float)Math.sqrt(ta * ta + tc * tc);
				if (s > 0.00001F) s = (s + (ts - s + data.getOffsetScaleX()) * scaleMix) / s;
				bone.setA(bone.getA() * s);
				bone.setC(bone.getC() * s);
				s = (float)Math.sqrt(bone.getB() * bone.getB() + bone.getD() * bone.getD());
				ts = (float)Math.sqrt(tb * tb + td * td);
				if (s > 0.00001F) s = (s + (ts - s + data.getOffsetScaleY()) * scaleMix) / s;
				bone.setB(bone.getB() * s);
				bone.setD(bone.getD() * s);
				modified = true;
			}

			if (shearMix > 0) {
				float b = bone.getB(), d = bone.getD();
				float by = MathUtils.atan2(d, b);
				// Rotates the bone's Y axis so that its angle from the X axis follows the
				// target's, keeping the axis length.
				float r = MathUtils.atan2(td, tb) - MathUtils.atan2(tc, ta) - (by - MathUtils.atan2(bone.getC(), bone.getA()));
				if (r > 3.1415927F)
					r -= 6.2831855F;
				else if (r < -3.1415927F) r += 6.2831855F;
				r = by + (r + offsetShearY) * shearMix;
				float s = (float)Math.sqrt(b * b + d * d);
				bone.setB(MathUtils.cos(r) * s);
				bone.setD(MathUtils.sin(r) * s);
				modified = true;
			}

			if (modified) bone.setAppliedValid(false);
		}
	}

	@Override
	public String toString () {
		return data.getName();
	}
}
