package engine.layout;

import com.esotericsoftware.spine.BoneData;

/**
 * The data (setup pose) of the bone a WidgetBounds wraps.
 */
public class SourceRef {
    public BoneData layoutSource = null;

    public SourceRef(BoneData source) {
        this.layoutSource = source;
    }
}
