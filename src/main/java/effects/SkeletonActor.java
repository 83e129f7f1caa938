package effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import app.download.Bitmap2;
import app.download.Palette;
import app.util.Logger;
import constraints.SkeletonHolder;
import constraints.SkeletonModel;
import regions.NamedRegion;

/**
 * Wraps a SkeletonModel bound to a SkeletonHolder. refresh() binds them again.
 */
public class SkeletonActor {
    public SkeletonHolder state;
    public SkeletonModel skeleton;
    public boolean dirty = false;
    public Palette tmpA = new Palette();
    public Palette tmpB = new Palette();
    public Palette tmpC = new Palette();
    public Palette tmpD = new Palette();

    public SkeletonActor(SkeletonHolder state) {
        this(state, null);
    }

    public SkeletonActor(SkeletonHolder state, String name) {
        skeleton = new SkeletonModel(name);
        this.state = state;
        refresh();
    }

    /**
     * Returns the name of the region under the point. It returns "" rather than null when the
     * point is outside the skeleton or no region is hit.
     */
    public String nameAt(float x, float y) {
        if (skeleton.contains(x, y)) {
            NamedRegion r = skeleton.hitRegion(x, y);
            if (r != null) {
                return r.getName();
            }
        }
        return "";
    }

    public void draw(PolygonSpriteBatch batch, Palette center) {
        // Debug outlines are drawn only while logging is enabled.
        if (Logger.enabled) {
            Array<FloatArray> l = skeleton.getLines();
            for (int i = 0; i < l.b; i++) {
                FloatArray ar = l.get(i);
                Bitmap2.drawPolyline(batch, ar.a, 3, ar.b / 2, (int) (Color.E.a * 255), (int) (Color.E.b * 255), (int) (Color.E.c * 255), (int) (Color.E.d * 255), -center.a, -center.b);
            }
        }
    }

    public void refresh() {
        skeleton.bind(state, true);
    }

}
