/*
 * Owns the 800x480 world and HUD orthographic cameras, both y-down and each inside a
 * StretchViewport, plus the CameraShake that moves the world camera. setZoom keeps a logical zoom
 * where larger values magnify. Without a shake it applies the reciprocal to the camera and
 * recomputes visibleArea; during a shake it only hands the value to the shake as strength.
 * startShake passes the stored zoom along as that strength.
 */
package game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameCamera {

    public float zoom;
    public float rotation;
    public StretchViewport viewport;
    public StretchViewport hudViewport;
    public Vector2 position;
    public CameraShake cameraShake;
    public OrthographicCamera camera;
    public OrthographicCamera hudCamera;
    public Rectangle visibleArea;
    public Batch batch;

    public GameCamera(Batch spriteBatch) {
        batch = spriteBatch;
        rotation = 0.0F;
        position = Vector2.Zero;
        camera = new OrthographicCamera(800.0F, 480.0F);
        camera.setToOrtho(true);

        hudCamera = new OrthographicCamera(800.0F, 480.0F);
        hudCamera.setToOrtho(true);

        viewport = new StretchViewport(800.0F, 480.0F, camera);
        hudViewport = new StretchViewport(800.0F, 480.0F, hudCamera);
        cameraShake = new CameraShake();
        visibleArea = new Rectangle();

        resetCamera();
        
    }

    /** Seconds since the previous frame (libGDX frame delta). */
    public float getDelta() {
        return com.badlogic.gdx.Gdx.graphics.getDeltaTime();
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {

        // An unchanged zoom returns early, so visibleArea is not recomputed.
        if (getZoom() == zoom) {
            return;
        }

        setCurrentZoom(zoom);
        if (CameraShake.shaking) {
            cameraShake.setStrength(zoom);
        } else {
            camera.zoom = 1 / zoom;
            camera.update(false);
            // visibleArea is the screen region seen after zoom, centred on the screen: zoom 2 with
            // screenWidth 800 gives camera.zoom 0.5, x = -(400 - 800) / 2 = 200 and width 400; a
            // zoom of 0 makes camera.zoom infinite.
            visibleArea.x = -(camera.zoom*GameManager.screenWidth - GameManager.screenWidth)/2;
            visibleArea.y = -(camera.zoom*GameManager.screenHeight - GameManager.screenHeight)/2;
            visibleArea.width = camera.zoom*GameManager.screenWidth;
            visibleArea.height = camera.zoom*GameManager.screenHeight;
        }
    }

    public void setCurrentZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Sets only the camera; neither the stored zoom nor visibleArea changes.
     */
    public void applyZoom(float zoom) {
        camera.zoom = 1 / zoom;
        camera.update(false);
    }

    public void zoomTo(float zoom) {
        setZoom(zoom);
    }

    public void startShake(int shakeEventHash, int shakeEventTotal, String idleAnimation) {
    	
        cameraShake.start(shakeEventHash, shakeEventTotal, camera, getZoom(), idleAnimation);
    }

    public void startShakeOnce(int shakeEventHash, String idleAnimation) {
        startShake(shakeEventHash, 1, idleAnimation);
    }

    public void resetCamera() {

        camera.translate(position);
        camera.rotate(rotation);
        camera.update(false);
        cameraShake.update(camera);
    }
}
