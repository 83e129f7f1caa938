package manager;

import java.io.File;

import org.json.JSONObject;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;

import app.iap.PromoSpot;
import params.ParamMap;

/**
 * The dynamic-offer manager. The server response carries the dynamic IAP and subscription offer
 * configs; init hands them to the registered manager (app.iap.DynamicIapManager), which builds the
 * offers and registers them per spot. The current screen's priority is the spot id: applyPriority
 * evaluates the offers registered for that spot. One Listener (the popup manager) is told when
 * offers are initialised, queued for display, or get their prices.
 */
public abstract class BaseManager {

    /** Receives the offer events; registered with registerListener. */
    public interface Listener {
        void onInit();

        void onSpotAdded(PromoSpot spot);

        void onSpotChanged(PromoSpot spot);

        void onSpotQueued(PromoSpot spot, boolean hasSpots);

        boolean isStoreRestored();

        void onStateChanged(int state);

        /** Name used by DynamicIapManager for onInit. */
        default void onInitialized() {
            onInit();
        }

        /** Name used by DynamicIapManager for onSpotQueued. */
        default void onDynamicIAPReady(PromoSpot spot, boolean hasSpots) {
            onSpotQueued(spot, hasSpots);
        }

        /** Name used by DynamicIapManager for isStoreRestored. */
        default boolean areAllProductsPurchased() {
            return isStoreRestored();
        }

        /** Name used by PromoSpot for onSpotAdded. */
        default void loadRemoteAssets(PromoSpot spot) {
            onSpotAdded(spot);
        }

        /** Name used by PromoSpot for onSpotChanged. */
        default void onPricesLoaded(PromoSpot spot) {
            onSpotChanged(spot);
        }
    }

    /** Class of the manager made by init when none is registered yet. */
    public static final String MANAGER_CLASS = "app.iap.DynamicIapManager";
    /** Keys of the offer configs in the server response: the IAP config is the reply's iap_pack (its sd_rule_number is read there too). */
    public static final String IAP_CONFIG_KEY = "iap_pack";
    public static final String SUB_CONFIG_KEY = "sub_dynamic_config";

    /** The registered manager; null until init or registerManager. */
    public static BaseManager instance;
    /** The registered listener, under the names its callers use. */
    public static Listener listener;
    public static Listener EventBus;
    public static Listener callbacks;
    /** Priority (spot id) of the current screen; -1 for none. */
    public static int currentPriority = -1;
    /** Screen a subscription offer was opened from; -1 for none. */
    public static int screenId = -1;
    /** Reward status of the last subscription check; -1 when done. */
    public static int status = -1;
    /** While false, configs are stored but no offers are built. */
    public static boolean processingEnabled = false;
    public static int adsShownCount = 0;
    /** The last server response handed to init or processResponse. */
    public static JSONObject lastResponse;

    /** Spot id -> list of product ids registered for it. */
    public ParamMap spotProducts = new ParamMap();

    public static void registerListener(Listener l) {
        listener = l;
        EventBus = l;
        callbacks = l;
    }

    public static void registerManager(BaseManager manager) {
        instance = manager;
    }

    public static void setEnabled(boolean enabled) {
        processingEnabled = enabled;
    }

    /** Sets the current screen's priority and evaluates the offers of that spot. */
    public static void applyPriority(int priority) {
        currentPriority = priority;
        if (listener != null) {
            listener.onStateChanged(priority);
        }
        if (instance != null && priority != -1) {
            instance.evaluateSpot(priority);
        }
    }

    /**
     * Start-up without a response: the manager is made and works from the stored configs. A manager
     * that a response has already set up is kept (its offers and their popups stay as they are).
     */
    public static void init() {
        if (instance != null) {
            return;
        }
        try {
            BaseManager manager = obtain();
            if (manager != null) {
                manager.init(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Hands the response's offer configs to the manager, making it first if needed. */
    public static void init(JSONObject response) {
        lastResponse = response;
        BaseManager manager = obtain();
        if (manager == null) {
            return;
        }
        JSONObject iapConfig = response == null ? null : response.optJSONObject(IAP_CONFIG_KEY);
        JSONObject subConfig = response == null ? null : response.optJSONObject(SUB_CONFIG_KEY);
        manager.init(iapConfig, subConfig);
    }

    /** A fresh server response: the manager is reset and initialised with its configs. */
    public static void processResponse(JSONObject response) {
        instance = null;
        init(response);
    }

    /** A message from the extension layer carrying a server response (one already handed to the manager is not handled again). */
    public static void handleMessage(JSONObject message) {
        if (message != null && message != lastResponse && (message.has(IAP_CONFIG_KEY) || message.has(SUB_CONFIG_KEY))) {
            processResponse(message);
        }
    }

    public static void destroy() {
        instance = null;
        currentPriority = -1;
    }

    /** Counts shown ads; the current spot's offers are evaluated again. */
    public static void onAdsShownCountChanged(int count) {
        adsShownCount = count;
        if (instance != null && currentPriority != -1) {
            instance.evaluateSpot(currentPriority);
        }
    }

    /** Private app directory for downloaded offer files (Context.getDir: "app_" + name). */
    public static String getDirectoryPath(String name) {
        Context context = null;
        if (Gdx.app instanceof AndroidApplicationBase) {
            context = ((AndroidApplicationBase) Gdx.app).getContext();
        }
        if (context != null) {
            return context.getDir(name, Context.MODE_PRIVATE).getAbsolutePath();
        }
        return new File(System.getProperty("java.io.tmpdir"), "app_" + name).getAbsolutePath();
    }

    /** The registered manager, or a fresh one of MANAGER_CLASS (made through its reset()). */
    public static BaseManager obtain() {
        if (instance == null) {
            try {
                Class<?> type = Class.forName(MANAGER_CLASS);
                type.getMethod("reset").invoke(null);
                instance = (BaseManager) type.getField("instance").get(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /** Builds the offers from the two configs (either may be null: stored configs are used). */
    public void init(JSONObject iapConfig, JSONObject subConfig) {
    }

    /** Evaluates the offers registered for a spot. */
    public void evaluateSpot(int spotId) {
    }
}
