package engine.layout;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.download.Palette;

/**
 * Hit-tests and debug-draws the bounding boxes of the owner's skeleton (textDelegate). The
 * modified runtime build had one delegate per Spine runtime; this build has spine 3.8 only. Nothing
 * is set when the owner has no skeleton.
 */
public class DrawableDelegate {
    public effects.SkeletonActor textDelegate;
    public DrawableDelegate(ElementManager owner) {
        if (owner.mapSource != null) {
             textDelegate  = new effects.SkeletonActor(owner.mapSource);
        }
    }
    /**
     * Returns null when the owner had no source.
     */
    public String hitTest(float worldX, float worldY) {
        if (textDelegate != null) {
            return textDelegate.nameAt(worldX, worldY);
        }
        else {
            return null;
        }
    }
    public void draw(PolygonSpriteBatch batch, Palette shapeRenderer) {
        if (textDelegate != null) {
            textDelegate.draw (batch, shapeRenderer);
        }
    }
    /**
     * Calls only the chosen delegate's own teardown method, and does nothing when no delegate was
     * created.
     */
    public void dispose() {
        if (textDelegate != null) {
            textDelegate.refresh();
        }
    }

}
