/*
 * Holds the single overlay that draws a spot's looping muted video, or its thumbnail until a video
 * frame exists, under a frame image, and reports impressions and clicks. State moves to LOADED in
 * loadSpot and to SHOWING in layout. It then toggles between SHOWING and HIDDEN through hide and
 * show, which lifecycle pause and resume also call. dismiss moves it to DISMISSED and releases the
 * textures and player. Each event is logged to Analytics and also posted on a new thread as JSON
 * to PromoAnimationManager.eventUrl.
 */
package promo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.spaghetti.fast.intercept.RedirectTraffic;

import analytics.NetworkHelper;
import analytics.TimeUtils;

import app.extension.ExtensionManager;
import app.util.Utility;

import app.analytics.Analytics;

import params.ParamMap;

import video.VideoPlayer;

import app.lifecycle.LifecycleListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PromoOverlay implements LifecycleListener {
	public static PromoOverlay instance;
	/**
	 * Adds the new instance to ExtensionManager.listeners so lifecycle callbacks reach it; each
	 * call adds another entry.
	 */
	public static void create() {
		instance = new PromoOverlay();
		ExtensionManager.listeners.add(instance);
		instance.state = OverlayState.INITIALIZED;
	}

	/**
	 * Runs a blocking network request, so callers use postEventAsync.
	 */
	public static void postEventToServer(String event, PromoSpot promoSpot) {
		ParamMap params = Utility.createBaseParams();

		params.put("serverSideServiceName", "promos");
		params.put("eventName", event);
		params.put("sessionTimeStamp", Long.toString(TimeUtils.getTimestamp()));
		params.put("packageName", "com.example.promo");
		params.put("countryISO", NetworkHelper.getCountryCode());

		ParamMap eventParameters = new ParamMap();

		eventParameters.put("campaign_id", promoSpot.campaignId);
		// day_num and android_id are copied only when the base params hold them; session_num
		// always comes from launchCount.
		if (params.contains("day_num"))
			eventParameters.put("day_num", (String) params.get("day_num"));
		if (params.contains("android_id"))
			eventParameters.put("android_id", (String) params.get("android_id"));
		eventParameters.put("session_num", (String) params.get("launchCount"));

		params.put("eventParameters", new JSONObject(eventParameters.map));

		try {
			String eventUrl = PromoAnimationManager.eventUrl;
			if(eventUrl == null || eventUrl.isEmpty())
				return;

			// Nothing is sent while isFirstFocus is set.
			if(ExtensionManager.isFirstFocus) return;

			URL url = new URL(PromoAnimationManager.eventUrl);

			JSONObject jsonParam = new JSONObject(params.map);
			// The URL goes through checkConnection before opening; read timeout is 10 s and
			// connect timeout 15 s.
			HttpURLConnection conn = (HttpURLConnection) RedirectTraffic.checkConnection(url).openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestProperty("Content-Type", "application/json");
			try {
				try (OutputStream os = conn.getOutputStream()) {
					os.write(jsonParam.toString().getBytes("UTF-8"));
				}

				// Reading the response code completes the request; the code itself is ignored.
				conn.getResponseCode();
			} finally {
				conn.disconnect();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void postEventAsync(String event, final PromoSpot promoSpot) {
		// One new thread per event keeps the network call off the caller's thread.
		new Thread(() -> postEventToServer(event, promoSpot)).start();
	}

	public enum OverlayState {
		INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED
	}

	/**
	 * scaleX and scaleY are the video's fraction of the box, and the offsets centre it inside the
	 * frame.
	 */
	public float x,y,scaleX,scaleY,width,height,offsetX,offsetY;
	public OverlayState state;

	public String spotId;
    public Texture thumbTexture;
    public Texture frameTexture;
	public VideoPlayer videoPlayer;

	public static void logAnalyticsEvent(String event, PromoSpot promoSpot) {
		ParamMap dic = new ParamMap();
		dic.put("type", promoSpot.campaignId);
		dic.put("spotID", promoSpot.spotId);
		Analytics.logEvent(event, dic, false);
	}

	@Override
	public void onCreate(Object obj) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object obj) {

	}

	@Override
	public void onResume(Object obj) {
		show();
	}

	@Override
	public void onPause(Object obj) {
		hide();
	}

	@Override
	public void onPermission(boolean granted, String permission) {

	}

	@Override
	public void onDestroy(Object obj) {
		release();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * Repeated calls do no harm, since each field is nulled after dispose.
	 */
	public final void release() {
		if(videoPlayer != null) {
			videoPlayer.dispose();
			videoPlayer = null;
		}

		if(thumbTexture != null) {
			thumbTexture.dispose();
			thumbTexture = null;
		}

		if(frameTexture != null) {
			frameTexture.dispose();
			frameTexture = null;
		}
	}

	public void hide() {
		if (state == OverlayState.SHOWING) {
			state = OverlayState.HIDDEN;
		}
	}

	/**
	 * Only a SHOWING overlay is dismissed; clearing the manager's listener means the next showSpot
	 * must set it again.
	 */
	public void dismiss() {
		if (state == OverlayState.SHOWING) {
			release();
			state = OverlayState.DISMISSED;
			PromoAnimationManager.listener = null;

		}
	}

	/**
	 * Needs all three of videothumb.png, frame.png and video.webm among the spot's files;
	 * otherwise an overlay past INITIALIZED is left DISMISSED. A thumbnail failure is tolerated, but a frame texture
	 * failure is not.
	 */
	public void loadSpot(String spotId) {
		// An INITIALIZED overlay keeps that state; other states start from DISMISSED until all
		// three files load.
		release();
		if (state != OverlayState.INITIALIZED)
			state = OverlayState.DISMISSED;
		PromoSpot promoSpot = PromoAnimationManager.findSpot(spotId);
		if(promoSpot != null) {
			this.spotId = spotId;
			FileHandle thumbFile = null, frameFile = null, videoFile = null;
			for(File file : promoSpot.files) {
				if (file.getName().equals("videothumb.png"))
					thumbFile = Gdx.files.absolute(file.getAbsolutePath());
				else if (file.getName().equals("frame.png"))
					frameFile = Gdx.files.absolute(file.getAbsolutePath());
				else if (file.getName().equals("video.webm"))
					videoFile = Gdx.files.absolute(file.getAbsolutePath());
			}

			if(thumbFile != null && frameFile != null && videoFile != null) {
				try {
					thumbTexture = new Texture(thumbFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(thumbTexture != null)
					thumbTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				// A failure here is not caught and reaches the caller of loadSpot.
				frameTexture = new Texture(frameFile);
				frameTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				videoPlayer = new VideoPlayer();
				try {
					// Only FileNotFoundException is caught; the player is kept and the state still
					// becomes LOADED.
					videoPlayer.load(videoFile);
				} catch (FileNotFoundException exception) {
					exception.printStackTrace();
				}

				logAnalyticsEvent("promoImpression", promoSpot);
				postEventAsync("impression", promoSpot);

				state = OverlayState.LOADED;
			}
		}
	}

	/**
	 * Store-scheme links are also passed to dataManager.openLink, and Utility.openStore runs in
	 * every case.
	 */
	public void handleClick() {
		PromoSpot promoSpot = PromoAnimationManager.findSpot(spotId);
		if(promoSpot == null) return;

		logAnalyticsEvent("promoClick", promoSpot);
		postEventAsync("click", promoSpot);

		String redirectUrl = promoSpot.storeUrl;
		try {
			if (redirectUrl.contains("market://") || redirectUrl.contains("amzn://"))
				ExtensionManager.dataManager.openLink(redirectUrl);
		} catch (Exception ignored) {
		}
		Utility.openStore(redirectUrl);
	}

	/**
	 * The video, or the thumbnail before any frame exists, is inset by the offsets; the frame is
	 * drawn last over the full box.
	 */
	public void draw(PolygonSpriteBatch batch) {
		if(state != OverlayState.SHOWING) return;
		Texture videoTexture = videoPlayer.getFrameTexture();
		if(videoTexture == null) {
			if(thumbTexture != null) {
				batch.draw(thumbTexture,
						x + width * offsetX,
						y + height * offsetY,
						scaleX * width, scaleY * height,
						0, 0, thumbTexture.getWidth(), thumbTexture.getHeight(),
						false, true);
			}
		}
		else {
			batch.draw(videoTexture,
					x + width * offsetX,
					y + height * offsetY,
					scaleX * width, scaleY * height,
					0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(),
					false, true);
		}

		batch.draw(frameTexture,
				x, y,
				width, height,
				0, 0, frameTexture.getWidth(), frameTexture.getHeight(),
				false, true);
	}

	/**
	 * Example: scales 0 with width 300 < height 500 become 0.92 and 0.95, giving offsets 0.04 and
	 * 0.025; a wider box uses 0.94 and 0.91, giving 0.03 and 0.045.
	 */
	public void layout(float x, float y, float width, float height,
				float scaleX, float scaleY) {
		if(state == OverlayState.LOADED) {
			this.x = x;
			this.y = y;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.width = width;
			this.height = height;
			if (scaleX == 0 || scaleX == 1 || scaleY == 0 || scaleY == 1) {
				if(width < height){
					this.scaleX = 0.92f;
					this.scaleY = 0.95f;
				}
				else {
					this.scaleX = 0.94f;
					this.scaleY = 0.91f;
				}
			}
			offsetX = (1-this.scaleX)/2;
			offsetY = (1-this.scaleY)/2;
			state = OverlayState.SHOWING;
		} else {
			release();
			state = OverlayState.DISMISSED;
		}
	}

	public void show() {
		if (state == OverlayState.HIDDEN)
			state = OverlayState.SHOWING;
	}
	/**
	 * Starts looping, muted playback whenever the player is not playing, then advances it on every
	 * call.
	 */
	public void update() {
		if (state != OverlayState.SHOWING)
			return;

		if(!videoPlayer.isPlaying()) {
			videoPlayer.setLooping(true);
			videoPlayer.setVolume(0);
			videoPlayer.play();
		}

		videoPlayer.update();
	}
}
