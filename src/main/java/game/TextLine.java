/*
 * Splits text into wrapped lines and gives each line an x and y offset from an anchor point,
 * according to two alignment codes. It also records an optional highlighted span with its color.
 */
package game;

import com.badlogic.gdx.graphics.Color;

public class TextLine {

	public String text;
	public int[] highlightRange;
	public int offsetX, offsetY;
	
	

	public static TextLine[] layoutLines(String text, BitmapFont font, int wraplength, int height, int align1, int align2,
			int max, float scale, String[] words, Color[] colors) {
		String[] temp = BitmapFont.wrapText(text, wraplength, font, ' ', scale);
		TextLine[] cache = new TextLine[temp.length];
		for (int i = 0; i < temp.length; i++) {
			TextLine line = new TextLine();
			cache[i] = line;
			line.text = temp[i];
			for (int k = 0; words != null && k < words.length; k++) {
				// Only the first occurrence of a word is marked, and a later matching word
				// replaces an earlier one's range; colors needs an entry for each word.
				if (line.text.contains(words[k])) {
					// start, end and RGBA of the highlighted word
					line.highlightRange = new int[6];
					line.highlightRange[0] = line.text.indexOf(words[k]);
					line.highlightRange[1] = line.highlightRange[0] + words[k].length();
					line.highlightRange[2] = (int) (colors[k].r * 255f);
					line.highlightRange[3] = (int) (colors[k].g * 255f);
					line.highlightRange[4] = (int) (colors[k].b * 255f);
					line.highlightRange[5] = (int) (colors[k].a * 255f);
				}
			}
			// Code 1 centers the line horizontally and code 2 starts it at -wraplength/2; any
			// other code leaves offsetX at 0.
			switch (align1) {
			case 0:
				line.offsetX = (wraplength) / 2 - (int) (font.getWidth(line.text) * scale);
				break;
			case 1:
				line.offsetX = (int) (-font.getWidth(line.text) / 2 * scale);
				break;
			case 2:
				line.offsetX = -wraplength / 2;
				break;			
			}

			switch (align2) {
			case 0:
				// Each line advances by the scaled line height truncated to int, plus max.
				line.offsetY = ((-height/2) + ((int) (font.getLineHeight() * scale) + max) * i);
				break;
			case 1:
				// Centers the block vertically: a line height of 30 at scale 1.5 with max 5 gives
				// a step of 50, so three lines get -75, -25 and 25.
				line.offsetY = ((-temp.length * ((int) (font.getLineHeight() * scale) + max) / 2)
						+ ((int) (font.getLineHeight() * scale) + max) * i);
				break;

			case 2:
				// Stacks the lines upward from height/2, so the last line's top is one step above
				// it.
				line.offsetY = (height / 2 - ((temp.length - i) * ((int) (font.getLineHeight() * scale) + max)));
				break;
			
			}
		}
		return cache;
	}
}
