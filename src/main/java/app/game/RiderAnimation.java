package app.game;

import app.core.SpineActor;
import game.GameObject;
import game.SpineAction;

/**
 * The rider's Spine animation: a SpineAction under the names Rider uses. current mirrors rows
 * (the playing animation id), spine is the marker actor, play = setCell, height/width =
 * getRows/getCols, update = reset (pose the skeleton and advance it one frame).
 */
public class RiderAnimation extends SpineAction {
    public int current;
    public SpineActor spine;

    public RiderAnimation(GameObject owner, SpineActor actor) {
        super(owner, actor);
        this.spine = actor;
        // GameObject.animation is what IntRect and other shared code read.
        owner.animation = this;
    }

    @Override
    public void setCell(int state, boolean force, int mode) {
        super.setCell(state, force, mode);
        this.current = this.rows;
    }

    public void play(int state, boolean force, int mode) {
        setCell(state, force, mode);
    }

    public int height() {
        return getRows();
    }

    public int width() {
        return getCols();
    }

    public void update() {
        reset();
    }
}
