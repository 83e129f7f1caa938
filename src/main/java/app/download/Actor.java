package app.download;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Actor
{
	public int id;
	//kind of actor:
	//0: nothing drawn
	//3: text field
	//any other: sprite from the texture array
	public short kind;
	//the texture array
	public Bitmap2[] sprites;
	//the frame status
	public int frame;
	//whether to draw at all
	public boolean visible;
	//position in the screen of this object
	public float x,y;
	//dimensions to check bounds
	public float width, height;
	//for easier accessing our current bounds
	public float left, right, top, bottom;
	//the current scale
	public float scale = 1f;
	public float scaleX = 1f;
	public float scaleY = 1f;
	//angle to draw with
	public float rotation;
	//text to draw
	public String text;

	/**
	 * Size comes from the texture. The actor starts visible with kind 1.
	 */
	public static Actor ofSprite(int id, int x, int y, Bitmap2 tex){
		return ofSpriteSized(id, x, y, tex, tex.getWidth(), tex.getHeight());
	}
	
	public static Actor ofSpriteSized(int id, int x, int y, Bitmap2 tex, float w, float h){
		Actor a = ofSize(id, x, y, w, h);
		a.sprites = new Bitmap2[]{tex};
		a.frame = 0;
		//set the type of actor as a texture with all the information
		a.kind = 1;
		a.visible = true;
		return a;
	}	

	public static Actor ofText(int id, String text, float x, float y, int w, int h)
	{
		Actor a = new Actor(id);
		a.width = w;
		a.height = h;
		a.setPosition(x, y);
		a.kind = 3;
		a.visible = true;
		a.text = text;
		return a;
	}
	
	/**
	 * Width and height are truncated to whole numbers. The actor starts invisible with kind 0, so
	 * it draws nothing until changed.
	 */
	public static Actor ofSize(int id, int x, int y, float w, float h){
		Actor a = new Actor(id);
		a.width = (int) w;
		a.height = (int) h;
		a.setPosition(x, y);
		//set the type of actor
		a.kind = 0;
		a.visible = false;
		return a;
	}
	
	public Actor(int id)
	{
		this.id = id;
	}
	
	/**
	 * Strict comparisons, so a point exactly on an edge is outside. Uses the cached bounds, which
	 * only setPosition, setScale and setText refresh.
	 */
	public boolean contains(float x, float y)
	{
		return x > left && x < right && y > bottom && y < top;
	}
	
	public void reset(){
	}
	
	/**
	 * A null array or a failing dispose is silently skipped. sprites is null afterwards either
	 * way.
	 */
	public void disposeSprites()
	{
		try
		{
			for(int i=0; i<sprites.length; i++)
			{
				sprites[i].dispose();
			}
		}
		catch(Exception e){
		}
		sprites = null;
	}

	public void draw(PolygonSpriteBatch spriteBatch){
		if(!visible)
			return;
		
		switch(kind)
		{
			case 0:
				//nothing
				break;
			case 1:
			case 2:
			// Any unlisted kind draws as a sprite, so sprites must be set and frame in range. The
			// image is offset by half its size to centre it on x,y.
			default:
				Bitmap2 sprite = sprites[frame];
				Bitmap2.draw(spriteBatch, sprite, x-sprites[frame].getWidth()/2f, y-sprites[frame].getHeight()/2f, sprites[frame].getWidth()/2f, sprites[frame].getHeight()/2f, rotation, scale, scale);
				break;
			case 3:
				float stringWidth = Bitmap2.font.getTextWidth(text);
				float stringHeight = Bitmap2.font.getLineHeight();
				// The box uses the cached bounds, not x and y directly.
				Bitmap2.fillRect(spriteBatch, left, bottom, width, height, 255, 255, 255, 255);
				//outline box
				Bitmap2.drawLine(spriteBatch, left, bottom, right, bottom, 1, 255,0,0,255);
				Bitmap2.drawLine(spriteBatch, right, bottom, right, top, 1, 255,0,0,255);
				Bitmap2.drawLine(spriteBatch, left, bottom, left, top, 1, 255,0,0,255);
				Bitmap2.drawLine(spriteBatch, left, top, right, top, 1, 255,0,0,255);
				//text centered on the position
				Bitmap2.drawTextRaw(spriteBatch, text, (int)(x-stringWidth/2f), (int)(y-stringHeight/2f), 255, 0, 0, 255);
				break;
		}
	}
	
	public void setPosition(float x, float y){
		this.x = x;
		this.y = y;
		
		// Bounds are the position plus or minus half the scaled size: x 50, width 100 and scale 2
		// give left -50 and right 150.
		left = x - width*scale /2f;
		right = x + width*scale /2f;
		bottom = y - height*scale /2f;
		top = y + height*scale /2f;
	}
	
	public void setRotation(float degrees)
	{
		rotation = degrees;
	}
	
	public void setScale(float scale)
	{
		this.scale = scale;
		left = x - width*scale /2f;
		right = x + width*scale /2f;
		bottom = y - height*scale /2f;
		top = y + height*scale /2f;
	}
	
	/**
	 * Stores width already multiplied by scale and updates only left and right; top and bottom
	 * keep their earlier values.
	 */
	public void setText(String text, float width)
	{
		this.text = text;
		this.width = (int) (width*scale);
		this.left = (int) (x-width*scale/2f);
		this.right = (int) (x+width*scale/2f);
	}
	
	public String toString()
	{
		return super.toString() + " ID : "+id;
	}

	/**
	 * Releases the textures of this actor's sprites.
	 */
	public void dispose()
	{
		if(sprites != null)
			for(Bitmap2 b : sprites)
				if(b != null)
					b.dispose();
	}
}
