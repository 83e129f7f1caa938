/*
 * ViewController that reports the build type ("fireTv" or "amazon"), the device identifier,
 * installed packages and consent flags, and forwards start and resume hooks to IapManager. It
 * works through static state: ExtensionManager.activity must hold an Activity before getDeviceUid
 * or getInstalledApps run, because both cast it. The advertising id, the tracking limit and the
 * installed-package cache live in static fields, so all instances share them. onFocusLost rebuilds
 * the cache that getInstalledApps then serves.
 */
package adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;

import java.util.List;
import java.util.Map;

import app.analytics.Analytics;
import app.extension.BooleanConstants;
import app.extension.ExtensionManager;
import app.init.AppInitConfig;
import app.iap2.IapManager;
import params.ParamMap;
import app.util.Logger;
import events.ViewController;

public class PlatformAdapter extends ViewController {

	/**
	 * The last id read by getDeviceUid; it keeps its earlier value when both lookups fail.
	 */
	public static String advertisingId = "";
	public static boolean limitAdTracking = false;
	/**
	 * Filled only by onFocusLost; when it is null or empty, getInstalledApps queries the package
	 * manager again.
	 */
	public static String installedAppsCache;
	/** The platform itself imposes GDPR consent (never on the Amazon store; GdprManager asks by country). */
	public static boolean gdprRequired = false;
	/** Child-directed build: identifiers are left out of requests. */
	public static boolean childDirected = false;
	/** Set on test devices by remote config; the Appstore SDK picks its sandbox mode (App Tester) itself. */
	public static boolean sandboxPurchase = false;

	@Override
	public void onStart() {
		// The sync flag is raised before the purchase update starts.
		IapManager.syncOnStart = true;
		IapManager.updateAllPurchasesAsync();
		

	} 

	@Override 
	public void enableResumeTimeout() {
		IapManager.timeoutEnabled = true;
	}

	@Override
	public String getBuildType() {
		return ExtensionManager.isFireTv ? "fireTv" : "amazon";
	}

	@Override
	public String getDeviceUid() {
		// Without consent no identifier is read, and the result is ExtensionManager.pendingMessage
		// turned into a string by concatenation.
		if(ExtensionManager.userConsent) {
			try {
				ContentResolver myResolver = ((Activity) ExtensionManager.activity).getContentResolver();
				// getInt throws SettingNotFoundException when the setting is absent. That skips
				// the getString line and falls back to AdvertisingIdClient below, and
				// limitAdTracking keeps its earlier value.
				limitAdTracking = Settings.Secure.getInt(myResolver, "limit_ad_tracking") != 0;
				advertisingId = Settings.Secure.getString(myResolver, "advertising_id");
			} catch (Settings.SettingNotFoundException e) {
				if(ExtensionManager.userConsent) {
					try {
						advertisingId = AdvertisingIdClient.getAdvertisingIdInfo((Context) ExtensionManager.activity).getId();
					} catch (Exception e2) {
					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			// A missing advertising_id setting leaves null here and yields an empty string; a
			// device that limits ad tracking yields "NA" instead of its id.
			if(advertisingId != null) {
				return limitAdTracking ? "NA" : advertisingId;
			}

			return "";
		}
		return "" + ExtensionManager.pendingMessage;
	}

	@Override
	public String getInstalledApps() {

		if (installedAppsCache != null && !installedAppsCache.equals("")) return installedAppsCache;

		List<ApplicationInfo> packages = ((Activity) ExtensionManager.activity).getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		String installedApps = "";
		int i = 0;
		for (; i < packages.size(); i++) {
			ApplicationInfo p = packages.get(i);
			// System apps are skipped. Without consent only packages containing the prefix below are
			// listed; with it every other package is.
			if((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

				if (!ExtensionManager.consentManager.isConsentGiven()) {
					if (p.packageName.contains("com.examplestudio")) {
						installedApps += p.packageName;
						installedApps += ";";
					}
				} else {
					installedApps += p.packageName;
					installedApps += ";";
				}
			}

		}

		// For example, two kept packages a.b and c.d give "a.b;c.d"; with none kept the result is
		// empty.
		if (installedApps.endsWith(";")) installedApps = installedApps.substring(0, installedApps.length() - 1); // remove last extra ;

		Logger.log("InstalledApps" + installedApps);

		return installedApps;
	}

	@Override
	public boolean isActive() {
		return BooleanConstants.TRUE_VALUE;
	}

	public void reportTvStatus() {
		try {
			ParamMap p = new ParamMap();
			p.put("IS_TV", ExtensionManager.isFireTv);
			Analytics.trackEvent("IS_TV", p, false);
		} catch (Exception e) {
			Analytics.logError(e.getMessage());
		}
	}

	@Override
	public void show() {
		// isActive always returns true in this class, so the SDK set-up below does not run
		// here.
		if (isActive()) return;

		// Each SDK starts in its own try block, so a throw from one still lets the next one start,
		// and each is skipped when AppInitConfig disables it. The ids come from
		// ExtensionManager.idsDictHolder, cast to String.
		try {
			if (!AppInitConfig.getInstance().disableMintegral) {
				MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
				Map<String, String> sdkMap = sdk.getMBConfigurationMap(
						(String) ExtensionManager.idsDictHolder.get("mintegral_app_Id"),
						(String) ExtensionManager.idsDictHolder.get("mintegral_app_key")
				);
				sdk.init(sdkMap, (Context) ExtensionManager.activity, new SDKInitStatusListener() {});
			}
		} catch (Exception e) { e.printStackTrace(); }

		try {
			if (!AppInitConfig.getInstance().disableVungle) {
				VungleAds.init((Context) ExtensionManager.activity,
						(String) ExtensionManager.idsDictHolder.get("vungle_app_Id"),
						new InitializationListener() {});
			}
		} catch (Exception e) { e.printStackTrace(); }

		try {
			if (!AppInitConfig.getInstance().disableChartboost) {
				Chartboost.startWithAppId((Context) ExtensionManager.activity,
						(String) ExtensionManager.idsDictHolder.get("chartboost_app_ID"),
						(String) ExtensionManager.idsDictHolder.get("chartboost_signature"),
						new ChartboostStartCallback());
			}
		} catch (Exception e) { e.printStackTrace(); }


	}

	@Override
	public void onFocusLost() {
		// Clearing the cache first makes getInstalledApps rebuild the list instead of returning
		// the old one.
		installedAppsCache = null;
		installedAppsCache = getInstalledApps();
	}

	@Override
	public void enableSandboxPurchase() {
		// This only records the request and logs it; no purchase setting is changed here.
		sandboxPurchase = true;
		Logger.log("Sandbox purchases requested; the Appstore SDK mode decides.");
	}

	@Override
	public boolean isConsentGiven() {
		return ExtensionManager.userConsent;
	}

	@Override
	public boolean isGdprRequired() {
		return gdprRequired;
	}

	@Override
	public boolean isMinimalized() {
		return childDirected;
	}
}
