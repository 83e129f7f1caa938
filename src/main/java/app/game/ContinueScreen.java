/*
 * Acts as a pass-through scene that draws nothing and ignores all input. On its update it plays
 * the click sound, sets GameScreen.gameMode to 602, calls LevelSettings.setLevel(0, true) and
 * requests scene 200. Every other callback is empty.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import game.SceneNode;

public class ContinueScreen extends SceneNode {

    public ContinueScreen() {
    }

    @Override
    public void onCreate() {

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
    public void onTouchDown(int x, int y, int pointer) {

    }


    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch pbg) {
    }

    @Override
    public void renderForeground(PolygonSpriteBatch pbg) {

    }

    @Override
    public void update(float elapsedTime) {
        // Nothing guards this call, so every update that reaches this scene repeats the whole jump
        // sequence.
        goToNext();

    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onEvent(int eventId, String eventName) {

    }

    private void goToNext() {
        Game.playClickSound();
        // Mode and level are written before the scene request, so both are already in place when
        // requestScene(200) is issued.
        GameScreen.gameMode = 602;
        LevelSettings.setLevel(0, true);
        Game.requestScene(200);
    }

    @Override
    public void onClick(int x, int y) {

    }

}
