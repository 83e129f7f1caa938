/*
 * Abstract base for a grid of SpriteFrame cells with row, column and size fields, a marker, an
 * actor and an owning GameObject.
 */
package game;

import app.core.Bitmap2;
import app.core.SpineActor;
import app.core.SpriteFrame;

public abstract class Grid {
    public SpriteFrame[][] cells;
    public SpineActor marker;
    public SpineActor actor;
    public GameObject owner;
    public int rows;
    public int cols;
    public int size;
    public abstract void setCell(int row, boolean col, int cellValue);
    public abstract void reset();
    public abstract int getRows();
    public abstract int getCols();

    /**
     * Empty by default, and subclasses may override it.
     */
    public void setTextures(Bitmap2[] bitmaps, int variant) {
    }

    public void setCellArray( SpriteFrame spriteFrames[], int hit) {
    }

}
