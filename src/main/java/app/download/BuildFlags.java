package app.download;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Build-time switches of the in-house SDK (which runtime it runs in), the name-to-id registries
 * for animation and sound names, random helpers, sleeps, and a small HTTP POST helper.
 */
public class BuildFlags
{
	/** true when the SDK runs without a libGDX host (never in this game). */
	public static boolean headless = false;
	/** true when the platform can show native dialogs (the Android shell can). */
	public static boolean nativeDialog = true;
	public static boolean desktop = false;
	public static boolean skipRemote = false;
	public static boolean skipAssetWait = false;
	public static boolean androidBase64 = true;
	public static boolean javaBase64 = false;
	/** number of skeleton loads since init. */
	public static int loadCount;

	public static final Random rng = new Random();

	private static final Map<String, Integer> nameIds = new HashMap<String, Integer>();
	private static final ArrayList<String> names = new ArrayList<String>();
	private static final Map<String, Integer> soundIds = new HashMap<String, Integer>();
	private static final ArrayList<String> soundPaths = new ArrayList<String>();

	public static void init()
	{
		loadCount = 0;
	}

	public static boolean isHeadless() { return headless; }
	public static boolean hasNativeDialog() { return nativeDialog; }
	/** true in builds without the Android shell, where app info comes from AppInfo.manifest. */
	public static boolean isGdxBuild() { return headless; }
	public static boolean isDesktop() { return desktop; }
	public static boolean skipRemoteFeatures() { return skipRemote; }
	public static boolean isAssetWaitSkipped() { return skipAssetWait; }
	public static boolean useAndroidBase64() { return androidBase64; }
	public static boolean useJavaBase64() { return javaBase64; }

	public static void markLoad()
	{
		loadCount++;
	}

	/** Id of an animation or event name; the same name always gives the same id. */
	public static synchronized int idOf(String name)
	{
		Integer id = nameIds.get(name);
		if (id == null)
		{
			id = names.size();
			names.add(name);
			nameIds.put(name, id);
		}
		return id;
	}

	public static synchronized String getAnimationName(int id)
	{
		return id >= 0 && id < names.size() ? names.get(id) : null;
	}

	/** Id of a sound path (slashes normalised); the same path always gives the same id. */
	public static synchronized int getSoundId(String path)
	{
		String key = normalise(path);
		Integer id = soundIds.get(key);
		if (id == null)
		{
			id = soundPaths.size();
			soundPaths.add(key);
			soundIds.put(key, id);
		}
		return id;
	}

	public static int lookupId(String path)
	{
		return getSoundId(path);
	}

	public static synchronized String getSoundPath(int id)
	{
		return id >= 0 && id < soundPaths.size() ? soundPaths.get(id) : null;
	}

	static String normalise(String path)
	{
		String key = path.replace('\\', '/');
		while (key.startsWith("/"))
			key = key.substring(1);
		return key;
	}

	/** Random int in [0, bound). */
	public static int randomInt(int bound)
	{
		return bound <= 0 ? 0 : rng.nextInt(bound);
	}

	public static int randomIndex(int length)
	{
		return randomInt(length);
	}

	/** Random int in [0, max]. */
	public static int random(int max)
	{
		return randomInt(max + 1);
	}

	public static float randomFloat(float min, float max)
	{
		return min + rng.nextFloat() * (max - min);
	}

	public static void sleep(int ms)
	{
		sleepMs(ms);
	}

	public static void sleepMs(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Posts params (form-encoded text) to url and returns the response body, or null on any failure
	 * or a status other than 2xx.
	 */
	public String post(String url, String params, int timeoutMs)
	{
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeoutMs);
			con.setReadTimeout(timeoutMs);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write((params == null ? "" : params).getBytes("UTF-8"));
			out.close();
			int code = con.getResponseCode();
			if (code < 200 || code >= 300)
				return null;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (con != null)
				con.disconnect();
		}
	}
}
