/*
 * Draws and animates one dialog button; its SpriteActor supplies the position, size and hit area.
 * Animation advances inside draw(), so it moves once per drawn frame. press() starts a fade-out,
 * and after 10 more frames draw() fires onSelect and removes the owning dialog from the current
 * canvas.
 */
package game;

import app.core.GameApp;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class MenuButton implements Positionable {
	public int index;
	public SpriteActor dialogButton;
	public WrappedLabel label;
	public NinePatchDrawable background;
	public float offsetY = 0;
	public float velocityY = 0;
	/**
	 * Starts at 0 and rises 15 per frame until 255, but only while the button is not pressed.
	 */
	public int alpha;
	public boolean pressed = false;
	public int frames = 0;
	public float scale = 1f;
	public Color tint;
	public ChoiceDialog owner;

	public MenuButton(int index, String text, SpriteActor dialogButton, NinePatchDrawable drawable, ChoiceDialog main) {
		tint = new Color(Color.WHITE);
		this.index = index;
		this.dialogButton = dialogButton;
		background = drawable;
		label = new WrappedLabel(UiAssets.dialogFont, dialogButton.width2, text, 1, 1, 1.2f, 5, null, null);
		owner = main;
	}

	/**
	 * Moves offsetY toward 1 and velocityY toward -1 by constant steps; they are used as the
	 * background's X and Y scale factors.
	 */
	private void advanceAnimation() {
		if (offsetY < 1f) {
			offsetY += MathUtil.lerp(0.0f, 0.95f, 0.09f);
		}

		if (velocityY > -1f) {
			velocityY += MathUtil.lerp(0.0f, -0.95f, 0.09f);
		}

		if (alpha < 255) {
			if (!pressed) {
				alpha += 15;
			}
		}
	}

	public void draw(PolygonSpriteBatch b) {
		advanceAnimation();

		if (pressed) {
			// After a press, each frame adds one to the counter and takes 15 from alpha, so by
			// frame 10 alpha has dropped by 150.
			frames++;
			alpha -= 15;
		}
		if (frames == 10) {
			frames = 0;
			onSelect();
			// Assumes a current canvas exists when the fade-out finishes.
			GameManager.currentCanvas.removeChild(owner);
		}

		tint.a = alpha / 255f;
		// The batch color is saved and restored so the tint does not carry over to later draws.
		float previousColor = b.getPackedColor();
		b.setColor(tint);
		// The rectangle is centered on the actor's position and scaled about its center by offsetY
		// and velocityY.
		background.draw(b, dialogButton.getPosX() - (dialogButton.width2 / 2),
				dialogButton.getPosY() - (dialogButton.height2 / 2), dialogButton.width2 / 2, dialogButton.height2 / 2,
				dialogButton.width2, dialogButton.height2, offsetY, velocityY, 0);
		b.setPackedColor(previousColor);
		label.drawGlyphs(b, dialogButton.getPosX(), dialogButton.getPosY(), scale, 255, 255, 255, alpha);
	}

	public final void onSelect() {
		// A task at this button's index takes priority; otherwise the scene gets the dialog index
		// and this button index.
		if (owner.choices != null && owner.choices[index] != null) {
			owner.choices[index].execute();
		} else {
			GameApp.instance.scene.onUserSelection(owner.index, index);
		}
	}

	public void press() {
		pressed = true;
		// Sets the scales past 1 and -1, so advanceAnimation no longer changes them.
		offsetY = 1.2f;
		velocityY = -1.2f;
	}

	@Override
	public float getTop() {
		return dialogButton.getPosY();
	}

	@Override
	public void setRotation(float r) {
		// The value sets the glyph scale used when drawing the label.
		scale = r;
	}

	@Override
	public void setVisible(boolean b) {
		scale = 1f;
	}

	@Override
	public float getRight() {
		return dialogButton.getPosX();
	}

	@Override
	public boolean isVisible() {
		return false;
	}

}
