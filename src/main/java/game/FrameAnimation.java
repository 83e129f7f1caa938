/*
 * Plays rows of sprite frames: rows picks the animation and cols the frame within it. setTextures
 * and setCellArray append an animation with per-frame delays, setCell selects one with a play
 * count held in size, and reset advances cols on wall-clock time.
 */
package game;

import app.core.Bitmap2;
import app.core.SpriteFrame;

public class FrameAnimation extends Grid {
	public int[][] frameDurations;
	public long lastFrameTime = System.currentTimeMillis();
	
	public FrameAnimation(GameObject owner) {
		this.cells = new SpriteFrame[1][];
		this.frameDurations = new int[1][];
		this.size = -1;
		this.owner = owner;
	}
	
	@Override
	public void setTextures(Bitmap2[] textures,int frameDelay) {
		// The first slot starts null, so the first call fills it and later calls grow cells and
		// frameDurations together by one, keeping them parallel.
		if(cells[cells.length-1] != null) {
			cells = MathUtil.growFrameArray(cells, 1);
			frameDurations = (int[][])MathUtil.growIntArray2D(frameDurations, 1);
		}
		cells[cells.length-1] = createFrames(textures);
		int[] temp = new int[textures.length];
		for(int i=0;i<textures.length;i++) {
			// Integer division spreads the total delay evenly, so 500 ms over 4 textures gives 125
			// ms each.
			temp[i] = frameDelay/textures.length; 
		}
		frameDurations[frameDurations.length-1] = temp;
	}	
	
	@Override
	public void setCellArray(SpriteFrame[] cellArray, int frameDelay) {
		if(cells[cells.length-1] != null) {
			cells = MathUtil.growFrameArray(cells, 1);
			frameDurations = (int[][])MathUtil.growIntArray2D(frameDurations, 1);
		}
		cells[cells.length-1] = cellArray;
		int[] temp = new int[cellArray.length];
		for(int i=0;i<cellArray.length;i++) {
			temp[i] = frameDelay/cellArray.length; 
		}
		frameDurations[frameDurations.length-1] = temp;
	}	

	@Override
	public int getRows() {
		return cells[rows][cols].frameHeight;
	}
	
	@Override
	public int getCols() {
		return cells[rows][cols].frameWidth;
	}
	
	@Override
	public void setCell(int index, boolean reset, int times) {
		if(rows == index && reset || rows != index) {
			cols = 0;
			size = times;
			lastFrameTime = System.currentTimeMillis();
		}
		rows = index;
	}
	
	
	@Override
	public void reset() {
		long currentTime = System.currentTimeMillis();
		// A delay of -1 holds the current frame indefinitely.
		if(frameDurations[rows][cols] == -1) return;
		if(currentTime - lastFrameTime > frameDurations[rows][cols]) {
			cols++;
			lastFrameTime = currentTime;
			if(cols >= cells[rows].length) {
				// Each completed pass decrements size; with times 2 the first pass wraps to frame
				// 0 and the second holds the last frame and calls owner.onCount with the animation
				// index. A negative count never reaches 0, so it loops.
				size--;
				if(size == 0 && size > -1) {
					size = 1;
					cols = (cells[rows].length - 1);
					owner.onCount(rows);
				} else {
					cols = 0;
				}
			}
		}
	}
	
	public final SpriteFrame[] createFrames(Bitmap2[] textures) {
		SpriteFrame[] frames = new SpriteFrame[textures.length];
		for (int i = 0; i < textures.length; i++) {
			SpriteFrame frame = new SpriteFrame();
			frames[i] = frame;
			frame.region = textures[i];
			frame.frameX = 0;
			frame.frameY = 0;
			frame.frameWidth = textures[i].getWidth();
			frame.frameHeight = textures[i].getHeight();
		}
		return frames;
	}
}
