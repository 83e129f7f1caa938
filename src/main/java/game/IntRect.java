/*
 * Integer box around a GameObject: width and height come from its animation's getCols and getRows,
 * centred on its position and then shrunk by inset. Fields stay -1 until set.
 */
package game;

public class IntRect {
	public int top = -1;
	public int bottom = -1;
	public int right = -1;
	public int left = -1;

	public IntRect(GameObject obj, int x, int y) {
		setFromActor(obj, x, y);
	}

	public void setFromActor(GameObject obj, int x, int y) {

		int width = obj.animation.getCols();
		int halfWidth = width / 2;
		int height = obj.animation.getRows();
		int halfHeight = height / 2;
		// Halves use integer division, so an odd size loses one: 5 columns give a box 4 wide.
		int left = (int) obj.position.x - halfWidth;
		int right = (int) obj.position.x + halfWidth;
		int bottom = (int) obj.position.y - halfHeight;
		int top = (int) obj.position.y + halfHeight;
		this.set(left, right, bottom, top);
		this.inset(x, y);
	}

	public int getHeight() {
		return this.top - this.bottom;
	}

	public int getWidth() {
		return this.right - this.left;
	}

	public void set(int left, int right, int bottom, int top) {
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
	}

	// Shrinks the rectangle by the given percentages of its width and height.
	public void inset(int percentX, int percentY) {
		int right = this.right;
		int left = this.left;
		int top = this.top;
		int bottom = this.bottom;
		// Example: width 100 and percentX 20 give delta 10, moving each side in by 10 to leave 80;
		// negative percentages widen the box.
		int delta = (right - left) * percentX / 2 / 100;
		this.left = left + delta;
		this.right = right - delta;
		delta = (top - bottom) * percentY / 2 / 100;
		this.bottom = bottom + delta;
		this.top = top - delta;
	}

	@Override
	public String toString() {
		return "Rect: " + this.left + "," + this.right + "," + this.bottom + "," + this.top;
	}
}
