/*
 * Shows a full-screen touch-to-continue prompt over the loading background. A touch down anywhere
 * plays a click and sets dismissed, and the next update turns that into a request for scene 201.
 * onResume disposes the images and drops their references.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import game.GameManager;
import game.SceneNode;

public class TouchPromptView extends SceneNode{

    public Bitmap2 bgImage;
    public Bitmap2 textImage;

    public boolean dismissed;

    public TouchPromptView(){
        this(null);
    }

    public TouchPromptView(SceneNode loadedParent) {
        index = 212;
        // Loaded once, from the path Game.getLoadingBackgroundPath returns.
        bgImage = new Bitmap2(Game.getLoadingBackgroundPath(), true);

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        Game.playClickSound();
        // Any pointer at any position counts; the scene change waits for update.
        dismissed = true;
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
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void renderForeground(PolygonSpriteBatch spriteBatch) {

        Bitmap2.drawAt(spriteBatch,bgImage, 0, 0);

        // Centres the text from its measured width; on a 1280-wide screen, text 300 pixels wide
        // starts at x 490.
        Game.gameplayStrokeFont.drawAt("Touch To Continue",spriteBatch,
                                    GameManager.screenWidth/2 - Game.gameplayStrokeFont.getWidth("Touch To Continue")/2,
                GameManager.screenHeight/2-Game.gameplayStrokeFont.getLineHeight()/2);

    }

    @Override
    public void onPause() {

    }

    @Override
    public void update(float dt) {
        if (dismissed){
            // Cleared first, so the scene is requested only once per touch.
            dismissed =false;
            // The touch continues to the menu.
            Game.requestScene(201);
        }
    }

    @Override
    public void onResume() {
        bgImage.dispose();
        bgImage = null;
        // textImage may be null, so it is checked before dispose.
        if (textImage != null) {
            textImage.dispose();
        }
        textImage =null;
    }

}
