package app.core;

import game.SpriteActor;

/**
 * Selection callback interface.
 * Provides the function signatures for handling selection confirmation and cancellation.
 */
public interface SelectionCallback {

    /**
     * onConfirm and onCancel both receive the activated sprite and return a boolean to the caller.
     */
    boolean onConfirm(SpriteActor activatedSprite);

    boolean onCancel(SpriteActor activatedSprite);

}
