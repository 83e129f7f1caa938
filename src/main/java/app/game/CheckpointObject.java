/*
 * A checkpoint marker scrolls with the level, detects when it is crossed, and then updates shared
 * level state, sounds and the on-screen message. Construction uses a Spine skeleton when
 * Game.lowQuality is set and a frame grid otherwise, and the same flag splits painting and the
 * crossing test. Each update calls checkPassed first. It then shifts the position by the rider's
 * scroll deltas, raises EntityManager.collisionFlag once the marker is a screen width past the
 * left edge, and re-anchors the label and bounds. The passed flag makes the crossing effects run
 * once per instance.
 */
package app.game;

import app.core.Bitmap2;
import app.core.PlatformService;
import app.core.SpineActor;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import game.BitmapFont;
import game.EntityManager;
import game.FrameAnimation;
import game.GameManager;
import game.GameObject;
import game.Grid;
import game.IntRect;
import game.MathUtil;
import game.Point3;
import game.SpineAction;
import game.TileMap;

public class CheckpointObject extends GameObject {
	public GameScreen owner;
	public boolean passed;
	public CheckpointObject self;
	public BitmapFont labelFont;
	public static final int checkpoint3Id = PlatformService.hashString("checkPoint3");
	public static final int checkpoint3OnId = PlatformService.hashString("checkPoint3_on");
	public boolean lastCheckpoint;
	public Point3 labelPosition;

	public CheckpointObject(int pX, int pY, GameScreen screen) {
		self = this;
		// pY grows by half a tile, or by half a tile plus 10 outside low quality; with a tileSize
		// of 64 that is pY + 32 or pY + 42.
		pY += (Game.lowQuality ? (TileMap.tileSize / 2) : ((TileMap.tileSize / 2) + 10));
		spriteId = 309;
		labelFont = Game.lapFont;
		owner = screen;

		if (Game.lowQuality) {
			animation = new SpineAction(this,
					new SpineActor(this, GameAssets.checkpointAtlas, GameAssets.checkpointSkeleton));
			((SpineAction) animation).setCell(checkpoint3Id, true, -1);
		} else {
			animation = new FrameAnimation(this);
			// Each getFrames call also sets lastCheckpoint, which paint reads to hide the stage
			// label on the final marker.
			getFrames();
			((Grid) animation).setTextures(getFrames(), 450);
		}

		position = new Point3();
		labelPosition = new Point3();
		position.x = pX + (((Grid) animation).getCols() / 2);
		position.y = TileMap.tileSize + pY - (((Grid) animation).getRows() / 2);
		previousPosition = new Point3(6.0f, 6.0f);
		height = 15;
		bounds = new IntRect(this, width, height);
		// This y comes from the bounds built on the line above with height 15, and it replaces the
		// row-based value set earlier.
		position.y = pY + TileMap.tileSize - (bounds.getHeight() / 2);
		bounds.setFromActor(this, width, height);
		zOrder = -10;
	}

	public static void playCheckpointSound(int checkpointNumber) {
		GameplaySounds.playIfIdle(GameConfig.eventCode715);
	}

	@Override
	public boolean onCollide(GameObject other) {
		return false;
	}

	@Override
	public void onCount(int deltaFrames) {
	}

	@Override
	public void onResult(int id, float value, String s) {
	}

	@Override
	public void paint(PolygonSpriteBatch batch) {
		if (Game.lowQuality) {
			SpineActor.render(batch, ((SpineAction) animation).marker.skeleton);
		} else {
			Grid grid = (Grid) animation;
			// Subtracting half the columns and rows draws the current cell with position as its
			// centre.
			Bitmap2.drawAtOffset(batch, grid.cells[grid.rows][grid.cols],
					position.x - (((Grid) animation).getCols() / 2),
					position.y - (((Grid) animation).getRows() / 2));
			if (!lastCheckpoint) {
				// The label is the current stage number, centred on labelPosition by taking off
				// half its width and half the line height.
				String label = "" + LevelSettings.stage;
				labelFont.drawAt(label, batch, labelPosition.x - labelFont.getWidth(label) / 2,
						labelPosition.y - labelFont.getLineHeight() / 2);
			}
		}
	}

	@Override
	public void reset() {
	}

	@Override
	public void update(float deltaFrames) {
		// The crossing test runs before this frame's scroll shift, so it sees the position left by
		// the previous update.
		checkPassed();
		position.x -= Rider.scrollShiftX;
		position.y -= Rider.scrollShiftY;

		// The test is on the right edge: position.x plus half the width must be below minus one
		// screen width.
		if (position.x + (((Grid) animation).getCols() / 2) < -GameManager.screenWidth) {
			EntityManager.collisionFlag = true;
		}

		updateLabelPosition();
		((Grid) animation).reset();
		bounds.setFromActor(this, width, height);
	}

	/**
	 * In low quality the marker fires when it reaches the middle of the visible area; for example,
	 * with visibleArea x 0 and width 800 it fires at position.x <= 400. Otherwise it fires when
	 * the player's x reaches the marker's x.
	 */
	public final void checkPassed() {
		if (Game.lowQuality) {
			if (!passed && position.x <= GameManager.menuManager.visibleArea.x
					+ (GameManager.menuManager.visibleArea.width / 2.0f)) {
				((SpineAction) animation).setCell(checkpoint3OnId, true, -1);
				Checkpoint.checkpointIndex++;
				GameScreen.instance.extraCount++;
				LevelSettings.finished = true;
				owner.player.resetRunTime();
				GameplaySounds.resetAllSounds();
				GameplaySounds.playIfIdle(GameConfig.eventCode708);
				VfxEffect.obtain(VfxEffect.levelClearId,
						MathUtil.centerXOffset(position.x),
						MathUtil.centerYOffset(position.y), false, 1, 0, 1.0f, null, GameScreen.instance.player);
				if (!PlatformService.isPaid()) {
					ParticleField.get().setActive(true);
					ParticleField.get().reset();
				}
				passed = true;
				int timeLeft = (int) (GameScreen.defaultScale.limitFrames() - GameScreen.defaultScale.getElapsedFrames());
				int timeInFrames = (int) FrameTimer.secondsToFrames(timeLeft);
				// Stores the elapsed frame count of GameScreen.defaultScale at the moment of
				// crossing.
				Checkpoint.recordedTime3 = GameScreen.defaultScale.getElapsedFrames();
				if (GameScreen.instance.achievementTracker != null) {
					GameScreen.instance.achievementTracker.flush();
				}
			}
		} else if (!passed && owner.player.position.x >= position.x) {
				// The stage is raised before the test. With speedMultiplier 3, a crossing at stage
				// 3 makes it 4 and finishes the level, while a crossing at stage 2 makes it 3 and
				// only pauses with the combo time shown.
				++LevelSettings.stage;
				if (LevelSettings.stage > LevelSettings.speedMultiplier) {
					GameScreen.instance.extraCount++;
					LevelSettings.finished = true;
					owner.showMessage(MathUtil.formatMinuteSecond(LevelSettings.lives));
					owner.player.resetRunTime();
					GameplaySounds.resetAllSounds();
					owner.hideOverlay();
					GameplaySounds.playIfIdle(GameConfig.eventCode708);
				} else {
					LevelSettings.paused = true;
					owner.showMessage(MathUtil.formatMinuteSecond(LevelSettings.combo));
					owner.player.resetRunTime();
					playCheckpointSound(LevelSettings.stage);
				}
			// Set after either branch, so a later update never repeats the crossing effects.
			passed = true;
		}
	}

	public final Bitmap2[] getFrames() {
		// The endpoint textures are chosen only when the stage already equals speedMultiplier at
		// the time of the call.
		if (LevelSettings.stage == LevelSettings.speedMultiplier) {
			lastCheckpoint = true;
			return GameAssets.endpointTextures;
		}
		lastCheckpoint = false;
		return GameAssets.lapTextures;
	}

	public final void updateLabelPosition() {
		// The label sits 20 units left of the right edge and 23 units below the top-centre y.
		labelPosition.x = position.x + (((Grid) animation).getCols() / 2) - 20.0f;
		labelPosition.y = position.y - (((Grid) animation).getRows() / 2) + 23.0f;
	}
}
