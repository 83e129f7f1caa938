/*
 * Gives the SDK screens' bitmap font extra method names, each forwarding to an inherited
 * BitmapFont drawing or metric method.
 */
package app.download;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import game.BitmapFont;

/**
 * A bitmap font of the SDK screens, drawn at bones.
 */
public class FontHandle extends BitmapFont
{
	public FontHandle(String path) throws java.io.IOException
	{
		super(path);
	}

	public void draw(PolygonSpriteBatch batch, String text, Bone bone)
	{
		drawOnBone(batch, text, bone);
	}

	public int getHeight()
	{
		return getLineHeight();
	}

	public void drawText(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale)
	{
		drawColored(text, batch, x, y, r, g, b, a, scale);
	}

	/**
	 * Takes integer coordinates and no scale, and goes through drawPlain instead of drawColored.
	 */
	public void drawTextRaw(String text, PolygonSpriteBatch batch, int x, int y, int r, int g, int b, int a)
	{
		drawPlain(text, batch, x, y, r, g, b, a);
	}

	/**
	 * Same as drawText, with the scale argument moved ahead of the color components.
	 */
	public void drawScaledTinted(PolygonSpriteBatch batch, String text, float x, float y, float scale, int r, int g, int b, int a)
	{
		drawColored(text, batch, x, y, r, g, b, a, scale);
	}
}
