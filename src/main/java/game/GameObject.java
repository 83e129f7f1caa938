/*
 * Defines the shared state of every game entity and the callbacks subclasses implement.
 * EntityManager reads bounds, layer, group, targetLayer and solid to decide collisions, and zOrder
 * and layer to pick a draw list, and calls update, onCollide and paint each frame.
 */
package game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Base Game Object class.<br />
 * All sprites that are made active in the game should extend this.
 */

public abstract class GameObject
{
    /**
     * Left, right, top and bottom edges, with top above bottom; a null value leaves the object out
     * of collision checks.
     */
    public IntRect bounds;
    /**
     * Set to true when another object's onCollide returns true against this one.
     */
    public boolean collided;
    public int width;
    public int height;
    public float alpha = 0.0f;
    public float scale = 1.0f;
    public int spriteId;
    public Point3 position;
    public Point3 previousPosition;
    public boolean active;
    public boolean solid;
    public int layer;
    public int group;
    public Grid animation;
    /**
     * The value 9999 tells EntityManager.addToLayer to use layer instead.
     */
    public int zOrder = 9999;
    public int targetLayer;
    public boolean removeFlag;

    abstract public void update(float d);

    abstract public boolean onCollide(GameObject obj);

    abstract public void onResult(int score, float multiplier, String imagePath);

    abstract public void paint(PolygonSpriteBatch g);

    public abstract void reset();

    abstract public void onCount(int layer);

    /**
     * True only when position lies strictly inside the menu camera's visible area, so a point
     * exactly on an edge counts as outside; GameManager.menuManager must already exist.
     */
    public boolean isInsideBounds()
    {
        if (position.x > GameManager.menuManager.visibleArea.getX() && position.x < GameManager.menuManager.visibleArea.getRight())
        {
            if (position.y > GameManager.menuManager.visibleArea.getY() && position.y < GameManager.menuManager.visibleArea.getTop())
            {
                return true;
            }
            return false;
        }
        return false;
    }
}
