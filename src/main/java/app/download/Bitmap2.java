/*
 * Loads images as libGDX textures or atlas regions and draws them through a PolygonSpriteBatch.
 * Each Bitmap2 owns a Sprite. The file constructor first looks for a region in the atlases
 * registered in atlasLookup, and otherwise resolves the path with FileResolver and builds a
 * Texture. When a thread whose id differs from AppHub.lastUpdate asks for GL work, the work is
 * posted with AppHub.postToMain and the caller polls a volatile flag until it is done. initialize
 * must run before any drawing, because it creates the shared tint, scratchSprite, pixel and font
 * that the static draw helpers use.
 */
package app.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.util.Logger;
import lookup.LookupTable;
import files.FileResolver;

/**
 * A class that represents a texture, allocated in the graphics memory.
 */
public class Bitmap2 {

    /**
     * Maps requested paths to other paths. Only the file constructor reads it, and initialize
     * replaces it with an empty table.
     */
    public static LookupTable mappings;
    public static int maxTextures = 0;
    /**
     * Shared color that every drawTransformed call overwrites before drawing. It is null until
     * initialize runs.
     */
    public static Color tint;

    public static FontHandle font;
    public static boolean initialized = false;
    public static Bitmap2 pixel;
    /**
     * Per-instance multiplier applied on top of the sx/sy passed to drawTransformed.
     */
    public float scale = 1f;
    public static Bitmap2 selectionCorner;
    /**
     * Reusable sprite for the sub-rectangle path of drawTransformed. Its texture, region and
     * transform are replaced on each such call.
     */
    public static Sprite scratchSprite;
    public static float[] crops = new float[500];
    /**
     * Set while a loadAtlas call is in progress. Other callers sleep until it clears.
     */
    public static volatile boolean atlasBusy;
    /**
     * Handshake flag for loadAtlasSafe: the posted runnable sets it in a finally block so that the
     * waiting thread always wakes.
     */
    public static volatile boolean loadDone;
    public static TextureAtlas loadedAtlas;
    /**
     * Atlas path mapped to TextureAtlas. findRegion and hasRegion search these atlases, and so
     * does the file constructor before it loads a texture.
     */
    public static LookupTable atlasLookup;
    /**
     * Static switch read by the file constructor when it builds a Texture and by toFilter when it
     * picks filters. It applies to every bitmap, whatever the instance's mipmapped field says.
     */
    public static boolean mipmapsEnabled;
    public static Bitmap2 fallback = null;
    /**
     * Set once dispose has run. The posted dispose runnable sets it, and the calling thread spins
     * on it.
     */
    public volatile boolean disposed;
    public static int instanceCount = 0;
    /**
     * Sequential number taken from instanceCount. File and texture constructors assign it only
     * after loading succeeds, so a failed load uses no number.
     */
    public int id = 0;
    public String path = "";
    /**
     * Completion flag for work posted to AppHub.postToMain. The constructor, setWrap and setFilter
     * all reuse it.
     */
    public volatile boolean loaded = false;
    public Texture texture;
    public boolean mipmapped;
    /**
     * True when the sprite points into a shared atlas texture. dispose then leaves the texture
     * alone.
     */
    public boolean fromRegion;

    public Bitmap2(String file) {
        // Defaults both wraps to 2, which setWrap turns into ClampToEdge because only 1 selects
        // Repeat.
        this(file, 2, 2);
    }

    public Bitmap2() {
        // Produces an empty bitmap with no texture or sprite. cropped fills those in afterwards.
        id = instanceCount++;
        MemoryTracker.trackBitmap(this);
    }

    public Bitmap2(String file, final int wrapX, final int wrapY) {
        MemoryTracker.trackBitmap(this);
        String altFile = file.substring(0);
        // Lookup order is the exact name, then the name plus ".png", then a ".tex" name rewritten
        // to ".png". The last lookup can return null, in which case the original name is kept.
        if (mappings != null) {
            if (mappings.containsKey(altFile)) {
                altFile = (String) mappings.get(altFile);
                Logger.debug("/*-/*-/*-/-" + file + " found on location " + altFile + ".tex");
            } else if (mappings.containsKey(altFile + ".png")) {
                altFile = (String) mappings.get(altFile + ".png");
            } else if (altFile.endsWith(".tex")) {
                altFile = (String) mappings.get(altFile.replace(".tex", "") + ".png");
            }
        }
        // A mapped value of null leaves file unchanged.
        if (altFile != null)
            file = altFile;


        // Names without a .png or .tex extension get ".png". For example, "Content/ui/button"
        // becomes "ui/button.png" after the prefix step below.
        if (!file.endsWith(".png") && !file.endsWith(".tex"))
            file = file + ".png";

        if (!file.endsWith(".png") && !file.endsWith(".tex"))
            file = file + ".png";

        // String.replace removes every occurrence of "Content/", not only the leading one.
        if (file.startsWith("Content/"))
            file = file.replace("Content/", "");
        // The leading slash is removed after the "Content/" check, so "/Content/x.png" becomes
        // "Content/x.png".
        if (file.startsWith("/"))
            file = file.substring(1);

        Logger.log("Loading Bitmap..." + file, Logger.defaultLevel);
        path = file;
        path.replace('/', '\\');

        TextureAtlas.AtlasRegion region;
        // An atlas region wins over a standalone file. The sprite then shares the atlas texture,
        // and fromRegion prevents dispose from freeing it.
        if (this.sprite == null && (region = findRegion(file)) != null) {
            sprite = new Sprite(region);
            this.texture = sprite.getTexture();
            this.fromRegion = true;
        } else {
            // Off the thread whose id is AppHub.lastUpdate, texture creation is posted. The caller
            // blocks until the runnable sets loaded.
            if (Thread.currentThread().getId() != AppHub.lastUpdate) {
                loaded = false;
                final String file3 = file;
                final Exception[] failure = new Exception[1];

                AppHub.postToMain(new Runnable() {
                    public boolean active = true;

                    @Override
                    public void run() {


                        try {
                            FileHandle file = FileResolver.resolve(file3);
                            texture = new Texture(file, mipmapsEnabled);
                          sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                          setFilter(2, 2);
                            setWrap(wrapX, wrapY);
                            loaded = true;
                        } catch (Exception e) {
                            // Setting loaded here as well releases the waiting loop. The stored
                            // exception is then rethrown with the file name.
                            failure[0] = e;

                            loaded = true;
                        }
                    }
                });
                while (!loaded)
                    Screen2.sleep(1);
                if (failure[0] != null)
                    throw new GdxRuntimeException(file3, failure[0]);
            } else {

                    // On the AppHub.lastUpdate thread the texture is built directly. Filter is
                    // fixed at (2, 2), which gives a Linear or mipmap-linear minification and a
                    // Linear magnification.
                    FileHandle handle = FileResolver.resolve(file);
                texture = new Texture(handle, mipmapsEnabled);
                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                setFilter(2, 2);
                setWrap(wrapX, wrapY);
            }
        }
        // Every sprite is flipped vertically, whether it comes from an atlas region or a file.
        sprite.flip(false, true);
        id = instanceCount++;
    }

    public static Texture.TextureFilter filterFor(Bitmap2 bitmap2, int filter) {
        // Static bridge so the posted runnable in setFilter can call toFilter on the enclosing
        // instance.
        return bitmap2.toFilter(filter);
    }

    public Bitmap2(Texture texturex) throws Exception {
        MemoryTracker.trackBitmap(this);
        // Wraps an existing texture without loading anything. A null texture throws instead of
        // producing a bitmap without a sprite.
        if (texturex != null) {
            this.texture = texturex;
            sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
            sprite.flip(false, true);
            id = instanceCount++;
        } else throw new Exception("texture2d null");

    }


    /**
     * Render a bitmap at the given x,y with origin, rotation and scale
     *
     * @param batch2 batch
     * @param bm     Bimap
     * @param x      x
     * @param y      y
     * @param ox     origin x
     * @param oy     origin y
     * @param r      rotation
     * @param sx     scale x
     * @param sy     scale y
     */
    public static void draw(PolygonSpriteBatch batch2, Bitmap2 bm, float x, float y, float ox, float oy, float r, float sx, float sy) {
        // Passing -1 for all four source values selects the whole-sprite path, drawn in opaque
        // white.
        drawTransformed(batch2, bm, x, y, -1, -1, -1, -1, 255,
                255, 255, 255, ox, oy, r, sx, sy);
    }

    public static void initialize() {

        // Order matters here: tint, the lookup tables and scratchSprite exist before pixel and
        // selectionCorner are constructed. Any exception is only logged, so pixel, font or
        // selectionCorner may stay null afterwards.
        clearScreen(RgbaColor.black);

        atlasBusy = false;
        instanceCount = 0;
        tint = new Color(Color.WHITE);
        mappings = new LookupTable();
        maxTextures = Screen2.maxTextureCount();
        atlasLookup = new LookupTable();
        try {
            scratchSprite = new Sprite();
            initialized = false;
            pixel = new Bitmap2("donotdelete/pixel.png");
            AppHub.font = font = new FontHandle("/donotdelete/font");
            selectionCorner = new Bitmap2("/extensionRequiredAssets/selectionCorner.png");
        } catch (Exception ex) {
            Logger.error("Bitmap->static initializer", ex);
        }
    }



    public static void drawTransformed(PolygonSpriteBatch batch2, Bitmap2 bm, float x, float y, float tx, float ty,
                                       float tw, float th, int r,
                                       int g, int b, int a, float ox765,
                                       float oy765, float ro, float sx, float sy) {
        // Rotation is negated before it reaches the sprite.
        float newAngle = -ro;
        // Channels run from 0 to 255 and are scaled to 0–1. For example, 128 becomes about 0.502.
        tint.r = r / 255.0f;
        tint.g = g / 255.0f;
        tint.b = b / 255.0f;
        tint.a = a / 255.0f;
        // All four source values at -1 draw the whole sprite. Any other value draws the tx, ty,
        // tw, th sub-rectangle, offset from the bitmap's own region.
        if (tx == -1 && ty == -1 && tw == -1 && th == -1) {
            bm.sprite.setColor(tint);
            bm.sprite.setPosition(x, y);
            if (bm.sprite.getOriginX() != ox765 ||
                    bm.sprite.getOriginY() != oy765)
                bm.sprite.setOrigin(ox765, oy765);
            if (bm.sprite.getRotation() != newAngle)
                bm.sprite.setRotation(newAngle);
            // Scale is reset whenever bm.scale is not 1, because the stored scale already includes
            // that factor. For example, sx 2 with scale 1.5 gives 3.
            if (bm.sprite.getScaleX() != sx ||
                    bm.sprite.getScaleY() != sy ||
                    bm.scale != 1f)
                bm.sprite.setScale(sx * bm.scale, sy * bm.scale);
            bm.sprite.draw(batch2);
        } else {
            boolean flipX = bm.sprite.isFlipX();
            boolean flipY = bm.sprite.isFlipY();
            // Flips are cleared first so that getRegionX/Y report the unflipped corner of the
            // region. They are restored right after the region is copied.
            bm.sprite.setFlip(false, false);
            scratchSprite.setTexture(bm.texture);
            scratchSprite.setRegion((int) (tx + bm.sprite.getRegionX()),
                    (int) (ty + bm.sprite.getRegionY()), (int) tw, (int) th);
            // Absolute values keep the drawn size positive even when a negative tw or th mirrors
            // the region.
            scratchSprite.setSize(Math.abs(tw), Math.abs(th));
            scratchSprite.flip(false, true);
            bm.sprite.setFlip(flipX, flipY);
            scratchSprite.setColor(tint);
            scratchSprite.setPosition(x, y);
            if (scratchSprite.getOriginX() != ox765 ||
                    scratchSprite.getOriginY() != oy765)
                scratchSprite.setOrigin(ox765, oy765);
            if (scratchSprite.getRotation() != newAngle)
                scratchSprite.setRotation(newAngle);
            if (scratchSprite.getScaleX() != sx ||
                    scratchSprite.getScaleY() != sy ||
                    bm.scale != 1f)
                scratchSprite.setScale(sx * bm.scale, sy * bm.scale);
            scratchSprite.draw(batch2);
        }
    }

    public static void drawLine(PolygonSpriteBatch spriteBatch, float x1, float y1, float x2, float y2,
                                int width,
                                int r, int g, int b, int a) {


        // The angle is negated here and negated again in drawTransformed. For (0,0) to (3,4), dist
        // is 5 and the sprite rotation is about 53.13 degrees.
        double angle = -(Math.atan2(y2 - y1, x2 - x1) * 180 / Math.PI);
        float dist = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));

        // The pixel bitmap is stretched to the segment length along x and to width along y, with
        // the origin at the start point. Start coordinates are truncated to int.
        drawTransformed(spriteBatch, pixel, (int) x1, (int) y1, -1, -1, -1, -1, r, g, b, a, 0, 0, (float) angle, dist, width);

    }


    public static void drawPolyline(PolygonSpriteBatch spriteBatch, float[] points, int width, int numVertices,
                                    int r, int g, int b, int a, float xOffset, float yOffset) {
        // points holds numVertices x,y pairs, so it needs at least 2*numVertices floats.
        if (numVertices > 0) {
            // Draws numVertices-1 consecutive segments. With 3 vertices, i takes the values 0 and
            // 2, and the closing segment makes 3.
            for (int i = 0; i < numVertices * 2 - 2; i = i + 2) {
                drawLine(spriteBatch, points[i] + xOffset, points[i + 1] + yOffset, points[i + 2] + xOffset, points[i + 3] + yOffset, width, r, g, b, a);
            }
            //draw final link
            drawLine(spriteBatch, points[numVertices * 2 - 2] + xOffset, points[numVertices * 2 - 1] + yOffset, points[0] + xOffset, points[1] + yOffset, width, r, g, b, a);
        }
    }

    public static void drawOutline(PolygonSpriteBatch batch, float x, float y, float width, float height) {
        // fallback is used in preference to selectionCorner, and the method draws nothing when
        // neither exists.
        Bitmap2 bg = fallback == null ? selectionCorner : fallback;

        if (bg == null)
            return;


        // Each corner image is centred on a corner of a rectangle centred at (x,y). With x=100,
        // width=40 and an image 8 wide, x1=76 and x2=116, which puts the centres at 80 and 120.
        float x1 = x - width / 2 - bg.getWidth() / 2;
        float x2 = x + width / 2 - bg.getWidth() / 2;

        float y1 = y - height / 2 - bg.getHeight() / 2;
        float y2 = y + height / 2 - bg.getHeight() / 2;
        // Negative scales mirror the image about its centre origin, so one image serves all four
        // corners.
        drawTransformed(batch, bg, x1, y1, -1, -1, -1, -1, 255, 255, 255, 255, bg.getWidth() / 2, bg.getHeight() / 2, 0, 1, 1);
        drawTransformed(batch, bg, x1, y2, -1, -1, -1, -1, 255, 255, 255, 255, bg.getWidth() / 2, bg.getHeight() / 2, 0, 1, -1);
        drawTransformed(batch, bg, x2, y1, -1, -1, -1, -1, 255, 255, 255, 255, bg.getWidth() / 2, bg.getHeight() / 2, 0, -1, 1);
        drawTransformed(batch, bg, x2, y2, -1, -1, -1, -1, 255, 255, 255, 255, bg.getWidth() / 2, bg.getHeight() / 2, 0, -1, -1);

    }

    public static void drawText(PolygonSpriteBatch spriteBatch, String text, float x, float y, int r, int g, int b, int a, float size) {
        font.drawText(text, spriteBatch, x, y, r, g, b, a, size);
    }

    public static void drawTextRaw(PolygonSpriteBatch spriteBatch, String text, int x, int y, int r, int g, int b, int a) {
        font.drawTextRaw(text, spriteBatch, x, y, r, g, b, a);
    }

    public static void drawTextAligned(PolygonSpriteBatch spriteBatch, String text, float x, float y, Palette align, float size) {
        // The width and height are truncated, and halving them uses integer division. The Palette
        // offsets are subtracted before the text is centred on x,y.
        int w = (int) (font.getTextWidth(text) * size);
        int h = (int) (font.getLineHeight() * size);

        drawText(spriteBatch, text, (int) x - align.x - w / 2, (int) y - align.y - h / 2, 255, 0, 0, 255, size);
    }

    public static void drawTextRight(PolygonSpriteBatch spriteBatch, String text, float x, float y, float size) {

        float w = (font.getTextWidth(text) * size);
        int h = font.getLineHeight();

        // Subtracting the scaled text width puts the text's right edge at x.
        font.drawScaled(spriteBatch, text, x - w, y, size);
    }

    public static void drawTextRightTinted(PolygonSpriteBatch spriteBatch, String text, float x, float y, float size, int r, int g, int b, int a) {

        float w = (font.getTextWidth(text) * size);
        int h = font.getLineHeight();

        font.drawScaledTinted(spriteBatch, text, x - w, y, size, r, g, b, a);
    }

    public static void fillRect(PolygonSpriteBatch spriteBatch, float x, float y, float width, float height, int r, int g, int b, int a) {
        // Scales pixel by width and height from the top-left (x,y), which is truncated to int.
        drawTransformed(spriteBatch, pixel, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, width, height);

    }
    public static void fillRectInt(PolygonSpriteBatch spriteBatch, int x, int y, int width, int height, int r, int g, int b, int a) {
        drawTransformed(spriteBatch, pixel, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, width, height);

    }

    public static void clearScreen(RgbaColor clearColor) {
        // Converts the 0–255 channels to 0–1 floats for glClearColor. The buffer itself is not
        // cleared here.
        Gdx.gl.glClearColor(clearColor.redChannel / 255.0f, clearColor.greenChannel / 255.0f,
                clearColor.blueChannel / 255.0f, clearColor.alphaChannel / 255.0f);
    }

    public static void setFallback(Bitmap2 d) {
        fallback = d;
    }

    public void setWrap(final int wrapX, final int wrapY) {
        // Same posting pattern as the constructor, signalled through loaded. A value of 1 means
        // Repeat and anything else means ClampToEdge.
        if (Thread.currentThread().getId() != AppHub.lastUpdate) {
            loaded = false;
            AppHub.postToMain(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(wrapX == 1 ? Texture.TextureWrap.Repeat
                            : Texture.TextureWrap.ClampToEdge,
                            wrapY == 1 ? Texture.TextureWrap.Repeat
                                    : Texture.TextureWrap.ClampToEdge);

                    loaded = true;
                }
            });
            while (!loaded)
                Screen2.sleep(1);
        } else {
            texture.setWrap(wrapX == 1 ? Texture.TextureWrap.Repeat
                            : Texture.TextureWrap.ClampToEdge,
                    wrapY == 1 ? Texture.TextureWrap.Repeat
                            : Texture.TextureWrap.ClampToEdge);
        }
    }

    public void dispose() {
        // Does nothing without a texture, for a bitmap on a shared atlas region, or after a
        // finished dispose. An "already disposed"
        // GdxRuntimeException is logged, and disposed is still set so the waiter stops.
        if (texture == null || disposed || fromRegion)
            return;
        // Off the AppHub.lastUpdate thread, disposal is posted and the caller sleeps until the
        // runnable sets disposed.
        if (Thread.currentThread().getId() != AppHub.lastUpdate) {
            disposed = false;
            AppHub.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        texture.dispose();
                    } catch (GdxRuntimeException msgexc) {
                        Logger.debug("Already disposed");
                    }
                    disposed = true;
                }
            });
            while (!disposed ) {

                Screen2.sleep(1);
            }
        } else {
            try {
                texture.dispose();
            } catch (GdxRuntimeException msgexc) {
                Logger.debug("Already disposed");
            }
            disposed = true;
        }
    }

    /**
     * filter 1 selects Nearest, or MipMapNearestNearest when mipmapsEnabled is set. Any other
     * value selects Linear or MipMapLinearNearest.
     */
    public final Texture.TextureFilter toFilter(int filter) {
        if (!mipmapsEnabled) {
            return filter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
        } else {
            return filter == 1 ? Texture.TextureFilter.MipMapNearestNearest
                    : Texture.TextureFilter.MipMapLinearNearest;
        }
    }

    /**
     * Gets the height of the texture
     *
     * @return The height.
     */
    public int getHeight() {
        // Reads the sprite size, so an atlas-region bitmap reports the region size, truncated to
        // int.
        return (int) sprite.getHeight();
    }

    /**
     * Gets the width of the texture.
     *
     * @return The width.
     */
    public int getWidth() {
        return (int) sprite.getWidth();
    }

    public Sprite sprite;


    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * Same thread handling as setWrap. min goes through toFilter; max is Nearest for 1 and
     * Linear otherwise.
     */
    public void setFilter(final int min, final int max) {
        // Waits on loaded just as setWrap does. The posted runnable calls filterFor because it
        // needs the outer instance.
        if (Thread.currentThread().getId() != AppHub.lastUpdate) {
            loaded = false;
            AppHub.postToMain(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(
                            filterFor(Bitmap2.this, min),
                            max == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
                    loaded = true;
                }
            });
            while (!loaded)
                Screen2.sleep(1);
        } else {
            texture.setFilter(toFilter(min),
                    max == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
        }
    }

    public static Bitmap2 cropped(Bitmap2 bitmap, int x, int y, int width, int height) {

        // The result shares the source's Texture object and path and gets a fresh id. Only the
        // sprite region is new.
        Bitmap2 tex2D2 = new Bitmap2();

        tex2D2.path = bitmap.path;
        tex2D2.texture = bitmap.texture;
        // The region's y is the source regionY minus the source height plus y. With regionY 64,
        // height 32 and y 4, that gives 36. The crop is then flipped vertically like every other
        // sprite.
        tex2D2.sprite = new Sprite(tex2D2.texture, bitmap.sprite.getRegionX() + x, bitmap.sprite.getRegionY() - bitmap.getHeight() + y, width, height);
        tex2D2.sprite.flip(false, true);
        return tex2D2;
    }

    public static TextureAtlas.AtlasRegion findRegion(String bitmap) {
        if (atlasLookup == null) return null;
        // Backslashes become slashes and every ".png" is removed. Each atlas key's directory
        // prefix, up to its last '/', is then stripped from the name. For example, key
        // "packs/ui/ui.atlas" and "packs/ui/button.png" give "button".
        bitmap = bitmap.replace('\\', '/');
        bitmap = bitmap.replace(".png", "");
        for (Object k : atlasLookup.keys()) {
            TextureAtlas textureAtlas = (TextureAtlas) atlasLookup.get((String) k);

            String name = bitmap.replace(((String) k).substring(0, ((String) k).lastIndexOf("/") + 1), "");

            // The first atlas in key iteration order that has the name wins.
            if (textureAtlas.findRegion(name) != null) {
                Logger.log("***Found in package: Bitmap: " + bitmap + ", Package:" + k, Logger.defaultLevel);
                return textureAtlas.findRegion(name);
            }
        }
        return null;

    }


    public static TextureAtlas loadAtlas(String textureAtlas) {
        final String requested = textureAtlas;

        // Double slashes collapse to single ones before the atlas is loaded or its .png is looked
        // up.
        if(textureAtlas.contains("//"))
            textureAtlas = textureAtlas.replace("//","/");

            long time = System.currentTimeMillis();

        Logger.debug("loadTextuerAtlas: " + requested);
        // The check and the set of atlasBusy happen under the class lock, so only one loadAtlas
        // proceeds at a time. The finally block clears the flag even when loading throws.
        synchronized (Bitmap2.class) {
            while (atlasBusy)
                Screen2.sleep(2);
            atlasBusy = true;
        }
        try {
        TextureAtlas atlas = loadAtlasSafe(textureAtlas);
        // When the atlas's .png already exists as a region of a loaded atlas, each new region is
        // re-pointed into that parent texture at offsets relative to the parent region.
        if (hasRegion(textureAtlas.replace(".atlas", ".png"))) {
            TextureRegion parentRegion = findRegion(textureAtlas.replace(".atlas", ".png"));

            Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
            String str = textureAtlas.split("/")[(textureAtlas.split("/").length) - 2].replace("_skeleton", "");


            for (int i = 0; i < regions.size; i++) {
                TextureAtlas.AtlasRegion region = regions.get(i);
                float sz = 1;
                float blasteddx = BoundsMath.transformX(0, 0, region.getRegionX(), region.getRegionY(), 0, sz, sz);
                float blasteddy = BoundsMath.transformY(0, 0, region.getRegionX(), region.getRegionY(), 0, sz, sz);
                int newX = (int) Math.ceil(parentRegion.getRegionX() + blasteddx);
                int newY = (int) Math.ceil(parentRegion.getRegionY() + blasteddy);
                float t = region.getRegionWidth();
                float t2 = region.getRegionHeight();
                // With sz fixed at 1, both branches give a factor of 1. A 30-wide region stays
                // ceil(30*1*min(1, 1.92)) = 30.
                int newW = (int) Math.ceil(region.getRegionWidth() * sz * (t > 50 ? 1 : Math.min(1, sz * 0.96 / 0.5)));
                int newH = (int) Math.ceil(region.getRegionHeight() * sz * (t2 > 50 ? 1 : Math.min(1, sz * 0.96 / 0.5)));

                // The texture changes before setRegion, so the pixel coordinates are measured
                // against the parent texture.
                region.setTexture(parentRegion.getTexture());
                region.setRegion(newX, newY, newW, newH);
            }
            atlasBusy = false;
            return atlas;
        } else {

            Logger.debug("ATLAS " + textureAtlas + ":" + (System.currentTimeMillis() - time));
            atlasBusy = false;
            return atlas;
        }
        } finally {
            atlasBusy = false;
        }
    }

    public static boolean hasRegion(String bitmap) {
        bitmap = bitmap.replace('\\', '/');

        // Applies the same name normalisation as findRegion, but only reports whether a match
        // exists.
        if (atlasLookup == null) return false;
        bitmap = bitmap.replace(".png", "");
        for (Object k : atlasLookup.keys()) {
            TextureAtlas textureAtlas = (TextureAtlas) atlasLookup.get((String) k);

            String name = bitmap.replace(((String) k).substring(0, ((String) k).lastIndexOf("/") + 1), "");

            if (textureAtlas.findRegion(name) != null) {

                return true;
            }
        }
        return false;
    }

    public static TextureAtlas loadAtlasSafe(String textureAtlas) {
        // Uses the shared static loadedAtlas and loadDone, so it relies on callers such as
        // loadAtlas to run one at a time.
        loadedAtlas = null;
        final String packFile = textureAtlas;
        if (Thread.currentThread().getId() != AppHub.lastUpdate) {
            loadDone = false;
            final RuntimeException[] failure = new RuntimeException[1];
            // A RuntimeException from the posted load is stored and rethrown on the waiting
            // thread. The finally block always releases the wait.
            AppHub.postToMain(new Runnable() {

                @Override
                public void run() {
                    try {
                        loadedAtlas = new TextureAtlas(FileResolver.resolve(packFile));
                    } catch (RuntimeException e) {
                        failure[0] = e;
                    } finally {
                        loadDone = true;
                    }
                }
            });
            while (!loadDone)
                Screen2.sleep(10);
            if (failure[0] != null)
                throw failure[0];
        } else {
            loadedAtlas = new TextureAtlas(FileResolver.resolve(packFile));
        }
        MemoryTracker.trackAtlas(loadedAtlas);
        return loadedAtlas;
    }
}
