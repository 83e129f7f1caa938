/*
 * Draws one background image repeated horizontally: shift moves drawX left, and draw adds a second
 * copy on whichever side is uncovered, wrapping drawX to 0 after a whole tile. scrollOffset is a
 * separate vertical position that scroll moves in proportion to the camera height, clamped between
 * screenHeight minus tileHeight and 0.
 */
package game;

import app.core.Bitmap2;
import app.core.Log2;
import app.core.SpriteFrame;
import app.game.GameScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class ScrollingBackground
{
	public Bitmap2 bgSprite;
	public int drawX;
	public float scrollOffset;
	public int overlap;
	public GameScreen owner;
	public int tileHeight;

	public ScrollingBackground(String fileName, GameScreen screen)
	{
	    owner = screen;
	    loadImage(fileName);
	    // The step between copies is two less than the width bgSprite reports.
	    overlap = (bgSprite.getWidth() - 2);
	    tileHeight = bgSprite.getHeight();
	    drawX = 0;
	}

	public void reload(String backgroundSpritePath) {
		bgSprite.dispose();
		bgSprite = null;
		loadImage(backgroundSpritePath);
		drawX = 0;
    	scrollOffset = (GameManager.screenHeight - bgSprite.getHeight());
	}

	public void release() {
		if(bgSprite != null)
			bgSprite.dispose();
		bgSprite = null;
		owner = null;
	}

	public void draw(PolygonSpriteBatch sb,float zoom)
	{
	    // Each copy is shifted left by half of what scaling adds to the step: with overlap 100 and
	    // zoom 0.5 (scale 2), the first copy starts at drawX - 50 and the second 200 further
	    // right.
	    float scale = 1/zoom;
	    
	    Bitmap2.drawWithOrigin(sb, bgSprite, drawX - (((overlap*scale)-overlap)/2), 0.0F, 0, bgSprite.getHeight() / 2, 0.0F, scale, scale);
	    if (drawX + overlap < GameManager.screenWidth)
	    {
	    	Bitmap2.drawWithOrigin(sb, bgSprite, (drawX - (((overlap*scale)-overlap)/2)) + (overlap*scale), 0.0F, 0, bgSprite.getHeight() / 2, 0.0F, scale, scale);
	    	// Once the image has moved a whole scaled step left, drawX wraps to 0.
	    	if (drawX + (overlap * scale) <= 0.0F) drawX = 0;
	    }
	    else if (drawX > 0)
	    {
	    	Bitmap2.drawWithOrigin(sb, bgSprite, (drawX - (((overlap*scale)-overlap)/2)) - (overlap*scale), 0.0F, 0, bgSprite.getHeight() / 2, 0.0F, scale, scale);
	    	if (drawX >= (overlap * scale)) drawX = 0;
	    }
	   
	}
 
    public void resetOffset(int offset)
    {
        this.scrollOffset = (GameManager.screenHeight - this.bgSprite.getHeight());
    }

    public void resetToDefault() {
        this.bgSprite.dispose();
        this.bgSprite = null;
        loadImage("Images/Backgrounds/1");
        this.drawX = 0;
        this.scrollOffset = (GameManager.screenHeight - this.bgSprite.getHeight());
    }

    public void shift(int amount) {
    	drawX -= amount;
	}
    
    public void scroll(float amount, float extra)
    {
        // Converts camera units to image pixels: with tileHeight 1000 and camera height 500,
        // amount 10 lowers scrollOffset by 20.
        this.scrollOffset += -amount * (1.0F * this.tileHeight / this.owner.cameraPos2.height);
        if ((amount > 0.0F) && (this.scrollOffset + 1.0F * this.tileHeight < GameManager.screenHeight))
          this.scrollOffset = (GameManager.screenHeight - 1.0F * this.tileHeight);
        else if ((amount < 0.0F) && (this.scrollOffset > 0.0F))
          this.scrollOffset = 0.0F;
    }

    public final void loadImage(String path)
    {
        Log2.printRaw("uploading BG Bitmap: " + path);

        Bitmap2 image = SpriteFrame.loadSprites(path)[0].region;
        this.bgSprite = image;
        
        Sprite sprite = image.sprite;
        
        image.sprite = sprite;
        
        // widen the region by two pixels
        sprite.setBounds(sprite.getX(), sprite.getY(), this.bgSprite.sprite.getWidth()+2, sprite.getHeight());
    }
}
