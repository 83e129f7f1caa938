/*
 * Interface for objects exposing their right and top edges, visibility and a rotation setter.
 */
package game;

public interface Positionable {

    void setRotation(float f);
    float getTop();
    void setVisible(boolean flag);
    float getRight();
    boolean isVisible();
}
