package app.core;

/**
 * For listener administration of game code
 *
 */
public interface Listener2 {
	/**
	 * Listener change update for game code
	 * @param value
	 */
	void onChange(int value);
	/**
	 * listener completion for game code
	 */
	void onComplete();
}
