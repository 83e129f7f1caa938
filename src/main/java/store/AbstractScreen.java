/*
 * Shared base for the store screens: subclasses supply drawing, touch handling, open and close
 * hooks and a per-frame step, and this class routes render to drawCards, update to updateScreen
 * and onTouchDragged to onDrag. It also holds the horizontal scrolling used by card rows.
 * onDragScroll moves every card by a smoothed drag delta and adds up dragDistance. clampScroll
 * eases the row back toward a 30-pixel margin at either screen edge, or lets it coast to a stop.
 * The popup skeleton and atlas are static, so every screen shares one copy, loaded at most once.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.core.Bitmap2;
import app.core.Log2;
import app.core.ResultListener;
import game.AnimatedButton;
import game.GameManager;
import game.GameObject;
import game.MathUtil;
import game.SceneNode;

/**
 * Base screen class.
 *
 * <p>Provides structure and shared functionality used by all concrete screens.
 * It outlines all customizable building blocks that each derived screen must
 * implement.</p>
 */

public abstract class AbstractScreen extends GameObject implements ResultListener {

	 public  static  SkeletonData popupSkeleton;
	public static TextureAtlas popupAtlas;
	public StoreView game;
	 
	public int dragDistance;
	public int screenId;	
	/**
	 * Staggers the entry of a row: the first card gets a fadeTimer of 50, the second 100, the
	 * third 150, and so on. ProductCard skips drawing and layout until its timer runs out, so the
	 * cards appear one after another.
	 */
	public static void layoutCards(AnimatedButton[] cards) {
		int offset=50;
		for(int z=0;z<cards.length;++z) {
					 cards[z].fadeTimer=(offset);
					 offset+=(50);
					 
		}
	}

	public static void ensurePopupLoaded() {
		loadPopupAssets();
		
	}
	
	public abstract void exitAll();
	public abstract void drawCards(PolygonSpriteBatch batch);
	/**
	 * 9999 means no pointer currently owns the screen; subclasses compare against this value to
	 * claim and release a pointer.
	 */
	public int pressedId=9999;
	
	
	 
	
	public abstract void refreshCards();
	
	public abstract void updateScreen();
	@Override
	public abstract void reset();
	public abstract void onOpen();
	public abstract void onClose();
	public abstract Object getCurrent();
	public abstract void onResume(int afterScreenId);

	

	public abstract void onDrag(int pointer, int x, int y);

	/** Name the store view uses for onDrag. */
	public void onTouchDragged(int pointer, int x, int y) {
		onDrag(pointer, x, y);
	}

	/** Name the store view uses for updateScreen (once per frame). */
	public void update() {
		updateScreen();
	}

	
	public abstract void onTouchDown(int pointer, int x, int y);
	 
	public abstract Object getTouchTarget(int pointer, int x, int y);

	public abstract void onTouchUp(int pointer, int x, int y);
	public abstract Object findTouchTarget(int pointer, int x, int y);
	

	public void render(PolygonSpriteBatch batch) {
					drawCards(batch);
	}
	
	public int lastX;
	
	
	public float scrollOffset=0;
	
	public void onDragScroll(int x,int y,AnimatedButton[] cards){
				
				// Blends the previous offset with this event's movement (x - lastX) at factor 0.5,
				// which damps jitter between touch events.
				scrollOffset=MathUtil.lerp(scrollOffset,(x-lastX),0.5f);
				lastX=x;
				 
				Log2.printRaw("value of dx  >>>"+scrollOffset);
				
				// Jumps larger than 100 pixels are neither moved nor counted, but lastX has
				// already been updated, so the next event is measured from this position.
				if(Math.abs(scrollOffset)>100)return;
				
				// Total movement for the current press; PowerUpScreen treats a release with more
				// than 10 pixels of movement as a drag rather than a tap.
				dragDistance+=Math.abs(scrollOffset);
			 
				
				for( AnimatedButton b:cards) {
								b.translate(scrollOffset, 0);
				}
	}
	
	
	/**
	 * factor sets how much of the remaining gap to the 30-pixel margin is closed on each call;
	 * PowerUpScreen passes 0.1 every frame while no pointer is held.
	 */
	public void clampScroll(AnimatedButton[] cards,float factor) {
				
				// If moving would put the first card's left edge beyond x = 30, the offset becomes
				// a fraction of the distance back to 30. For example, a left edge at 50 gives a
				// target of -20, scaled by factor.
				if(cards[0].getLeft()+scrollOffset>30)	 
				{		 
							scrollOffset=(int)MathUtil.lerp(0,(-cards[0].getLeft()+30),factor);			
				}
				else
						if(cards[cards.length-1].getRight2()+scrollOffset<GameManager.screenWidth-30)	 
						{
									scrollOffset=(int)MathUtil.lerp(0,GameManager.screenWidth-cards[cards.length-1].getRight2()-30,factor);
						}
						else 	{	
								// Inside both margins the leftover offset decays toward zero very
								// slowly, so the row coasts after a fling.
								scrollOffset=MathUtil.lerp(scrollOffset,0,0.01f);			
						}			
				
				for( AnimatedButton b:cards) {
								b.translate(scrollOffset, 0);				 
				}
	}
	

	/**
	 * The null check on popupAtlas makes this load once; the atlas has to exist before
	 * SkeletonJson can resolve the regions in the JSON.
	 */
	public static void loadPopupAssets() {
		if(popupAtlas==null)  {
			popupAtlas=Bitmap2.loadAtlas("Images/GUI/storeScreen/popUps/skeleton.atlas");
			SkeletonJson json=new SkeletonJson(popupAtlas);
			json.setScale(1.0f);	 
			popupSkeleton=json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/popUps/skeleton.json"));
		}
	}

	public AbstractScreen(int id,final SceneNode owner){
		this.screenId=id;
		this.owner=owner;
	}
	
	
	public final SceneNode owner;
	
	@Override
	public String toString() {
		return "Screen: "+screenId;
		
	}
	
}
