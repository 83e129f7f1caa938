/*
 * Builds a bitmap font from a text sprite list and its image. Each <spr> entry becomes a Placement
 * holding a sub-bitmap of the page, an advance and a vertical offset, keyed by its one-character
 * name. glyphsFor turns text into placements, where a character with no glyph counts as a space
 * and a tab maps to the shared Placement.instance marker. The draw variants only work out
 * position, colour and scale before reaching drawStretched, drawRotated or drawColorRuns, and
 * getWidth and wrapText measure with the same advances.
 */
package game;

import app.core.AssetReader;
import app.core.Bitmap2;
import app.core.KeyValueStore;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

public class BitmapFont
{
  public KeyValueStore glyphs;
  public Bitmap2 page;
  /**
   * Vertical offset of the reference glyph, subtracted from every glyph's offset when drawing.
   */
  public float baseOffset;
  /**
   * Advance for spaces and any character without a glyph.
   */
  public int spaceWidth;
  public int lineHeight;
  public final int tabWidth = 50;

  public BitmapFont(String path)
    throws IOException
  {
    this.glyphs = new KeyValueStore();
    String source = AssetReader.readText(path + ".sprites");

    // count the sprite entries
    int i = 0;
    // Counts the entries so the parse loop below runs once per entry.
    int count = 0;
    while (true) {
      i++;
      i = source.indexOf("<spr", i);
      if (i == -1)
        break;
      count++;
    }

    this.page = new Bitmap2(path + ".png");
    int pos = 0;
    for (int m = 0; m < count; m++) {
      // 11 is the length of the text up to the name's opening quote; the name runs to the last
      // quote before the entry's x= attribute.
      int nameStart = source.indexOf("<spr name=\"", pos) + 11;
      pos = source.lastIndexOf('"', source.indexOf("x=", nameStart));
      String name = source.substring(nameStart, pos);
      // An empty name is taken as the double-quote glyph; a whitespace-only name is skipped, since
      // spaces are drawn from spaceWidth.
      if (name.equals(""))
        name = "\"";
      else if (name.trim().equals("")) {
        continue;
      }

      // Each attribute search starts where the previous one ended, so entries must list x, y, w,
      // h, fx and fy in that order; fx becomes the advance and fy the vertical offset.
      i = source.indexOf("x=\"", nameStart) + 3;
      int x = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

      i = source.indexOf("y=\"", i) + 3;
      int y = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

      i = source.indexOf("w=\"", i) + 3;
      int width = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

      i = source.indexOf("h=\"", i) + 3;
      int height = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

      i = source.indexOf("fx=\"", i) + 4;
      int advance = Integer.parseInt(source.substring(i, source.indexOf("\"", i)));

      i = source.indexOf("fy=\"", i) + 4;
      pos = source.indexOf("\"", i);
      int offsetY = Integer.parseInt(source.substring(i, pos));

      // Zero-size entries add no glyph, so those characters are drawn and measured as spaces.
      if ((width == 0) || (height == 0))
        continue;
      Placement glyph = new Placement();

      Bitmap2 region = Bitmap2.createSubBitmap(this.page, x, y, width, height);
      
      glyph.region = region;
      glyph.region.name += " > " + name;

      glyph.offsetX = advance;
      glyph.offsetY = offsetY;

      this.glyphs.put(name, glyph);
    }

    // Line metrics come from the B glyph, or from 3 when the font has no B; one of the two must be
    // present.
    if (this.glyphs.get("B") != null) {
      this.spaceWidth = ((Placement)this.glyphs.get("B")).region.getWidth();
      this.lineHeight = ((Placement)this.glyphs.get("B")).region.getHeight();
      this.baseOffset = ((Placement)this.glyphs.get("B")).offsetY;
    } else {
      this.spaceWidth = ((Placement)this.glyphs.get("3")).region.getWidth();
      this.lineHeight = ((Placement)this.glyphs.get("3")).region.getHeight();
      this.baseOffset = ((Placement)this.glyphs.get("3")).offsetY;
    }
  }

  public void dispose()
  {
  }

  public void drawScaled(PolygonSpriteBatch batch, String text, float x, float y, float scale)
  {
    drawColored(text, batch, x, y, 255, 255, 255, 255, scale);
  }

  public void drawWithAlpha(PolygonSpriteBatch batch, String text, float x, float y, float scale, int alpha)
  {
    drawColored(text, batch, x, y, 255, 255, 255, alpha, scale);
  }

  public void drawTinted(String text, PolygonSpriteBatch batch, float x, float y, float scale, int red, int green, int blue)
  {
    drawColored(text, batch, x, y, red, green, blue, 255, scale);
  }

  public void drawColored(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scale)
  {
    drawStretched(text, batch, x, y, red, green, blue, alpha, scale, scale);
  }

  public void drawStretched(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scaleX, float scaleY)
  {
    // penX is the pen offset from x.
    float penX = 0.0F;
    Placement[] placements = glyphsFor(text);
    int tabs = 0;

    // Each glyph is drawn at y plus its scaled offset minus the scaled baseOffset: with offsetY 4,
    // baseOffset 2 and scaleY 2 it lands at y + 4.
    for (int j = 0; j < placements.length; j++) {
      Placement placement = placements[j];
      if (placement == null) {
        penX += this.spaceWidth * scaleX;
      } else if (placement == Placement.instance) {
        tabs++;
        // Tabs ignore the pen position: the second tab sets penX to 100 whatever came before it.
        penX = tabs * 50;
      } else {
        Bitmap2.drawFull(batch, placement.region, x + penX, 
        		y + (placement.offsetY * scaleY) - (this.baseOffset * scaleY), 
        		-1, -1, -1, -1, red, green, blue, alpha, 0.0F, 0.0F, 0.0F, scaleX, scaleY);
        penX += placement.offsetX * scaleX;
      }
    }
  }

  public void drawRotated(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scale, float originX, float originY, float rotation)
  {
    // The negated angle is used only to move each glyph's position about the pivot (x + originX, y
    // + originY), while rotation goes to drawFull to turn the glyph itself. With rotation 90, a
    // point 10 right of the pivot (dy 0) gives cos(-90) = 0 and sin(-90) = -1, so it is drawn at
    // the pivot's x and 10 below it.
    float angle = -rotation;
    float pivotX = originX + x;
    float pivotY = originY + y;
    float penX = 0.0F;

    Placement[] placements = glyphsFor(text);
    int tabs = 0;

    for (int j = 0; j < placements.length; j++) {
      Placement placement = placements[j];
      if (placement == null) {
        penX += this.spaceWidth * scale;
      } else if (placement == Placement.instance) {
        tabs++;
        penX = tabs * 50;
      } else {
        // rotate the glyph position around the origin
        float dx = x + penX - pivotX;
        float dy = y + placement.offsetY * scale - this.baseOffset * scale - pivotY;
        float rotatedX = dx * MathUtil.cosDegrees(angle) - dy * MathUtil.sinDegrees(angle);
        float rotatedY = dx * MathUtil.sinDegrees(angle) + dy * MathUtil.cosDegrees(angle);
        Bitmap2.drawFull(batch, placement.region, rotatedX + pivotX, rotatedY + pivotY, -1, -1, -1, -1, red, green, blue, alpha, originX, originY, rotation, scale, scale);
        penX += placement.offsetX * scale;
      }
    }
  }

  /**
   * Splits on newlines, then fills each line greedily, moving lastBreak to the next separator
   * while the text from lineStart to it, scaled, fits maxWidth. With "ab cd", a space separator
   * and room for "ab" but not "ab c", the lines are "ab " and "cd", the separator staying at the
   * end of its line. An empty paragraph yields one empty line.
   */
  public static String[] wrapText(String text, int maxWidth, BitmapFont font, char separator, float scale)
  {
    if (text == null) {
      return null;
    }

    ObjectList lines = new ObjectList();
    String[] paragraphs = text.split("\n");

    for (int i = 0; i < paragraphs.length; i++)
    {
      String paragraph = paragraphs[i];
      boolean more = true;
      int lineStart = 0;
      int lastBreak = -1;

      while (more)
      {
        int next;
        // extend the line by whole words while it still fits
        while (true) {
          if (lastBreak == paragraph.length() - 1) {
            next = lastBreak;
            more = false;
            break;
          }

          // With no further separator, the rest of the paragraph is the candidate; the measured
          // substring stops before index next.
          next = paragraph.indexOf(separator, lastBreak + 1);
          if (next == -1)
            next = paragraph.length() - 1;
          if ((int)(font.getWidth(paragraph.substring(lineStart, next)) * scale) > maxWidth)
            break;
          lastBreak = next;
        }
        // The cut includes the separator at lastBreak; lastBreak then goes back to next, the
        // candidate that did not fit, so the outer loop continues from it.
        lastBreak++;
        lines.add(paragraph.substring(lineStart, lastBreak));
        lineStart = lastBreak;
        lastBreak = next;
      }
    }

    return (String[])lines.toArray();
  }

  public void drawPlain(String text, PolygonSpriteBatch batch, int x, int y, int red, int green, int blue, int alpha)
  {
    drawStretched(text, batch, x, y, red, green, blue, alpha, 1.0F, 1.0F);
  }

  public void drawCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale)
  {
    // Text 40 wide at scale 2 starts 40 left of x; y is moved down by half the scaled line height
    // in the same way.
    drawScaled(batch, text, x - getWidth(text) * scale / 2.0F, y - getLineHeight() * scale / 2.0F, scale);
  }

  public void drawCenteredColored(PolygonSpriteBatch batch, String text, float x, float y, float scale, int red, int green, int blue, int alpha)
  {
    drawColored(text, batch, x - getWidth(text) * scale / 2.0F, y - getLineHeight() * scale / 2.0F, red, green, blue, alpha, scale);
  }

  public void drawOnBone(PolygonSpriteBatch batch, String text, Bone bone)
  {
    // Uses the bone's world position and its scaleX for both axes.
    drawCentered(batch, text, bone.getWorldX(), bone.getWorldY(), bone.getScaleX());
  }

  public void drawOnBoneScaled(PolygonSpriteBatch batch, String text, Bone bone, float scale)
  {
    drawCentered(batch, text, bone.getWorldX(), bone.getWorldY(), scale * bone.getScaleX());
  }

  public void drawOnBoneTinted(PolygonSpriteBatch batch, String text, Bone bone, float scale, int red, int green, int blue, int alpha)
  {
    drawCenteredColored(batch, text, bone.getWorldX(), bone.getWorldY(), scale * bone.getScaleX(), red, green, blue, alpha);
  }

  public void drawOnBoneOffset(PolygonSpriteBatch batch, String text, Bone bone, float offsetY, float scale)
  {
    drawCentered(batch, text, bone.getWorldX(), bone.getWorldY() + offsetY, bone.getScaleX() * scale);
  }

  public void drawVerticallyCentered(PolygonSpriteBatch batch, String text, float x, float y, float scale)
  {
    // x stays the left edge; only y is centred on the line height.
    drawScaled(batch, text, x, y - getLineHeight() * scale / 2.0F, scale);
  }

  public void drawAt(String text, PolygonSpriteBatch batch, float x, float y)
  {
    drawPlain(text, batch, (int)x, (int)y, 255, 255, 255, 255);
  }

  public void drawScaledAt(String text, PolygonSpriteBatch batch, float x, float y, float scale)
  {
    drawColored(text, batch, x, y, 255, 255, 255, 255, scale);
  }

  public void drawOnBoneVCentered(PolygonSpriteBatch batch, String text, Bone bone, float scale)
  {
    float f = getLineHeight() * bone.getScaleX() * scale;
    drawScaled(batch, text, bone.getWorldX(), bone.getWorldY() - f / 2.0F, bone.getScaleX() * scale);
  }

  // runs holds groups of six values: first index, last index, red, green, blue, alpha
  public void drawColorRuns(String text, PolygonSpriteBatch batch, float x, float y, int[] runs, float scaleX, float scaleY)
  {
    float f = 0.0F;
    int tabs = 0;
    Placement[] placements = glyphsFor(text);

    int red = 0; int green = 0; int blue = 0; int alpha = 0;

    // With runs {0,2,255,0,0,255, 5,6,0,255,0,255}, characters 0 to 2 are red, 3 and 4 opaque
    // white and 5 and 6 green: reaching a group's last index moves run on by six when another
    // group follows. Groups must be ascending and there must be at least one. Indexes count every
    // character, but colour is decided only for characters with a glyph or tabs.
    int run = 0;

    for (int index = 0; index < placements.length; index++) {
      Placement placement = placements[index];
      if (placement == null) {
        f += this.spaceWidth * scaleX;
      } else {
        if ((index >= runs[run]) && (index <= runs[(run + 1)])) {
          red = runs[(run + 2)];
          green = runs[(run + 3)];
          blue = runs[(run + 4)];
          alpha = runs[(run + 5)];

          if ((index == runs[(run + 1)]) && (runs.length > run + 6))
            run += 6;
        }
        else {
          red = 255;
          green = 255;
          blue = 255;
          alpha = 255;
        }

        if (placement == Placement.instance) {
          tabs++;
          f = tabs * 50;
        }
        else {
          Bitmap2.drawFull(batch, placement.region, x + f, y + (placement.offsetY * scaleY) - (this.baseOffset * scaleY), -1, -1, -1, -1, 
        		  red, green, blue, alpha, 0.0F, 0.0F, 0.0F, scaleX, scaleY);
          f += placements[index].offsetX * scaleX;
        }
      }
    }
  }

  public Placement[] glyphsFor(String text) {
    // One entry per character: null where the font has no glyph, and the Placement.instance marker
    // for every tab even when a tab glyph exists.
    Placement[] placements = new Placement[text.length()];
    for (int i = 0; i < text.length(); i++) {
      placements[i] = ((Placement)this.glyphs.get(String.valueOf(text.charAt(i))));
      if (text.charAt(i) == '\t')
        placements[i] = Placement.instance;
    }
    return placements;
  }

  public int getTextWidth(String text) { return getWidth(text); }

  // Other names callers use for the members above.
  public int getStringWidth(String text) { return getWidth(text); }

  public void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawScaled(batch, text, x, y, scale); }

  public void drawText(String text, PolygonSpriteBatch batch, int x, int y) { drawAt(text, batch, x, y); }

  public void drawTextWithAlpha(PolygonSpriteBatch batch, String text, float x, float y, float scale, int alpha) { drawWithAlpha(batch, text, x, y, scale, alpha); }

  public void drawString(String text, PolygonSpriteBatch batch, float x, float y, int red, int green, int blue, int alpha, float scale) { drawColored(text, batch, x, y, red, green, blue, alpha, scale); }

  /**
   * Goes to drawVerticallyCentered: x is the left edge and y the line's vertical centre.
   */
  public void drawLeftAligned(PolygonSpriteBatch batch, String text, float x, float y, float scale) { drawVerticallyCentered(batch, text, x, y, scale); }

  /**
   * drawAtBone and drawCenteredOnBone both reach drawOnBoneScaled, centring the text on the bone.
   */
  public void drawAtBone(PolygonSpriteBatch batch, String text, Bone bone, float scale) { drawOnBoneScaled(batch, text, bone, scale); }

  public void drawCenteredOnBone(PolygonSpriteBatch batch, String text, Bone bone, float scale) { drawOnBoneScaled(batch, text, bone, scale); }

  public void drawLeftAlignedOnBone(PolygonSpriteBatch batch, String text, Bone bone, float scale) { drawOnBoneVCentered(batch, text, bone, scale); }

  public void drawOnBoneWithOffset(PolygonSpriteBatch batch, String text, Bone bone, float offsetY, float scale) { drawOnBoneOffset(batch, text, bone, offsetY, scale); }

  public int getFontHeight() { return getLineHeight(); }

  public int getLineHeight() {
    return this.lineHeight;
  }
  /**
   * Sums unscaled advances; a character with no glyph adds spaceWidth.
   */
  public int getWidth(String text) {
    int i = 0;
    for (int j = 0; j < text.length(); j++) {
      Placement placement = (Placement)this.glyphs.get(String.valueOf(text.charAt(j)));
      if (placement == null) {
        i += this.spaceWidth;
      }
      else
        i = (int)(i + placement.offsetX);
    }
    return i;
  }
}
