/*
 * Wraps a libGDX texture in a vertically flipped Sprite and provides static helpers that draw such
 * bitmaps, rectangles, lines, meshes and text through a PolygonSpriteBatch. Loading first
 * normalizes the path, then looks for a matching region in the atlases that loadPackage has put
 * into atlasPackages, and otherwise loads a standalone PNG. Off the main thread, the GL work is
 * posted with Gdx.app.postRunnable and the calling thread polls a volatile flag until it is done.
 * Most draw helpers end up in drawFull, which uses the static tintColor and rotSprite, and the
 * text helpers use the static font. initialize must therefore run before any draw call.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import java.io.IOException;

import game.AssetRegistry;
import game.BitmapFont;
import game.Color2;
import game.GameManager;
import game.MathUtil;
import game.Point3;

public class Bitmap2 {
	public Texture texture2d;
	public Sprite sprite;
	public String name;
	/**
	 * Scratch sprite shared by every sub-rectangle draw in drawFull; its texture, region, size,
	 * color and transform are rewritten on each such call.
	 */
	public static Sprite rotSprite;
	public static BitmapFont font;
	/**
	 * A single Color instance reused by drawFull for every draw; it stays null until initialize
	 * runs.
	 */
	public static Color tintColor=null;
	/**
	 * Drawn stretched: drawRectAlpha scales it by width and height, and drawLine scales it by
	 * length and thickness.
	 */
	public static Bitmap2 pixel;
	public  static Bitmap2 selectCorner;
	public static GameApp gameApp;
	/**
	 * Must run before the draw and text helpers. If a step throws IOException, it is logged and
	 * reported, and every field assigned after that step stays unset.
	 */
	public static void initialize()
	{
		tintColor=new Color(Color.WHITE);
		try {
			selectCorner=new Bitmap2("selectionCorner.png",true);
			pixel=new Bitmap2("donotdelete/pixel",true);
			font=new BitmapFont("/donotdelete/font");
			gameApp=GameApp.instance;
			rotSprite=new Sprite();
		} catch (IOException e) {
			Log2.logException("Bitmap->static initializer", e);
			PlatformService.reportError("Bitmap->static initializer", e);
		}
	}
	public int getWidth () { return (int)sprite.getWidth(); }
	/**
	 * Volatile so that the loading thread, polling in the constructor, sees the write made by the
	 * render-thread runnable.
	 */
	public volatile boolean textureLoaded=false;
	/**
	 * True when the sprite is a region of a shared atlas texture; dispose then leaves that texture
	 * alone.
	 */
	private boolean fromPackage=false;
	/**
	 * usePackage only decides whether the bitmap is registered with AssetRegistry; findRegion is
	 * consulted either way.
	 */
	public Bitmap2(String p,boolean usePackage) {
		if(usePackage) {
			AssetRegistry.addTexture(this);
		}
		Log2.log("Loading..." + p,(short)1);
		// Normalization example: "Content/ui/btn" becomes "Content/ui/btn.png" and then
		// "ui/btn.png"; "/donotdelete/pixel" becomes "donotdelete/pixel.png". replace removes
		// every occurrence of "Content/", not only a leading one.
		if(!p.endsWith(".png"))
			p+=".png";
		if(p.startsWith("Content/"))
			p=p.replace("Content/", "");
		if (p.startsWith("/"))
			p = p.substring(1);
		this.name=p;
		TextureRegion rgn = findRegion(p);

		if (rgn != null) {
			sprite = new Sprite(rgn);
			texture2d = sprite.getTexture();
			fromPackage = true;
		} else {
			// Texture creation needs the GL context, so off the main thread it is posted to the
			// render thread while this thread waits. The same wait on the main thread would block
			// the very runnable it waits for, which is why that case loads directly.
			if (Thread.currentThread().getId() != GameApp.mainThreadId) {//if current thread is not main thread
				textureLoaded = false;
				// p is reassigned above, so the anonymous Runnable needs this unchanging copy.
				String path=p;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						texture2d = new Texture(Gdx.files.internal(path));//load the bitmap
						texture2d.setFilter(TextureFilter.Linear, TextureFilter.Linear);

						textureLoaded = true;
					}
				});

				while (!textureLoaded) {
					PlatformService.sleepThread(1);
				}
			} else {
				texture2d = new Texture(Gdx.files.internal(p));
				texture2d.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			}
			sprite = new Sprite(texture2d, 0, 0, texture2d.getWidth(), texture2d.getHeight());
		}
		// Every constructor flips vertically; drawFull's sub-rectangle path repeats this flip on
		// rotSprite so both paths match.
		sprite.flip(false, true);

	}
	
	/**
	 * Unlike the two-argument constructor, never consults atlas packages: it always loads a
	 * standalone file and always registers the bitmap.
	 */
	public Bitmap2(String p) {
		AssetRegistry.addTexture(this);
		Log2.log("Loading..." + p,(short)1);
		if(!p.endsWith(".png"))
			p+=".png";
		if(p.startsWith("Content/"))
			p=p.replace("Content/", "");
		if (p.startsWith("/"))
			p = p.substring(1);
		this.name=p;
		if (Thread.currentThread().getId() != GameApp.mainThreadId) {//if current thread is not main thread
			textureLoaded = false;
			String path=p;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					texture2d = new Texture(Gdx.files.internal(path));//load the bitmap
					texture2d.setFilter(TextureFilter.Linear, TextureFilter.Linear);

					textureLoaded = true;
				}
			});

			while (!textureLoaded) {
				PlatformService.sleepThread(1);
			}
		} else {
			texture2d = new Texture(Gdx.files.internal(p));
			texture2d.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		sprite = new Sprite(texture2d, 0, 0, texture2d.getWidth(), texture2d.getHeight());
		sprite.flip(false, true);
	}
	/**
	 * Registration happens before the null check, so a rejected null texture still leaves this
	 * object registered. fromPackage stays false, so dispose will free the texture.
	 */
	public Bitmap2(Texture t) throws Exception {
		AssetRegistry.addTexture(this);
		if(t==null)
			throw new Exception("texture2d null");
		texture2d=t;
		sprite=new Sprite(texture2d,0,0,texture2d.getWidth(),texture2d.getHeight());
		sprite.flip(false, true);
	}
	public int getHeight() {
		return(int)sprite.getHeight();
	}

	/**
	 * Overwritten by each loadAtlas call, so it holds only the most recently loaded atlas.
	 */
	public static TextureAtlas atlas = null;
	public static volatile boolean atlasLoaded = false;
	public static KeyValueStore atlasPackages=null;
	public static volatile boolean packageLoaded=false;
	/**
	 * When the atlas's own page image is packed inside a loaded package, each region is repointed
	 * to the package texture and shifted by the page's position there. Example: the page sits at
	 * (256,128) in the package and a region at (10,20) of size 32x32 becomes (266,148) at the same
	 * size. The lookup key is the path without ".atlas".
	 */
	public static TextureAtlas loadAtlasAdjusted(String path)
	{
		TextureAtlas newAtlas= Bitmap2.loadAtlas(path);
		if(Bitmap2.packageContains(path.replace(".atlas", "")))
		{
			TextureRegion trueAtlasBitmap=Bitmap2.findRegion(path.replace(".atlas", ""));
			Array<TextureAtlas.AtlasRegion> subAtas=newAtlas.getRegions();
			for(int i=0;i<subAtas.size;i++)
			{
				TextureRegion subs=subAtas.get(i);
				int newOffX=trueAtlasBitmap.getRegionX()+subs.getRegionX();
				int newOffy=trueAtlasBitmap.getRegionY()+subs.getRegionY();
				int subSpriteWidth=subs.getRegionWidth();
				int subSpriteHeight=subs.getRegionHeight();
				subs.setTexture(trueAtlasBitmap.getTexture());
				subs.setRegion(newOffX, newOffy, subSpriteWidth, subSpriteHeight);
			}
		}
		return newAtlas;
	}
	/**
	 * Clears the static atlas, builds the atlas on the render thread (waiting if called
	 * elsewhere), registers it with AssetRegistry and returns it.
	 */
	public static TextureAtlas loadAtlas(String path) {
		
		Log2.log("Loading..."+path,(short)1);
		atlas=null;
		if (Thread.currentThread().getId() != GameApp.mainThreadId) {
			//if current thread is not main thread
			atlasLoaded = false;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					atlas = new TextureAtlas(Gdx.files.internal(path));//load the bitmap

					atlasLoaded = true;
				}
			});
			while (!atlasLoaded) {
				PlatformService.sleepThread(1);
			}
		} else {
			atlas = new TextureAtlas(Gdx.files.internal(path));
		}
		AssetRegistry.addAtlas(atlas);
		return atlas;
	}

	/**
	 * Normalizes the path, so "/ui/pack.png" turns into "ui/pack.atlas", which is the key
	 * findRegion later strips its directory from. Off the main thread it polls every 5 ms until
	 * the render thread has stored the atlas.
	 */
	public static void loadPackage(String atlasPackagePath) {
		if(Bitmap2.atlasPackages==null)
		{
			Bitmap2.atlasPackages=new KeyValueStore();
		}
		if(atlasPackagePath.endsWith(".png"))
		{
			atlasPackagePath=atlasPackagePath.replace(".png", "");
		}
		if(!atlasPackagePath.endsWith(".atlas"))
		{
			atlasPackagePath=atlasPackagePath+".atlas";
		}
		if(atlasPackagePath.startsWith("/"))
		{
			atlasPackagePath=atlasPackagePath.substring(1);
		}
		Log2.log("***Loading Package..."+atlasPackagePath,(short)1);
		if (Thread.currentThread().getId() != GameApp.mainThreadId) {
			//if current thread is not main thread
			packageLoaded = false;
			String atlasPath=atlasPackagePath;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Bitmap2.atlasPackages.put(atlasPath, new TextureAtlas(atlasPath));
					packageLoaded=true;
				}
			});
			while (!packageLoaded) {
				PlatformService.sleepThread(5);
			}
		} else {
			Bitmap2.atlasPackages.put(atlasPackagePath, new TextureAtlas(atlasPackagePath));
		}
	}

	/**
	 * Tries the packages in the order keysArray returns them and returns the first match. Before
	 * the lookup, the package key's directory is removed from the path. Example: key
	 * "packs/ui.atlas" and path "packs/buttons/ok.png" give "packs/buttons/ok" and then region
	 * name "buttons/ok". Returns null when no package is loaded or none matches.
	 */
	public static TextureAtlas.AtlasRegion findRegion(String path) {
		if(Bitmap2.atlasPackages==null)
			return null;
		path=path.replace('\\', '/');
		path=path.replace(".png", "");
		Object keys[]=Bitmap2.atlasPackages.keysArray();
		for(int i=0;i<keys.length;i++)
		{
			TextureAtlas atlas=(TextureAtlas)Bitmap2.atlasPackages.get(keys[i]);
			String temp=path.replace(((String)keys[i]).substring(0, ((String)keys[i]).lastIndexOf("/")+1), "");					
			if(atlas.findRegion( temp)!=null)	
			{
				Log2.log("***Found in package: Bitmap: "+path+", Package:"+keys[i],(short)1);
				return atlas.findRegion( temp);
			}	
		}
		return null; 

	}
	/**
	 * Uses the same name matching as findRegion, so the two must change together or
	 * loadAtlasAdjusted could find a package but no region.
	 */
	public static boolean packageContains(String path) {

		if(Bitmap2.atlasPackages==null)
			return false;
		path=path.replace('\\', '/');
		path=path.replace(".png", "");
		Object keys[]=Bitmap2.atlasPackages.keysArray();
		for(int i=0;i<keys.length;i++)
		{
			TextureAtlas atlas=(TextureAtlas)Bitmap2.atlasPackages.get(keys[i]);
			String temp=path.replace(((String)keys[i]).substring(0, ((String)keys[i]).lastIndexOf("/")+1), "");					
			if(atlas.findRegion( temp)!=null)		
				return true;
		}
		return false; 
	}
	public static void clearScreen() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}
	/**
	 * Hit box grown by range on every side, with strict bounds. Example: a 10x10 bitmap at (0,0)
	 * with range 2 accepts x strictly between -2 and 12.
	 */
	public static boolean isPointNear(float x, float y, Bitmap2 b, float bx, float by,int range) {		
		return ((x > bx-range)  && (y > by-range) && x < bx + b.getWidth() +range && y < by + b.getHeight() + range);
	}
/**
 * Null entries are skipped. Each dispose is only queued on the render thread, so the textures are
 * not yet freed when this returns.
 */
public static void disposeAll(Bitmap2[] bmps) {
	if(bmps==null)
		return;
	for(int i=0;i<bmps.length;i++)
	{
		Bitmap2 bmp=bmps[i];
		if(bmp!=null)
			bmp.dispose();
	}
		
}
public static void drawScaled(PolygonSpriteBatch pspr,Bitmap2 b,float x,float y,float originX,float originY,float angle,float scaleX,float scaleY,float alpha) {
	// alpha is truncated to int. The -1 sentinels select the whole bitmap.
	drawFull(pspr,b, (int)x, (int)y, -1, -1, -1, -1, 255, 255, 255,(int)alpha, originX, originY, angle, scaleX, scaleY);
	}
public static void drawWithOrigin(PolygonSpriteBatch pspr,Bitmap2 b,float x,float y,int originX,int originY,float angle,float scaleX,float scaleY) {
	
	drawWithTransform(pspr,b, (int)x, (int)y,  originX, originY, angle, scaleX, scaleY);
}
/**
 * Colour components run from 0 to 255 and are divided by 255; for example, 128 becomes about
 * 0.502. The angle is negated before it reaches Sprite.setRotation.
 */
public static void drawFull(PolygonSpriteBatch pspr,Bitmap2 b,float x, float y, int sprite_x,int sprite_y, int sprite_Width,int sprite_Height,int r,int g,int bb,int alpha,float originX,float originY,float angle,float scaleX,float scaleY) {
	angle=-angle;
	tintColor.r=(float)r/255;
	tintColor.g=(float)g/255;
	tintColor.b=(float)bb/255;
	tintColor.a=(float)alpha/255;
	// The whole bitmap is drawn with its own sprite, whose origin, rotation and scale persist
	// between calls. Each setter runs only when the value changes, which avoids marking the sprite
	// dirty and recomputing its vertices.
	if(sprite_x==-1&&sprite_y==-1&&sprite_Width==-1&&sprite_Height==-1) {

		b.sprite.setColor(tintColor);//setting the sprite Color using tintColor, just optimization as its reusing
		b.sprite.setPosition( x, y);

		if(b.sprite.getOriginX()!=originX||b.sprite.getOriginY()!=originY)
		b.sprite.setOrigin(originX, originY);

		if(b.sprite.getRotation()!=angle)
		b.sprite.setRotation(angle);

		if(b.sprite.getScaleX()!=scaleX||b.sprite.getScaleY()!=scaleY)
		b.sprite.setScale(scaleX, scaleY);
		b.sprite.draw(pspr);
		return ;
	}
	// The flip is cleared so that getRegionX and getRegionY give the unflipped top-left corner of
	// the region; it is restored right after.
	boolean flipx=b.sprite.isFlipX();
	boolean flipy=b.sprite.isFlipY();
	
	b.sprite.setFlip(false,false); // temporarily remove the flipping!
	
	

	// setSize gets the absolute width and height, while setRegion below keeps the signed values.
	int w=Math.abs(sprite_Width);
	int h=Math.abs(sprite_Height);
	rotSprite.setTexture(b.texture2d);
	// Sub-rectangle coordinates are relative to the bitmap's region. Example: a region at (100,50)
	// with sprite_x 8 reads from texture x 108.
	rotSprite.setRegion( sprite_x+b.sprite.getRegionX(), sprite_y+b.sprite.getRegionY(),sprite_Width,sprite_Height);
	rotSprite.setSize( w,h);
	rotSprite.flip(false, true);
	b.sprite.setFlip(flipx,flipy);
	rotSprite.setColor(tintColor);//setting the sprite Color using tintColor, just optimization as its reusing
	rotSprite.setPosition( x,  y);
	
	if(rotSprite.getOriginX()!=originX||rotSprite.getOriginY()!=originY)
	rotSprite.setOrigin(originX, originY);
	
	if(rotSprite.getRotation()!=angle)
	rotSprite.setRotation( angle);
	
	if(rotSprite.getScaleX()!=scaleX||rotSprite.getScaleY()!=scaleY)
	rotSprite.setScale(scaleX, scaleY);
	rotSprite.draw(pspr);
	}	
/**
 * Strict bounds, so points on the edges count as outside. A null bitmap is logged and yields
 * false.
 */
public static boolean isPointInside(float pointX, float pointY, Bitmap2 imageObject,float imageX,float imageY) {
	if(imageObject==null)
	{
		Log2.printRaw("Bitmap.isPointInsideBitmap() -> null bitmap encounterd");
		return false;
	}
	if(pointX>imageX&&pointY>imageY&&pointX<imageX+imageObject.getWidth()&&pointY<imageY+imageObject.getHeight())
		return true;
	return false;
}

/**
 * Queued on the render thread. Textures taken from a package are skipped, and exceptions are only
 * printed.
 */
public void dispose() {
	

	Gdx.app.postRunnable(new Runnable() {
		@Override
		public void run() {
			if(Bitmap2.this!=null&&texture2d!=null&&!fromPackage) {
				try {
					Bitmap2.this.texture2d.dispose();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});

}
	/**
	 * Draws the bitmap as a textured mesh (skeleton.MeshDrawer).
	 * 
	 * @param pSpr
	 *            spritebatch type
	 * @param sprite_vertices
	 *            mesh vertices, five floats per vertex
	 * @param triangles
	 *            triangle indices into the vertices
	 * @param bImage
	 *            bitmap2 we need to draw
	 */
	public static void drawMesh(PolygonSpriteBatch pSpr, float[] sprite_vertices, float spDestX, float spDestY,
								float spOriginX, float spOffsetX, float spAngle, float scale, short[] triangles, Bitmap2 bImage, int spX, int spY, int sWidth, int sHeight) {
		skeleton.MeshDrawer.drawMesh(pSpr, sprite_vertices, spDestX, spDestY, spOriginX, spOffsetX, spAngle, scale, triangles, bImage, spX, spY, sWidth, sHeight);
		if (!bImage.name.contains("pixel.png"))
		{

			int fps = Math.round(1 / GameManager.menuManager.getDelta());

			float spriteOverallMinX = sprite_vertices[0];
			float spriteOverallMaxX = spriteOverallMinX;
			for (int i = 5; i<sprite_vertices.length; i += 5) {
				if (sprite_vertices[i] < spriteOverallMinX) {
					spriteOverallMinX = sprite_vertices[i];
				}
				if (sprite_vertices[i] > spriteOverallMaxX) {
					spriteOverallMaxX = sprite_vertices[i];
				}

			}
			float spriteOverallMinY = sprite_vertices[1];
			float spriteOverallMaxY = spriteOverallMinY;
			for (int i = 6; i<sprite_vertices.length; i += 5) {
				if (sprite_vertices[i] < spriteOverallMinY) {
					spriteOverallMinY = sprite_vertices[i];
				}
				if (sprite_vertices[i] > spriteOverallMaxY) {
					spriteOverallMaxY = sprite_vertices[i];
				}

			}
		}
	}


	public static void drawRect(PolygonSpriteBatch pspr,int xx,int yy,int width,int height,int ss,int tt,int uu) {
		drawRectAlpha(pspr,xx,yy,width,height,ss,tt,uu,255);

	}
	public static void drawRectAlpha(PolygonSpriteBatch pspr,int xx,int yy,int width,int height,int ss,int tt,int uu,int alpha) {
		// The colour parameters become r, g and b. The origin (0,0) makes the width and height
		// scales stretch from (xx,yy).
		drawFull(pspr,pixel, xx, yy, -1, -1, -1, -1, ss, tt, uu,alpha, 0, 0, 0, width, height);
	}
	public static void draw(PolygonSpriteBatch pspr, Bitmap2 b_imToBeDrawn,float x,float y) {
		drawAt(pspr,b_imToBeDrawn,(int)x, (int)y);

	}
	
	public static void drawAt(PolygonSpriteBatch pspr, Bitmap2 b_imToBeDrawn,int x,int y) {
	
		drawFull(pspr,b_imToBeDrawn,x, y, -1, -1, -1, -1, 255, 255, 255,255, 0, 0, 0, 1, 1);//using the sprite_x,sprite_y,sprite_Width,sprite_Height as -1 tells its not a part of the image
	}
	public static void drawScaledCentered(PolygonSpriteBatch pspr, Bitmap2 b_imToBeDrawn,int x,int y,float scaleX,float scaleY) {

		// The origin is the centre, so the scaling grows about the centre, but (x,y) remains the
		// position of the unscaled image's corner.
		drawFull(pspr,b_imToBeDrawn,x, y, -1, -1, -1, -1, 255, 255, 255,255, b_imToBeDrawn.getWidth()/2, b_imToBeDrawn.getHeight()/2, 0, scaleX, scaleY);//using the sprite_x,sprite_y,sprite_Width,sprite_Height as -1 tells its not a part of the image
	}
	public static void drawWithTransform(PolygonSpriteBatch pspr,Bitmap2 b,int x, int y,float originX,float originY,float angle,float scaleX,float scaleY)
	{
		drawFull(pspr,b,x, y, -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, angle, scaleX, scaleY);
	}

	
	/**
	 * Builds a mesh with five floats per vertex (x, y, packed color, u, v). Vertex 0 is the
	 * centre, with UV (0.5,0.5), and the last vertex is at (centerx*cos a, centery*sin a). Each
	 * 90-degree band up to 360 adds a corner vertex and a triangle. Example: at 90 the last vertex
	 * is (0, centery) with UV (0.5, 0). Angles at or below 90, negatives included, use the first
	 * case. Above 360, vertices and triangles stay null.
	 */
	public static void drawRotatedAroundCenter(PolygonSpriteBatch spriteBatch, Bitmap2 bImage,int spX, int spY, float rotationAngleDegrees, float offsetX, float angle, float scale, int srcX, int srcY, int sWidth, int sHeight) {
		float sprite_vertices[];
		int centerx=bImage.getWidth()/2;
		int centery=-bImage.getHeight()/2;
		float color = Color.toFloatBits(1, 1, 1, 1);
		short triangles[] = null;

		float angle1 = rotationAngleDegrees;
		if (angle1 <= 90) {
			sprite_vertices = new float[] { 0, 0, color, 0.5f, 0.5f, centerx, 0, color, 1, 0.5f, centerx, centery,
					color, 1, 0, centerx * MathUtil.cosDegrees(angle1), centery * MathUtil.sinDegrees(angle1), color,
					MathUtil.cosDegrees(angle1) / 2 + 0.5f, 0.5f - MathUtil.sinDegrees(angle1) / 2

			};

			triangles = new short[] { 0, 1, 3, 3, 1, 2 };
		} else if (angle1 <= 180) {
			sprite_vertices = new float[] { 0, 0, color, 0.5f, 0.5f, centerx, 0, color, 1, 0.5f, centerx, centery,
					color, 1, 0, -bImage.getWidth() / 2, centery, color, 0, 0, centerx * MathUtil.cosDegrees(angle1),
					centery * MathUtil.sinDegrees(angle1), color, MathUtil.cosDegrees(angle1) / 2 + 0.5f,
					0.5f - MathUtil.sinDegrees(angle1) / 2

			};
			triangles = new short[] { 4, 0, 1, 4, 1, 2, 3, 4, 2 };
		} else if (angle1 <= 270) {
			sprite_vertices = new float[] { 0, 0, color, 0.5f, 0.5f, centerx, 0, color, 1, 0.5f, centerx, centery,
					color, 1, 0, -bImage.getWidth() / 2, centery, color, 0, 0, -bImage.getWidth() / 2,
					bImage.getHeight() / 2, color, 0, 1, centerx * MathUtil.cosDegrees(angle1),
					centery * MathUtil.sinDegrees(angle1), color, MathUtil.cosDegrees(angle1) / 2 + 0.5f,
					0.5f - MathUtil.sinDegrees(angle1) / 2

			};
			triangles = new short[] { 3, 0, 1, 3, 1, 2, 3, 5, 0, 3, 4, 5 };
		} else if (angle1 <= 360) {
			sprite_vertices = new float[] { 0, 0, color, 0.5f, 0.5f, centerx, 0, color, 1, 0.5f, centerx, centery,
					color, 1, 0, -bImage.getWidth() / 2, centery, color, 0, 0, -bImage.getWidth() / 2,
					bImage.getHeight() / 2, color, 0, 1, centerx, bImage.getHeight() / 2, color, 1, 1,
					centerx * MathUtil.cosDegrees(angle1), centery * MathUtil.sinDegrees(angle1), color,
					MathUtil.cosDegrees(angle1) / 2 + 0.5f, 0.5f - MathUtil.sinDegrees(angle1) / 2

			};

			triangles = new short[] { 3, 0, 1, 3, 1, 2, 3, 4, 0, 0, 4, 6, 6, 4, 5 };
		} else
			sprite_vertices = null;
		
		// The mesh is placed at the image centre: spX plus half the width, and spY plus half the
		// height.
		drawMesh(spriteBatch, sprite_vertices, spX + centerx , spY + bImage.getHeight() / 2,0, offsetX, angle, scale, triangles, bImage, srcX, srcY, sWidth, sHeight);
	} 
	public static void drawTinted(PolygonSpriteBatch pspr, Bitmap2 b_imToBeDrawn,int x, int y,float scale,Color2 color) {
	
		// The four Color2 components go to drawFull as 0 to 255 values. Scaling is about the
		// centre, while (x,y) is the corner.
		drawFull(pspr,b_imToBeDrawn,x, y, -1, -1, -1, -1, color.red, color.green,color.blue ,color.alpha, b_imToBeDrawn.getWidth()/2, b_imToBeDrawn.getHeight()/2, 0, scale, scale);//using the sprite_x,sprite_y,sprite_Width,sprite_Height as -1 tells its not a part of the image
	}
	public static void drawColored(PolygonSpriteBatch pspr, Bitmap2 b_imToBeDrawn,int x, int y,int r,int g,int b,int alpha) {
	
		drawFull(pspr,b_imToBeDrawn,x, y, -1, -1, -1, -1, r, g, b, alpha, 0, 0, 0, 1, 1);//using the sprite_x,sprite_y,sprite_Width,sprite_Height as -1 tells its not a part of the image
	}
	public static void drawCentered( PolygonSpriteBatch pspr, Bitmap2 b_imToBeDrawn,float x, float y,float scale) {
		// Half the size is subtracted from (x,y) and the origin is set to the centre, so (x,y)
		// stays the visual centre at any scale. The halves use integer division.
		drawFull(pspr,b_imToBeDrawn,x-b_imToBeDrawn.getWidth()/2,y-b_imToBeDrawn.getHeight()/2, -1, -1, -1, -1, 255, 255, 255, 255, b_imToBeDrawn.getWidth()/2, b_imToBeDrawn.getHeight()/2, 0, scale, scale);//using the sprite_x,sprite_y,sprite_Width,sprite_Height as -1 tells its not a part of the image
	}
	public static void drawBone(PolygonSpriteBatch pspr,Bitmap2 b_imToBeDrawn, Bone bone, float s) {
		// Uses only the bone's X scale, so the scale stays uniform.
		drawCentered(pspr,b_imToBeDrawn, bone.getWorldX(), bone.getWorldY(), bone.getScaleX() * s);
		
	}

	/**
	 * Shares the parent's texture and copies fromPackage, so disposing a sub-bitmap of a
	 * standalone bitmap frees the shared texture. The offset is taken from the smaller of U/U2 and
	 * of V/V2, which gives the region's corner whether or not it is flipped. Example: U 0.25 on a
	 * 1024-wide texture gives 256, so x 10 reads from 266.
	 */
	public static Bitmap2 createSubBitmap(Bitmap2 mainImage,int x,int y,int w,int h)
	{
		Bitmap2 subImage=new Bitmap2();
		subImage.name=mainImage.name;
		subImage.texture2d =mainImage. texture2d;
		subImage.fromPackage=mainImage.fromPackage;
		int offX=Math.round(Math.min(mainImage.sprite.getU(), mainImage.sprite.getU2())*subImage.texture2d.getWidth());
		int offY=Math.round(Math.min(mainImage.sprite.getV(), mainImage.sprite.getV2())*subImage.texture2d.getHeight());
		subImage.sprite=new Sprite(subImage.texture2d, x+offX, y+offY, w, h);
		subImage.sprite.flip(false, true);
		return subImage;
	}
	/**
	 * Registers only; the caller fills name, texture2d and sprite.
	 */
	public Bitmap2() {
		AssetRegistry.addTexture(this);
	}
	/**
	 * storePointIndex is the number of points, and the array holds x,y pairs. Example: with three
	 * points it draws 0-1 and 1-2, then the closing 2-0. With one point, only a zero-length
	 * closing line is drawn.
	 */
	public static void drawPolyline(PolygonSpriteBatch pspr, float[] storePointsMainClass,int storePointIndex,int lineThinkness,int r,int g,int b,int alpha,float xOff,float yOff)
	{
		if (storePointIndex > 0)
		{

			for (int i = 0; i < storePointIndex * 2 - 2; i += 2)
			{
				
				drawLine(pspr,(float)storePointsMainClass[i]+xOff, (float)storePointsMainClass[i + 1]+yOff, (float)storePointsMainClass[i + 2]+xOff, (float)storePointsMainClass[i + 3]+yOff, lineThinkness, r,g,b,alpha);

			}
			//completing the shape 
			
			drawLine(pspr,(float)storePointsMainClass[storePointIndex * 2 - 2]+xOff,(float) storePointsMainClass[storePointIndex * 2 - 1]+yOff,(float) storePointsMainClass[0]+xOff, (float)storePointsMainClass[1]+yOff, lineThinkness, r,g,b,alpha);
		
		}

	}
	/**
	 * The pixel is stretched to length by thickness and rotated about the start point. Example:
	 * (0,0) to (3,4) gives length 5 and angle -53.13, which drawFull negates back to 53.13. The
	 * start coordinates are truncated to int.
	 */
	public static void drawLine(PolygonSpriteBatch pspr,float point1x, float point1y, float point2x, float point2y,int lineThickness,int r,int g,int b,int alphaa)
	{
		final double dy = (point2y - point1y);
		final double dx = (point2x - point1x);
		final float angle = (float) (-(Math.atan2(dy, dx) * 180d / 3.1415926535897932384626433832795d));
		final float length =(float)Math.	sqrt( Math.pow(dx, 2)+Math.pow(dy, 2));
		drawFull(pspr,pixel, (int)point1x, (int)point1y, -1, -1, -1, -1, r, g, b, alphaa, 0, 0, angle, length, lineThickness);
	}
	public static void drawAtOffset(PolygonSpriteBatch pspr, SpriteFrame p, float x, float y) {
		// x and y are cast before the frame offset is added.
		drawAt(pspr,p.region,(int)x+p.frameX,(int) y+p.frameY);
	}
	public static void drawAtOffsetScaled(PolygonSpriteBatch pspr, SpriteFrame p, float x, float y,float originX,float originY,float angle,float scaleX,float scaleY ) {
		drawWithTransform(pspr,p.region,(int)x+p.frameX,(int) y+p.frameY,originX,originY,angle, scaleX, scaleY);
	}
	public static void drawAtOffsetInt(PolygonSpriteBatch pspr, SpriteFrame p, int x, int y) {
		drawAt(pspr,p.region,x+p.frameX,y+p.frameY);
	}
	/**
	 * The offset (p.frameX, p.frameY) is scaled and rotated before being added. At 0 degrees it adds
	 * frameX*scalex and frameY*scaley. At 90 degrees x gains frameY*scaley and y loses frameX*scalex.
	 */
	public static void drawRotatedOffset(PolygonSpriteBatch pspr, SpriteFrame p, float x, float y,float originX,float originY,float scalex,float scaley,float angleDegree,int r,int g,int b,int alpha) {
		drawFull(pspr,p.region,(int) ( x+p.frameX*scalex*MathUtil.cosDegrees(angleDegree) + p.frameY*scaley*MathUtil.sinDegrees(angleDegree)), (int) (y-p.frameX*scalex*MathUtil.sinDegrees(angleDegree) +p.frameY*scaley*MathUtil.cosDegrees(angleDegree)),-1, -1, -1, -1, r, g, b, alpha,originX,originY,angleDegree,scalex,scaley );
	}
	public static int getFontHeight()
	{
		return font.getLineHeight();
	}
	public static void drawText( PolygonSpriteBatch pspr, String text, float x, float y) {
		// Always drawn in opaque red (255,0,0,255).
		drawTextColored(pspr,text,(int)x, (int)y, 255,0,0, 255);
	}
	public static int getTextWidth(String text)
	{
		return font.getWidth(text);
	}
	public static void drawTextScaled(PolygonSpriteBatch pspr, String text,float x, float y, int r, int g, int b, int a, float scale) {
		font.drawColored( text, pspr, x, y, r, g, b, a, scale);
	}
	public static void drawTextColored(PolygonSpriteBatch pspr, String text,int x, int y, int r, int g, int b, int a) {
		font.drawPlain(text, pspr, x, y, r, g,b, a);
		
	}
	  public static void drawTextCentered(PolygonSpriteBatch pspr, String text,float x, float y,Point3 p) {
		  drawTextCenteredScaled(pspr,text,x, y, p,1) ;
	   }
	  public static void drawTextCenteredScaled(PolygonSpriteBatch pspr, String text,float x, float y,Point3 p,float scale) {
			// Subtracts p and half the scaled text size. Example: width 100 at scale 0.5 gives 50,
			// so the text moves left by 25 beyond p.x.
			int widthFont=(int)(font.getWidth(text)*scale);
			int heightFont=(int)(font.getLineHeight()*scale);
			drawTextScaled(pspr,text,(int)x-p.x-widthFont/2, (int)y-p.y -heightFont/2,255,0,0,255,scale);
		   }  
	
}
