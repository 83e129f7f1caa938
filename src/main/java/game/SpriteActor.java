/*
 * A positioned display element whose type code selects its behaviour: 0 is an invisible hit area,
 * 1 one image, 2 cycling images and 3 text. The factory methods build on one another, with
 * createEmpty setting size before position, and the left, top, right and bottom bounds derived
 * from the center and size feed the containsPoint tests and the text outline. For image types,
 * draw, renderDebug and drawSimple place the current frame centered on posX, posY.
 */
package game;

import app.core.Bitmap2;
import app.core.SelectionCallback;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SpriteActor extends GameObject implements Positionable
{
	public short type;
	public int frameIndex;
	public Bitmap2[] frames;
	public SelectionCallback callback;
	public float scale2 = 1.0F;
	public float alpha2;
	public float scaleRed = 1.0F;
	public float scaleGreen = 1.0F;
	public float posX;
	public float posY;
	public int width2;
	public int height2;
	/**
	 * Bounds in whole pixels, recomputed only by setPosition and setScaleFactor.
	 */
	public int left;
	public int top;
	public int right;
	public int bottom;
	public boolean selected;
	public String text;
	public boolean visible;
	public int id;
	
	public static SpriteActor createAnimated(final int id, final int posX, final int posY, final Bitmap2[] frames) {
		// Takes its size from the first frame, so frames must not be empty.
		return createAnimatedSized(id, posX, posY, frames, (float)frames[0].getWidth(), (float)frames[0].getHeight());
	}
	
	public static SpriteActor createAnimatedSized(final int id, final int posX, final int posY, final Bitmap2[] frames, final float width, final float height) {
		// Builds a single-image sprite with no frame, then swaps in the whole frame array and
		// marks it animated.
		final SpriteActor sprite = createSingleSized(id, posX, posY, null, width, height);
		sprite.frames = frames;
		sprite.frameIndex = 0;
		sprite.type = 2;
		return sprite;
	}
	
	public static SpriteActor createEmpty(final int id, final float posX, final float posY, final float width, final float height) {
		final SpriteActor sprite = new SpriteActor(id);
		// Size is set before setPosition because the bounds are computed from it.
		sprite.width2 = (int)width;
		sprite.height2 = (int)height;
		sprite.setPosition(posX, posY);
		sprite.type = 0;
		sprite.visible = false;
		return sprite;
	}
	
	public static SpriteActor createSingle(final int id, final float posX, final float posY, final Bitmap2 frame) {
		return createSingleSized(id, posX, posY, frame, (float)frame.getWidth(), (float)frame.getHeight());
	}
	
	public static SpriteActor createSingleSized(final int id, final float posX, final float posY, final Bitmap2 frame, final float width, final float height) {
		final SpriteActor sprite = createEmpty(id, posX, posY, width, height);
		sprite.frames = new Bitmap2[] { frame };
		sprite.frameIndex = 0;
		sprite.type = 1;
		sprite.visible = true;
		return sprite;
	}
	
	public static SpriteActor createText(final int id, final String text, final int posX, final int posY, final int width, final int height) {
		final SpriteActor sprite = new SpriteActor(id);
		sprite.width2 = width;
		sprite.height2 = height;
		sprite.setPosition(posX, posY);
		sprite.type = 3;
		sprite.visible = true;
		sprite.text = text;
		return sprite;
	}
	
	public float getPosX() {
		return this.posX;
	}
	
	public float getPosY() {
		return this.posY;
	}
	
	public SpriteActor(final int id) {
		this.id = id;
		// The callback stays null until setOwner supplies one.
		this.callback = null;
	}
	
	public void renderDebug(PolygonSpriteBatch batch) {
		if (this.type == 0 || !this.visible) {
			return;
		}
		// Text is drawn centered at the position, followed by a red one-pixel outline of the
		// stored bounds.
		if (this.type == 3) {
			final float width = Bitmap2.font.getTextWidth(text);
			final float height = Bitmap2.font.getFontHeight();
			Bitmap2.drawTextCenteredScaled(batch, text, this.posX, this.posY, Point3.ZERO, this.scale);
			Bitmap2.drawLine(batch, this.left, this.top, this.right, this.top, 1, 255, 0, 0, 255);
			Bitmap2.drawLine(batch, this.right, this.top, this.right, this.bottom, 1, 255, 0, 0, 255);
			Bitmap2.drawLine(batch, this.left, this.top, this.left, this.bottom, 1, 255, 0, 0, 255);
			Bitmap2.drawLine(batch, this.left, this.bottom, this.right, this.bottom, 1, 255, 0, 0, 255);	
		}
		else {
			// Draws the current frame with its center at the position.
			final Bitmap2 texture = this.frames[this.frameIndex];
			Bitmap2.drawAt(batch, texture, (int)this.posX - texture.getWidth() / 2, (int)this.posY - this.frames[this.frameIndex].getHeight() / 2);
		}
	}
	
	public void draw(PolygonSpriteBatch batch) {
		if (this.type == 0 || !this.visible) {
			return;
		}
		if (this.type == 3) {
			final float width = Bitmap2.font.getTextWidth(text);
			final float height = Bitmap2.font.getFontHeight();
			Bitmap2.drawTextColored(batch, text, (int)(this.posX - width / 2.0f), (int)(this.posY - height / 2.0f), 255, 255, 255, 255);
			Bitmap2.drawLine(batch, this.left, this.top, this.right, this.top, 1, 255, 0, 0, 255);
			Bitmap2.drawLine(batch, this.right, this.top, this.right, this.bottom, 1, 255, 0, 0, 255);
			Bitmap2.drawLine(batch, this.left, this.top, this.left, this.bottom, 1, 255, 0, 0, 255);
			Bitmap2.drawLine(batch, this.left, this.bottom, this.right, this.bottom, 1, 255, 0, 0, 255);	
		}
		else {
			final Bitmap2 texture = this.frames[this.frameIndex];
			final float x = (int)this.posX - texture.getWidth() / 2;
			final float y = (int)this.posY - this.frames[this.frameIndex].getHeight() / 2;
			// The origin at the texture's center makes the scale pivot around the sprite's
			// position.
			final float originX = texture.getWidth() / 2;
			final float originY = this.frames[this.frameIndex].getHeight() / 2;
			final float scaleSX = this.scale;
			final float scaleSY = this.scale;
			final float alpha = 255.0f;
			Bitmap2.drawScaled(batch, texture, x, y, originX, originY, 0.0f, scaleSX, scaleSY, alpha);
		}
	}

	public void drawSimple(PolygonSpriteBatch batch) {
		// Does not check type, so it needs frames set; createEmpty and createText leave them null.
		if (!this.visible) {
			return;
		}
		final Bitmap2 texture = this.frames[this.frameIndex];
		final float x = this.posX - (float)(texture.getWidth() / 2.0f);
		final float y = this.posY - (float)(this.frames[this.frameIndex].getHeight() / 2.0f);
		final float originX = (float)(texture.getWidth() / 2.0f);
		final float originY = (float)(this.frames[this.frameIndex].getHeight() / 2.0f);
		final float scaleSX = this.scale;
		final float scaleSY = this.scale;
		final float alpha = 255.0f;
		Bitmap2.drawScaled(batch, texture, x, y, originX, originY, 0.0f, scaleSX, scaleSY, alpha);
	}
	
	@Override
	public void setRotation(final float alpha) {
		this.alpha2 = alpha;
	}
	
	@Override
	public void setVisible(final boolean flag) {
		this.alpha2 = 1.0F;
	}
	
	@Override
	public float getRight() {
		return (int)this.posX;
	}
	
	@Override
	public float getTop() {
		return (int)this.posY;
	}
	
	@Override
	public boolean isVisible() {
		return !this.visible;
	}
	
	@Override
	public void onCount(final int n) {
	}
	
	@Override
	public void onResult(final int a, final float b, final String c) {
	}
	
	@Override
	public void paint(PolygonSpriteBatch batch) {
	}
	
	public void onStart() {
	}
	
	
	
	@Override
	public void reset() {
		try {
			// Any exception from a missing array or a failing dispose is swallowed and ends the
			// loop, and frames is cleared regardless; drawing an image sprite afterwards needs new
			// frames.
			for (int i = 0; i < this.frames.length; ++i) {
				this.frames[i].dispose();
			}
		}
		catch (Exception ex) {
		}
		this.frames = null;
	}
	
	/** Releases the frames' textures (the name GameAssets uses for reset). */
	public void dispose() {
		reset();
	}

	public boolean containsPoint(final int x, final int y) {
		// Strict comparisons leave edge pixels out: with left 0 and right 100, x 0 and x 100 miss
		// while 1 and 99 hit.
		return x > this.left && x < this.right && y > this.top && y < this.bottom;
	}
	
	public boolean containsPointF(final float x, final float y) {
		// Same test, but hidden sprites never match.
		return this.visible && x > this.left && x < this.right && y > this.top && y < this.bottom;
	}
		
	@Override
	public boolean onCollide(final GameObject a) {
		return false;
	}
	
	public void setOwner(final SelectionCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Halves sizes with integer division, so a width of 101 at posX 50 gives left 0 and right 100.
	 */
	public void setPosition(final float posX, final float posY) {
		this.posX = posX;
		this.posY = posY;
		this.left = (int)(this.posX - this.width2 / 2);
		this.right = (int)(this.posX + this.width2 / 2);
		this.top = (int)(this.posY - this.height2 / 2);
		this.bottom = (int)(this.posY + this.height2 / 2);
	}
	
	/**
	 * Scales the bounds about the center: width 100 at posX 200 with scale 1.5 gives left 125 and
	 * right 275.
	 */
	public void setScaleFactor(final float scale) {
		this.scale = scale;
		this.left = (int)(this.posX - this.width2 * scale / 2.0f);
		this.right = (int)(this.posX + this.width2 * scale / 2.0f);
		this.top = (int)(this.posY - this.height2 * scale / 2.0f);
		this.bottom = (int)(this.posY + this.height2 * scale / 2.0f);
	}
	
	public void setScaleX(final float scaleX) {
		scale2 = scaleX;
	}
	
	/**
	 * Moves only the center; the bounds keep their old values until setPosition or setScaleFactor
	 * runs.
	 */
	public void setPosX(final float posX) {
		this.posX = posX;
	}
	
	public void setPosY(final float posY) {
		this.posY = posY;
	}
	
	@Override
	public void update(float delta) {
	}
	
	public void nextFrame() {
		// Only animated sprites advance, wrapping to the first frame after the last.
		if (this.type != 2) {
			return;
		}
		++this.frameIndex;
		if (this.frameIndex >= this.frames.length) {
			this.frameIndex = 0;
		}
	}
	
	@Override
	public String toString() {
		return super.toString() + " ID : " + this.id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public int getLeft() {
		return this.left;
	}
	
	public int getRight2() {
		return this.right;
	}
}
