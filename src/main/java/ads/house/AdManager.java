/*
 * Loads, caches and shows ads through static state shared by executors and ad-hoc threads. init
 * parses server feedback into per-spot waterfalls of CachedCount entries plus one video list;
 * requestAd sends a spot down a download path that tries its entries in order, each with a
 * timeout, and stores the winning Session in readyAds, where an empty String marks a download in
 * progress. showAd checks pause, display state, disabled flags and intervals before handing the
 * session to the UI thread, where a watchdog thread ends a show that never finishes. reset and
 * createExecutors must run before init or any request, since the maps and executors are used
 * without null checks; spots that fail while offline are retried by a network callback.
 */
package ads.house;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import app.analytics.Analytics;

import com.github.anrwatchdog.EventLogger;

import app.init.AppInitConfig;
import app.init.RemoteConfig;

import params.ParamFilter;
import params.ParamMap;

import app.extension.ExtensionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import app.lifecycle.RecordingManager;

import manager.BaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;

/**
 * Declared abstract but holds only static members, so every field below is process-wide and read
 * and written from the UI thread, the executors and the raw threads started by the download and
 * display paths.
 */
public abstract class AdManager {
    
    /**
     * Runs the impression analytics task that displayAd submits; three threads so logging never
     * waits behind a slow event.
     */
    public static ExecutorService showExecutor;
    /**
     * Delivers listener onDismissed callbacks from runListenerEvent off the caller's thread.
     */
    public static ExecutorService eventExecutor;
    /**
     * One thread, so in one-at-a-time mode the queued downloadAdSync calls run strictly one after
     * another in submission order.
     */
    public static ExecutorService singleDownloadExecutor;
    /**
     * Hosts the waiting tasks of downloadOneAdAtATime; they sleep until their spot may start and
     * then queue the real download on singleDownloadExecutor. shutdownExecutors nulls all four
     * fields, so createExecutors must run again before further downloads or shows.
     */
    public static ExecutorService downloadExecutor;
    
    /**
     * showOnUiThread sets showing for non-banner spots; it returns to notshowing in init, and in
     * onShowFinished and onAdSkipped only when a listener is set.
     */
    public enum DisplayState {
        showing,
        notshowing,
        ;
        /**
         * Builds a new array on each call, in declaration order.
         */
        public static DisplayState[] getAll() {
            DisplayState[] arrayOfData = new DisplayState[]{showing, notshowing};
            return arrayOfData;
        }
    }
    
    /**
     * Stored in lastAdType; only interstitialAd and video make onShowFinished and onAdSkipped move
     * lastShownTime, so others never restarts the ad interval.
     */
    public enum AdKind {
        interstitialAd,
        video,
        others;
        
        public static AdKind[] getAll() {
            AdKind[] arrayOfData = new AdKind[]{interstitialAd, video, others};
            return arrayOfData;
        }
    }
    
    /**
     * When true, showAd and requestAd return before doing anything.
     */
    public static boolean adsPaused;
    /**
     * logAdClick compares its click type with rewardedClickedEvent to choose the ad_type it
     * reports; any other value is reported as interstitial.
     */
    public static String interstitialClickedEvent = "ri_interstitial_clicked";
    public static String rewardedClickedEvent = "ri_rewarded_clicked";
    /**
     * Blocks requests for spots not starting with "video" and the showing of start, middle and end
     * spots; persisted under the DisableAdsRIExtension pref only by disableInterstitialAds(true).
     */
    public static boolean adsDisabled;
    /**
     * Once set, enableInterstitialAds returns without re-enabling ads; only reset clears it.
     */
    public static boolean adsPurchased;
    /**
     * Passed to registerAdClasses in configureCache, so a change after init takes effect at the
     * next configureCache call.
     */
    public static boolean adCacheEnabled = true;
    public static StatusListener adListener;
    /**
     * Network names collected from both the waterfall entries and the video list; preloadUnityAds
     * looks names up here.
     */
    public static HashSet spotNames;
    /**
     * Spots that removeSpot found not ready; when their download finishes, downloadAd discards the
     * result and requests a fresh one.
     */
    public static ParamFilter pendingSpots;
    /**
     * Spot to value: a Session when ready, the empty String "" while a download is in progress,
     * absent otherwise. isAdReady and isDownloading tell these apart by type.
     */
    public static ParamMap readyAds;
    /**
     * Spot to CachedCount[] in the order the entries are tried. downloadAd works on a copy of the
     * map, but the entries inside the arrays are shared, so their counts and flags persist between
     * downloads.
     */
    public static ParamMap waterfalls;
    /**
     * Network prefix to the Class that instantiateAd creates by reflection; registerAdClasses
     * fills it.
     */
    public static ParamMap adClasses;
    public static AdManager.DisplayState displayState;
    /**
     * Milliseconds; 0 until the first interstitial or video ends, so the first interval check
     * measures from the epoch and never blocks.
     */
    public static long lastShownTime = 0;
    public static int adIntervalSeconds = 60;    //minimal seconds between ads
    public static int firstAdIntervalSeconds = 15;   //seconds after starting the app before showing the first ad
    /**
     * Volatile because the download threads poll it in a sleep loop while init sets it on another
     * thread.
     */
    public static volatile boolean initialized;
    /**
     * One list shared by every spot whose name starts with "video", unlike the per-spot
     * waterfalls.
     */
    public static CachedCount[] videoSpots;
    /**
     * Restored from the noOfAdsShown pref in init and written back on each increment in
     * onAdDisplayed.
     */
    public static int adsShownCount;
    public static AdManager.AdKind lastAdType;
    public static boolean retryWhenOnline;
    /**
     * Bounded to four entries in init; cacheAdNow adds only spots not already queued, and an add
     * on a full queue throws IllegalStateException, which cacheAdNow's Throwable catch logs.
     */
    public static Queue retryQueue;
    public static ConnectivityManager connectivityManager;
    public static NetworkRequest networkRequest;
    public static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * When true, cacheAdWithTimeout polls every 2 s until no ad is showing before it starts a new
     * request.
     */
    public static boolean waitForShowing;
    /**
     * Both maps are keyed by network prefix and are created together by loadShowLimits.
     * shownCounts rises on each request attempt in cacheAdNow, and downloadAd drops entries whose
     * count has reached their limit in showLimits.
     */
    public static HashMap shownCounts;
    public static HashMap showLimits;
    
    
    /**
     * The order matters: the retry queue must exist before the network callback can replay into
     * it, and the provider and ad classes must be set up before the waterfall is preloaded. A
     * failure in the inner block still sets initialized, so waiting download threads proceed; a
     * failure before it leaves initialized false and those threads keep sleeping.
     */
    public static void init() {
        try {
            // A stored value that is not a number throws here, and the outer catch then skips the
            // whole rest of init.
            adsShownCount = Integer.parseInt(Prefs.getString("noOfAdsShown", "0"));
            // Recreated on each init, so spots queued for retry before a re-init are dropped.
            retryQueue = new LinkedBlockingQueue<>(4);
            retryWhenOnline = AppInitConfig.getInstance().isRetryFailedAdsDueToNoInternet();
            if(retryWhenOnline) {
                registerNetworkCallback();
            }
            EventLogger.e("RI_AdManagerInit");
            AdManager.displayState = AdManager.DisplayState.notshowing;
            AdManager.initAdProvider();
            AdManager.configureCache();
            try {
                loadWaterfallFromServer(ExtensionManager.serverFeedback);
                preloadUnityAds();
                initialized = true;
            } catch (Exception exc) {
                initialized = true;
                Logger.logException("AdManager->init->thread", exc);
                Utility.logError("AdManager->init->thread", exc);
            }
        } catch (Exception e) {
            Logger.logException("AdManager->init", e);
            Utility.logError("AdManager->init", e);
        }
        EventLogger.e("RI_AdManagerInitCompleted");
    }
    
    public static void createExecutors() {
        // Shuts down any existing pools first, so a repeated call does not leave the old threads
        // running beside the new ones.
        AdManager.shutdownExecutors();
        showExecutor = Executors.newFixedThreadPool(3);
        eventExecutor = Executors.newFixedThreadPool(2);
        singleDownloadExecutor = Executors.newSingleThreadExecutor();
        downloadExecutor = Executors.newFixedThreadPool(3);
    }
    
    public static void initAdProvider() {
        ExtensionManager.adConfig.init();
    }
    
    public static void configureCache() {
        ExtensionManager.adConfig.registerAdClasses(AdManager.adCacheEnabled, AdManager.adClasses);
    }
    
    /**
     * A null feedback returns without touching any state; a non-null one replaces pendingSpots and
     * spotNames even if it has neither an "ads" nor a "videoAds" key. Number fields are read as
     * strings and parsed, so a non-numeric value throws NumberFormatException, which init's inner
     * catch logs.
     */
    public static void loadWaterfallFromServer(JSONObject feedback) throws JSONException {
        if(feedback != null) {
            AdManager.pendingSpots = new ParamFilter();
            AdManager.spotNames = new HashSet<>();
        }
        if(feedback == null) {
            return;
        }
        Logger.log(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager", "Getting WaterFall from server");
        // max cache count and ad unit id carry over to following entries that do not set them
        int maxCacheCount = 999;
        String adUnitId = null;
        if(feedback.has("ads")) {
            // waterfalls is cleared only when "ads" is present, so without it the earlier entries,
            // such as the hard-coded ones, stay in place.
            waterfalls.clear();
            JSONArray spots = feedback.getJSONArray("ads");
            for(int i = 0; i < spots.length(); i = (i + 1)) {
                JSONObject json = spots.getJSONObject(i);
                String spot = json.getString("spot");
                JSONArray array = json.getJSONArray("order");
                int length = array.length();
                CachedCount[] array2 = new CachedCount[length];
                // Example of the carry-over: entries {a, timeout 10, maxCacheCount 3, adUnitId X}
                // then {b, timeout 5} give b max 3 and unit X. The two variables are declared
                // outside both loops, so values also carry from one spot to the next and from the
                // last "ads" entry into "videoAds".
                for(int k = 0; k < length; k = (k + 1)) {
                    String cacheName = array.getJSONObject(k).getString("name");
                    int limit = Integer.parseInt(array.getJSONObject(k).getString("timeout"));
                    if(array.getJSONObject(k).has("maxCacheCount")) {
                        maxCacheCount = Integer.parseInt(array.getJSONObject(k).getString("maxCacheCount"));
                    }
                    if(array.getJSONObject(k).has("adUnitId")) {
                        adUnitId = array.getJSONObject(k).getString("adUnitId");
                    }
                    boolean enabled;
                    // enabled is false only when the key exists and parses to false.
                    // Boolean.parseBoolean ignores case, so "TRUE" stays enabled, while "false" or
                    // "no" disables.
                    if(array.getJSONObject(k).has("resetCacheCountOnExit")
                            && !Boolean.parseBoolean(array.getJSONObject(k).getString("resetCacheCountOnExit"))) {
                        enabled = false;
                    } else {
                        enabled = true;
                    }
                    // The spot name is passed as the placement here; video entries get "" because
                    // they are shared by all video spots.
                    array2[k] = (new CachedCount(cacheName, limit, maxCacheCount, adUnitId)).forPlacement(spot, enabled);
                    AdManager.spotNames.add(cacheName);
                }
                waterfalls.put(spot, array2);
            }
        }
        // videoSpots is replaced only when "videoAds" is present; the array is sized from the
        // JSON, so an empty list leaves no video entries.
        if(feedback.has("videoAds")) {
            JSONArray json = feedback.getJSONArray("videoAds");
            AdManager.videoSpots = new CachedCount[json.length()];
            for(int l = 0; l < json.length(); l = (l + 1)) {
                String name = json.getJSONObject(l).getString("name");
                int limit = Integer.parseInt(json.getJSONObject(l).getString("timeout"));
                if(json.getJSONObject(l).has("maxCacheCount")) {
                    maxCacheCount = Integer.parseInt(json.getJSONObject(l).getString("maxCacheCount"));
                }
                if(json.getJSONObject(l).has("adUnitId")) {
                    adUnitId = json.getJSONObject(l).getString("adUnitId");
                }
                // Same rule as the interstitial loop in one expression: absent key or a value
                // parsing to true gives true.
                boolean enabled = !json.getJSONObject(l).has("resetCacheCountOnExit")
                        || Boolean.parseBoolean(json.getJSONObject(l).getString("resetCacheCountOnExit"));
                spotNames.add(name);
                videoSpots[l] = (new CachedCount(name, limit, maxCacheCount, adUnitId)).forPlacement("", enabled);
            }
        }
    }
    
    /**
     * Adds one entry for each of start, middle and end plus a single video entry, without clearing
     * other spots already in waterfalls. Unit IDs come from idsDictHolder; a missing key gives a
     * null suffix, which instantiateAd rejects.
     */
    public static void loadHardcodedWaterfall() {
        AdManager.adsDisabled = Boolean.parseBoolean(Prefs.getString("DisableAdsRIExtension", "false"));
        if(AdManager.adsDisabled) {
            Logger.log("InterstitialAds disabled");
        } else {
            Logger.log("InterstitialAds enabled");
        }
        Logger.log(">>> Getting HardCoded waterFall");
        AdManager.waterfalls.put("start", new CachedCount[]{new CachedCount("admob", 120, 1, (String) ExtensionManager.idsDictHolder.get("admob_start"))});
        AdManager.waterfalls.put("middle", new CachedCount[]{new CachedCount("admob", 120, 1, (String) ExtensionManager.idsDictHolder.get("admob_middle"))});
        AdManager.waterfalls.put("end", new CachedCount[]{new CachedCount("serverside", 300, 999, "NA")});
        AdManager.videoSpots = new CachedCount[]{new CachedCount("admobVideo", 120, 1, (String) ExtensionManager.idsDictHolder.get("admobVideo_unitID"))};
    }
    
    /**
     * Replaces the collections with new empty ones rather than clearing them; videoSpots, the show
     * limits, adsDisabled and the executors keep their values.
     */
    public static void reset() {
        AdManager.initialized = false;
        AdManager.adsPurchased = false;
        AdManager.pendingSpots = new ParamFilter();
        AdManager.spotNames = new HashSet<>();
        AdManager.waterfalls = new ParamMap();
        AdManager.readyAds = new ParamMap();
        AdManager.adClasses = new ParamMap();
    }
    
    public static void preloadUnityAds() {
        if(!AppInitConfig.getInstance().isUnityPreloadEnabled()) {
            return;
        }
        // spotNames is null until reset or a non-null feedback creates it, hence the guard; the
        // preload runs only if either of the two names appears in any waterfall.
        if((AdManager.spotNames != null) && (AdManager.spotNames.contains("unity") || AdManager.spotNames.contains("unityVideo"))) {
            ExtensionManager.adConfig.preloadUnity();
        }
    }
    
    // drops the cached ad of the spot and requests a new one, or marks the spot as pending
    public static void removeSpot(String spot) {
        // A spot whose download is still running holds a String, not a Session, so it goes to
        // pendingSpots instead, and downloadAd re-requests it after that download ends.
        if(AdManager.isAdReady(spot)){
            System.out.println(" removing spot: " + spot);
            AdManager.removeCachedAd(spot); // remove already cached ad
            AdManager.requestAd(spot);
        } else {
            AdManager.pendingSpots.add(spot);
        }
    }
    
    public static void runListenerEvent() {
        // The listener is read again inside the task, so one cleared before the task runs is
        // skipped rather than called.
        AdManager.eventExecutor.submit(new Runnable() {
            public void run() {
                if(AdManager.getAdListener() != null)
                    AdManager.getAdListener().onDismissed();
            }
        });
    }
    
    public static void onInitComplete() {
        AdManager.onAdsReady();
    }
    
    public static boolean isIntervalElapsed(long time) {
        // Returns true while fewer than adIntervalSeconds whole seconds have passed since the last
        // shown ad, and showAd skips on true. Example: adIntervalSeconds 60, last shown at 100000
        // ms, now 159999 gives 59 < 60, so true; at 160000 it gives 60 and false.
        long interval = time - AdManager.lastShownTime;
        if((interval / 1000) < AdManager.getAdIntervalSeconds()) {
            return true;
        }
        return false;
    }
    
    public static boolean isWithinFirstInterval(long time) {
        // True while fewer than firstAdIntervalSeconds whole seconds have passed since
        // ExtensionManager.initTime; with 15, a call 14999 ms after init gives 14 and returns
        // true.
        long interval = time - ExtensionManager.initTime;
        if((interval / 1000) < AdManager.firstAdIntervalSeconds) {
            return true;
        }
        return false;
    }
    
    /**
     * Tells whether an ad ID duplicates one already configured. Video spots compare against every
     * videoSpots suffix. Other spots walk their waterfall in order: the first serverside entry
     * ends the walk, answering true for any ad that is not server-side; entries with suffix "NA"
     * never match. Example: [entry X, serverside], newID Y, isServerSide false gives true at the
     * serverside entry. Any exception, such as an unknown spot with no array, answers false.
     */
    public static boolean isDuplicateAd(String spot, String newID, boolean isServerSide) {
        try {
            if(spot.toLowerCase().contains("video")) {
                for(int i = 0; i < AdManager.videoSpots.length; i = (i + 1)) {
                    if(AdManager.videoSpots[i].suffix.equals(newID)) {
                        return true;
                    }
                }
                return false;
            }
            String iDs = "NA";
            CachedCount[] spots = (CachedCount[]) AdManager.waterfalls.get(spot);
            int i = 0;
            while(i < spots.length) {
                if(spots[i].prefix.equals("serverside")) {
                    return !isServerSide;
                }
                if(!spots[i].suffix.equals(iDs) && spots[i].suffix.equals(newID)) {
                    return true;
                } else {
                    i = i + 1;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    public static boolean isAdReady(String spot) {
        // The downloading marker "" is a String, so a spot in progress reads as not ready.
        if(AdManager.readyAds.get(spot) != null && AdManager.readyAds.get(spot) instanceof Session) {
            return true;
        }
        return false;
    }
    
    public static boolean isDownloading(String spot) {
        // Any String value counts, and the download paths write "" as their marker.
        if(AdManager.readyAds.get(spot) != null && AdManager.readyAds.get(spot) instanceof String) {
            return true;
        }
        return false;
    }
    
    /**
     * Submits a waiting task to downloadExecutor, which then queues the actual download on the
     * single-thread executor, so however many spots are requested, only one downloadAdSync runs at
     * a time.
     */
    public static void downloadOneAdAtATime(String spot) {
        logMessage("downloadOneAdAtATime " + spot);
        AdManager.downloadExecutor.submit(new Runnable() {
            public void run() {
                AdManager.logDebug("downloadAdExecutorService start " + spot);
                
                if(AdManager.initialized == false)
                    Logger.log("Admanager:" + spot + ": (waiting for init to finish)");
                // Keeps sleeping until init has finished and ExtensionManager.inBackground is
                // true; only then is the spot checked again.
                while(!AdManager.initialized || !ExtensionManager.inBackground) {
                    Utility.sleepQuietly(1000);
                }
                
                //return ,if ad is already available
                if (AdManager.isAdReady(spot)) {
                    return;
                }
                //return ,if add is already downloading
                if(AdManager.isDownloading(spot)){
                    return;
                }
                
                //if ad is video, delay until other two video spots are not downloading
                if(spot.startsWith("video")){
                    // Example: a request for video1 while video2 is ready sleeps until video2
                    // leaves readyAds. The checks above already returned if this spot itself is
                    // ready or downloading, so it never waits on itself.
                    while(AdManager.isDownloading("video1") || AdManager.isAdReady("video1") || AdManager.isDownloading("video2") || AdManager.isAdReady("video2")) {
                        Utility.sleepQuietly(1000);
                    }
                }
                try {
                    // The marker goes in before the task is queued, so later requests for the spot
                    // see isDownloading and stop, and the catch removes it if queueing fails.
                    AdManager.getReadyAds().put(spot, ""); // flags the spot as downloading
                    AdManager.getSingleDownloadExecutor().submit(new Runnable() {
                        public void run() {
                            AdManager.logDebug("downloadAdSingleThreadExecutorService start " + spot);
                            AdManager.downloadAdSync(spot);
                            AdManager.logDebug("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });
                } catch (Exception e) {
                    if(AdManager.getReadyAds().get(spot) != null) {
                        AdManager.getReadyAds().remove(spot);// clearing cached ad in case of exception because ad is not ready
                    }
                    Logger.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logError("AdManager->downloadAd" + spot, e);
                }
                AdManager.logDebug("downloadAdExecutorService end " + spot);
            }
        });
    }
    
    public static void showAd(String spot) {
        // The early returns come first and send no listener callback, so a caller whose ad is
        // paused or already showing gets no dismissal.
        if(AdManager.adsPaused) {
            return;
        }
        
        if(AdManager.displayState == AdManager.DisplayState.showing) {
            return;
        }
        
        try {
            long time = System.currentTimeMillis();
            // interstitial spots: start, middle and end
            if(spot.contains("start") || spot.contains("middle") || spot.contains("end")) {
                if(areAdsDisabled()) {
                    if(adListener != null) {
                        runListenerEvent();
                        // displayState is already notshowing here, since a showing state returned
                        // above; the listener is told the ad was dismissed.
                        AdManager.displayState = AdManager.DisplayState.notshowing;
                    }
                    return;
                }
                
                // Set before the interval checks and switched to others when skipping, so
                // onAdSkipped does not move lastShownTime and a skipped ad does not restart the
                // interval.
                AdManager.lastAdType = AdManager.AdKind.interstitialAd;
                
                if(AdManager.isWithinFirstInterval(time)) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + AdManager.firstAdIntervalSeconds + " current interval" + ((time - ExtensionManager.initTime) / 1000));
                    AdManager.lastAdType = AdKind.others;
                    AdManager.onAdSkipped();
                    return;
                }
                // True means too soon after the previous ad, not that the wait is over.
                if(AdManager.isIntervalElapsed(time)) {
                    AdManager.lastAdType = AdKind.others;
                    AdManager.onAdSkipped();
                    return;
                }
            } else if (spot.contains("video")) {
                AdManager.lastAdType = AdManager.AdKind.video;
            } else {
                AdManager.lastAdType = AdManager.AdKind.others;
            }
            
            // nothing to show while downloading or when no ad is cached
            if(AdManager.readyAds.get(spot) instanceof String) {
                return;
            } else if(AdManager.readyAds.get(spot) == null) {
                return;
            }
            
            // native ad spots are only removed from the cache
            if(spot.contains("nativeAd")) {
                if(areAdsDisabled()) {
                    return;
                }
                AdManager.readyAds.remove(spot);
                return;
            }
            
            // Core method to display ad
            AdManager.showOnUiThread(spot);
        } catch (Exception e) {
            // Ends the show on failure so the listener is released and displayState returns to
            // notshowing.
            AdManager.onShowFinished();
            Logger.logException("AdManager->showAd->thread:" + spot, e);
            Utility.logError("AdManager->showAd->thread:" + spot, e);
        }
    }
    
    public static void showAdNow(String spot) {
        displayAd(spot);
    }
    
    public static void showOnUiThread(String spot) {
        // Marking showing before the dispatch makes a second showAd, arriving while the UI-thread
        // task is still queued, return at the display-state check; banner spots never set it, so
        // they don't block other shows.
        if(spot != null && !spot.contains("banner")){
            AdManager.displayState = AdManager.DisplayState.showing;
        }
        
        // Runs directly when already on the main thread; otherwise posts to the activity, which
        // must be an Activity for the cast to hold.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            showAdNow(spot);
        } else {
            ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
                public void run() {
                    AdManager.showAdNow(spot);
                }
            });
        }
    }
    
    public static void displayAd(String spot) {
        try {
            // A String marker in readyAds makes this cast throw, and the Throwable catch then ends
            // the show through onShowFinished.
            final Session ad = (Session) AdManager.readyAds.get(spot);
            if(ad != null) {
                Logger.log("Show " + ad.getClass().getName() + " Ad: spot = " + spot);
                final String networkName = AdManager.readyAds.get(spot).getClass().getSimpleName();
                // Non-bannerAd spots are removed so the next request downloads a fresh ad; banner
                // spots keep their session for reuse.
                if(!spot.contains("bannerAd")) {
                    AdManager.readyAds.remove(spot);
                }
                
                Logger.log("SHOWING AD");
                Logger.log("Show Ad" + ad.getClass().getSimpleName());
                try {
                    // Impression analytics run on showExecutor so logging doesn't delay the UI
                    // thread. "video" is tested before the interstitial names, so a spot named
                    // video_end is reported as rewarded; the generic impression event is logged
                    // for every spot.
                    showExecutor.submit(new Runnable() {
                        
                        public void run() {
                            try {
                                ParamMap map = new ParamMap();
                                map.put("NetworkName", networkName);
                                map.put("spot", spot);
                                map.put("mediationNetwork", ad.detail);
                                map.put("adUnitId", ad.type);
                                map.put("cacheTimeInSec", ad.elapsedSeconds());
                                
                                String responseID = ad.key;
                                if(responseID != null) {
                                    map.put("responseId", responseID);
                                }
                                
                                String tempSpot = spot.toLowerCase();
                                if(tempSpot.contains("video")) {
                                    map.put("adType", "rewarded_video");
                                    Analytics.logEvent("ri_rewarded_impression", map, false);
                                } else if (tempSpot.contains("start") || tempSpot.contains("middle") || tempSpot.contains("end")) {
                                    map.put("adType", "interstitial");
                                    Analytics.logEvent("ri_interstital_impression", map, false);
                                }
                                Analytics.logEvent("ri_ad_impression", map, false);
                            } catch (Exception e) {
                                Logger.log(networkName + "AdShow event failed");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                String showSpot;
                // Appends the country code for sessions whose class name matches, the same way
                // cacheAdNow changed the spot when caching, so the session sees the same spot
                // string at both stages.
                if(ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) {
                    showSpot = spot + "__" + ExtensionManager.country;
                    Logger.log("SPOT WITH COUNTRY CODE : " + showSpot);
                } else {
                    showSpot = spot;
                }
                final Session session;
                session = ad;
                session.fail(showSpot);
                
                new Thread() { // handles an ad that never reports being shown
                    public void run() {
                        try {
                            AdManager.onInitComplete();
                            // ad.count was set by cacheAdNow to the entry's limit, so with 120 the
                            // thread polls once a second for up to 120 s. If the session still
                            // hasn't finished, begin is called, lastAdType becomes others so
                            // lastShownTime stays put, and onShowFinished releases the display
                            // state.
                            for(int i = 0; i < ad.count && !ad.isFinished(); i = i + 1) {
                                Utility.sleepQuietly(1000);
                            }
                            if((session != null) && !ad.isFinished()) {
                                Logger.log(spot + ": AD FAILED TO SHOW (Time out) !!!!!");
                                ad.begin();
                                AdManager.setLastAdType(AdKind.others);
                                AdManager.onShowFinished();
                            }
                        } catch (Exception e) {
                            Logger.logException("AdManager->ad.isShown:" + spot, e);
                            Utility.logError("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();
            } else {
                AdManager.onShowFinished();
            }
        } catch (Throwable e) {
            AdManager.onShowFinished();
            Logger.logException("AdManager->showAd:" + spot, e);
            Utility.logError("AdManager->showAd:" + spot, e);
        }
    }
    
    /**
     * Works on a copy of readyAds and returns each of its spots once, leaving out those holding a
     * Session whose ID isDuplicateAd flags; spots holding the downloading marker are always kept.
     * A key that is not a String fails its cast and is skipped by the per-key catch.
     */
    public static ParamFilter getPendingSpots(boolean isOnlineAd) {
        ParamMap cacheMapCopy = new ParamMap();
        cacheMapCopy.putAll(AdManager.readyAds);
        ParamFilter returningSpots = new ParamFilter();
        Object[] list = cacheMapCopy.keys();
        for(int i = 0; i < list.length; i = (i + 1)) {
            try {
                Object value = cacheMapCopy.get(list[i]);
                if(value instanceof Session) {
                    Session ad = (Session) value;
                    if(AdManager.isDuplicateAd((String) list[i], ad.type, isOnlineAd)) {
                        continue;
                    }
                }
                if(!returningSpots.contains((String) list[i])) {
                    returningSpots.add((String) list[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returningSpots;
    }
    
    public static long getAdIntervalSeconds() {
        return AdManager.adIntervalSeconds;
    }
    
    public static void requestAd(String spot) {
        
        if(AdManager.adsPaused) {
            return;
        }
        
        // Spots starting with "video" bypass adsDisabled, so rewarded ads still load while
        // interstitials are off.
        if(!spot.startsWith("video") && AdManager.adsDisabled) {
            Logger.log(" Interstitial Ads are disabled ");
            return;
        }
        
        // Before init completes the ready and downloading checks are skipped here; the download
        // threads repeat them once they stop waiting.
        if(AdManager.initialized){
            if(AdManager.isAdReady(spot)) {
                return;
            }
            if(AdManager.isDownloading(spot)) {
                return;
            }
        }
        // Chooses between a raw thread per spot and the queued one-at-a-time path;
        // downloadAdInThread reads the same flag again after waiting and can still switch to the
        // queue.
        if(AppInitConfig.getInstance().downloadOneAdAtATime == false) {
            try {
                downloadAdInThread(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                downloadOneAdAtATime(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void queueAdDownload(String spot) {
        downloadOneAdAtATime(spot);
    }
    
    public static void downloadAd(String spot) {
        try {
            Session ad = null;
            if(spot.startsWith("video")) {
                // A shallow copy: the array is new but the CachedCount objects are the shared
                // ones, so count changes made during the download persist.
                CachedCount[] spots = new CachedCount[videoSpots.length];
                for (int i = 0; i < spots.length; i = i + 1) {
                    spots[i] = videoSpots[i];
                }
                if(showLimits != null) {
                    ParamFilter countList = new ParamFilter();
                    for(int i = 0; i < spots.length; i++) {
                        // Only entries with both a count and a limit can pass; others are dropped
                        // without a log. Example: showLimits {a:2}, shownCounts {a:2} drops a.
                        // Right after loadShowLimits shownCounts is empty, so no entry passes and
                        // the else branch sets every count to 0 and keeps the full list.
                        if((AdManager.shownCounts.get(spots[i].prefix) != null) && (AdManager.showLimits.get(spots[i].prefix) != null)) {
                            if((spots[i].isIgnored == false) && ((Integer) AdManager.shownCounts.get(spots[i].prefix) < (Integer) AdManager.showLimits.get(spots[i].prefix))) {
                                countList.add(spots[i]);
                            } else {
                                AdManager.logMessage("removing ad of : " + spots[i].prefix);
                            }
                        }
                    }
                    if(countList.size() >= 1) {
                        spots = new CachedCount[countList.size()];
                        for(int i = 0; i < spots.length; i = i + 1) {
                            spots[i] = (CachedCount) countList.get(i);
                        }
                    } else {
                        AdManager.logMessage("resetting values for noOfAdsShown");
                        for(int i = 0; i < spots.length; i++) {
                            AdManager.shownCounts.put(spots[i].prefix, 0);
                        }
                    }
                }
                
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                // The first pass honours cache counts; when it returns nothing, the second pass
                // retries the entries that pass skipped as ignored.
                ad = AdManager.downloadByCacheCount(spot, spots, true);
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if(ad == null) {
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    ad = AdManager.downloadByCacheCount(spot, spots, false);
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }
            } else {
                ParamMap waterFallCopyin = new ParamMap();
                // Filtering writes into this copy of the map, so the shared waterfall array stays
                // complete for later downloads.
                waterFallCopyin.putAll(waterfalls);
                if(showLimits != null) {
                    CachedCount[] spots = (CachedCount[]) waterFallCopyin.get(spot);
                    ParamFilter countList = new ParamFilter();
                    for(int i = 0; i < spots.length; i++) {
                        // Same filter as the video branch: an unknown spot gives a null array and
                        // throws, and the catch below clears the spot.
                        if((AdManager.shownCounts.get(spots[i].prefix) != null) && (AdManager.showLimits.get(spots[i].prefix) != null)) {
                            if((spots[i].isIgnored == false) && ((Integer) AdManager.shownCounts.get(spots[i].prefix) < (Integer) AdManager.showLimits.get(spots[i].prefix))) {
                                countList.add(spots[i]);
                            } else {
                                AdManager.logMessage("removing ad of : " + spots[i].prefix);
                            }
                        }
                    }
                    if(countList.size() >= 1) {
                        spots = new CachedCount[countList.size()];
                        for(int i = 0; i < spots.length; i = i + 1) {
                            spots[i] = (CachedCount) countList.get(i);
                        }
                        waterFallCopyin.put(spot, spots);
                    } else {
                        AdManager.logMessage("resetting values for noOfAdsShown");
                        for(int i = 0; i < ((CachedCount[]) waterFallCopyin.get(spot)).length; i = i + 1) {
                            AdManager.shownCounts.put(((CachedCount[]) waterFallCopyin.get(spot))[i].prefix, 0);
                        }
                    }
                }
                
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                ad = AdManager.downloadByCacheCount(spot, (CachedCount[]) waterFallCopyin.get(spot), true);
                Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if(ad == null) {
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    ad = AdManager.downloadByCacheCount(spot, (CachedCount[]) waterFallCopyin.get(spot), false);
                    Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }
            
            // On success the listener's onShow receives the spot; on failure the downloading
            // marker is removed so a later request can start again, and onError receives the spot.
            if(ad != null) {
                AdManager.readyAds.put(spot, ad);
                if(AdManager.adListener != null) {
                    adListener.onShow(spot);
                }
            } else {
                AdManager.readyAds.remove(spot);// clear failed so we try to download again
                if(AdManager.adListener != null) {
                    adListener.onError(spot);
                }
                Logger.log("Admanager:" + spot + ": (download failed!!!)");
            }
            // A removeSpot call that arrived during the download wins: the new ad is dropped and a
            // fresh request made.
            if(pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
                removeCachedAd(spot);
                requestAd(spot);
            }
        } catch (Exception e) {
            // Clears the marker and any pending mark so the spot is neither stuck as downloading
            // nor re-requested.
            if(AdManager.readyAds.get(spot) != null) {
                AdManager.readyAds.remove(spot);// clearing cached ad in case of exception because ad is not ready
            }
            if(AdManager.pendingSpots.contains(spot)) {
                AdManager.pendingSpots.remove(spot);
            }
            Logger.logException("AdManager->downloadAd->thread:" + spot, e);
            Utility.logError("AdManager->downloadAd->thread:" + spot, e);
        }
    }
    
    public static void markTimedOut(final long time, final Session ad) {
        try {
            final long date = System.currentTimeMillis();
            // Example: a request started at 10000 ms that times out at 25500 ms records 15.5 with
            // label timeout, which logAdRequestFailed then reports as the reason.
            if(ad.getValue().equals("NA") && ad.getLabel().equals("NA")) /* only when no failure reason was reported */ {
                ad.setValue((date - time) / 1000.0f);
                ad.setLabel("timeout");
            }
        } catch (Exception e) {
        }
    }
    
    public static Session cacheAd(String spot, CachedCount pairs, AdStateHolder sync) {
        return AdManager.cacheAdNow(spot, pairs, sync);
    }
    
    public static Session createAd(CachedCount pairs) {
        return AdManager.instantiateAd(pairs);
    }
    
    /**
     * Runs a waterfall in one of two modes. With trueToSetValue each entry's count limits how
     * often it is tried; an entry whose count reached 0 is ignored, and one that returns no ad is
     * flagged unfilled. With false, entries skipped as ignored in the first pass are retried and
     * those flagged unfilled are skipped. Example: [A count 0, B count 1], both fail: the true
     * pass skips A, tries B and flags it; the false pass tries only A.
     */
    public static Session downloadByCacheCount(String spot, CachedCount[] waterfall, boolean trueToSetValue) {
        
        int i;
        // In the fallback pass, if the true pass flagged every entry unfilled there is nothing
        // left to retry, so the flags are cleared and no ad is returned.
        if(!trueToSetValue) {
            // gives up when every ad of the waterfall had no fill
            i = 0;
            while(true) {
                if(i >= waterfall.length) {
                    for(int j = 0; j < waterfall.length; j++) {
                        waterfall[j].isUnfilledAppliedByServer = false;
                    }
                    return null;
                }
                if(!waterfall[i].isUnfilledAppliedByServer) {
                    break;
                }
                i = i + 1;
            }
        } else {
            // A true pass starts with fresh unfilled flags, so last round's failures don't exclude
            // any entry.
            for(int j = 0; j < waterfall.length; j++) {
                waterfall[j].isUnfilledAppliedByServer = false;
            }
        }
        
        // to reset the cache counter value once every ad is ignored
        i = 0;
        // Example: when all entries are ignored, each count returns to its defaultCount and the
        // stored values are reset, so the next round tries every entry again.
        while(true) {
            if(i >= waterfall.length) {
                for(int j = 0; j < waterfall.length; j++) {
                    waterfall[j].count = waterfall[j].defaultCount;
                    waterfall[j].resetStorage();
                    waterfall[j].isIgnored = false;
                    Logger.log("<<NewAd>> Resetting Default Cache count for " + waterfall[j].prefix);
                }
                break;
            }
            if(!waterfall[i].isIgnored) {
                break;
            }
            i = i + 1;
        }
        
        for(int j = 0; j < waterfall.length; j = (j + 1)) {
            // An entry whose count has run out becomes ignored before this iteration decides
            // whether to try it.
            if(waterfall[j].count <= 0) {
                Logger.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                waterfall[j].isIgnored = true;
            }

            Logger.log("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + waterfall[j].prefix);
            Session ad = null;
            // Ignored entries are skipped only in the counting pass; the fallback pass downloads
            // them, as the log below says.
            if((waterfall[j].isIgnored) && (trueToSetValue)) {
                Logger.log("<<CachedCount>> Ad ignored = " + waterfall[j].storageKey + " for spot = " + spot);
            } else {
                if(waterfall[j].isIgnored) {
                    Logger.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + waterfall[j].storageKey);
                }
                if(trueToSetValue) {
                    ad = AdManager.cacheAdWithTimeout(spot, waterfall[j]);
                } else if(!waterfall[j].isUnfilledAppliedByServer) {
                    ad = cacheAdWithTimeout(spot, waterfall[j]);
                    Logger.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + waterfall[j].prefix);
                }
                // Timeouts also return null, so they flag the entry unfilled just as a no-fill
                // does.
                if((ad == null) && (trueToSetValue)) {
                    waterfall[j].isUnfilledAppliedByServer = true;
                    Logger.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + waterfall[j].prefix);
                }
            }
                
            Logger.log("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + waterfall[j].prefix + " = " + waterfall[j].count);
            // The count drops after every attempt in the counting pass, whether the ad loaded or
            // not, and saveCount stores it. Example: count 2 gives two attempts before the entry
            // is ignored.
            if((waterfall[j].count > 0) && (trueToSetValue)) {
                waterfall[j].count = (waterfall[j].count - 1);
                waterfall[j].saveCount();
                Logger.log("<<NewAd>> Cache Counter After Decreasing for ad " + waterfall[j].prefix + " " + waterfall[j].count);
            }
            
            if(ad != null) {
                return ad;
            }
            // Checked after each entry, so a stopped app ends the waterfall without trying the
            // rest.
            if(ExtensionManager.isStopped) {
                Logger.log("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }
        return null;
    }
    
    public static Session cacheAdWithTimeout(final String spot, final CachedCount pairs) {
        if(AdManager.waitForShowing) {
            while(AdManager.displayState == AdManager.DisplayState.showing) {
                Utility.sleepQuietly(2000);
            }
        } // waits until the ad being shown is closed
        // The request runs on its own thread so this thread can give up after the entry's limit
        // while the request is still running.
        final AdStateHolder sync = new AdStateHolder();
        final Session[] results = new Session[] { null };
        Thread adThread = new Thread() {
            public void run() {
                sync.session = AdManager.createAd(pairs);
                if(sync.session != null) {
                    results[0] = AdManager.cacheAd(spot, pairs, sync);
                }
                // Set even when createAd returns null, so a missing class or unit ID ends the wait
                // at the next poll with a null result.
                sync.started = true;
            }
        };
        adThread.start();
        
        // waits up to the ad's timeout in seconds
        for(int i = 0; i < pairs.limit; i = i + 1) {
            Utility.sleepQuietly(1000);
            if(sync.started || ExtensionManager.isStopped) {
                break;
            }
        }
        
        // finished tells the still-running cacheAdNow that the waiter gave up, so it records the
        // timeout reason; begin is called on the session and null is returned, and a late result
        // is discarded.
        if(sync.started == false) {
            sync.finished = true;
            Logger.log("Time out:" + pairs.prefix + ":" + spot);
            if(sync.session != null) {
                sync.session.begin();
            }
            return null;
        } else {
            return results[0];
        }
    }
    
    public static Session cacheAdNow(String spot, CachedCount pairs, AdStateHolder sync) {
        String newID;
        long time = System.currentTimeMillis();
        newID = pairs.suffix;
        try {
            Session ad = null;
            // On Fire TV only server-side entries are requested.
            if(ExtensionManager.isFireTv && !pairs.prefix.equals("serverside")) {
                return null;
            }
            
            if(AdManager.shownCounts != null) {
                // Counted per attempt, before the load, so showLimits caps attempts, not
                // successes. Example: no entry gives 1, and 2 becomes 3.
                AdManager.shownCounts.put(pairs.prefix, AdManager.shownCounts.get(pairs.prefix) != null ? ((Integer) AdManager.shownCounts.get(pairs.prefix) + 1) : 1);
            }
            
            ad = sync.session;
            // The entry's prefix, suffix and limit are copied onto the session; displayAd later
            // reads them as the type and the watchdog length.
            ad.status = pairs.prefix;
            ad.type = newID;
            ad.count = pairs.limit;
            
            Logger.log("Caching " + pairs.prefix + " ad with spot = " + spot);
            Logger.log("Caching " + pairs.prefix + " ad with ID = " + newID);
            String baseSpot = spot;
            if(pairs.prefix.contains("chartboost")) {
                spot += "__" + ExtensionManager.country;
            }
            logAdRequest(pairs.prefix, spot, newID);
            try {
                EventLogger.e("RI_AdManager_cacheAd_" + pairs.prefix+"_spot_"+ spot);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // The session's accept answers whether it loaded for this spot and ID.
            if(ad.accept(spot, newID)){
                logAdRequestFilled(ad, pairs.prefix, spot, newID);
                Logger.log("Ad loaded : " + pairs.prefix + " : " + spot);
                return ad;
            }
            if(sync.finished) {
                markTimedOut(time, ad);
            }
            
            logAdRequestFailed(ad, pairs.prefix, spot, newID);
            Logger.log("Ad caching failed for:" + pairs.prefix);
            // The spot without the country suffix is queued, so the retry later requests the spot
            // under its original name.
            if(AdManager.retryWhenOnline && !Utility.isNetworkConnected() && !retryQueue.contains(baseSpot)) {
                retryQueue.add(baseSpot);
            }
        } catch (Throwable e) {
            Logger.log("Ad caching failed with exception for:" + pairs.prefix);
            Logger.logException("adManager->downloadbyName", e);
        }
        return null;
    }
    
    public static void setAdIntervalSeconds(int seconds) {
        AdManager.adIntervalSeconds = seconds;
    }
    
    // removes the cached ad of a spot
    public static void removeCachedAd(String name) {
        AdManager.readyAds.remove(name);
    }
    
    /**
     * Clears the maps in place instead of replacing them, so references held elsewhere see them
     * empty; the executors are shut down only when the config asks for it.
     */
    public static void resetCaches() {
        AdManager.readyAds.clear();
        AdManager.waterfalls.clear();
        AdManager.adClasses.clear();
        
        if(AppInitConfig.getInstance() != null && AppInitConfig.getInstance().shutDownExecutorsOnDestroy) {
            shutdownExecutors();
        }
    }
    
    public static void shutdownExecutors() {
        
        if(showExecutor != null) {
            if(!showExecutor.isShutdown()) {
                // shutdownNow interrupts running tasks and drops queued ones, so in-flight
                // downloads and waits on these pools are abandoned.
                showExecutor.shutdownNow();
            }
            showExecutor = null;
        }
        
        if(eventExecutor != null) {
            if(!eventExecutor.isShutdown()) {
                eventExecutor.shutdownNow();
            }
            eventExecutor = null;
        }
        
        if(singleDownloadExecutor != null) {
            if(!singleDownloadExecutor.isShutdown()) {
                singleDownloadExecutor.shutdownNow();
            }
            singleDownloadExecutor = null;
        }
        
        if(downloadExecutor != null) {
            if(!downloadExecutor.isShutdown()) {
                downloadExecutor.shutdownNow();
            }
            downloadExecutor = null;
        }
    }
    
    public static void loadShowLimits(JSONObject appIdObject) {
        // An empty object leaves any earlier maps untouched; otherwise both maps are replaced, so
        // counts start empty, which downloadAd answers by resetting them all to 0.
        if(appIdObject.length() == 0) {
            return;
        }
        AdManager.showLimits = new HashMap();
        AdManager.shownCounts = new HashMap();
        Iterator<String> keySet = appIdObject.keys();
        while(keySet.hasNext()) {
            try {
                String key = (String) keySet.next();
                // A value getInt can't read as an int is skipped by the per-key catch, and the
                // remaining keys are still loaded.
                int value = appIdObject.getInt(key);
                AdManager.showLimits.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void onAdsReady() {}
    
    public static void onShowFinished() {
        
        // Only interstitial and video ads restart the interval; the listener check also governs
        // the reset of displayState, and session time is recorded either way.
        if(AdManager.lastAdType == AdKind.interstitialAd || AdManager.lastAdType == AdKind.video) {
            AdManager.lastShownTime = System.currentTimeMillis();
        }
        
        if(AdManager.adListener != null) {
            runListenerEvent();
            AdManager.displayState = AdManager.DisplayState.notshowing;
        }
        RecordingManager.recordSessionTime();
    }
    
    /**
     * Same as onShowFinished, except that the listener also gets onLoaded and no session time is
     * recorded.
     */
    public static void onAdSkipped() {
        
        if(AdManager.lastAdType == AdKind.interstitialAd || AdManager.lastAdType == AdKind.video) {
            AdManager.lastShownTime = System.currentTimeMillis();
        }
        
        if(AdManager.adListener != null) {
            runListenerEvent();
            adListener.onLoaded();
            AdManager.displayState = AdManager.DisplayState.notshowing;
        }
    }
    public static void onAdDisplayed(String spot) {
        
        if(AdManager.adListener != null) {
            // The listener's onClicked is called with the spot on every display.
            AdManager.adListener.onClicked(spot);
        }
        
        // -999 turns off counting of shown ads
        if(RemoteConfig.subPopUpInterval != -999) {
            // Wrapping to 0 before the increment keeps the count from overflowing:
            // Integer.MAX_VALUE becomes 0 and then 1.
            if(adsShownCount == Integer.MAX_VALUE) {
                adsShownCount = 0;
            }
            adsShownCount = (adsShownCount + 1);
            try {
                BaseManager.onAdsShownCountChanged(adsShownCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Prefs.putString("noOfAdsShown", (adsShownCount + ""));
        }
        RecordingManager.markStart();
    }
    
    public static Queue getRetryQueue() {
        return retryQueue;
    }
    
    public static AdManager.AdKind setLastAdType(AdKind setThis) {
        AdManager.lastAdType = setThis;
        return setThis;
    }
    
    public static ConnectivityManager setConnectivityManager(ConnectivityManager connectivityManager) {
        AdManager.connectivityManager = connectivityManager;
        return connectivityManager;
    }
    
    public static void registerNetworkCallback() {
        // Matches networks with internet capability over Wi-Fi or cellular.
        AdManager.networkRequest = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                try {
                    System.out.println("INTERNET>> CONNECTED " + AdManager.getRetryQueue().size());
                    // Spots already ready or downloading are skipped, yet the whole queue is
                    // cleared after the pass, so each queued spot gets at most one retry per
                    // connection event.
                    for(String spot : (Queue<String>) AdManager.getRetryQueue()){
                        if(AdManager.isAdReady(spot) || AdManager.isDownloading(spot)){
                            System.out.println("INTERNET>> SKIPPED, Already Downloading " + spot.toString());
                            continue;
                        }
                        System.out.println("INTERNET>> Retry " + spot.toString());
                        requestAd(spot);
                    }
                    AdManager.getRetryQueue().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                System.out.println("INTERNET>> DISCONNECTED");
                
            }
        };
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Context.getSystemService(Class) exists only from API 23, so on older versions
                // the callback is built but never registered and no retries happen.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setConnectivityManager(((Context) ExtensionManager.activity).getSystemService(ConnectivityManager.class));
                    AdManager.getConnectivityManager().registerNetworkCallback(AdManager.getNetworkRequest(), getNetworkCallback());
                }
            }
        });
    }
    
    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }
    
    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return networkCallback;
    }
    
    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }
    
    public static void logDebug(String message) {
        logMessage(message);
    }
    
    public static void setAdListener(StatusListener adStatusListener) {
        AdManager.adListener = adStatusListener;
    }
    
    public static StatusListener getAdListener() {
        return AdManager.adListener;
    }

    /**
     * Returns null and logs when no class is registered for the prefix or the entry has no unit
     * ID; the class is created through its no-argument constructor, and any exception in that also
     * gives null.
     */
    public static Session instantiateAd(CachedCount pairs) {
        Session adSession = null;
        try {
            Object adClass = AdManager.adClasses.get(pairs.prefix);
            if(adClass == null) {
                Logger.log("Ad implementation class not found for: " + pairs.prefix);
            } else if(pairs.suffix == null) {
                Logger.log("AdUnitID not found for: " + pairs.prefix);
            } else {
                adSession = (Session) (((Class) adClass).newInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adSession;
    }
    
    public static ParamMap getReadyAds() {
        return AdManager.readyAds;
    }
    
    public static ExecutorService getSingleDownloadExecutor() {
        return singleDownloadExecutor;
    }
    
    public static boolean areAdsDisabled() {
        return AdManager.adsDisabled;
    }
    
    public static void enableInterstitialAds() {
        // Purchasers stay disabled; otherwise the flag is cleared both in memory and in the stored
        // pref.
        if(AdManager.adsPurchased) {
            return;
        }
        Logger.log(" Interstitial Ads enabled ");
        Prefs.putString("DisableAdsRIExtension", "false");
        AdManager.adsDisabled = false;
    }
    
    public static void downloadAdSync(String spot) {
        AdManager.downloadAd(spot);
    }
    
    // downloads the ad of the spot on a new thread
    public static void downloadAdInThread(String spot) {
        (new Thread()
        {
            
            public void run() {
                if(initialized == false)
                    Logger.log("Admanager:" + spot + ": (waiting for init to finish)");
                // Same wait as the queued path; if the one-at-a-time flag is now on, the spot
                // moves to the queue, which waits again.
                while(!initialized || !ExtensionManager.inBackground) {
                    Utility.sleepQuietly(1000);
                }
                
                if(AppInitConfig.getInstance().downloadOneAdAtATime == true) {
                    queueAdDownload(spot);
                    return;
                }
                
                //return ,if ad is already available
                if(AdManager.isAdReady(spot)) {
                    return;
                }
                //return ,if add is already downloading
                if(AdManager.isDownloading(spot)){
                    return;
                }
                //if ad is video, delay until other two video spots are not downloading
                if(spot.startsWith("video")){
                    while(AdManager.isDownloading("video1") || AdManager.isAdReady("video1") || AdManager.isDownloading("video2") || AdManager.isAdReady("video2")) {
                        Utility.sleepQuietly(1000);
                    }
                }
                try {
                    // The marker is set and the download runs on this thread, so in this mode
                    // several spots can download at the same time.
                    AdManager.getReadyAds().put(spot, ""); // flags the spot as downloading
                    AdManager.downloadAdSync(spot);
                } catch (Exception e) {
                    if(AdManager.getReadyAds().get(spot) != null) {
                        AdManager.getReadyAds().remove(spot);// clearing cached ad in case of exception because ad is not ready
                    }
                    Logger.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logError("AdManager->downloadAd" + spot, e);
                }
            }
        }).start();
    }
    
    public static void preloadWebView() {
        // Builds a throwaway WebView on a named task and times it; the same window flag value is
        // set before and cleared after the work, so it only applies while the WebView is being
        // created.
        Utility.runNamedTask("RI_AdManager_loadEmptyWebView", new Runnable() {
            public void run() {
                ((Activity) ExtensionManager.activity).getWindow().setFlags(16, 16);
                long current = System.currentTimeMillis();
                try {
                    WebView webView = new WebView((Context) ExtensionManager.activity);
                    webView.loadUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long diff = System.currentTimeMillis() - current;
                Log.d("WebView", ("WebView init diff: " + diff));
                // The duration goes into the event name itself, for example
                // WebViewLoadingTime_250ms.
                EventLogger.e("WebViewLoadingTime_" + diff + "ms");
                ((Activity) ExtensionManager.activity).getWindow().clearFlags(16);
            }
        });
    }
    
    public static void logAdClick(String clickType, String className, String spot, String unitID, String responseId) {
        ParamMap map = new ParamMap();
        map.put("NetworkName", className);
        map.put("spot", spot);
        map.put("adUnitId", unitID);
        try {
            // A null clickType throws here and the catch leaves ad_type out of the map.
            if(clickType.equals(rewardedClickedEvent)) {
                map.put("ad_type", "rewarded_video");
            } else {
                map.put("ad_type", "interstitial");
            }
        } catch (Exception e) {
        }
        if(responseId != null) {
            map.put("responseId", responseId);
        }
        Analytics.logEvent(clickType, map, false);
    }
    
    public static void logAdRequest(String className, String spot, String unitID) {
        ParamMap map = new ParamMap();
        map.put("NetworkName", className);
        map.put("spot", spot);
        map.put("adUnitId", unitID);
        // Connectivity is sampled when the request is logged, not when it completes.
        map.put("isInternetConnected", Utility.isNetworkConnected());
        map.put("isWiFiConnected", Utility.isWifiConnected());
        Analytics.logEvent("ri_ad_request", map, false);
    }
    
    public static void logAdRequestFailed(Session ad, String className, String spot, String unitID) {
        ParamMap map = new ParamMap();
        map.put("NetworkName", className);
        map.put("spot", spot);
        map.put("isInternetConnected", Utility.isNetworkConnected());
        map.put("isWiFiConnected", Utility.isWifiConnected());
        // value and label hold the failure reason; markTimedOut fills them only when both are
        // still "NA".
        map.put("reason_code", ad.getValue());
        map.put("reason_message", ad.getLabel());
        map.put("adUnitId", unitID);
        try {
            map.put("mediationNetwork", ad.detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.logEvent("ri_ad_request_failed", map, false);
    }
    
    public static void logAdRequestFilled(Session ad, String className, String spot, String unitID) {
        ParamMap map = new ParamMap();
        map.put("NetworkName", className);
        map.put("spot", spot);
        map.put("isInternetConnected", Utility.isNetworkConnected());
        map.put("isWiFiConnected", Utility.isWifiConnected());
        map.put("adUnitId", unitID);
        map.put("cacheTimeInSec", ad.elapsedSeconds());
        try {
            map.put("mediationNetwork", ad.detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.logEvent("ri_ad_request_filled", map, false);
    }
    
    public static void disableInterstitialAds(boolean value) {
        Logger.log(" Interstitial Ads disabled ");
        // Ads are always disabled in memory; the pref is written only for true, so false disables
        // them just until the flag is next loaded.
        if(value) {
            Prefs.putString("DisableAdsRIExtension", "true");
        }
        AdManager.adsDisabled = true;
    }
    
    public static void disableAdsForPurchaser() {
        // Not written to prefs here; adsPurchased blocks enableInterstitialAds until reset.
        AdManager.adsPurchased = true;
        AdManager.adsDisabled = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }
    
    public static void disableAdsAndPersist() {
        AdManager.disableInterstitialAds(true);
    }
    
    public static void setCacheEnabled(boolean value) {
        try {
            // The field changes only if the provider call succeeds, and it is read again only by
            // configureCache.
            ExtensionManager.adConfig.setCacheEnabled(value);
            AdManager.adCacheEnabled = value;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void logMessage(String name) {
        Logger.log("<<AdManager>> " + name);
    }
}
