/*
 * Shows one skin in the store as a panel with a looping Spine preview plus one of two buttons: a
 * select button when the skin is equipped, or a price button otherwise. touchUp applies the skin
 * through the select button or starts a purchase through the price button. An invisible hit area
 * over 70% of the panel is a second target in each case. The name, price text and skin folder are
 * all looked up by the skin id passed to the constructor.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.core.Bitmap2;
import app.core.Settings2;
import app.core.SpineActor;

import app.game.Game;
import app.game.GameConfig;
import app.game.GameScreen;
import app.game.HitboxTracker;
import app.game.MenuView;
import app.game.Rider;
import app.game.Wallet;

import game.BitmapFont;
import game.Point3;
import game.Positionable;
import game.SpriteActor;
import game.UiAssets;

public class SkinButton
{
	public int skinId;
	public Point3 position;
	
	public String	skinName;
	public String	displayName;
	public boolean selected;
	/**
	 * Cleared after a tap on the select view; from then on, taps on this button's panel area no
	 * longer apply the skin.
	 */
	public boolean unlocked = true;
	/**
	 * Static, so shared by every SkinButton: one tap on any price button turns off panel-area
	 * purchases on all of them.
	 */
	public static boolean purchaseAllowed = true;
	public float	scale = 1;
	public Bitmap2	texture;
	public String	label;
	public Rider.Skin skinFolder; //The place we get the spine image from
	public SpineActor skeleton;
	
	public SpriteActor selectedView,normalView;
	public SpriteActor purchaseButton; //Invisible hit area covering the panel
	public BitmapFont	font = UiAssets.dialogFont;
	
	public SkinButton(int id, Point3 pos, String lbl)
	{
		label = lbl;
		scale = CharacterSelectScreen2.buttonScale;
		position = pos;
		texture = CharacterSelectScreen2.singlePanelImage; //The actual box you can press
		skinId = id;
		skinName = (String)StoreManager.productNames.get(skinId); //This is the name shown inside the box
		displayName = StoreManager.getPriceText(skinId); //Price text shown on the buy button
		skinFolder = (Rider.Skin)Game.skinMap.get(skinId); 
		// Both views sit at pos.x and at pos.y plus half the scaled panel height; a 400-high panel
		// at scale 0.5 places them 100 units from pos.y.
		selectedView = SpriteActor.createAnimated(skinId, (int)pos.x, (int)(pos.y+CharacterSelectScreen2.singlePanelImage.getHeight()*scale/2),
				new Bitmap2[] {CharacterSelectScreen2.selectImage,CharacterSelectScreen2.selectPressedImage});
	    
		normalView = SpriteActor.createAnimated(skinId, (int)pos.x, (int)(pos.y+CharacterSelectScreen2.singlePanelImage.getHeight()*scale/2),
				new Bitmap2[] {CharacterSelectScreen2.priceImage,CharacterSelectScreen2.pricePressedImage});
		
	    selectedView.scale=scale;
		
	    purchaseButton = SpriteActor.createEmpty(skinId, pos.x, pos.y, CharacterSelectScreen2.singlePanelImage.getWidth()*0.7f, CharacterSelectScreen2.singlePanelImage.getHeight()*0.7f);
		loadSkeleton(pos);
		
	    normalView.scale=scale;
	}
	
	/*Draws the panel, the skin preview and either the select button or the price button
	 */
	public void render(PolygonSpriteBatch batch)
	{
		// Subtracting half the scaled size makes position the centre of the panel.
		Bitmap2.drawWithOrigin(batch, texture, position.x-scale*texture.getWidth()/2, position.y-scale*texture.getHeight()/2, 0, 0, 0f, scale, scale); 
		if (skeleton != null) {
			// The root scale is reapplied before every update; combined with the loader's 0.35,
			// the preview renders at 0.35 × 0.8 = 0.28 of its JSON size.
			skeleton.skeleton.getRootBone().setScale(0.8f);
			skeleton.update();
			SpineActor.render(batch, skeleton.skeleton);
		}
		
		// Equip state 2 sets selected, and nothing in this class sets it back to false.
		if (StoreManager.getEquipState(skinId)==2) selected = true;
		
		if (selected) {
			selectedView.drawSimple(batch);
		}
		else {
			normalView.drawSimple(batch);
			// The price text is centred on the price button by subtracting half its width and half
			// the line height.
			font.drawPlain(displayName, batch, (int)(normalView.getPosX()-font.getWidth(displayName)/2),(int)(normalView.getPosY()-font.getLineHeight()/2),0,0,0,255);	
		}
	}
	
	public void touchDown(int x, int y)
	{
	}
	
	public void touchUp(int x, int y)
	{
		/*If the button is selected, and was lifted on the button, change the skin
		 */
		if (selected) {
			if (selectedView.containsPoint(x, y)) {
				unlocked = false;
				Game.playClickSound();
				applySkin();
				
			}
			else if (purchaseButton.containsPoint(x, y) && unlocked) {
				Game.playClickSound();
				applySkin();
			}
		}
		else {
			/*Otherwise try to purchase the skin through the store manager
			 */
			if (normalView.containsPoint(x, y)) {
				purchaseAllowed = false;
				// The balance check only picks the sound; purchaseItem is called whether or not
				// the balance covers the price.
				if (StoreManager.getItem(skinId).getPrice()>Wallet.getBalance()) Game.playInsufficientSound(); //not enough money
				else Game.playClickSound();
				System.out.println("PURCHASE");
				StoreManager.purchaseItem(skinId, null);
			}
			else if (purchaseButton.containsPoint(x, y) && purchaseAllowed) {
				
				if (StoreManager.getItem(skinId).getPrice()>Wallet.getBalance()) Game.playInsufficientSound(); //not enough money
				else Game.playClickSound();
				System.out.println("PURCHASE");
				StoreManager.purchaseItem(skinId, null);
			}
		}
		
	}
	
	public Object findHit(int pointer, int x, int y)
	{
		// Only the select view is hit-tested, so an unselected button returns null here.
		if (selectedView.containsPointF(x, y)) {
			return selectedView;
		}
		else {
			return null;
		}
	}
	
	public final void applySkin() {
		Rider.setCurrentSkin(skinFolder);
		// The skin id is stored as a string. Mode 601 then requests scene 204, mode 602 turns on
		// the tutorial and starts a career level, and any other mode only changes the skin.
		Settings2.putString("PLAYER_SKIN_STORAGE",skinId+"");
		if (GameScreen.gameMode==601) Game.requestScene(204);
		else if (GameScreen.gameMode==602) {
			Game.tutorialActive = true;
			MenuView.startCareerLevel();
		}
	}
	
	public final void loadSkeleton(Point3 pos)
	{
	
		// The folder comes from skinFolder's string form, and the 0.35 loader scale shrinks the
		// preview before render applies its root-bone scale.
		String resourceName = "player_gui/"+skinFolder+"/"+"skeleton";
		TextureAtlas atlas = Bitmap2.loadAtlas(resourceName+".atlas");
		
		SkeletonJson jsonLoader = new SkeletonJson(atlas);
		jsonLoader.setScale(0.35f);
		SkeletonData skeletonData = jsonLoader.readSkeletonData(Gdx.files.internal(resourceName+".json"));
		skeleton = new SpineActor(null,atlas,skeletonData);	
		skeleton.setAnimation(GameConfig.drivingAnim,true);
		skeleton.skeleton.setPosition(pos.x, pos.y);
	
	}
	
	
	public Positionable getActor() {
		if (selected) {
			return selectedView;
		}
		return normalView;
	}
	
	
	public void addToStage()
	{
		if (selected) {
			HitboxTracker.trackItem(selectedView);
		}
		else {
			HitboxTracker.trackItem(normalView);
		}
		
	}
	
	public void setDisabled(boolean bln) 
	{
		/*Sets the visibility of both tracked views
		 */
		selectedView.visible = bln;
		normalView.visible = bln;
	}
	
}
