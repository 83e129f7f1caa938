/*
 * Static factory that hands out the concrete adapters behind the events and tracking interfaces,
 * one new instance per call, plus inert implementations of EventListener and Tracker. Callers hold
 * only the interface type, so the concrete class can change here without touching them.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import app.lifecycle.AppStatus;
import app.tracking.EventListener;
import app.tracking.Tracker;
import app.tracking.TrackerCallback;
import cloudsync.AmazonAuth;
import cloudsync.PromotionInfo;
import events.ActionListener;
import events.PopupListener;
import events.TextListener;
import events.ViewController;

/**
 * Factory for creating platform-specific adapter instances.
 */
public abstract class AdapterFactory {

	public static ActionListener createSubscriptionAdapter() {
		return new SubscriptionAdapter();
	}

	public static TextListener createTrackingAdapter() {
		return new TrackingAdapter();
	}

	public static PopupListener createAdsAdapter() {
		return new ServersideAdAdapter();
	}

	public static ViewController createPlatformAdapter() {
		return new PlatformAdapter();
	}

	public static MetricsAdapter createMetricsAdapter() {
		return new MetricsAdapter();
	}

	/**
	 * The default PromotionInfo is an AmazonAuth instance.
	 */
	public static PromotionInfo createDefaultBridge() {
		return new AmazonAuth();
	}

	/**
	 * Each call builds a fresh listener whose methods ignore their input; transform hands its
	 * argument back unchanged and shouldSend answers false whatever consent is passed.
	 */
	public static EventListener createNoOpEventListener() {
		return new EventListener() {
			@Override
			public void logEvent(String name, Bundle params) {}
			@Override public void setEnabled(boolean enabled) {}
			@Override public void onStatus(AppStatus status) {}
			@Override public void onStatusChanged(AppStatus status) {}
			@Override public void onInit(Context context) {}
			@Override public void onScreen(String screenName) {}
			@Override public void onEvent(String name, String params) {}
			@Override public void setDebug(boolean debug) {}
			@Override public void onError(Throwable t) {}
			@Override public String transform(String input) { return input; }
			@Override public boolean shouldSend(boolean consentGiven) { return false; }
		};
	}

	/**
	 * A fresh tracker that records nothing; getId returns null, so callers must cope with a
	 * missing id.
	 */
	public static Tracker createNoOpTracker() {
		return new Tracker() {
			@Override public String getId(Context context) { return null; }
			@Override public void setUserId(String userId) {}
			@Override public void init(Context context) {}
			@Override public void trackEvent(Context context, String name, Map params) {}
			@Override public void requestCampaign(String campaignId, TrackerCallback callback, Context context) {}
		};
	}
}
