/*
 * A HUD popup drawn on a Spine vfx skeleton. The show methods restart the skeleton's animation and
 * prepare bonusText and pendingText. Spine events then arrive at onResult, where type 22 shows
 * text and any other type hides it. update pins the skeleton in place each frame and clears active
 * when a non-kept animation completes. draw renders the skeleton and the text, following the
 * "time" bone. Both update and draw act only while Game.rewardClaimed and active hold.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.core.Log2;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.SpineActor;
import game.BitmapFont;
import game.GameManager;
import game.MathUtil;

public class TimeBonus implements ResultListener {

    public SpineActor timer;
    public FrameTimer fadeTimer;
    public String text;
    public boolean paused;
    public Bone timeBone;
    public String bonusText;
    public float textScale;
    public boolean keepOpen;
    public String pendingText;
    public boolean active;
    public static final int nextCheckpoint1Id = PlatformService.hashString("nextCheckpoint1");
    public static final int nextCheckpoint2Id = PlatformService.hashString("nextCheckpoint2");
    public static final int hurryId = PlatformService.hashString("hurry");
    public static final int reachFirstCheckPointId = PlatformService.hashString("reachFirstCheckPoint");

    public TimeBonus() {

        timer = new SpineActor(null, GameAssets.vfxAtlas, GameAssets.vfxSkeleton);
        timer.setListener(this);
        timeBone = timer.skeleton.findBone("time");

        active = false;
        // Started only here, so it holds back drawing only until its first tick; update then stops
        // it for good.
        fadeTimer = new FrameTimer(0.1f);
        fadeTimer.start();
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onCount(int anId) {
    }

    public void draw(PolygonSpriteBatch batch) {
        if (Game.rewardClaimed) {
            if (active) {
                if (fadeTimer.isRunning()) {
                    return;
                }
                SpineActor.render(batch, timer.skeleton);
                String drawText = text;
                if (null == drawText) {
                    return;
                }
                if (paused) {
                    return;
                }
                // Half the bone's x scale sets the font scale, and the text is centred vertically
                // on the bone. With scale 1 and line height 40, the font scale is 0.5 and y drops
                // by 10. textScale 0.5 centres the text on the bone, while 0 starts it at the
                // bone.
                float w = timeBone.getWorldScaleX() / 2f;
                BitmapFont font = Game.hudFont;
                float h = font.getLineHeight();
                float textWidth = font.getWidth(drawText);;
                float x = timeBone.getWorldX() - textWidth * textScale;

                float y = timeBone.getWorldY() - h * w / 2;
                int cr = 0xff;
                int cg = 0xff;
                int cb = 0xff;
                int ca = 0xff;
                font.drawRotated(drawText, batch, x, y, cr, cg, cb, ca, w, 0, 0, timeBone.getWorldRotationX());
            }
        }
    }


    /**
     * text is cleared after updateMinutesText, so the first event 22 shows bonusText and a later
     * one shows the minutes in pendingText.
     */
    public void showMinutesBonus(int animId, int bonus, int newTime) {
        active = true;
        timer.skeleton.setToSetupPose();
        timer.setAnimation(animId, false);

        bonusText = "+" + MathUtil.formatMinuteSecond(bonus) + " mins";
        updateMinutesText(newTime);

        text = null;
        textScale = 0.5f;
        keepOpen = false;
    }

    /**
     * Whatever pendingText holds replaces the message on the next event 22, since text is not
     * null. With stayVisible set, the animation loops and update keeps the popup open.
     */
    public void showMessage(int animId, String message, boolean stayVisible) {
        active = true;
        timer.skeleton.setToSetupPose();
        timer.setAnimation(animId, stayVisible);

        text = message + " mins";

        textScale = 0.0f;
        keepOpen = stayVisible;
    }

    /**
     * text is filled with the bonus, so the first event 22 jumps straight to pendingText and
     * bonusText is not shown in this flow.
     */
    public void showSecondsBonus(int animId, int bonus, int newTime) {
        active = true;
        timer.skeleton.setToSetupPose();
        timer.setAnimation(animId, false);

        resetTimerLayout();
        timer.update();

        bonusText = "+" + MathUtil.formatMinuteSecond(bonus) + " mins";
        updateSecondsText(newTime);

        text = "" + bonus;

        textScale = 0.5f;
        keepOpen = false;
    }

    public void setText(String newText) {
        text = newText;
    }

    public void hide() {
        active = false;
    }

    /** After a save-me added time: shows the level clock's new remaining time. */
    public void reportProgress() {
        int remaining = (int) (GameScreen.defaultScale.getTotal() - GameScreen.defaultScale.getElapsed());
        updateSecondsText(Math.max(0, remaining));
    }

    /** The level is cleared: any open message ends, a kept one too. */
    public void flush() {
        keepOpen = false;
        hide();
    }

    public void updateMinutesText(int time) {
        pendingText = MathUtil.formatMinuteSecond(time) + " mins";
        if (null != text) {
            text = pendingText;
        }
    }

    public void updateSecondsText(int time) {
        pendingText = MathUtil.formatHourMinuteSecond(time) + " secs";
        if (null != text) {
            text = pendingText;
        }
    }

    /**
     * Called every update, so the popup stays centred horizontally at 0.7 of the screen height.
     */
    public final void resetTimerLayout() {
        timer.skeleton.setX(GameManager.screenWidth / 2);
        timer.skeleton.setY(GameManager.screenHeight * 0.7f);
    }

    @Override
    public void onResult(int type, float x, String y) {
        // Events other than 22 pause the text only; draw still renders the skeleton.
        Log2.printRaw("EVENT: " + type);
        // event 22 lets the text be drawn again
        if (type == 22) {
            paused = false;

            if (null == text) {
                // start showing bonus
                text = bonusText;
            } else {
                // start showing updated time
                text = pendingText;
                textScale = 0f;
            }
        } else {
            Log2.printRaw("EVENT: " + type);
            paused = true;
        }
    }

    public void update() {
        if (Game.rewardClaimed) {
            if (active) {
                if (fadeTimer.tick()) {
                    fadeTimer.stop();
                }
                resetTimerLayout();
                boolean isComplete = timer.update();
                // A popup opened with keepOpen stays active after its animation completes until
                // hide or flush is called.
                if (!keepOpen) {
                    if (isComplete) {
                        active = false;
                    }
                }
            }
        }
    }
}
