/*
 * Wraps one layout node of any of the four source kinds, so callers can read its edges, position
 * and width without knowing its type. Each constructor stores its node, the owning ElementManager
 * and a SourceRef built from the node's data, so it needs a non-null node. The getters check the
 * node fields in a fixed order, use the first one that is set and return 0 if none is.
 */
package engine.layout;

public class WidgetBounds {
    public SourceRef sourceRef;
    public sprite.AffineTransform widgetSource;
    public com.esotericsoftware.spine.Bone wrapProvider;
    public text.AppStateManager rectProvider;
    public shape.Bounds boxProvider;
    public ElementManager owner;
    public WidgetBounds(sprite.AffineTransform widgetSource, ElementManager owner) {
        this.widgetSource = widgetSource;
        this.sourceRef = new SourceRef(widgetSource.getData());
        this.owner = owner;
    }
    public float getLeft() {
           if (widgetSource != null) {
               return widgetSource.getLeft();
           }
           else if (wrapProvider != null) {
               // A Spine bone has no box, so its world X serves as the left edge; getTop uses its
               // world Y the same way.
               return this.wrapProvider.getWorldX();
           }
            else if (rectProvider != null) {
                // Text nodes add their offset: a left of 10 with an offset X of 5 gives 15.
                return rectProvider.getLeft() + rectProvider.getOffset().getX();
            }
        else if (boxProvider != null) {
            return this.boxProvider.getLeft();
        }
        else {
            return 0;
        }
    }
    public float getTop() {
        if (widgetSource != null) {
            return widgetSource.getTop();
        }
        else if (wrapProvider != null) {
            return this.wrapProvider.getWorldY();
        }
        else if (rectProvider != null) {
            return rectProvider .getTop() + rectProvider.getOffset().getY();
        }
        else if (boxProvider != null) {
            return this.boxProvider.getTop();
        }
        else {
            return 0;
        }
    }
    /**
     * getX and getY return each node's own coordinates, not the world or offset-adjusted values
     * that getLeft and getTop use.
     */
    public float getX() {
        if (widgetSource != null) {
            return this.widgetSource.getX();
        }
        else if (wrapProvider != null) {
            return wrapProvider.getX();
        }
        else if (rectProvider != null) {
            return rectProvider.getX();
        }
        else if (boxProvider != null) {
            return this.boxProvider.getX();
        }
        else {
            return 0;
        }
    }
    public float getY() {
        if (widgetSource != null) {
            return widgetSource.getY();
        }
        else if (wrapProvider != null) {
            return wrapProvider.getY();
        }
        else if (rectProvider != null) {
            return rectProvider.getY();
        }
        else if (boxProvider != null) {
            return this.boxProvider.getY();
        }
        else {
            return 0;
        }
    }
    public float getWidth() {
        if (widgetSource != null) {
            return widgetSource.getWidth();
        }
        else if (wrapProvider != null) {
            // A bone's width is its length scaled by its world X scale: a length of 50 at scale 2
            // gives 100.
            return wrapProvider.getData().getLength() * wrapProvider.getWorldScaleX();
        }
        else if (rectProvider != null) {
            return rectProvider.getWidth();
        }
        else if (boxProvider != null) {
            return this.boxProvider.getWidth();
        }
        else {
            return 0;
        }
    }

    public WidgetBounds(com.esotericsoftware.spine.Bone wrapProvider, ElementManager owner) {
        this.wrapProvider = wrapProvider;
        this.sourceRef = new SourceRef(wrapProvider.getData());
        this.owner = owner;
    }
    public WidgetBounds(text.AppStateManager rectProvider, ElementManager owner) {
        this.rectProvider = rectProvider;
        this.sourceRef = new SourceRef(rectProvider.getData());
        this.owner = owner;
    }
    public WidgetBounds(shape.Bounds boxProvider, ElementManager owner) {
        this.boxProvider = boxProvider;
        this.sourceRef = new SourceRef(boxProvider.getData());
        this.owner = owner;
    }
}
