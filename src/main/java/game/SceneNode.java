/*
 * Abstract base for scene nodes that receive lifecycle, touch, key and resize callbacks and draw
 * in two passes, background then foreground, on a PolygonSpriteBatch. Subclasses must implement
 * the core callbacks, while optional hooks such as onHide, onEvent and onResize do nothing by
 * default. Each node holds child nodes in children, which addChild and removeChild maintain.
 */
package game;

import app.core.ObjectList;
import app.event.InputHandler;
import app.game.HitboxTracker;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.iap3.PopupManager;

public abstract class SceneNode implements InputHandler {
    public ObjectList children = new ObjectList();

    public int index;



    public abstract void onCreate();

    public abstract void onTouchDown(int x, int y, int pointer);

    public abstract void onTouchUp(int x, int y, int pointer);

    public abstract void onTouchDragged(int x, int y, int pointer);

    public abstract void onPause();

    public abstract void update(float deltaTime);

    public abstract void onResume();

    public abstract void onClick(int x, int y);

    public abstract void onBack();

    public abstract void renderBackground(PolygonSpriteBatch batch);

    public abstract void renderForeground(PolygonSpriteBatch batch);

    /**
     * The default returns null for any coordinates and button.
     */
    public Object findEntry(int x, int y, int button) {
        return null;
    }

    public Object findAlternate(int x, int y, int button) {
        return null;
    }

    public void setActive(boolean active) {
    }

    public void onHide() {
    }

    public void onEvent(int event, String message) {
    }

    public void onStart(String sceneName) {
    }

    public void onWarning(String warningType) {
    }

    public void addChild(SceneNode child) {
        this.children.add(child);
    }

    public void removeChild(SceneNode child) {
          this.children.remove(child);
    }



    /**
     * By default a node is never finished, has priority -1, carries no payload and has depth -1,
     * until a subclass overrides these.
     */
    public boolean isFinished(){return  false;}

    public int getPriority() { return -1; }

    public Object getPayload() {
        return null;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes affect this node's children.
     */
    public ObjectList getChildren(){ return  this.children;}

    public int getDepth() {
        return -1;
    }

    public abstract void onKeyDown(int keyCode);

    public abstract void onKeyUp(int keyCode);

    public void onResize(int width, int height) {
    }

    public void logMessage(String command) {
        // Forwards the command only while HitboxTracker is not paused and GameManager.ready is false;
        // otherwise it is dropped.
        if (!HitboxTracker.isPaused()&& !GameManager.ready) {
            PopupManager.applyInput(command);
        }
    }

}
