/*
 * Records where a WidgetBounds node's data came from, with one constructor per source kind. Each
 * constructor sets its own field and leaves the other three null.
 */
package engine.layout;

public class SourceRef {
    public sprite.AffineTransformData boundsSource = null;
    public com.esotericsoftware.spine.BoneData layoutSource = null;
    public text.AppStateData rectSource = null;
    public shape.BoundsData anchorSource = null ;

    public SourceRef(sprite.AffineTransformData source) {
        this.boundsSource = source;
    }

    public SourceRef(com.esotericsoftware.spine.BoneData source) {
        this.layoutSource = source;
    }
    public SourceRef(text.AppStateData source) {
        this.rectSource = source;
    }
    public SourceRef(shape.BoundsData source) {
        this.anchorSource = source;
    }
}
