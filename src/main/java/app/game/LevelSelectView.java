/*
 * Drives a level-info panel that slides in from the right edge of the screen. loadTextures loads
 * the images and fonts, and layoutElements places every element relative to a camera point. Each
 * frame, updateAnimation eases that point toward cameraTarget, pulses the play button's scale and
 * calls updatePositions, and then draw renders the panel. slideIn refreshes the label texts from
 * LevelSettings and moves the target on screen, while slideOut moves it past the right edge. All
 * state is static and shared, so loadTextures must run before layoutElements, and layoutElements
 * must run before any slide, animation or draw call because it creates the position objects they
 * mutate.
 */
package app.game;

import app.core.Bitmap2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import game.BitmapFont;

import java.io.IOException;

public abstract class LevelSelectView {

   /**
    * Each time label reads "100", and the title reads "Level 1", until updateTexts replaces them
    * from LevelSettings.
    */
   public static String bronzeTimeText = "100";
   public static Point3 bronzeTimePos;
   public static String bestTimeText = "100";
   public static Point3 bestTimePos;
   public static Point3 lapsPos;
   /**
    * Guards initScale so that its one-time switch to the 0.9 target happens only once per layout
    * or reset.
    */
   public static boolean scaleInitialized = false;
   public static int textRowY;
   /**
    * The play button's current draw scale; updateAnimation moves it toward targetScale using
    * scaleSpeed through MathUtil.moveTowards.
    */
   public static float scale = 1.0F;
   public static float targetScale = 1.1F;
   public static float scaleSpeed;
   public static boolean active;
   /**
    * cameraPos.x is the panel's horizontal center, and every element's x is derived from it;
    * cameraTarget is the point it eases toward.
    */
   public static Point3 cameraPos;
   public static Point3 cameraTarget;
   public static Bitmap2 topImage;
   public static Point3 topImagePos;
   public static Bitmap2 middleImage;
   public static Point3 middleImagePos;
   public static Bitmap2 playImage;
   public static Point3 playImagePos;
   public static Bitmap2 starImage;
   public static Point3[] starPositions;
   public static Point3 timeIconLeftPos;
   public static Bitmap2 timeIcon;
   public static Point3 timeIconCenterPos;
   public static Point3 middleTimeIconPos;
   public static Point3 timeIconRightPos;
   public static BitmapFont levelFont;
   public static BitmapFont textFont;
   public static String levelTitle = "Level 1";
   public static Point3 levelTitlePos;
   public static String goldTimeText = "100";
   public static Point3 goldTimePos;
   public static String silverTimeText = "100";
   public static Point3 silverTimePos;
   public static float starRowY;
   public static float iconRowY;


   /**
    * Called once a zoom-in pulse has shrunk to 0.8. The first call sets the target to 0.9, which
    * updateAnimation's cycle then alternates with 1.1; later calls change nothing, so the scale
    * stays at 0.8.
    */
   public static void initScale() {
      if(!scaleInitialized) {
         scaleInitialized = true;
         targetScale = 0.9F;
      }

   }

   /**
    * Returns true when the tap lands on the play, top or middle image, checked with
    * Bitmap2.isPointNear and a margin argument of 10. Before returning it stops the menu music,
    * dismisses the level select screen and plays the start sound if sound effects are on. Any
    * other tap returns false and changes nothing.
    */
   public static boolean handleTap(int screenTouchXPos, int screenTouchYPos) {
      if(Bitmap2.isPointNear((float)screenTouchXPos, (float)screenTouchYPos, playImage, playImagePos.x, playImagePos.y, 10) || Bitmap2.isPointNear((float)screenTouchXPos, (float)screenTouchYPos, topImage, topImagePos.x, topImagePos.y, 10) || Bitmap2.isPointNear((float)screenTouchXPos, (float)screenTouchYPos, middleImage, middleImagePos.x, middleImagePos.y, 10)) {
         Game.releaseMenuMusic();
         LevelSelectScreen.screenRef.dismiss();
         if(Game.sfxOn) {
            LevelSelectScreen.startSound.play();
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Parks the panel's left edge exactly at the screen's right edge. With screenWidth 800 and a
    * top image 300 wide, the target x is 800 + 150 = 950, and 950 - 150 = 800. The hitbox tracker
    * is emptied and flushed.
    */
   public static void slideOut() {
      active = false;
      cameraTarget.setPosition((float)(GameManager.screenWidth + topImage.getWidth() / 2), 0.0F);
      HitboxTracker.clearAll();
      HitboxTracker.flushPending();
   }

   /**
    * Requires loaded assets, because disposeTextures dereferences each one; a second reset without
    * reloading throws NullPointerException. The target of 1.0 matches none of updateAnimation's
    * cycle values, so no pulse starts on its own.
    */
   public static void reset() {
      disposeTextures();
      scale = 1.0F;
      targetScale = 1.0F;
      scaleSpeed = 0.1F;
      scaleInitialized = false;
      active = false;
      topImage = middleImage = playImage = null;
      starImage = null;
      timeIcon = null;
      levelFont = null;
      textFont = null;
      cameraPos = cameraTarget = null;
      topImagePos = middleImagePos = playImagePos = null;
      starPositions = null;
      timeIconLeftPos = timeIconCenterPos = middleTimeIconPos = timeIconRightPos = null;
      levelTitlePos = goldTimePos = silverTimePos = bronzeTimePos = lapsPos = bestTimePos = null;
   }

   public static void disposeTextures() {
      topImage.dispose();
      middleImage.dispose();
      playImage.dispose();
      starImage.dispose();
      timeIcon.dispose();
      levelFont.dispose();
      // After loadTextures, textFont is the shared Game.bestTimeFont, so it is disposed only when
      // it refers to some other font.
      if(textFont != Game.bestTimeFont) {
         textFont.dispose();
      }
   }

   /**
    * Creates fresh position objects from a camera point off the right edge and stacks the top,
    * middle and play images downward with 10-pixel gaps. Example with a 300 by 200 top image and
    * screenWidth 800: cameraPos.x is 950, the top image sits at (800, 10), the title at y 30
    * (10%), the stars at y 76 (33%), the icons centered on y 126, the times at y 150, and the laps
    * line at y 175. The side columns sit 75 pixels, a quarter of the width, either side of center.
    */
   public static void layoutElements() {
      scaleInitialized = active = false;
      scale = 1.0F;
      scaleSpeed = 0.01F;
      targetScale = 1.1F;
      // cameraTarget starts as a copy of cameraPos, so the panel rests off screen until slideIn
      // moves the target.
      cameraPos = new Point3((float)(GameManager.screenWidth + topImage.getWidth() / 2), 0.0F);
      cameraTarget = new Point3(cameraPos);
      topImagePos = new Point3(cameraPos.x - (float)(topImage.getWidth() / 2), cameraPos.y + 10.0F);
      middleImagePos = new Point3(cameraPos.x - (float)(middleImage.getWidth() / 2), topImagePos.y + (float)topImage.getHeight() + 10.0F);
      playImagePos = new Point3(cameraPos.x - (float)(playImage.getWidth() / 2), middleImagePos.y + (float)middleImage.getHeight() + 10.0F);
      levelTitlePos = new Point3(cameraPos.x - (float)(levelFont.getWidth(levelTitle) / 2), topImagePos.y + (float)(topImage.getHeight() * 10 / 100));
      starRowY = topImagePos.y + (float)(topImage.getHeight() * 33 / 100);
      // The three stars run left to right as indices 0, 1 and 2; index 1 is centered.
      starPositions = new Point3[3];
      starPositions[1] = new Point3(cameraPos.x - (float)(starImage.getWidth() / 2), starRowY);
      starPositions[0] = new Point3(cameraPos.x - (float)(topImage.getWidth() / 4) - (float)(starImage.getWidth() / 2), starRowY);
      starPositions[2] = new Point3(cameraPos.x + (float)(topImage.getWidth() / 4) - (float)(starImage.getWidth() / 2), starRowY);
      // Unlike the star row, this row is measured from y 0 rather than from topImagePos.y.
      iconRowY = (float)(63 * topImage.getHeight() / 100);
      timeIconLeftPos = new Point3(cameraPos.x - (float)(topImage.getWidth() / 4) - (float)(timeIcon.getWidth() / 2), iconRowY - (float)(timeIcon.getHeight() / 2));
      timeIconCenterPos = new Point3(cameraPos.x - (float)(timeIcon.getWidth() / 2), iconRowY - (float)(timeIcon.getHeight() / 2));
      timeIconRightPos = new Point3(cameraPos.x + (float)(topImage.getWidth() / 4) - (float)(timeIcon.getWidth() / 2), iconRowY - (float)(timeIcon.getHeight() / 2));
      textRowY = 75 * topImage.getHeight() / 100;
      goldTimePos = new Point3(cameraPos.x - (float)(topImage.getWidth() / 4) - (float)(textFont.getWidth(goldTimeText) / 2), (float)textRowY - (float)(textFont.getLineHeight() / 2));
      silverTimePos = new Point3(cameraPos.x - (float)(textFont.getWidth(silverTimeText) / 2), (float)textRowY - (float)(textFont.getLineHeight() / 2));
      bronzeTimePos = new Point3(cameraPos.x + (float)(topImage.getWidth() / 4) - (float)(textFont.getWidth(bronzeTimeText) / 2), (float)textRowY - (float)(textFont.getLineHeight() / 2));
      // The laps line sits 25 pixels below the medal times. Its x is centered on the "Laps: " text
      // even when draw shows "Tutorial".
      textRowY += 25;
      lapsPos = new Point3(cameraPos.x - (float)(Game.scoreAboutFont.getWidth("Laps: " + LevelSettings.speedMultiplier) / 2), (float)textRowY - (float)(Game.scoreAboutFont.getLineHeight() / 2));
      // The middle image holds one row at 60% of its height: a time icon a quarter of its width
      // left of center, and the best-time text a quarter of its width right of center.
      float middleRowY = middleImagePos.y + (float)(60 * middleImage.getHeight() / 100);
      middleTimeIconPos = new Point3(cameraPos.x - (float)(middleImage.getWidth() / 4) - (float)(timeIcon.getWidth() / 2), middleRowY - (float)(timeIcon.getHeight() / 2));
      bestTimePos = new Point3(cameraPos.x + (float)(middleImage.getWidth() / 4) - (float)(textFont.getWidth(bestTimeText) / 2), middleRowY - (float)(textFont.getLineHeight() / 2));
   }

   public static boolean isActive() {
      return active;
   }

   public static void loadTextures() throws IOException {
      topImage = new Bitmap2("/Images/GUI/LevelSelectView/top.png", true);
      middleImage = new Bitmap2("/Images/GUI/LevelSelectView/middle.png", true);
      playImage = new Bitmap2("/Images/GUI/LevelSelectView/play.png", true);
      starImage = new Bitmap2("/Images/GUI/LevelSelectView/star.png", true);
      timeIcon = new Bitmap2("/Images/GUI/LevelSelectView/time_icon.png", true);
      levelFont = new BitmapFont("/Images/GUI/LevelSelectView/fonts");
      textFont = Game.bestTimeFont;
   }

   /**
    * The texts are refreshed first so that updatePositions, which re-centers labels on their
    * current widths, works from the new strings. The target leaves the top image's right edge
    * Game.scaleY(2) inside the screen's right edge.
    */
   public static void slideIn() {
      active = true;
      updateTexts();
      cameraTarget.setPosition((float)(GameManager.screenWidth - topImage.getWidth() / 2) - Game.scaleY(2.0F), 0.0F);
   }

   /**
    * The play button is drawn about its center with the pulsing scale on both axes, so it grows
    * and shrinks in place. Level 1 shows "Tutorial" instead of the laps count.
    */
   public static void draw(PolygonSpriteBatch batch) {
      Bitmap2.draw(batch, topImage, topImagePos.x, topImagePos.y);
      Bitmap2.draw(batch, middleImage, middleImagePos.x, middleImagePos.y);
      Bitmap2.drawWithOrigin(batch, playImage, playImagePos.x, playImagePos.y, playImage.getWidth() / 2, playImage.getHeight() / 2, 0.0F, scale, scale);

      for(int stars = 0; stars < starPositions.length; ++stars) {
         Bitmap2.draw(batch, starImage, starPositions[stars].x, starPositions[stars].y);
      }

      Bitmap2.draw(batch, timeIcon, timeIconLeftPos.x, timeIconLeftPos.y);
      Bitmap2.draw(batch, timeIcon, timeIconCenterPos.x, timeIconCenterPos.y);
      Bitmap2.draw(batch, timeIcon, timeIconRightPos.x, timeIconRightPos.y);
      Bitmap2.draw(batch, timeIcon, middleTimeIconPos.x, middleTimeIconPos.y);
      levelFont.drawAt(levelTitle, batch, levelTitlePos.x, levelTitlePos.y);
      textFont.drawAt(silverTimeText, batch, silverTimePos.x, silverTimePos.y);
      textFont.drawAt(bronzeTimeText, batch, bronzeTimePos.x, bronzeTimePos.y);
      textFont.drawAt(goldTimeText, batch, goldTimePos.x, goldTimePos.y);
      if(LevelSettings.level == 1) {
         Game.scoreAboutFont.drawAt("Tutorial", batch, lapsPos.x, lapsPos.y);
      } else {
         Game.scoreAboutFont.drawAt("Laps: " + LevelSettings.speedMultiplier, batch, lapsPos.x, lapsPos.y);
      }

      textFont.drawAt(bestTimeText, batch, bestTimePos.x, bestTimePos.y);
   }

   /**
    * Recomputes every x from cameraPos.x. Text rows keep their stored y, while the three stacked
    * images also follow cameraPos.y.
    */
   public static void updatePositions() {
      topImagePos.setPosition(cameraPos.x - (float)(topImage.getWidth() / 2), cameraPos.y + 10.0F);
      middleImagePos.setPosition(cameraPos.x - (float)(middleImage.getWidth() / 2), topImagePos.y + (float)topImage.getHeight() + 10.0F);
      playImagePos.setPosition(cameraPos.x - (float)(playImage.getWidth() / 2), middleImagePos.y + (float)middleImage.getHeight() + 10.0F);
      levelTitlePos.setPosition(cameraPos.x - (float)(levelFont.getWidth(levelTitle) / 2), levelTitlePos.y);
      starPositions[1].setPosition(cameraPos.x - (float)(starImage.getWidth() / 2), starRowY);
      starPositions[0].setPosition(cameraPos.x - (float)(topImage.getWidth() / 4) - (float)(starImage.getWidth() / 2), starRowY);
      starPositions[2].setPosition(cameraPos.x + (float)(topImage.getWidth() / 4) - (float)(starImage.getWidth() / 2), starRowY);
      timeIconLeftPos.setPosition(cameraPos.x - (float)(topImage.getWidth() / 4) - (float)(timeIcon.getWidth() / 2), iconRowY - (float)(timeIcon.getHeight() / 2));
      timeIconCenterPos.setPosition(cameraPos.x - (float)(timeIcon.getWidth() / 2), iconRowY - (float)(timeIcon.getHeight() / 2));
      timeIconRightPos.setPosition(cameraPos.x + (float)(topImage.getWidth() / 4) - (float)(timeIcon.getWidth() / 2), iconRowY - (float)(timeIcon.getHeight() / 2));
      goldTimePos.setPosition(cameraPos.x - (float)(topImage.getWidth() / 4) - (float)(textFont.getWidth(goldTimeText) / 2), goldTimePos.y);
      silverTimePos.setPosition(cameraPos.x - (float)(textFont.getWidth(silverTimeText) / 2), silverTimePos.y);
      bronzeTimePos.setPosition(cameraPos.x + (float)(topImage.getWidth() / 4) - (float)(textFont.getWidth(bronzeTimeText) / 2), bronzeTimePos.y);
      lapsPos.setPosition(cameraPos.x - (float)(Game.scoreAboutFont.getWidth("Laps: " + LevelSettings.speedMultiplier) / 2), lapsPos.y);
      middleTimeIconPos.setPosition(cameraPos.x - (float)(middleImage.getWidth() / 4) - (float)(timeIcon.getWidth() / 2), middleTimeIconPos.y);
      bestTimePos.setPosition(cameraPos.x + (float)(middleImage.getWidth() / 4) - (float)(textFont.getWidth(bestTimeText) / 2), bestTimePos.y);
   }

   /**
    * Starts a faster pulse: the scale grows to 1.2, then shrinks to 0.8, then initScale takes
    * over.
    */
   public static void setZoomIn() {
      targetScale = 1.2F;
      scaleSpeed = 0.05F;
   }

   /**
    * The gold, silver, bronze and best labels come from LevelSettings.speed, height, width and
    * targetTime respectively.
    */
   public static void updateTexts() {
      levelTitle = "Level " + LevelSettings.level;
      goldTimeText = MathUtil.formatMinuteSecond(LevelSettings.speed);
      silverTimeText = MathUtil.formatMinuteSecond(LevelSettings.height);
      bronzeTimeText = MathUtil.formatMinuteSecond(LevelSettings.width);
      bestTimeText = MathUtil.formatMinuteSecond(LevelSettings.targetTime);
   }

   /**
    * A lerp factor of 0.1 closes a tenth of the remaining gap each frame. Moving from 950 toward
    * 650, the first step lands at 920, so the slide eases out without overshooting. Only x moves.
    */
   public static void updateAnimation() {
      cameraPos.x = MathUtil.lerp(cameraPos.x, cameraTarget.x, 0.1F);
      scale = MathUtil.moveTowards(scale, targetScale, scaleSpeed);
      updatePositions();
      // A small state machine keyed on exact target values: 1.2 leads to 0.8, 0.8 leads to
      // initScale, and 1.1 and 0.9 swap repeatedly. Each switch happens only once scale equals the
      // target exactly; any other target, such as 1.0 after reset, simply holds.
      if(targetScale == 1.2F && scale == targetScale) {
         targetScale = 0.8F;
      } else if(targetScale == 0.8F && scale == targetScale) {
         initScale();
      } else if(targetScale == 1.1F && scale == targetScale) {
         targetScale = 0.9F;
      } else if(targetScale == 0.9F && scale == targetScale) {
         targetScale = 1.1F;
      }

   }
}
