/*
 * Gathers app identity from the Android manifest and strings file, builds the shared request
 * parameters and fetches server configuration on a background thread. readManifest must run before
 * buildParams, which reads the manifest fields. fetchRemoteConfig posts URL-encoded parameters,
 * stores the JSON reply in ExtensionManager, then applies test-device mode, remote config, remote
 * assets and the manager response in that order.
 */
package app.info;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.download.AppHub;
import app.download.BuildFlags;
import app.extension.ExtensionManager;
import app.init.RemoteConfig;
import app.util.Logger;
import manager.BaseManager;
import files.FileResolver;
import lookup.LookupTable;

import org.json.JSONObject;
import org.w3c.dom.Document;

public abstract class AppInfo
{
	/**
	 * Null until readManifest parses the manifest XML.
	 */
	public static ManifestInfo manifest;
	
	public static class ManifestInfo
	{
		public final boolean initialized;
		
		public String versionCode;
		public String appName;
		public String packageName;
		public String versionName;
		
		public ManifestInfo()
		{
			initialized=true;
		}
	}
	
	/**
	 * Encodes each pair with UTF-8 URL encoding and a leading &, so keys a and b with values 1 and
	 * "x y" give "&a=1&b=x+y"; a pair that fails to encode is skipped, and an empty table gives an
	 * empty string.
	 */
	public static String encodeParams(LookupTable map)
	{
		Object[] keys = map.getKeys();
		String str = "";
	
		for (int i = 0; i < keys.length; i++)
		{
			try
			{
				str += "&" + URLEncoder.encode( (String) keys[i], "UTF-8") + "=" + URLEncoder.encode("" + map.get((String) keys[i]), "UTF-8");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return str;
	}
	
	public static Map getDefaultParams()
	{
		return buildParams(true);
	}
	
	/**
	 * The platform's device parameters are merged last and can overwrite the fixed keys;
	 * installation_id is added only when the platform returns one.
	 */
	public static Map buildParams(boolean includeDeviceParams)
	{
		Map map = new HashMap();

		map.put("platform", "android");
		map.put("appVersionName", manifest.versionName);
		map.put("buildType", "android");
		map.put("appVersion", manifest.versionCode);
		map.put("packageName", manifest.packageName);
		map.put("appName", manifest.appName);
		map.put("deviceUID", ""+AppHub.platform.getDeviceId());
		String installationId = AppHub.platform.getInstallationId();
		if (installationId!=null) map.put("installation_id", ""+installationId);

		if (includeDeviceParams)
		{
			map.putAll(AppHub.platform.getDeviceParams());
		}
		
		return map;
	}
	
	public static void fetchRemoteConfig()
	{
		// The POST can block for its 15000 timeout, so the whole fetch runs on its own thread.
		Thread t=new Thread(new Runnable()
		{
			public boolean running=true;

			@Override
			public void run()
			{

				try
				{
					LookupTable params=new LookupTable();
					Map defaultParams = AppInfo.getDefaultParams();
					// Counters are merged over the defaults; entries with null keys are skipped,
					// and each value is cast to String, so a non-string value ends the whole fetch
					// in the outer catch.
					defaultParams.putAll(AppHub.getCounters());
					for(Object object : defaultParams.entrySet())
					{
						Map.Entry entry = (Map.Entry) object;
						if (entry == null || entry.getKey() == null)
							continue;
						params.put((String) entry.getKey(), (String) entry.getValue());
					}
					String p = encodeParams(params);

					FileResolver.Resolved resolved = null;
					// When FileResolver is not ready, the bundle name and an initialize flag are
					// appended, and the resolution is kept for the remote asset step.
					if (!FileResolver.isReady())
					{
						resolved = FileResolver.resolve();
						p += "&bundleName=" + resolved.bundleName;
						p += "&initialize=true";
					}

					BuildFlags request = new BuildFlags();
					String response=request.post("https://backend.example/BackendManager/BackendManager.php", p, 15000);

					// A null response leaves the previous serverFeedback in place, and the steps
					// below read that object.
					if(response!=null)
					{
						ExtensionManager.serverFeedback=new JSONObject(response);
					}
					try
					{
						if (ExtensionManager.serverFeedback.has("isTestDevice") && ExtensionManager.serverFeedback.getBoolean("isTestDevice"))
						{
							ExtensionManager.isTestDevice = true;
							ExtensionManager.isSessionStarted = true;
							AppHub.platform.setTestMode(ExtensionManager.isTestDevice);
						}
					}
					catch (Exception e) { e.printStackTrace(); }
					try
					{
						// Each step is guarded separately, so a config failure does not stop the
						// asset and manager steps.
						RemoteConfig.reset();
						RemoteConfig.applyOnline();
					}
					catch (Exception e) { e.printStackTrace(); }

					if (ExtensionManager.serverFeedback.has("remote_asset"))
					{
						try
						{
							JSONObject remoteAssetJson = ExtensionManager.serverFeedback.getJSONObject("remote_asset");
							if (resolved == null) resolved = FileResolver.resolve();
							FileResolver.loadRemoteAssets(resolved.path, remoteAssetJson, false);
						}
						catch (Exception e)
						{
							// Unlike the other steps, a remote asset failure is rethrown; the
							// outer catch prints it and processResponse is skipped.
							throw new RuntimeException(e);
						}
					}

					try
					{
						// The listener list is replaced before processing, dropping any listeners
						// already registered; only Error is caught here, so an Exception reaches
						// the outer catch.
						ExtensionManager.listeners = new ArrayList();
						BaseManager.processResponse(ExtensionManager.serverFeedback);
					}
					catch (Error error) { error.printStackTrace(); }

					Logger.log("Response "+response);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		});
		t.start();
	}
	
	/**
	 * Finds AndroidManifest.xml and res/values/strings.xml next to the last assets folder in the
	 * local storage path, reads the version and package attributes, and takes app_name from the
	 * text between the tag's closing bracket and its end tag.
	 */
	public static void readManifest()
	{
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Secure processing must be accepted, while the DOCTYPE ban is tried and skipped if
			// the parser lacks that feature.
			dbFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			try
			{
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (Exception ignored) { }
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml"));
			doc.getDocumentElement().normalize();
			// manifest is assigned once the XML parses, so a later failure on strings.xml leaves
			// appName null.
			manifest=new ManifestInfo();
			manifest.versionCode=doc.getDocumentElement().getAttribute("android:versionCode");
			manifest.versionName=doc.getDocumentElement().getAttribute("android:versionName");
			manifest.packageName=doc.getDocumentElement().getAttribute("package");

			File stringFile = new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml");
			BufferedReader br = new BufferedReader(new FileReader(stringFile));
			try
			{
			String line;
			while ((line = br.readLine()) != null)
			{
				// Each line containing app_name overwrites appName, so the last such line wins.
				if (line.contains("app_name"))
				{
					manifest.appName = line.substring(line.lastIndexOf("\">") + 2, line.lastIndexOf("</"));
				}
			}
			}
			finally
			{
				br.close();
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
