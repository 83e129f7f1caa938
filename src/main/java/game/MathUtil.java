/*
 * Static helpers for arrays, search, strings, time text, screen offsets and degree trigonometry.
 * Sine, cosine and tangent come from tables built once at class load for whole degrees 0 to 90,
 * and sinDegrees and cosDegrees fold other angles into that range. internName and logState share
 * the parallel keys and names arrays.
 */
package game;

import app.game.FrameTimer;
import app.core.KeyValueStore;
import app.core.Log2;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.SpineActor;
import app.core.SpriteFrame;
import com.esotericsoftware.spine.attachments.Attachment;

public abstract class MathUtil {
	public static float[] sinTable;
	public static float[] cosTable;
	public static float[] tanTable;
	
	public static int[] keys;
	public static String[] names;
	 
	static {
		// Index i holds the value at i degrees, so 91 entries cover 0 through 90 inclusive.
		sinTable = new float[91];
		cosTable = new float[91];
		tanTable = new float[91];
		keys = new int[0];
		names = new String[0];
		for(int i = 0; i <= 90; ++i) {
			sinTable[i] = (float)Math.sin(Math.PI * (double)i / 180.0);
			cosTable[i] = (float)Math.cos(Math.PI * (double)i / 180.0);
			tanTable[i] = (float)Math.tan(Math.PI * (double)i / 180.0);
		}
	}
	
	/**
	 * Cuts a at each literal occurrence of b, keeping empty pieces: "a,,b" on "," gives "a", "",
	 * "b", and "a," gives "a" and "". Text without b comes back as one element.
	 */
	public static String[] split(String a, String b) {
		ObjectList temp = new ObjectList();
		int start = 0;
		while(true) {
			int currentStart = start;
			boolean run = true;
			while(run) {
				int char1 = a.indexOf(b, currentStart);
				if(char1 != -1) break;
				String value = a.substring(start, a.length());
				temp.add(value);	
				run = false;
			}
			int texter = a.indexOf(b, start);
			if(texter == -1) break;
			String value = a.substring(start, texter);
			temp.add(value);	
			a = a.substring(texter+b.length());	
			start = 0;
		}
		String[] results = new String[temp.size()];
		for(int i=0;i<temp.size();i++) {
			results[i] = (String)temp.get(i);
		}
		return results;
	}
	
	/**
	 * Copies a into a new array b slots longer whose new slots hold 0 or null; the other grow
	 * methods follow the same pattern.
	 */
	public static int[] growIntArray(int[] a, int b) {
		int[] c = new int[a.length + b];
		System.arraycopy(a, 0, c, 0, a.length);
		return c;
	}
	
	public static Object[] growArray(Object[] a, int b) {
		Object[] c = new Object[a.length + b];
		System.arraycopy(a, 0, c, 0, a.length);
		return c;
	}
	
	public static String[] growStringArray(String[] a, int b) {
		String[] c = new String[a.length + b];
		System.arraycopy(a, 0, c, 0, a.length);
		return c;
	}
	
	public static int[][] growIntArray2D(int[][] a, int b) {
		int[][] c = new int[a.length + b][];
		System.arraycopy(a, 0, c, 0, a.length);
		return c;
	}
	
	public static SpriteFrame[][] growFrameArray(SpriteFrame[][] a, int b) {
		SpriteFrame[][] c = new SpriteFrame[a.length + b][];
		System.arraycopy(a, 0, c, 0, a.length);
		return c;
	}
	
	public static KeyValueStore splitToList(String a, String b) {
		// String.split treats b as a regular expression, and each piece is stored with the value
		// 1.
		String[] array = a.split(b);
		KeyValueStore list = new KeyValueStore();
		for(int i = 0; i < array.length; ++i) {
			list.put(array[i], 1);
		}
		return list;
	}
	
	/**
	 * Maps any angle into 0 up to but not including 360: 725 becomes 5, -30 becomes 330, and -360
	 * first becomes 360, which is then turned into 0.
	 */
	public static float normalizeAngle(float angle) {
		if(angle >= 360.0f) {
			angle -= (int)(angle / 360.0f) * 360;
		}
		if(angle < 0.0f) {
			angle += (int)(-angle / 360.0f + 1.0f) * 360;
			if(angle == 360.0f) {
				angle = 0.0f;
			}
		}
		return angle;
	}
	
	public static int indexOf(int[] a, int b) {
		for(int i = 0; i < a.length; ++i) {
			if(a[i] == b) return i;
		}
		return -1;
	}
	
	public static String formatCompact(int a) {
		// Truncates rather than rounds: 15500 gives "15K" and 2500000 gives "2M"; values below
		// 10000, negatives included, are printed whole.
		if(a < 10000) return "" + a;
		if(a < 1000000) return (a/1000) + "K"; 
		if(a < 1000000000) return (a/1000000) + "M"; 
		return (a/1000000000) + "B"; 
	}
	
	/**
	 * Steps a toward b by speed without passing it: from 0.9 toward 1 with speed 0.3 the sum 1.2
	 * is cut back to 1.
	 */
	public static float moveTowards(float a, float b, float speed) {
		if(a == b) return a;
		int direction = 1;
		if(b < a) direction = -1;
		a += (speed * direction);
		if(direction == 1 && a >= b) return b;
		if(direction == -1 && a <= b) return b;
		return a;
	}
	
	public static float clamp(float a, float b, float c) {
		if(a <= b) return b; 
		if(a >= c) return c; 
		return a;
	}
	
	/**
	 * Binary search that needs a sorted in ascending order; returns -1 when b is absent.
	 */
	public static int indexOfSorted(int[] a, int b) {
		if(a.length == 0) return -1;
		int start = 0;
		int end = a.length - 1;
		while(start <= end) {
			int mid = (start + end) / 2;
			if(b > a[mid]) {
				start = mid + 1;
			} else if(b < a[mid]) {
				end = mid - 1;
			} else {
				return mid;
			}
		}
		return -1;
	}
	
	/**
	 * Binary search over an ascending array for the value closest to b: for [0, 1, 2] and 1.4, mid
	 * 1 moves start to 2, and since 0.6 is not under 0.4 it returns 1. An empty array yields -1.
	 */
	public static int nearestIndex(float[] a, float b) {
		int start = 0;
		int len = a.length - 1;
		while(start <= len) {
			int mid = (start + len) / 2;
			if(b == a[mid]) {
				return mid;
			} 
			if(b > a[mid]) {
				start = mid + 1;
				if(start == a.length) return mid;
				if(b < a[start]) {
					if(a[start] - b < b - a[mid]) {
						return start;
					} 
					return mid;
				} 
				continue;
			}
			if(b < a[mid]) {
				len = mid - 1;
				if(len < 0) return mid;
				if(b > a[len]) {
					if(b - a[len] < a[mid] - b) {
						return len;
					} 
					return mid;
				} 
				continue;
			}
		}
		return -1;
	}
	
	/**
	 * Every call appends, so interning a name twice stores two entries; logState reports the first
	 * match.
	 */
	public static int internName(String a) {
		int hashCode = PlatformService.hashString(a);
		names = growStringArray(names, 1);
		names[names.length-1] = a;
		keys = growIntArray(keys, 1);
		keys[keys.length-1] = hashCode;
		return hashCode;
	}
	
	public static float lerp(float a, float b, float c) {
		return a + c * (b - a);
	}
	
	/**
	 * Accepts "5", "3-7" or "10-max", giving [5, 5], [3, 7] and [10, Integer.MAX_VALUE].
	 */
	public static int[] parseRange(String text) {
		int[] range = new int[2];
		if(text.contains("max")) {
			text = text.replace("max", "2147483647");
		}
		if(text.contains("-")) {
			String[] split = text.split("-");
			range[0] = Integer.parseInt(split[0].trim());
			range[1] = Integer.parseInt(split[1].trim());
		} else {
			range[0] = range[1] = Integer.parseInt(text.trim());
		}
		return range;
	}
	
	/**
	 * Truncates the angle to a whole degree and uses cos(θ) = -sin(θ - 90) above 90; each hop
	 * subtracts 90, so at most three hops reach the table.
	 */
	public static float cosDegrees(float angle) {
		angle = normalizeAngle(angle);
		if(angle > 90.0f) {
			return -sinDegrees(angle - 90.0f);
		}
		return cosTable[(int)angle];
	}
	
	/**
	 * Returns the whole degree from 0 to 90 whose tabulated tangent is nearest the given value.
	 */
	public static int tanIndex(float angle) {
		return nearestIndex(tanTable, angle);
	}
	
	
	
	/**
	 * Uses sin(θ) = cos(θ - 90) above 90, so sinDegrees(200) goes through cosDegrees(110) to
	 * -sinTable[20].
	 */
	public static float sinDegrees(float angle) {
		angle = normalizeAngle(angle);
		if(angle > 90.0f) {
			return cosDegrees(angle - 90.0f);
		}
		return sinTable[(int)angle];
	}
	
	public static float sinDegreesExact(float angle) {
		return (float)Math.sin(Math.toRadians(angle));
	}
	
	//returns seconds as a string
	public static String formatSeconds(float time) {
		// Keeps the seconds within the minute, zero-padded to two digits: 75.8 gives "15" and 5
		// gives "05".
		int seconds = (int)(time % 60.0f);
		return seconds / 10 == 0 ? "0" + seconds : "" + seconds;
	}
	
	public static String minutesString(int time) {
		return "" + time/60;
	}
	
	//returns seconds as a string
	public static String secondsString(int time) {
		int seconds = time % 60;
		return seconds / 10 == 0 ? "0" + seconds : "" + seconds;
	}
	
	//returns the time as minutes:seconds
	public static String formatMinuteSecond(int time) {
		return minutesString(time) + ":" + secondsString(time);
	}
	
	public static String formatHourMinuteSecond(float gameTime) {
		int time = (int)FrameTimer.secondsToFrames(gameTime);
		return minutesString(time) + ":" + secondsString(time) + ":" + formatSeconds(gameTime);
	}
	
	public static boolean containsShort(final short[] ss, final short s) {
		for (short i = 0; i < ss.length; ++i) {
			if (ss[i] == s) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean binarySearchShorts(final short[] ss, final int key) {
		if (ss.length == 0) {
			return false;
		}
		int low = 0;
		int high = ss.length - 1;
		while (low <= high) {
			final int mid = (low + high) / 2;
			// Needs ss sorted ascending; reaching the middle branch means key equals ss[mid].
			if (key > ss[mid]) {
				low = mid + 1;
			}
			else if (key >= ss[mid]) {
				return true;
			}
			else {
				high = mid - 1;
			}
		}
		return false;
	}
	
	
	//maps an x coordinate of the virtual canvas to the
	//real canvas, relative to the screen center
	public static float centerXOffset(float screenXOffset) {
		//calculate the horizontal center of the 
		//shown area of the virtual canvas
		GameCamera menu = GameManager.menuManager;
		float left = (float)(menu.visibleArea.x + menu.visibleArea.width / 2.0f);
		//calculate the center offset in the real canvas
		float zoom = menu.getZoom();
		// With a visible area starting at x 100 and 200 wide, the center is 200; offset 250 at
		// zoom 2 on an 800-wide screen maps to 100 + 400 = 500.
		float centerOffsetX = ((screenXOffset - left) * zoom) + GameManager.screenWidth / 2;
		return centerOffsetX;
	}
	
	public static float centerYOffset(float screenYOffset) {
		//calculate the vertical center of the 
		//shown area of the virtual canvas
		GameCamera menu = GameManager.menuManager;
		float top = (float)(menu.visibleArea.y + menu.visibleArea.height / 2.0f);
		//calculate the center offset in the real canvas
		float zoom = menu.getZoom();
		float centerOffsetY = ((screenYOffset - top) * zoom) + GameManager.screenHeight / 2;
		return centerOffsetY;
	}
	
	public static float rotateX(float x1, float y1, float x2, float y2, float angle, float xScale, float yScale) {
		// Rotates the scaled offset of (x2, y2) from (x1, y1) by angle using the table
		// trigonometry; at angle 0 this is x1 + (x2 - x1) * xScale.
		float newX = x1 + (x2 - x1) * xScale * cosDegrees(angle) + (y2 - y1) * yScale * sinDegrees(angle);
		return newX;
	}
	
	public static float rotateY(float x1, float y1, float x2, float y2, float angle, float xScale, float yScale) {
		float newY = y1 - (x2 - x1) * xScale * sinDegrees(angle) + (y2 - y1) * yScale * cosDegrees(angle);
		return newY;
	}
	
	public static String attachmentNameAt(float x, float y, SpineActor actor) {
		// The cheap bounding-box test runs first, and the attachment lookup only for points inside
		// it; null means no hit.
		if(actor.bounds.aabbContainsPoint(x, y)) {
			Attachment attachment = actor.bounds.containsPoint(x, y);
			if(attachment == null) {
				return null;
			}
			return attachment.getName();
		}
		return null;
	}
	
	public static void logState(int currentState) {
		int index = indexOf(keys, currentState);
		if (index != -1) {
			Log2.printRaw("currentState: " + keys[index] + ": " + names[index]);
		}
		else {
			Log2.printRaw("hash code not found");
		}
	}

	
}
