/*
 * RGBA colour holding each channel in a short, with named constants in the 0 to 255 range. The
 * constructor casts each int argument to short without clamping.
 */
package game;

public class Color2 {

	public short red;
	public short green;
	public short blue;
	public short alpha;
	public static final Color2 WHITE = new Color2(255, 255, 255, 255);
	public static final Color2 RED = new Color2(255, 0, 0, 255);
	public static final Color2 BLUE = new Color2(0, 0, 255, 255);
	public static final Color2 YELLOW = new Color2(255, 255, 0, 255);
	public static final Color2 DARK_SLATE_GRAY = new Color2(47, 79, 79, 255);
	public static final Color2 MAROON = new Color2(128, 0, 0, 255);
	public static final Color2 GREEN = new Color2(0, 255, 0, 255);
	public static final Color2 BLACK = new Color2(0, 0, 0, 255);

	public Color2(int r, int g, int b, int a) {
		this.red = (short) r;
		this.green = (short) g;
		this.blue = (short) b;
		this.alpha = (short) a;
	}
}
