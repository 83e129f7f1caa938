package engine.layout;

import com.esotericsoftware.spine.Bone;

/**
 * Layout view of one bone (wrapProvider). The modified runtime build had a provider per Spine
 * runtime; this build has spine-libgdx 3.8 only. Getters return 0 when no bone is set. Left/top are
 * the bone's world position (which includes the skeleton's position), x/y its local position, and
 * the width its length in world scale.
 */
public class WidgetBounds {
    public SourceRef sourceRef;
    public Bone wrapProvider;
    public ElementManager owner;
    public float getLeft() {
           if (wrapProvider != null) {
               return this.wrapProvider.getWorldX();
           }
        else {
            return 0;
        }
    }
    public float getTop() {
        if (wrapProvider != null) {
            return this.wrapProvider.getWorldY();
        }
        else {
            return 0;
        }
    }
    public float getX() {
        if (wrapProvider != null) {
            return wrapProvider.getX();
        }
        else {
            return 0;
        }
    }
    public float getY() {
        if (wrapProvider != null) {
            return wrapProvider.getY();
        }
        else {
            return 0;
        }
    }
    public float getWidth() {
        if (wrapProvider != null) {
            return wrapProvider.getData().getLength() * wrapProvider.getWorldScaleX();
        }
        else {
            return 0;
        }
    }

    /**
     * Dereferences its argument, so a null bone throws.
     */
    public WidgetBounds(Bone wrapProvider, ElementManager owner) {
        this.wrapProvider = wrapProvider;
        this.sourceRef = new SourceRef(wrapProvider.getData());
        this.owner = owner;
    }
}
