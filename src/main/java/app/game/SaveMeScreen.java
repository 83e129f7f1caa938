/*
 * Spine-animated continue prompt shown after a run fails. Touches on named skeleton attachments
 * switch animations, and onCount then acts on whichever animation is current: it pays with the
 * Wallet, waits for an ad, or revives for free. Animation ids are string hashes, and
 * animation.rows is compared with them to tell which animation is current. revive puts the rider
 * of GameScreen.instance back on the track, reading and writing static state in Game, GameScreen
 * and LevelSettings. init, called from the constructor, must create animation before
 * updateAnimation, touches or paint run.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

import app.core.GameAnalytics;
import app.core.PlatformService;
import app.core.SpineActor;
import game.BitmapFont;
import game.GameObject;
import game.IntRect;
import game.MathUtil;
import game.Point3;
import game.ResourceDisposer;
import game.SpineAction;

public class SaveMeScreen extends GameObject
{

    public int saveMeIdleAnim = PlatformService.hashString("saveMeIdle");
    public int saveMeIdleCostAnim = PlatformService.hashString("saveMeIdleCost");
    public int idle01Anim = PlatformService.hashString("idle01");
    public int idleAnim = PlatformService.hashString("idle");
    public int saveMeFreeAnim = PlatformService.hashString("saveMeFree");
    public int saveMeFreePressedAnim = PlatformService.hashString("saveMeFree_pressed");
    public int videoAnim = PlatformService.hashString("video");
    public int fruitsAnim = PlatformService.hashString("fruits");
    public int backPressAnim = PlatformService.hashString("backPress");
    public Bone costBone;
    /**
     * The full price; every charge and label divides it by GameConfig.lives with integer division,
     * so 350 with 2 lives gives 175.
     */
    public int saveMeCost;
    public BitmapFont font;
    public IntRect inputHelper;
    public boolean useNewAtlas;
    public boolean paused = false;
    public final int variant;
    public boolean waitingForAd;
    public int savedCount;
    /**
     * updateAnimation offers the free or idle choices only when this is below zero; the default 0
     * selects the cost animation.
     */
    public int saveMeCooldown;

    public SaveMeScreen(float x, float y, GameScreen screen) {
        variant = 0;
        init(x, y);
    }

    public static void noOp() {
    }

    public final void onSaveMeClick() {
        // The order is: pay if affordable; otherwise wait for an ad unless fast play is on, in
        // which case the shortage is shown. The animation is refreshed in every case.
        if (Wallet.canAfford(saveMeCost / GameConfig.lives)) {
            Wallet.spend(saveMeCost / GameConfig.lives);
            GameAnalytics.sendCurrencySinkEvent("Save Me", SaveMeScreen.this.saveMeCost / GameConfig.lives);
            revive();
        } else if (!Game.fastPlayEnabled) {
            GameScreen.instance.setActive(false);
            waitingForAd = true;
        } else {
            GameScreen.instance.showNotEnoughMedals();
        }
        updateAnimation();
    }

    public void revive() {
        GameScreen state = GameScreen.instance;
        state.updateHud();
        // When none of lowQuality, rewardClaimed or bikeLocked is set, the rider restarts driving
        // at speed 2, invulnerable, and an attempt is counted.
        if (!Game.lowQuality && !Game.rewardClaimed && !Game.bikeLocked) {
            LevelSettings.attempts++;
            Rider rider;
            state.screenState = 400;
            if (state.player != null) {
                rider = state.player;
                rider.invulnerable = true;
            }
            rider = state.player;
            rider.animState.setCell(GameConfig.startDrivingAnim, false, 1);
            state.player.speed = 2.0f;

        } else {
            state.screenState = 400;
            waitingForAd = false;
            // Mode 602 only counts an attempt; mode 601 refills lives and clears the finish and
            // deceleration locks.
            if (GameScreen.gameMode == 602) {
                LevelSettings.attempts++;
            } else if (GameScreen.gameMode == 601) {

                state.player.livesLeft = state.player.maxLives;
                Rider rider = state.player;
                rider.finishLocked = false;
                rider.decelerating = false;
                if (Game.rewardClaimed) {

                    // The remaining time divided by 60, clamped at 0. For example, total 600 and
                    // elapsed 480 give 2, so 22 is added before the timer restarts.
                    float remainingMin = ((GameScreen.defaultScale.getTotal() - GameScreen.defaultScale.getElapsed()) / 60f);

                    if (remainingMin < 0)
                        remainingMin = 0;

                    GameScreen.defaultScale.addTime(20.0f + (remainingMin));
                    GameScreen.defaultScale.restart();
                    state.achievementTracker.reportProgress();
                }
            }

            // A stopped rider, or one in an extra air state, is restarted as on a fresh start;
            // otherwise a rider not ready for a stunt gets the skin's speed back.
            if (state.player.inactive || state.player.isExtraAirState(state.player.animState.rows)) {
                Rider rider = state.player;
                rider.animState.setCell(GameConfig.startDrivingAnim, false, 1);
                rider.speed = 2.0f;
                rider.inactive = false;
                rider.crashed = false;
            } else if (!state.player.stuntReady) {
                state.player.speed = Rider.currentSkinSpeed;
            }
            state.player.invulnerable = true;
        }
    }

    public void updateAnimation() {
        // The free and idle choices need a negative cooldown and an unlocked level; the free one
        // also needs canUseFreeSaveMe.
        if (SaveMeScreen.this.saveMeCooldown < 0 && !Game.levelLocked) {
            if (canUseFreeSaveMe()) {
                animation.setCell(saveMeFreeAnim, false, -1);
            } else {
                animation.setCell(idleAnim, false, -1);
            }
            animation.reset();
        } else {
            animation.setCell(saveMeIdleCostAnim, true, -1);
            animation.reset();
        }
    }

    public void refreshAnimation() {
        updateAnimation();
    }

    public boolean canUseFreeSaveMe() {
        // useNewAtlas is set only when init ran during a free trial, so the free offer also
        // depends on which skeleton was loaded.
        return Game.freeTrialActive && GameScreen.gameMode == 601 && LevelSettings.level <= 4 && useNewAtlas;
    }

    public void finishSaveMe() {
        // In timed mode 601 with a locked bike on a free trial, the saveMe slot shows "timeOUT"
        // while the timer runs and "saveMe" once it expires. The input rectangle is then resized
        // to the actor.
        if (GameScreen.gameMode == 601 && Game.bikeLocked && Game.freeTrialActive) {
            if (!GameScreen.defaultScale.isExpired())
                animation.marker.skeleton.setAttachment("saveMe", "timeOUT");
            else
                animation.marker.skeleton.setAttachment("saveMe", "saveMe");
        }
        animation.reset();
        inputHelper.setFromActor(this, this.width, this.height);
    }

    @Override
    public void onCount(int index) {
        // This acts on the animation that is current when the count arrives. The pressed free
        // button revives, the video starts the ad path with source 2, and the fruits button tries
        // the paid revive.
        if (animation.rows == saveMeFreePressedAnim) {
            revive();
            waitingForAd = false;
        }
        if (animation.rows == videoAnim) {
            Game.adSource = 2;
            if(! Game.levelLocked)
                Game.logAdSource("SaveMe");
            updateAnimation();
        } else if (animation.rows == fruitsAnim) {
            onSaveMeClick();
        }
    }

    @Override
    public void onResult(int index, float difference, String soundNames) {
    }

    @Override
    public void reset() {
        ResourceDisposer.disposeFields(this, null, false);
    }

    @Override
    public boolean onCollide(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch g) {

        SpineActor.render(g, animation.marker.skeleton);

        // The idle label sits on costBone, lowered by half a line to centre it; the label for the
        // cost animation is placed from the actor position instead.
        if (animation.rows == idleAnim) {
            Game.gameplayFont.drawAt("" + saveMeCost / GameConfig.lives, g, costBone.getWorldX(), costBone.getWorldY() - Game.gameplayFont.getLineHeight() / 2);
        } else if (animation.rows == saveMeIdleCostAnim) {
            Game.gameplayFont.drawColored(""+saveMeCost/GameConfig.lives, g, position.x+Game.gameplayFont.getWidth(""+SaveMeScreen.this.saveMeCost)/2+60.0f, position.y-Game.gameplayFont.getLineHeight()/2-20.0f, 255, 255, 255, 255, .75f);
        }
    }

    @Override
    public void update(float deltaTime) {
    }

    public boolean handleTouch(int x, int y) {
        // A visible level-clear menu takes every touch: it consumes only touches inside it, and it
        // receives the tap.
        if (GameScreen.instance != null && GameScreen.instance.levelClearMenu != null && GameScreen.instance.levelClearMenu.isVisible()) {
            boolean consumed = GameScreen.instance.levelClearMenu.isTouchInside(x, y);
            if (consumed) {
                GameScreen.instance.levelClearMenu.handleTap(x, y);
            }
            return consumed;
        }
        String name = MathUtil.attachmentNameAt(x, y, animation.marker);
        if (name != null) {
            // The first two checks only move an animation on to its pressed state; any other hit
            // falls through to the action table below.
            if (name.equalsIgnoreCase("freeAd")) {
                if (animation.rows == saveMeFreeAnim) {
                    animation.setCell(saveMeFreePressedAnim, false, 1);
                    return true;
                }
            }
            if (name.equalsIgnoreCase("saveMeBox")) {
                if (animation.rows == saveMeIdleAnim) {
                    animation.setCell(idle01Anim, false, 1);
                    return true;
                }
            }
            if (name.equalsIgnoreCase("freeAd")) {
                animation.setCell(videoAnim, false, 1);
            } else if (name.equalsIgnoreCase("cost")) {
                animation.setCell(fruitsAnim, false, 1);
            } else if (name.equalsIgnoreCase("saveMeBox")) {
                if (animation.rows == saveMeIdleCostAnim) {
                    onSaveMeClick();
                }
            } else if (name.equalsIgnoreCase("back")) {
                onBack();
            }
            // Any named attachment consumes the touch, even when its state check lets nothing
            // happen.
            return true;
        }
        return false;
    }

    /**
     * Must agree with handleTouch: a touch inside a visible menu or any attachment hit counts as consumed.
     */
    public boolean isTouchConsumed(int x, int y) {
        if (GameScreen.instance != null && GameScreen.instance.levelClearMenu != null && GameScreen.instance.levelClearMenu.isVisible()) {
            return GameScreen.instance.levelClearMenu.isTouchInside(x, y);
        }
        return MathUtil.attachmentNameAt(x, y, animation.marker) != null;
    }

    /**
     * Mirrors handleTouch and returns the attachment name that would act there, the menu's touched
     * box, or null. A saveMeBox hit outside the two matching animations gives null, although
     * handleTouch still consumes it.
     */
    public Object getTouchTarget(int x, int y) {
        if (GameScreen.instance != null && GameScreen.instance.levelClearMenu != null && GameScreen.instance.levelClearMenu.isVisible()) {
            return GameScreen.instance.levelClearMenu.getTouchedBox(x, y);
        }
        String name = MathUtil.attachmentNameAt(x, y, animation.marker);
        if (name != null) {
            if (name.equalsIgnoreCase("freeAd") && animation.rows == saveMeFreeAnim) {
                return name;
            }
            if (name.equalsIgnoreCase("saveMeBox") && animation.rows == saveMeIdleAnim) {
                return name;
            }
            if (name.equalsIgnoreCase("freeAd")) {
                return name;
            } else if (name.equalsIgnoreCase("cost")) {
                return name;
            } else if (name.equalsIgnoreCase("saveMeBox") && animation.rows == saveMeIdleCostAnim) {
                return name;
            } else if (name.equalsIgnoreCase("back")) {
                return name;
            }
        }
        return null;
    }

    public Object getCostButtonName() {
        // Matches the "cost" attachment name checked in handleTouch.
        return "cost";
    }

    public void init(float x, float y) {
        SpineActor actor;
        String atlasName;
        String skelName;
        useNewAtlas = false;

        // The atlas is chosen once here from the free-trial flag, so a later change of that flag
        // needs init to run again.
        if (Game.freeTrialActive) {
            useNewAtlas = true;
            atlasName = "Images/GUI/saveme/new/skeleton.atlas";
            skelName = "Images/GUI/saveme/new/skeleton.json";
        } else {
            atlasName = "Images/GUI/saveme/skeleton.atlas";
            skelName = "Images/GUI/saveme/skeleton.json";
        }

        actor = new SpineActor(atlasName, skelName, 0.6f, this);
        animation = new SpineAction(this, actor);
        // animation must exist before updateAnimation calls setCell on it.
        actor.skeleton.setPosition(x, y);

        position = new Point3(x, y);

        updateAnimation();

        inputHelper = new IntRect(this, width, height);
        // paint draws the idle price at this bone, so the skeleton needs a bone named bone3.
        costBone = actor.skeleton.findBone("bone3");
        try {
            // On a failed load the error is printed and font stays null.
            font = new BitmapFont("/Images/GUI/storeScreen/font/storeFont1");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void resetCost() {
        this.saveMeCost = 350;
    }

    public void onBack() {
        // In low-quality timed mode 601 on a free trial, past the first checkpoint and with time
        // left, only the level restarts; otherwise the whole game restarts.
        if (Game.lowQuality &&
                GameScreen.gameMode == 601 &&
                Game.freeTrialActive &&
                Checkpoint.checkpointIndex >= 1 &&
                !GameScreen.defaultScale.isExpired()) {
            GameScreen.instance.player.restartLevel();
            waitingForAd = false;
        } else {
            GameScreen state = GameScreen.instance;
            state.screenState = 400;
            state.restartGame();
            waitingForAd = false;
        }
    }
}
