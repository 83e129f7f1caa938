/*
 * An axis-aligned rectangle stored as left, top, width and height, with bottom computed as top
 * plus height and right as left plus width. moveWithin grows it to take in a point, clampToBounds
 * trims it to a Screen3, and draw outlines it with one-pixel lines when a color is set. The static
 * colorCache gives each integer id a random color and returns that same color on later calls.
 */
package gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.download.Bitmap2;
import app.download.BuildFlags;
import app.download.RgbaColor;
import app.download.Screen3;
import lookup.LookupTable;

public class SelectableBox {
    /**
     * Shared by all boxes and keyed by id, so a given id keeps one color for the life of the
     * process.
     */
    public static LookupTable colorCache = new LookupTable();
    public RgbaColor color;
    public float top = 0.0F;
    public float left = 0.0F;
    public float width = 0.0F;
    public float height = 0.0F;

    public SelectableBox() {
    }

    /**
     * The color is built from three BuildFlags.random(255) channels with full alpha 255. It is
     * stored on the first request for an id and returned unchanged afterwards.
     */
    public static RgbaColor getColorForId(int id) {
        if (colorCache.get(id) != null) {
            return (RgbaColor)colorCache.get(id);
        } else {
            int r = BuildFlags.random(255);
            int g = BuildFlags.random(255);
            int b = BuildFlags.random(255);
            RgbaColor c = new RgbaColor(r, g, b, 255);
            colorCache.put(id, c);
            return c;
        }
    }

    /**
     * Grows the box only, so that the given point lies inside it; the box never shrinks, and the
     * arguments are treated as a point rather than a center. With left 10 and width 5 (right 15),
     * x=8 gives left 8 and width 7, while x=20 gives width 10 with left still 10. A coordinate
     * already inside leaves that axis unchanged.
     */
    public void moveWithin(float newCenterX, float newCenterY) {
        float d;
        if (newCenterX < this.getLeft()) {
            d = this.getLeft() - newCenterX;
            this.left = newCenterX;
            this.width += d;
        } else if (newCenterX > this.getRight()) {
            d = newCenterX - this.getRight();
            this.width += d;
        }

        if (newCenterY < this.getTop()) {
            d = this.getTop() - newCenterY;
            this.top = newCenterY;
            this.height += d;
        } else if (newCenterY > this.getBottom()) {
            d = newCenterY - this.getBottom();
            this.height += d;
        }

    }

    public float getBottom() {
        return this.top + this.height;
    }

    public float getCenterX() {
        return this.getLeft() + this.getWidth() / 2.0F;
    }

    public float getCenterY() {
        return this.getTop() + this.getHeight() / 2.0F;
    }

    public float getHeight() {
        return this.height;
    }

    public float getX() { return getLeft(); }


    public float getLeft() {
        return this.left;
    }

    public float getRight() {
        return this.left + this.width;
    }

    public float getCenter() {
        return this.getCenterX();
    }

    public float getTop() {
        return this.top;
    }

    public float getWidth() {
        return this.width;
    }

    /**
     * Draws four one-pixel lines at the truncated integer edges. Because the right and bottom
     * lines sit at left+width and top+height, the outline covers width+1 by height+1 pixels.
     */
    public void draw(PolygonSpriteBatch spriteBatch) {
        if (this.color != null) {
            Bitmap2.fillRectInt(spriteBatch, (int)this.getLeft(), (int)this.getTop(), 1, (int)(this.getBottom() - this.getTop()), this.color.redChannel, this.color.greenChannel, this.color.blueChannel, this.color.alphaChannel);
            Bitmap2.fillRectInt(spriteBatch, (int)this.getRight(), (int)this.getTop(), 1, (int)(this.getBottom() - this.getTop()), this.color.redChannel, this.color.greenChannel, this.color.blueChannel, this.color.alphaChannel);
            Bitmap2.fillRectInt(spriteBatch, (int)this.getLeft(), (int)this.getTop(), (int)(this.getRight() - this.getLeft()), 1, this.color.redChannel, this.color.greenChannel, this.color.blueChannel, this.color.alphaChannel);
            Bitmap2.fillRectInt(spriteBatch, (int)this.getLeft(), (int)this.getBottom(), (int)(this.getRight() - this.getLeft()), 1, this.color.redChannel, this.color.greenChannel, this.color.blueChannel, this.color.alphaChannel);
        }

    }

    public void setTarget(Object target) {
    }

    /**
     * Acts only when the box's center lies inside bounds; otherwise the box is left as it is. On
     * each axis only one side is trimmed, and the left or top overhang is checked first. For
     * example, with a bounds left of 0, a box at left -5 with width 20 becomes left 0 with width
     * 15.
     */
    public void clampToBounds(Screen3 bounds) {
        float cX = this.getCenterX();
        float cY = this.getCenterY();
        if (!(cX > bounds.getRight()) && !(cX < bounds.getLeft()) && !(cY > bounds.getBottom()) && !(cY < bounds.getTop())) {
            if (this.getLeft() < bounds.getLeft()) {
                this.width -= bounds.getLeft() - this.getLeft();
                this.left = bounds.getLeft();
            } else if (this.getRight() > bounds.getRight()) {
                float d = this.getRight() - bounds.getRight();
                this.width -= d;
            }

            if (this.getTop() < bounds.getTop()) {
                this.height -= bounds.getTop() - this.getTop();
                this.top = bounds.getTop();
            } else if (this.getBottom() > bounds.getBottom()) {
                float d = this.getBottom() - bounds.getBottom();
                this.height -= d;
            }
        }

    }

    @Override
    public String toString() {
        return "(x=" + this.left + ", y=" + this.top + ", w=" + this.width + ", h=" + this.height + ")";
    }
}
