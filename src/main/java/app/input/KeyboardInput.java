/*
 * Turns keyboard keys, plus the gamepad button codes, into ControlAction values and posts each
 * mapped action to the GameApp instance on the libGDX application thread. Letter keys M and S give
 * STUNT and BOOST alongside the Y and X buttons. ENTER shares button A's rule, which checks first
 * for an open AppHub screen and then for the current canvas. Apart from BACK and BUTTON_SELECT,
 * press and release resolve each key to the same action, provided the AppHub screen and canvas do
 * not change between the two events.
 */
package app.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;

import app.core.ControlAction;
import app.core.GameApp;

import game.SceneNode;
import game.GameManager;

import app.download.AppHub;

/**
 * Maps keyboard keys and controller buttons to control actions.
 */
public class KeyboardInput extends InputHandler {

    public KeyboardInput() {
        // Mode 2 marks this as the keyboard handler; the gamepad and controller handlers use 3 and
        // 4.
        mode = 2;
    }

    @Override
    public void onKeyDown(final int code) {
        ControlAction action = ControlAction.NO_ACTION;
        if(code == Keys.BACK || code == Keys.BUTTON_SELECT) {
            // Back keys hide the loading display and go straight to the scene's back handler; the
            // early return keeps them out of the posting step below.
            GameManager.hideLoading();
            GameManager scene = GameApp.instance.scene;
            if(scene != null) {
                scene.onBackKey();
            }
            return;
        } else if(code == Keys.BUTTON_B) {
            SceneNode canvas = GameManager.currentCanvas;
            if(canvas != null && canvas.index == 200) {
                action = ControlAction.SELECT;
            } else action = ControlAction.SELECT;
        }
        else if(code == Keys.M) action = ControlAction.STUNT;
        else if(code == Keys.S) action = ControlAction.BOOST;
        else if(code == Keys.BUTTON_X) action = ControlAction.BOOST;
        else if(code == Keys.BUTTON_Y) action = ControlAction.STUNT;
        else if(code == Keys.BUTTON_R1) action = ControlAction.FREEZETIME;
        else if(code == Keys.BUTTON_L1) action = ControlAction.BUYNITROUS;
        else if(code == Keys.ENTER || code == Keys.BUTTON_A) {
            // An open AppHub screen takes priority, so ENTER or A then always selects, even on
            // canvas 200. Without one, canvas index 200 gives STUNT, and no canvas or any other
            // index gives SELECT.
            if(AppHub.currentScreen != null) {
                action = ControlAction.SELECT;
            } else {
                SceneNode canvas = GameManager.currentCanvas;
                if(canvas != null && canvas.index == 200) {
                    action = ControlAction.STUNT;
                } else action = ControlAction.SELECT;
            }
        } else {
            // Only the four arrow codes are matched here; any other key leaves NO_ACTION and
            // nothing is posted.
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

        // The check is on numeric codes, so NO_ACTION never reaches the app; the copy into a final
        // local lets the anonymous runnable capture an action that was reassigned above.
        if(action.code != ControlAction.NO_ACTION.code) {
            final ControlAction resolved = action;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // GameApp.instance is read when the runnable runs, and a null instance drops
                    // the action.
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
        // Release uses the same key table as press but without the back keys, so releasing BACK or
        // BUTTON_SELECT resolves to NO_ACTION and posts nothing.
        ControlAction action = ControlAction.NO_ACTION;
        if(code == Keys.BUTTON_B) {
            SceneNode canvas = GameManager.currentCanvas;
            if(canvas != null && canvas.index == 200) {
                action = ControlAction.SELECT;
            } else action = ControlAction.SELECT;
        }
        else if(code == Keys.M) action = ControlAction.STUNT;
        else if(code == Keys.S) action = ControlAction.BOOST;
        else if(code == Keys.BUTTON_X) action = ControlAction.BOOST;
        else if(code == Keys.BUTTON_Y) action = ControlAction.STUNT;
        else if(code == Keys.BUTTON_R1) action = ControlAction.FREEZETIME;
        else if(code == Keys.BUTTON_L1) action = ControlAction.BUYNITROUS;
        else if(code == Keys.ENTER || code == Keys.BUTTON_A) {
            // On key up, canvas index 200 gives STUNT while no AppHub screen is open, and any other
            // case gives SELECT.
            SceneNode canvas = GameManager.currentCanvas;
            if(AppHub.currentScreen == null && canvas != null && canvas.index == 200) {
                action = ControlAction.STUNT;
            } else {
                action = ControlAction.SELECT;
            }
        } else {
            // As on press, only the four arrow codes map to movement here; every other unmatched
            // key stays NO_ACTION.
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

        // As on press, the mapped action is queued with postRunnable and delivered to GameApp on
        // the application thread, after this method has returned.
        if(action.code != ControlAction.NO_ACTION.code) {
            final ControlAction resolved = action;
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
