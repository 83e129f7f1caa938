package constraints;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * Blends each listed bone's world transform toward the target bone's, weighted per channel by the
 * rotate, translate, scale and shear mixes.
 */
public class PathConstraint implements Animation {
	public final AnimationNames data;
	public final Array bones;
	public final Vector2 tmpPosition = new Vector2();
	public Bounds target;
	public float rotateMix, translateMix, scaleMix, shearMix;

	/**
	 * Mixes are copied from data so each instance can change its own. Bones and target are looked
	 * up by name on the given skeleton.
	 */
	public PathConstraint (AnimationNames data, SkeletonHolder skeleton) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		if (skeleton == null) throw new IllegalArgumentException("skeleton cannot be null.");
		this.data = data;
		rotateMix = data.rotateMix;
		translateMix = data.translateMix;
		scaleMix = data.scaleMix;
		shearMix = data.shearMix;
		
		bones = new Array(data.bones.b);
		Iterator i = data.bones.iterator();
		while (i.hasNext()) {
			Dialog2 boneData = (Dialog2) i.next();
			bones.a(skeleton.findBone(boneData.name));
		}	
		
		target = skeleton.findBone(data.target.name);
	}

	@Override
	public void apply () {

		float rotateMix = this.rotateMix, translateMix = this.translateMix, scaleMix = this.scaleMix, shearMix = this.shearMix;
		Bounds target = this.target;
		float ta = target.a, tb = target.b, tc = target.c, td = target.d;
		// The sign of the target matrix determinant flips the degree-to-radian factor (pi/180), so
		// offsets turn the other way on a reflected target.
		float degRadReflect = ta * td - tb * tc > 0 ? 0.017453292F : -0.017453292F;
		float offsetRotation = data.offsetRotation * degRadReflect;
		float offsetShearY = data.shearOffset * degRadReflect;

		Array bones = this.bones;
		
		for (int i = 0, n = bones.b; i < n; i++) {
			Bounds bone = (Bounds) bones.get(i);
			boolean modified = false;

			if (rotateMix != 0) {
				float a = bone.a, b = bone.b, c = bone.c, d = bone.d;
				float r = MathUtils.a(tc, ta) - MathUtils.a(c, a) + offsetRotation;
				// Wraps the difference into [-pi, pi] so the bone takes the short way round, e.g.
				// 350 degrees becomes -10.
				if (r > 3.1415927F)
					r -= 6.2831855F;
				else if (r < -3.1415927F) r += 6.2831855F;
				r *= rotateMix;
				float cos = MathUtils.e(r), sin = MathUtils.o(r);
				bone.a = cos * a - sin * c;
				bone.b = cos * b - sin * d;
				bone.c = sin * a + cos * c;
				bone.d = sin * b + cos * d;
				modified = true;
			}

			if (translateMix != 0) {
				Vector2 temp = tmpPosition;
				// tmpPosition is reused for every bone to avoid allocating in apply.
				target.worldToLocal(temp.f(data.positionX, data.positionY)); 
				bone.worldX += (temp.a - bone.worldX) * translateMix;
				bone.worldY += (temp.b - bone.worldY) * translateMix;
				modified = true;
			}

			// Scale and shear need a mix above zero, while rotate and translate act on any nonzero
			// mix, so negative scale or shear mixes do nothing.
			if (scaleMix > 0) {
				float s = (float)Math.sqrt(bone.a * bone.a + bone.c * bone.c);
				float ts = (float)Math.sqrt(ta * ta + tc * tc);
				// Ratio of blended length to current length, e.g. s=2, ts=4, lengthX=0, mix 0.5
				// gives 1.5, so the axis grows to 3. Lengths at or below 0.00001 skip the
				// division.
				if (s > 0.00001F) s = (s + (ts - s + data.lengthX) * scaleMix) / s;
				bone.a *= s;
				bone.c *= s;
				s = (float)Math.sqrt(bone.b * bone.b + bone.d * bone.d);
				ts = (float)Math.sqrt(tb * tb + td * td);
				if (s > 0.00001F) s = (s + (ts - s + data.lengthY) * scaleMix) / s;
				bone.b *= s;
				bone.d *= s;
				modified = true;
			}

			if (shearMix > 0) {
				float b = bone.b, d = bone.d;
				float by = MathUtils.a(d, b);
				float r = MathUtils.a(td, tb) - MathUtils.a(tc, ta) - (by - MathUtils.a(bone.c, bone.a));
				if (r > 3.1415927F)
					r -= 6.2831855F;
				else if (r < -3.1415927F) r += 6.2831855F;
				// Only the direction of the Y axis changes; its length s is kept.
				r = by + (r + offsetShearY) * shearMix;
				float s = (float)Math.sqrt(b * b + d * d);
				bone.b = MathUtils.e(r) * s;
				bone.d = MathUtils.o(r) * s;
				modified = true;
			}

			// appliedValid is cleared only when at least one channel changed the bone.
			if (modified) bone.appliedValid = false;
		}
	}

	@Override
	public String toString () {
		return data.name;
	}
}
