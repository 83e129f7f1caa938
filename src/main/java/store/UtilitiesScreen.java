/*
 * Builds and runs the utilities page of the store. A Spine skeleton is loaded whose named bones
 * give screen positions for product cards; the cards are built with icons, descriptions and
 * power-up ids, and touch, drag, selection and lifecycle events are routed to them. The
 * constructor loads the skeleton and icons. onOpen then calls loadContent, which binds the bones
 * and builds the cards, and then restoreSelection registers their hitboxes. onClose drops only the
 * bone references, while reset drops everything so the next loadContent reloads it all. Touch
 * state is shared between handlers through pressedId, dragDistance and lastX and through the
 * static scroll flags on StoreView.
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
import gameplay.SelectionManager;
import game.AnimatedButton;
import game.GameManager;
import game.GameObject;
import game.ResourceDisposer;
import game.SceneNode;
import game.SpriteActor;

/**
 * Also acts as the SelectionCallback, answering confirm, cancel, count and result events for this
 * page.
 */
public class UtilitiesScreen extends AbstractScreen
  implements SelectionCallback
{
  public SpineActor skeleton;
  /**
   * Bone references are valid only between loadContent and onClose; onClose nulls them and the
   * next loadContent binds them again.
   */
  public Bone timeFreeze3Bone;
  public Bone timeFreeze5Bone;
  public Bone timeFreeze10Bone;
  public Bone fastRecoveryBone;
  public Bone worldUnlockBone;
  public Bone safeLandingBone;
  public Bone doubleMedalBone;
  public Bone removeAdsBone;
  public Bone scoreMultiplierBone;
  public Bone stuntCrasherBone;
  public Bone megaSaleBone;
  /**
   * Card icons are loaded once in loadIcons and kept across onClose; only reset clears them.
   */
  public Bitmap2 timeFreeze3Icon;
  public Bitmap2 timeFreeze5Icon;
  public Bitmap2 timeFreeze10Icon;
  public Bitmap2 fastRecoveryIcon;
  public Bitmap2 worldUnlockIcon;
  public Bitmap2 safeLandingIcon;
  public Bitmap2 doubleMedalIcon;
  public Bitmap2 removeAdsIcon;
  public Bitmap2 stuntCrasherIcon;
  public Bitmap2 megaSaleIcon;
  public Bitmap2 scoreMultiplierIcon;
  /**
   * The cards in the order used for layout, drawing, touch testing and hitbox registration; null
   * until buildItems runs and again after reset.
   */
  public ProductCard[] items;
  public SkeletonData skeletonData;
  public TextureAtlas atlas;
  public Bitmap2 spareIcon;

  /**
   * Bones are not bound here, so buildItems cannot run until loadContent has called bindBones.
   */
  public UtilitiesScreen(int id, SceneNode owner)
  {
    super(id, owner);
    loadSkeleton();
    loadIcons();
    this.skeleton = new SpineActor(this, this.atlas, this.skeletonData);
    this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
  }

  private void bindBones()
  {
    // Each lookup uses the bone name as written in the skeleton data; a name the skeleton lacks
    // leaves its field null, and buildItems would then fail when reading that bone's position.
    this.timeFreeze3Bone = this.skeleton.skeleton.findBone("TimeFreezePack3");
    this.timeFreeze5Bone = this.skeleton.skeleton.findBone("TimeFreezePack5");
    this.timeFreeze10Bone = this.skeleton.skeleton.findBone("TimeFreezePack10");
    this.fastRecoveryBone = this.skeleton.skeleton.findBone("FastRecovery");
    this.worldUnlockBone = this.skeleton.skeleton.findBone("WorldUnlock");
    this.safeLandingBone = this.skeleton.skeleton.findBone("SafeLanding");
    this.doubleMedalBone = this.skeleton.skeleton.findBone("DoubleMedals");
    this.removeAdsBone = this.skeleton.skeleton.findBone("RemoveAds");
    this.stuntCrasherBone = this.skeleton.skeleton.findBone("SuntCrasher");
    this.megaSaleBone = this.skeleton.skeleton.findBone("MegaSale");
    this.scoreMultiplierBone = this.skeleton.skeleton.findBone("ScoreMultiplier");
  }

  private void loadIcons()
  {
    this.timeFreeze3Icon = new Bitmap2("Images/GUI/products/Utilities/timeFreez3.png", true);
    this.timeFreeze5Icon = new Bitmap2("Images/GUI/products/Utilities/timeFreez5.png", true);
    this.timeFreeze10Icon = new Bitmap2("Images/GUI/products/Utilities/timeFreez10.png", true);
    this.fastRecoveryIcon = new Bitmap2("Images/GUI/products/Utilities/speedyRecovery.png", true);
    this.worldUnlockIcon = new Bitmap2("Images/GUI/products/Utilities/worldUnlock.png", true);
    this.safeLandingIcon = new Bitmap2("Images/GUI/products/Utilities/safeLanding.png", true);
    this.doubleMedalIcon = new Bitmap2("Images/GUI/products/Utilities/doubleMedal.png", true);
    this.removeAdsIcon = new Bitmap2("Images/GUI/products/Utilities/removeAds.png", true);
    this.stuntCrasherIcon = new Bitmap2("Images/GUI/products/Utilities/StuntCrasher.png", true);
    this.megaSaleIcon = new Bitmap2("Images/GUI/products/Utilities/sale.png", true);
    this.scoreMultiplierIcon = new Bitmap2("Images/GUI/products/Utilities/scoreMultiplier.png", true);
  }

  private void buildItems()
  {
    // Game.fastPlayEnabled selects between two card sets that differ in which products appear,
    // which bone each card sits on and which cards get power-up ids.
    if (Game.fastPlayEnabled)
    {
      // A card's position is the skeleton's position plus the bone's x and minus the bone's y. For
      // example, with the skeleton at (400, 240) and a bone at (100, 50), the card is placed at
      // (500, 190).
      ProductCard localProductCard1 = ProductCard.create(17, this.skeleton.skeleton.getX() + this.timeFreeze3Bone.getX(), this.skeleton.skeleton.getY() + -this.timeFreeze3Bone.getY(), this, this.timeFreeze3Icon, new String[] { "Gives you 1 additional Time Freeze, for next play." }, "1 Time Freeze");
      ProductCard localProductCard2 = ProductCard.create(18, this.skeleton.skeleton.getX() + this.timeFreeze5Bone.getX(), this.skeleton.skeleton.getY() + -this.timeFreeze5Bone.getY(), this, this.timeFreeze5Icon, new String[] { "Gives you 2 additional Time Freezes, for next play." }, "2 Time Freeze");
      ProductCard localProductCard3 = ProductCard.create(19, this.skeleton.skeleton.getX() + this.timeFreeze10Bone.getX(), this.skeleton.skeleton.getY() + -this.timeFreeze10Bone.getY(), this, this.timeFreeze10Icon, new String[] { "Gives you 5 additional Time Freezes, for next play." }, "5 Time Freeze");
      ProductCard localProductCard4 = ProductCard.create(26, this.skeleton.skeleton.getX() + this.fastRecoveryBone.getX(), this.skeleton.skeleton.getY() + -this.fastRecoveryBone.getY(), this, this.fastRecoveryIcon, new String[] { "Allows you to recover fast when biker falls from the bike." }, "Fast Recovery");
      // From here on, descriptions come from StoreManager by product id, while the time freeze and
      // fast recovery cards above use fixed text.
      ProductCard localProductCard5 = ProductCard.create(213, this.skeleton.skeleton.getX() + this.worldUnlockBone.getX(), this.skeleton.skeleton.getY() + -this.worldUnlockBone.getY(), this, this.worldUnlockIcon, new String[] { StoreManager.getItemDescription(213) }, "World Unlock");
      ProductCard localProductCard6 = ProductCard.create(30, this.skeleton.skeleton.getX() + this.safeLandingBone.getX(), this.skeleton.skeleton.getY() + -this.safeLandingBone.getY(), this, this.safeLandingIcon, new String[] { StoreManager.getItemDescription(30) }, "SAfe Landing");
      // These two cards are typed as AnimatedButton and get a label instead of a powerUpId, and
      // neither is put into items.
      AnimatedButton localAnimatedButton1 = ProductCard.create(21, this.skeleton.skeleton.getX() + this.doubleMedalBone.getX(), this.skeleton.skeleton.getY() + -this.doubleMedalBone.getY(), this, this.doubleMedalIcon, new String[] { StoreManager.getItemDescription(21) }, "Double Medal");
      AnimatedButton localAnimatedButton2 = ProductCard.create(201, this.skeleton.skeleton.getX() + this.removeAdsBone.getX(), this.skeleton.skeleton.getY() + -this.removeAdsBone.getY(), this, this.removeAdsIcon, new String[] { StoreManager.getItemDescription(201) }, "Remove Ad");
      // In this branch the Mega Sale card sits on the score multiplier bone, and the Score
      // Multiplier card on the next line sits on the stunt crasher bone.
      ProductCard localProductCard7 = ProductCard.create(25, this.skeleton.skeleton.getX() + this.scoreMultiplierBone.getX(), this.skeleton.skeleton.getY() + -this.scoreMultiplierBone.getY(), this, this.megaSaleIcon, new String[] { StoreManager.getItemDescription(25) }, "Mega Sale");
      ProductCard localProductCard8 = ProductCard.create(24, this.skeleton.skeleton.getX() + this.stuntCrasherBone.getX(), this.skeleton.skeleton.getY() + -this.stuntCrasherBone.getY(), this, this.scoreMultiplierIcon, new String[] { StoreManager.getItemDescription(24) }, "Score Multiplier");
      // takes the double medal slot, since that card is not listed in this mode
      ProductCard localProductCard9 = ProductCard.create(11, this.skeleton.skeleton.getX() + this.doubleMedalBone.getX(), this.skeleton.skeleton.getY() + -this.doubleMedalBone.getY(), this, this.stuntCrasherIcon, new String[] { StoreManager.getItemDescription(11) }, "Stunt Crasher");
      // Nine cards in this order; card 9 comes before cards 8 and 7, which sets their order in
      // layout and touch testing.
      this.items = new ProductCard[] { localProductCard1, localProductCard2, localProductCard3, localProductCard4, localProductCard5, localProductCard6, localProductCard9, localProductCard8, localProductCard7 };
      // The fast recovery card (card 4) gets no powerUpId in this branch.
      localProductCard1.powerUpId = "oneUp";
      localProductCard2.powerUpId = "twoUp";
      localProductCard3.powerUpId = "fiveUp";
      localProductCard5.powerUpId = "stone";
      localProductCard6.powerUpId = "iceball";
      localAnimatedButton1.label = "boomrang";
      localAnimatedButton2.label = "removeAd";
      localProductCard7.powerUpId = "halfcostStoreitem";
      localProductCard8.powerUpId = "tensecBonusLevel";
      layoutCards(this.items);
    }
    else
    {
      ProductCard localProductCard1 = ProductCard.create(17, this.skeleton.skeleton.getX() + this.timeFreeze3Bone.getX(), this.skeleton.skeleton.getY() + -this.timeFreeze3Bone.getY(), this, this.timeFreeze3Icon, new String[] { "Gives you 1 additional Time Freeze, for next play." }, "1 Time Freeze");
      ProductCard localProductCard2 = ProductCard.create(18, this.skeleton.skeleton.getX() + this.timeFreeze5Bone.getX(), this.skeleton.skeleton.getY() + -this.timeFreeze5Bone.getY(), this, this.timeFreeze5Icon, new String[] { "Gives you 2 additional Time Freezes, for next play." }, "2 Time Freeze");
      ProductCard localProductCard3 = ProductCard.create(19, this.skeleton.skeleton.getX() + this.timeFreeze10Bone.getX(), this.skeleton.skeleton.getY() + -this.timeFreeze10Bone.getY(), this, this.timeFreeze10Icon, new String[] { "Gives you 5 additional Time Freezes, for next play." }, "5 Time Freeze");
      ProductCard localProductCard4 = ProductCard.create(26, this.skeleton.skeleton.getX() + this.fastRecoveryBone.getX(), this.skeleton.skeleton.getY() + -this.fastRecoveryBone.getY(), this, this.fastRecoveryIcon, new String[] { "Allows you to recover fast when biker falls from the bike." }, "Fast Recovery");
      // Here the Mega Sale card takes the world unlock bone, and no World Unlock or Remove Ads
      // card is created.
      ProductCard localProductCard5 = ProductCard.create(25, this.skeleton.skeleton.getX() + this.worldUnlockBone.getX(), this.skeleton.skeleton.getY() + -this.worldUnlockBone.getY(), this, this.megaSaleIcon, new String[] { StoreManager.getItemDescription(25) }, "Mega Sale");
      ProductCard localProductCard6 = ProductCard.create(30, this.skeleton.skeleton.getX() + this.safeLandingBone.getX(), this.skeleton.skeleton.getY() + -this.safeLandingBone.getY(), this, this.safeLandingIcon, new String[] { StoreManager.getItemDescription(30) }, "SAfe Landing");
      ProductCard localProductCard7 = ProductCard.create(21, this.skeleton.skeleton.getX() + this.doubleMedalBone.getX(), this.skeleton.skeleton.getY() + -this.doubleMedalBone.getY(), this, this.doubleMedalIcon, new String[] { StoreManager.getItemDescription(21) }, "Double Medal");
      ProductCard localProductCard8 = ProductCard.create(24, this.skeleton.skeleton.getX() + this.scoreMultiplierBone.getX(), this.skeleton.skeleton.getY() + -this.scoreMultiplierBone.getY(), this, this.scoreMultiplierIcon, new String[] { StoreManager.getItemDescription(24) }, "Score Multiplier");
      ProductCard localProductCard9 = ProductCard.create(11, this.skeleton.skeleton.getX() + this.stuntCrasherBone.getX(), this.skeleton.skeleton.getY() + -this.stuntCrasherBone.getY(), this, this.stuntCrasherIcon, new String[] { StoreManager.getItemDescription(11) }, "Stunt Crasher");
      // Again nine cards, with Stunt Crasher placed ahead of Score Multiplier.
      this.items = new ProductCard[] { localProductCard1, localProductCard2, localProductCard3, localProductCard4, localProductCard5, localProductCard6, localProductCard7, localProductCard9, localProductCard8 };
      localProductCard1.powerUpId = "oneUp";
      localProductCard2.powerUpId = "twoUp";
      localProductCard3.powerUpId = "fiveUp";
      // Cards 4 and 9 are left without a powerUpId in this branch.
      localProductCard6.powerUpId = "iceball";
      localProductCard7.powerUpId = "boomrang";
      localProductCard5.powerUpId = "halfcostStoreitem";
      localProductCard8.powerUpId = "tensecBonusLevel";
      layoutCards(this.items);
    }
  }

  @Override
  public void exitAll()
  {
    Game.playClickSound();
    // Only the first card's state is checked, so once this method has put every card into state 3,
    // later calls return after the click sound.
    if (this.items[0].getState() == 3)
      return;
    for (ProductCard card : this.items)
    {
      card.setState(3);
    }
  }

  @Override
  public void drawCards(PolygonSpriteBatch batch)
  {
    for (ProductCard card : this.items)
    {
      // Cards are drawn in items order, so a later card overlaps an earlier one.
      card.renderDebug(batch);
    }
  }

  @Override
  public void onDrag(int pointer, int x, int y)
  {
    // while the store is auto-scrolling, every drag moves the cards; otherwise only the pressed pointer does
    if ((!StoreView.scrollingForward && !StoreView.scrollingBack) || GameManager.ready)
    {
      if (this.pressedId == pointer)
        onDragScroll(x, y, this.items);
    }
    else
      onDragScroll(x, y, this.items);
  }

  @Override
  public void onTouchDown(int pointer, int x, int y)
  {
    // 9999 marks that no pointer is pressed
    if (this.pressedId != 9999)
      return;
    this.pressedId = pointer;
    // lastX is only recorded when GameManager.ready is set; otherwise it keeps its earlier value.
    if (GameManager.ready)
      this.lastX = x;
    // The drag distance starts from zero for each new press; onTouchUp compares it with 10 to tell
    // a tap from a drag.
    this.dragDistance = 0;
  }

  @Override
  public Object getTouchTarget(int pointer, int x, int y)
  {
    return null;
  }

  @Override
  public void onTouchUp(int pointer, int x, int y)
  {
    // A release by some other pointer skips this block and is still handled as a tap below.
    if (this.pressedId == pointer)
    {
      this.pressedId = 9999;
      // A press that moved more than 10 counts as a drag and triggers nothing; exactly 10 still
      // counts as a tap.
      if (this.dragDistance > 10)
        return;
    }
    // There is no return after exitAll, so the same release also goes on to the scroll panel and
    // card checks below.
    if (StoreView.backButton.containsPoint(x, y))
      exitAll();
    ProductCard[] arrayOfProductCard = this.items;
    // The scroll panel takes priority over the cards and switches the store to the star packs
    // page.
    if (StoreView.scrollPanel.containsPoint(x, y))
    {
      Game.playClickSound();
      StoreView.switchScreen(StoreView.starPacksScreen);
    }
    else if (arrayOfProductCard != null)
    {
      for (int i = 0; i < arrayOfProductCard.length; i++)
      {
        arrayOfProductCard[i].containsPoint(x, y);
      }
    }
  }

  @Override
  public Object findTouchTarget(int pointer, int x, int y)
  {
    // The scroll panel is tested first, then the cards in items order; the first card whose
    // containsPoint2 hits is returned.
    if (StoreView.scrollPanel.containsPoint(x, y))
    {
      return StoreView.scrollPanel;
    }
    else if (this.items != null)
    {
      for (AnimatedButton card : this.items)
      {
        if (card.containsPoint2(x, y))
          return card;
      }
    }
    return null;
  }

  @Override
  public void refreshCards()
  {
    // A card that throws ends the loop, so the cards after it are not refreshed. A null items
    // array is caught here too.
    try
    {
      for (ProductCard card : this.items)
      {
        card.refreshLabels();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void updateScreen()
  {
    for (ProductCard card : this.items)
    {
      card.onStart();
      // nudgeItems runs inside the per-card loop, so with nine cards each card moves nine times
      // 0.5, or 4.5, per update while the selected node is near an edge.
      nudgeItems(this.items);
    }
    // The scroll is clamped only while no pointer is pressed, so it does not fight an active drag.
    if (this.pressedId == 9999)
      clampScroll(this.items, 0.1F);
  }

  public void loadContent()
  {
    // The skeleton is null only after reset, and in that case the skeleton and icons are loaded
    // again before the bones are bound.
    if (this.skeleton == null)
    {
      loadSkeleton();
      loadIcons();
      this.skeleton = new SpineActor(this, this.atlas, this.skeletonData);
      this.skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }
    // Bones must be bound before buildItems, because every card position is read from them.
    bindBones();
    buildItems();
    // Clearing pressedId drops any press left over from before the page was opened.
    this.pressedId = 9999;
  }

  public final void loadSkeleton()
  {
    // A non-null atlas means the skeleton data is already loaded, so repeat calls do nothing until
    // reset clears the atlas.
    if (this.atlas != null)
      return;
    this.atlas = Bitmap2.loadAtlas("Images/GUI/storeScreen/utilities/skeleton.atlas");
    SkeletonJson localSkeletonJson = new SkeletonJson(this.atlas);
    localSkeletonJson.setScale(1.0F);
    // The skeleton JSON is read from the internal assets at scale 1, with attachments looked up in
    // the atlas loaded above.
    this.skeletonData = localSkeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/utilities/skeleton.json"));
  }

  public void nudgeItems(AnimatedButton[] cards)
  {
    if (SelectionManager.getSelected() == null)
      return;
    // shift the cards so the selected one stays away from the screen edges
    if (SelectionManager.getSelectedNode().getLeft() > GameManager.screenWidth * 0.85F)
    {
      for (AnimatedButton card : cards)
      {
        card.translate(-0.5F, 0.0F);
      }
    }
    if (SelectionManager.getSelectedNode().getLeft() < GameManager.screenWidth * 0.2F)
    {
      for (AnimatedButton card : cards)
      {
        card.translate(0.5F, 0.0F);
      }
    }
  }

  public void restoreSelection()
  {
    // All earlier hitboxes are cleared so that only this page's cards and the scroll panel are
    // tracked.
    HitboxTracker.clearAll();
    Log2.printRaw("characterScreen");
    // Cards are registered from last to first, each with the select flag set, so items[0] is the
    // last one passed.
    for (int i = -1 + this.items.length; i >= 0; i--)
      HitboxTracker.trackAndSelect(this.items[i], true);
    HitboxTracker.trackItem(StoreView.scrollPanel);
  }

  @Override
  public boolean onConfirm(SpriteActor item)
  {
    return false;
  }

  @Override
  public void onCount(int count)
  {
  }

  @Override
  public boolean onCancel(SpriteActor item)
  {
    // Cancel asks StoreView to switch with no target screen.
    StoreView.switchScreen(null);
    return false;
  }

  @Override
  public void onResult(int resultCode, float value, String string)
  {
  }

  @Override
  public void reset()
  {
    // Nulling skeleton and atlas makes the next loadContent and loadSkeleton load everything
    // again.
    this.skeleton = null;
    this.items = null;
    this.timeFreeze3Icon = null;
    this.timeFreeze5Icon = null;
    this.timeFreeze10Icon = null;
    this.fastRecoveryIcon = null;
    this.worldUnlockIcon = null;
    this.safeLandingIcon = null;
    this.doubleMedalIcon = null;
    this.removeAdsIcon = null;
    this.stuntCrasherIcon = null;
    this.megaSaleIcon = null;
    this.scoreMultiplierIcon = null;
    this.spareIcon = null;
    this.atlas = null;
    this.skeletonData = null;
    ResourceDisposer.disposeFields(this, null, false);
  }

  @Override
  public boolean onCollide(GameObject object)
  {
    return false;
  }

  @Override
  public void paint(PolygonSpriteBatch batch)
  {
  }

  @Override
  public void update(float dt)
  {
  }

  @Override
  public void onOpen()
  {
    // loadContent must run first, because restoreSelection reads items.
    loadContent();
    restoreSelection();
    this.lastX = 0;
  }

  @Override
  public void onClose()
  {
    // Only bones are released; skeleton, icons and cards stay, so reopening just binds the bones
    // again and rebuilds the cards.
    this.scoreMultiplierBone = null;
    this.megaSaleBone = null;
    this.stuntCrasherBone = null;
    this.removeAdsBone = null;
    this.doubleMedalBone = null;
    this.safeLandingBone = null;
    this.worldUnlockBone = null;
    this.fastRecoveryBone = null;
    this.timeFreeze10Bone = null;
    this.timeFreeze5Bone = null;
    this.timeFreeze3Bone = null;
  }

  @Override
  public Object getCurrent()
  {
    // This needs loadContent to have run, because items is null before that and after reset.
    return this.items[0];
  }

  @Override
  public void onResume(int afterScreenId)
  {
    // When the store was auto-scrolling as this page resumed, and GameManager.ready is not set,
    // the scroll offset is passed to onDrag as x with y set to 0. The flags are cleared only
    // afterwards, so onDrag still sees the scroll and moves the cards whatever pointer is pressed.
    if ((StoreView.scrollingBack) || (StoreView.scrollingForward))
    {
      if (GameManager.ready)
        return;
      onDrag(this.pressedId, StoreView.scrollOffset, 0);
      StoreView.scrollingBack = false;
      StoreView.scrollingForward = false;
    }
  }
}
