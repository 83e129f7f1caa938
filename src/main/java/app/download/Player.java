package app.download;

/**
 * Debug switches of the SDK screens.
 */
public class Player
{
	/** The offset at which SDK screens outline their touch areas (drawn while Logger.enabled). */
	public static Palette debugOverlay = Palette.DEFAULT;
}
