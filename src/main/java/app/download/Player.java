package app.download;

/**
 * Debug switches of the SDK screens.
 */
public class Player
{
	/** When set, SDK screens outline their touch areas with this offset; null draws no outlines. */
	public static Palette debugOverlay;
}
