/*
 * Shows a full-screen promotional ad: a looping video, or its thumbnail, with a play button and a
 * close button placed from position strings in the parameter map. The constructor notifies the ad
 * manager and the platform, registers for lifecycle callbacks and posts load to the main thread.
 * load sets ready only after every asset is created, and render, touch handling, reset and back
 * handling do nothing until then. Clicks and closes are logged to analytics and posted as JSON
 * events on background threads. Closing ends the show and disposes the screen, and dispose
 * releases the assets and unregisters the listener.
 */
package ads.house;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.spaghetti.fast.intercept.RedirectTraffic;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import analytics.NetworkHelper;
import analytics.TimeUtils;
import app.download.Actor;
import app.download.AppHub;
import app.download.Bitmap2;
import app.download.Button2;
import app.extension.ExtensionManager;
import app.util.Utility;
import app.analytics.Analytics;
import params.ParamMap;
import video.VideoPlayer;
import app.lifecycle.LifecycleListener;

import org.json.JSONObject;

public class HouseAdView extends Button2 implements LifecycleListener
{
	public int width;
	public int height;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Geometric mean of the two axis ratios against a reference screen size, computed in load and
	 * multiplied into each button's own scale.
	 */
	public float scale;
	/**
	 * True when width is less than height; it swaps the button position parsing, rotates the
	 * buttons 90 degrees and draws the video rotated -90 degrees.
	 */
	public boolean portrait;

	/**
	 * Target of sendEvent; when null or empty, no event is posted.
	 */
	public String eventUrl;
	public String storeUrl;
	public String spotName;
	public String campaignId;

	public String directoryPath;
	public Bitmap2 selector;
	public Texture thumbnail;

	public Actor playButton;
	public Actor closeButton;
	public VideoPlayer videoPlayer;
	/**
	 * When true, a touch in videoArea that misses both buttons counts as a click with source
	 * videoButton.
	 */
	public boolean videoClickable;
	public Actor videoArea;

	/**
	 * Set only at the end of a successful load, so false means the player or buttons may be
	 * missing.
	 */
	public boolean ready;

	/**
	 * Set by onClick before anything is sent, so the click analytics and the posted click event
	 * both carry the source.
	 */
	public String clickSource;

	/**
	 * load is posted rather than called, so ready stays false until the posted task has built
	 * every asset.
	 */
	public HouseAdView(ParamMap map)
	{
		super("ViewHouseAd", 14,map);
		enabled = true;
		try
		{
			// A failure here, such as a non-string spot_name, is printed and does not stop
			// construction.
			AdManager.onAdDisplayed((String) map.get("spot_name"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AppHub.platform.onHouseAdShown();
		// Registering lets onResume and onPause control the video; dispose removes the
		// registration.
		ExtensionManager.listeners.add(this);
		AppHub.postToMain(() -> load(map));
	}
	
	
	/**
	 * Matches by name only: any file whose lowercased name contains the marker text counts as the
	 * video, whatever its directory.
	 */
	public static boolean isVideoFile(File dir, String filename)
	{
		return filename.toLowerCase().contains("video-new.");
	}
	
	/**
	 * Releases whatever load managed to create.
	 */
	public final void dispose()
	{
		if (thumbnail != null) thumbnail.dispose();
		if (videoPlayer != null) videoPlayer.release();
		if (playButton != null) playButton.dispose();
		if (closeButton != null) closeButton.dispose();
		// Unregistering stops lifecycle callbacks from reaching a released player.
		ExtensionManager.listeners.remove(this);
		AppHub.platform.onHouseAdDisposed();
		
	}

	/**
	 * Builds the base parameters plus the event details, nests campaign_id and the optional
	 * day_num and android_id in eventParameters as a JSON object, then POSTs the whole map as
	 * JSON. The network I/O blocks, so callers go through sendEventAsync.
	 */
	public final void sendEvent(String eventName)
	{
		ParamMap params = Utility.createBaseParams();

		params.put("serverSideServiceName", "promos");
		params.put("eventName", eventName);
		params.put("sessionTimeStamp", Long.toString(TimeUtils.currentTimestamp()));
		params.put("packageName", "com.example.promo");
		params.put("countryISO", NetworkHelper.getCountryCode());

		if (Objects.equals(eventName, "click"))
		{
			params.put("source", clickSource);
		}

		ParamMap eventParameters = new ParamMap();
		eventParameters.put("campaign_id", campaignId);
		if (params.containsKey("day_num"))
		{
			eventParameters.put("day_num", String.valueOf(params.get("day_num")));
		}
		if (params.containsKey("android_id"))
		{
			eventParameters.put("android_id", (String) params.get("android_id"));
		}
		params.put("eventParameters", new JSONObject(eventParameters.map));

		try
		{
			// No request is made without an event URL or while ExtensionManager reports first
			// focus; both cases return silently.
			if (eventUrl == null || eventUrl.isEmpty())
				return;

			if(ExtensionManager.isFirstFocus)
				return;

			URL postUrl = new URL(eventUrl);
			JSONObject jsonObject = new JSONObject(params.map);

			// The connection is opened on whatever checkConnection returns for postUrl.
			HttpURLConnection conn = (HttpURLConnection) RedirectTraffic.checkConnection(postUrl).openConnection();
			try
			{
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type", "application/json");

			OutputStream os = conn.getOutputStream();
			try
			{
				os.write(jsonObject.toString().getBytes("UTF-8"));
			}
			finally
			{
				os.close();
			}

			// Reading the response code completes the request; the body is not read and the status
			// is not checked.
			conn.getResponseCode();
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the ad's textures, buttons and video, then reports the impression.
	 */
	public final void load(final ParamMap map)
	{
		try
		{
			screenWidth=Gdx.graphics.getWidth();
			screenHeight= Gdx.graphics.getHeight();

			// Drawing and button placement use this pair, while videoArea uses the Gdx pair read
			// above.
			width=AppHub.getScreenHeight();
			height=AppHub.getScreenWidth();

			portrait=width<height;

			double squareSize1;
			double squareSize2;

			// The reference size is 720 wide by 1280 high in portrait and 1280 by 720 in
			// landscape; a wearos build uses 720 for both.
			if(portrait)
			{
				squareSize1=720;

				if(Utility.getBuildType().equals("wearos"))
					squareSize2=720;
				else
					squareSize2=1280;
			}
			else
			{
				squareSize2=720;
				if(Utility.getBuildType().equals("wearos"))
					squareSize1=720;
				else
					squareSize1=1280;

			}
			double scaleW=Math.log10(width/squareSize1);
			double scaleH=Math.log10(height/squareSize2);

			// Averaging the logs gives the square root of the product of the ratios: 1080 by 1920
			// in portrait gives 1.5 and 1.5, so scale is 1.5; 1440 by 720 in landscape gives 1.125
			// and 1.0, so scale is about 1.06.
			scale=(float)Math.pow(10,0.5*scaleW+0.5*scaleH);

			eventUrl=(String) map.get("event_url");
			storeUrl=(String) map.get("store_url");
			spotName=(String) map.get("spot_name");
			campaignId=(String) map.get("campaign_id");

			directoryPath=(String) map.get("directory_path");

			// A missing asset or map entry throws here or below, the outer catch prints it, and
			// ready stays false, so the ad never draws or takes input.
			Texture selectorTex=new Texture(Gdx.files.local(String.format("%s/selector.png",directoryPath)));
			selector=new Bitmap2(selectorTex);
			
			JSONObject jsonObject =(JSONObject) map.get("play_button");
			// position is an x,y pair of screen fractions; in portrait the pair is swapped and the
			// first value inverted, so 0.25,0.5 on width 1080 and height 1920 gives (540, 1440).
			String[]posString = jsonObject.getString("position").split(",");
			Vector2 pos;
			if(portrait)
			{
				pos = new Vector2(Math.abs(width * Float.parseFloat(posString[1])), Math.abs(height * (1 - Float.parseFloat(posString[0]))));
			}
			else
			{
				pos = new Vector2(Math.abs(width * Float.parseFloat(posString[0])), Math.abs(height * Float.parseFloat(posString[1])));
			}
			Texture text =new Texture(Gdx.files.local(String.format("%s/playnow.png",directoryPath)));
			text.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			Bitmap2 playButtonBmp =new Bitmap2(text);
			playButton = Actor.ofSprite(1, (int) pos.x,(int) pos.y, playButtonBmp);
			float sc=Float.parseFloat(jsonObject.get("scale").toString());
			// The final size is the JSON scale times the screen scale, so 0.8 at scale 1.5 gives
			// 1.2.
			playButton.setScale(sc*scale);
			if(portrait)
				playButton.setRotation(90f);


			jsonObject =(JSONObject) map.get("close_button");
			posString = jsonObject.getString("position").split(",");
			if(portrait)
			{
				pos = new Vector2(Math.abs(width * Float.parseFloat(posString[1])), Math.abs(height * (1 - Float.parseFloat(posString[0]))));
			}
			else
			{
				pos = new Vector2(Math.abs(width * Float.parseFloat(posString[0])), Math.abs(height * Float.parseFloat(posString[1])));
			}

			Texture text1 =new Texture(Gdx.files.local(String.format("%s/cancel.png",directoryPath)));
			text1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			Bitmap2 closeButtonBmp =new Bitmap2(text1);
			closeButton = Actor.ofSpriteSized(2, (int) pos.x,(int) pos.y,closeButtonBmp, closeButtonBmp.getHeight(), closeButtonBmp.getWidth());
			sc=Float.parseFloat(jsonObject.get("scale").toString());
			closeButton.setScale(sc*scale);

			if(portrait)
				closeButton.setRotation (90);

			// A missing or non-boolean isVideoClickable throws on unboxing and aborts the load.
			videoClickable=(boolean)map.get("isVideoClickable");

			videoArea=Actor.ofSize(3, screenWidth/2,screenHeight/2,screenWidth,screenHeight);

			// The thumbnail is optional: a failure leaves it null, and render then draws no
			// background until video frames arrive.
			try
			{
				thumbnail=new Texture(Gdx.files.local(String.format("%s/videothumb.png",directoryPath)));
			}
			catch(Exception e){e.printStackTrace();}

			if(thumbnail!=null)thumbnail.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

			// The first listed file that passes isVideoFile is played; with no match, the indexing
			// throws and the load aborts.
			final String videoName=Gdx.files.local(directoryPath).file().list((dir,name)->isVideoFile(dir,name))[0];

			videoPlayer=new VideoPlayer();

			videoPlayer.setSource(Gdx.files.local(String.format("%s/%s",directoryPath, videoName)));

			videoPlayer.setLooping(true);
			videoPlayer.play();

			// The selector stays Bitmap2's fallback while the ad is shown; close sets it back to
			// null.
			Bitmap2.setFallback(selector);
	

			// ready is set only after every asset exists, and only then are the impression logged
			// and posted.
			ready=true;
			logEvent("houseAdImpression");
			sendEventAsync("impression");

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public final void sendEventAsync(String eventName)
	{
		// Each call starts a new thread, so the caller never waits on the network.
		new Thread(() -> sendEvent(eventName)).start();
	}

	public final void logEvent(String event)
	{
		// Uses campaignId as type and the spot name; only houseAdClick also adds the click source.
		ParamMap params=new ParamMap();
		params.put("type", campaignId);
		params.put("spot",spotName);
		if (Objects.equals(event, "houseAdClick"))
		{
			params.put("source", clickSource);
		}
		Analytics.track(event,params, false);
	}

	/**
	 * Logs and posts close, clears the fallback set in load, tells AdManager the show finished,
	 * then disposes the screen.
	 */
	public final void close()
	{
		logEvent("houseAdClose");
		sendEventAsync("close");
		Bitmap2.setFallback(null);
		AdManager.onShowFinished();
		AppHub.disposeScreen();
	}

	public final void onClick(String source)
	{
		clickSource = source;
		logEvent("houseAdClick");
		sendEventAsync("click");
		String url=storeUrl;
		try
		{	
			// Market and Amazon links go to the data manager first; any exception there, including
			// a null storeUrl, is swallowed, and Utility.openStore still runs with the same URL.
			if (url.contains("market://") || url.contains("amzn://"))
			{
				ExtensionManager.dataManager.openMarket(url);
			}
		}
		catch (Exception e) { }
		Utility.openStore(url);
	}

	@Override
	public void onCreate(final Object object)
	{

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Object object)
	{

	}

	@Override
	public void onResume(final Object object)
	{
		// Restarts the video only when a player exists and has stopped, undoing onPause.
		if(videoPlayer != null && !videoPlayer.isPlaying())
		{
			videoPlayer.play();
			videoPlayer.setLooping(true);
		}
	}

	@Override
	public void onPause(final Object object)
	{
		if (videoPlayer != null && videoPlayer.isPlaying())
			videoPlayer.pause();
	}

	@Override
	public void onFocusChanged(boolean focused, String info)
	{

	}

	@Override
	public void onDestroy(final Object object)
	{

	}

	public void onDispose()
	{
		// Disposal is posted to the main thread, like load.
		AppHub.postToMain(() -> dispose());
	}

	@Override
	public Object getActor()
	{
		return playButton;
	}

	@Override
	public boolean onKeyDown(int keyCode)
	{
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode)
	{
		// 4 is Android's back key code; it closes the ad once it is ready and consumes the event,
		// while other keys and any key before ready pass through.
		if(keyCode==4&&ready)
		{
			close();

			return true;
		}
		else return false;
	}

	@Override
	public boolean onBackPressed()
	{
		// Back closes the ad only after load finished; before that it is left to other handlers.
		if (ready)
		{
			close();
			return true;
		}
		return false;
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onStop()
	{

	}

	/**
	 * Draws the current video frame, or the thumbnail when no frame exists, then both buttons. In
	 * portrait the image is drawn at y = height, rotated -90 degrees about its origin with swapped
	 * sizes so it fills the screen; both branches flip the source vertically.
	 */
	@Override
	public void render(PolygonSpriteBatch spriteBatch)
	{
		if(!ready)return;
		Texture texture=videoPlayer.getFrame();

		if (portrait)
		{
			if (texture == null)
			{
				if (thumbnail != null)
				{
					spriteBatch.draw(thumbnail, 0, height, 0, 0, height, width, 1, 1, -90, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), false, true);
				}
			}
			else spriteBatch.draw(texture, 0, height, 0, 0, height, width, 1, 1, -90, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
		}
		else
		{
			if (texture == null)
			{
				if (thumbnail != null)
					spriteBatch.draw(thumbnail, 0, 0, width, height, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), false, true);
			}
			else spriteBatch.draw(texture, 0, 0, width, height, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);

		}

		playButton.draw(spriteBatch);
		closeButton.draw(spriteBatch);
	}

	@Override
	public boolean canHandleTouch(int pointer, float x, float y)
	{
		// Claims a touch only once ready: inside videoArea when videoClickable, or inside either
		// button.
		if(!ready)return false;
		if(videoClickable && videoArea==null) return false;
		if(playButton==null||closeButton==null)return false;
		if(videoClickable && videoArea.contains(x,y))return true;
		return playButton.contains(x, y)||closeButton.contains(x,y);
	}

	@Override
	public Object getHitObject(int pointer, float x, float y)
	{
		// Returns the play button, then the close button, under the point, or the string "-999"
		// when neither is hit or the buttons are missing.
		if(playButton==null|| closeButton==null)return "-999";
		if(playButton.contains(x,y))return playButton;
		if(closeButton.contains(x,y))return closeButton;
		return "-999";
	}

	@Override
	public boolean touchUp(int pointer, float x, float y)
	{
		if(!ready)return false;
		if(playButton==null||closeButton==null)return false;
		// The play button is tested first, then the close button, then the video area, so a touch
		// on a button never becomes a video click.
		if(playButton.contains(x,y))
		{
			onClick("playButton");
			return true;
		}
		else if(closeButton.contains(x,y))
		{	
			close();
			return true;
		}
		else if(videoClickable && videoArea.contains(x,y))
		{
			onClick("videoButton");
			return true;
		}
		return false;
	}

	@Override
	public Object getHitTarget(int pointer, float x, float y)
	{
		// Same test and result as getHitObject.
		if(playButton==null|| closeButton==null)return "-999";
		if(playButton.contains(x,y))return playButton;
		if(closeButton.contains(x,y))return closeButton;
		return "-999";
	}

	@Override
	public void reset()
	{
		// Only once ready, because the player and the buttons may still be null before that.
		if(!ready)return;
		videoPlayer.update();
		if(videoClickable)
			videoArea.reset();
		playButton.reset();
		closeButton.reset();
	}
}
