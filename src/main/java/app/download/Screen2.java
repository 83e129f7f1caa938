package app.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Screen-wide helpers of the in-house SDK: sleeps, the GL texture unit count, and whether an SDK
 * screen is up.
 */
public class Screen2
{
	public static void sleep(int ms)
	{
		BuildFlags.sleepMs(ms);
	}

	public static void sleepMillis(int ms)
	{
		BuildFlags.sleepMs(ms);
	}

	/** GL_MAX_TEXTURE_IMAGE_UNITS of the current context; 8 when there is no GL or it answers 0. */
	public static int maxTextureCount()
	{
		if (Gdx.gl == null)
			return 8;
		IntBuffer buf = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_IMAGE_UNITS, buf);
		int n = buf.get(0);
		return n > 0 ? n : 8;
	}

	/** true while an SDK screen is shown. */
	public static boolean isActive()
	{
		return AppHub.currentScreen != null;
	}
}
