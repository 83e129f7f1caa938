package app.game;

/**
 * Counts frames at a fixed 60 per second. Limits are given in seconds and stored as frames.
 */
public class FrameTimer {
	public int elapsedFrames;
	public boolean running;
	public float limitFrames;

	public FrameTimer(float seconds) {
		limitFrames = seconds * 60.0f;
	}

	/**
	 * Divides by 60, so 120 gives 2.0.
	 */
	public static float secondsToFrames(float f) {
		return (f / 60.0f);
	}

	public void start() {
		running = true;
		clearElapsed();
	}

	public void stop() {
		running = false;
		clearElapsed();
	}

	public float elapsedSeconds() {
		return elapsedFrames / 60.0f;
	}

	public float limitFrames() {
		return limitFrames;
	}

	public int getElapsedFrames() {
		return elapsedFrames;
	}

	public final void setLimit(float seconds) {
		limitFrames = seconds * 60.0f;
		clearElapsed();
	}

	public boolean isRunning() {
		return running;
	}

	public void reset(float seconds) {
		setLimit(seconds);
	}

	public final void clearElapsed() {
		elapsedFrames = 0;
	}

	/**
	 * Fires once elapsed exceeds the limit, then restarts the count. A 2-second limit (120 frames)
	 * fires on tick 121, and again every 121 ticks. A stopped timer never counts.
	 */
	public boolean tick() {
		if (running) {
			++elapsedFrames;
			if (elapsedFrames > limitFrames) {
				clearElapsed();
				return true;
			}
		}
		return false;
	}

	/** Same as tick(); the rider's timers call it once per frame. */
	public boolean update() {
		return tick();
	}

	/** Same as setLimit(seconds). */
	public final void setDuration(float seconds) {
		setLimit(seconds);
	}

	/** Elapsed time in seconds. */
	public float getElapsed() {
		return elapsedSeconds();
	}

	/** The limit in seconds. */
	public float getTotal() {
		return limitFrames / 60.0f;
	}

	/** The limit in frames. */
	public float getLimit() {
		return limitFrames;
	}

	/** Elapsed frames. */
	public int getTime() {
		return elapsedFrames;
	}

	/** Moves the limit on by the given seconds, keeping the elapsed count. */
	public void addTime(float seconds) {
		limitFrames += seconds * 60.0f;
	}

	/** Runs on from the current count (a stopped clock resumes). */
	public void restart() {
		running = true;
	}

	/** True once the elapsed frames have reached the limit. */
	public boolean isExpired() {
		return elapsedFrames >= limitFrames;
	}

	/** Counts one frame without firing or wrapping: the level clock. */
	public void advance() {
		if (running) {
			++elapsedFrames;
		}
	}

	/** Number of checkpoints passed since the clock was last started. */
	public int checkpointsPassed;

	/** A checkpoint was passed: the clock (re)starts from the limit recordTime has just set. */
	public void onCheckpoint() {
		checkpointsPassed++;
		running = true;
	}
}
