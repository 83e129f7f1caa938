package app.download;

/**
 * Per-frame bookkeeping of the SDK's name registries: load() starts them, update() runs each frame.
 */
public class AnimationNames
{
	public static long frames;

	public static void load()
	{
		frames = 0;
		BuildFlags.idOf("panel_enter");
		BuildFlags.idOf("panel_idle");
		BuildFlags.idOf("panel_exit");
	}

	public static void update()
	{
		frames++;
	}
}
