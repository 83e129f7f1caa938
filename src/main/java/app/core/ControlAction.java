/*
 * Binds each control action to an integer key code in its public code field; all() returns a new
 * array of all thirteen actions in declaration order.
 */
package app.core;

// key codes bound to each action
public enum ControlAction {
    MOVE_FORWARD(22), MOVE_BACKWARD(21),ACTION_UP(19),ACTION_DOWN(20),JUMP(51),WEAPON(7),NO_ACTION(9999),BOOST(47),STUNT(29),SELECT(23),Back(4),BUYNITROUS(38),FREEZETIME(39); public  int code; ControlAction(int code){ this.code = code; }
    public static ControlAction[] all(){
        return new ControlAction[]{MOVE_FORWARD,MOVE_BACKWARD, ACTION_UP,ACTION_DOWN, JUMP , WEAPON,NO_ACTION,BOOST,STUNT,SELECT,Back,BUYNITROUS,FREEZETIME};
    }
}
