/*
 * Hit-tests and debug-draws the bounding-box attachments of a Spine Skeleton through a
 * SkeletonBounds. refresh() recomputes the polygons from the skeleton's current pose, and nameAt
 * and draw read those polygons. So refresh must run after each pose change for either to see the
 * current shapes.
 */
package effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import app.download.Bitmap2;
import app.download.Palette;
import app.util.Logger;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * Wraps a SkeletonBounds bound to a Skeleton. refresh() binds them again.
 */
public class SkeletonActor {
    public Skeleton state;
    public SkeletonBounds skeleton;
    public boolean dirty = false;
    public Palette tmpA = new Palette();
    public Palette tmpB = new Palette();
    public Palette tmpC = new Palette();
    public Palette tmpD = new Palette();

    public SkeletonActor(Skeleton state) {
        this(state, null);
    }

    public SkeletonActor(Skeleton state, String name) {
        skeleton = new SkeletonBounds();
        this.state = state;
        // Computing the bounds here lets nameAt work straight after construction.
        refresh();
    }

    /**
     * Returns the name of the bounding-box attachment whose polygon holds the point, or an empty
     * string when none does; the cheap AABB test rejects far points before the per-polygon test.
     */
    public String nameAt(float x, float y) {
        if (skeleton.aabbContainsPoint(x, y)) {
            BoundingBoxAttachment r = skeleton.containsPoint(x, y);
            if (r != null) {
                return r.getName();
            }
        }
        return "";
    }

    public void draw(PolygonSpriteBatch batch, Palette center) {
        if (Logger.enabled) {
            Array<FloatArray> l = skeleton.getPolygons();
            for (int i = 0; i < l.size; i++) {
                FloatArray ar = l.get(i);
                // Each FloatArray holds x,y pairs, so size / 2 is the vertex count; the outline is
                // shifted by the negated center.
                Bitmap2.drawPolyline(batch, ar.items, 3, ar.size / 2, (int) (Color.RED.r * 255), (int) (Color.RED.g * 255), (int) (Color.RED.b * 255), (int) (Color.RED.a * 255), -center.x, -center.y);
            }
        }
    }

    public void refresh() {
        // Passing true also rebuilds the AABB that nameAt checks first.
        skeleton.update(state, true);
    }

}
