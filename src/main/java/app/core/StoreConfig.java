/*
 * Holds static settings for a store and more-games feature as shared mutable fields. Its only
 * method, getStoreString, reads a key from jsonObject and falls back to "Buy" when jsonObject is
 * null or the lookup fails.
 */
package app.core;

import com.badlogic.gdx.utils.JsonValue;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreConfig 
{
	public static String storeName;
	public static String storeId;
	public static boolean loaded;
	public static boolean loading;
	public static boolean initialized;
	
	public static int frameCount;
	public static int timeoutSeconds = 120;
	public static boolean paused;
	public static String baseUrl = "https://games.example/amazonMoreGamesStore/";
	
	public static int lastCode = -999;
	public static int lastIndex = -999;
	public static JsonValue jsonValue;
	/** The auto-popup part of the remote config, and its "unLockGame" flag (GameAnalytics sets them). */
	public static JsonValue autoPopUpConfig;
	public static boolean unlockGameConfig;
	public static JSONObject jsonObject;
	
	public static boolean showMoreGames = true;
	public static boolean showBuyButton = true;
	
	public static String getStoreString(String key) 
	{
		String ret = "Buy";
		try 
		{
			if(jsonObject!=null)
			{
				// org.json's getString throws JSONException for a missing key. The exception is
				// caught and printed, so ret keeps "Buy".
				ret = jsonObject.getString(key);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return ret;
	}
	
    public static boolean enabled = true;
    public static int maxRetries = 2;
    public static int retryCount = 5;
    public static String outputKey = "subOutputIDJSON";
}
