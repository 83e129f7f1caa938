/*
 * Shows a scrollable row of store cards for medal and combo packs, each card placed on a named
 * bone of a Spine skeleton. The constructor loads the skeleton assets and card images and centres
 * the skeleton on screen. The cards exist only after onOpen runs reset2, which looks up the bones,
 * builds and lays out the cards from the bone positions, and then registers their hitboxes. Touch
 * handling shares pressedId with the base screen: 9999 means no pointer is down, one pointer owns
 * a drag, and a short lift counts as a tap. Each updateScreen call updates the skeleton, nudges
 * the cards when the selection nears a screen edge, and calls clampScroll when no pointer is down.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.core.Bitmap2;
import app.core.Log2;
import app.core.SelectionCallback;
import app.core.SpineActor;

import app.game.Game;
import app.game.HitboxTracker;

import game.AnimatedButton;
import game.GameManager;
import game.GameObject;
import game.ResourceDisposer;
import game.SceneNode;
import game.SpriteActor;

import gameplay.SelectionManager;

public class FruitPackScreen extends AbstractScreen implements SelectionCallback
{
	/**
	 * loadSkeleton reads the atlas and skeleton data only while atlas is null, and reset sets both
	 * back to null.
	 */
	public TextureAtlas atlas;
	public SkeletonData skeletonData;
	public SpineActor skeleton;
	
	public Bone watchAdBone;
	public Bone starPack1Bone;
	public Bone starPack2Bone;
	public Bone starPack3Bone;
	public Bone starPack4Bone;
	public Bone starPack5Bone;
	public Bone starPack6Bone;
	public Bone starPack7Bone;
	public Bone starPack8Bone;
	public Bone comboPack1Bone;
	public Bone comboPack2Bone;
	public Bone comboPack3Bone;
	
	/**
	 * Built in createPacks with ten cards, combo packs first and then medal packs. It is null
	 * until onOpen and again after reset, and the loops over it assume it has been built.
	 */
	public ProductCard[] packs;

	public Bitmap2 watchAdImage,fruitPack1Image,fruitPack2Image,fruitPack3Image,fruitPack4Image,fruitPack5Image,fruitPack6Image,fruitPack7Image,comboPack1Image,comboPack2Image,comboPack3Image;
	
	/**
	 * The atlas and skeleton data must be loaded before the SpineActor that draws from them is
	 * created.
	 */
	public FruitPackScreen(int id, SceneNode callback)
	{
		super(id,callback);
		
		loadSkeleton();
		createTextures();
		
		skeleton = new SpineActor(this,atlas,skeletonData);	
		skeleton.skeleton.setPosition(GameManager.screenWidth/2,GameManager.screenHeight/2);
	}
	
	/**
	 * Lookups go by the bone names in the skeleton JSON; if an exception is thrown it is printed,
	 * and the fields after that point keep their previous values.
	 */
	private void loadBones() {
		try
		{	
			watchAdBone = skeleton.skeleton.findBone("watchAdd"); 
			starPack1Bone = skeleton.skeleton.findBone("starPack1"); 
			starPack2Bone = skeleton.skeleton.findBone("starPack2"); 
			starPack3Bone = skeleton.skeleton.findBone("starPack3"); 
			starPack4Bone = skeleton.skeleton.findBone("starPack4");
			starPack5Bone = skeleton.skeleton.findBone("starPack5");
			starPack6Bone = skeleton.skeleton.findBone("starPack6");
			starPack7Bone = skeleton.skeleton.findBone("starPack7");
			starPack8Bone = skeleton.skeleton.findBone("starPack8");
			comboPack1Bone = skeleton.skeleton.findBone("ComboPack1");
			comboPack2Bone = skeleton.skeleton.findBone("ComboPack2");
			comboPack3Bone = skeleton.skeleton.findBone("ComboPack3");
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * State 3 on the first card marks an exit already under way, so a repeated back press only
	 * plays the click; otherwise every card is switched to state 3 together.
	 */
	@Override
	public void exitAll() 
	{
		Game.playClickSound();
		if (packs[0].getAnimState()==3) return;
		for (ProductCard c : packs) c.setState(3);
	}
	@Override
	public boolean onCancel(SpriteActor temp) 
	{
		// Switching the store view to null leaves this screen; false is returned in every case.
		StoreView.switchScreen(null);
		return false;
	}
	@Override
	public boolean onConfirm(SpriteActor temp) 
	{
		return false;
	}

	/**
	 * With atlas back to null, a later loadSkeleton call reads the atlas and the skeleton JSON
	 * again.
	 */
	@Override
	public void reset() {
		
		skeleton = null;
		packs = null;
		watchAdImage = null;
		fruitPack1Image = null;
		fruitPack2Image = null;
		fruitPack3Image = null;
		fruitPack4Image = null;
		comboPack1Image = null;
		comboPack2Image = null;
		comboPack3Image = null;
		atlas = null;
		skeletonData = null;
		
		ResourceDisposer.disposeFields(this, null, false);
	}
	
	
	
	@Override
	public void onResult(int requestCode, float result, String resultString) {
		
	}

	@Override
	public void onCount(int count) {
		
	}

	@Override
	public boolean onCollide(GameObject other) {
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch batch) {
	}

	/**
	 * The skeleton is drawn first, so the cards' debug output lands on top of it.
	 */
	@Override
	public void drawCards(PolygonSpriteBatch batch) {
		SpineActor.render(batch, skeleton.skeleton);
		for (ProductCard c : packs) c.renderDebug(batch);
		
		
	}

	@Override
	public void onDrag(int pointer, int x, int y) 
	{
		// This groups as (not scrolling forward and not scrolling back) or ready. In that case
		// only the pointer that pressed first may drag the cards. During an unready store-view
		// scroll, any call scrolls them, which is how onResume replays the scroll offset.
		if (!StoreView.scrollingForward && !StoreView.scrollingBack || GameManager.ready) {
			if (pressedId==pointer) {
			   onDragScroll(x,y,packs);
			}
		}
		else {
			onDragScroll(x,y,packs);
		}
	}

	@Override
	public void onTouchDown(int pointer, int x, int y) 
	{
		// Only one pointer is tracked at a time; while pressedId holds a pointer, other touches
		// are ignored until that pointer lifts.
		if (this.pressedId!=9999) return;
		
		this.pressedId = pointer;
		if (GameManager.ready) {
		  // lastX is only taken when the game is ready; otherwise it keeps its earlier value.
		  lastX = x;
		}
		dragDistance = 0;
		
	}

	@Override
	public Object getTouchTarget(int pointer, int x, int y) {
		
		return null;
	}
	
	@Override
	public void onTouchUp(int pointer, int x, int y) 
	{
		// Only the owning pointer is released and checked against the 10-unit drag threshold. A
		// lift from any other pointer skips that check and is still tested as a tap.
		if (pressedId==pointer) {
			pressedId=9999;
			if (dragDistance>10) return; //a drag is not a tap
		}

		if (StoreView.backButton.containsPoint(x,y)) {
		    exitAll();
		    return;
		}
		else {
			// Every card is handed the point through containsPoint; the loop does not stop at the
			// first hit.
			for (ProductCard c : packs) {
				c.containsPoint(x, y);
			}
		}
 }

	/**
	 * Returns the first card in packs order whose containsPoint2 accepts the point, or null before
	 * the cards exist.
	 */
	@Override
	public Object findTouchTarget(int pointer, int x, int y) 
	{
		if (packs!=null) for (AnimatedButton ab : packs) {
			if (ab.containsPoint2(x, y)) return ab;
		}
		return null;
	}

	@Override
	public void refreshCards() {
		if (packs==null) return;
		for (ProductCard c : packs) {
			c.refreshLabels();
		}

	}

	@Override
	public void updateScreen() 
	{
		skeleton.update();
		for (ProductCard c : packs) {
			c.onStart();
			// scrollPacks runs once per card each frame. With ten cards and the selection past 85%
			// of the width, every card moves 10 × 0.5 = 5 units left per frame.
			scrollPacks(packs);
		}
		
		// Clamping only runs with no pointer down, so an ongoing drag is not pulled back.
		if (pressedId==9999) clampScroll(packs,0.1f);
	}

	/**
	 * Bones must be found before createPacks reads them, and trackCards needs the finished packs
	 * array, so reset2 runs first.
	 */
	@Override
	public void onOpen() {
		reset2();
		trackCards();
		lastX=0;
	}

	/**
	 * Drops the bone references; the next onOpen finds them again through loadBones.
	 */
	@Override
	public void onClose() {
		comboPack3Bone = null;
		comboPack2Bone = null;
		starPack8Bone = null;
		starPack7Bone = null;
		starPack6Bone = null;
		starPack5Bone = null;
		starPack4Bone = null;
		starPack3Bone = null;
		starPack2Bone = null;
		starPack1Bone = null;
		watchAdBone = null;
	}

	@Override
	public Object getCurrent() {
		
		// packs[0] is the first combo card, so this requires the cards to have been built.
		return packs[0];
	}
	
	@Override
	public void update(float delta) {
	}
	
	@Override
	public void onResume(int count) 
	{
		// Runs only while the store view is mid-scroll and the game isn't ready. The offset is
		// replayed as a drag to x, which onDrag forwards without the pointer check, and then both
		// flags are cleared so the replay happens once.
		if (StoreView.scrollingBack || StoreView.scrollingForward)
		   if (!GameManager.ready) {		
			
			onDrag(pressedId,StoreView.scrollOffset,0);
			StoreView.scrollingBack = false;
			StoreView.scrollingForward = false;
		}
	}
	
	/**
	 * Loads the card artwork, one image for each card field, including the watch-ad card.
	 */
	public final void createTextures()
	{
		watchAdImage = new Bitmap2("Images/GUI/products/fruitPacks/watchAd.png",true);
		fruitPack1Image = new Bitmap2("Images/GUI/products/fruitPacks/fruitPack1.png",true);
		fruitPack2Image = new Bitmap2("Images/GUI/products/fruitPacks/fruitPack2.png",true);
		fruitPack3Image = new Bitmap2("Images/GUI/products/fruitPacks/fruitPack3.png",true);
		fruitPack4Image = new Bitmap2("Images/GUI/products/fruitPacks/fruitPack4.png",true);
		fruitPack5Image = new Bitmap2("Images/GUI/products/fruitPacks/fruitPack5.png",true);
		fruitPack6Image = new Bitmap2("Images/GUI/products/fruitPacks/fruitPack6.png",true);
		fruitPack7Image = new Bitmap2("Images/GUI/products/fruitPacks/fruitPack7.png",true);
		comboPack1Image = new Bitmap2("Images/GUI/products/fruitPacks/comboPack1.png",true);
		comboPack2Image = new Bitmap2("Images/GUI/products/fruitPacks/comboPack2.png",true);
		comboPack3Image = new Bitmap2("Images/GUI/products/fruitPacks/comboPack3.png",true);
		
	}
	
	public final void loadSkeleton()
	{
		// The atlas and the JSON share one base name; the guard stops a second load while the
		// assets are still held.
		if (atlas==null) {
			String resourceName = "Images/GUI/storeScreen/fruitPacks/skeleton";
			atlas = Bitmap2.loadAtlas(resourceName+".atlas");
			SkeletonJson jsonLoader = new SkeletonJson(atlas);
			jsonLoader.setScale(1.0f);
			skeletonData = jsonLoader.readSkeletonData(Gdx.files.internal(resourceName+".json"));
		}
		
	}
	
	public void scrollPacks(AnimatedButton[] btns)
	{
		/*Nudge every card left or right while the selected node is near
		 * the right or left edge of the screen
		 */
		if (SelectionManager.getSelected()==null) return;
		// With screenWidth 1000, a selected node at x 900 (over 850) shifts every card 0.5 left,
		// and one at x 150 (under 200) shifts them 0.5 right. Between 200 and 850 nothing moves,
		// and the two ranges cannot overlap.
		if (SelectionManager.getSelectedNode().getX()>GameManager.screenWidth*0.85f) {
			for (AnimatedButton card : btns) {
				card.translate(-0.5f,0);
			}
		}
		if (SelectionManager.getSelectedNode().getX()<GameManager.screenWidth*0.20f) {
			for (AnimatedButton card : btns) {
				card.translate(0.5f,0);
			}
		}
	}
	/**
	 * A card's position is the skeleton position plus the bone offset with the bone's y negated: a
	 * skeleton at (640, 360) and a bone at (-200, 50) give a card at (440, 310). Each card gets
	 * its store item id, artwork, title and the StoreManager description for that id.
	 */
	public final void createPacks() {
		float bx;
		float by;
		/*Each card is placed at the world position of its bone in the skeleton
		 */
		bx = skeleton.skeleton.getX()+ watchAdBone.getX();
		by = skeleton.skeleton.getY()+ -watchAdBone.getY();
		// The watch-ad card has no description and is left out of packs, so none of this screen's
		// loops over packs reach it.
		ProductCard watch = ProductCard.create(206,bx,by,this,watchAdImage,null, "Free Medals");
		
		
		bx = skeleton.skeleton.getX()+ comboPack1Bone.getX();
		by = skeleton.skeleton.getY()+ -comboPack1Bone.getY();
		ProductCard combo1 = ProductCard.create(207,bx,by,this,comboPack1Image,new String[] {StoreManager.getItemDescription(207)}, "Amateur Pack");
		
		
		bx = skeleton.skeleton.getX()+ comboPack2Bone.getX();
		by = skeleton.skeleton.getY()+ -comboPack2Bone.getY();
		ProductCard combo2 = ProductCard.create(208,bx,by,this,comboPack2Image,new String[] {StoreManager.getItemDescription(208)}, "Expert Pack");
		
		
		bx = skeleton.skeleton.getX()+ comboPack3Bone.getX();
		by = skeleton.skeleton.getY()+ -comboPack3Bone.getY();
		ProductCard combo3 = ProductCard.create(209,bx,by,this,comboPack3Image,new String[] {StoreManager.getItemDescription(209)}, "Pro Pack");
		
		
		bx = skeleton.skeleton.getX()+ starPack1Bone.getX();
		by = skeleton.skeleton.getY()+ -starPack1Bone.getY();
		ProductCard pack1 = ProductCard.create(202,bx,by,this,fruitPack1Image,new String[] {StoreManager.getItemDescription(202)},"Handful of Medals");
		
		
		bx = skeleton.skeleton.getX()+ starPack2Bone.getX();
		by = skeleton.skeleton.getY()+ -starPack2Bone.getY();
		ProductCard pack2 = ProductCard.create(203,bx,by,this,fruitPack2Image,new String[] {StoreManager.getItemDescription(203)},"Pouch of Medals");
		
		
		bx = skeleton.skeleton.getX()+ starPack3Bone.getX();
		by = skeleton.skeleton.getY()+ -starPack3Bone.getY();
		ProductCard pack3 = ProductCard.create(204,bx,by,this,fruitPack3Image,new String[] {StoreManager.getItemDescription(204)},"Pile of Medals");
		
		
		bx = skeleton.skeleton.getX()+ starPack4Bone.getX();
		by = skeleton.skeleton.getY()+ -starPack4Bone.getY();
		ProductCard pack4 = ProductCard.create(205,bx,by,this,fruitPack4Image,new String[] {StoreManager.getItemDescription(205)},"Heap of Medals");
		
		
		bx = skeleton.skeleton.getX()+ starPack5Bone.getX();
		by = skeleton.skeleton.getY()+ -starPack5Bone.getY();
		ProductCard pack5 = ProductCard.create(210,bx,by,this,fruitPack5Image,new String[] {StoreManager.getItemDescription(210)},"Sack of Medals");
		
		
		bx = skeleton.skeleton.getX()+ starPack6Bone.getX();
		by = skeleton.skeleton.getY()+ -starPack6Bone.getY();
		ProductCard pack6 = ProductCard.create(211,bx,by,this,fruitPack6Image,new String[] {StoreManager.getItemDescription(211)}," Crate of Medals");
		
		bx = skeleton.skeleton.getX()+ starPack7Bone.getX();
		by = skeleton.skeleton.getY()+ -starPack7Bone.getY();
		ProductCard pack8 = ProductCard.create(212,bx,by,this,fruitPack7Image,new String[] {StoreManager.getItemDescription(212)},"Stack of Medals");
		
		// Array order sets findTouchTarget priority, the result of getCurrent and the tracking
		// order: combo cards come first, then the medal packs by ascending item id.
		packs = new ProductCard[] {combo1,combo2,combo3,pack1,pack2,pack3,pack4,pack5,pack6,pack8};
		watch.costLabel.wrapText();
		pack1.costLabel.wrapText();
		pack2.costLabel.wrapText();
		pack3.costLabel.wrapText();
		pack4.costLabel.wrapText();
		pack5.costLabel.wrapText();
		pack6.costLabel.wrapText();
		
	
		watch.analyticsTag = "watchad";
		pack1.analyticsTag = "fp1";
		pack2.analyticsTag = "fp2";
		pack3.analyticsTag = "fp3";
		pack4.analyticsTag = "fp4";
		// Layout runs only after the array holds every card it arranges.
		layoutCards(packs);
		
	}  
	
	public void trackCards()
	{
		// Existing hitboxes are cleared first. The cards are then tracked from the end of packs
		// back to the start, so packs[0] is the last card handed to trackAndSelect.
		HitboxTracker.clearAll();
		Log2.printRaw("characterScreen");
		
		/*Track from last card down to the first
		 */
		for (int i = packs.length-1; i>=0;i--) {
			AnimatedButton t = packs[i];
			HitboxTracker.trackAndSelect(t,true);
		}
		
	}
	
	public void reset2() 
	{
		loadBones();
		createPacks();
		// Resetting to the 9999 sentinel means a pointer left pressed before closing cannot block
		// the next onTouchDown.
		pressedId = 9999; //no pointer pressed
	}
}
