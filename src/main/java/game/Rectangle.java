/*
 * Float rectangle stored as corner x, y plus width and height. getRight and getTop add the size,
 * so the top is the edge with the larger y. GameCamera keeps one as its visible area.
 */
package game;

public class Rectangle {

    public float x;
    public float y;
    public float width;
    public float height;

    public static final Rectangle ZERO = new Rectangle(0.0F, 0.0F, 0.0F, 0.0F);

    public Rectangle() {
        y = 0.0F;
        x = 0.0F;
        width = 0.0F;
        height = 0.0F;
    }

    public float getTop() {
        return y + height;
    }

    public float getX() {
        return x;
    }

    public float getRight() {
        return x + width;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + ")";
    }

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
