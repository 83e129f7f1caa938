/*
 * Store product tile built on a shared Spine skeleton. create assembles its skeleton actor, hit
 * tester, star overlay, name label and status attachments. refreshLabels turns three StoreManager
 * states into level and cost text and into purchase-slot and equip-slot attachments. Each onStart
 * call first uses up the entry delay, then places the icon, upgrade skeleton, stars and labels
 * from bone positions and advances the animation. Finished animations reach onCount, which moves
 * the card from entry to idle, turns a click into confirm plus onActivate, and reports the exit as
 * a cancel. onActivate equips a skin on the characters screen, buys product 206 directly, or opens
 * a purchase popup; cards with negative ids skip the slots and do nothing on activate.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.game.Game;
import app.game.GameAssets;
import app.game.Rider;
import app.game.Wallet;
import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.SelectionCallback;
import app.core.Settings2;
import app.core.SpineActor;
import app.scene.PurchasePopup;
import game.AnimatedButton;
import game.Point3;
import game.Positionable;
import game.SkeletonHitTester;
import game.WrappedLabel;

public class ProductCard extends AnimatedButton implements Positionable  {
	
	public Rider.Skin skin;
	public float labelScale;
	public int[] productState;
	public SpineActor paletteSkeleton;
	public WrappedLabel levelLabel;
	public Bone headerBone;
	public Bone productsBone;
	
	public Bone descriptionBone;
	public WrappedLabel costLabel;
	public Point3 anchorPosition = new Point3();
	public boolean owned;	
	public String[] descriptions;
	public Bitmap2 icon;
	public SpineActor upgradeSkeleton;
	public Point3 iconPosition = new Point3();
	public Point3 iconScale = new Point3();
	public Point3 titleLabelPosition = new Point3();
	public Point3 costPosition = new Point3();
	public Point3 levelPosition = new Point3();
	public Point3 descriptionPosition = new Point3();
	public Point3 descriptionOffset = new Point3();
	public Point3 iconOffset = new Point3();
	public float xOffset;
	/** Order and category of a hub card, and the tag its shop's analytics use. */
	public float sortOrder;
	public String category;
	public String analyticsTag;
	/** Power-up id of a utilities card (PowerUpConfig names). */
	public String powerUpId;
	/** Second line of a skin card's name. */
	public String subtitle;
	public AbstractScreen screen;
	public String name;
	public WrappedLabel nameLabel;
	public int labelWidth;	 
	/**
	 * Static, so it is shared by every card and set to 50 by each constructor; it is the vertical
	 * offset applied to an upgrade skeleton.
	 */
	public static float rowOffset;
	public static TextureAtlas atlas;
	public int skinIndex;
	
	/**
	 * Shared by all cards together with atlas, and loaded once by loadSkeleton.
	 */
	public static SkeletonData skeletonData;
	
	public ProductCard(int id) {
		super(id);
		
		rowOffset=50;
		this.labelScale=0.52f;
		this.labelWidth=150;
		// Loads the shared atlas before create builds a SpineActor from it.
		loadSkeleton();
	}	
	          
	/** Name used by the shop screens for getAnimState (3: the exit animation is playing). */
	public int getState() {
		return getAnimState();
	}

	public static ProductCard create(int id, float x,float y, AbstractScreen screen,Bitmap2 icon,String[] descriptions, String name) {	 
		 
		 ProductCard card=new ProductCard(id); 
		 // The order entry, idle, clicked, exit matches the animRanges indexes 0 to 3 that onCount
		 // compares against.
		 card.loadAnimations(animationNames);
		 card.skeletonHolder=new SpineActor(card,atlas, skeletonData);
		 card.skeletonHolder.update();
		 // Built after the skeleton has been updated once, so the hit tester starts from a posed
		 // skeleton.
		 card.bounds2=new SkeletonHitTester(card.skeletonHolder.skeleton);
		 card.setPosition((int)x, (int)y);		 
		 
		 if(screen!=null) {
		 card.owner=(SelectionCallback) screen;
		 card.screen=screen;}
		 card.icon=icon;
		 card.headerBone= card.skeletonHolder.skeleton.findBone("header");
		 card.productsBone= card.skeletonHolder.skeleton.findBone("products");
		 card.setState(0);
		 GameAssets.loadStarsSkeleton(); 
		 card.paletteSkeleton=new SpineActor(card, GameAssets.starsAtlas, GameAssets.starsSkeleton);
		 
		 if(StoreView.introActive) {
			 // Intro mode shows the "panal" attachment in the palette slot instead of "palette".
			 card.skeletonHolder.skeleton.setAttachment("palette", "panal");
			 
		 }
		 else 
			 card.skeletonHolder.skeleton.setAttachment("palette", "palette");			 
		 card.paletteSkeleton.setAnimationByName("stars", true);
		 	card.owned=StoreManager.isItemLocked(id);
		 	card.descriptionBone=card.skeletonHolder.skeleton.findBone("description");
		 	card.name = name;	
		 	card.descriptions = descriptions;
		 	card.nameLabel= new WrappedLabel(StoreView.storeFont,card.labelWidth,100,name, card.labelScale);
		 	card.nameLabel.setAlignX(3);
		 	card.nameLabel.setAlignY(3);
		 	// Must come before onStart, because onStart reads costLabel whenever the description
		 	// bone exists.
		 	card.refreshLabels(); 		 
		 	// Each of the three calls either uses up part of a pending fade delay or performs one
		 	// layout and animation step, so the card is positioned before its first draw.
		 	card.onStart(); 
		 	card.onStart();
		 	card.onStart();
		 	
		 return card;
	 }
	 
	public static ProductCard createUpgrade(int id, float x,float y, AbstractScreen screen,SpineActor skeletonActor, int skinIndex,String[] descriptions, String name, Bitmap2 icon) {		 
		 // null is passed for the icon so that create's onStart calls do not position it; the icon
		 // is assigned straight after.
		 ProductCard card=create(id, x,y,screen,null,descriptions,name);
		 card.icon=icon;
		 card.upgradeSkeleton=skeletonActor;
		 // Places the upgrade skeleton at the products bone, rowOffset below the bone's flipped y;
		 // onStart repeats this every frame.
		 skeletonActor.skeleton.setPosition(card.productsBone.getX()+card.skeletonHolder.skeleton.getX(),-card.productsBone.getY()+card.skeletonHolder.skeleton.getY()+rowOffset);
		 card.skinIndex=skinIndex;
		 skeletonActor.setAnimation(skinIndex, true);
		
		 return card;	 	
	 }
	 
	public static void loadSkeleton() {
		if(atlas==null)  {
			atlas=Bitmap2.loadAtlas("Images/GUI/storeScreen/palette/skeleton.atlas");
			SkeletonJson json=new SkeletonJson(atlas);
			json.setScale(1.0f);	 
			skeletonData=json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/palette/skeleton.json"));
		}
	}	
	
	@Override
	public void renderDebug(PolygonSpriteBatch batch) {
	 // Nothing is drawn while an entry delay is still pending.
	 if(fadeTimer>0)return;
									skeletonHolder.render(batch,skeletonHolder.skeleton);
									if(paletteSkeleton!=null)
												paletteSkeleton.render(batch,paletteSkeleton.skeleton);
									if(icon!=null)
									Bitmap2.drawWithOrigin(batch,icon, iconPosition.x,iconPosition.y, icon.getWidth()/2,icon.getHeight()/2,0, iconScale.x,iconScale.y);
				bounds2.drawBounds(batch,Point3.ZERO);	
				
				if(upgradeSkeleton!=null) {
					upgradeSkeleton.render(batch,upgradeSkeleton.skeleton);			   
				}
				// The check is on levelLabel, but costLabel is what gets drawn, at
				// descriptionPosition.
				if(levelLabel!=null)
					costLabel.drawLines(batch, descriptionPosition.x,descriptionPosition.y);
				
				if(nameLabel!=null){				
						nameLabel.drawLines(batch, titleLabelPosition.x, titleLabelPosition.y);
					}
	} 
	
	@Override
	public void onStart() {
		if(fadeTimer>0) { 
			// One frame is about 16.67 ms at 60 fps. A timer of 50 becomes about 0.0002 after
			// three calls, still above zero, so the first four calls return here.
			fadeTimer=fadeTimer-16.6666f;
			return;
		}
					// Bit 4 copies the attach bone's scale, bit 8 its rotation, and bit 0x10 sets
					// the skeleton's x scale from the bone's y scale.
					if(boneFlags!=0&&attachBone!=null) {
							if((boneFlags&4)!=0) 	skeletonHolder.skeleton.getRootBone().setScale(attachBone.getScaleX(),attachBone.getScaleY());
							if((boneFlags&8)!=0) 	skeletonHolder.skeleton.getRootBone().setRotation(attachBone.getRotation());
							if((boneFlags&0x10)!=0) 		skeletonHolder.skeleton.setScaleX(attachBone.getScaleY() );
					}

				if(icon!=null) {
						// Centres the icon horizontally on the products bone and raises it by a
						// quarter of its height; the bone's y is negated to match the skeleton's y
						// direction.
						iconPosition.x=productsBone.getX()+skeletonHolder.skeleton.getX()-icon.getWidth()/2+iconOffset.x;
						iconPosition.y=-productsBone.getY()+skeletonHolder.skeleton.getY()-icon.getHeight()/4+iconOffset.y; 
						iconScale.x=productsBone.getScaleX();
						iconScale.y=productsBone.getScaleY(); 
				}
								
				if(upgradeSkeleton!=null) {
							upgradeSkeleton.update();
							upgradeSkeleton.skeleton.setPosition(productsBone.getX() + skeletonHolder.skeleton.getX()+xOffset,-productsBone.getY()+skeletonHolder.skeleton.getY()+rowOffset);
							upgradeSkeleton.skeleton.getRootBone().setScale(productsBone.getScaleX(), productsBone.getScaleY());
				}
				
				if(paletteSkeleton!=null) {
						  paletteSkeleton.skeleton.setPosition(skeletonHolder.skeleton.getX() ,skeletonHolder.skeleton.getY()-30);
						  paletteSkeleton.update();
				}
								
				// A currentAnim of 9999 skips animation. When update returns true, the animation
				// id is passed to onCount, which drives the state changes.
				if(currentAnim!=9999) {
					if(skeletonHolder.update()) {
						onCount(skeletonHolder.animationId);
					} 
						bounds2.updateBounds();        
						{
							titleLabelPosition.x=headerBone.getWorldX();
							titleLabelPosition.y=headerBone.getWorldY();
						}
				}
				
				if(descriptionBone!=null) {					 
							// Centres the cost text under the description bone using half the
							// label's wrap width. refreshLabels always leaves costLabel non-null,
							// so this is safe after create.
							descriptionPosition.x=descriptionBone.getX() + skeletonHolder.skeleton.getX()-costLabel.wrapWidth/2+descriptionOffset.x;
							descriptionPosition.y=-descriptionBone.getY() + skeletonHolder.skeleton.getY()+descriptionOffset.y+20;
							costLabel.lineScale=(descriptionBone.getScaleX());
				}
	}

	@Override
	public void onActivate() {
				super.onActivate();
				// Negative ids belong to hub category cards, which have no purchase flow.
				if(id<0)return; // a hub category card: its owner already opened the shop
				if(id!=-1&&screen!=null) {
					persistSkin();
				} 
				
				int type=StoreManager.getPurchaseState(id);

				skin=(Rider.Skin)Game.skinMap.get(id);
				// Purchase state 2 on the characters screen equips the skin, stores its id under
				// PLAYER_SKIN_STORAGE and refreshes that screen's cards.
				if(type==2&&StoreView.activeScreen==StoreView.charactersScreen) {   
					Rider.setCurrentSkin(skin);							
					Settings2.putString("PLAYER_SKIN_STORAGE",""+id);
					StoreView.charactersScreen.refreshCards();	
					}else {
					// product 206 is bought through the "watch" slot
					if(id==206) {					
							StoreManager.purchaseItem(id, PurchasePopup.createWithMessages(id,screen,levelLabel,costLabel.clone()));
					}
					
					else if(screen!=null) {
							// A card with descriptions opens a popup carrying the level and cost
							// labels; the cost label is cloned before it is handed over.
							if((descriptions!=null&&descriptions.length>0))
								StoreView.setOverlay(PurchasePopup.createWithMessages(id,screen, levelLabel,costLabel.clone()));
							else
								StoreView.setOverlay(PurchasePopup.create(id,screen));									
				}
			}	
	}
	@Override
	public void onCount(int animation) {				
				// The entry animation has finished: the card goes to idle, or loops "select" when
				// its skin is equipped during the intro.
				if(animation==animRanges[0]) {
									if(Game.isSkinEquipped(id)&&StoreView.introActive)skeletonHolder.setAnimationByName("select", true);
									else
											setState(1);
				}
				else if( animation==animRanges[1]) {
				}
				else	 if(animation==animRanges[2]) {						 
									// The clicked animation has finished: the owner is told first,
									// then the card returns to idle or select and activates.
									if(owner!=null) owner.onConfirm(this);					 
										if(Game.isSkinEquipped(id)&&StoreView.introActive)	skeletonHolder.setAnimationByName("select", true);
										else
												setState(1);						 
										onActivate();
				}
				else	 if(animation==animRanges[3]) {
									// The exit animation has finished, which the owner receives as
									// a cancel.
									if(owner!=null)owner.onCancel(this);
				}							
	}

	public final void persistSkin() {
		// Exceptions from the analytics call are caught and printed, so they never stop
		// onActivate.
		try {
			GameAnalytics.reservedWithCount(name, Wallet.getBalance());
		}catch(Exception ex) {
			ex.printStackTrace();
		}	
	}
	 
	 @Override
	public float getTop() {				 
				return skeletonHolder.skeleton.getY();
	}
	@Override
	public void setRotation(float r) {				 
	}
	@Override
	public float getRight() {							 
				return skeletonHolder.skeleton.getX();
	}
	@Override
	public boolean isVisible() {				 
				return false;
	}
	@Override
	public void setVisible(boolean vis) {				 
	}
	@Override
	public boolean containsPoint(int x,int y) { 
				// Only a hit on the skeleton's "boundingbox" attachment counts; a hit starts the
				// clicked animation (state 2) and plays the click sound.
				boolean b= "boundingbox".equals(bounds2.hitTestName(x,y));
				if(b) {
					setState(2);
					Game.playClickSound();	 
				}				
				return b;				
	}
	
	public int[] getProductState(int id) {
			// Order is display state, equip state, purchase state; refreshLabels and
			// updatePurchaseSlots read them as indexes 0, 1 and 2.
			return new int[] {StoreManager.getDisplayState(id),StoreManager.getEquipState(id),StoreManager.getPurchaseState(id)};
	}
	/**
	 * Index 0 is null, which clears the equip slot.
	 */
	public static final String[] equipSlotNames= {null,"equippedGreen","availableYellow"};
	public static final String[] purchaseSlotNames= {"buyGreen","upgradeGreen","buyGray","upgradeGray","purchasedYellow","upgradedYellow","unlockGray","unlockYellow"};

	public static final String[] animationNames={"entry","idle","clicked","exit"};
	  public void refreshLabels() {
		  // Category cards clear both slots and get an empty cost label, so onStart and
		  // renderDebug never see a null costLabel.
		  if(id<0) {
			  skeletonHolder.skeleton.setAttachment("equipSlot", null);
			  skeletonHolder.skeleton.setAttachment("purchaseSlot", null);
			  costLabel=new WrappedLabel(StoreView.storeFont,150,150,"",1); 
				  return;
		  }
		  
		  productState=getProductState(id);
				String costStr="";
				String descriptionStr="";
				String price=""+StoreManager.getPriceText(id); 	
				
				int currentLevel=StoreManager.getOwnedCount(id);   
				int nextLevel=currentLevel+1;
				
				
				if((descriptions!=null&&descriptions.length>0)) {
					// The description is indexed by the next level and clamped to the last entry.
					// For Bike Speed, owning 0 shows entry 1, and owning 1 gives index 2, which
					// clamps to entry 1.
					if(nextLevel>=descriptions.length)descriptionStr+=descriptions[descriptions.length-1];
					else descriptionStr+=descriptions[nextLevel];						
				}
				    levelLabel=new WrappedLabel(StoreView.storeFont,300,140,descriptionStr,0.7f);
				    levelLabel.setAlignX(1);
				    
				    
				// For display state 2 with a real price the level shown is owned count + 2, so
				// owning 1 shows "Level:3"; a price containing "-1" shows "Level:2".
				if(productState[0]==2) {
					if(!price.contains("-1"))
						  	costStr+="Level:"+(currentLevel+2)+"\n";
					else 
						  	costStr+="Level:"+(nextLevel)+"\n";
				}
				else {
						costStr+=""+" \n";
				}
				
				// A price of " " blanks the whole text, "Free" replaces the level line with a
				// newline and "Free", any other price without "-1" appends "Cost:" and the price,
				// and a price containing "-1" adds nothing.
				if(!price.contains("-1")&&price.equalsIgnoreCase(" ")) {
					costStr=" ";
				}
				else
					if(!price.contains("-1")&&price.equalsIgnoreCase("Free")) {
						costStr="\n"+price;
					}
				else	if(!price.contains("-1")) 	costStr+="Cost:"+price;
				
				// Items reported as available show no cost text at all, whatever the price.
				if(StoreManager.getItem(id).isAvailable()) 			 costStr=""; 	
					
				costLabel=new WrappedLabel(StoreView.storeFont,150,150,costStr,0.9f);
				// Text longer than two lines is rebuilt at scale 0.8 instead of 0.9.
				if(costLabel.lines.size()>2) {
					costLabel=new WrappedLabel(StoreView.storeFont,150,150,costStr,0.8f);
				}
				costLabel.setAlignX(1);
				updatePurchaseSlots();	 
		 
	   }

	public final void updatePurchaseSlots() {
		 // Display states 0 and 1 choose a buy-style slot and state 2 an upgrade-style slot;
		 // productState[1] then picks the green, gray or yellow variant, and intro mode uses the
		 // unlock variants instead.
		 if(productState[0]==0||productState[0]==1) {
			 
			  if(productState[1]==0)
				  if(StoreView.introActive)
				  skeletonHolder.skeleton.setAttachment("purchaseSlot",purchaseSlotNames[7] );
				  else
				  skeletonHolder.skeleton.setAttachment("purchaseSlot",purchaseSlotNames[0] ); 
			  else 	if(productState[1]==1)	  {				
				  if(StoreView.introActive)
					  skeletonHolder.skeleton.setAttachment("purchaseSlot",purchaseSlotNames[6] ); 
					  else
					  skeletonHolder.skeleton.setAttachment("purchaseSlot",purchaseSlotNames[2] ); 
			  }
			  else if(productState[1]==2)
				 skeletonHolder.skeleton.setAttachment("purchaseSlot",purchaseSlotNames[4] );  
		 }
		 
		 else if(productState[0]==2) {//upgradable
			 if(productState[1]==0)
				 skeletonHolder.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[1] );
			 else if(productState[1]==1)
			 skeletonHolder.skeleton.setAttachment("purchaseSlot",purchaseSlotNames[3] ); 	 
			  else 	if(productState[1]==2)
					 skeletonHolder.skeleton.setAttachment("purchaseSlot",purchaseSlotNames[5] );
		 }
		 
		 // The equip slot comes from productState[2]; in intro mode, states 1 and 2 hide both
		 // slots.
		 if(productState[2]==0)
			 skeletonHolder.skeleton.setAttachment("equipSlot", equipSlotNames[0] );
		 else if(productState[2]==1)	{
					if(StoreView.introActive) {
						skeletonHolder.skeleton.setAttachment("equipSlot", null) ;
						skeletonHolder.skeleton.setAttachment("purchaseSlot", null) ;
					}
					else 
					skeletonHolder.skeleton.setAttachment("equipSlot", equipSlotNames[1] );
		 }
		 else if(productState[2]==2) {
					if(StoreView.introActive) {
						skeletonHolder.skeleton.setAttachment("equipSlot", null) ;
						skeletonHolder.skeleton.setAttachment("purchaseSlot", null) ;
					}
					else
							skeletonHolder.skeleton.setAttachment("equipSlot", equipSlotNames[2] );
		 }
		 
		 // Product 206 always shows the "watch" slot, replacing whatever was chosen above.
		 if(id==206)
			 skeletonHolder.skeleton.setAttachment("purchaseSlot", "watch" );
	}
	  
	
}
