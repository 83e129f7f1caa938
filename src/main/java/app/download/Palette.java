package app.download;

/**
 * A 2D offset (x, y) used for draw offsets and text alignment.
 */
public class Palette
{
	public static final Palette ZERO = new Palette();
	public static final Palette DEFAULT = ZERO;
	/** Offset for debug labels: none. */
	public static final Palette labelAlign = new Palette();

	public float x;
	public float y;

	public Palette()
	{
	}

	public Palette(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Palette set(float x, float y)
	{
		this.x = x;
		this.y = y;
		return this;
	}
}
