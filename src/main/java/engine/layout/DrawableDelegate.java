/*
 * Picks one renderer for an ElementManager from whichever of its sources is set, checked in the
 * order sprite, map, text, shape. It forwards hit tests, drawing and disposal to that renderer.
 * The constructor sets at most one delegate, so each method's chain takes at most one branch. With
 * no source set, hitTest returns null and draw and dispose do nothing.
 */
package engine.layout;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.download.Palette;

public class DrawableDelegate {
    public spritedraw.AppEnvironment imageDelegate;
    public effects.SkeletonActor textDelegate;
    public textdraw.AppEnvironment shapeDelegate;
    public spine.anim.SkeletonDebugRenderer fallbackDelegate ;
    public DrawableDelegate(ElementManager owner) {
        if (owner.spriteSource != null) {
            imageDelegate = new spritedraw.AppEnvironment(owner.spriteSource);
        }
        else if (owner.mapSource != null) {
             textDelegate  = new effects.SkeletonActor(owner.mapSource);
        }
        else if (owner.textSource != null) {
            shapeDelegate = new textdraw.AppEnvironment(owner.textSource);
        }
        else if (owner.shapeSource != null) {
            fallbackDelegate = new spine.anim.SkeletonDebugRenderer(owner.shapeSource.skeleton);
        }
    }
    /**
     * Returns the name the chosen delegate reports at the given world point. The fallback delegate
     * answers through its hitTest method instead of nameAt.
     */
    public String hitTest(float worldX, float worldY) {
        if (imageDelegate != null) {
            return imageDelegate.nameAt(worldX, worldY);
        }
        else if (textDelegate != null) {
            return textDelegate.nameAt(worldX, worldY);
        }
        else if (shapeDelegate != null) {
            return shapeDelegate.nameAt(worldX, worldY);
        }
        else if (fallbackDelegate != null) {
            return fallbackDelegate.hitTest(worldX, worldY);
        }
        else {
            return null;
        }
    }
    public void draw(PolygonSpriteBatch batch, Palette shapeRenderer) {
        if (imageDelegate != null) {
            imageDelegate.draw (batch, shapeRenderer);
        }
        else if (textDelegate != null) {
            textDelegate.draw (batch, shapeRenderer);
        }
        else if (shapeDelegate != null) {
            shapeDelegate.draw (batch, shapeRenderer);
        }
        else if (fallbackDelegate != null) {
            fallbackDelegate.drawDebug(batch, shapeRenderer);
        }
    }
    public void dispose() {
        if (imageDelegate != null) {
            imageDelegate.dispose();
        }
        else if (textDelegate != null) {
            textDelegate.refresh();
        }
        else if (shapeDelegate != null) {
            shapeDelegate.dispose();
        }
        else if (fallbackDelegate != null) {
            fallbackDelegate.initHitboxes();
        }
    }

}
