package app.download;

import java.util.ArrayList;

/**
 * Small math and string helpers of the in-house SDK.
 */
public class BoundsMath
{
	/** Splits on a literal separator, keeping empty parts. */
	public static String[] split(String s, String separator)
	{
		ArrayList<String> parts = new ArrayList<String>();
		int from = 0;
		int idx;
		while ((idx = s.indexOf(separator, from)) >= 0)
		{
			parts.add(s.substring(from, idx));
			from = idx + separator.length();
		}
		parts.add(s.substring(from));
		return parts.toArray(new String[0]);
	}

	/** Splits on a literal separator and trims each part. */
	public static String[] splitBy(String s, String separator)
	{
		String[] parts = split(s, separator);
		for (int i = 0; i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}

	/**
	 * "name[a,b,c]" gives {"a","b","c"} (variations of a base name); a name without brackets
	 * gives {""}.
	 */
	public static String[] splitVariations(String baseName)
	{
		int open = baseName.indexOf('[');
		int close = baseName.lastIndexOf(']');
		if (open < 0 || close < open)
			return new String[]{""};
		return splitBy(baseName.substring(open + 1, close), ",");
	}

	/** A copy of arr that is by longer. */
	public static int[] extend(int[] arr, int by)
	{
		int[] out = new int[(arr == null ? 0 : arr.length) + by];
		if (arr != null)
			System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	public static <T> T[] extend(T[] arr, int by)
	{
		return java.util.Arrays.copyOf(arr, arr.length + by);
	}

	public static boolean[] extend(boolean[] arr, int by)
	{
		boolean[] out = new boolean[(arr == null ? 0 : arr.length) + by];
		if (arr != null)
			System.arraycopy(arr, 0, out, 0, arr.length);
		return out;
	}

	public static int randomIndex(int length)
	{
		return BuildFlags.randomIndex(length);
	}

	/** value limited to [min, max]. */
	public static float clamp(float min, float max, float value)
	{
		return value < min ? min : (value > max ? max : value);
	}

	/** x of point (x, y) rotated by rotation degrees and scaled, then moved by (originX, originY). */
	public static float transformX(float originX, float originY, float x, float y, float rotation, float scaleX, float scaleY)
	{
		double r = Math.toRadians(rotation);
		return (float) (originX + x * scaleX * Math.cos(r) - y * scaleY * Math.sin(r));
	}

	public static float transformY(float originX, float originY, float x, float y, float rotation, float scaleX, float scaleY)
	{
		double r = Math.toRadians(rotation);
		return (float) (originY + x * scaleX * Math.sin(r) + y * scaleY * Math.cos(r));
	}

	public static float distance(float x1, float y1, float x2, float y2)
	{
		float dx = x2 - x1, dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float distanceBetween(Palette a, Palette b)
	{
		return distance(a.x, a.y, b.x, b.y);
	}

	/** sin of angle (radians), in [-1, 1]. */
	public static float oscillate(float angle)
	{
		return (float) Math.sin(angle);
	}

	public static float lerp(float from, float to, float t)
	{
		return from + (to - from) * t;
	}
}
