/*
 * Translates libGDX key codes into ControlAction codes and forwards them to GameApp on the render
 * thread. onKeyDown and onKeyUp share one table. BACK is acted on directly at press, the four
 * D-pad directions are remapped during a race, and the centre, menu and media keys map to fixed
 * actions, while unlisted keys stay NO_ACTION and are dropped. Each call re-runs the race test, so
 * a press and its release are mapped independently.
 */
package app.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import app.core.ControlAction;
import app.core.GameApp;

import game.GameManager;

import app.game.GameScreen;

public class KeyboardInputMapper extends InputHandler {

    public KeyboardInputMapper() {
        mode = 1;
    }

    @Override
    public void onKeyDown(int keycode) {
        ControlAction action = ControlAction.NO_ACTION;

        switch (keycode) {
            case Input.Keys.BACK:
                // BACK acts on the calling thread: it hides the loading indicator and calls
                // onBackKey on the current scene if there is one. It leaves action at NO_ACTION,
                // so nothing is posted afterwards.
                GameManager.hideLoading();

                if (GameApp.instance.scene != null) {
                    GameApp.instance.scene.onBackKey();
                }
                break;

            // While racing (canvas index 200, screen state 400) the D-pad directions are remapped.
            case Input.Keys.DPAD_UP:
                // When all four conditions hold, up gives MOVE_BACKWARD, down MOVE_FORWARD, left
                // ACTION_DOWN and right ACTION_UP. Otherwise up and down give ACTION_UP and
                // ACTION_DOWN, and left and right give MOVE_BACKWARD and MOVE_FORWARD.
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.MOVE_BACKWARD;
                } else {
                    action = ControlAction.ACTION_UP;
                }
                break;

            case Input.Keys.DPAD_DOWN:
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.MOVE_FORWARD;
                } else {
                    action = ControlAction.ACTION_DOWN;
                }
                break;

            case Input.Keys.DPAD_LEFT:
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.ACTION_DOWN;
                } else {
                    action = ControlAction.MOVE_BACKWARD;
                }
                break;

            case Input.Keys.DPAD_RIGHT:
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.ACTION_UP;
                } else {
                    action = ControlAction.MOVE_FORWARD;
                }
                break;

            case Input.Keys.DPAD_CENTER:
                // DPAD_CENTER, MENU and the three media keys give the same action in every screen
                // state.
                action = ControlAction.SELECT;
                break;

            case Input.Keys.MENU:
                action = ControlAction.STUNT;
                break;

            case Input.Keys.MEDIA_PLAY_PAUSE:
                action = ControlAction.FREEZETIME;
                break;

            case Input.Keys.MEDIA_FAST_FORWARD:
                action = ControlAction.BOOST;
                break;

            case Input.Keys.MEDIA_REWIND:
                action = ControlAction.BUYNITROUS;
                break;
        }

        if (action.code != ControlAction.NO_ACTION.code) {
            // action is reassigned in the switch and so is not effectively final; the anonymous
            // Runnable can capture only this copy.
            ControlAction finalAction = action;
            // Deferred to the render thread with postRunnable. GameApp.instance is checked when
            // the runnable runs, not when it is posted.
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    if (GameApp.instance != null) {
                        GameApp.instance.keyUp(finalAction.code);
                    }
                }
            });
        }
    }

    /**
     * Uses the onKeyDown table without BACK, so releasing BACK does nothing. The race test is read
     * again here: DPAD_UP pressed during a race resolves to MOVE_BACKWARD, but if screenState has
     * left 400 by the time it is released, the release resolves to ACTION_UP.
     */
    @Override
    public void onKeyUp(int keycode) {
        ControlAction action = ControlAction.NO_ACTION;

        switch (keycode) {
            case Input.Keys.DPAD_UP:
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.MOVE_BACKWARD;
                } else {
                    action = ControlAction.ACTION_UP;
                }
                break;

            case Input.Keys.DPAD_DOWN:
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.MOVE_FORWARD;
                } else {
                    action = ControlAction.ACTION_DOWN;
                }
                break;

            case Input.Keys.DPAD_LEFT:
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.ACTION_DOWN;
                } else {
                    action = ControlAction.MOVE_BACKWARD;
                }
                break;

            case Input.Keys.DPAD_RIGHT:
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.ACTION_UP;
                } else {
                    action = ControlAction.MOVE_FORWARD;
                }
                break;

            case Input.Keys.DPAD_CENTER:
                action = ControlAction.SELECT;
                break;

            case Input.Keys.MENU:
                action = ControlAction.STUNT;
                break;

            case Input.Keys.MEDIA_PLAY_PAUSE:
                action = ControlAction.FREEZETIME;
                break;

            case Input.Keys.MEDIA_FAST_FORWARD:
                action = ControlAction.BOOST;
                break;

            case Input.Keys.MEDIA_REWIND:
                action = ControlAction.BUYNITROUS;
                break;
        }

        if (action.code != ControlAction.NO_ACTION.code) {
            ControlAction finalAction = action;
            // Posted the same way as the press, with GameApp.instance checked only when the
            // runnable runs.
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    if (GameApp.instance != null) {
                        GameApp.instance.keyDown(finalAction.code);
                    }
                }
            });
        }
    }
}
