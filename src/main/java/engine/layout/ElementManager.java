/*
 * Adapts one of four kinds of content taken from a SkeletonController to a single layout API:
 * size, position, flip state and lookup of elements by name. The constructor copies at most one
 * source, the first non-null one in the order app, player, text, animator. Every method then
 * checks the fields in that same order, so only that one source is used. Lookups return
 * WidgetBounds wrappers cached by name, and the root bounds are built once, on the first request.
 */
package engine.layout;

public class ElementManager
{
    public SkeletonController source;
    public sprite.Platform spriteSource;
    public com.esotericsoftware.spine.Skeleton mapSource;
    public text.AtlasMap textSource;
    public shape.Platform shapeSource;
    /**
     * Maps element names to the WidgetBounds that lookupElement built for them.
     */
    public lookup.LookupTable cache;
    public ShapeSetup dataHelper;
    public WidgetBounds cachedBounds;
    /**
     * If the owner has none of the four sources, all fields except cache, dataHelper and source
     * stay null, and the getters return 0, false or null.
     */
    public ElementManager(SkeletonController owner)
    {
        this.cache = new lookup.LookupTable();
        if (owner.appSource != null )
        {
            this.spriteSource = owner.appSource.platform;
        }
        else if (owner.playerSource != null )
        {
            this.mapSource = owner. playerSource.skeleton;
        }
        else if (owner.textSource != null )
        {
            this.textSource = owner.textSource.atlasMap;
        }
        else if (owner.animatorSource != null )
        {
            this.shapeSource = owner.animatorSource.platform;
        }
        // ShapeSetup reads the source fields set just above, so it must be built after that
        // branch.
        this.dataHelper = new ShapeSetup(this);
        this.source = owner;

    }
    // bridging
    public WidgetBounds getBounds()
    {
        // The root bounds are built on the first call and then reused. With no source set, the
        // field stays null and each call returns null.
        if (this.cachedBounds == null) {
        if (this.spriteSource != null )
        {
            this.cachedBounds =  new WidgetBounds(this.spriteSource.getRoot(), this );
        }
        else if (this.mapSource != null )
        {
            this.cachedBounds =  new WidgetBounds(this.mapSource.getRootBone(), this );
        }
        else if (this.textSource != null )
        {
            this.cachedBounds =  new WidgetBounds(this.textSource.getRoot(), this );
        }
        else if (this.shapeSource != null )
        {
            this.cachedBounds =  new WidgetBounds(this.shapeSource.getRoot(), this );
        }
        }
        return this.cachedBounds;
    }
    public float getMinWidth() {
        if (this.spriteSource != null )
        {
            return this.spriteSource.getMinWidth ();
        }
        else if (this.mapSource != null )
        {
            // The map source is a Spine Skeleton, whose size comes from its SkeletonData and not
            // from the skeleton itself.
            return this.mapSource.getData().getWidth();
        }
        else if (this.textSource != null )
        {
            return  this.textSource.getMinWidth ();
        }
        else if (this.shapeSource != null )
        {
            return this.shapeSource.getMinWidth ();
        }
        else {
            return 0.0f;
        }
    }
    public float getMinHeight() {
        if (this.spriteSource != null )
        {
            return this.spriteSource.getMinHeight ();
        }
        else if (this.mapSource != null )
        {
            return this.mapSource.getData().getHeight();
        }
        else if (this.textSource != null )
        {
            return  this.textSource.getMinHeight ();
        }
        else if (this.shapeSource != null )
        {
            return this.shapeSource.getMinHeight ();
        }
        else {
            return 0.0f;
        }
    }
    // bridging
    public void setX(float val) {
        if (this.spriteSource != null )
        {
            this.spriteSource.setX (val);
        }
        else if (this.mapSource != null )
        {
            this.mapSource.setX (val);
        }
        else if (this.textSource != null )
        {
            this.textSource.setX (val);
        }
        else if (this.shapeSource != null )
        {
            this.shapeSource.setX (val);
        }
    }
    // bridging
    public void setY(float val) {
        if (this.spriteSource != null )
        {
            this.spriteSource.setY(val);
        }
        else if (this.mapSource != null )
        {
            this.mapSource.setY (val);
        }
        else if (this.textSource != null )
        {
            this.textSource.setY (val);
        }
        else if (this.shapeSource != null )
        {
            this.shapeSource.setY (val);
        }
    }
    public WidgetBounds lookupElement(String name) {
        // A cached non-null entry is returned at once. A name that found nothing is stored as
        // null, which this check skips, so it is searched again on the next call.
        if (this.cache.get(name) != null) {
            return (WidgetBounds) this.cache.get(name);
        }
        // Stays null when the source has no element with that name, or when no source is set.
        WidgetBounds result = null;
        if (this.spriteSource  != null ) {
           sprite.AffineTransform value =   this.spriteSource.find(name);
           if (value != null) {
               result = new WidgetBounds(value, this);
            }
        }
        else if (this.mapSource  != null ) {
            com.esotericsoftware.spine.Bone val = this.mapSource.findBone(name);
            if (val != null) {
                result = new WidgetBounds(val, this);
            }
        }
        else if (this.textSource  != null ) {
            text.AppStateManager value =   this.textSource.find(name);
            if (value != null) {
                result = new WidgetBounds(value, this);
            }
        }
        else if (this.shapeSource  != null ) {
            shape.Bounds value =   this.shapeSource.find(name);
            if (value != null) {
                result = new WidgetBounds(value, this);
            }
        }
        this.cache.put(name, result);
        return result;
    }
    /** The named bone as WidgetBounds (lookupElement), or null. */
    public WidgetBounds findBone(String name) {
        return lookupElement(name);
    }
    public boolean isConstrained() {
        if (this.spriteSource  != null ) {
            return this.spriteSource.isConstrained();
        }
        else if (this.mapSource  != null ) {
            // For a Spine skeleton, a negative Y scale, such as -1 for a vertical flip, counts as
            // constrained.
            return this.mapSource.getScaleY() < 0;
        }
        else if (this.textSource  != null ) {
            return this.textSource.isConstrained ();
        }
        else if (this.shapeSource  != null ) {
            return  this.shapeSource.isConstrained ();
        }
        else {
            return  false;
        }
    }
}
