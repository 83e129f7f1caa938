/*
 * Prints console messages tagged by a single-bit classification, passing them only when the bit is
 * set in the static logMask. logException frames an exception in ERROR lines and then prints its
 * stack trace, which is printed even when ERROR is masked off.
 */
package app.core;

/*
 * Console logger. Messages are printed only when their classification bit
 * is set in the log mask.
 */
public class Log2 {
	public static final short ERROR = 1 << 2;// 4

	// classifications
	public static final short INFO = 1;
	public static final short WARNING = 1 << 1;

	public static final short GAME = 1 << 3;
	public static final short USER_B = 1 << 4;
	public static final short USER_C = 1 << 5;
	public static final short USER_D = 1 << 6;
	public static final short AD_MANAGER = 1 << 7;

	/**
	 * All eight classification bits are set (255), so every classification prints until the mask
	 * is changed.
	 */
	public static short logMask = 0b11111111;

	/**
	 * Matches only the exact single-bit constants; any other value, including combined bits,
	 * returns null, which log prints as "null".
	 */
	public static String getPrefixFromClassification(short l) {
		switch (l) {

			case Log2.ERROR:
				return "[ERROR] ";

			case Log2.INFO:
				return "[INFO] ";

			case Log2.WARNING:
				return "[WARNING] ";
			case Log2.GAME:
				return "[GAME] ";
			case Log2.USER_B:
				return "[USER_B] ";
			case Log2.USER_C:
				return "[USER_C] ";
			case Log2.USER_D:
				return "[USER_D] ";
			case Log2.AD_MANAGER:
				return "[AD_MANAGER] ";

		}
		return null;
	}

	public static void resetMask() {
		Log2.logMask = 0b11111111;
	}

	public static void printRaw(String message) {
		System.out.println("msg:JORDAN: " + "  " + message);
	}

	public static void log(String m, short l) {
		// A value with several bits passes if any one of them is set in the mask.
		if ((Log2.logMask & l) != 0) {// we can log
			System.out.println( Log2.getPrefixFromClassification(l) + m);
		}
	}

	public static void logException(String TAG, Exception e) {
		log("=========================Exception==============================", Log2.ERROR);
		log("TAG:\t" + TAG, Log2.ERROR);
		log("EXCEPTION:\t" + e, Log2.ERROR);
		log("STACK_TRACE:\t", Log2.ERROR);
		e.printStackTrace();
		log("====================================================================", Log2.ERROR);
	}

	public static boolean enabled;

}
