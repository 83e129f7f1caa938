/*
 * Shows a paged grid of character skin buttons, six per page in two rows of three, with next,
 * previous and back buttons. The constructor loads the shared images, the font and the back
 * button, and picks the name list. The slots and page buttons are built only on the first update
 * call, which then sets loaded; until that, onTouchUp, onTouchDragged, onBack and findAlternate
 * return early and renderForeground shows a wait message. pageOffset is the index of the first
 * slot on the current page and moves in steps of 6. Rendering, hit testing and focus registration
 * with HitboxTracker all read pageOffset.
 */
package store;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.game.Game;
import app.game.HitboxTracker;
import app.game.LevelSelectScreen;
import app.core.Bitmap2;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.SelectionCallback;
import gameplay.SelectionManager;
import game.BitmapFont;
import game.GameManager;
import game.Point3;
import game.SceneNode;
import game.SpriteActor;

import java.io.IOException;

public class CharacterSelectScreen2 extends SceneNode implements SelectionCallback, ResultListener {
	/**
	 * With the default 26 names, pageOffset takes the values 0, 6, 12, 18 and 24, and the last
	 * page holds only slots 24 and 25.
	 */
	public int pageOffset = 0;
	/**
	 * started is set on the first update and loadingTextShown while the wait text is drawn;
	 * neither is read anywhere else in this class.
	 */
	public boolean started, loaded, loadingTextShown;
	public SpriteActor backButton, nextButton, prevButton;
	public Bitmap2 background;
	
	public SkinButton[] characterSlots;

	public String[] characterNames;
	public static BitmapFont font;
	
	public CharacterSelectScreen2() {
		index = 888;		
		// The panel images are static and reloaded on each construction; they must exist before
		// initCharacterSlots, which uses singlePanelImage's width.
		loadImages();
		
		background = new Bitmap2("Images/GUI/buttonsCharacterSelect/bg.png", true);
		
		// A non-empty Game.pendingPurchaseId replaces the default list with its own
		// comma-separated names, so "MAX,Jean" would give two slots.
		characterNames = Game.pendingPurchaseId.equals("") ?
				"MAX,Cyborg,LIGHTING,CAT_GIRL,Hiper_Bike,PANIGALI,DROID,FUN_BOT,Bat_Bike,Goldy,Santa,Rudolp,CRUISER,CYBER_GIRL,SOLDIER,HALLOWEEN,CRF_250,CLASSIC_450,Bullet_Bike,Harley_Bike,Rider,Jean,Punk,Ranger Z,David,SpaceMan".split(",") :
				Game.pendingPurchaseId.split(",");

		// The array is sized here, but its elements stay null until initCharacterSlots fills them,
		// which is why getPayload checks slot 0 for null.
		characterSlots = new SkinButton[characterNames.length];
		
		loaded = false;
		
		// If loading fails, the stack trace is printed and the static font keeps whatever value it
		// had before.
		try {
			font = new BitmapFont("Font/font_gameplay_with_stroke");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Bitmap2 bb = new Bitmap2("Images/GUI/back_button.png", true);
		backButton = SpriteActor.createSingle(1111, bb.getWidth()/2, GameManager.screenHeight - bb.getHeight()/2, bb);

	}

	private void loadImages() {
		singlePanelImage = new Bitmap2("Images/GUI/buttonsCharacterSelect/singlepannel.png");
		priceImage = new Bitmap2("Images/GUI/buttonsCharacterSelect/price.png");
		pricePressedImage = new Bitmap2("Images/GUI/buttonsCharacterSelect/pricePressed.png");
		selectImage = new Bitmap2("Images/GUI/buttonsCharacterSelect/select.png");
		selectPressedImage = new Bitmap2("Images/GUI/buttonsCharacterSelect/selectPressed.png");
	}

	/**
	 * Once a selection exists and slot 0 is built, this returns slot 0 whatever page is shown.
	 * Otherwise it returns the back button while either page button is hidden, and null in all
	 * other cases.
	 */
	public Object getPayload() {
		if(SelectionManager.getSelected() != null)
			if(characterSlots[0] != null)
				return characterSlots[0];
		if(nextButton != null && !nextButton.visible)
			return backButton;
		if(prevButton != null && !prevButton.visible)
			return backButton;
		return null;
	}

	public void onClick(int x, int y) {}//not used
	public void onKeyDown(int keyCode) {}//not used
	public void onKeyUp(int keyCode) {}//not used
	public void onBack() {//back button pressed
		if (!loaded)
			return;
		Game.loadScene(201);		
	}
	
	public void onTouchDown(int i, int x, int y) {}
	
	/**
	 * Sends touchDown to the current page's slots; the break stops early on a short last page.
	 */
	public void onTouchUp(int i, int x, int y) {
		if (!loaded)
			return;
		for (int a = 0; a < 6; a++) {
			if (a + pageOffset >= characterSlots.length)
				break;
			characterSlots[a + pageOffset].touchDown(x, y);
		}
	}
	
	/**
	 * Page changes happen on drag: next needs at least seven slots from the current offset (offset
	 * 18 with 26 slots: 25 <= 26, so it moves to 24; at 24, 31 > 26, so it stays). Prev needs
	 * offset 6 or more. Any other drag is passed to the current page's slots as touchUp.
	 */
	public void onTouchDragged(int i, int x, int y) {
		if (!loaded)
			return;
		if(nextButton.containsPoint(x, y) && pageOffset + 7 <= characterSlots.length) {
			// Advancing from offset 18 lands on the last page (24): focus goes to prev and next is
			// hidden before the page changes.
			if(pageOffset == 18) {
				HitboxTracker.updateCurrent(nextButton);
				HitboxTracker.select(prevButton);
				nextButton.visible = false;
			}
			Game.playClickSound();
			pageOffset += 6;
		} else if (prevButton.containsPoint(x, y) && pageOffset - 6 >= 0) {
			// Going back from offset 6 lands on the first page, so focus moves to next and prev is
			// hidden before the offset changes.
			if(pageOffset == 6) {
				HitboxTracker.updateCurrent(prevButton);
				HitboxTracker.select(nextButton);
				prevButton.visible = false;
			}
			Game.playClickSound();
			pageOffset -= 6;
		} else {
			for (int a = 0; a < 6; a++) {
				if (a + pageOffset >= characterSlots.length)
					break;
				characterSlots[a + pageOffset].touchUp(x, y);
			}
		}

		// If a slot's touch has switched the current canvas to a LevelSelectScreen, the button
		// visibility and back-button handling below are skipped.
		if(GameManager.currentCanvas instanceof LevelSelectScreen)
			return;

		if(pageOffset != 0) {
			prevButton.visible = true;
			HitboxTracker.trackItem(prevButton);
		}

		// Next is re-shown for any offset up to 24; renderForeground hides it again on a last page
		// that is not also the first.
		if(pageOffset <= 24) {
			HitboxTracker.trackItem(nextButton);
			nextButton.visible = true;
		}
		// The back button is checked after paging, so a drag that ends on it still requests the
		// scene.
		if(backButton.containsPoint(x, y)) {
			Game.requestScene(201);		
		}
		
	}
	
	/**
	 * Checks the back button first, then next and prev only while visible, then slots from
	 * pageOffset to the end of the array, not just six. That means slots on later pages are
	 * hit-tested too, and the first non-null findHit result is returned.
	 */
	public Object findAlternate(int i, int x, int y) {
		
		if(!loaded) return null;
		
		if(backButton.containsPoint(x, y)) {
			return backButton;
		} 
		
		if(nextButton.containsPoint(x, y) && nextButton.visible) {
			return nextButton;
		} 
		
		if(prevButton.containsPoint(x, y) && prevButton.visible) {
			return prevButton;
		}
		
		for(int a = 0; a < characterSlots.length; a++) {
			if(a + pageOffset >= characterSlots.length)
				break;
			if(characterSlots[a + pageOffset].findHit(i, x, y) != null)
				return characterSlots[a + pageOffset].findHit(i, x, y);
		}
		
		return null;
	}

	public Object findEntry(int i, int x, int y) {
		return null;
	}
	
	public void renderBackground(PolygonSpriteBatch g) {}
	
	public void renderForeground(PolygonSpriteBatch g) {
		Bitmap2.drawAt(g, background,0,0);
		
		if(!loaded) {
			loadingTextShown = true;
			font.drawScaled(g, "Please Wait", GameManager.screenWidth/2-font.getWidth("Please Wait")/2, GameManager.screenHeight/2, 1);
			return;
		}
		
		// Every slot is reset with setDisabled(false). Only the current page's slots then get
		// setDisabled(true) and are drawn.
		for(int a = 0; a < characterSlots.length; a++)
			characterSlots[a].setDisabled(false);
		
		for(int a = 0; a < 6; a++) {
			if(a + pageOffset >= characterSlots.length)
				break;
			characterSlots[a + pageOffset].setDisabled(true);
			characterSlots[a + pageOffset].render(g);
		}

		// The else-if means that when the first page is also the last, only prev is hidden.
		if(pageOffset == 0) {
			prevButton.visible = false;
		} else if(pageOffset + 6 >= characterSlots.length) {
			nextButton.visible = false;
		}
		
		prevButton.drawSimple(g);
		nextButton.drawSimple(g);
		
		backButton.drawSimple(g);
		
	}

	/**
	 * These images are shared by the whole class. buttonScale shrinks the panel width when the
	 * left and right slot columns are placed.
	 */
	public static Bitmap2 singlePanelImage, pricePressedImage, priceImage, selectImage, selectPressedImage;
	public static float buttonScale = 0.8f;



	/**
	 * Menu music is paused on create and resumed on pause, in both cases only when music is
	 * enabled.
	 */
	@Override
	public void onCreate() {
		if(Game.musicEnabled)
			Game.pauseMenuMusic();
		
	}

	@Override
	public void onPause() {
		if(Game.musicEnabled)
			Game.resumeMenuMusic();
	}

	@Override
	public void onResume() {
	}

	/**
	 * Rebuilds focus tracking from scratch: back, every slot's stage entry, then both page
	 * buttons. It hides and marks whichever page button is unusable on the current page, and
	 * activates the first slot of the page. It needs initCharacterSlots to have run, since it
	 * dereferences the slots.
	 */
	@Override
	public void onHide() {
		HitboxTracker.clearAll();
		HitboxTracker.trackItem(backButton);
		for(int a = 0; a < characterSlots.length; a++)
			characterSlots[a].addToStage();
		
		HitboxTracker.trackItem(prevButton);
		HitboxTracker.trackItem(nextButton);
		prevButton.visible = true;
		nextButton.visible = true;
		if(pageOffset == 0) {
			HitboxTracker.updateCurrent(prevButton);
			prevButton.visible = false;
		} else if (pageOffset + 6 >= characterSlots.length) {
			nextButton.visible = false;
			HitboxTracker.updateCurrent(nextButton);
		}
		HitboxTracker.activate(characterSlots[pageOffset].getActor());
	}
	
	/**
	 * The first call builds all slots in the same frame and only then sets loaded, so input stays
	 * ignored until the build has finished.
	 */
	public void update(float delta) {
		if(!started) {
			started = true;	
		}
		
		if(!loaded) {
			initCharacterSlots();
			loaded = true;
		}
	}
	
	/**
	 * slotCount cycles 0 to 5: values 0 to 2 sit at 20% of screen height and 3 to 5 at 65%. The
	 * column comes from a % 3 (left edge, centre, right edge). For example, a = 10 gives slotCount
	 * 4, so the 65% row, and a % 3 = 1, so the centre.
	 */
	public final void initCharacterSlots() {
		PlatformService.runOnGlThread("Loading...", true, false);
		Point3 temp;
		int slotCount = -1;
		float slotY;
		for(int a = 0; a < characterNames.length; a++) {
			slotCount = (slotCount+1) % 6;
			slotY = GameManager.screenHeight * 0.20f;
			if(slotCount >= 3)
				slotY = GameManager.screenHeight * 0.65f;
			
			if(a % 3 == 0)
				temp = new Point3(singlePanelImage.getWidth() * buttonScale * 0.5f, slotY);
			else if (a % 3 == 1)
				temp = new Point3(GameManager.screenWidth * 0.5f, slotY);
			else
				temp = new Point3(GameManager.screenWidth - singlePanelImage.getWidth() * buttonScale * 0.5f, slotY);
			characterSlots[a] = new SkinButton(characterIdOf(characterNames[a]), temp, characterNames[a]);
		}
		
		Bitmap2 next = new Bitmap2("Images/GUI/buttonsCharacterSelect/next.png", true);
		nextButton = SpriteActor.createSingle(11, GameManager.screenWidth - next.getWidth() / 2, GameManager.screenHeight / 2, next);
		// Next is drawn at the right edge at mid-height with its image mirrored by scaleX -1; prev
		// sits at the left edge at the same height.
		nextButton.setScaleX(-1);
		prevButton = SpriteActor.createSingle(12, next.getWidth()/2, GameManager.screenHeight/2, new Bitmap2("Images/GUI/buttonsCharacterSelect/prev.png", true));

		PlatformService.clearStorage();
	}

	/**
	 * Unmatched names fall back to 2, which includes SpaceMan from the default list. Some cases
	 * only appear in a list taken from pendingPurchaseId.
	 */
	public static int characterIdOf(String name){
		switch(name){
			case "MAX": return 0;
			case "David": return 1;
			case "Jean": return 3;
			case "Cyborg": return 37;
			case "Goldy": return 36;
			case "Rider": return 35;
			case "Ranger Z": return 34;
			case "Punk": return 33;
			case "SUPER_SPIDER": return 65;
			case "CRF_250": return 45;
			case "CROCITER_150": return 61;
			case "BULL_350": return 57;
			case "DERBIE": return 64;
			case "TAZ": return 59;
			case "BOLT": return 56;
			case "WHEELER_500": return 58;
			case "SHARKYFX": return 60;
			case "SOLDIER": return 49;
			case "CLASSIC_450": return 43;
			case "CAT_GIRL": return 52;
			case "LIGHTING": return 53;
			case "CYBER_GIRL": return 48;
			case "CRUISER": return 47;
			case "HALLOWEEN": return 46;
			case "FUN_BOT": return 55;
			case "Hiper_Bike": return 42;
			case "Harley_Bike": return 41;
			case "Bullet_Bike": return 39;
			case "Bat_Bike": return 38;
			case "PANIGALI": return 44;
			case "DROID": return 54;
			case "Santa": return 50;
			case "Rudolp": return 51;

			case "DUST_DEVIL": return 63;
			case "THRASHER": return 62;

			default: return 2;
		}
	}

	/**
	 * Both priority and depth are fixed at 2; onConfirm and onCancel below always report false,
	 * and the result callbacks do nothing.
	 */
	@Override
	public int getPriority() {
		return 2;
	}

	@Override
	public int getDepth() {
		return 2;
	}

	@Override
	public boolean onConfirm(SpriteActor button) {
		return false;
	}

	@Override
	public boolean onCancel(SpriteActor button) {
		return false;
	}

	@Override
	public void onResult(int status, float val, String path) {
	
		
	}

	@Override
	public void onCount(int count) {


		
	}
}
