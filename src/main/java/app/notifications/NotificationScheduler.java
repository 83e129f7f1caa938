/*
 * Schedules, cancels and reports local notifications. Each notification is an Intent to
 * AlarmReceiver, wrapped in a PendingIntent keyed by its id and handed to AlarmManager.
 * scheduleNotificationsFromJson assigns ids from 1000 upward and stores the next free id in Prefs,
 * so cancelCustomNotifications can later cancel the whole range. Delivery pings are built from the
 * Intent's extras on a background thread and queued as WorkManager jobs that need a network.
 * sendNotificationPing also posts directly and cancels the queued job by tag when the server
 * answers ok. Settings such as the ping URL come from a private SharedPreferences file.
 */
package app.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.download.BoundsMath;
import app.extension.ExtensionManager;
import app.util.Logger;
import app.util.ParamFactory;
import app.util.Prefs;
import app.util.Utility;

import analytics.NetworkHelper;

import com.taltavik.riextensions.pushmessage.scheduledNotifications.AlarmReceiver;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorkerLegacy;
import com.spaghetti.fast.utils.SdkHelper;

import app.analytics.Analytics;

import params.ParamMap;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NotificationScheduler {

	/**
	 * Created fresh by resetExecutor, which shuts down any previous one first.
	 */
	public static ExecutorService executor;

	/**
	 * Gives the same result as isResponseOk.
	 */
	public static boolean isOkResponse(String response) {
		return isResponseOk(response);
	}

	/**
	 * The Intent and PendingIntent use the same receiver class, request code and flags as
	 * setAlarm, so AlarmManager.cancel can match the alarm that id set. Intent extras play no part
	 * in that match.
	 */
	public static void cancelNotification(int id) {
		System.out.println("Cancelling notification with id = " + id);

		Intent notificationIntent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);
		notificationIntent.putExtra("ID", id);

		PendingIntent pendingIntent;
		int requestID = id;
		// FLAG_IMMUTABLE exists from API 23 on, so older devices get FLAG_UPDATE_CURRENT alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = SdkHelper.getPendingBroadcast((Context) ExtensionManager.activity, requestID, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = SdkHelper.getPendingBroadcast((Context) ExtensionManager.activity, requestID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.activity).getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Failures from WorkManager are printed and swallowed, so callers continue either way.
	 */
	public static void cancelWorkByTag(Context context, String tag) {
		try {
			WorkManager.getInstance(context).cancelAllWorkByTag(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels ids from 1000 up to, but not including, the stored next id. After three scheduled
	 * entries the value is "1003" and ids 1000 to 1002 are cancelled. With nothing stored, the
	 * default "1000" makes the loop empty.
	 */
	public static void cancelCustomNotifications() {
		int maxNotifs = Integer.parseInt(Prefs.getString("custom_notif_ids", "1000"));
		for (int i = 1000; i < maxNotifs; i++) {
			cancelNotification(i);
		}
	}

	/**
	 * Runs on a new thread and always calls callback.onComplete() at the end, whether the ping
	 * succeeded or threw.
	 */
	public static void sendNotificationPing(final String eventName, final Context context, final Intent intent, final long delay, final String tag, final CompletionCallback callback) {
		String notificationPingUrl = getPrefString(context, "notificationPingURL", "https://push.example/Analytics/push_notification.php");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Logger.log("<<ALARM>>SCHEDULING NOTIFICATION PING " + tag);
					JSONObject jsonObject = new JSONObject();
					// A missing ID extra is reported as 999.
					jsonObject.put("ID", intent.getIntExtra("ID", 999));
					jsonObject.put("scheduleTime", intent.getStringExtra("scheduleTime"));
					jsonObject.put("shownTime", System.currentTimeMillis());
					jsonObject.put("delayInMS", intent.getStringExtra("delay"));
					jsonObject.put("title", intent.getStringExtra("title"));
					jsonObject.put("content", intent.getStringExtra("content"));

					if (intent.hasExtra("downloadedImages") && intent.getStringExtra("downloadedImages") != null) {
						jsonObject.put("downloadedImages", intent.getStringExtra("downloadedImages"));
					}

					if (intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null) {
						jsonObject.put("payload_data", intent.getStringExtra("payload_data"));
					}

					ParamMap params = ParamFactory.createParams(context);
					params.put("eventName", eventName);
					if (intent.hasExtra("failureReason")) {
						params.put("failureReason", intent.getStringExtra("failureReason"));
					}

					String paramsString = Utility.encodeParams(params);
					Logger.log("<<ALARM>>PARAMS: " + paramsString);
					String payload = jsonObject.toString();
					// The ping is queued as network-bound work before the direct POST is tried, so
					// it can still go out later if this request fails. The delay is passed on
					// unchanged, and schedulePing applies it in seconds.
					schedulePing(context, payload, paramsString, delay, tag);

					// The payload and request source are appended only to the direct request's
					// parameters, not to the string queued above.
					paramsString += "&payload=" + URLEncoder.encode(payload, "UTF-8");
					paramsString += "&requestSource=postRequest_" + tag;
					paramsString += "&simplifiedJSONResponse=true";

					String response = NetworkHelper.postRequest(notificationPingUrl, 10000, 10000, paramsString, "POST");
					Logger.log("<<ALARM>>Response: " + response);
					// On an ok answer the queued copy is cancelled by its tag, so the ping is not
					// sent twice.
					if (isOkResponse(response)) {
						cancelWorkByTag(context, tag);
					}

				} catch (Exception e) {
					Logger.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
					try {
						// An Error from the crash reporter is caught here so the exception's stack
						// trace is still printed.
						ExtensionManager.crashReporter.reportException(e);
					} catch (Error error) {
						error.printStackTrace();
					}
					e.printStackTrace();

				} finally {
					if(callback != null){
						callback.onComplete();
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Returns at once when no ping URL is stored. Otherwise a background thread queues a single
	 * ping under a fixed tag, with no direct request. The JSON uses the key "delay" rather than
	 * "delayInMS" and carries no downloaded images or event name.
	 */
	public static void sendLegacyPing(final Context context, final Intent intent) {
		String notificationPingUrl = getPrefString(context, "notificationPingURL", "");
		if (notificationPingUrl.equals("")) {
			Logger.log("<<ALARM>>NOT SCHEDULING NOTIFICATION PING, URL undefined");
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Logger.log("<<ALARM>>SCHEDULING NOTIFICATION PING");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ID", intent.getIntExtra("ID", 999));
					jsonObject.put("scheduleTime", intent.getStringExtra("scheduleTime"));
					jsonObject.put("shownTime", System.currentTimeMillis());
					jsonObject.put("delay", intent.getStringExtra("delay"));
					jsonObject.put("title", intent.getStringExtra("title"));
					jsonObject.put("content", intent.getStringExtra("content"));

					if (intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null) {
						jsonObject.put("payload_data", intent.getStringExtra("payload_data"));
					}

					ParamMap params = ParamFactory.createParams(context);
					// When createParams yields null, nothing is queued.
					if (params != null) {
						String paramsString = Utility.encodeParams(params);
						Logger.log("<<ALARM>>PARAMS: " + paramsString);
						String payload = jsonObject.toString();
						schedulePingLegacy(context, payload, paramsString, "ri_notification_received_legacy");
					}

				} catch (Exception e) {
					Logger.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}

	/**
	 * Mode 0 is the private mode; returns null if the lookup throws.
	 */
	public static SharedPreferences getPrefs(Context context) {
		try {
			return context.getSharedPreferences("com.taltavik.extension", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Splits whole seconds into hours, minutes and seconds. 3,725,000 ms gives "1h:2m", 125,000 ms
	 * gives "2m:5s" and 1,500 ms gives "1s". Under one second the tenths are shown, so 500 ms
	 * gives "0.5s".
	 */
	public static String formatDuration(long delayInMillis) {
		int seconds = (int) (delayInMillis / 1000);
		int hours = seconds / (60 * 60);
		seconds -= hours * 60 * 60;
		int minutes = seconds / 60;
		seconds -= minutes * 60;
		String s1 = "" + hours;
		String s2 = "" + minutes;
		String s3 = "" + seconds;
		int out = (int) (delayInMillis / 100);
		if (hours == 0) {
			if (minutes == 0) {
				if (seconds > 0) {
					return s3 + "s";
				} else {
					return "0." + out + "s";
				}
			}
			return s2 + "m:" + s3 + "s";
		}
		return s1 + "h:" + s2 + "m";
	}

	/**
	 * Cancels the stored custom notification ids first. It then stops any running executor with
	 * shutdownNow, which interrupts its tasks, and installs a new single-thread one.
	 */
	public static void resetExecutor() {
		cancelCustomNotifications();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		executor = Executors.newSingleThreadExecutor();
	}

	/**
	 * True only for a JSON object whose "response" is the string "ok". Null, malformed text or any
	 * other value gives false.
	 */
	public static boolean isResponseOk(String response) {
		try {
			if (response != null) {
				JSONObject jResponse = new JSONObject(response);
				if (jResponse.has("response") && jResponse.getString("response").equals("ok")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A null key or the text "null" returns defVal. Any exception, including one from a null
	 * preferences object, returns an empty string rather than defVal.
	 */
	public static String getPrefString(Context context, String key, String defVal) {
		try {
			if (key == null || key.equalsIgnoreCase("null")) {
				return defVal;
			}
			return getPrefs(context).getString(key, defVal);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Packs every argument into extras on an AlarmReceiver Intent, plus the delay and the current
	 * time as strings, which the pings later read back.
	 */
	public static void scheduleNotification(Context context, int id, long delayInMillis, String title, String content, String image_url, String tvBanner, String banner, String expBanner, String customStyle, String payload) {
		System.out.println("Scheduling Notification: " + id + " Title : " + title + " Content: " + content + " delayInMillis: " + formatDuration(delayInMillis));

		Intent notificationIntent = new Intent((Context) ExtensionManager.activity, AlarmReceiver.class);
		notificationIntent.putExtra("ID", id);
		notificationIntent.putExtra("title", title);
		notificationIntent.putExtra("content", content);
		notificationIntent.putExtra("image_url", image_url);
		notificationIntent.putExtra("tv_banner", tvBanner);
		notificationIntent.putExtra("banner", banner);
		notificationIntent.putExtra("banner_expanded", expBanner);
		notificationIntent.putExtra("payload_data", payload);

		notificationIntent.putExtra("delay", "" + delayInMillis);
		notificationIntent.putExtra("scheduleTime", "" + System.currentTimeMillis());
		notificationIntent.putExtra("customStyle", customStyle);

		setAlarm(context, id, notificationIntent, delayInMillis);

	}


	public static void setAlarm(Context context, int id, Intent notificationIntent, long delayInMillis) {

		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = SdkHelper.getPendingBroadcast((Context) ExtensionManager.activity, id, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			pendingIntent = SdkHelper.getPendingBroadcast((Context) ExtensionManager.activity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// RTC_WAKEUP uses wall-clock time, so the trigger is now plus the delay, and the alarm
		// wakes the device when it fires.
		long futureInMillis = System.currentTimeMillis() + delayInMillis;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (alarmManager != null) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
		}
	}

	/**
	 * Each top-level key is a delay in hours, so "1.5" becomes 5,400,000 ms. Each entry needs a
	 * title and a message array, from which one message is picked through BoundsMath.randomIndex.
	 * Banners, image, style and payload are optional. Entries are handled in the order of the JSON
	 * object's key iterator, and any parse error stops the loop and is printed.
	 */
	public static void scheduleNotificationsFromJson(Context context, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();

			int id = 1000;
			while (iterator.hasNext()) {
				String key = iterator.next();

				long delayInMillis = (long) (Float.parseFloat(key) * 60 * 60 * 1000);

				JSONObject obj = jsonObject.getJSONObject(key);
				String title = obj.getString("title");

				JSONArray array = obj.getJSONArray("message");
				String msg = array.getString(BoundsMath.randomIndex(array.length()));

				String image_url;
				if (obj.has("image_url")) {
					image_url = obj.getString("image_url");
				} else {
					image_url = null;
				}

				String tvBanner;
				if (obj.has("tv_banner")) {
					tvBanner = obj.getString("tv_banner");
				} else {
					tvBanner = null;
				}

				String banner;
				if (obj.has("banner")) {
					banner = obj.getString("banner");
				} else {
					banner = null;
				}

				String expBanner;
				if (obj.has("banner_expanded")) {
					expBanner = obj.getString("banner_expanded");
				} else {
					expBanner = null;
				}

				String customStyle;
				if (obj.has("customStyle")) {
					customStyle = obj.getString("customStyle");
				} else {
					customStyle = null;
				}

				// Without payload_data, the empty object is sent as the text "{}".
				JSONObject payload = new JSONObject();
				if (obj.has("payload_data")) {
					payload = obj.getJSONObject("payload_data");
				}

				scheduleNotification(context, id, delayInMillis, title, msg, image_url, tvBanner, banner, expBanner, customStyle, payload.toString());
				id++;
				Prefs.setString("custom_notif_ids", "" + id);
			}

			// The next id is stored after each scheduled entry and again here, so an exception
			// midway still leaves its earlier alarms counted.
			Prefs.setString("custom_notif_ids", "" + id);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void scheduleFromConfig(String callbackData){
		scheduleNotificationsFromJson((Context) ExtensionManager.activity, callbackData);
	}

	/**
	 * Returns true on every path, including when the URL is unset, the payload is null or
	 * enqueueing throws. The job waits for a connected network and starts after delayInSeconds,
	 * carrying the URL, payload, request parameters and enqueue time.
	 */
	public static boolean schedulePing(Context context, String payload, String requestParams, long delayInSeconds, String... tags) {
		try {
			String notificationPingUrl = getPrefString(context, "notificationPingURL", "");
			if (payload == null || notificationPingUrl.equals("")) {
				return true;
			}
			Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
			OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotificationPingWorker.class);
			builder.setInputData(new Data.Builder().putString("url", getPrefString(context, "notificationPingURL", "")).putString("payload", payload).putString("scheduleTime", "" + System.currentTimeMillis()).putString("requestParams", requestParams).build());
			for(int j = 0; j < tags.length; j++){
				builder.addTag(tags[j]);
			}
			OneTimeWorkRequest request = builder.setConstraints(constraints).setInitialDelay(delayInSeconds, TimeUnit.SECONDS).build();
			WorkManager.getInstance(context).enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Builds the same job as schedulePing but for the legacy worker, with a fixed 5 second delay,
	 * and enqueues it through the activity rather than the given context.
	 */
	public static boolean schedulePingLegacy(Context context, String payload, String requestParams, String... tags) {
		try {
			String notificationPingUrl = getPrefString(context, "notificationPingURL", "");
			if (payload == null || notificationPingUrl.equals("")) {
				return true;
			}
			Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
			OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotificationPingWorkerLegacy.class);
			builder.setInputData(new Data.Builder().putString("url", getPrefString(context, "notificationPingURL", "")).putString("payload", payload).putString("scheduleTime", "" + System.currentTimeMillis()).putString("requestParams", requestParams).build());
			for(int j = 0; j < tags.length; j++){
				builder.addTag(tags[j]);
			}
			OneTimeWorkRequest request = builder.setConstraints(constraints).setInitialDelay(5, TimeUnit.SECONDS).build();
			WorkManager.getInstance((Context) ExtensionManager.activity).enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public static void requestNotificationPermission(){
		// The notification permission is requested at runtime only on API 33 and later. An
		// analytics event named after the permission is logged before the request is made.
		if (Build.VERSION.SDK_INT >= 33) {
			if (ContextCompat.checkSelfPermission((Activity) ExtensionManager.activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				Analytics.trackEvent(android.Manifest.permission.POST_NOTIFICATIONS);
				ActivityCompat.requestPermissions((Activity) ExtensionManager.activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 501);
			}
		}
	}
}
