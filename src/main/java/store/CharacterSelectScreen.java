/*
 * Drives the store's avatar-selection page. It loads a Spine layout skeleton whose "skinN" bones
 * mark where each character card goes, lazily loads one preview actor per rider skin into shared
 * StoreView slots, and builds 26 ProductCard buttons from them. onOpen must run first, because
 * buildButtons fills the bone, sprite and card fields that updateScreen, drawCards, getCurrent and
 * exitAll read. Touch input flows through onTouchDown, onDrag and onTouchUp, which share
 * pressedId, lastX and dragDistance from AbstractScreen to tell a tap from a horizontal scroll.
 * Each frame, updateScreen animates the previews and nudges or clamps the card strip, and
 * drawCards paints the skeleton, the optional title and every card.
 */
package store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.game.FrameTimer;
import app.game.Game;
import app.game.GameConfig;
import app.game.HitboxTracker;
import app.game.Rider;
import app.core.Bitmap2;
import app.core.Log2;
import app.core.SelectionCallback;
import app.core.SpineActor;
import app.scene.AnimatedScene;
import game.AnimatedButton;
import game.GameManager;
import game.GameObject;
import game.Point3;
import game.ResourceDisposer;
import game.SceneNode;
import game.SpriteActor;
import gameplay.SelectionManager;

/**
 * As a SelectionCallback it receives onConfirm, onCancel, onCount and onResult. Only onCancel
 * acts: it passes null to StoreView.switchScreen.
 */
public class CharacterSelectScreen extends AbstractScreen implements SelectionCallback
{
   /**
    * Optional preview actors. reset disposes any that are non-null and then clears all four.
    */
   public SpineActor previewActor1;
   public SpineActor previewActor2;
   public SpineActor previewActor3;
   public SpineActor previewActor4;
   /**
    * Atlas and data for the layout skeleton. loadSkeleton fills them only while atlas is null, and
    * reset clears them.
    */
   public TextureAtlas atlas;
   public SkeletonData skeletonData;
   /**
    * Layout skeleton centred on screen. Its bones give the card positions, and it is updated and
    * drawn every frame.
    */
   public SpineActor previewSkeleton;
   /**
    * The 26 cards in the order built by buildButtons. The field is null until then, which several
    * handlers check before iterating.
    */
   public ProductCard[] skinButtons;
   /**
    * Bones named skin1 to skin26 in the layout skeleton, looked up by loadSkinBones. Each bone's
    * local position plus the skeleton position becomes a card's coordinates.
    */
   public Bone skin1Bone;
   public Bone skin2Bone;
   public Bone skin3Bone;
   public Bone skin5Bone;
   public Bone skin4Bone;
   public Bone skin6Bone;
   public Bone skin7Bone;
   public Bone skin8Bone;
   public Bone skin9Bone;
   public Bone skin10Bone;
   public Bone skin11Bone;
   public Bone skin12Bone;
   public Bone skin13Bone;
   public Bone skin14Bone;
   public Bone skin15Bone;
   public Bone skin16Bone;
   public Bone skin17Bone;
   public Bone skin18Bone;
   public Bone skin19Bone;
   public Bone skin20Bone;
   public Bone skin21Bone;
   public Bone skin22Bone;
   public Bone skin23Bone;
   public Bone skin24Bone;
   public Bone skin25Bone;
   public Bone skin26Bone;
   /**
    * Root bones of the shared preview actors; rootBoneSkinN belongs to the actor built for
    * Rider.Skin.SKIN_N. They are static, so every instance sees the same references.
    */
   public static Bone rootBoneSkin0;
   public static Bone rootBoneSkin1;
   public static Bone rootBoneSkin2;
   public static Bone rootBoneSkin3;
   public static Bone rootBoneSkin4;
   public static Bone rootBoneSkin5;
   public static Bone rootBoneSkin6;
   public static Bone rootBoneSkin7;
   public static Bone rootBoneSkin8;
   public static Bone rootBoneSkin9;
   public static Bone rootBoneSkin10;
   public static Bone rootBoneSkin11;
   public static Bone rootBoneSkin12;
   public static Bone rootBoneSkin13;
   public static Bone rootBoneSkin14;
   public static Bone rootBoneSkin15;
   public static Bone rootBoneSkin16;
   public static Bone rootBoneSkin17;
   public static Bone rootBoneSkin18;
   public static Bone rootBoneSkin19;
   public static Bone rootBoneSkin20;
   public static Bone rootBoneSkin21;
   public static Bone rootBoneSkin22;
   public static Bone rootBoneSkin23;
   public static Bone rootBoneSkin24;
   public static Bone rootBoneSkin25;
   /** Bones the store's intro slide moves for item 0 and items 58/59 (skins without own actor). */
   public static Bone rootBoneSkin0Alt;
   public static Bone rootBoneSkin3Alt;
   public static Bone rootBoneSkin3Alt2;
   /**
    * The "bone8" bone of the first six preview actors. updateScreen rescales all six each frame
    * and moves the third, fourth and fifth relative to the anchors.
    */
   public static Bone bone8Skin0;
   public static Bone bone8Skin1;
   public static Bone bone8Skin2;
   public static Bone bone8Skin3;
   public static Bone bone8Skin4;
   public static Bone bone8Skin5;
   public static Bone extraBone0;
   public static Bone extraBone1;
   public static Bone extraBone2;
   public static Bone extraBone3;
   public static Bone extraBone4;
   public static Bone extraBone5;
   public static Bone extraBone6;
   public static Bone extraBone7;
   public static Bone extraBone8;
   /**
    * Static flag that drawCards clears once swipeTracker ticks. While the flag is false, the
    * tracker is not polled at all.
    */
   public static boolean pendingReset;
   /**
    * Timer sized by poolSize. The constructor sets poolSize to 100 before creating the timer, so
    * the timer gets that value.
    */
   public FrameTimer swipeTracker;
   /**
    * Optional scene that receives touch-down events and answers getTouchTarget. When it is null,
    * touch-down skips it and getTouchTarget returns null.
    */
   public AnimatedScene inputHandler;
   public int poolSize;
   /**
    * Positions that updateScreen offsets by 30 on X to place bone8 of three previews. initAnchors
    * replaces these objects with fresh ones.
    */
   public Point3 anchor1;
   public Point3 anchor2;
   public Point3 anchor3;
   /**
    * Texture handed to the eleven cards at array indices 1 to 11; the other cards receive null.
    */
   public Bitmap2 characterTexture;
   
   public CharacterSelectScreen(int resId, SceneNode parentScene) {
      super(resId, parentScene);
      this.poolSize = 100;
      // Must precede the SpineActor construction below, which reads atlas and skeletonData.
      this.loadSkeleton();
      // Throws ClassCastException unless the parent scene is a StoreView.
      this.game = (StoreView)parentScene;
      (this.previewSkeleton = new SpineActor(null, this.atlas, this.skeletonData)).skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
      // poolSize was assigned above, so the timer gets the value 100.
      this.swipeTracker = new FrameTimer(this.poolSize);
      this.initAnchors();
      this.characterTexture = new Bitmap2("Images/GUI/storeScreen/characters/new", true);
   }
   
   /**
    * Needs decorSprite01 to decorSprite06 to exist, which is why it runs at the end of
    * loadAllSkins. anchor1 and anchor2 both copy bone8 of the first preview, and anchor3 copies
    * bone8 of the fifth. The world coordinates are read as they stand at this call.
    */
   private void loadBoneRefs() {
      CharacterSelectScreen.bone8Skin0 = StoreView.decorSprite01.skeleton.findBone("bone8");
      CharacterSelectScreen.bone8Skin1 = StoreView.decorSprite02.skeleton.findBone("bone8");
      CharacterSelectScreen.bone8Skin2 = StoreView.decorSprite03.skeleton.findBone("bone8");
      CharacterSelectScreen.bone8Skin3 = StoreView.decorSprite04.skeleton.findBone("bone8");
      CharacterSelectScreen.bone8Skin4 = StoreView.decorSprite05.skeleton.findBone("bone8");
      CharacterSelectScreen.bone8Skin5 = StoreView.decorSprite06.skeleton.findBone("bone8");
      this.anchor1.x = CharacterSelectScreen.bone8Skin0.getWorldX();
      this.anchor1.y = CharacterSelectScreen.bone8Skin0.getWorldY();
      this.anchor2.x = CharacterSelectScreen.bone8Skin0.getWorldX();
      this.anchor2.y = CharacterSelectScreen.bone8Skin0.getWorldY();
      this.anchor3.x = CharacterSelectScreen.bone8Skin4.getWorldX();
      this.anchor3.y = CharacterSelectScreen.bone8Skin4.getWorldY();
   }
   
   @Override
   public void exitAll() {
      Game.playClickSound();
      // While any card reports isActive, the back action is ignored so it cannot interrupt a card;
      // the click sound has already played by then.
      if (this.isAnyButtonAnimating()) {
         return;
      }
      // In the intro flow the back action ends the page. onClose clears introActive before scene
      // 201 is requested.
      if (StoreView.introActive) {
         this.onClose();
         Game.requestScene(201);
         return;
      }
      // Skipped when the cards are not built yet, or when card 0 is already in state 3. Card 0
      // stands for the whole set because the loop below switches all cards together.
      if (this.skinButtons == null || this.skinButtons[0].getState() == 3) {
         return;
      }
      Log2.printRaw("asd");
      // Moves every card to state 3 at once.
      for (final ProductCard skinButton : this.skinButtons) {
         skinButton.setState(3);
      }
   }
   
   @Override
   public void drawCards(final PolygonSpriteBatch spriteBatch) {
      // The && keeps swipeTracker from being ticked unless pendingReset is set. Once a tick
      // returns true, the flag drops and the timer stops.
      if (CharacterSelectScreen.pendingReset && this.swipeTracker.tick()) {
         CharacterSelectScreen.pendingReset = false;
         this.swipeTracker.stop();
      }
      SpineActor.render(spriteBatch, this.previewSkeleton.skeleton);
      // Left X for the title: half the 1.5-scaled text width, taken against the screen centre.
      // With text width 200 and screen width 1280, |150 - 640| = 490.
      final int n = (int)Math.abs(StoreView.storeFont.getTextWidth("Select Avatar") * 1.5f / 2.0f - GameManager.screenWidth / 2);
      // Top Y for the title: half the font height, taken against 8% of the screen height. With
      // height 720 and font height 30, |15 - 57.6| = 42.6, which the cast turns into 42.
      final int n2 = (int)Math.abs(StoreView.storeFont.getFontHeight() / 2 - GameManager.screenHeight * 0.08f);
      // The title is drawn only during the intro flow, although its position is computed every
      // frame.
      if (StoreView.introActive) {
         StoreView.storeFont.drawColored("Select Avatar", spriteBatch, n, n2, 255, 255, 255, 255, 1.5f);
      }
      // Cards are drawn after the skeleton, so they appear on top. skinButtons must already be
      // built, or this loop throws.
      for (final ProductCard skinButton : this.skinButtons) {
         skinButton.renderDebug(spriteBatch);
      }
   }
   
   @Override
   public void onDrag(final int pointer, final int x, final int y) {
      // In the normal case (no scroll pending, or the game is ready), only the pointer that
      // pressed first may scroll the strip, so a second finger is ignored.
      if ((!StoreView.scrollingForward && !StoreView.scrollingBack) || GameManager.ready) {
         if (super.pressedId == pointer) {
            this.onDragScroll(x, y, this.skinButtons);
         }
         return;
      }
      // While a forward or back scroll is pending and the game is not ready, any pointer id
      // scrolls. onResume relies on this to replay a drag.
      this.onDragScroll(x, y, this.skinButtons);
   }
   
   @Override
   public void onTouchDown(final int pointer, final int x, final int y) {
      // The optional input handler sees every touch-down before the press is claimed.
      if (this.inputHandler != null) {
         this.inputHandler.onTouchDragged(pointer, x, y);
      }
      // 9999 marks that no pointer is currently held down
      if (super.pressedId == 9999) {
         // Only the first finger claims the press. Later pointers leave pressedId, lastX and
         // dragDistance untouched.
         super.pressedId = pointer;
         // lastX is recorded only once the game is ready; otherwise the earlier value stays.
         if (GameManager.ready) {
            super.lastX = x;
         }
         // Cleared so that onTouchUp measures only the drag made during this press against its
         // threshold of 10.
         super.dragDistance = 0;
      }
   }
   
   @Override
   public Object getTouchTarget(final int pointer, final int x, final int y) {
      // Hit testing is delegated to the input handler; without one there is no target.
      if (this.inputHandler != null) {
         return this.inputHandler.hitTest(pointer, x, y);
      }
      return null;
   }
   
   @Override
   public void onTouchUp(final int pointer, final int x, final int y) {
      // Releasing the claimed pointer frees the press. If that pointer moved more than 10, it was
      // a scroll and no tap is handled. A release from any other pointer falls through to tap
      // handling without freeing the press.
      if (super.pressedId == pointer) {
         super.pressedId = 9999;
         if (super.dragDistance > 10) {
            return;
         }
      }
      // The back button is checked before the scroll panel and the cards, so it wins where they
      // overlap.
      if (StoreView.backButton.containsPoint(x, y)) {
         this.exitAll();
         return;
      }
      // The scroll panel opens the star packs page, but only outside the intro flow and with fast
      // play off. findTouchTarget applies the same conditions.
      if (StoreView.scrollPanel != null && StoreView.scrollPanel.containsPoint(x, y) && !StoreView.introActive && !Game.fastPlayEnabled) {
         Game.playClickSound();
         StoreView.switchScreen(StoreView.starPacksScreen);
         return;
      }
      // Every card is given the point, and each card handles its own hit.
      if (this.skinButtons != null) {
         for (final ProductCard skinButton : this.skinButtons) {
            skinButton.containsPoint(x, y);
         }
      }
   }
   
   @Override
   public Object findTouchTarget(final int pointer, final int x, final int y) {
      // Uses the same conditions as onTouchUp, so the reported target matches what a tap there
      // would do.
      if (StoreView.scrollPanel != null && StoreView.scrollPanel.containsPoint(x, y) && !StoreView.introActive && !Game.fastPlayEnabled) {
         return StoreView.scrollPanel;
      }
      // Cards are tested in array order, so where two overlap the lower index wins. Unlike
      // onTouchUp, this uses containsPoint2.
      if (this.skinButtons != null) {
         for (final AnimatedButton animatedButton : this.skinButtons) {
            if (animatedButton.containsPoint2(x, y)) {
               return animatedButton;
            }
         }
      }
      return null;
   }
   
   @Override
   public void refreshCards() {
      // Does nothing until the cards exist; after that, each card refreshes its labels.
      if (this.skinButtons != null) {
         for (final ProductCard skinButton : this.skinButtons) {
            skinButton.refreshLabels();
         }
      }
   }
   
   @Override
   public void updateScreen() {
      // Advances the layout skeleton before its bones are read or drawn.
      this.previewSkeleton.update();
      // Bone8 of the six previews is forced to a fixed scale every frame: 1.8 for the second
      // preview and 1.5 for the rest. These statics are set only by loadAllSkins, so onOpen must
      // have run first.
      CharacterSelectScreen.bone8Skin0.setScale(1.5f, 1.5f);
      CharacterSelectScreen.bone8Skin1.setScale(1.8f, 1.8f);
      CharacterSelectScreen.bone8Skin2.setScale(1.5f, 1.5f);
      CharacterSelectScreen.bone8Skin3.setScale(1.5f, 1.5f);
      CharacterSelectScreen.bone8Skin4.setScale(1.5f, 1.5f);
      CharacterSelectScreen.bone8Skin5.setScale(1.5f, 1.5f);
      // Three previews are placed 30 units to the right of their anchors every frame.
      CharacterSelectScreen.bone8Skin2.setPosition(this.anchor1.x + 30.0f, this.anchor1.y);
      CharacterSelectScreen.bone8Skin3.setPosition(this.anchor2.x + 30.0f, this.anchor2.y);
      CharacterSelectScreen.bone8Skin4.setPosition(this.anchor3.x + 30.0f, this.anchor3.y);
      if (this.skinButtons != null) {
         for (final ProductCard skinButton : this.skinButtons) {
            skinButton.onStart();
            // The bound check runs inside the loop, once per card. With 26 cards and a selection
            // past an edge, the strip shifts 26 × 0.3 = 7.8 units per frame.
            this.scrollButtonsInBounds(this.skinButtons);
         }
         // Snapping back applies only while no finger is down, so it never fights an active drag.
         if (super.pressedId == 9999) {
            this.clampScroll(this.skinButtons, 0.1f);
         }
      }
   }
   
   /**
    * Looks up the 26 layout bones by name. Spine's findBone returns null for a missing name, and
    * buildButtons would then fail when it reads that bone.
    */
   public final void loadSkinBones() {
      this.skin1Bone = this.previewSkeleton.skeleton.findBone("skin1");
      this.skin2Bone = this.previewSkeleton.skeleton.findBone("skin2");
      this.skin3Bone = this.previewSkeleton.skeleton.findBone("skin3");
      this.skin4Bone = this.previewSkeleton.skeleton.findBone("skin4");
      this.skin5Bone = this.previewSkeleton.skeleton.findBone("skin5");
      this.skin6Bone = this.previewSkeleton.skeleton.findBone("skin6");
      this.skin7Bone = this.previewSkeleton.skeleton.findBone("skin7");
      this.skin8Bone = this.previewSkeleton.skeleton.findBone("skin8");
      this.skin9Bone = this.previewSkeleton.skeleton.findBone("skin9");
      this.skin10Bone = this.previewSkeleton.skeleton.findBone("skin10");
      this.skin11Bone = this.previewSkeleton.skeleton.findBone("skin11");
      this.skin12Bone = this.previewSkeleton.skeleton.findBone("skin12");
      this.skin13Bone = this.previewSkeleton.skeleton.findBone("skin13");
      this.skin14Bone = this.previewSkeleton.skeleton.findBone("skin14");
      this.skin15Bone = this.previewSkeleton.skeleton.findBone("skin15");
      this.skin16Bone = this.previewSkeleton.skeleton.findBone("skin16");
      this.skin17Bone = this.previewSkeleton.skeleton.findBone("skin17");
      this.skin18Bone = this.previewSkeleton.skeleton.findBone("skin18");
      this.skin19Bone = this.previewSkeleton.skeleton.findBone("skin19");
      this.skin20Bone = this.previewSkeleton.skeleton.findBone("skin20");
      this.skin21Bone = this.previewSkeleton.skeleton.findBone("skin21");
      this.skin22Bone = this.previewSkeleton.skeleton.findBone("skin22");
      this.skin23Bone = this.previewSkeleton.skeleton.findBone("skin23");
      this.skin24Bone = this.previewSkeleton.skeleton.findBone("skin24");
      this.skin25Bone = this.previewSkeleton.skeleton.findBone("skin25");
      this.skin26Bone = this.previewSkeleton.skeleton.findBone("skin26");
   }
   
   public void buildButtons() {
      // Recentres the skeleton so that the bone offsets added below map to screen coordinates.
      this.previewSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
      // Bone lookup and preview loading must come before any card is made, because each card reads
      // a layout bone and a preview actor.
      this.loadSkinBones();
      this.loadAllSkins();
      // A card's X is the bone's local X plus the skeleton X; its Y is the skeleton Y minus the
      // bone's local Y. With the skeleton at (640, 360) and a bone at (100, 50), the card sits at
      // (740, 310).
      final float n = this.skin1Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n2 = -this.skin1Bone.getY() + this.previewSkeleton.skeleton.getY();
      // Every card uses the same driving animation from the game config.
      final int drivingAnim = GameConfig.drivingAnim;
      // The first argument is an item number (0 here). These numbers do not follow bone order; for
      // example, item 46 uses skin14 with decorSprite17. The position in the array built below
      // decides each card's index.
      final ProductCard skinButton0 = ProductCard.createUpgrade(0, n, n2, this, StoreView.decorSprite01, drivingAnim, new String[] { "MAX" }, "MAX", null);
      final float n3 = this.skin18Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n4 = -this.skin18Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton1 = ProductCard.createUpgrade(47, n3, n4, this, StoreView.decorSprite18, drivingAnim, new String[] { "CRUISER" }, "CRUISER", this.characterTexture);
      final float n5 = this.skin19Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n6 = -this.skin19Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton2 = ProductCard.createUpgrade(48, n5, n6, this, StoreView.decorSprite19, drivingAnim, new String[] { "CYBER_GIRL" }, "CYBER_GIRL", this.characterTexture);
      final float n7 = this.skin20Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n8 = -this.skin20Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton3 = ProductCard.createUpgrade(49, n7, n8, this, StoreView.decorSprite20, drivingAnim, new String[] { "SOLDIER" }, "SOLDIER", this.characterTexture);
      final float n9 = this.skin14Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n10 = -this.skin14Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton4 = ProductCard.createUpgrade(46, n9, n10, this, StoreView.decorSprite17, drivingAnim, new String[] { "HALLOWEEN" }, "HALLOWEEN", this.characterTexture);
      final float n11 = this.skin15Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n12 = -this.skin15Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton5 = ProductCard.createUpgrade(44, n11, n12, this, StoreView.decorSprite15, drivingAnim, new String[] { "PANIGALI" }, "Panigali", this.characterTexture);
      final float n13 = this.skin16Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n14 = -this.skin16Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton6 = ProductCard.createUpgrade(45, n13, n14, this, StoreView.decorSprite16, drivingAnim, new String[] { "CRF_250" }, "CRF_250", this.characterTexture);
      final float n15 = this.skin17Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n16 = -this.skin17Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton7 = ProductCard.createUpgrade(43, n15, n16, this, StoreView.decorSprite14, drivingAnim, new String[] { "CLASSIC 450" }, "Classic 450", this.characterTexture);
      final float n17 = this.skin10Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n18 = -this.skin10Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton8 = ProductCard.createUpgrade(38, n17, n18, this, StoreView.decorSprite10, drivingAnim, new String[] { "Ride Bat Bike." }, "Bat Bike", this.characterTexture);
      final float n19 = this.skin11Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n20 = -this.skin11Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton9 = ProductCard.createUpgrade(39, n19, n20, this, StoreView.decorSprite11, drivingAnim, new String[] { "Ride Bullet Bike." }, "Bullet Bike", this.characterTexture);
      final float n21 = this.skin12Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n22 = -this.skin12Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton10 = ProductCard.createUpgrade(41, n21, n22, this, StoreView.decorSprite12, drivingAnim, new String[] { "Ride Harley Bike." }, "Harley Bike", this.characterTexture);
      final float n23 = this.skin13Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n24 = -this.skin13Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton11 = ProductCard.createUpgrade(42, n23, n24, this, StoreView.decorSprite13, drivingAnim, new String[] { "Ride Hiper Bike." }, "Hiper Bike", this.characterTexture);
      final float n25 = this.skin7Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n26 = -this.skin7Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton12 = ProductCard.createUpgrade(35, n25, n26, this, StoreView.decorSprite07, drivingAnim, new String[] { "Play as Rider." }, "Rider", null);
      final float n27 = this.skin8Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n28 = -this.skin8Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton13 = ProductCard.createUpgrade(36, n27, n28, this, StoreView.decorSprite08, drivingAnim, new String[] { "Play as Goldy." }, "Goldy", null);
      final float n29 = this.skin9Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n30 = -this.skin9Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton14 = ProductCard.createUpgrade(37, n29, n30, this, StoreView.decorSprite09, drivingAnim, new String[] { "Play as Cyborg." }, "Cyborg", null);
      final float n31 = this.skin2Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n32 = -this.skin2Bone.getY() + this.previewSkeleton.skeleton.getY();
      // These three descriptions come from StoreManager by item number rather than from fixed
      // text.
      final ProductCard skinButton15 = ProductCard.createUpgrade(3, n31, n32, this, StoreView.decorSprite04, drivingAnim, new String[] { StoreManager.getItemDescription(3) }, "Jean", null);
      final float n33 = this.skin3Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n34 = -this.skin3Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton16 = ProductCard.createUpgrade(33, n33, n34, this, StoreView.decorSprite05, drivingAnim, new String[] { StoreManager.getItemDescription(33) }, "Punk", null);
      final float n35 = this.skin4Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n36 = -this.skin4Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton17 = ProductCard.createUpgrade(34, n35, n36, this, StoreView.decorSprite06, drivingAnim, new String[] { StoreManager.getItemDescription(34) }, "Ranger Z", null);
      final float n37 = this.skin5Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n38 = -this.skin5Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton18 = ProductCard.createUpgrade(1, n37, n38, this, StoreView.decorSprite02, drivingAnim, new String[] { "Play as David." }, "David", null);
      final float n39 = this.skin6Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n40 = -this.skin6Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton19 = ProductCard.createUpgrade(2, n39, n40, this, StoreView.decorSprite03, drivingAnim, new String[] { "Play as SpaceMan." }, "SpaceMan", null);
      final float n41 = this.skin21Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n42 = -this.skin21Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton20 = ProductCard.createUpgrade(50, n41, n42, this, StoreView.decorSprite21, drivingAnim, new String[] { "Play as Santa." }, "Santa", null);
      final float n43 = this.skin22Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n44 = -this.skin22Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton21 = ProductCard.createUpgrade(51, n43, n44, this, StoreView.decorSprite22, drivingAnim, new String[] { "Play as Rudolp." }, "Rudolp", null);
      final float n45 = this.skin23Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n46 = -this.skin23Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton22 = ProductCard.createUpgrade(52, n45, n46, this, StoreView.decorSprite23, drivingAnim, new String[] { "Play as Cat" }, "Cat", null);
      final float n47 = this.skin24Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n48 = -this.skin24Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton23 = ProductCard.createUpgrade(53, n47, n48, this, StoreView.decorSprite24, drivingAnim, new String[] { "Play as Lighting" }, "Lighting", null);
      final float n49 = this.skin25Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n50 = -this.skin25Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard skinButton24 = ProductCard.createUpgrade(54, n49, n50, this, StoreView.decorSprite25, drivingAnim, new String[] { "Play as Droid" }, "Droid", null);
      final float n51 = this.skin26Bone.getX() + this.previewSkeleton.skeleton.getX();
      final float n52 = -this.skin26Bone.getY() + this.previewSkeleton.skeleton.getY();
      final ProductCard[] array;
      // The array order fixes each card's index. The index-based tweaks below depend on it, and so
      // does getCurrent, which returns index 0.
      this.skinButtons = (array = new ProductCard[] { skinButton0, skinButton1, skinButton2, skinButton3, skinButton4, skinButton5, skinButton6, skinButton7, skinButton8, skinButton9, skinButton10, skinButton11, skinButton12, skinButton13, skinButton14, skinButton15, skinButton16, skinButton17, skinButton18, skinButton19, skinButton20, skinButton21, skinButton22, skinButton23, skinButton24,
            ProductCard.createUpgrade(55, n51, n52, this, StoreView.decorSprite26, drivingAnim, new String[] { "Play as Funbot" }, "Funbot", null) });
      // Subtitles are set on the first four cards only.
      array[0].subtitle = "ADDU SKIN";
      array[1].subtitle = "PADDU SKIN";
      array[2].subtitle = "WORRIOR SKIN";
      array[3].subtitle = "MUMMY SKIN";
      // Indices 1 to 12 get the same icon offset, 40 on X and -53 on Y. Index 0 and indices 13
      // onward keep their own offsets.
      array[1].iconOffset.y = -53.0f;
      array[1].iconOffset.x = 40.0f;
      array[2].iconOffset.y = -53.0f;
      array[2].iconOffset.x = 40.0f;
      array[3].iconOffset.y = -53.0f;
      array[3].iconOffset.x = 40.0f;
      array[4].iconOffset.y = -53.0f;
      array[4].iconOffset.x = 40.0f;
      array[5].iconOffset.y = -53.0f;
      array[5].iconOffset.x = 40.0f;
      array[6].iconOffset.y = -53.0f;
      array[6].iconOffset.x = 40.0f;
      array[7].iconOffset.y = -53.0f;
      array[7].iconOffset.x = 40.0f;
      array[8].iconOffset.y = -53.0f;
      array[8].iconOffset.x = 40.0f;
      array[9].iconOffset.y = -53.0f;
      array[9].iconOffset.x = 40.0f;
      array[10].iconOffset.y = -53.0f;
      array[10].iconOffset.x = 40.0f;
      array[11].iconOffset.y = -53.0f;
      array[11].iconOffset.x = 40.0f;
      array[12].iconOffset.y = -53.0f;
      array[12].iconOffset.x = 40.0f;
      // Indices 2 and 3 get an extra 10 on X.
      array[2].xOffset = 10.0f;
      array[3].xOffset = 10.0f;
      this.onLoadedEmpty();
      // Layout runs after every per-card tweak, so it sees the final values.
      AbstractScreen.layoutCards(this.skinButtons);
      // Marks no pointer as held, so the first touch after opening can claim the press.
      super.pressedId = 9999;
      // Replaces the three anchors with new objects after loadBoneRefs filled the earlier ones.
      // updateScreen reads these new objects.
      this.initAnchors();
      // The back button is shared through StoreView, so this scale factor of 0.5 persists until
      // other code sets another value.
      StoreView.backButton.setScaleFactor(0.5f);
   }
   
   public void initAnchors() {
      // Called from the constructor and again at the end of buildButtons.
      this.anchor1 = new Point3();
      this.anchor2 = new Point3();
      this.anchor3 = new Point3();
   }
   
   public boolean isAnyButtonAnimating() {
      // Returns true at the first card whose isActive is true. Returns false when no cards exist
      // yet or when none is active.
      if (this.skinButtons != null) {
         for (final ProductCard skinButton : this.skinButtons) {
            if (skinButton.isActive()) {
               return true;
            }
         }
         return false;
      }
      return false;
   }
   
   public void loadSkeleton() {
      // Loads at most once while atlas is set. reset clears atlas, so a later call would load
      // again.
      if (this.atlas == null) {
         final TextureAtlas loadAtlas = this.atlas = Bitmap2.loadAtlas("Images/GUI/storeScreen/characters/skeleton" + ".atlas");
         final SkeletonJson skeletonJson = new SkeletonJson(loadAtlas);
         // Scale 1.0 keeps the bone coordinates in the units that buildButtons adds directly to
         // the skeleton's screen position.
         skeletonJson.setScale(1.0f);
         this.skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/characters/skeleton" + ".json"));
      }
   }
   
   public SpineActor loadSkinActor(Rider.Skin skin) {
      // The path uses the enum constant's string form; with the default toString, SKIN_3 gives
      // player_gui/SKIN_3/skeleton.
      final String string = "player_gui/" + skin + "/skeleton";
      // Each call loads its own atlas. loadAllSkins stores the results in static slots, so each
      // skin loads once.
      final TextureAtlas loadAtlas = Bitmap2.loadAtlas(String.valueOf(string) + ".atlas");
      final SkeletonJson skeletonJson = new SkeletonJson(loadAtlas);
      // Previews are read at scale 0.35, against 1.0 for the layout skeleton.
      skeletonJson.setScale(0.35f);
      return new SpineActor(null, loadAtlas, skeletonJson.readSkeletonData(Gdx.files.internal(String.valueOf(string) + ".json")));
   }
   
   public final void loadAllSkins() {
      // Each shared slot is filled only when it is null, so reopening the page reuses the actors.
      // decorSpriteN holds Rider.Skin.SKIN_(N-1).
      if (StoreView.decorSprite01 == null) {
         StoreView.decorSprite01 = this.loadSkinActor(Rider.Skin.SKIN_0);
      }
      if (StoreView.decorSprite02 == null) {
         StoreView.decorSprite02 = this.loadSkinActor(Rider.Skin.SKIN_1);
      }
      if (StoreView.decorSprite03 == null) {
         StoreView.decorSprite03 = this.loadSkinActor(Rider.Skin.SKIN_2);
      }
      if (StoreView.decorSprite04 == null) {
         StoreView.decorSprite04 = this.loadSkinActor(Rider.Skin.SKIN_3);
      }
      if (StoreView.decorSprite05 == null) {
         StoreView.decorSprite05 = this.loadSkinActor(Rider.Skin.SKIN_4);
      }
      if (StoreView.decorSprite06 == null) {
         StoreView.decorSprite06 = this.loadSkinActor(Rider.Skin.SKIN_5);
      }
      if (StoreView.decorSprite07 == null) {
         StoreView.decorSprite07 = this.loadSkinActor(Rider.Skin.SKIN_6);
      }
      if (StoreView.decorSprite08 == null) {
         StoreView.decorSprite08 = this.loadSkinActor(Rider.Skin.SKIN_7);
      }
      if (StoreView.decorSprite09 == null) {
         StoreView.decorSprite09 = this.loadSkinActor(Rider.Skin.SKIN_8);
      }
      if (StoreView.decorSprite10 == null) {
         StoreView.decorSprite10 = this.loadSkinActor(Rider.Skin.SKIN_9);
      }
      if (StoreView.decorSprite11 == null) {
         StoreView.decorSprite11 = this.loadSkinActor(Rider.Skin.SKIN_10);
      }
      if (StoreView.decorSprite12 == null) {
         StoreView.decorSprite12 = this.loadSkinActor(Rider.Skin.SKIN_11);
      }
      if (StoreView.decorSprite13 == null) {
         StoreView.decorSprite13 = this.loadSkinActor(Rider.Skin.SKIN_12);
      }
      if (StoreView.decorSprite14 == null) {
         StoreView.decorSprite14 = this.loadSkinActor(Rider.Skin.SKIN_13);
      }
      if (StoreView.decorSprite15 == null) {
         StoreView.decorSprite15 = this.loadSkinActor(Rider.Skin.SKIN_14);
      }
      if (StoreView.decorSprite16 == null) {
         StoreView.decorSprite16 = this.loadSkinActor(Rider.Skin.SKIN_15);
      }
      if (StoreView.decorSprite17 == null) {
         StoreView.decorSprite17 = this.loadSkinActor(Rider.Skin.SKIN_16);
      }
      if (StoreView.decorSprite18 == null) {
         StoreView.decorSprite18 = this.loadSkinActor(Rider.Skin.SKIN_17);
      }
      if (StoreView.decorSprite19 == null) {
         StoreView.decorSprite19 = this.loadSkinActor(Rider.Skin.SKIN_18);
      }
      if (StoreView.decorSprite20 == null) {
         StoreView.decorSprite20 = this.loadSkinActor(Rider.Skin.SKIN_19);
      }
      if (StoreView.decorSprite21 == null) {
         StoreView.decorSprite21 = this.loadSkinActor(Rider.Skin.SKIN_20);
      }
      if (StoreView.decorSprite22 == null) {
         StoreView.decorSprite22 = this.loadSkinActor(Rider.Skin.SKIN_21);
      }
      if (StoreView.decorSprite23 == null) {
         StoreView.decorSprite23 = this.loadSkinActor(Rider.Skin.SKIN_22);
      }
      if (StoreView.decorSprite24 == null) {
         StoreView.decorSprite24 = this.loadSkinActor(Rider.Skin.SKIN_23);
      }
      if (StoreView.decorSprite25 == null) {
         StoreView.decorSprite25 = this.loadSkinActor(Rider.Skin.SKIN_24);
      }
      if (StoreView.decorSprite26 == null) {
         StoreView.decorSprite26 = this.loadSkinActor(Rider.Skin.SKIN_25);
      }
      // Root bones are read again on every call, even for actors that already existed.
      CharacterSelectScreen.rootBoneSkin0 = StoreView.decorSprite01.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin1 = StoreView.decorSprite02.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin2 = StoreView.decorSprite03.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin3 = StoreView.decorSprite04.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin4 = StoreView.decorSprite05.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin5 = StoreView.decorSprite06.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin6 = StoreView.decorSprite07.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin7 = StoreView.decorSprite08.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin8 = StoreView.decorSprite09.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin9 = StoreView.decorSprite10.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin10 = StoreView.decorSprite11.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin11 = StoreView.decorSprite12.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin12 = StoreView.decorSprite13.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin13 = StoreView.decorSprite14.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin14 = StoreView.decorSprite15.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin15 = StoreView.decorSprite16.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin16 = StoreView.decorSprite17.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin17 = StoreView.decorSprite18.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin18 = StoreView.decorSprite19.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin19 = StoreView.decorSprite20.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin20 = StoreView.decorSprite21.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin21 = StoreView.decorSprite22.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin22 = StoreView.decorSprite23.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin23 = StoreView.decorSprite24.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin24 = StoreView.decorSprite25.skeleton.findBone("root");
      CharacterSelectScreen.rootBoneSkin25 = StoreView.decorSprite26.skeleton.findBone("root");
      // The Alt fields are not separate bones. They point at the same root bones as the first and
      // fourth previews.
      CharacterSelectScreen.rootBoneSkin0Alt = CharacterSelectScreen.rootBoneSkin0;
      CharacterSelectScreen.rootBoneSkin3Alt = CharacterSelectScreen.rootBoneSkin3;
      CharacterSelectScreen.rootBoneSkin3Alt2 = CharacterSelectScreen.rootBoneSkin3;
      // Runs last because it reads bone8 from the first six actors loaded above.
      this.loadBoneRefs();
   }
   
   /**
    * Called by buildButtons just before layout; it has no body.
    */
   public final void onLoadedEmpty() {
   }
   
   public void scrollButtonsInBounds(final AnimatedButton[] array) {
      // Does nothing when there is no selection.
      if (SelectionManager.getSelected() != null) {
         // When the selected node's left edge passes 85% of the screen width, every card moves 0.3
         // left; below 15%, every card moves 0.3 right. On a screen 1280 wide, these bounds are
         // 1088 and 192.
         if (SelectionManager.getSelectedNode().getLeft() > GameManager.screenWidth * 0.85f) {
            for (int length = array.length, i = 0; i < length; ++i) {
               array[i].translate(-0.3f, 0.0f);
            }
         }
         if (SelectionManager.getSelectedNode().getLeft() < GameManager.screenWidth * 0.15f) {
            for (int length2 = array.length, j = 0; j < length2; ++j) {
               array[j].translate(0.3f, 0.0f);
            }
         }
      }
   }
   
   public void showScreen() {
      // Clears earlier hitboxes before this page registers its own.
      HitboxTracker.clearAll();
      Log2.printRaw("characterScreen");
      // Cards are registered from last to first, so the final trackAndSelect call is for card 0.
      for (int i = this.skinButtons.length - 1; i >= 0; --i) {
         HitboxTracker.trackAndSelect(this.skinButtons[i], true);
      }
      // The scroll panel is registered only outside the intro, matching the touch handlers that
      // ignore it during the intro.
      if (!StoreView.introActive) {
         HitboxTracker.trackItem(StoreView.scrollPanel);
      }
   }
   
   @Override
   public boolean onConfirm(final SpriteActor spriteActor) {
      return false;
   }
   
   @Override
   public void onCount(int n) {
   }
   
   @Override
   public boolean onCancel(final SpriteActor spriteActor) {
      // Cancel switches StoreView to a null screen and always returns false.
      StoreView.switchScreen(null);
      return false;
   }
   
   @Override
   public void onResult(final int n, final float n2, final String s) {
   }
   
   @Override
   public void reset() {
      // Each preview actor is disposed only if present, then set to null, so a second reset does
      // nothing to it.
      if (this.previewActor1 != null) {
         this.previewActor1.dispose();
      }
      this.previewActor1 = null;
      if (this.previewActor2 != null) {
         this.previewActor2.dispose();
      }
      this.previewActor2 = null;
      if (this.previewActor3 != null) {
         this.previewActor3.dispose();
      }
      this.previewActor3 = null;
      if (this.previewActor4 != null) {
         this.previewActor4.dispose();
      }
      this.previewActor4 = null;
      // These three are cleared before disposeFields runs, so that call sees them as null.
      this.previewSkeleton = null;
      this.atlas = null;
      this.skeletonData = null;
      ResourceDisposer.disposeFields(this, null, false);
   }
   
   @Override
   public boolean onCollide(final GameObject gameObject) {
      return false;
   }
   
   @Override
   public void paint(final PolygonSpriteBatch polygonSpriteBatch) {
   }
   
   @Override
   public void update(final float n) {
   }
   
   @Override
   public void onOpen() {
      // The cards must exist before showScreen registers them.
      this.buildButtons();
      this.showScreen();
      // The scroll origin starts at 0 each time the page opens.
      super.lastX = 0;
   }
   
   @Override
   public void onClose() {
      // Clearing introActive changes later behaviour: the title is no longer drawn, back no longer
      // requests scene 201, and the scroll panel responds again.
      StoreView.introActive = false;
   }
   
   @Override
   public Object getCurrent() {
      // Card 0 counts as the current item. This throws if called before buildButtons has built the
      // cards.
      return this.skinButtons[0];
   }
   
   @Override
   public void onResume(final int n) {
      // A pending forward or back scroll, with the game not ready, is replayed as a drag to
      // StoreView.scrollOffset using the held pointer id, which onDrag accepts in this state. Both
      // flags are then cleared, so the replay happens once.
      if ((StoreView.scrollingBack || StoreView.scrollingForward) && !GameManager.ready) {
         this.onDrag(super.pressedId, StoreView.scrollOffset, 0);
         StoreView.scrollingBack = false;
         StoreView.scrollingForward = false;
      }
   }
}
