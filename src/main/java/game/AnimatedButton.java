/*
 * Runs a clickable button on a Spine skeleton whose four animations form a small state machine.
 * Each animation name is hashed by loadAnimations, and setState picks the animation for a state.
 * onCount, the listener callback registered in create, moves between states when an animation id
 * arrives and reports confirm or cancel to the owner SelectionCallback. containsPoint both
 * hit-tests and starts the press animation. setPosition rebuilds the hit area and cached edges
 * from the moved skeleton, and onStart copies bone transforms, applies the selection scale and
 * advances the skeleton.
 */
package game;

import app.core.Bitmap2;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.SelectionCallback;
import app.core.SpineActor;
import app.game.Game;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import gameplay.SelectionManager;

public class AnimatedButton extends SpriteActor implements ResultListener
{
  public SkeletonHitTester bounds2;
  /**
   * Bit mask read in onStart: 0x4 copies attachBone's scale, 0x8 its rotation and 0x10 its
   * skeleton's colour onto this skeleton; nothing is copied while attachBone is null.
   */
  public short boneFlags = 0;
  public int animState;
  public SpineActor skeletonHolder;
  /**
   * Hashed animation ids indexed by state 0 to 3; an absent name is stored as 9999.
   */
  public int[] animRanges;
  public int currentAnim;
  public Bone attachBone;
  /**
   * While above zero, both draw methods draw nothing and onStart does nothing but count it down.
   */
  public float fadeTimer = 0.0F;
  public String label;
  public SelectionCallback owner;

  public AnimatedButton(int actorId) {
    super(actorId);
  }

  public static AnimatedButton create(int actorId, SpineActor actor, float x, float y, String[] animations, SelectionCallback callback)
  {
    AnimatedButton button = new AnimatedButton(actorId);
    button.skeletonHolder = actor;
    button.bounds2 = new SkeletonHitTester(actor.skeleton);
    // The skeleton is posed before the hit tester's first update so its bounds come from real
    // bones; loadAnimations must run before setState(0), which reads animRanges, and setPosition
    // needs bounds2 because it calls bounds2.update.
    actor.update();
    button.bounds2.update();
    actor.setListener(button);
    button.loadAnimations(animations);
    button.setState(0);
    button.owner = callback;
    button.setPosition((int)x, (int)y);
    button.onStart();
    return button;
  }

  @Override
  public float getPosX() {
    return this.posX;
  }

  @Override
  public float getPosY() {
    return this.posY;
  }

  @Override
  public void renderDebug(PolygonSpriteBatch batch)
  {
    if (this.fadeTimer > 0.0F) {
      return;
    }

    SpineActor.render(batch, this.skeletonHolder.skeleton);

    this.bounds2.render(batch, Point3.ZERO);
    if (this.label != null)
      Bitmap2.drawText(batch, this.label, this.left, getPosY());
  }

  @Override
  public void draw(PolygonSpriteBatch batch)
  {
    if (this.fadeTimer > 0.0F) {
      return;
    }

    SpineActor.render(batch, this.skeletonHolder.skeleton);

    this.bounds2.render(batch, Point3.ZERO);
    if (this.label != null)
      Bitmap2.drawText(batch, this.label, this.left, getPosY());
  }

  @Override
  public void setPosition(float x, float y)
  {
    this.posX = x;
    this.posY = y;
    this.skeletonHolder.skeleton.setPosition(x, y);
    this.bounds2.update();

    // Edges are read from the hit tester after it has been refreshed at the new position,
    // truncated to int.
    this.left = (int)this.bounds2.getLeft();
    this.right = (int)this.bounds2.getRight();
    this.top = (int)this.bounds2.getTop();
    this.bottom = (int)this.bounds2.getBottom();
  }

  @Override
  public void setPosX(float x) {
    // Moves only the skeleton: posX and the cached edges keep their old values, and bounds2
    // follows on its next update.
    this.skeletonHolder.skeleton.setX(x);
  }

  @Override
  public void setPosY(float y) {
    this.skeletonHolder.skeleton.setY(y);
  }

  @Override
  public void nextFrame()
  {
  }

  @Override
  public void onStart()
  {
    // while fading, count down one 60 fps frame in milliseconds per call
    if (this.fadeTimer > 0.0F) {
      this.fadeTimer -= 16.6666F;
      return;
    }
    if ((this.boneFlags != 0) && (this.attachBone != null)) {
      if ((this.boneFlags & 0x4) != 0) {
        this.skeletonHolder.skeleton.getRootBone().setScale(this.attachBone.getScaleX(), this.attachBone.getScaleY());
      }
      if ((this.boneFlags & 0x8) != 0) {
        this.skeletonHolder.skeleton.getRootBone().setRotation(this.attachBone.getRotation());
      }
      if ((this.boneFlags & 0x10) != 0) {
        this.skeletonHolder.skeleton.setColor(this.attachBone.getSkeleton().getColor());
      }
    }

    if (this.selected) {
      // Selection scales the root bone uniformly by alpha2, replacing any scale copied under flag
      // 0x4.
      this.skeletonHolder.skeleton.getRootBone().setScale(this.alpha2);
    }
    // For a missing animation the setup pose set by setAnimation is left as it is, with no
    // skeleton or bounds update.
    if (this.currentAnim != 9999) {
      this.skeletonHolder.update();
      this.bounds2.update();
    }
  }

  public boolean containsPoint2(int x, int y)
  {
    boolean bool = this.bounds2.contains(x, y);
    if (bool) return bool;
    return bool;
  }

  public int getAnimState() {
    return this.animState;
  }
  public Skeleton getSkeleton() {
    return this.skeletonHolder.skeleton;
  }

  public void onActivate()
  {
  }

  public boolean isActive() {
    return this.animState == 2;
  }

  public void translate(float dx, float dy) {
    setPosition(this.posX + dx, this.posY + dy);
    if (Game.levelLocked)
      SelectionManager.frameCounter = 19;
  }

  public void reset(String[] animations) {
    loadAnimations(animations);
    setState(0);
    onStart();
  }

  public final void setAnimation(int animation, boolean loop) {
    // 9999 marks a missing animation
    if (animation == 9999) {
      this.skeletonHolder.skeleton.setBonesToSetupPose();
    }
    else
      this.skeletonHolder.setAnimation(animation, loop);
    this.currentAnim = animation;
  }

  public int[] loadAnimations(String[] animations)
  {
    // animations needs at least four entries; only the first four are read.
    int[] ids = new int[4];
    ids[0] = (animations[0] != null ? PlatformService.hashString(animations[0]) : 9999);
    ids[1] = (animations[1] != null ? PlatformService.hashString(animations[1]) : 9999);
    ids[2] = (animations[2] != null ? PlatformService.hashString(animations[2]) : 9999);
    ids[3] = (animations[3] != null ? PlatformService.hashString(animations[3]) : 9999);
    this.animRanges = ids;
    return ids;
  }

  public void setState(int state)
  {
    // State 1 is the only looping one; a state outside 0 to 3 is stored but leaves the current
    // animation playing.
    this.animState = state;
    switch (state) {
    case 0:
      setAnimation(this.animRanges[0], false);
      break;
    case 1:
      setAnimation(this.animRanges[1], true);
      break;
    case 2:
      setAnimation(this.animRanges[2], false);
      break;
    case 3:
      setAnimation(this.animRanges[3], false);
    }
  }

  @Override
  public void onCount(int animation)
  {
    // Branches are tried in order, so when several names are absent and share 9999, an arriving
    // 9999 is handled as the first of them, the intro.
    if (animation == this.animRanges[0]) {
      setState(1);
    }
    else if (animation == this.animRanges[1]) {
      // the looping animation needs no follow-up
    }
    else if (animation == this.animRanges[2]) {
      if (this.owner != null) {
        this.owner.onConfirm(this);
      }
      setState(1);
      onActivate();
    }
    else if ((animation == this.animRanges[3]) && 
      (this.owner != null))
      this.owner.onCancel(this);
  }

  @Override
  public void onResult(int code, float value, String message)
  {
  }

  @Override
  public void reset() {
    // Drops the skeleton and hit tester; methods that reach either need them assigned again.
    this.bounds2 = null;
    this.skeletonHolder = null;
  }

  @Override
  public boolean containsPoint(int x, int y)
  {
    // A hit while not in state 2 starts the press animation and reports the hit; a hit in state 2
    // returns true without restarting it; a miss changes nothing.
    boolean bool = this.bounds2.contains(x, y);
    if (bool)
      if (isActive())
        return true;
      else {
        setState(2);
      }
    return bool;
  }

  @Override
  public boolean containsPointF(float x, float y) {
    if (this.bounds2.contains(x, y)) {
      return true;
    }
    return false;
  }

  @Override
  public int getId() {
    return this.id;
  }
}
