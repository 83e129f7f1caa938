/*
 * A static scenery piece drawn from the dirt textures, placed by a tile value and scrolled with
 * the rider each frame. The tile value picks a layer and a starting y shift. paint applies a
 * per-layer y offset for the draw only and removes it afterwards.
 */
package app.game;

import app.core.Bitmap2;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import game.EntityManager;
import game.FrameAnimation;
import game.GameManager;
import game.GameObject;
import game.Grid;
import game.IntRect;
import game.Point3;
import game.TileMap;

public class PlayerObject extends GameObject {
	public int offsetY;
	public GameScreen owner;

	public PlayerObject(int x, int y, GameScreen screen, int gridValue) {
		spriteId = 316;
		owner = screen;
		position = new Point3(x, y);
		previousPosition = new Point3();
		// The lane shift runs before the half-size centring below, so both shifts add to the tile
		// y.
		applyLaneOffset(gridValue);

		animation = new FrameAnimation(this);
		((Grid) animation).setTextures(GameAssets.dirtTextures, 1000);

		position.x += (((Grid) animation).getCols() / 2);
		position.y += (((Grid) animation).getRows() / 2);

		bounds = new IntRect(this, width, height);
		bounds.setFromActor(this, width, height);
		zOrder = -10;
	}

	@Override
	public void onCount(int deltaFrames) {
	}

	@Override
	public void onResult(int id, float value, String s) {
	}

	@Override
	public boolean onCollide(GameObject other) {
		return false;
	}

	@Override
	public void paint(PolygonSpriteBatch batch) {
		// The offset is added for the draw and then taken off again, so position is unchanged
		// between frames; on layer 2, for example, the sprite draws 50 units lower in y and then
		// returns.
		moveVertically(1);
		Grid g = (Grid) animation;
		Bitmap2.drawAtOffset(batch, g.cells[g.rows][g.cols], position.x - (g.getCols() / 2), position.y - (g.getRows() / 2));
		moveVertically(-1);
	}

	@Override
	public void update(float deltaFrames) {
		position.x -= Rider.scrollShiftX;
		position.y -= Rider.scrollShiftY;
		checkOffScreen();
		((Grid) animation).reset();
		bounds.setFromActor(this, width, height);
	}

	@Override
	public void reset() {
	}

	public final void moveVertically(int direction) {
		updateOffset();
		position.y += (offsetY * direction);
	}

	public final void checkOffScreen() {
		// The object is flagged once it is more than a screen width past the left edge, or on any
		// frame where EntityManager.needsSort is set.
		if (position.x < -GameManager.screenWidth || ((EntityManager.needsSort))) {
			EntityManager.collisionFlag = true;
		}
	}

	/**
	 * The tile is tested as ridge, valley, gate, then stripe, and the first match wins; with no
	 * match, layer and y stay as they were.
	 */
	public final void applyLaneOffset(int gridValue) {
		if (Tile.isRidgeId(gridValue)) {
			layer = 1;
			position.y += (2 * TileMap.tileSize);
		} else if (Tile.isValleyId(gridValue)) {
			layer = 2;
			position.y += TileMap.tileSize;
		} else if (Tile.isGateId(gridValue)) {
			layer = 3;
		} else if (Tile.isStripeId(gridValue)) {
			layer = 4;
			position.y -= TileMap.tileSize;
		}
	}

	/**
	 * A layer outside 1 to 4 leaves offsetY at its last value, which is 0 if it was never set.
	 */
	public final void updateOffset() {
		if (layer == 1) {
			offsetY = -93;
		} else if (layer == 2) {
			offsetY = -50;
		} else if (layer == 3) {
			offsetY = -5;
		} else if (layer == 4) {
			offsetY = 35;
		}
	}
}
