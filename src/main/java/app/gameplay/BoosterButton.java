/*
 * Runs one in-game power-up button as a Spine skeleton whose slots get different attachments to
 * show its state, with text drawn at bone positions. The constructor loads the skeleton and reads
 * the saved tutorial flag. It resolves the entry's cost for the current level, writing it into the
 * shared entry, and builds the label. After that, refreshState polls GameScreen for availability
 * and re-syncs the slots through updateSkeletonSlots. draw renders a nitro fill ring under the
 * skeleton, then the labels. handleTouch decides whether a touch is consumed, and updateAngle
 * eases the ring toward the rider's nitro fraction; setCenter must run before a nitro button is
 * drawn.
 */
package app.gameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import app.game.Game;
import app.game.GameAssets;
import app.game.GameConfig;
import app.game.GameScreen;
import app.game.LevelSettings;
import app.game.Rider;
import app.game.Wallet;
import app.core.Bitmap2;
import app.core.Settings2;
import app.core.SpineActor;
import game.MathUtil;
import game.Point3;

public class BoosterButton
{
    /**
     * Shared power-up entry; the constructor overwrites its cost with the level-wise value when
     * one is configured.
     */
    public PowerUpConfig.PowerUpEntry config;
    public Point3 anchor;
    /**
     * Eased fill angle in degrees for the nitro ring, kept within 0 to 359.999 by updateAngle.
     */
    public float rotation;
    /**
     * Null until setCenter is called; drawIndicator reads it for nitro buttons.
     */
    public Point3 center;
    public int index;
    public SpineActor actor;
    /**
     * Bones that anchor the label, the freeze timer and the count text; each is null if the
     * skeleton lacks that bone.
     */
    public Bone fontBone;
    public Bone timerBone;
    public Bone countBone;

    /**
     * When both this and tutorialActive are false, the button neither draws nor takes touches.
     */
    public boolean tutorialShown = false;
    public boolean tutorialActive = false;
    public boolean isActive = false;

    public String labelText = "";
    /**
     * Starts at 8, but every draw call sets it to 0, so the 8 only shifts text in the first draw
     * call.
     */
    public float labelOffset = 8;

    public BoosterButton(PowerUpConfig.PowerUpEntry config, Point3 anchor, GameScreen screen, int index)
    {
        this.config = config;
        this.anchor = anchor;
        this.index = index;

        float scale = 0.18f;
        this.actor = new SpineActor("Images/GUI/GamePlayView/HUD/powerUp_Button/skeleton.atlas", "Images/GUI/GamePlayView/HUD/powerUp_Button/skeleton.json", scale, null);
        actor.setAnimationByName("boosterButton", true);
        actor.skeleton.setPosition(anchor.x, anchor.y);
        // The power-up id is used directly as the attachment name in the "boosters" slot.
        actor.skeleton.setAttachment("boosters", config.powerUp);
        this.fontBone = actor.skeleton.findBone("font");
        this.timerBone = actor.skeleton.findBone("timer");
        this.countBone = actor.skeleton.findBone("count");

        // Saved per power-up under the id plus "_tutorialShown"; a missing key or any value other
        // than "true" (any case) gives false.
        tutorialShown =  Boolean.parseBoolean(Settings2.getStringOr(config.powerUp + "_tutorialShown", "false"));

        // Level 1 forces the tutorial flag off, but the next line turns it back on whenever no
        // tutorial is running, so the second rule wins.
        if (LevelSettings.level == 1) tutorialShown = false;
        if (!Game.tutorialActive) tutorialShown = true;

        // The "remote" slot label depends on the power-up name; in game mode 602 freeze gets no
        // remote attachment.
        if (Game.levelLocked)
        {
            if (GameScreen.instance != null && GameScreen.gameMode == 602)
            {
                if (this.config.powerUp.contains("missile") && tutorialShown)
                {
                    actor.skeleton.setAttachment("remote", "ok");
                }
                else if (this.config.powerUp.contains("nitro") && tutorialShown)
                {
                    actor.skeleton.setAttachment("remote", "more");
                }
            }

            else
            {
                if (this.config.powerUp.contains("missile") && tutorialShown)
                {
                    actor.skeleton.setAttachment("remote", "ok");
                }
                else if (this.config.powerUp.contains("nitro") && tutorialShown)
                {
                    actor.skeleton.setAttachment("remote", "more");
                }
                else if (this.config.powerUp.contains("freeze") && tutorialShown)
                {
                    actor.skeleton.setAttachment("remote", "play");
                }
            }
        }

        // Level-ranged cost, e.g. level 7 with a range "5-10" valued 50 sets cost 50 and label
        // "~50". If no range matches, findValueForLevel returns -1 and the label becomes "~-1".
        if (config.costLevelWise != null)
        {
            config.cost = PowerUpConfig.findValueForLevel(LevelSettings.level, config.costLevelWise);

            if (config.cost == 0)
            {
                labelText = "~FREE";
            }
            else
            {
                labelText = "~" + config.cost;
            }
        }

        else
        {
            labelText = "~" + config.cost;
        }

        // refreshState sets isActive first, so the following slot update reflects availability;
        // refreshState returns early if there is no player yet.
        refreshState();
        updateSkeletonSlots();
        actor.update();
    }

    public void refreshState()
    {
        // GameScreen.instance is read without a null check here, so this needs a live game screen.
        if (GameScreen.instance.player == null) return;

        isActive = GameScreen.instance.isPowerUpAvailable(config.powerUp);

        // Labels set by this class are empty or start with "~", so neither comparison matches them
        // and each call re-syncs the slots.
        if (isActive && !labelText.equals("Active"))
        {
            updateSkeletonSlots();
            labelText = "";
        }

        else if (!isActive && !labelText.equals("" + config.cost))
        {
            updateSkeletonSlots();

            if (config.powerUp.contains("nitro"))
            {
                // A nitro button shows no label while the screen reports an active effect.
                if (GameScreen.instance != null && GameScreen.instance.hasActiveEffect())
                {
                    labelText = "";
                    return;
                }

                if (config.cost == 0)
                {
                    labelText = "~FREE";
                }

                else
                {
                    labelText = "~" + config.cost;
                }
            }

            else
            {
                if (config.cost == 0)
                {
                    labelText = "~FREE";
                }

                else
                {
                    labelText = "~" + config.cost;
                }
            }
        }
    }

    public void setCenter(float x, float y)
    {
        center = new Point3(x, y);
    }

    /**
     * Returns true when the touch is consumed by this button.
     */
    public boolean handleTouch(int x, int y, int touchType)
    {
        if (!tutorialShown && !tutorialActive) return false;

        // Touch types other than 0, 1 and 2 must hit the button attachment first
        if (touchType != 0 && touchType != 1 && touchType != 2)
        {
            // Hit test against the skeleton: only the "boosterButton" attachment counts, and only
            // while the power-up is not active.
            String tag = MathUtil.attachmentNameAt(x, y, actor);

            if (tag != null && tag.equals("boosterButton") && !isActive)
            {
                // During the tutorial, a touch restarts the looping animation and is always
                // consumed.
                if (tutorialActive)
                {
                    actor.setAnimationByName("boosterButton", true);
                    return true;
                }

                if (GameScreen.instance.tutorialDone) return false;
                // Outside the tutorial, the touch is consumed only when Wallet.isOffline returns
                // true for this cost; a finished tutorial rejects it first.
                if (Wallet.isOffline(config.cost, "powerUp")) return true;
            }

            return false;
        }

        // Active buttons never consume touches.
        if (!isActive)
        {
            if (tutorialActive)
            {
                actor.setAnimationByName("boosterButton", true);
                return true;
            }

            if (GameScreen.instance.tutorialDone) return false;
            if (Wallet.isOffline(config.cost, "powerUp")) return true;
        }

        return false;
    }

    public void draw(PolygonSpriteBatch batch)
    {
        if (!tutorialShown && !tutorialActive) return;

        // The ring is drawn before the skeleton so the skeleton renders on top of it.
        if (config.powerUp.contains("nitro"))
        {
            drawIndicator(batch, rotation);
        }

        SpineActor.render(batch, actor.skeleton);

        if (isActive)
        {
            if (GameScreen.instance != null && config != null && config.powerUp.equals("freeze") && timerBone != null)
            {
                // The cast truncates toward zero, so 4.9 remaining seconds shows as 4.
                int time = (int) GameScreen.instance.getRemainingSeconds();

                Game.variantCoinFont.drawScaled(batch, "" + time, timerBone.getWorldX() - labelOffset, timerBone.getWorldY(), .3f);
            }

            labelOffset = 0;
        }

        else
        {
            labelOffset = 0;
        }

        if (config.powerUp.contains("nitro"))
        {
            // Nitro shows its label at the font bone when coinCount is 0 or less, or else the coin
            // count at the count bone. Either is drawn only while the "boosterButton" animation
            // plays.
            if (fontBone != null && GameConfig.coinCount <= 0 && actor.animationName.equalsIgnoreCase("boosterButton"))
            {
                Game.variantCoinFont.drawScaled(batch, labelText, fontBone.getWorldX() - labelOffset, fontBone.getWorldY(), .25f);
            }

           else if (countBone != null && GameConfig.coinCount > 0 && actor.animationName.equalsIgnoreCase("boosterButton"))
           {
               Game.variantCoinFont.drawScaled(batch, "" + GameConfig.coinCount, countBone.getWorldX() - labelOffset, countBone.getWorldY(), .3f);
           }

        }

        else if (config.powerUp.contains("freeze"))
        {
            // Freeze follows the same pattern keyed on score, and shows "FREE" during its tutorial
            // animations whatever labelText holds.
            if (fontBone != null && GameConfig.score <= 0 && actor.animationName.equalsIgnoreCase("boosterButton"))
            {
                Game.variantCoinFont.drawScaled(batch, labelText, fontBone.getWorldX() - labelOffset, fontBone.getWorldY(), .25f);
            }

            else if (actor.animationName.equalsIgnoreCase(config.powerUp + "_tvTutorial") ||
                    actor.animationName.equalsIgnoreCase("boosterButton_tutorial"))
            {
                Game.variantCoinFont.drawScaled(batch, "FREE", fontBone.getWorldX() - labelOffset, fontBone.getWorldY(), .25f);
            }

            if (countBone != null && GameConfig.score > 0 && actor.animationName.equalsIgnoreCase("boosterButton"))
            {
                Game.variantCoinFont.drawScaled(batch, "" + GameConfig.score, countBone.getWorldX() - labelOffset, countBone.getWorldY(), .3f);
            }
        }

        else
        {
            // Other power-ups always show labelText while the main animation plays, and "FREE"
            // during tutorial animations.
            if (fontBone != null && actor.animationName.equalsIgnoreCase("boosterButton"))
            {
                Game.variantCoinFont.drawScaled(batch, labelText, fontBone.getWorldX() - labelOffset, fontBone.getWorldY(), .25f);
            }

            else if (actor.animationName.equalsIgnoreCase(config.powerUp + "_tvTutorial") ||
                    actor.animationName.equalsIgnoreCase("boosterButton_tutorial"))
            {
                Game.variantCoinFont.drawScaled(batch, "FREE", fontBone.getWorldX() - labelOffset, fontBone.getWorldY(), .25f);
            }
        }
    }

    public final void drawIndicator(PolygonSpriteBatch batch, float rotation)
    {
        // Subtracting half of the width and height centres both textures on center. setCenter must have
        // been called first.
        int containerX = (int) center.x - GameAssets.circularNitroContainerTexture.getWidth() / 2;
        int containerY = (int) center.y - GameAssets.circularNitroContainerTexture.getHeight() / 2;

        // The container ring is drawn at half scale and does not rotate.
        Bitmap2.drawScaledCentered(batch, GameAssets.circularNitroContainerTexture, containerX, containerY, 0.5f, 0.5f);

        int fillX = (int) center.x - GameAssets.circularNitroFillTexture.getWidth() / 2;
        int fillY = (int) center.y - GameAssets.circularNitroFillTexture.getHeight() / 2;

        // Only the fill texture turns, so the ring's visible fill follows the rotation computed in
        // updateAngle.
        Bitmap2.drawRotatedAroundCenter(batch, GameAssets.circularNitroFillTexture,
                fillX, fillY, rotation, 90.0f, 0.5f, 0.5f, 255, 255, 255, 255);
    }

    public final void updateSkeletonSlots()
    {
        // Repeats the constructor's remote-label choice; freeze is excluded only when a game
        // screen exists and the mode is 602.
        if (Game.levelLocked)
        {
            if (config.powerUp.contains("missile") && tutorialShown)
            {
                actor.skeleton.setAttachment("remote", "ok");
            }
            else if (config.powerUp.contains("nitro") && tutorialShown)
            {
                actor.skeleton.setAttachment("remote", "more");
            }
            else if (config.powerUp.contains("freeze") && tutorialShown
                    && !(GameScreen.instance != null && GameScreen.gameMode == 602))
            {
                actor.skeleton.setAttachment("remote", "play");
            }
        }

        if (isActive)
        {
            actor.skeleton.setAttachment("button", "active");

            if (config != null && config.powerUp.equals("freeze"))
            {
                actor.skeleton.setAttachment("timer", "timer");
            }

            // For nitro, the button slot is cleared after updateNitroSlots, which overrides both
            // the "active" attachment and any button that method chose.
            if (config.powerUp.contains("nitro"))
            {
                updateNitroSlots();

                actor.skeleton.setAttachment("button", null);
            }

            // The freeze count badge is shown only while score is positive.
            if (config.powerUp.contains("freeze"))
            {
                if (GameConfig.score > 0)
                {
                    actor.skeleton.setAttachment("count", "count");
                }

                else
                {
                    actor.skeleton.setAttachment("count", null);
                }
            }
        }

        else
        {
            if (config.powerUp.contains("nitro"))
            {
                updateNitroSlots();
            }

            else if (config.powerUp.contains("freeze"))
            {
                updateFreezeSlots();
            }

            else
            {
                // Power-ups other than nitro and freeze show the green button with no timer or
                // count when inactive.
                actor.skeleton.setAttachment("button", "greenButton");
                actor.skeleton.setAttachment("timer", null);
                actor.skeleton.setAttachment("count", null);
            }
        }
    }

    /**
     * A positive score swaps the green button for the count badge; the timer stays hidden in both
     * cases.
     */
    public final void updateFreezeSlots()
    {
        if (GameConfig.score > 0)
        {
            actor.skeleton.setAttachment("button", null);
            actor.skeleton.setAttachment("count", "count");
            actor.skeleton.setAttachment("timer", null);
        }

        else
        {
            actor.skeleton.setAttachment("button", "greenButton");
            actor.skeleton.setAttachment("count", null);
            actor.skeleton.setAttachment("timer", null);
        }
    }

    public final void updateNitroSlots()
    {
        // The third branch below is reached only when coinCount is positive and there is no game
        // screen.
        if (GameScreen.instance != null && GameConfig.coinCount > 0)
        {
            actor.skeleton.setAttachment("button", null);
            actor.skeleton.setAttachment("count", "count");
        }

        else if (GameConfig.coinCount <= 0)
        {
            // The green button returns only when the player's nitro is 0 or less; with no player,
            // or nitro left, the button slot stays empty.
            if (GameScreen.instance != null && GameScreen.instance.player != null && GameScreen.instance.player.nitro <= 0)
            {
                actor.skeleton.setAttachment("button", "greenButton");
                actor.skeleton.setAttachment("count", null);
            }

            else
            {
                actor.skeleton.setAttachment("button", null);
                actor.skeleton.setAttachment("count", null);
            }
        }

        else if (GameConfig.coinCount > 0)
        {
            actor.skeleton.setAttachment("button", null);
            actor.skeleton.setAttachment("count", "count");
        }

        // Nitro never shows the timer slot.
        actor.skeleton.setAttachment("timer", null);

    }

    /**
     * Re-anchors the skeleton, refreshes its pose, then re-syncs state and the ring angle, in that
     * order.
     */
    public void resetSkeleton()
    {
        actor.skeleton.setPosition(anchor.x, anchor.y);
        actor.update();
        refreshState();
        updateAngle();
    }

    public final void updateAngle()
    {
        Rider player = GameScreen.instance.player;

        if (player == null) return;

        float maxAngle = 359.999f;
        // Target angle scales with the nitro fraction, e.g. nitro at half of nitroLimit targets
        // about 180 degrees; the rotation then moves a tenth of the way toward it.
        float targetAngle = (player.nitro / Rider.nitroLimit) * maxAngle;
        rotation = MathUtil.lerp(rotation, targetAngle, 0.1f);

        //Bound the rotation between 0 and maxAngle
        rotation = rotation < 0 ? 0 : rotation;
        // The clamp keeps the angle in range even if nitro is negative or above the limit.
        rotation = rotation > maxAngle ? maxAngle : rotation;

    }
}
