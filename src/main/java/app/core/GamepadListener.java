/*
 * Turns gamepad events into the same keyDown and keyUp calls the keyboard uses, passing each
 * ControlAction's code to GameApp. lastHorizontalAction and lastVerticalAction are shared by
 * sticks and D-pad, so a D-pad centre can release a stick press and the reverse, and disconnected
 * releases both. Each button action answers to several raw indices, and the select button
 * remembers what its press sent so its release matches. Every axis event first refreshes the
 * static controllerType, which decides how axes 2 to 4 are routed.
 */
package app.core;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;

import java.util.Iterator;

import app.game.GameScreen;
import game.GameManager;
import game.SceneNode;

// GamepadListener: Implements ControllerListener to handle physical gamepad input events.
// Maps controller buttons, analog axes and the D-pad to game actions. The axis layout
// depends on the controller type, guessed from the controller's name.
// Stateful: tracks the last horizontal and vertical actions so that a released stick
// or D-pad releases the action it last pressed.
public class GamepadListener implements ControllerListener {

    /**
     * Holds 1, 2 or 3, set from the controller name on every axis event; being static, the last
     * axis event from any controller decides the layout.
     */
    public static int controllerType;
    public GameApp game;
    public ControlAction lastHorizontalAction;
    public ControlAction lastVerticalAction;
    // Action sent by the last press of button 96 or 190, released by its buttonUp.
    private ControlAction lastSelectAction = ControlAction.NO_ACTION;

    public GamepadListener(GameApp game) {
        this.game = game;
        // NO_ACTION means nothing is held.
        lastHorizontalAction = lastVerticalAction = ControlAction.NO_ACTION;
        log("const ");
    }

    // Logging hook; does nothing.
    public static void log(String controllerEvent) {}

    @Override
    public boolean accelerometerMoved (Controller controller, int accelerometerIndex, Vector3 value) {
        return false;
    }

    // --- controllerListener impl ---

    @Override
    public boolean axisMoved (Controller controller, int axisIndex, float value) {
        log("#" + getControllerIndex(controller) + ", axis " + axisIndex + ": " + value);
        GameApp.instance.platform.isConnected();
        // Checked in order on the lowercased name: a name with xbox is type 1 even if it also
        // contains ps or usb; station, ps or usb gives type 3; anything else type 2. ps is a plain
        // substring, so any name containing those letters is type 3.
        if (controller.getName().toLowerCase().contains("xbox")) {
            controllerType = 1;
        }
        else if (controller.getName().toLowerCase().contains("station") || controller.getName().toLowerCase().contains("ps") || controller.getName().toLowerCase().contains("usb")) {
            controllerType = 3;
        }
        else {
            controllerType = 2;
        }
        // Axes 0 and 1 are always horizontal and vertical. Axis 2 is ignored for type 1, vertical
        // for type 3 and horizontal for type 2; axis 3 is horizontal for types 1 and 3 and
        // vertical for type 2; axis 4 is vertical for type 1 only. Other axes fall through to
        // return false.
        switch(axisIndex){
            case 0: // X axis
                return handleHorizontalAxis(value);
            case 1: // Y axis
                return handleVerticalAxis(value);
            case 2:
                if(controllerType == 1){
                    return false;
                }
                else if(controllerType == 3){
                    return handleVerticalAxis(value);
                }
                else{
                    return handleHorizontalAxis(value);
                }
            case 3:
                if(controllerType == 1){
                    return handleHorizontalAxis(value);
                }
                else if(controllerType == 3){
                    return handleHorizontalAxis(value);
                }
                else{
                    return handleVerticalAxis(value);
                }
            case 4:
            	if(controllerType == 1){
                    return handleVerticalAxis(value);
            	}
        }
        return false;
    }

    // Handles event for horizontal axis
    private boolean handleHorizontalAxis(float value){
        ControlAction action;
        boolean keyPressed = false;
        if(Math.abs(value) > 0.4f){
            action = value > 0 ? ControlAction.MOVE_FORWARD : ControlAction.MOVE_BACKWARD;
        }
        else{
            // joyStick released
            action = ControlAction.NO_ACTION;
        }
        if(Math.abs(value) < 0.4f){
            // joyStick released
            if(lastHorizontalAction != ControlAction.NO_ACTION){
                // release the last horizontal action
                game.keyUp(lastHorizontalAction.code);
                lastHorizontalAction = ControlAction.NO_ACTION;
                keyPressed = true;
            }
            return keyPressed;
        }

        if(action != ControlAction.NO_ACTION){
            if(lastHorizontalAction != ControlAction.NO_ACTION && lastHorizontalAction != action)
                game.keyUp(lastHorizontalAction.code);
            game.keyDown(action.code);
            lastHorizontalAction = action;
            return true;
        }
        return false;
    }

    // Handles event for vertical axis
    private boolean handleVerticalAxis(float value){
        ControlAction action;
        boolean keyPressed = false;
        if(Math.abs(value) > 0.9f){
            action = value < 0 ? ControlAction.ACTION_UP : ControlAction.ACTION_DOWN;
        }
        else{
            // joyStick released
            action = ControlAction.NO_ACTION;
        }
        if(Math.abs(value) < 0.9f){
            // joyStick released
            if(lastVerticalAction != ControlAction.NO_ACTION){
                // release the last vertical action
                game.keyUp(lastVerticalAction.code);
                lastVerticalAction = ControlAction.NO_ACTION;
                keyPressed = true;
            }
            return keyPressed;
        }

        if(action != ControlAction.NO_ACTION){
            if(lastVerticalAction != ControlAction.NO_ACTION && lastVerticalAction != action)
                game.keyUp(lastVerticalAction.code);
            game.keyDown(action.code);
            lastVerticalAction = action;
            return true;
        }
        return false;
    }

    @Override
    public boolean buttonDown (Controller controller, int buttonIndex) {
        log("#" + getControllerIndex(controller) + ", button " + buttonIndex + " down");
        GameApp.instance.platform.isConnected();
        ControlAction action = ControlAction.NO_ACTION;
        switch(buttonIndex){
            case 1:
            case 97:
            case 189:
                action = ControlAction.FREEZETIME;
                break;
            case 2:
            case 99:
            case 191:
                action = ControlAction.STUNT;
                break;
            case 3:
            case 100:
            case 188:
                action = ControlAction.BUYNITROUS;
                break;
            case 6:
            case 109:
            case 197:
                action = ControlAction.Back;
                break;
            // BOOST only when a canvas is current with index 200, screenState is 400 and paused2
            // is clear; otherwise SELECT. The action is remembered so that buttonUp releases the
            // same action this press sent.
            case 96:
            case 190:
                SceneNode current = GameManager.currentCanvas;
                // GameScreen.instance is read only when a canvas is current with index 200, since
                // && stops at the first false test.
                if (current != null && current.index == 200 && GameScreen.instance.screenState == 400 && !GameScreen.paused2) {
                    action = ControlAction.BOOST;
                }
                else{
                    action = ControlAction.SELECT;
                }
                lastSelectAction = action;
                break;
            case 196:
                action = ControlAction.SELECT;
                break;
        }
        // Now process the action
        if (action.code != ControlAction.NO_ACTION.code) {
            game.keyDown(action.code);
            return true;
        }
        return false;
    }

    @Override
    public boolean buttonUp (Controller controller, int buttonCode) {
        String logStr = "#" + getControllerIndex(controller) + ", button " + buttonCode + " up";
        log(logStr);
        GameApp.instance.platform.isConnected();
        ControlAction action = ControlAction.NO_ACTION;
        switch(buttonCode){
            case 1:
            case 97:
            case 189:
                action = ControlAction.FREEZETIME;
                break;
            case 2:
            case 99:
            case 191:
                action = ControlAction.STUNT;
                break;
            case 3:
            case 100:
            case 188:
                action = ControlAction.BUYNITROUS;
                break;
            case 6:
            case 109:
            case 197:
                action = ControlAction.Back;
                break;
            case 96:
            case 190:
                SceneNode current = GameManager.currentCanvas;
                if (lastSelectAction != ControlAction.NO_ACTION) {
                    action = lastSelectAction;
                    lastSelectAction = ControlAction.NO_ACTION;
                }
                else if (current != null && current.index == 200 && GameScreen.instance.screenState == 400 && !GameScreen.paused2) {
                    action = ControlAction.BOOST;
                }
                else{
                    action = ControlAction.SELECT;
                }
                break;
            case 196:
                action = ControlAction.SELECT;
                break;
        }
        // Now process the action
        if (action.code != ControlAction.NO_ACTION.code) {
            game.keyUp(action.code);
            return true;
        }
        return false;
    }

    @Override
    public boolean povMoved (Controller controller, int povIndex, PovDirection value) {
        log("#" + getControllerIndex(controller) + ", pov " + povIndex + ": " + value);
        GameApp.instance.platform.isConnected();
        ControlAction action = ControlAction.NO_ACTION;
        switch(value){
            // One centre event releases both remembered actions, horizontal first.
            case center:
                boolean released = false;
                if (lastHorizontalAction != ControlAction.NO_ACTION) {
                    game.keyUp(lastHorizontalAction.code);
                    lastHorizontalAction = ControlAction.NO_ACTION;
                    released = true;
                }
                if(lastVerticalAction != ControlAction.NO_ACTION){
                    game.keyUp(lastVerticalAction.code);
                    lastVerticalAction = ControlAction.NO_ACTION;
                    released = true;
                }
                return released;
            case north:
                action = ControlAction.ACTION_UP;
                break;
            case south:
                action = ControlAction.ACTION_DOWN;
                break;
            case east:
                action = ControlAction.MOVE_FORWARD;
                break;
            case west:
                action = ControlAction.MOVE_BACKWARD;
                break;
        }
        // now process the action
        if (action != ControlAction.NO_ACTION) {
            // Recording the direction by axis lets a later centre event or stick release know what
            // to release.
            if(action == ControlAction.ACTION_UP || action == ControlAction.ACTION_DOWN){
                lastVerticalAction = action;
            }
            else{
            lastHorizontalAction = action;
            }
            game.keyDown(action.code);
            return true;
        }
        return false;
    }

    @Override
    public void connected (Controller controller) {
        Iterator<Controller> iterator= Controllers.getControllers().iterator();
                while (iterator.hasNext()) {
                        Controller currentController= iterator.next();
                }
    }

    public int getControllerIndex (Controller controller) {
        // Compares by identity, not equals; a controller missing from the list gives -1.
        return Controllers.getControllers().indexOf(controller, true);
    }

    @Override
    public void disconnected (Controller controller) {
        // Clearing the flag lets GameApp.update register the listener again once a connection or
        // controller is reported. Held stick or D-pad actions are released so nothing stays
        // pressed after the pad goes away.
        GameApp.controllersListening = false;
        if (lastHorizontalAction != ControlAction.NO_ACTION) {
            game.keyUp(lastHorizontalAction.code);
            lastHorizontalAction = ControlAction.NO_ACTION;
        }
        if (lastVerticalAction != ControlAction.NO_ACTION) {
            game.keyUp(lastVerticalAction.code);
            lastVerticalAction = ControlAction.NO_ACTION;
        }
        Iterator<Controller> iterator= Controllers.getControllers().iterator();
        while (iterator.hasNext()) {
            Controller currentController= iterator.next();
        }
        int controllerCount = Controllers.getControllers().size;
    }

    @Override
    public boolean xSliderMoved (Controller controller, int sliderIndex, boolean value) {
        // Slider events are only logged and never handled.
        log("#" + getControllerIndex(controller) + ", x slider " + sliderIndex + ": " + value);
        return false;
    }

    @Override
    public boolean ySliderMoved (Controller controller, int sliderIndex, boolean value) {
        log("#" + getControllerIndex(controller) + ", y slider " + sliderIndex + ": " + value);
        return false;
    }

}
