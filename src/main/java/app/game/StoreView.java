/*
 * Shows the store: a centred background, popups drawn and updated by PopupManager, and a back
 * button near the top-left. A touch on the back button or onBack sets backPending, and the next
 * update plays a click and loads scene 201. Any other touch down goes to
 * PopupManager.handleTouchDown.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.iap3.PopupManager;
import game.GameManager;
import game.Point3;
import game.SceneNode;
import game.SpriteActor;

/**
 * Store screen that shows the popups over a background, with a back button.
 */
public class StoreView extends SceneNode {

    // Background image and back button image
    public Bitmap2 bgImage;
    public Bitmap2 backImage;
    // Other Image Assets
    public SpriteActor backButton;

    // Points to store backButton
    public Point3 backButtonPos;
    // If back was hit then on update go back
    public boolean backPending;

    public StoreView() {
        index = 215;
        // Assets must exist before any touch or render call reaches this view.
        loadAssets();
        onHide();
    }
    @Override
    public void onCreate() {

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {

        // Check if backbutton is hit
        if (backButton.containsPoint((int) x, (int) y)) {
            // Go Back
            backPending = true;
        }
        else PopupManager.handleTouchDown(x,y);
    }

    @Override
    public Object findEntry(int pointerId, int x, int y) {
        // Reports the back button as the entry under the point; otherwise the base class decides.
        if (backButton.containsPointF((int) x, (int) y)) {
            // Go Back
            return backButton;
        }
        return super.findEntry(pointerId,x,y);
    }

    @Override
    public void onClick(int x, int y) {

    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

    }

    @Override
    public Object getPayload() {
        return super.getPayload();
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        backPending = true;
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch batch) {

    }

    @Override
    public void renderForeground(PolygonSpriteBatch spriteBatch) {
        Bitmap2.clearScreen();
        // Float division centres the background exactly, with no truncation.
        Bitmap2.draw(spriteBatch,bgImage, GameManager.screenWidth / 2f - bgImage.getWidth() / 2f,
                GameManager.screenHeight / 2f - bgImage.getHeight() / 2f);
        // Popups are drawn before the back button, so the button stays visible above them.
        PopupManager.renderPopups(spriteBatch,true);
        backButton.renderDebug(spriteBatch);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStart(String data) {

    }

    @Override
    public void onWarning(String data) {

    }

    @Override
    public void update(float dt) {
        // On Update if backbutton was hit then continue
        if (backPending) {
            // Cleared before goBack, so one press loads the scene once.
            backPending = false;
            goBack();
        }
        // Popups keep updating every frame, after any back handling.
        PopupManager.update();
    }

    @Override
    public void onEvent(int code, String data) {

    }

    public final void goBack() {
        Game.playClickSound();
        // Uses Game.loadScene, where the other views call Game.requestScene.
        Game.loadScene(201);
    }

    public final void loadAssets(){
        // Loads Assets
        bgImage = new Bitmap2("Images/GUI/ViewDynamicIAP/bg.png",true);
        backImage = new Bitmap2("Images/GUI/back_button.png",true);
        backButtonPos=new Point3(GameManager.screenWidth*0.05f,GameManager.screenHeight * 0.05f);
        // The button sits at 6% and 8% of the screen; on a 1280x720 screen that is (76.8, 57.6).
        backButton = SpriteActor.createSingle(0,GameManager.screenWidth * 0.06f, GameManager.screenHeight * 0.08f, backImage);
    }
}
