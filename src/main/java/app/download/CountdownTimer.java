package app.download;

/**
 * Simple frame-based timer that counts up to the duration
 * defined in the constructor
 *
 */
public class CountdownTimer {

    /**
     * duration and elapsed count frames. setDuration multiplies seconds by 60, so 2.5 seconds
     * gives 150 frames.
     */
    public float duration;
    public float elapsed;
    public boolean running;
    public boolean paused;
    public boolean autoReset;
    public boolean started = false;

    /**
     * constructs a timer with the given time
     *
     * @param time initial time
     */
    public CountdownTimer(float time) {
        setDuration(time);
        setAutoReset(true);
    }

    public void resume() {
        // A timer set with time -1 stores -60 here, and resume leaves it untouched.
        if (this.duration == -1 * 60f) return;

        start(false);
    }


    /**
     * When elapsedDuration is true, elapsed starts at the whole-number duration, so the next
     * positive advance already passes it and returns true.
     */
    public void start(boolean elapsedDuration) {
        running = true;
        reset();
        if (elapsedDuration)
            elapsed = (int) duration;
    }

    public void stop() {
        running = false;
        reset();
    }

    public float getDurationSeconds() {
        return duration / 60f;
    }

    public final void setDuration(float time) {
        this.duration = time * 60f;
        reset();
    }

    public boolean isRunning() {
        return running;
    }


    /**
     * @param time sets a new Time for the counter
     */
    public void setTime(float time) {
        setDuration(time);
    }

    public final void reset() {
        elapsed = 0;
    }

    /**
     * @param autoReset whether the counter should be reset when the time elapses
     */
    public void setAutoReset(boolean autoReset) {
        this.autoReset = autoReset;
    }

    /**
     * Update this counter by step
     *
     * @return {@code true} if the elapsed count passed the duration
     */
    public boolean step() {
        return advance(1);
    }

    public boolean advance(float step) {
        if (!running || paused)
            return false;

        elapsed = elapsed + step;
        // The test is strictly greater. With duration 150 and step 1, the 151st step is the first
        // to return true.
        if (elapsed > duration) {
            // Without autoReset, elapsed keeps growing and every later call returns true.
            if (autoReset)
                reset();
            return true;
        }
        return false;
    }

}
