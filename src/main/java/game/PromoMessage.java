/*
 * A singleton overlay that draws a text actor off desktop while promo is enabled. Touching the
 * label toggles a dragging mode that frames a fixed 760 × 440 area. The touch handlers follow one
 * pointer's movement, and update() adds the last deltas to scrollX and scrollY.
 */
package game;

import app.core.Bitmap2;
import app.core.PlatformService;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import promo.PromoAnimationManager;

public class PromoMessage {
	public static PromoMessage instance;

	/**
	 * Static, so it is shared across instances. It is only created when Bitmap2.font exists, yet
	 * render and onTouchDown dereference it.
	 */
	public static SpriteActor promoLabel;
	public int touchPointer;
	public float lastY;
	public float deltaY;
	public float scrollY;
	public float lastX;
	public float deltaX;
	public float scrollX;
	
	
	public boolean dragging;

	public PromoMessage() {
		if (Bitmap2.font != null) {
			String st = "PromoErrorMsg";
			// The label is placed at 80% of the screen width and 10% of its height, sized to the
			// text width and the line height plus 10.
			promoLabel = SpriteActor.createText(1, st, (int) (GameManager.screenWidth * 0.8f),
					(int) (GameManager.screenHeight * 0.1f), Bitmap2.font.getWidth(st), Bitmap2.font.getLineHeight()+10);
		}
		scrollY = GameManager.screenHeight * 0.2f;
		scrollX = GameManager.screenWidth * 0.6f;
	}

	public static PromoMessage getInstance() {
		if (instance == null) {
			instance = new PromoMessage();
		}
		return instance;
	}

	public void renderBackground(PolygonSpriteBatch batch, float delta) {
		

	}

	public void render(PolygonSpriteBatch b) {
		if (!PromoAnimationManager.promoEnabled) {
			return;
		}
		if (!PlatformService.isDesktop()) {
			if (PromoAnimationManager.promoEnabled) {
				promoLabel.renderDebug(b);
				if (dragging) {
					// A translucent fill at alpha 100, then four opaque 5-pixel strips as a
					// border, at fixed coordinates independent of the screen size.
					Bitmap2.drawRectAlpha(b, 20, 20, 760, 440, 57, 69, 49, 100);
					Bitmap2.drawRectAlpha(b, 15, 15, 5, 450, 57, 69, 49, 255);
					Bitmap2.drawRectAlpha(b, 775, 15, 5, 450, 57, 69, 49, 255);
					Bitmap2.drawRectAlpha(b, 15, 15, 760, 5, 57, 69, 49, 255);
					Bitmap2.drawRectAlpha(b, 15, 460, 760, 5, 57, 69, 49, 255);
				}
			}
		}
	}

	public void onDrag(int pointer, int x, int y) {
		// Only the pointer adopted in onTouchDown updates the deltas.
		if (touchPointer != pointer) {
			return;
		}
		deltaY = y - lastY;
		lastY = y;
		deltaX = x - lastX;
		lastX = x;
	}

	public void onTouchDown(int pointer, int x, int y) {
		if (!PromoAnimationManager.promoEnabled) {
			return;
		}
		if (promoLabel.containsPoint(x, y)) {
			// A touch on the label toggles dragging; the touching pointer is adopted whether or
			// not it hit the label.
			if (dragging) {
				dragging = false;
			} else {
				dragging = true;
			}
		}
		touchPointer = pointer;
		lastY = y;
		deltaY = 0;
		lastX = x;
		deltaX = 0;
	}

	public void onTouchUp(int pointer, int x, int y) {
		if (!PromoAnimationManager.promoEnabled) {
			return;
		}
		deltaY = 0;
		deltaX = 0;
		// Pointer ids are not negative, so after this no drag event matches until the next touch
		// down.
		touchPointer = -99;
		
	}

	public void update() {

		// The deltas are not cleared here, so the last drag delta is added on every update until
		// the next drag, touch down or touch up.
		scrollY += deltaY * 1.0f;
		scrollX += deltaX * 1.0f;
	}
}
