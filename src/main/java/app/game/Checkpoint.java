/*
 * A level checkpoint drawn as a Spine skeleton that moves with the rider's scroll shift each
 * frame. The first time the player comes within triggerDistance horizontally, it records time for
 * the level clock through recordTime, notifies GameScreen.defaultScale, advances the shared static
 * checkpointIndex and switches to its "on" animation. The constructor calls selectAnimations,
 * which reads checkpointIndex, so the animations depend on how many checkpoints had been passed
 * when this one was built.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.PlatformService;
import app.core.SpineActor;
import game.EntityManager;
import game.GameObject;
import game.IntRect;
import game.Point3;
import game.SpineAction;
import game.TileMap;

public class Checkpoint extends GameObject {

    public boolean passed;
    public int animOn;
    public int animIdle;
    public static int recordedTime1;
    public static int recordedTime2;
    public static int recordedTime3;
    /**
     * Shared by every Checkpoint and raised by one on each pass: 0 records into recordedTime1, 1
     * into recordedTime2, and from 2 on recordTime is not called.
     */
    public static int checkpointIndex = 0;
    public static int checkPoint1AnimId = PlatformService.hashString("checkPoint1");
    public static int checkPoint1OnAnimId = PlatformService.hashString("checkPoint1_on");
    public static int checkPoint2AnimId = PlatformService.hashString("checkPoint2");
    public static int checkPoint2OnAnimId = PlatformService.hashString("checkPoint2_on");

    /**
     * Compared only with the horizontal gap to the player; the vertical distance plays no part in
     * the trigger.
     */
    public float triggerDistance = 150.0f;

    public Checkpoint(int x, int y, GameScreen game) {
        spriteId = 304;
        y += TileMap.tileSize / 2;

        animation = new SpineAction(this, new SpineActor(this, GameAssets.checkpointAtlas, GameAssets.checkpointSkeleton));

        selectAnimations();
        animation.setCell(animIdle, true, -1);

        position = new Point3();
        position.x = x + animation.getCols() / 2;
        position.y = y + TileMap.tileSize;

        previousPosition = new Point3(4.0f, 4.0f);
        height = 10;
        bounds = new IntRect(this, width, height);
        // position.y is set again here because the centring subtracts half of bounds.getHeight(),
        // which exists only after the IntRect is built; setFromActor then moves the box to the
        // final spot.
        position.y = y + TileMap.tileSize - bounds.getHeight() / 2;
        bounds.setFromActor(this, width, height);

        zOrder = -10;
    }

    @Override
    public void onCount(int count) {
    }

    @Override
    public void onResult(int type, float x, String y) {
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
        SpineActor.render(batch, animation.marker.skeleton);
    }

    @Override
    public void update(float delta) {
        // The scroll shift is subtracted every frame so the checkpoint keeps its place in the
        // scrolling world.
        position.x -= Rider.scrollShiftX;
        position.y -= Rider.scrollShiftY;

        float distanceToPlayer = Math.abs(GameScreen.instance.player.position.x - position.x);
        if (distanceToPlayer < triggerDistance) {
            // passed latches, so the pass runs once per instance even while the player stays in
            // range; beyond index 1 it still notifies the clock and plays the "on" animation.
            if (!passed) {
                if (checkpointIndex == 0) {
                    recordedTime1 = recordTime(LevelSettings.silverThreshold, TimeBonus.nextCheckpoint1Id);
                } else if (checkpointIndex == 1) {
                    recordedTime2 = recordTime(LevelSettings.bronzeThreshold, TimeBonus.nextCheckpoint2Id);
                }
                GameScreen.defaultScale.onCheckpoint();
                ++checkpointIndex;
                animation.setCell(animOn, false, -1);
                passed = true;
            }
        }

        // Sets the flag when a sort is pending or when the right edge (centre plus half of
        // getCols) lies left of -scaleY(100).
        if (EntityManager.needsSort || position.x + animation.getCols() / 2 < -Game.scaleY(100.0f)) {
            EntityManager.collisionFlag = true;
        }

        bounds.setFromActor(this, width, height);
        animation.reset();
    }

    /**
     * The bonus is the clock's remaining time (limit minus time) converted by secondsToFrames and
     * truncated through an int round trip: 12.345 becomes 1234 and then 12, and a negative result
     * becomes 0. The new limit is minutes plus that unclamped value; newTime truncates minutes the
     * same way (2.75 gives 2). The returned value is the clock time read before setLimit.
     */
    public final int recordTime(float minutes, int nextCheckpointId) {
        int remaining = (int) (GameScreen.defaultScale.getLimit() - GameScreen.defaultScale.getTime());
        int prevTime = GameScreen.defaultScale.getTime();
        float remainingTime = remaining;
        int additionalSeconds = (int) ((int) (FrameTimer.secondsToFrames(remainingTime) * 100) / 100);
        if (additionalSeconds < 0) {
            additionalSeconds = 0;
        }

        GameScreen.defaultScale.setLimit((minutes + FrameTimer.secondsToFrames(remainingTime)));

        int newTime = (int) ((int) (minutes * 100) / 100);

        TimeBonus tb = GameScreen.instance.achievementTracker;
        if (null != tb) {
            tb.showMinutesBonus(nextCheckpointId, additionalSeconds, newTime);
        }
        GameplaySounds.playIfIdle(GameConfig.lapSound);
        GameplaySounds.rewind(GameConfig.checkpointStopSound);

        if(!PlatformService.isPaid()) {
            AppStateManager.getInstance().setPending(true);
            AppStateManager.getInstance().setCounter(0);
        }

        return prevTime;
    }

    /**
     * Index 0 picks the checkPoint1 pair; any other value, including ones above 1, picks the
     * checkPoint2 pair.
     */
    public final void selectAnimations() {
        if (checkpointIndex == 0) {
            animIdle = checkPoint1AnimId;
            animOn = checkPoint1OnAnimId;
        } else {
            animIdle = checkPoint2AnimId;
            animOn = checkPoint2OnAnimId;
        }
    }
}
