/*
 * Shows a booster panel skeleton whose four bones each carry a skin-icon skeleton, and turns taps
 * on its four watch-ad boxes into a skin change on the player. A tap arrives as onPress then
 * onRelease, which finds the attachment under the pointer and either starts a store purchase when
 * Game.unlimitedLevels is set, shows an ad, or leaves via the skip box. Purchase results and the
 * no-arg update() both set selectedSkin and purchasePending and play the out animation;
 * update(float) then applies the pending skin to the player each frame. onCount reacts to the in
 * and out animations ending.
 */
package app.game;

import app.core.IapManager;
import app.core.PlatformService;
import app.core.PurchaseCallback;
import app.core.SpineActor;
import app.core.Updatable;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import game.GameObject;
import game.GameManager;
import game.IntRect;
import game.MathUtil;
import game.Point3;
import game.SpineAction;
import store.StoreManager;

public class BoosterPanel extends GameObject implements Updatable, PurchaseCallback {

	public static final int ANIM_IDLE = PlatformService.hashString("idle2");
	public static final int ANIM_OUT = PlatformService.hashString("out2");
	public static final int ANIM_IN = PlatformService.hashString("in2");
	/**
	 * Slot numbers 1 to 4 match the digit in the watchAdBoxN and boosterN names, and every lookup
	 * switch below keys on them.
	 */
	private static final int iSKIN_8 = 1;
	private static final int iSKIN_7 = 2;
	private static final int iSKIN_6 = 3;
	private static final int iSKIN_2 = 4;

	public boolean tapped;
	public IntRect layout;
	public SpineActor boosterSkeleton = new SpineActor(
			"Images/GUI/Boosters/skeleton.atlas",
			"Images/GUI/Boosters/skeleton.json", 0.8f, this);
	/**
	 * Parallel arrays indexed by slot minus one, so index 0 holds bone "booster1" and the icon for
	 * slot 1.
	 */
	public Bone[] boosterBones = new Bone[4];
	public SpineActor[] skinSkeletons = new SpineActor[4];
	public GameScreen game;
	public boolean purchasePending;
	/**
	 * Consumed once by update(float) and then reset to null, so a chosen skin is applied only
	 * once.
	 */
	public Rider.Skin selectedSkin;

	public BoosterPanel(GameScreen game) {

		for (int i = 0; i < skinSkeletons.length; i++) {
			String atlasFile = "Images/GUI/Boosters/skinIcons/"
					+ this.getSkinFolder(i + 1) + "/skeleton.atlas";
			String jsonFile = "Images/GUI/Boosters/skinIcons/"
					+ this.getSkinFolder(i + 1) + "/skeleton.json";
			skinSkeletons[i] = new SpineActor(atlasFile, jsonFile, 0.3f, this);
			skinSkeletons[i].setAnimationByName("idle", true);
			boosterBones[i] = boosterSkeleton.skeleton.findBone("booster" + (i + 1));
		}
		animation = new SpineAction(this, boosterSkeleton);

		float panelX = GameManager.screenWidth / 2;
		float panelY = GameManager.screenHeight / 2;
		boosterSkeleton.skeleton.setPosition(panelX, panelY);
		position = new Point3(panelX, panelY);
		layout = new IntRect(this, width, height);
		this.game = game;
		// Runs the frame update before the first paint, so the icons already sit on their bones
		// and the layout matches the actor.
		update(1);
		update(1);
	}

	public void onRelease(float x, float y) {
		// A release acts only after a press, and clearing the flag means one press yields at most
		// one action.
		if (!tapped)
			return;
		tapped = false;

		// Taps are ignored while the out animation plays, so a second choice can't start during
		// the exit.
		if (animation.rows == ANIM_OUT)
			return;

		String attachmentName = MathUtil.attachmentNameAt(x, y,
				animation.marker);
		if (attachmentName == null)
			return;

		if (attachmentName.equals("watchAdBox1")
				|| attachmentName.equals("watchAdBox2")
				|| attachmentName.equals("watchAdBox3")
				|| attachmentName.equals("watchAdBox4")) {

			// the slot number is the last character of the box name
			int slot = Integer.parseInt(attachmentName.substring(
					attachmentName.length() - 1, attachmentName.length()));
			// For example, watchAdBox3 gives slot 3, SKU "skin_6_firetv" and store id 35. An equip
			// state of 2 skips the store and goes straight to the purchase result.
			if (Game.unlimitedLevels) {
				String skuId = getSkinName(slot);
				int equipState = StoreManager.getEquipState(getAdSlotId(slot));
				if (equipState == 2) {
					onPurchaseResult(skuId, 0);
					return;
				}
				// The connectivity check is skipped on desktop, where the purchase or ad is
				// attempted anyway.
				if (!PlatformService.isDesktop() && !Game.isNetworkAvailable()) {
					PlatformService.showMessage("No Internet Connection",
							"Please Connect to Internet");
					return;
				}
				IapManager.startPurchase(skuId, "", false, this);
				return;
			}
			if (!PlatformService.isDesktop() && !Game.isNetworkAvailable()) {
				PlatformService.showMessage("No Internet Connection",
						"Please Connect to Internet");
				return;
			}
			// purchasePending is cleared here, so the chosen skin waits until update() sets the
			// flag again. On desktop that call is made at once.
			Game.showAd(this, -1);
			purchasePending = false;
			selectedSkin = getSkinForIndex(slot);
			if (PlatformService.isDesktop()) {
				update();
			}
			return;
		}
		if (attachmentName.equals("skip")) {
			// Skip plays the out animation without choosing a skin and restarts the player's
			// animation.
			animation.setCell(ANIM_OUT, false, 1);
			game.player.initAnim();
		}
	}

	/**
	 * Returns the attachment name when it is one of the five tappable boxes, so callers can
	 * hit-test without acting. Otherwise it returns null.
	 */
	public Object hitButton(int x, int y) {
		String attachmentName = MathUtil.attachmentNameAt(x, y,
				animation.marker);
		if (attachmentName == null)
			return null;
		if (attachmentName.equals("watchAdBox1")
				|| attachmentName.equals("watchAdBox2")
				|| attachmentName.equals("watchAdBox3")
				|| attachmentName.equals("watchAdBox4")
				|| attachmentName.equals("skip"))
			return attachmentName;
		return null;
	}

	public final void resetCountdown() {
		game.screenState = 400;
	}

	@Override
	public void onCount(int anim) {
		// When the in animation ends, all hitboxes are cleared and the panel settles on idle. When
		// the out animation ends, resetCountdown sets the screen state.
		if (anim == ANIM_IN) {
			HitboxTracker.clearAll();
			GameScreen.exitRequested = true;
			animation.setCell(ANIM_IDLE, false, 1);
		} else if (anim == ANIM_OUT) {
			resetCountdown();
		}
	}

	@Override
	public void update() {
		animation.setCell(ANIM_OUT, false, 1);
		purchasePending = true;
	}

	@Override
	public void reset() {
	}

	public void playIn() {
		animation.setCell(ANIM_IN, false, 1);
	}

	@Override
	public boolean onCollide(GameObject other) {
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch batch) {
		SpineActor.render(batch, animation.marker.skeleton);
		for (int i = 0; i < skinSkeletons.length; i++) {
			SpineActor.render(batch, skinSkeletons[i].skeleton);
		}
	}

	@Override
	public void update(float deltaTime) {
		// apply the skin chosen by an ad or a purchase
		if (purchasePending && selectedSkin != null) {
			game.player.changeSkin(selectedSkin);
			game.player.animState.setCell(GameConfig.startPointAnim, false, -1);
			selectedSkin = null;
		}
		for (int i = 0; i < skinSkeletons.length; i++) {
			// Each skin icon follows its booster bone (Spine 3.8 world positions include the panel skeleton's x/y).
			skinSkeletons[i].skeleton.setPosition(boosterBones[i].getWorldX(),
					boosterBones[i].getWorldY());
			skinSkeletons[i].update();
			// Each slot's button shows the "play" attachment when its store id has equip state 2,
			// and "buy" otherwise.
			if (Game.unlimitedLevels) {
				if (StoreManager.getEquipState(getAdSlotId(i + 1)) == 2) {
					boosterSkeleton.skeleton.setAttachment("watchAd" + (i + 1), "play");
				} else {
					boosterSkeleton.skeleton.setAttachment("watchAd" + (i + 1), "buy");
				}
			}
		}
		animation.reset();
		layout.setFromActor(this, 0, 0);
	}

	public void onPress(float x, float y) {
		tapped = true;
	}

	public String getSkinFolder(int slot) {
		switch (slot) {
		case iSKIN_8:
			return "cyborg";
		case iSKIN_7:
			return "goldy";
		case iSKIN_6:
			return "max";
		case iSKIN_2:
			return "SKIN_2";
		default:
			// An unknown slot gives an empty folder name, so the icon path has no skin folder in
			// it.
			return "";
		}
	}

	public Object getSkipId() {
		return "skip";
	}

	@Override
	public void onResult(int station, float billingId, String error) {
	}

	@Override
	public void onPurchaseResult(String skuId, int number) {
		// An unknown SKU yields a null skin, which update(float) skips, so only the out animation
		// runs.
		selectedSkin = skinFromName(skuId);
		purchasePending = true;
		animation.setCell(ANIM_OUT, false, 1);
	}

	public final String getSkinName(int slot) {
		switch (slot) {
		case iSKIN_8:
			return "skin_8_firetv";
		case iSKIN_7:
			return "skin_7_firetv";
		case iSKIN_6:
			return "skin_6_firetv";
		case iSKIN_2:
			return "space_bike_se";
		default:
			return null;
		}
	}

	public Rider.Skin getSkinForIndex(int slot) {
		switch (slot) {
		case iSKIN_8:
			return Rider.Skin.SKIN_8;
		case iSKIN_7:
			return Rider.Skin.SKIN_7;
		case iSKIN_6:
			return Rider.Skin.SKIN_6;
		case iSKIN_2:
			return Rider.Skin.SKIN_2;
		default:
			return null;
		}
	}

	public Rider.Skin skinFromName(String skuId) {
		switch (skuId) {
		case "skin_8_firetv":
			return Rider.Skin.SKIN_8;
		case "skin_7_firetv":
			return Rider.Skin.SKIN_7;
		case "skin_6_firetv":
			return Rider.Skin.SKIN_6;
		case "space_bike_se":
			return Rider.Skin.SKIN_2;
		default:
			return null;
		}
	}

	/**
	 * These ids are what StoreManager.getEquipState is queried with, both on tap and when choosing
	 * play or buy art. Any other slot gives 0.
	 */
	public final int getAdSlotId(int slot) {
		switch (slot) {
		case iSKIN_8:
			return 37;
		case iSKIN_7:
			return 36;
		case iSKIN_6:
			return 35;
		case iSKIN_2:
			return 2;
		default:
			return 0;
		}
	}
}
