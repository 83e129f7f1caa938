/*
 * Converts millisecond counts to days and seconds and formats durations as short text.
 */
package game;

public abstract class TimeFormat {
	public static int toDays(long timeMillis) {
		int k = (int)(timeMillis / 1000L);
		k /= 3600;
		k /= 24;
		return k == 0 ? 0 : k;
	}
	
	public static float toSeconds(long timeMillis) {
		return timeMillis/1000f;
	}
	
	public static String formatDuration(long timeMillis) {
		// Whole seconds split into hours, minutes and seconds: 3725000 ms gives 1, 2 and 5, shown
		// as "1h:2m" since seconds are dropped once hours appear.
		int seconds = (int)(timeMillis / 1000L);
		int hours = seconds / 3600;
		int subHours = hours * 3600;
		int minutes = (seconds - subHours) / 60;
		int second = seconds - (subHours + (minutes * 60));
		if(hours == 0) {
			if(minutes == 0) {
				if(second == 0) return "Instant";
				else return second + "s";
			} else {
				return minutes + "m:" + second + "s" ;
			}
		} else {
			return hours + "h:" + minutes + "m";
		}
	}
	
	public static String formatMinutesSeconds(int timeSeconds) {
		// Negative input yields null; 65 gives "01:05".
		if(timeSeconds < 0) return null;
		int seconds = timeSeconds % 60;
		int minutes = timeSeconds / 60;
		String min = minutes < 10 ? "0" + minutes : "" + minutes;
		String sec = seconds < 10 ? "0" + seconds : "" + seconds;
		return min + ":" + sec;
	}
}
