/*
 * Base for a Spine-animated overlay scene with three phases, entry, idle and exit, whose animation
 * ids are the StringHash values in stateIds. setState starts the phase's animation. On each
 * update, when animator.update() returns true, onCount receives the animation id: entry switches
 * to looping idle, exit clears the StoreView overlay, and any other id goes to onStateChanged.
 * Touch input and event results are forwarded to the subclass's abstract handlers. animator and
 * playback are not set here, so subclasses must assign them before update or render run.
 */
package app.scene;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core.IteratorCursor;
import app.core.ObjectList;
import app.core.ResultListener;
import app.core.SpineActor;
import app.core.StringHash;

import app.game.HitboxTracker;

import game.GameManager;
import game.GameObject;
import game.Positionable;
import game.SkeletonHitTester;

import store.AbstractScreen;
import store.StoreManager;
import store.StoreView;

public abstract class AnimatedScene extends GameObject implements ResultListener{
    /**
     * Indexed by state number: 0 entry, 1 idle, 2 exit.
     */
    public int[] stateIds = new int[] {
            StringHash.of("entry"),
            StringHash.of("idle"),
            StringHash.of("exit")
    };

    /**
     * Static, so every scene shares one context and each constructor call replaces it, including
     * with null.
     */
    public static AbstractScreen context;
    public SpineActor animator;
    public int state;
    public int layer2 ;

    public ObjectList updater = new ObjectList();
    public SkeletonHitTester playback;

    public AnimatedScene( int layer2, AbstractScreen context) {
        this.layer2= layer2;
        AnimatedScene.context = context;
    }

    public abstract void onEvent(int eventId, float floatParam, String stringParam);
    public abstract void onStateChanged(int stateId);
    public abstract void onStateEntered(int stateId);
    public abstract void onUpdated();
    public abstract void drawContent(PolygonSpriteBatch batch);
    public abstract void handleTouchUp(int screenX, int screenY, int pointer);
    public abstract Object hitTest(int screenX, int screenY, int pointer);
    public abstract Object findTarget(int screenX, int screenY, int pointer);
    public abstract Object currentTarget();
    public abstract void handleTouchDown(int screenX, int screenY, int pointer);
    public abstract void handleTouchDragged(int screenX, int screenY, int pointer);

    private void playAnimation(int animId, boolean loop) {
        animator.setAnimation(animId, loop);
    }

    public void onTouchDown(int x, int y, int pointer) {
        handleTouchDown(x, y, pointer);
    }

    public void openBuyBox() {
        // Skips the buybox activation only when both conditions hold.
        if( StoreManager.getOwnedCount(40)==-1 && GameManager.soundOn)
            return;

        // The previously tracked hitboxes are handed to swapPending before clearing; case 2 of
        // setState later calls flushPending.
        HitboxTracker.swapPending(HitboxTracker.tracked);
        HitboxTracker.clearAll();
        HitboxTracker.collectSkeleton(playback, true);
        IteratorCursor it = HitboxTracker.getTracked().iterator();
        while (it.advance()) {
            Positionable active = (Positionable) it.getCurrent();
            // Hitboxes are matched by their string form, and only the first one equal to "buybox"
            // is activated.
            if (active.toString().equals("buybox")) {
                HitboxTracker.activate(active);
                break;
            }
        }
    }

    public void setState(int next) {
        // state is stored even for values outside 0 to 2, which then play no animation. onCount
        // never updates it, so after entry turns into idle, state still reads 0.
        state = next;
        switch (next) {
            case 0:
                playAnimation(stateIds[next], false);
                openBuyBox();
                break;
            case 1:
                playAnimation(stateIds[next], true);
                break;
            case 2:
                // Flushes pending hitboxes before the exit animation starts.
                HitboxTracker.flushPending();
                playAnimation(stateIds[next], false);
                break;
        }
    }

    public void update() {
        // The finished animation's id goes through onCount, which decides which animation follows.
        if (animator.update()) {
            onCount(animator.animationId);
        }
        playback.updateBounds();
        onUpdated();
    }

    @Override
    public void onCount(int id) {
        // Idle is looped, so a finished idle needs no follow-up; only exit removes the overlay.
        if (id == stateIds[0]) playAnimation(stateIds[1], true);
        else if (id == stateIds[1]) return;
        else if (id == stateIds[2]) StoreView.setOverlay(null);
        else onStateChanged(id);
    }

    @Override
    public void onResult(int eventId, float floatParam, String stringParam) {
        onEvent(eventId, floatParam, stringParam);
    }

    public void render(PolygonSpriteBatch batch) {
        SpineActor.render(batch, animator.skeleton);
        drawContent(batch);
    }

    public void onTouchUp(int screenX, int screenY, int pointer) {
        handleTouchUp(screenX, screenY, pointer);
    }

    public void onTouchDragged(int screenX, int screenY, int pointer) {
        handleTouchDragged(screenX, screenY, pointer);
    }
}
