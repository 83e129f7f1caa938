package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core.Bitmap2;
import game.FrameAnimation;
import game.GameObject;
import game.IntRect;
import game.Point3;

/**
 * Obstacle on one lane (kinds 312 to 314, one Wall per lane, made by EntityManager). A wall is
 * parked until a map marker places it ahead of the rider; it then scrolls with the map. The rider
 * crashes into a standing wall unless it smashes it: a breakable wall (kind 313) always, any wall
 * with a held stunt when GameConfig.stuntCrasherEnabled. A missile aimed at a wall smashes it too.
 * In infinite mode refresh stands smashed walls up again.
 */
public class Wall extends GameObject {
    public static final int FIRST_KIND = 312;
    public static final int BREAKABLE_KIND = 313;

    public boolean breakable;
    /** Set once the wall is smashed; the rider then passes it. */
    public boolean crashed;
    public GameScreen owner;
    public int index;
    public Missile listener;
    public Bitmap2 texture;

    public Wall(GameScreen owner, int layer, int index) {
        this.owner = owner;
        this.layer = layer;
        this.targetLayer = layer;
        this.index = index;
        this.spriteId = FIRST_KIND + index;
        this.breakable = spriteId == BREAKABLE_KIND;
        this.solid = true;
        this.position = new Point3(-10000.0f, 0.0f);
        this.previousPosition = new Point3();
        this.texture = new Bitmap2("Images/GUI/GamePlayView/Walls/wall" + spriteId + ".png", true);
        FrameAnimation frames = new FrameAnimation(this);
        frames.setTextures(new Bitmap2[]{texture}, 1000);
        this.animation = frames;
        this.width = texture.getWidth();
        this.height = texture.getHeight();
        park();
    }

    /** Out of play: no box, so nothing collides with it. */
    public final void park() {
        active = false;
        crashed = false;
        bounds = null;
        listener = null;
        position.x = -10000.0f;
    }

    /** Stands the wall up at (x, y) in screen pixels, ready to be hit. */
    public void spawn(float x, float y) {
        position.x = x;
        position.y = y;
        active = true;
        crashed = false;
        bounds = new IntRect(this, 0, 0);
    }

    public void smash() {
        if (!active || crashed) {
            return;
        }
        crashed = true;
        bounds = null;
        GameplaySounds.play(GameConfig.crashImpactSound);
    }

    /** Infinite mode: a smashed wall that is still on screen stands again. */
    public void refresh() {
        if (active && crashed) {
            crashed = false;
            bounds = new IntRect(this, 0, 0);
        }
    }

    /** A missile aimed at this wall: the wall goes down (smashed), the missile is released. */
    public void setListener(Missile listener) {
        this.listener = listener;
    }

    public void respawnAfterFall() {
        smash();
        listener = null;
    }

    @Override
    public void update(float d) {
        if (!active) {
            return;
        }
        position.x -= Rider.scrollShiftX;
        position.y -= Rider.scrollShiftY;
        if (position.x < -width * 2) {
            park();
        } else if (bounds != null) {
            bounds.setFromActor(this, 0, 0);
        }
    }

    @Override
    public boolean onCollide(GameObject obj) {
        return false;
    }

    @Override
    public void onResult(int score, float multiplier, String imagePath) {
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        if (active && !crashed) {
            Bitmap2.draw(g, texture, position.x - width / 2, position.y - height / 2);
        }
    }

    @Override
    public void reset() {
        park();
    }

    @Override
    public void onCount(int layer) {
    }
}
