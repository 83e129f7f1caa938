/*
 * Draws a Spine marker tied to a Wall. Until moving is set, each update copies the wall's layer
 * and position, then lifts the marker 100 units above it. After a random delay of 1 to 2 from
 * randomFloatRange, a FrameTimer plays the missile sound once. The marker registers itself as the
 * wall's listener. When the skeleton reports the missile animation key in onCount, it calls
 * owner.respawnAfterFall and latches hitTarget, after which every update sets
 * EntityManager.collisionFlag.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.PlatformService;
import app.core.SpineActor;
import game.EntityManager;
import game.GameObject;
import game.Point3;
import game.SpineAction;

public class Missile extends GameObject {

    public static int MISSILE_ID = PlatformService.hashString("missile1");
    public int yOffset;
    private final GameScreen world;

    private FrameTimer timer;
    private boolean moving;
    private final Wall owner;
    private boolean hitTarget;

    public Missile(GameScreen activeWorld, Wall owner) {
        this.spriteId = 448;
        this.world = activeWorld;
        this.owner = owner;

        this.owner.setListener(this);
        this.position = new Point3(owner.position);
        this.previousPosition = new Point3();
        this.animation = new SpineAction(this, new SpineActor(this, GameAssets.sniperMarkerAtlas, GameAssets.sniperMarkerSkeleton));
        this.zOrder = 10;

        this.startAnimation();
        this.animation.reset();
        this.animation.reset();
        this.height = -100;

        timer = new FrameTimer(PlatformService.randomFloatRange(1f, 2f));
        this.alpha = -45.0f;
    }

    private void positionSprite(int side) {
        // paint sets y to position.y + yOffset before rendering and to position.y - yOffset
        // afterwards; x always follows position.
        animation.marker.skeleton.setX(position.x);
        animation.marker.skeleton.setY(position.y + (yOffset * side));
    }

    private void setYOffsetForKind() {
        // Layers 1 to 4 map to offsets -103, -50, -5 and 35; any other layer keeps the previous
        // offset.
        int lvl = layer;
        if (lvl == 1) {
            yOffset = -103;
        } else if (lvl == 2) {
            yOffset = -50;
        } else if (lvl == 3) {
            yOffset = -5;
        } else if (lvl == 4) {
            yOffset = 35;
        }
    }

    @Override
    public void onCount(int eventId) {
        if (eventId == MISSILE_ID) {
            owner.respawnAfterFall();
            hitTarget = true;
        }
    }

    @Override
    public void onResult(int cb, float result, String data) {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean onCollide(GameObject hit) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch ps) {
        positionSprite(1);
        SpineActor.render(ps, animation.marker.skeleton);
        positionSprite(-1);
    }

    @Override
    public void update(float dt) {
        if (moving) {
            // While moving, the marker is shifted by Rider's per-update scroll amounts instead of
            // following the wall.
            this.position.x -= Rider.scrollShiftX;
            this.position.y -= Rider.scrollShiftY;
        } else if (owner != null) {
            this.layer = owner.layer;
            setYOffsetForKind();
            this.position.copyFrom(owner.position);
            this.position.y -= 100;
        }

        // Stopping the timer on its first tick keeps the sound to one play.
        if (timer.tick()) {
            GameplaySounds.playIfIdle(GameConfig.missileSound);
            timer.stop();
        }
        this.animation.reset();

        if (hitTarget) {
            EntityManager.collisionFlag = true;
        }
    }

    public final void startAnimation() {
        // The missile key is the one onCount watches for to trigger the wall's respawn.
        this.animation.setCell(MISSILE_ID, true, 1);
    }
}
