/*
 * Loads a sprite sheet: it reads the text file path + ".sprites", counts its "<spr" tags to size
 * the array, loads path + ".png" once, then cuts one sub-bitmap for each tag. Each frame keeps its
 * region and four frame values taken from the same tag. disposeAll frees the regions afterwards.
 */
package app.core;

import java.io.IOException;

public class SpriteFrame {

    public Bitmap2 region;
    public int frameX, frameY;
    public int frameWidth, frameHeight;

    /**
     * A null array or null entries are skipped.
     */
    public static void disposeAll(SpriteFrame[] prstSprites) {
        if(prstSprites == null) return;
        
        for (int i = 0; i < prstSprites.length; i++) {
            if (prstSprites[i] != null && prstSprites[i].region != null) {
                prstSprites[i].region.dispose();
            }
        }
    }

    public static SpriteFrame[] loadSprites(String path) {
        String xmlData = null;
        try {
            xmlData = AssetReader.readText(path + ".sprites");
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so the caller has no checked exception to
            // handle.
            throw new RuntimeException("Cannot read " + path + ".sprites", e);
        }

        int t2 = 0, tOldPosition = 0;
        int numFrames = 0;
        // Counts the "<spr" tags to size the array before any parsing.
        while ((t2 = xmlData.indexOf("<spr", tOldPosition + 1)) != -1) {
            tOldPosition = t2;
            numFrames++;
        }
        SpriteFrame[] frames = new SpriteFrame[numFrames];

        Bitmap2 bitmap = new Bitmap2(path + ".png", true);

        tOldPosition = 0;
        t2 = 0;
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new SpriteFrame();
            t2 = xmlData.indexOf("<spr", tOldPosition);
            // Each search starts where the previous one ended, so every tag needs x, y, w, h, fx,
            // fy, fw, fh in this order. A value that is not an integer makes Integer.parseInt
            // throw NumberFormatException.
            tOldPosition = xmlData.indexOf("x=\"", t2) + 3;
            int x = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            tOldPosition = xmlData.indexOf("y=\"", tOldPosition) + 3;
            int y = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            tOldPosition = xmlData.indexOf("w=\"", tOldPosition) + 3;
            int w = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            tOldPosition = xmlData.indexOf("h=\"", tOldPosition) + 3;
            int h = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            tOldPosition = xmlData.indexOf("fx=\"", tOldPosition) + 4;
            frames[i].frameX = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            tOldPosition = xmlData.indexOf("fy=\"", tOldPosition) + 4;
            frames[i].frameY = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            tOldPosition = xmlData.indexOf("fw=\"", tOldPosition) + 4;
            frames[i].frameWidth = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            tOldPosition = xmlData.indexOf("fh=\"", tOldPosition) + 4;
            frames[i].frameHeight = Integer.parseInt(xmlData.substring(tOldPosition, xmlData.indexOf("\"", tOldPosition)));
            // For example, x="10" y="0" w="32" h="32" cuts a 32x32 region at (10,0) from the
            // sheet. fw="40" and fh="40" are stored as they are, next to it.
            frames[i].region = Bitmap2.createSubBitmap(bitmap, x, y, w, h);
            t2 = xmlData.indexOf("<spr", tOldPosition);
        }

        return frames;
    }

}
