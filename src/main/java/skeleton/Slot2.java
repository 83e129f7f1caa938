/*
 * Holds a slot's name, bone data, tint color, attachment name and visibility flag. The constructor
 * rejects a null name or null bone data, and toString returns the name.
 */
package skeleton;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.BoneData;

public class Slot2 {
	public final BoneData boneData;
	/**
	 * Starts as opaque white. getColor returns this same instance, so a tint is changed in place.
	 */
	public final Color color = new Color(1, 1, 1, 1);
    public String attachment;
	public boolean visible;

	public Slot2 (String slotName, BoneData boneData){
		if (slotName == null) throw new IllegalArgumentException("name cannot be null.");
		if (boneData == null) throw new IllegalArgumentException("boneData cannot be null.");
		this.name = slotName;
		this.boneData = boneData;
	}

	public boolean isVisible () {
		return visible;
	}

	public final String name;

	/** The color used to tint the slot's attachment. */
	public Color getColor () {
		return color;
	}

	@Override
	public String toString () {
		return name;
	}
}
