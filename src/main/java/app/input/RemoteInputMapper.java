/*
 * Translates libGDX key codes into ControlAction codes and forwards them to GameApp on the render
 * thread, with the same shape as KeyboardInputMapper but three differences in the table. BACK
 * posts its onBackKey call instead of making it directly. The up and down remap during a race also
 * requires AppHub.currentScreen to be null. MENU gives BOOST while MEDIA_FAST_FORWARD gives STUNT,
 * and each press and release is mapped on its own from the state at that moment.
 */
package app.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import app.core.ControlAction;
import app.core.GameApp;

import app.download.AppHub;

import game.GameManager;

import app.game.GameScreen;

public class RemoteInputMapper extends InputHandler{

    public RemoteInputMapper() {
        mode = 1;
    }

    /**
     * Overrides InputHandler.onKeyDown without the annotation. BACK and unlisted keys leave action
     * at NO_ACTION, so only matched keys are posted below.
     */
    public void onKeyDown(final int keycode) {
        ControlAction action = ControlAction.NO_ACTION;
        switch (keycode) {
            case Input.Keys.BACK:
                // hideLoading runs at once while onBackKey is deferred. GameApp.instance.scene is
                // read when the runnable runs, so whichever scene is current at that moment gets
                // the call.
                GameManager.hideLoading();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (GameApp.instance.scene != null) {
                            GameApp.instance.scene.onBackKey();
                        }
                    }
                });
                break;

            // While racing (canvas index 200, screen state 400) the D-pad directions are remapped.
            case Input.Keys.DPAD_UP:
                // Up and down remap only while AppHub.currentScreen is null; when it is set,
                // DPAD_UP gives ACTION_UP even during a race.
                if (AppHub.currentScreen == null && GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.MOVE_BACKWARD;
                } else {
                    action = ControlAction.ACTION_UP;
                }
                break;

            case Input.Keys.DPAD_DOWN:
                if (AppHub.currentScreen == null && GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.MOVE_FORWARD;
                } else {
                    action = ControlAction.ACTION_DOWN;
                }
                break;

            case Input.Keys.DPAD_LEFT:
                // Left and right skip the AppHub test. With AppHub.currentScreen set during a
                // race, DPAD_LEFT therefore still gives ACTION_DOWN while DPAD_UP gives ACTION_UP.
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
                // Here MENU is BOOST and MEDIA_FAST_FORWARD is STUNT, the reverse of
                // KeyboardInputMapper.
                action = ControlAction.BOOST;
                break;

            case Input.Keys.MEDIA_PLAY_PAUSE:
                action = ControlAction.FREEZETIME;
                break;

            case Input.Keys.MEDIA_FAST_FORWARD:
                action = ControlAction.STUNT;
                break;

            case Input.Keys.MEDIA_REWIND:
                action = ControlAction.BUYNITROUS;
                break;
        }

        if (action.code != ControlAction.NO_ACTION.code) {
            // Copied because action is reassigned above and is not effectively final, which the
            // anonymous Runnable requires.
            ControlAction finalAction = action;
            // The action is resolved now but applied on the render thread. GameApp.instance is
            // checked when the runnable runs.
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
     * Uses the same table without BACK, with the AppHub and race tests read again at release.
     * DPAD_DOWN pressed in a race with AppHub.currentScreen null resolves to MOVE_FORWARD, but if
     * currentScreen is set before release, the release resolves to ACTION_DOWN.
     */
    @Override
    public void onKeyUp(int keycode) {
        ControlAction action = ControlAction.NO_ACTION;

        switch (keycode) {
            case Input.Keys.DPAD_UP:
                if (AppHub.currentScreen == null && GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
                    action = ControlAction.MOVE_BACKWARD;
                } else {
                    action = ControlAction.ACTION_UP;
                }
                break;

            case Input.Keys.DPAD_DOWN:
                if (AppHub.currentScreen == null && GameManager.currentCanvas != null && GameManager.currentCanvas.index == 200 && GameScreen.instance != null && GameScreen.instance.screenState == 400) {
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
                action = ControlAction.BOOST;
                break;

            case Input.Keys.MEDIA_PLAY_PAUSE:
                action = ControlAction.FREEZETIME;
                break;

            case Input.Keys.MEDIA_FAST_FORWARD:
                action = ControlAction.STUNT;
                break;

            case Input.Keys.MEDIA_REWIND:
                action = ControlAction.BUYNITROUS;
                break;
        }

        if (action.code != ControlAction.NO_ACTION.code) {
            ControlAction finalAction = action;
            // Posted the same way as the press, with GameApp.instance checked when the runnable
            // runs.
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
