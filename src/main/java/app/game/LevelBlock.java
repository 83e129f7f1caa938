/*
 * Represents one tile on the level-select screen: its position, lock state and star count, drawn
 * from six shared static textures. The constructor turns a state byte into lock and star flags
 * through applyState. It then lays out three star slots and a centred number label, both sized
 * from textures, so loadTextures must run before any tile is built. draw picks a texture from the
 * lock state and the current level, and the tile pulses through updateAnimation.
 */
package app.game;

import app.core.Bitmap2;
import game.BitmapFont;
import game.Color2;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LevelBlock
{
	public BitmapFont                 font;
	public static Bitmap2 starTexture;
	public static Bitmap2 lockedBlockTexture;
	public static Bitmap2 level1BlockTexture;
	public static Bitmap2 blackStarTexture;
	public static Bitmap2 tickTexture;
	public static Bitmap2 levelBlockTexture;
	public boolean                  locked;
	public byte                     starCount;
	public boolean                  showStars;
	public byte                     levelId;
	public Point3                   position;
	public Point3                   labelPosition;
	public String                   levelText;
	public Point3[]                 starPositions;
	public float         angle;
	public float        scale = 1;
	public Color2 color          = Color2.WHITE;;


	public LevelBlock(Point3 position, byte levelID, byte stars)
	{
		levelId = levelID;
		this.position = position;
		levelText = levelID + "";

		font = Game.gameplayFont;

		// applyState must come after levelId is set because it compares levelId; initLabel needs
		// font and levelText already assigned.
		applyState(stars);
		initStars();
		initLabel();
	}
	/**
	 * All six textures are disposed but only four references are nulled, so loadTextures must run
	 * again before tiles are built or drawn.
	 */
	public static void releaseTextures()
	{
		disposeTextures();
		lockedBlockTexture = null;
		levelBlockTexture = null;
		starTexture = null;
		blackStarTexture = null;
	}
	/**
	 * All six fields must hold loaded textures; a null field throws here.
	 */
	public static void disposeTextures() {
		lockedBlockTexture.dispose();
		levelBlockTexture.dispose();
		starTexture.dispose();
		blackStarTexture.dispose();
		level1BlockTexture.dispose();
		tickTexture.dispose();
	}
	public static void loadTextures()
	{
		starTexture = new Bitmap2("/Images/GUI/LevelSelectView/block_star.png",true);
		lockedBlockTexture = new Bitmap2("/Images/GUI/LevelSelectView/locked_block.png",true);
		level1BlockTexture = new Bitmap2("/Images/GUI/LevelSelectView/level_block1.png",true);
		levelBlockTexture = new Bitmap2("/Images/GUI/LevelSelectView/level_block.png",true);
		blackStarTexture = new Bitmap2("/Images/GUI/LevelSelectView/block_star_black.png",true);
		tickTexture = new Bitmap2("/Images/GUI/LevelSelectView/tick.png",true);
	}

	/**
	 * After this, draw, offsetX, updateLayout and toString dereference null fields, so the tile
	 * must not be used again.
	 */
	public void clear()
	{
		labelPosition = null;
		position = null;
		starPositions = null;
		levelText = null;
		font = null;
	}

	public void draw(PolygonSpriteBatch batch, int currLevel)
	{
		// The animation advances only on calls where currLevel is the last unlocked level's index (LevelSelectScreen.currentLevel - 1).
		if( currLevel == LevelSelectScreen.currentLevel - 1)
			updateAnimation();
		// Locked tiles skip the on-screen check; unlocked ones are drawn only while x lies between
		// -160 and screenWidth + 80.
		if(locked)
		{
			// Locked tiles past the current level use the tinted texture at the pulse scale; those
			// at or below it use the plain locked texture.
			if(currLevel>  LevelSelectScreen.currentLevel)
				Bitmap2.drawTinted(batch,level1BlockTexture, (int)position.x,(int)position.y,scale,color);
			else
				Bitmap2.drawAt(batch,lockedBlockTexture,(int)position.x,(int)position.y);
		}
		else if((position.x < (GameManager.screenWidth + 80)) && (position.x > -160))
		{
			Bitmap2.drawTinted(batch,levelBlockTexture,(int)position.x,(int)position.y,scale,color);

			font.drawPlain(levelText, batch, (int) labelPosition.x, (int) labelPosition.y, color.red, color.green, color.blue, color.alpha);

			if(showStars)
			{
				// Filled stars fill the first starCount slots and dark stars fill the rest;
				// applyState only ever sets starCount to 0 to 3, so the indexes stay inside the
				// three slots.
				for(int i = 0; i < starCount; i++)
				{
					Bitmap2.drawAt(batch,starTexture,(int) starPositions[i].x,(int) starPositions[i].y);
				}

				for(int i = starCount; i < 3; i++)
				{
					Bitmap2.drawAt(batch,blackStarTexture,(int) starPositions[i].x,(int) starPositions[i].y);
				}

				Bitmap2.drawWithOrigin(batch,tickTexture,position.x ,position.y,0,0, 0,0.3f,0.3f);
			}
		}
	}

	/**
	 * State 0 locks the tile. States 1 to 3 unlock it and show that many stars. State 4 unlocks it
	 * with no stars and leaves showStars unchanged. State 5 shows three dark stars. Other values
	 * leave the flags unchanged. Afterwards a still-locked level at or below Game.lastUnlockLevel
	 * opens with zero stars, and levels 1 and 2 always open. For example, state 0 for level 3 with
	 * lastUnlockLevel 5 ends unlocked with starCount 0.
	 */
	public void applyState( byte state )
	{
		if(state == 0)
		{
			locked = true;
		}
		else if(state > 0 && state < 4)
		{
			locked = false;
			showStars = true;
			starCount = state;
		}
		else if(state == 4)
		{
			locked = false;
			starCount = 0;
		}
		else if (state == 5) {
			locked = false;
			showStars = true;
			starCount = 0;
		}
/*
 * Unlocking levels up to the configured level
 */
		if (levelId <= Game.lastUnlockLevel && locked)
		{
			locked = false;
			starCount = 0;
		}

		if(levelId == 1 || levelId == 2)
			locked = false;
	}


	/**
	 * Each slot is one star width plus the gap from the previous one; a width of 20 and a gap of 2
	 * put the slots at firstStar, +22 and +44.
	 */
	public final void initStars()
	{
		starPositions = new Point3[3];
		float firstStar = position.x + Game.scaleY(1);
		int widthSpace = Game.scaleY(0.25f);
		float starY = position.y + Game.scaleX(11.25f);
		for(int i = 0; i < 3; i++)
		{
			starPositions[i] = new Point3();
			starPositions[i].x = firstStar + i*(starTexture.getWidth() + widthSpace);
			starPositions[i].y = starY;
		}
	}

	public final void initLabel()
	{
		// The label gets its own copy of position, and x is offset to centre the text; a block
		// width of 100 and a text width of 20 give an offset of 40.
		labelPosition = new Point3(position);
		labelPosition.x += levelBlockTexture.getWidth() / 2 - font.getWidth(levelText) / 2;
		labelPosition.y += levelBlockTexture.getHeight() / 2 - font.getLineHeight();
	}

	/**
	 * Only x values are reset here, using fixed offsets of 4 and 1 rather than the scaled ones
	 * from initStars; the y values stay as they were.
	 */
	public void updateLayout()
	{
		labelPosition.x = position.x + levelBlockTexture.getWidth() / 2 - font.getWidth(levelText) / 2;

		final float firstStar = position.x + 4;
		for(int i = 0; i < 3; i++){
			starPositions[i].x = firstStar + i * (starTexture.getWidth() + 1);
		}
	}

	/**
	 * The angle grows by 15 per call and wraps to 1.2 once it passes 360; scale is 1.2 plus 0.05
	 * times sinDegrees, so a sinDegrees value of 1 gives 1.25.
	 */
	public void updateAnimation()
	{
		angle = angle + 15.0f;
		if(angle > 360)
		{
			angle = 1.2f;
		}
		float angle2 = angle;
		scale = 1.2f + ((float) MathUtil.sinDegrees(angle2)* 0.05f);
	}

	/**
	 * Tile, label and all three stars move by the same dx, so they stay aligned.
	 */
	public void offsetX(float dx)
	{
		position.x += dx;
		labelPosition.x += dx;
		for(int i = 0; i < 3; i++)
		{
			starPositions[i].x += dx;
		}
	}

	@Override
	public String toString()
	{
		return "levelID: "+ levelId+ ", Position: " + position.toString() + ", isLocked: " + locked;
	}
}
