/*
 * Holds an offset and a region, with one shared instance created at class load.
 */
package game;

import app.core.Bitmap2;

public class Placement {
	public float offsetX;
	public float offsetY;
	public static Placement instance;
	public Bitmap2 region;
	static {
		Placement.instance = new Placement();
	}
}
