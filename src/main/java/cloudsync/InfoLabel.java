package cloudsync;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

import app.download.FontHandle;
import app.download.RgbaColor;
import engine.layout.WidgetBounds;
import game.BitmapFont;

/**
 * A text of the conflict screen drawn at a bone of its panel: a device name, a "last played" line
 * or an info line. wrap() breaks it into lines no wider than the text box.
 */
public class InfoLabel {
    public final String text;
    public String[] lines;
    public WidgetBounds bounds;
    public RgbaColor color = RgbaColor.white;
    public FontHandle font;
    public float scale = 1;
    public int lineHeight;

    public InfoLabel(String text) {
        this.text = text == null ? "" : text;
        this.lines = this.text.split("\n");
    }

    /** Breaks the text (at its own line breaks, then at spaces) into lines of at most width. */
    public void wrap(float width, int lineHeight) {
        this.lineHeight = lineHeight;
        if (font == null) {
            return;
        }
        ArrayList<String> out = new ArrayList<String>();
        for (String part : text.split("\n")) {
            String[] wrapped = BitmapFont.wrapText(part.trim(), (int) width, font, ' ', scale);
            for (String line : wrapped) {
                out.add(line);
            }
        }
        lines = out.toArray(new String[0]);
    }

    /** Draws the lines downward from the bone; panelScale follows the panel's own scaling. */
    public void draw(PolygonSpriteBatch batch, float panelScale) {
        if (font == null || bounds == null) {
            return;
        }
        float size = scale * (panelScale > 0 ? panelScale : 1);
        int step = lineHeight > 0 ? lineHeight : font.getHeight();
        float x = bounds.getX();
        float y = bounds.getY();
        for (int i = 0; i < lines.length; i++) {
            font.drawText(lines[i], batch, x, y + i * step * (panelScale > 0 ? panelScale : 1),
                    color.redChannel, color.greenChannel, color.blueChannel, color.alphaChannel, size);
        }
    }
}
