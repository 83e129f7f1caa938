/*
 * Mutable point with x, y and z plus a size whose halves give the right and top edges; moveTowards
 * steps a point toward a target in place. setRotation and setVisible do nothing, so visible stays
 * false unless the field is set directly.
 */
package game;

import app.core.Bitmap2;

public class Point3 implements Positionable {

    public float x;
    public float y;
    public float z;
    public float halfWidth;
    public float halfHeight;
    public float width;
    public float height;
    public boolean visible;
    public String label;
    public static final Point3 ZERO = new Point3(0, 0);

    public Point3() {
        label = null;
        z = 0.0F;
        y = 0.0F;
        x = 0.0F;
    }

    /**
     * Copies only x, y and z; size, halves and visible keep their defaults.
     */
    public Point3(Point3 toCopy) {
        label = null;
        x = toCopy.x;
        y = toCopy.y;
        z = toCopy.z;
    }

    /**
     * Moves start itself by the full speed on each axis and snaps an axis that passes end: start
     * (0,0), end (5,-3), speed 2 gives (2,-2), then (4,-3), then (5,-3).
     */
    public static Point3 moveTowards(Point3 start, Point3 end, float speed) {
        if (start.sameXY(end))
            return start;
        int directionX = end.x < start.x ? -1 : 1;
        int directionY = end.y < start.y ? -1 : 1;

        start.x += directionX * speed;
        start.y += directionY * speed;

        if ((directionX == 1 && start.x >= end.x) || (directionX == -1 && start.x <= end.x))
            start.x = end.x;
        if ((directionY == 1 && start.y >= end.y) || (directionY == -1 && start.y <= end.y))
            start.y = end.y;

        return start;

    }

    public boolean sameXY(Point3 other) {
        return other.x == this.x && other.y == this.y;
    }

    public Point3(float x, float y) {
        label = null;

        this.x = x;
        this.y = y;
        z = 0.0F;
    }

    public Point3(float x, float y, float z) {
        label = null;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setSize(float width, float height, boolean useScale) {
        this.width = width;
        this.height = height;
        // Halves change only when useScale is true; otherwise they keep earlier values, zero on a
        // new point, and getRight and getTop return x and y truncated.
        if (useScale) {
            halfWidth = (width / 2);
            halfHeight = (height / 2);
        }
    }

    public void setSizeFrom(Bitmap2 bitmap, boolean useScale) {
        setSize(bitmap.getWidth(), bitmap.getHeight(), useScale);
    }

    @Override
    public void setRotation(float deg) {
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        z = 0.0F;
    }

    public void copyFrom(Point3 point) {
        x = point.x;
        y = point.y;
        z = point.z;
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public float getRight() {
        // The int cast truncates toward zero: x 10.7 with halfWidth 2 gives 12.
        return (int) (x + halfWidth);
    }

    @Override
    public float getTop() {
        return (int) (y + halfHeight);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }


}
