/*
 * Holds two separate text modes. The nine-argument constructor precomputes positioned lines with
 * TextLine.layoutLines, and drawGlyphs draws them around a center point. The five-argument
 * constructor wraps by words in wrapText, and drawLines positions those lines with alignX and
 * alignY. clone copies the second mode's fields.
 */
package game;

import app.core.ObjectList;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WrappedLabel {
	public BitmapFont font;
	public float scale;
	public int wrapWidth;
	public int height;
	public ObjectList lines;
	public int lineCount;
	public float lineScale;
	public int alignX;
	public int alignY;
	public Point3 extraStyle;
	public BitmapFont fontCopy;
	public TextLine[] glyphs;
	public float sizeScale;
	public String[] highlightWords;
	public Color[] highlightColors;
	public String text;
	/**
	 * These three store the nine-argument constructor's horizontal code, vertical code and extra
	 * pixels per line; the other constructors set them to 0.
	 */
	public final int spacing;
	public final int padding;
	public final int maxWidth;

	public WrappedLabel(BitmapFont font, int wraplength, String text, int h, int line, float size, int max,
			String[] keywords, Color[] highlightColors) {
		fontCopy = font;
		wrapWidth = wraplength;
		sizeScale = size;
		highlightWords = keywords;
		this.highlightColors = highlightColors;
		glyphs = TextLine.layoutLines(text, font, wraplength, height, h, line, max, size, keywords, highlightColors);
		// For example 3 lines × (30 + 5) × 1.5 = 157.5, truncated to 157.
		height = (int) (glyphs.length * (font.getLineHeight() + max) * size);
		spacing = h;
		padding = line;
		maxWidth = max;
	}

	@Override
	public WrappedLabel clone() {
		WrappedLabel x = new WrappedLabel();
		x.text = text;
		x.font = font;
		x.lines = lines;
		x.lineScale = lineScale;
		x.scale = scale;
		x.wrapWidth = wrapWidth;
		x.height = height;
		x.lineCount = lineCount;
		x.alignX = alignX;
		x.alignY = alignY;
		x.extraStyle = extraStyle;
		x.fontCopy = fontCopy;
		x.glyphs = glyphs;
		x.sizeScale = sizeScale;
		x.highlightWords = highlightWords;
		x.highlightColors = highlightColors;
		return x;
	}

	public WrappedLabel() {
		spacing = 0;
		padding = 0;
		maxWidth = 0;
	}

	public void drawLines(PolygonSpriteBatch b, float Sx, float Sy) {
		// alignY 0 to 2 use a step of (line height + 3) × scale; alignY 3 uses 1.5 × line height ×
		// scale × lineScale and moves the start up by half the block.
		float lineH = (font.lineHeight + 3) * scale;
		float t = lines.size() * font.getLineHeight() * 1.5f * scale * lineScale;
		if (alignY == 3) {
			Sy -= t / 2;
		}

		for (int i = 0; i < lineCount; i++) {
			String line = (String) lines.get(i);
			float x = Sx;
			// alignX 0 starts at Sx, 1 centers within wrapWidth, 2 ends at Sx + wrapWidth, and 3
			// centers on Sx.
			switch (alignX) {
			case 1:
				x = Sx + (wrapWidth / 2) - (font.getWidth(line) * lineScale * scale) * 0.5f;
				break;
			case 2:
				x = (Sx + wrapWidth) - font.getWidth(line) * lineScale * scale;
				break;
			case 3:
				x = Sx - (font.getWidth(line) * lineScale * scale) * 0.5f;
				break;
			}

			float y = Sy;
			switch (alignY) {
			case 0:
				y = (Sy + (i * lineH));
				break;
			case 1:
				float yr = (Sy + (i * lineH));
				float yx = lineCount * lineH * 0.5f;
				y = yr - yx + (height / 2);
				break;
			case 2:
				y = (Sy + (i * lineH)) + height - ((font.getLineHeight()) * lineScale * scale);
				break;
			case 3:
				y = Sy + font.getLineHeight() * i * 1.5f * scale * lineScale;
				break;
			}
			// Lines are always drawn in opaque white, whatever the alignment.
			font.drawColored(line, b, x, y, 255, 255, 255, 255, lineScale * scale);
		}
	}

	public void drawGlyphs(PolygonSpriteBatch b, float x2, float y2, float scale, int r, int g, int bl, int a) {

		int count = glyphs.length;
		for (int i = 0; i < count; i++) {
			TextLine glyph = glyphs[i];
			// Highlighted lines use drawColorRuns with their stored range, so r, g, bl and a apply
			// only to plain lines.
			if (glyph.highlightRange != null) {				
				fontCopy.drawColorRuns(glyph.text, b, glyph.offsetX + x2, glyph.offsetY + y2, glyph.highlightRange, scale*sizeScale, scale*sizeScale);
			} else {
				fontCopy.drawColored(glyph.text, b, glyph.offsetX + x2, glyph.offsetY + y2, r, g, bl, a,
						scale * sizeScale);
			}
		}
	}

	public void wrapText() {
		// Greedy wrap: a word joins the line if the scaled trial width fits wrapWidth; otherwise
		// the line is flushed and the word starts a new one. A single wider word takes a line
		// alone.
		String[] words = text.split(" ");
		lines = new ObjectList();
		String line = "";
		for (String word : words) {
			float width = font.getWidth(line + " " + word) * scale;
			if (width <= wrapWidth) {
				line += " " + word;
			} else {
				// Embedded newlines split a flushed line into separate entries, each trimmed of
				// the leading space added by the join.
				String[] lns = line.split("\n");
				for (String ln : lns) {
					lines.add(ln.trim());
				}
				line = word;
			}
		}

		String[] lns = line.split("\n");
		for (String ln : lns) {
			lines.add(ln.trim());
		}

		// If the first word alone overflows, an empty line is flushed first; it is dropped unless
		// the text really starts with a newline.
		if (lines.get(0).equals("") && !text.startsWith("\n")) {
			lines.removeAt(0);
		}
		// count number of lines
		float lineH = (font.lineHeight + 3) * lineScale;
		// Only as many lines as fit in height are drawn; height 100 with line height 30 and
		// lineScale 1 gives 3 lines, capped at the number of wrapped lines.
		lineCount = (int) (height / lineH);
		lineCount = (lineCount > lines.size()) ? lines.size() : lineCount;
	}

	public void setAlignX(int x) {
		alignX = x;
	}

	public void setAlignY(int y) {
		alignY = y;
	}

	public WrappedLabel(BitmapFont font, int wraplength, int height, String text, float scale) {
		this.text = text;
		this.font = font;
		wrapWidth = wraplength;
		this.height = height;
		this.scale = scale;
		lineScale = 1.0f;
		extraStyle = new Point3();
		spacing = 0;
		padding = 0;
		maxWidth = 0;

		// Must run before wrapText, which needs text, font, scale and lineScale already set.
		setAlignX(0);
		setAlignY(0);

		wrapText();
	}
}
