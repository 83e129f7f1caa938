package engine.layout;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import lookup.LookupTable;

/**
 * Layout view of a controller's skeleton: bones by name (as WidgetBounds), the skeleton's
 * position, size and flip. The modified runtime build wrapped one of four Spine runtimes here; this
 * build has one, spine-libgdx 3.8, so mapSource is the only source. Every method falls back to 0,
 * false, null or a no-op when it is not set.
 */
public class ElementManager
{
    public SkeletonController source;
    public Skeleton mapSource;
    public LookupTable cache;
    public ShapeSetup dataHelper;
    public WidgetBounds cachedBounds;
    public ElementManager(SkeletonController owner)
    {
        this.cache = new LookupTable();
        if (owner.playerSource != null )
        {
            this.mapSource = owner. playerSource.skeleton;
        }
        // Must follow the source assignment above, since ShapeSetup reads those fields from this
        // partly built object. The source field is not yet set at this point.
        this.dataHelper = new ShapeSetup(this);
        this.source = owner;

    }
    // bridging
    public WidgetBounds getBounds()
    {
        // Bounds are built once and reused. With no source the result stays null, and building is
        // retried on each call.
        if (this.cachedBounds == null) {
        if (this.mapSource != null )
        {
            this.cachedBounds =  new WidgetBounds(this.mapSource.getRootBone(), this );
        }
        }
        return this.cachedBounds;
    }
    public float getMinWidth() {
        if (this.mapSource != null )
        {
            return this.mapSource.getData().getWidth();
        }
        else {
            return 0.0f;
        }
    }
    public float getMinHeight() {
        if (this.mapSource != null )
        {
            return this.mapSource.getData().getHeight();
        }
        else {
            return 0.0f;
        }
    }
    // bridging
    public void setX(float val) {
        if (this.mapSource != null )
        {
            this.mapSource.setX (val);
        }
    }
    // bridging
    public void setY(float val) {
        if (this.mapSource != null )
        {
            this.mapSource.setY (val);
        }
    }
    public WidgetBounds lookupElement(String name) {
        // A name cached as null counts as a miss, so names that were not found are searched again
        // on every call; found names are served from the cache.
        if (this.cache.get(name) != null) {
            return (WidgetBounds) this.cache.get(name);
        }
        WidgetBounds result = null;
        if (this.mapSource  != null ) {
            Bone val = this.mapSource.findBone(name);
            if (val != null) {
                result = new WidgetBounds(val, this);
            }
        }
        // Misses are stored too, as null.
        this.cache.put(name, result);
        return result;
    }
    /** The named bone as WidgetBounds (lookupElement), or null. */
    public WidgetBounds findBone(String name) {
        return lookupElement(name);
    }
    /** True while the skeleton is flipped vertically (a negative y scale). */
    public boolean isConstrained() {
        if (this.mapSource  != null ) {
            return this.mapSource.getScaleY() < 0;
        }
        else {
            return  false;
        }
    }
}
