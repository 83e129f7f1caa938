/*
 * Counts update calls as ticks at 60 per second and reports each time the configured duration has
 * passed, then restarts the count.
 */
package game;

public class CountdownTimer {
	public int ticks;
	public float durationTicks;
	public boolean running;
	public boolean paused;
	public boolean looping;
	
	public CountdownTimer(float timeSeconds) {
		looping = false;
		setDuration(timeSeconds);
	}
	
	public void start() {
		running = true;
		reset();
	}
	
	public void stop() {
		running = false;
		this.reset();
	}
	
	public int getSeconds() {
		return this.ticks / 60;
	}
	
	public float getDurationSeconds() {
		return this.durationTicks / 60f;
	}
	
	public final void setDuration(float durationSeconds) {
		durationTicks = durationSeconds * 60;
		reset();
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public final void reset() {
		this.ticks = 0;
	}
	
	/**
	 * Returns true once ticks exceed durationTicks, then restarts from zero; with 1.5 seconds
	 * durationTicks is 90, so the 91st running, unpaused call returns true.
	 */
	public boolean update() {
		if(!running) return false;
		if(paused) return false;
		ticks++;
		if(ticks > durationTicks) {
			this.reset();
			return true;
		} else {
			return false;
		}
	}
}
