package app.download;

/**
 * An axis-aligned rectangle given by its left, top, bottom and right edges (y grows downwards).
 */
public class Screen3
{
	public float left;
	public float top;
	public float bottom;
	public float right;

	public Screen3(float left, float top, float bottom, float right)
	{
		this.left = left;
		this.top = top;
		this.bottom = bottom;
		this.right = right;
	}

	/** Moves the right edge (the selection range's width). */
	public void setRange(float right) { this.right = right; }

	public float getLeft() { return left; }
	public float getTop() { return top; }
	public float getBottom() { return bottom; }
	public float getRight() { return right; }
	public float getWidth() { return right - left; }
	public float getHeight() { return bottom - top; }

	public boolean contains(float x, float y)
	{
		return x >= left && x <= right && y >= top && y <= bottom;
	}
}
