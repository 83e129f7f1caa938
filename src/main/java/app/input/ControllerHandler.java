/*
 * Turns libGDX controller events into key presses on a swappable InputHandler held in the static
 * activeMapper. Buttons pass their index straight through. Stick axes 0 and 1 and the POV hat
 * become ControlAction codes, with lastHorizontalAction and lastVerticalAction recording the held
 * direction so that a return to centre can send its key-up. selectMapper swaps activeMapper based
 * on substrings of the controller name, getInstance lazily builds the shared listener, and reset
 * clears both statics.
 */
package app.input;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;

import app.core.ControlAction;
import app.core.GameApp;

public class ControllerHandler implements ControllerListener {
    public static ControllerHandler instance;
    public static InputHandler activeMapper;

    /**
     * Both axes must lie strictly inside ±0.2: (0.1, -0.15) counts as centred and (0.3, 0) does
     * not.
     */
    public static boolean isNearCenter(float x, float y) {
        return Math.abs(x) < 0.2f && Math.abs(y) < 0.2f;
    }

    public static void reset(){
        instance = null;
        activeMapper = null;
    }

    /**
     * A name equal, ignoring case, to the current mapper's name returns early and keeps that
     * mapper. Mad Catz, Logitech and Xbox names switch only once the stick is off centre, and a
     * name containing "remote" switches at once. Any other name tries platform.isKeyDown(index)
     * before the fallback. When no branch assigns, activeMapper keeps its value, which is null
     * after reset.
     */
    public static void selectMapper(String controllerName, int index, float x, float y) {
        String name =  controllerName.toLowerCase();

        if (activeMapper != null &&  name.equalsIgnoreCase(activeMapper.name)) return;

        if (name.toLowerCase().contains("madcatz") || name.toLowerCase().contains("mad catz")) {
            if(!isNearCenter(x,y)) {
                activeMapper = new KeyboardInput();
                activeMapper.name = name;
            }
        } else if (name.toLowerCase().contains("logitech")) {
            if(!isNearCenter(x,y)) {
                activeMapper = new ControllerInput();
                activeMapper.name = name;
            }
        } else if (name.toLowerCase().contains("xbox")) {
            if(!isNearCenter(x,y)) {
                activeMapper = new GamepadInput();
                activeMapper.name = name;
            }
        } else if (name.toLowerCase().contains("remote")) {
            activeMapper = new RemoteInputMapper();
            activeMapper.name = name;
        } else {
            if (GameApp.instance != null && GameApp.instance.platform.isKeyDown(index)) {
                activeMapper = new KeyboardInputMapper();
                activeMapper.name = name;
            } else {
                // A gamepad's button (a key event, sent at 0,0) picks KeyboardInput as its stick does.
                if(!isNearCenter(x,y) || (index & android.view.InputDevice.SOURCE_GAMEPAD) == android.view.InputDevice.SOURCE_GAMEPAD) {
                    activeMapper = new KeyboardInput();
                    activeMapper.name = name;
                }
            }


        }


    }


    /**
     * The first call builds the listener, and its constructor replaces whatever activeMapper held
     * with a new KeyboardInput.
     */
    public static ControllerHandler getInstance() {
        if (instance == null)
            instance = new ControllerHandler();
        return instance;
    }

    public ControllerHandler() {
        activeMapper =  new KeyboardInput();
    }

    @Override
    public boolean accelerometerMoved(Controller controller, int accIndex, Vector3 value) {
        return false;
    }

    @Override
    public boolean axisMoved(Controller controller, int axisIndex, float value) {
        try {
            System.out.println("Controller>>>>>>>>>>> Controller axis moved");
            // Axes 0 and 1 return their handler's result; other axes and any Throwable fall
            // through to true.
            if (axisIndex == 0) return handleXAxis(value);
            if (axisIndex == 1) return handleYAxis(value);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return true;
    }



    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        System.out.println("Controller>>>>>>>>>>> Controller buttonDown");
        // The raw button index goes to the mapper untranslated.
        activeMapper.onKeyDown(buttonIndex);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonIndex) {
        System.out.println("Controller>>>>>>>>>>> Controller button up");
        activeMapper.onKeyUp(buttonIndex);
        return false;
    }



    @Override
    public void connected(Controller controller) {
        System.out.println("Controller>>>>>>>>>>> Controller connected");
    }

    @Override
    public void disconnected(Controller controller) {
        System.out.println("Controller>>>>>>>>>>> Controller disconnected");
    }

    /**
     * Shared by the stick handlers and povMoved, so a direction pressed on the hat can be released
     * by the stick returning to centre, and the reverse.
     */
    public ControlAction lastHorizontalAction = ControlAction.NO_ACTION;
    public ControlAction lastVerticalAction = ControlAction.NO_ACTION;

    /**
     * Beyond ±0.4, a positive value presses MOVE_FORWARD and a negative one MOVE_BACKWARD,
     * releasing a different held direction first. So 0.8 then -0.8 sends key-up MOVE_FORWARD then
     * key-down MOVE_BACKWARD, while 0.5 then 0.7 sends MOVE_FORWARD key-down twice with no key-up
     * between. Returns true when a key event was sent or an exception was caught.
     */
    public final boolean handleXAxis(float value) {
        try {
            ControlAction action = ControlAction.NO_ACTION;

            if (Math.abs(value) > 0.4f) {
                action = (value > 0)
                    ? ControlAction.MOVE_FORWARD     // Right
                    : ControlAction.MOVE_BACKWARD;               // Left
            }

            // A value of exactly ±0.4, or NaN, passes neither test, so nothing is sent and false
            // is returned.
            if (Math.abs(value) < 0.4f) {
                if (lastHorizontalAction != ControlAction.NO_ACTION) {
                    activeMapper.onKeyUp(lastHorizontalAction.code);
                    lastHorizontalAction = ControlAction.NO_ACTION;
                    return true;
                }
                return false;
            }

            if (action != ControlAction.NO_ACTION) {
                if (lastHorizontalAction != ControlAction.NO_ACTION && lastHorizontalAction != action)
                    activeMapper.onKeyUp(lastHorizontalAction.code);
                activeMapper.onKeyDown(action.code);
                lastHorizontalAction = action;
                return true;
            }
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Mirrors handleXAxis on lastVerticalAction with the sign inverted: beyond ±0.4, a negative
     * value presses ACTION_UP and a positive one ACTION_DOWN.
     */
    public final boolean handleYAxis(float value) {
        try {
            ControlAction action = ControlAction.NO_ACTION;

            if (Math.abs(value) > 0.4f) {
                action = (value < 0)
                    ? ControlAction.ACTION_UP            // Up
                    : ControlAction.ACTION_DOWN;                 // Down
            }

            if (Math.abs(value) < 0.4f) {
                if (lastVerticalAction != ControlAction.NO_ACTION) {
                    activeMapper.onKeyUp(lastVerticalAction.code);
                    lastVerticalAction = ControlAction.NO_ACTION;
                    return true;
                }
                return false;
            }

            if (action != ControlAction.NO_ACTION) {
                if (lastVerticalAction != ControlAction.NO_ACTION && lastVerticalAction != action)
                    activeMapper.onKeyUp(lastVerticalAction.code);
                activeMapper.onKeyDown(action.code);
                lastVerticalAction = action;
                return true;
            }
            return false;
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }


    @Override
    public boolean povMoved(Controller controller, int povIndex, PovDirection value) {
        try {
            System.out.println("Controller>>>>>>>>>>> Controller povMovved");
            ControlAction action = ControlAction.NO_ACTION;

            switch (value) {
                // Centre releases a held horizontal action and returns, so a held vertical action
                // needs a second centre event. After north then east, the first centre sends
                // key-up MOVE_FORWARD and the next sends key-up ACTION_UP.
                case center:
                    if (lastHorizontalAction != ControlAction.NO_ACTION) {
                        activeMapper.onKeyUp(lastHorizontalAction.code);
                        lastHorizontalAction = ControlAction.NO_ACTION;
                        return true;
                    }
                    if (lastVerticalAction != ControlAction.NO_ACTION) {
                        activeMapper.onKeyUp(lastVerticalAction.code);
                        lastVerticalAction = ControlAction.NO_ACTION;
                        return true;
                    }
                    break;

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

            // A new direction presses its key and records it without releasing the previous one.
            // Diagonal values such as northEast match no case, so nothing is sent, and every event
            // returns true.
            if (action != ControlAction.NO_ACTION) {
                if (action == ControlAction.ACTION_UP || action == ControlAction.ACTION_DOWN)
                    lastVerticalAction = action;
                else
                    lastHorizontalAction = action;

                activeMapper.onKeyDown(action.code);

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return true;
    }


    @Override
    public boolean xSliderMoved(Controller controller, int sliderIndex, boolean value) {
        System.out.println("Controller>>>>>>>>>>> Controller xslidermoved");

        return false;
    }

    @Override
    public boolean ySliderMoved(Controller controller, int sliderIndex, boolean value) {
        System.out.println("Controller>>>>>>>>>>> Controller yslidemmoved");
        return false;
    }
}
