/*
 * Shows an in-app purchase offer as an animated Spine skeleton, offering a full-game unlock, a
 * value pack of coins and a super pack of coins. The constructor reads product ids, coin rewards
 * and layout flags from SaveMeConfig.config and starts a background price fetch. show picks one of
 * three sets of animation names, and the skeleton listener passes animation ids to onCount, which
 * moves from enter to idle, starts purchases after a press animation and hides the popup after
 * exit. onTap only starts a press animation, so the store request is made later from onCount, and
 * onPurchaseResult credits coins or the full game.
 */
package app.game;

import app.analytics.Analytics;
import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.IapManager;
import app.core.Log2;
import app.core.PlatformService;
import app.core.PurchaseCallback;
import app.core.ResultListener;
import app.core.SpineActor;
import store.StoreManager;
import store.SubscriptionManager;
import app.iap2.IapProduct;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import game.GameManager;
import game.Point3;
import game.SkeletonHitTester;
import params.ParamMap;

public class ValuePackPopup implements ResultListener, PurchaseCallback {

   /**
    * Animation ids, hashed by PlatformService.hashString and assigned by show for the current
    * layout; onCount compares incoming ids against them.
    */
   public int enterState;
   public int exitState;
   public int idleState;
   public int fullGamePressState;
   public int valuePackBuyState;
   public int superPackBuyState;
   public int closePressState;
   public boolean visible;
   public SpineActor skeleton;
   public SkeletonHitTester boxes;
   public boolean purchased;
   public Bone valuePackCoinsBone;
   public Bone superPackCoinsBone;
   public Bone superCoinsCopyBone;
   public Bone superPriceBone;
   public Bone valuePriceBone;
   public Bone buyButtonBone;
   public int valuePackCoinReward;
   public int superPackCoinReward;
   public boolean showSuperPack;
   /**
    * Together with showSuperPack, this flag selects which of the three layouts show and draw use.
    */
   public final boolean showSinglePackForFullGame;
   public String valueOutputIds;
   public String superOutputIds;
   /**
    * Product ids and prices are static, so the most recently constructed popup and the background
    * price fetch overwrite values shared by every instance. Prices read "BUY" until a fetch fills
    * them, and parent ids stay "--" when the config has no parent key.
    */
   public static String valuePackIapId = "--";
   public static String valuePackParentId = "--";
   public static String superPackIapId = "--";
   public static String superPackParentId = "--";
   public static String fullGamePrice = "BUY";
   public static String superPrice = "BUY";
   public static String valuePrice = "BUY";

   public static int offerPackClosePress = PlatformService.hashString("offerPack_closePress");
   public static int offerPackEnter = PlatformService.hashString("offerPack_enter");
   public static int offerPackExit = PlatformService.hashString("offerPack_exit");
   public static int offerPackBuyPress = PlatformService.hashString("offerPack_buyPress");
   public static int offerPackIdle = PlatformService.hashString("offerPack_idle");

   /**
    * Every key read without a containsKey check must be present. The coin rewards go through
    * Integer.parseInt, so a non-numeric value throws NumberFormatException. The flags use
    * Boolean.parseBoolean, so anything other than "true" in any letter case means false.
    */
   public ValuePackPopup() {
      this.loadSkeleton();
      valuePackIapId = ((JsonValue)SaveMeConfig.config.get("valuePack_iapID")).asString();
      if(SaveMeConfig.config.containsKey("valuePack_iapParentID")) {
         valuePackParentId = ((JsonValue)SaveMeConfig.config.get("valuePack_iapParentID")).asString();
      }

      this.valuePackCoinReward = Integer.parseInt(((JsonValue)SaveMeConfig.config.get("valuePackCoinReward")).asString());
      superPackIapId = ((JsonValue)SaveMeConfig.config.get("superValuePack_iapID")).asString();
      if(SaveMeConfig.config.containsKey("superValuePack_iapParentID")) {
         superPackParentId = ((JsonValue)SaveMeConfig.config.get("superValuePack_iapParentID")).asString();
      }

      this.superPackCoinReward = Integer.parseInt(((JsonValue)SaveMeConfig.config.get("superValuePackCoinReward")).asString());
      this.showSuperPack = Boolean.parseBoolean(((JsonValue)SaveMeConfig.config.get("showSuperValuePackInFullGameBuy")).asString());
      this.valueOutputIds = ((JsonValue)SaveMeConfig.config.get("valueDealOutputIDS")).asString();
      this.superOutputIds = ((JsonValue)SaveMeConfig.config.get("superValuePackOutputIDS")).asString();
      this.showSinglePackForFullGame = Boolean.parseBoolean(((JsonValue)SaveMeConfig.config.get("showValueDealSinglePackForBuyFullGame")).asString());
      // The output-id strings fill Game.comboPrices and Game.bundlePrices, the maps that
      // onPurchaseResult later passes to SubscriptionManager.recordRevoke.
      GameAnalytics.fillMapFromPairs(Game.comboPrices, this.superOutputIds);
      GameAnalytics.fillMapFromPairs(Game.bundlePrices, this.valueOutputIds);
      this.loadPrices();
   }

   public Object boxName() {
      return this.showSuperPack?"superPackBox":"valuePackBox";
   }

   /**
    * Called from the skeleton listener with an animation id. When the enter id arrives, the popup
    * loops idle and registers the matching pack box with HitboxTracker at 0.6. A press id returns
    * to looping idle before calling the store with this popup as callback, so onPurchaseResult
    * receives the outcome.
    */
   @Override
   public void onCount(int state) {
      if(state == this.enterState) {
         this.skeleton.setAnimation(this.idleState, true);
         if(this.showSuperPack) {
            HitboxTracker.collectByName(this.boxes, "superPackBox", 0.6F);
         } else {
            HitboxTracker.collectByName(this.boxes, "valuePackBox", 0.6F);
         }
      } else if(state == this.exitState) {
         this.visible = false;
      } else if(state == this.fullGamePressState) {
         this.skeleton.setAnimation(this.idleState, true);
         IapManager.purchaseItem(IapManager.fullGameSku, "", false, this);
      } else if(state == this.superPackBuyState) {
         this.skeleton.setAnimation(this.idleState, true);
         IapManager.purchaseItemWithParent(superPackIapId, "", superPackParentId, this);
      } else if(state == this.valuePackBuyState) {
         this.skeleton.setAnimation(this.idleState, true);
         IapManager.purchaseItemWithParent(valuePackIapId, "", valuePackParentId, this);
      } else if(state == this.closePressState) {
         this.hide();
      }

   }

   /**
    * Plays exit without looping. visible becomes false only when onCount later receives the exit
    * id, so the popup keeps drawing throughout the exit animation.
    */
   public void hide() {
      this.skeleton.setAnimation(this.exitState, false);
      HitboxTracker.clearAll();
   }

   /**
    * Taps count only while the popup is visible and idle is the current animation, so touches
    * during enter, exit or a press animation are ignored.
    */
   public boolean isTouchOnBox(float x, float y) {
      return this.visible && this.skeleton.animationId == this.idleState?this.boxes.hits(x, y):false;
   }

   public boolean isShown() {
      return this.visible;
   }

   /**
    * Loads the skeleton at scale 0.8, centers it on the screen and looks up each bone by name
    * once, so draw can anchor its text to those bones.
    */
   public final void loadSkeleton() {
      this.skeleton = new SpineActor("Images/GUI/saveMeValuePack/offerPackPopUp/skeleton.atlas", "Images/GUI/saveMeValuePack/offerPackPopUp/skeleton.json", 0.8F, null);
      this.skeleton.setListener(this, true);
      this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F);
      this.boxes = new SkeletonHitTester(this.skeleton.skeleton);
      this.valuePackCoinsBone = this.skeleton.skeleton.findBone("valuePackCoins");
      this.superPackCoinsBone = this.skeleton.skeleton.findBone("superPackCoins");
      this.valuePriceBone = this.skeleton.skeleton.findBone("price");
      this.superPriceBone = this.skeleton.skeleton.findBone("superPrice");
      this.superCoinsCopyBone = this.skeleton.skeleton.findBone("superPackCoins");
      this.buyButtonBone = this.skeleton.skeleton.findBone("buy3");
   }

   /**
    * Plays the hit box's press animation without looping; the click sound plays immediately, but
    * the store call waits until onCount receives that press id. A miss matches none of the four
    * names and does nothing.
    */
   public void onTap(float x, float y) {
      String box = this.boxes.hitTestName(x, y);
      if(box.equals("valuePackBox")) {
         Game.playClickSound();
         this.skeleton.setAnimation(this.valuePackBuyState, false);
      } else if(box.equals("superPackBox")) {
         Game.playClickSound();
         this.skeleton.setAnimation(this.superPackBuyState, false);
      } else if(box.equals("fullGameBox")) {
         Game.playClickSound();
         this.skeleton.setAnimation(this.fullGamePressState, false);
      } else if(box.equals("closeBox")) {
         Game.playClickSound();
         this.skeleton.setAnimation(this.closePressState, false);
      }

   }

   /**
    * resultCode is never read, so any call sets purchased. For example, if the value pack's
    * configured reward is 500, the wallet gains 500 and an "iap_" + sku currency event is sent.
    * Both packs also set Game.weeklyPurchased, and a sku matching none of the three ids changes
    * only purchased.
    */
   @Override
   public void onPurchaseResult(String sku, int resultCode) {
      this.purchased = true;
      // Records the full game by incrementing the count of store item 40, then confirms it with a
      // platform message.
      if(sku.equals(IapManager.fullGameSku)) {
         StoreManager.getItem(40).incrementCount();
         this.hide();
         PlatformService.showMessage("Purchase Complete", "Congratulations Full Game has been Purchased.");
      } else if(sku.equals(valuePackIapId)) {
         SubscriptionManager.recordRevoke("ValueDealWeekly", Game.bundlePrices, (String)null);
         Wallet.earn(this.valuePackCoinReward);
         GameAnalytics.sendCurrencySourceEvent("iap_" + sku, this.valuePackCoinReward);
         this.hide();
         Game.weeklyPurchased = Boolean.valueOf(true);
      } else if(sku.equals(superPackIapId)) {
         SubscriptionManager.recordRevoke("SuperWeekly", Game.comboPrices, (String)null);
         Wallet.earn(this.superPackCoinReward);
         GameAnalytics.sendCurrencySourceEvent("iap_" + sku, this.superPackCoinReward);
         this.hide();
         Game.weeklyPurchased = Boolean.valueOf(true);
      }

   }

   /**
    * Draws nothing unless the popup is visible. The backdrop rectangle extends 500 pixels past
    * each screen edge. Each "COINS" caption is offset 25 from its coin bone and drawn smaller than
    * the number.
    */
   public void draw(PolygonSpriteBatch batch) {
      if(this.isShown()) {
         Bitmap2.drawRectAlpha(batch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);
         SpineActor.render(batch, this.skeleton.skeleton);
         this.boxes.drawBounds(batch, Point3.ZERO);
         // With both flags set, both packs' prices and coins appear; with only the single-pack
         // flag, only the value pack appears; otherwise every label is drawn, including the
         // full-game price.
         if(this.showSinglePackForFullGame) {
            if(this.showSuperPack) {
               Game.variantCoinFont.drawOnBoneScaled(batch, superPrice, this.superPriceBone, 0.6F);
               Game.variantCoinFont.drawOnBoneScaled(batch, "" + this.superPackCoinReward, this.superPackCoinsBone, 0.7F);
               Game.variantCoinFont.drawOnBoneOffset(batch, "COINS", this.superPackCoinsBone, 25.0F, 0.45F);
               Game.variantCoinFont.drawOnBoneScaled(batch, valuePrice, this.valuePriceBone, 0.6F);
               Game.variantCoinFont.drawOnBoneScaled(batch, "" + this.valuePackCoinReward, this.valuePackCoinsBone, 0.7F);
               Game.variantCoinFont.drawOnBoneOffset(batch, "COINS", this.valuePackCoinsBone, 25.0F, 0.45F);
            } else {
               Game.variantCoinFont.drawOnBoneScaled(batch, valuePrice, this.valuePriceBone, 0.6F);
               // While the tracker's current target is the value-pack box, its horizontal scale is
               // set to 1.2 on every frame.
               if(HitboxTracker.getCurrent() != null && HitboxTracker.getCurrent().toString().equals("valuePackBox")) {
                  ((BoundingBoxTarget)HitboxTracker.getCurrent()).scaleX = 1.2F;
               }

               if(!this.showSinglePackForFullGame) {
                  Game.variantCoinFont.drawOnBoneScaled(batch, fullGamePrice, this.buyButtonBone, 0.7F);
               }

               Game.variantCoinFont.drawOnBoneScaled(batch, "" + this.valuePackCoinReward, this.valuePackCoinsBone, 0.7F);
               Game.variantCoinFont.drawOnBoneOffset(batch, "COINS", this.valuePackCoinsBone, 25.0F, 0.45F);
            }
         } else {
            Game.variantCoinFont.drawOnBoneScaled(batch, "" + this.valuePackCoinReward, this.valuePackCoinsBone, 0.7F);
            Game.variantCoinFont.drawOnBoneOffset(batch, "COINS", this.valuePackCoinsBone, 25.0F, 0.45F);
            Game.variantCoinFont.drawOnBoneScaled(batch, fullGamePrice, this.buyButtonBone, 0.6F);
            Game.variantCoinFont.drawOnBoneScaled(batch, "" + this.superPackCoinReward, this.superPackCoinsBone, 0.7F);
            Game.variantCoinFont.drawOnBoneOffset(batch, "COINS", this.superPackCoinsBone, 25.0F, 0.45F);
            Game.variantCoinFont.drawOnBoneScaled(batch, superPrice, this.superPriceBone, 0.6F);
            Game.variantCoinFont.drawOnBoneScaled(batch, valuePrice, this.valuePriceBone, 0.6F);
            Game.variantCoinFont.drawOnBoneScaled(batch, "" + this.superPackCoinReward, this.superPackCoinsBone, 0.7F);
         }

         // With logging enabled, text looked up from the current animation id is drawn near the
         // bottom center of the screen.
         if(Log2.enabled) {
            Bitmap2.drawTextCentered(batch, PlatformService.getStoredValue(this.skeleton.animationId), (float)GameManager.screenWidth * 0.5F, (float)GameManager.screenHeight * 0.95F, Point3.ZERO);
         }

      }
   }

   /**
    * Returns the name of the hit box only for the four known boxes, and null otherwise.
    */
   public Object getBoxAt(float x, float y) {
      String box = this.boxes.hitTestName(x, y);
      if(box.equals("valuePackBox")) {
         return box;
      } else if(box.equals("superPackBox")) {
         return box;
      } else if(box.equals("fullGameBox")) {
         return box;
      } else {
         return box.equals("closeBox")?box:null;
      }
   }

   /**
    * Required by ResultListener; this popup takes no action here.
    */
   @Override
   public void onResult(int requestCode, float value, String text) {
   }

   // Fetches the store prices in the background and fills the price labels.
   public final void loadPrices() {
      // Prices are fetched only when Game.newLevelUnlocked is set; otherwise the labels stay
      // "BUY".
      if(Game.newLevelUnlocked) {
         (new Thread(new Runnable() {
            public void run() {
               try {
                  // Each returned product whose id matches a known sku overwrites that static
                  // price with the currency code followed by the price; for example, "USD" and
                  // "0.99" give "USD0.99". A null or empty result, or any exception, leaves the
                  // labels unchanged, and the exception is only printed.
                  IapProduct[] products = app.iap2.IapManager.fetchProductInfoWithDefaultTimeout(new String[]{IapManager.fullGameSku, ValuePackPopup.valuePackIapId, ValuePackPopup.superPackIapId});
                  if(products != null && products.length != 0) {
                     for(int i = 0; i < products.length; ++i) {
                        String productId = products[i].productId;
                        if(productId.equals(IapManager.fullGameSku)) {
                           ValuePackPopup.fullGamePrice = products[i].currencyCode + products[i].price;
                        } else if(productId.equals(ValuePackPopup.valuePackIapId)) {
                           ValuePackPopup.valuePrice = products[i].currencyCode + products[i].price;
                        } else if(productId.equals(ValuePackPopup.superPackIapId)) {
                           ValuePackPopup.superPrice = products[i].currencyCode + products[i].price;
                        }
                     }
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }
         })).start();
      }

   }

   /**
    * Registers hitboxes with HitboxTracker: in the super layout only the super-pack box at 0.6,
    * otherwise every box from the skeleton.
    */
   public void playIntro() {
      if(this.showSuperPack) {
         HitboxTracker.collectByName(this.boxes, "superPackBox", 0.6F);
      } else {
         HitboxTracker.collectFromSkeleton(this.skeleton.skeleton, true);
      }

   }

   /**
    * Does nothing if the popup is already visible. An analytics failure is caught and printed, so
    * it cannot stop the popup from opening.
    */
   public void show() {
      if(!this.visible) {
         try {
            ParamMap params = new ParamMap();
            params.put("View", GameManager.currentCanvas);
            Analytics.logEvent("Buy_Full_Game_Impression", params, false);
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         this.visible = true;
         this.playIntro();
         // Each layout uses its own prefix for the animation names: "SV_" for the super layout,
         // "offerPack_" for the single pack and "valueFullGame_" otherwise. The single-pack branch
         // leaves fullGamePressState and superPackBuyState at their earlier values.
         if(this.showSuperPack) {
            this.enterState = PlatformService.hashString("SV_enter");
            this.exitState = PlatformService.hashString("SV_exit");
            this.idleState = PlatformService.hashString("SV_idle");
            this.fullGamePressState = PlatformService.hashString("SV_fullGamePress");
            this.closePressState = PlatformService.hashString("SV_closePress");
            this.valuePackBuyState = PlatformService.hashString("SV_valuePackBuyPress");
            this.superPackBuyState = PlatformService.hashString("SV_superPackBuyPress");
         } else if(this.showSinglePackForFullGame) {
            this.enterState = PlatformService.hashString("offerPack_enter");
            this.exitState = PlatformService.hashString("offerPack_exit");
            this.idleState = PlatformService.hashString("offerPack_idle");
            this.valuePackBuyState = PlatformService.hashString("offerPack_buyPress");
            this.closePressState = PlatformService.hashString("offerPack_closePress");
         } else {
            this.enterState = PlatformService.hashString("valueFullGame_enter");
            this.exitState = PlatformService.hashString("valueFullGame_exit");
            this.idleState = PlatformService.hashString("valueFullGame_idle");
            this.fullGamePressState = PlatformService.hashString("valueFullGame_fullGamePress");
            this.closePressState = PlatformService.hashString("valueFullGame_closePress");
            this.valuePackBuyState = PlatformService.hashString("valueFullGame_valuePackBuyPress");
         }

         // Resetting to the setup pose first makes the enter animation start from the skeleton's
         // default bones rather than the last exit frame. The two updates advance it before the
         // next draw.
         this.skeleton.skeleton.setToSetupPose();
         this.skeleton.setAnimation(this.enterState, false);
         this.skeleton.update();
         this.skeleton.update();
         HitboxTracker.clearAll();
      }
   }

   /**
    * Shrinks the four hitbox targets to half size (the value-pack box to 0.55) and the root bone
    * to 0.5. The skeleton is updated before updateBounds so that the hit areas are rebuilt from
    * the new bone transforms.
    */
   public void applyBoxScale() {
      BoundingBoxTarget valuePackBox = BoundingBoxTarget.find(this.boxes.getSkeleton(), "valuePackBox");
      BoundingBoxTarget fullGameBox = BoundingBoxTarget.find(this.boxes.getSkeleton(), "fullGameBox");
      BoundingBoxTarget superPackBox = BoundingBoxTarget.find(this.boxes.getSkeleton(), "superPackBox");
      BoundingBoxTarget closeBox = BoundingBoxTarget.find(this.boxes.getSkeleton(), "closeBox");
      valuePackBox.scaleY = 0.55F;
      valuePackBox.scaleX = 0.55F;
      fullGameBox.scaleY = 0.5F;
      fullGameBox.scaleX = 0.5F;
      superPackBox.scaleY = 0.5F;
      superPackBox.scaleX = 0.5F;
      closeBox.scaleY = 0.5F;
      closeBox.scaleX = 0.5F;
      this.skeleton.skeleton.getRootBone().setScale(0.5F);
      this.skeleton.update();
      this.boxes.updateBounds();
   }

   /* The names the level select screen and the menu use for this popup. */
   public boolean isShowing() { return isShown(); }

   /**
    * The int coordinates widen to float for isTouchOnBox.
    */
   public boolean contains(int x, int y) { return isTouchOnBox(x, y); }

   public void handleTouch(int x, int y) { onTap(x, y); }

   /**
    * Returns the same result as getBoxAt: a known box name, or null.
    */
   public Object findTarget(int x, int y) { return getBoxAt(x, y); }

   public Object getTouchedBox(int x, int y) { return getBoxAt(x, y); }

   public void registerSurfaces() { playIntro(); }

   /**
    * Returns the pack box name chosen by boxName for the current layout.
    */
   public Object getDefaultTarget() { return boxName(); }

   public void close() { hide(); }

   /** Advances the popup's skeleton one frame. */
   public void update() { skeleton.update(); }
}
