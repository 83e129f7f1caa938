/*
 * Converts gamepad key codes into ControlAction values and posts each mapped action to the GameApp
 * instance on the libGDX application thread. Press and release share most of the mapping, with Y
 * giving STUNT and X giving BOOST. Button A is decided differently on each: a press reads
 * GameScreen's screen state, a release reads HitboxTracker's pause flag. BACK and BUTTON_SELECT
 * are handled only on press, by hiding the loading display and passing a back press to the scene
 * without posting anything, and unmatched codes leave NO_ACTION and cause no post.
 */
package app.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import app.core.ControlAction;
import app.core.GameApp;

import game.SceneNode;
import game.GameManager;

import app.game.GameScreen;
import app.game.HitboxTracker;

/**
 * Maps gamepad buttons to control actions.
 */
public class GamepadInput extends InputHandler {

    public GamepadInput() {
        // Mode 3 distinguishes this handler from the keyboard (2) and controller (4) subclasses.
        mode = 3;
    }

    @Override
    public void onKeyDown(final int code) {
        ControlAction action = ControlAction.NO_ACTION;
        if(code == Keys.BACK || code == Keys.BUTTON_SELECT) {
            GameManager.hideLoading();
            // Only the scene is checked for null here; when it is absent the loading display is
            // still hidden and the event is still consumed by the return below.
            GameManager scene = GameApp.instance.scene;
            if(scene != null) {
                scene.onBackKey();
            }
            return;
        } else if(code == Keys.BUTTON_A) {
            SceneNode canvas = GameManager.currentCanvas;
            // On press, button A depends on GameScreen.instance.screenState rather than the pause
            // flag: with canvas index 200 and state 400 it gives STUNT, any other state gives
            // SELECT, and no canvas or another index gives SELECT.
            if(canvas != null && canvas.index == 200) {
                if(GameScreen.instance.screenState == 400) {
                    action = ControlAction.STUNT;
                } else {
                    action = ControlAction.SELECT;
                }
            } else action = ControlAction.SELECT;
        } else if(code == Keys.BUTTON_B) {
            SceneNode canvas = GameManager.currentCanvas;
            // Button B needs canvas index 200 and a paused HitboxTracker for STUNT; otherwise it
            // gives SELECT.
            if(canvas != null && canvas.index == 200 && HitboxTracker.isPaused()) {
                action = ControlAction.STUNT;
            } else action = ControlAction.SELECT;
        }
        else if(code == Keys.BUTTON_X) action = ControlAction.BOOST;
        else if(code == Keys.BUTTON_Y) action = ControlAction.STUNT;
        else if(code == Keys.BUTTON_R1) action = ControlAction.FREEZETIME;
        else if(code == Keys.BUTTON_L1) action = ControlAction.BUYNITROUS;
        else {
            switch (code) {
                case Keys.UP:
                    action = ControlAction.ACTION_UP;
                    break;
                case Keys.DOWN:
                    action = ControlAction.ACTION_DOWN;
                    break;
                case Keys.LEFT:
                    action = ControlAction.MOVE_BACKWARD;
                    break;
                case Keys.RIGHT:
                    action = ControlAction.MOVE_FORWARD;
                    break;
            }
        }

        // Actions are compared by code, so only a mapped key schedules a runnable; postRunnable
        // queues it for the application thread, and resolved is the final copy the anonymous class
        // captures.
        if(action.code != ControlAction.NO_ACTION.code) {
            final ControlAction resolved = action;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // GameApp.instance is read again when the runnable runs, and a null instance
                    // drops the action.
                    GameApp instance = GameApp.instance;
                    if(instance != null) {
                        instance.keyUp(resolved.code);
                    }
                }
            });
        }
    }

    @Override
    public void onKeyUp(final int code) {
        // The release mapping matches the press mapping except for button A and the absent back
        // handling, so releasing BACK or BUTTON_SELECT posts nothing.
        ControlAction action = ControlAction.NO_ACTION;
        if(code == Keys.BUTTON_A) {
            SceneNode canvas = GameManager.currentCanvas;
            // Here A follows the pause flag like B, so with canvas 200, screenState 400 and the
            // tracker not paused, a press resolves to STUNT but the release resolves to SELECT.
            if(canvas != null && canvas.index == 200 && HitboxTracker.isPaused()) {
                action = ControlAction.STUNT;
            } else {
                action = ControlAction.SELECT;
            }
        } else if(code == Keys.BUTTON_B) {
            SceneNode canvas = GameManager.currentCanvas;
            if(canvas != null && canvas.index == 200 && HitboxTracker.isPaused()) {
                action = ControlAction.STUNT;
            } else {
                action = ControlAction.SELECT;
            }
        }
        else if(code == Keys.BUTTON_X) action = ControlAction.BOOST;
        else if(code == Keys.BUTTON_Y) action = ControlAction.STUNT;
        else if(code == Keys.BUTTON_R1) action = ControlAction.FREEZETIME;
        else if(code == Keys.BUTTON_L1) action = ControlAction.BUYNITROUS;
        else {
            switch (code) {
                case Keys.UP:
                    action = ControlAction.ACTION_UP;
                    break;
                case Keys.DOWN:
                    action = ControlAction.ACTION_DOWN;
                    break;
                case Keys.LEFT:
                    action = ControlAction.MOVE_BACKWARD;
                    break;
                case Keys.RIGHT:
                    action = ControlAction.MOVE_FORWARD;
                    break;
            }
        }

        if(action.code != ControlAction.NO_ACTION.code) {
            final ControlAction resolved = action;
            // The final copy of the action lets the anonymous runnable capture it; the handoff to
            // GameApp happens later on the application thread, not during this call.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameApp instance = GameApp.instance;
                    if(instance != null) {
                        instance.keyDown(resolved.code);
                    }
                }
            });
        }
    }
}
