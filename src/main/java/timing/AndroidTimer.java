package timing;

/**
 * Frame clock of the in-house SDK: AppHub.update calls reset() at the end of each update, and
 * frameMillis() tells how long the last update-to-update interval was.
 */
public class AndroidTimer
{
	public static long lastReset = -1;
	public static long lastFrameMillis;

	public static void reset()
	{
		long now = System.currentTimeMillis();
		if (lastReset >= 0)
			lastFrameMillis = now - lastReset;
		lastReset = now;
	}

	public static long frameMillis()
	{
		return lastFrameMillis;
	}
}
