/*
 * Store screen for power-up upgrades. Construction loads its Spine skeleton, atlas and icons;
 * onOpen then binds seven named bones and builds seven ProductCards placed at those bones,
 * registering them with HitboxTracker. Each frame, updateScreen advances the skeleton and the
 * cards, nudges the row when the selected node nears an edge, and clamps scrolling while nothing
 * is pressed. Touch handling claims a single pointer on press, scrolls while dragging, and on
 * release either treats the gesture as a drag or dispatches it as a tap to the back button, the
 * scroll panel or the cards. cards stays null until onOpen, so drawCards and updateScreen depend
 * on onOpen having run first.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.game.Game;
import app.game.HitboxTracker;
import app.core.Bitmap2;
import app.core.Log2;
import app.core.SelectionCallback;
import app.core.SpineActor;
import game.AnimatedButton;
import game.GameManager;
import game.GameObject;
import game.ResourceDisposer;
import game.SceneNode;
import game.SpriteActor;
import gameplay.SelectionManager;

public class PowerUpScreen extends AbstractScreen implements SelectionCallback {

	public PowerUpScreen(int id, SceneNode owner) {
		super(id,owner);
		// Must run before the SpineActor is created, because that call reads atlas and
		// skeletonData.
		this.loadAtlas();			
		this.loadSprites();
		skeleton=new SpineActor(this,  atlas,  skeletonData);
		skeleton.skeleton.setPosition(GameManager.screenWidth/2,GameManager.screenHeight/2);
	}
	
	

	 
	
	/**
	 * Bone positions are read by createCards, so this must run before it; onClose nulls these
	 * fields and init binds them again.
	 */
	private void bindBones() {
					nitrousBarBone=skeleton.skeleton.findBone("NitrousBar");
					nitrousRegenBone=skeleton.skeleton.findBone("NitrousRegenSpeed");
					nitrousBoostBone=skeleton.skeleton.findBone("NitrousBoost");
					timeFreezeBone=skeleton.skeleton.findBone("TimeFreeze");
					
					stuntRewardBone=skeleton.skeleton.findBone("StuntReward");
					stuntBalanceBone=skeleton.skeleton.findBone("StuntBalance");
					bikeSpeedBone=skeleton.skeleton.findBone("BikeSpeed");
	}

	public TextureAtlas atlas;
	public SkeletonData skeletonData;
	public SpineActor skeleton;
	public Bone nitrousBarBone;
	public Bone nitrousRegenBone;
	public Bone nitrousBoostBone;
	public Bone timeFreezeBone;
	public Bone bikeSpeedBone;
	public Bone stuntRewardBone;
	public Bone stuntBalanceBone;
	public Bitmap2 nitrousBarIcon;
	public Bitmap2 nitrousRegenIcon;
	public Bitmap2 nitrousBoostIcon;
	public Bitmap2 rewardIcon;
	public Bitmap2 balanceIcon;
	public Bitmap2 speedIcon;
	public Bitmap2 timeFreezeIcon;
	public Bitmap2 extraIconA;
	public Bitmap2 extraIconB;
	/**
	 * Null until createCards runs in onOpen, and reset sets it back to null.
	 */
	public ProductCard[] cards;
	
	private void loadSprites() {						
				
					nitrousBarIcon=new Bitmap2("Images/GUI/products/powerUp/nitrousBar.png",true);
					nitrousRegenIcon=new Bitmap2("Images/GUI/products/powerUp/nitroRegen.png",true);
					nitrousBoostIcon=new Bitmap2("Images/GUI/products/powerUp/nitroBoost.png",true);
					
					rewardIcon=new Bitmap2("Images/GUI/products/powerUp/reward.png",true);
					balanceIcon=new Bitmap2("Images/GUI/products/powerUp/balance.png",true);
					speedIcon=new Bitmap2("Images/GUI/products/powerUp/speed.png",true);
					 
					timeFreezeIcon=new Bitmap2("Images/GUI/products/powerUp/timeFreeze.png",true);
					
	} 

	@Override
	public void paint(PolygonSpriteBatch batch) {
		 
	}

	@Override
	public void drawCards(PolygonSpriteBatch batch) {
				SpineActor.render(batch, skeleton.skeleton);
				for( ProductCard b:cards) {
							b.renderDebug(batch);
				}
	}

	@Override
	public void onDrag(int pointer, int x, int y) {
				
				// While the store is scrolling between screens and GameManager is not ready, any
				// pointer's drag scrolls the row; otherwise only the claimed pointer does.
				if((StoreView.scrollingForward||StoreView.scrollingBack)&&!GameManager.ready)	 {
					this.onDragScroll(x, y, cards);
				}
				else if(this.pressedId==pointer) {
					onDragScroll(x, y, cards);
				}
	}

	@Override
	public void onTouchDown(int pointer, int x, int y) {
				// Only the first pointer down is claimed. lastX is set only when the game is
				// ready, so during a transition the previous value carries over.
				if(this.pressedId==9999) {
					this.pressedId=pointer;
					if(GameManager.ready)this.lastX=x;
					dragDistance=0;
				}
	}

	@Override
	public Object getTouchTarget(int pointer, int x, int y) {

				return null;
	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {
				// Releasing the claimed pointer frees the screen. A press that moved more than 10
				// pixels ends here as a scroll; any other release is handled as a tap below.
				if(this.pressedId==pointer)
				{
					this.pressedId=9999;	
					if(dragDistance>10)return;
				}
				
				if(StoreView.backButton.containsPoint(x,y))this.exitAll();
								
				if(StoreView.scrollPanel.containsPoint(x,y)&&!Game.fastPlayEnabled) {
					Game.playClickSound();
					// The scroll panel opens the star-packs screen; its check runs before the card
					// loop, so a tap on the panel never reaches the cards.
					StoreView.switchScreen(StoreView.starPacksScreen);
				}
				else
				for( ProductCard b:cards) {
					// The result is discarded; containsPoint itself starts the clicked animation
					// and plays the sound when a card is hit.
					b.containsPoint(x,y);
				}
	}

	@Override
	public Object findTouchTarget(int pointer, int x, int y) {
				// The scroll panel is tested before the cards, so it wins where the two overlap.
				if(StoreView.scrollPanel.containsPoint(x,y)&&!Game.fastPlayEnabled) {
					return StoreView.scrollPanel;
				}
				
				if(cards!=null)
				for( AnimatedButton b:cards) {
					if(b.containsPoint2(x,y))return b;
				}
				return null;
	}

	@Override
	public void refreshCards() {
				
				if(cards!=null)
					for( ProductCard b:cards) {
									b.refreshLabels();
					}				
	}

	@Override
	public void update(float dt) { }

	@Override
	public void updateScreen() {
				skeleton.update();
				for( ProductCard b:cards) {
												b.onStart();
												// This call sits inside the loop, so it runs once
												// per card; with seven cards the edge nudge is
												// applied seven times per frame.
												applyScrollBounds(cards);
				}
				// The pull back toward the margins applies only while no pointer is held, so it
				// does not fight an active drag.
				if(this.pressedId==9999)
							clampScroll(cards,0.1f);
	}

	@Override
	public void exitAll() {
		Game.playClickSound();
					// State 3 is the exit animation; if the first card is already in it, the exit
					// is not restarted.
					if(cards[0].getState()==3)return;			 			 
					for( ProductCard b:cards) {			 
						 b.setState(3);			 				 
					}
	}

  

	public void init() {
			bindBones();
				createCards();
				pressedId=9999;
				 
	}

	@Override
	public void reset() {
			// Nulling atlas lets loadAtlas load the skeleton again if it is called later.
			skeleton=null; atlas=null;  cards=null;
			
		
					nitrousBarIcon=null;
					nitrousRegenIcon=null;
					nitrousBoostIcon=null;
					
					timeFreezeIcon=null;
					speedIcon=null;
					
					rewardIcon=null;
					balanceIcon=null;
					
					extraIconA=null;
					extraIconB=null;
					
					ResourceDisposer.disposeFields(this, null, false);	
	}

	public final void loadAtlas() {
				if(atlas==null)  {
					atlas=Bitmap2.loadAtlas("Images/GUI/storeScreen/powerUps/skeleton.atlas");
					SkeletonJson json=new SkeletonJson(atlas);
					json.setScale(1.0f);	 
					skeletonData=json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/powerUps/skeleton.json"));
				}
	}
	
	/**
	 * When a selection exists, the row shifts half a pixel per call, toward the screen centre,
	 * whenever the selected node lies beyond 85% or before 20% of the width. On a 1280-pixel
	 * screen those thresholds are 1088 and 256.
	 */
	public void applyScrollBounds(AnimatedButton[] cards) {
		if(SelectionManager.getSelected()!=null)	{	
				if(SelectionManager.getSelectedNode().getX()>GameManager.screenWidth*0.85f)
					{
							for( AnimatedButton c:cards) {
											c.translate(-0.5f, 0);
							}	
					 
					}
		
				if(SelectionManager.getSelectedNode().getX()<GameManager.screenWidth*0.2f)
				{
						for( AnimatedButton c:cards) {
										c.translate(0.5f, 0);
						}	 				
				}
	
	
		}
	}
	 
	/**
	 * Each card sits at its bone's position relative to the skeleton origin, with the bone's y
	 * negated. The Bike Speed card has two descriptions, and refreshLabels picks one by owned
	 * level.
	 */
	public final void createCards() {
				cards=new ProductCard[] {
																				ProductCard.create(5, nitrousBarBone.getX()+skeleton.skeleton.getX(), -nitrousBarBone.getY()+skeleton.skeleton.getY(), this, nitrousBarIcon,
																												new String[] { "Increases nitrous bar."},"Nitrous Bar"),
									 
																				ProductCard.create(6, nitrousRegenBone.getX()+skeleton.skeleton.getX(), -nitrousRegenBone.getY()+skeleton.skeleton.getY(), this, nitrousRegenIcon,
																								new String[] { "Increases nitrous regain speed."},"Nitrous Regain"),
																				
																				ProductCard.create(7, nitrousBoostBone.getX()+skeleton.skeleton.getX(), -nitrousBoostBone.getY()+skeleton.skeleton.getY(), this, nitrousBoostIcon,
																								new String[] { "Inceases nitrous boost speed."},"Nitrous Boost "),
																				
																				 ProductCard.create(8, timeFreezeBone.getX()+skeleton.skeleton.getX(), -timeFreezeBone.getY()+skeleton.skeleton.getY(), this, timeFreezeIcon,
																									new String[] { "Inceases time freeze duration."},"Time Freeze"),
																				
																				 ProductCard.create(9 , stuntBalanceBone.getX()+skeleton.skeleton.getX(), -stuntBalanceBone.getY()+skeleton.skeleton.getY(), this, balanceIcon,
																									new String[] { "Inceases stunt stability."},"Stunt Balance"),					 
																				
																				 ProductCard.create(23, bikeSpeedBone.getX()+skeleton.skeleton.getX(), -bikeSpeedBone.getY()+skeleton.skeleton.getY(), this, speedIcon,
																									new String[] { "Makes bike run faster 100 speed + 20.","Makes bike run faster 120speed + 30."},"Bike Speed"),
																				
																				ProductCard.create(16, stuntRewardBone.getX()+skeleton.skeleton.getX(), -stuntRewardBone.getY()+skeleton.skeleton.getY(), this, rewardIcon,
																								new String[] { "Get more reward for doing stunt +1."},"Stunt Reward"),
		};
				layoutCards(cards);
	}
	
	public void trackHitboxes() {
				HitboxTracker.clearAll();	
				Log2.printRaw("characterScreen");
				// Cards are registered last to first, each one also selected; the scroll panel is
				// registered after them.
				for(int z=cards.length-1; z>=0; z--) { HitboxTracker.trackAndSelect(cards[z],true);  }			
				HitboxTracker.trackItem(StoreView.scrollPanel);			
	}
	
	 

	@Override
	public boolean onConfirm(SpriteActor item) {
		return false;
	}

	@Override
	public void onCount(int count) {
		
	}

	@Override
	public boolean onCancel(SpriteActor item) {
				 // A cancel closes the screen by switching the store to no screen.
				 StoreView.switchScreen(null);
				return false;
	}

	@Override
	public boolean onCollide(GameObject object) {
		return false;
	}


	@Override
	public void onResult(int resultCode, float value, String string) {
		
	}

	@Override
	public void onOpen() {
		// init has to come before trackHitboxes, because the cards registered there are created in
		// init.
		init(); 
		trackHitboxes();
		lastX=0;
	}

	@Override
	public void onClose() {
		stuntBalanceBone=null;
		stuntRewardBone=null;
		bikeSpeedBone=null;
		timeFreezeBone=null;
		nitrousBoostBone=null;
		nitrousRegenBone=null;
		nitrousBarBone=null;
	}

	@Override
	public Object getCurrent() {
		// Needs onOpen to have run, since cards is null before that.
		return cards[0];
	}

	@Override
	public void onResume(int afterScreenId) {
		// During a store scroll transition, the store's scroll offset is replayed as a drag so the
		// row follows it; the flags are then cleared so the replay happens once.
		if((StoreView.scrollingBack||StoreView.scrollingForward)&&!GameManager.ready)	 {
			onDrag(this.pressedId, StoreView.scrollOffset, 0);
			StoreView.scrollingBack=false;
			StoreView.scrollingForward=false;
		}
		
	}
}
