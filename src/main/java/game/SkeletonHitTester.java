/*
 * Hit-tests a Spine skeleton through SkeletonBounds, which gathers its bounding-box attachments as
 * polygons inside an enclosing box. Bounds are computed in the constructor and again only by
 * updateBounds or update, so after the skeleton moves they stay stale until refreshed. Point tests
 * check the enclosing box first and run the polygon test only inside it.
 */
package game;

import app.core.Bitmap2;
import app.core.Log2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.Attachment;

public class SkeletonHitTester {

    public Skeleton    skeleton;
    public SkeletonBounds bounds;
    public Point3      scratch1;
    public Point3      scratch2;
    public Point3      scratch3;
    public Point3      scratch4;

    public SkeletonHitTester(Skeleton skeleton) {
        scratch1 = new Point3();
        scratch2 = new Point3();
        scratch3 = new Point3();
        scratch4 = new Point3();
        bounds = new SkeletonBounds();
        this.skeleton = skeleton;
        updateBounds();
    }

    public float getMinX() {
    	
        return bounds.getMinX();
    }

    /**
     * Returns the name of a polygon attachment containing the point, or an empty string when no
     * polygon contains it.
     */
    public String hitTestName(float px, float py) {
    	
        if (bounds.aabbContainsPoint(px, py)) {
            Attachment attachment = bounds.containsPoint(px, py);
            if (attachment != null)
                return attachment.getName();
        }
        return "";
    }

    public float getMinY() {
        return bounds.getMinY();
    }

    /**
     * Width and height are the enclosing box's extents, max minus min.
     */
    public float getWidth() {
        return bounds.getWidth();
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public float getHeight() {
        return bounds.getHeight();
    }

    public boolean hits(float px, float py) {
        return bounds.aabbContainsPoint(px, py) && bounds.containsPoint(px, py) != null;
    }

    public void drawBounds(PolygonSpriteBatch spriteBatch, Point3 bias) {
        // Draws only when Log2.enabled. Each polygon is a flat x,y list, so size / 2 is its point
        // count; it is drawn in red, shifted by the negated bias.
        if (!Log2.enabled)
            return;

        Array polygons = bounds.getPolygons();

        for (int i = 0; i < polygons.size; i++) {
            
        	FloatArray polygon = (FloatArray) polygons.get(i);
            Bitmap2.drawPolyline(spriteBatch, polygon.items, 1, polygon.size / 2, 
            		255, 0, 0, 255, -bias.x, -bias.y);
        }

    }

    public void updateBounds() {
        // The true argument also recomputes the enclosing box used by the first check.
        bounds.update(skeleton, true);
    }

    // Names used by the skeleton buttons (AnimatedButton): the box edges in screen coordinates
    // (y grows downward), a polygon hit test, a refresh and the debug outline.
    // Spine 3.8's world positions take in the skeleton's x/y only at updateWorldTransform, so a
    // moved skeleton is posed again before its bounds are read.
    public void update() { skeleton.updateWorldTransform(); updateBounds(); }

    public void render(PolygonSpriteBatch spriteBatch, Point3 bias) { drawBounds(spriteBatch, bias); }

    public float getLeft() { return bounds.getMinX(); }

    public float getRight() { return bounds.getMaxX(); }

    public float getTop() { return bounds.getMinY(); }

    public float getBottom() { return bounds.getMaxY(); }

    public boolean contains(float px, float py) { return hits(px, py); }
}
