/*
 * The start line: a frame-animated gate drawn at a centred position that moves with the rider's
 * scroll shift. In low quality mode only, a Spine signal is built as well. It holds the "stop"
 * loop until delayTimer fires, then plays "start"; when that ends, onCount switches it to "go".
 * Spine events reach onResult, which plays the signal sounds, shows the first time bonus, or sets
 * the static started flag. In the other mode, started is true right away and signal stays null, so
 * the code that uses it is reached only under Game.lowQuality.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.core.PlatformService;
import app.core.SpineActor;
import game.EntityManager;
import game.FrameAnimation;
import game.GameObject;
import game.IntRect;
import game.Point3;
import game.SpineAction;
import game.TileMap;

public class StartGate extends GameObject {

    public FrameTimer delayTimer;
    public SpineAction signal;
    public static final int startAnimId = PlatformService.hashString("start");
    public static final int stopAnimId = PlatformService.hashString("stop");
    public static final int goAnimId = PlatformService.hashString("go");
    /**
     * Static, so it is shared by all gates: the constructor sets it, and in low quality mode it
     * stays false until event 45 arrives.
     */
    public static boolean started;

    public StartGate(int x, int y, GameScreen game) {
        spriteId = 310;

        int offsetX;
        int offsetY;
        // Low quality mode lifts the gate by a further 20 instead of 180 (with tileSize 64, y+52
        // against y+212), and later uses 3.4 tiles instead of one tile for position.y.
        if (Game.lowQuality) {
            offsetY = y + (TileMap.tileSize / 2 + 20);
            SpineActor lights = new SpineActor(this, GameAssets.spawnAtlas, GameAssets.tutorialSpine);
            signal = new SpineAction(this, lights);
        } else {
            offsetY = y + (TileMap.tileSize / 2 + 180);
        }

        offsetX = x + TileMap.tileSize * 3;
        zOrder = -10;
        animation = new FrameAnimation(this);
        animation.setTextures(GameAssets.startpointTextures, 450);

        position = new Point3();
        position.x = offsetX + animation.getCols() / 2;

        previousPosition = new Point3(4.0f, 4.0f);
        height = 10;
        bounds = new IntRect(this, width, height);
        position.y = offsetY + TileMap.tileSize - bounds.getHeight() / 2;
        if (Game.lowQuality) {
            position.y = offsetY + TileMap.tileSize * 3.4f - bounds.getHeight() / 2;
        }
        bounds.setFromActor(this, width, height);

        // Started only in low quality mode, where its tick in update triggers the move from "stop"
        // to "start".
        delayTimer = new FrameTimer(1);

        started = true;
        if (Game.lowQuality) {
            started = false;
            signal.marker.skeleton.setX(position.x);
            signal.marker.skeleton.setY(position.y - this.signal.getRows() * 2.8f);
            signal.setCell(stopAnimId, true, -1);
            signal.reset();
            signal.reset();
            delayTimer.start();
        }
    }

    @Override
    public void onCount(int count) {
        // Called from update when the signal's animation ends; only the end of "start" leads to
        // "go", which is set not to loop.
        if (count == startAnimId) {
            signal.setCell(goAnimId, false, -1);
        }
    }

    @Override
    public void onResult(int type, float x, String y) {
        // Event 44 shows the first checkpoint bonus only in gameMode 601; event 45 marks the race
        // as started.
        if (type != 44) {
            if (type != 45) {
                // 13-15: start signal sounds
                switch (type) {
                    case 13:
                        GameplaySounds.playIfIdle(GameConfig.startSignalLowSound);
                        break;
                    case 14:
                        GameplaySounds.playIfIdle(GameConfig.startSignalHighSound);
                        break;
                    case 15:
                        GameplaySounds.playIfIdle(GameConfig.goSound);
                        break;
                    default:
                        break;
                }
            } else {
                started = true;
            }
        } else if (GameScreen.gameMode == 601) {
            TimeBonus tb = GameScreen.instance.achievementTracker;
            if (null != tb) {
                // The multiply applies before the cast, so a goldThreshold of 2.5 gives 2.5 * 60 =
                // 150.
                tb.showSecondsBonus(TimeBonus.reachFirstCheckPointId, 0, (int) (LevelSettings.goldThreshold * 60));
            }
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean onCollide(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
        // position is the centre, so the frame is drawn half a width left of it and half a height
        // above it.
        Bitmap2.drawAtOffset(batch, this.animation.cells[this.animation.rows][this.animation.cols], position.x - this.animation.getCols() / 2, position.y - this.animation.getRows() / 2);
        if (Game.lowQuality) {
            SpineActor.render(batch, signal.marker.skeleton);
        }
    }

    @Override
    public void update(float delta) {

        // The timer is stopped right after it fires, so "start" is set only once.
        if (delayTimer.tick()) {
            signal.setCell(startAnimId, false, 1);
            delayTimer.stop();
        }

        position.x -= Rider.scrollShiftX;
        position.y -= Rider.scrollShiftY;

        if (EntityManager.needsSort || position.x + animation.getCols() / 2 < -Game.scaleY(100.0f)) {
            EntityManager.collisionFlag = true;
        }

        bounds.setFromActor(this, width, height);
        if (Game.lowQuality) {
            // The signal follows the gate each frame, set 2.8 times its row size below the gate's
            // centre.
            signal.marker.skeleton.setX(position.x);
            signal.marker.skeleton.setY(position.y - this.signal.getRows() * 2.8f);
            // update returns true when the current animation has ended, and that animation's id is
            // passed to onCount.
            boolean actorEnded = signal.marker.update();
            if (actorEnded) {
                onCount(signal.marker.animationId);
            }
        }
        animation.reset();

    }
}
