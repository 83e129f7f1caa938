/*
 * Places a collectible on the track, with kind codes 354 to 357 choosing its Spine animation. The
 * constructor derives a layer and a downward shift from a tile id, then builds the skeleton and
 * bounds. Each update scrolls it by Rider's shift, refreshes yOffset and bounds, and latches
 * inBounds once it enters the visible area. A single collision with spriteId 300 collects it.
 * Booster resets the world speed and coin adds to Wallet, each with a sound and an effect. Kinds
 * left without an active effect switch to their "1" animation and park at screen centre; when that
 * animation reports back, effectActive makes each update set EntityManager.collisionFlag.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.PlatformService;
import app.core.SpineActor;
import game.EntityManager;
import game.GameManager;
import game.GameObject;
import game.IntRect;
import game.Point3;
import game.SpineAction;
import game.TileMap;

public class Pickup extends GameObject {

    public static final int CLOCK_ID = PlatformService.hashString("clock");
    public static final int COINS_ID = PlatformService.hashString("coins");
    public static final int FREEZE_TIME_ID = PlatformService.hashString("freezeTime");
    public static final int BOOSTER_ID = PlatformService.hashString("booster");

    public static final int CLOCK1_ID = PlatformService.hashString("clock1");
    public static final int FREEZE_TIME1_ID = PlatformService.hashString("freezeTime1");
    public static final int BOOSTER1_ID = PlatformService.hashString("booster1");

    public int type;

    public int yOffset;
    private boolean triggered;
    private final GameScreen world;
    private boolean moving;
    public boolean effectActive;
    public boolean inBounds;

    public Pickup(int x, int y, GameScreen activeWorld, int kind, short rand) {
        this.spriteId = 446;
        world = activeWorld;
        position = new Point3(x, y);
        // applyKind shifts position, so position must exist first. type is set before setupSprite
        // reads it.
        applyKind(rand);
        this.type = kind;
        this.previousPosition = new Point3();
        this.animation = new SpineAction(this, new SpineActor(this, GameAssets.powerUpAtlas, GameAssets.powerUpSkeleton));

        this.setupSprite();
        this.height = -100;
        // Bounds are rebuilt from the actor here and again on every update, so they follow the
        // scrolled position.
        this.bounds = new IntRect(this, width, -100);
        this.bounds.setFromActor(this, width, height);

        moving = true;
    }

    private void positionSprite(int side) {
        animation.marker.skeleton.setX(position.x);
        animation.marker.skeleton.setY(position.y + (yOffset * side));
    }

    private void setupSprite() {
        switch (type) {
            case 354: // booster
                this.animation.setCell(BOOSTER_ID, true, -1);
                break;
            case 355: // coin
                this.animation.setCell(COINS_ID, true, -1);
                break;
            case 356: // freeze time
                this.animation.setCell(FREEZE_TIME_ID, true, -1);
                break;
            case 357: // clock
                this.animation.setCell(CLOCK_ID, true, -1);
                break;
        }
    }

    private void applyKind(int rand) {
        // The tile id sets the layer and a downward shift in whole tiles: ridge gives layer 2 and
        // 2 tiles, valley gives 3 and 1, gate gives 4 and none, anything else gives 1 and 3. With
        // 32-pixel tiles, the last case moves y by 96.
        if (Tile.isRidgeId(rand)) {
            this.layer = 2;
            this.position.y += TileMap.tileSize* 2;
        } else if (Tile.isValleyId(rand)) {
            this.layer = 3;
            this.position.y += TileMap.tileSize;
        } else if (Tile.isGateId(rand)) {
            this.layer = 4;
        } else {
            this.layer = 1;
            this.position.y += TileMap.tileSize* 3;
        }
    }

    private void updateYOffset() {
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

    public void onCount(int eventId) {
        // These "1" keys are the animations stopAnimation starts; when one is reported, the pickup
        // is marked effect-active.
        if (eventId == BOOSTER1_ID || eventId == CLOCK1_ID || eventId == FREEZE_TIME1_ID) {
            effectActive = true;
        }
    }

    public void onResult(int cb, float result, String data) {

    }

    public void reset() {

    }

    public boolean onCollide(GameObject hit) {
        // triggered makes collection happen once even if collisions keep arriving; the method
        // returns false in every case.
        if (hit.spriteId == 300 && !triggered) {
            triggered = true;
            onCollected();
        }
        return false;
    }

    public void paint(PolygonSpriteBatch ps) {
        positionSprite(1);
        SpineActor.render(ps, animation.marker.skeleton);
        positionSprite(-1);

    }

    public void update(float dt) {
        checkInBounds();
        updateYOffset();
        if (moving) {
            this.position.x -= Rider.scrollShiftX;
            this.position.y -= Rider.scrollShiftY;
        }
        this.animation.reset();
        this.bounds.setFromActor(this, width, height);
        if (effectActive) {
            EntityManager.collisionFlag = true;
        }
    }

    public void checkInBounds() {
        // Once x has entered the visible area, inBounds stays true; nothing here clears it.
        if (!inBounds) {
            if (isInRange()) {
                inBounds = true;
            }
        }
    }

    public final boolean isInRange() {
        // Only x is tested, with strict bounds on both edges, so a pickup exactly on an edge
        // counts as outside.
        return (position.x > GameManager.menuManager.visibleArea.x && position.x < GameManager.menuManager.visibleArea.x + GameManager.menuManager.visibleArea.width);
    }

    public final void onCollected() {
        switch (type) {
            case 354: // booster
                world.resetSpeed();
                GameplaySounds.playIfIdle(GameConfig.boosterSound);
                VfxEffect.obtain(VfxEffect.powerUpTakenId, this.position.x, this.position.y + yOffset, false, 1, 0, 1.0f, null, GameScreen.instance.player);
                break;
            case 355: // coin
                Wallet.add(1);
                Wallet.pickupCount++;
                GameplaySounds.playIfIdle(GameConfig.coinSound);

                VfxEffect.obtain(VfxEffect.coinTakenId, this.position.x, this.position.y + yOffset, false, 1, 0, 1.0f, null, GameScreen.instance.player);
                // Coin marks itself effect-active here, so it skips the parking step below.
                effectActive = true;
                break;
        }

        // Booster, freeze time and clock reach this step: each switches to its "1" animation,
        // stops scrolling and moves to screen centre.
        if (!effectActive) {
            stopAnimation(this.type);
            this.moving = false;
            this.position.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        }
    }

    public final void stopAnimation(int stopType) {
        // There is no case for 355, so coins keep their current animation.
        switch (stopType) {
            case 354: // booster
                this.animation.setCell(BOOSTER1_ID, false, 1);
                break;
            case 356: // freeze time
                this.animation.setCell(FREEZE_TIME1_ID, false, 1);
                break;
            case 357: // clock
                this.animation.setCell(CLOCK1_ID, false, 1);
                break;
        }
    }


}
