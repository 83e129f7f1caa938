/*
 * Holds one shared list of text lines that callers add to or clear, and draws each line at the
 * screen's right edge, one row per line.
 */
package render;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

import app.download.AppHub;
import app.download.Bitmap2;

/**
 * Diagnostic text lines that AppHub draws, right-aligned under its status rows, while the platform
 * is not ready.
 */
public class Overlay
{
	private static Overlay instance;
	public final ArrayList<String> lines = new ArrayList<String>();

	public static synchronized Overlay instance()
	{
		if (instance == null)
			instance = new Overlay();
		return instance;
	}

	public synchronized void add(String line)
	{
		lines.add(line);
	}

	public synchronized void clear()
	{
		lines.clear();
	}

	public synchronized void draw(PolygonSpriteBatch batch)
	{
		// Until a font is loaded nothing is drawn, but added lines are kept.
		if (Bitmap2.font == null)
			return;
		float rowHeight = Bitmap2.font.getLineHeight() * 1.2f * 0.5f;
		for (int i = 0; i < lines.size(); i++)
			Bitmap2.drawTextRight(batch, lines.get(i), AppHub.getScreenWidth(), rowHeight * (4 + i), 0.5f);
	}
}
