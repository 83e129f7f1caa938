/*
 * Draws a small health bar for one Rider, with a Spine icon at its left end. The fill width
 * follows a smoothed copy of the rider's livesLeft rather than the raw value. The constructor
 * loads the three bar images and the skeleton and places them from the screen size. The owner
 * calls updateHealth to ease the shown value and advance the icon, draw to render, playHurt to
 * start the one-shot hurt animation, and releaseAssets at the end. The object is the skeleton's
 * listener, so onCount can switch the icon from hurt back to idle.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.SpineActor;
import game.GameManager;
import game.MathUtil;

public class HealthBar implements ResultListener {
    /**
     * Animation keys are hashed names; onCount compares the key the skeleton reports against these
     * values.
     */
    public static int IDLE_ANIM = PlatformService.hashString("idle");
    public static int HURT_ANIM = PlatformService.hashString("hurt");

    private Bitmap2 barBackground;
    private Bitmap2 barFill;
    private Bitmap2 barOutline;
    private SpineActor skeleton;
    private final Rider target;
    /**
     * The shown health, which only moves toward target.livesLeft through updateHealth or snaps to
     * it in resetHealth.
     */
    private float displayedHealth;
    private final float centerX;
    private float centerY;
    private float rotation = 0;
    private float scaleX = 1;
    private float scaleY = 1;

    public HealthBar(Rider target) {

        this.barBackground = new Bitmap2("Images/GUI/HealthBar/smallBar.png");
        this.barFill = new Bitmap2("Images/GUI/HealthBar/smallFill.png");
        this.barOutline = new Bitmap2("Images/GUI/HealthBar/smallBar_outline.png");
        this.centerX = GameManager.screenWidth * 0.10f;
        this.centerY=GameManager.screenHeight * 0.15f;
        // The bar sits at 15% of screen height in low-quality mode and at 28% otherwise, always at
        // 10% of screen width.
        if (!Game.lowQuality) {
            this.centerY=GameManager.screenHeight * 0.28f;
        }
        this.skeleton = new SpineActor("Images/GUI/HealthBar/healthBarIcon_skeleton/skeleton.atlas", "Images/GUI/HealthBar/healthBarIcon_skeleton/skeleton.json", 0.15f, null);
        this.target = target;
        this.displayedHealth = target.livesLeft;
        skeleton.setListenerWithFlag(this, true);
        skeleton.setAnimation(IDLE_ANIM, true);
        // The icon is anchored at the left edge of the fill. For example, a fill 200 pixels wide
        // with centerX 100 puts it at x 0.
        skeleton.skeleton.setPosition(centerX - barFill.getWidth() / 2, centerY);
        skeleton.update();
        skeleton.update();
    }


    /**
     * Each asset is disposed only if present and then nulled, so a repeated call does nothing.
     * draw and updateHealth use these fields unchecked, so neither may run after this.
     */
    public void releaseAssets() {
        if (this.barBackground != null) {
            this.barBackground.dispose();
        }
        this.barBackground = null;

        if (this.barFill != null) {
            this.barFill.dispose();
        }
        this.barFill = null;

        if (this.barOutline != null) {
            this.barOutline.dispose();
        }
        this.barOutline = null;

        if (this.skeleton != null) {
            this.skeleton.dispose();
        }
        this.skeleton = null;
    }


    @Override
    public void onCount(int i) {
        // When the skeleton reports the hurt key, the icon returns to looping idle; other keys
        // leave the animation alone.
        if (i == HURT_ANIM) {
            skeleton.setAnimation(IDLE_ANIM, true);
        }
    }

    @Override
    public void onResult(int cb, float result, String data) {

    }

    public void playHurt() {
        skeleton.setAnimation(HURT_ANIM, false);
    }

    public void draw(PolygonSpriteBatch pbg) {

        Bitmap2.drawFull(pbg, barBackground, centerX - barBackground.getWidth() / 2, centerY - barBackground.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, barBackground.getWidth() / 2, barBackground.getHeight() / 2, rotation, scaleX, scaleY);

        int x = 0, y = 0;
        int sx = barFill.getWidth(), sy = barFill.getHeight();
        // Fill width is scaled by shown over maximum lives, and the int compound assignment
        // truncates. For example, width 200, shown 1.5 and maxLives 3 give 100.
        sx *= displayedHealth / (float) (target.maxLives);

        // The source region starts at 0,0 and is sx wide, but the position still uses the full
        // width, so the bar empties from its right end.
        Bitmap2.drawFull(pbg, barFill, centerX - barFill.getWidth() / 2, centerY - barFill.getHeight() / 2, x, y, sx, sy, 255, 255, 255, 255, barFill.getWidth() / 2, barFill.getHeight() / 2, rotation, scaleX, scaleY);
        Bitmap2.drawFull(pbg, barOutline, centerX - barOutline.getWidth() / 2, centerY - barOutline.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, 255, barOutline.getWidth() / 2, barOutline.getHeight() / 2, rotation, scaleX, scaleY);
        SpineActor.render(pbg, skeleton.skeleton);
    }

    /**
     * Sets the shown value directly, with no easing, so the bar jumps to the current lives.
     */
    public void resetHealth() {
        this.displayedHealth = target.livesLeft;
    }

    public void updateHealth() {
        float lerpFactor = 0.1f;
        // Easing is 0.1 when lives are zero or full and 0.05 otherwise. For example, shown 3 with
        // lives 2 gives 2.95 after one call at 0.05, assuming the usual a + (b - a) * t.
        if (target.livesLeft <= 0 || target.livesLeft == target.maxLives) {
            lerpFactor = 0.1f;
        } else {
            lerpFactor = 0.05f;
        }
        this.displayedHealth = MathUtil.lerp(this.displayedHealth, this.target.livesLeft, lerpFactor);
        skeleton.update();
    }


}
