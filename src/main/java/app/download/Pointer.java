/*
 * One shared instance holding a target bitmap and its origin point.
 */
package app.download;

public class Pointer
{
	//only instance
	public static Pointer instance = new Pointer();
	
	public Bitmap2 target;
	
	public float originX;
	public float originY;
}
