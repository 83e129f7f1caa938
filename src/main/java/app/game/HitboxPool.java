/*
 * Keeps a singleton pool of sixteen animated grids, each tied to a random screen point, that draws
 * a sparkle effect only when Game.lowQuality is set. The constructor fills the arrays in initBoxes
 * and then gives every grid a shared controller in bindListeners, so initBoxes must come first.
 * With the flag off, the arrays stay null and render, tick and updateHitboxes return at once.
 * While active, tick resets each grid and render draws it at its point. dispose drops the pool,
 * and the next getInstance builds a fresh one.
 */
package app.game;

import app.core.Bitmap2;
import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import game.FrameAnimation;
import game.GameManager;
import game.GameObject;
import game.Grid;
import game.Point3;

public class HitboxPool {
    public static HitboxPool instance;
    private static final int COUNT = 16;
    public GameObject listener;
    public Grid[] hitboxes;
    public Point3[] boxes;
    public boolean active;
    public float[] anchorX;
    public float[] anchorY;
    public float[] scratch;

    public HitboxPool() {
        if (!Game.lowQuality) return;

        initBoxes();
        bindListeners();
    }


    /**
     * Releases the arrays before dropping the singleton, so the next getInstance call runs the
     * constructor again and picks new positions.
     */
    public static void dispose() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    /**
     * Returns the value just assigned, so the call can sit inside an expression.
     */
    public static boolean setActiveOn(HitboxPool hitboxPool, boolean b) {
        return hitboxPool.active = b;
    }

    public static HitboxPool getInstance() {
        if (instance == null) {
            instance = new HitboxPool();
        }
        return instance;
    }

    /**
     * Nulls each element before the array itself and leaves the pool inactive; after this the pool
     * is not meant to be rendered or ticked again, which is why dispose pairs it with dropping the
     * instance.
     */
    public void reset() {
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = null;
            }
        }
        boxes = null;
        if (anchorX != null) {
            anchorX = null;
        }
        if (anchorY != null) {
            anchorY = null;
        }
        if (scratch != null) {
            scratch = null;
        }
        if (hitboxes != null) {
            for (int i = 0; i < hitboxes.length; i++) {
                hitboxes[i] = null;
            }
        }
        hitboxes = null;

        if (listener != null) {
            listener = null;
        }
        active = false;
    }

    public final void playEffect(int i) {
        hitboxes[i].setCellArray(GameAssets.confettiSparkleTextures, 700);
    }

    public final void bindListeners() {
        GameObject controller = new GameObject() {
            @Override
            public void update(float v) {

            }

            @Override
            public boolean onCollide(GameObject gameObject) {
                return false;
            }

            @Override
            public void onCount(int i) {
                // Any grid that reports a count through this controller switches the whole pool
                // off, which stops both render and tick.
                setActiveOn(HitboxPool.this,false);
            }

            @Override
            public void onResult(int i, float v, String s) {

            }

            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch) {

            }

            @Override
            public void reset() {

            }
        };
        // Walks hitboxes, so initBoxes must have filled it first.
        for (int j = 0; j < hitboxes.length; j++) {
            hitboxes[j].owner = controller;
        }
    }

    public final void initBoxes() {
        boxes = new Point3[COUNT];
        anchorX = new float[COUNT];
        anchorY = new float[COUNT];
        scratch = new float[COUNT];
        hitboxes = new Grid[COUNT];
        int i = 0;
        for (; i < boxes.length; i++) {
            boxes[i] = new Point3();
            hitboxes[i] = new FrameAnimation(listener);
            // Each grid starts on the confetti sparkle textures with the value 700 straight away.
            playEffect(i);
        }
        // Spread the boxes over the four screen quadrants, four per quadrant
        for (i = 0; i < 4; i++) {
            // With an 800 by 480 screen, boxes 0 to 3 get x between 20 and 400 and y between 20
            // and 240.
            boxes[i].x = PlatformService.randomIntRange(20, GameManager.screenWidth / 2);
            boxes[i].y = PlatformService.randomIntRange(20, GameManager.screenHeight / 2);
        }

        // i carries over as 4, so boxes 4 to 7 take x from the right half and y from the first
        // half of the height; the next two loops do the same for boxes 8 to 11 and 12 to 15.
        for (; i < 8; i++) {
            boxes[i].x = PlatformService.randomIntRange(GameManager.screenWidth / 2, GameManager.screenWidth - 20);
            boxes[i].y = PlatformService.randomIntRange(20, GameManager.screenHeight / 2);
        }
        for (; i < 12; i++) {
            boxes[i].x = PlatformService.randomIntRange(20, GameManager.screenWidth / 2);
            boxes[i].y = PlatformService.randomIntRange(GameManager.screenHeight / 2, GameManager.screenHeight - 20);
        }

        for (; i < 16; i++) {
            boxes[i].x = PlatformService.randomIntRange(GameManager.screenWidth / 2, GameManager.screenWidth - 20);
            boxes[i].y = PlatformService.randomIntRange(GameManager.screenHeight / 2, GameManager.screenHeight - 20);
        }
    }

    public void render(PolygonSpriteBatch g) {
        if (!Game.lowQuality) return;

        if (active) {
            for (int j = 0; j < 16; j++) {
                // Subtracting half the grid's columns and rows places the drawn cell around the
                // box point instead of at its corner; the same halves are passed as the offset,
                // with a 1.5 scale and a full white tint.
                float x = boxes[j].x - hitboxes[j].getCols() / 2;
                float y = boxes[j].y - hitboxes[j].getRows() / 2;
                Bitmap2.drawRotatedOffset(g, hitboxes[j].cells[hitboxes[j].rows][hitboxes[j].cols], x, y, hitboxes[j].getCols() / 2, hitboxes[j].getRows() / 2, 1.5f, 1.5f, 0, 255, 255, 255, 255);
            }
        }
    }

    public void setActive(boolean b) {
        this.active = b;
    }

    public void updateHitboxes(int i) {
        if (!Game.lowQuality) return;

        for (int j = 0; j < hitboxes.length; j++) {
            hitboxes[j].setCell(i, true, 1);
        }
    }

    public void tick() {
        if (!Game.lowQuality) return;

        if (active) {
            // While active, every grid is reset on each tick; while inactive, the grids are left
            // as they are.
            for (int i = 0; i < 16; i++) {
                hitboxes[i].reset();
            }
        }
    }
}
