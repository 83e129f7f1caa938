/*
 * Loads dynamic in-app purchase and subscription configurations, reconciles each with a copy saved
 * in extension storage by comparing its "signature" value, and turns config entries into PromoSpot
 * products keyed by id in products. init stores the passed configs, resolves the three directory
 * paths, runs loadConfigs and, when processingEnabled, processConfigs, which loads the
 * subscription, the scrollable icons and the IAP products in that order. Each product is evaluated
 * as soon as it is loaded: products that pass are registered on their spot ids in spotProducts,
 * and evaluateSpot later queues matching active products on a single-thread executor. The maps,
 * lists and executor are created by reinitialize, which reset calls, so it has to run before
 * products are loaded.
 */
package app.iap;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import params.ParamMap;
import app.extension.ExtensionManager;
import app.iap2.IapManager;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;
import manager.BaseManager;

/**
 * Process-wide singleton: instance and both executors are static and created lazily, and reset
 * swaps in a fresh instance.
 */
public class DynamicIapManager extends BaseManager {
    public static DynamicIapManager instance = null;
    public static ExecutorService fixedExecutor = null;
    /**
     * Replaced with an empty map at the end of each init that gets through processConfigs.
     */
    public static ParamMap pendingProducts = new ParamMap();
    /**
     * PromoSpots already queued by evaluateSpot; a product in this list is not queued again until
     * clearEvaluatedProducts or reinitialize empties it.
     */
    public static ArrayList currentEvaluatedProducts = new ArrayList();
    /**
     * Single-thread executor created by reinitialize; evaluateSpot runs evaluateProduct on it, so
     * queued products are evaluated one at a time in submission order.
     */
    public static ExecutorService evaluationExecutor;
    /**
     * Maps a key to a System.currentTimeMillis() string, filled by loadStartTimes and
     * saveStartTime; reset leaves it null, and saveStartTime then does nothing.
     */
    public static ParamMap startTimes;
    public String dynamicFilePath;
    public String subDynamicFilePath;
    public String scrollableFilePath;
    /**
     * Product id, "subscription" or "multiple_OTO" to its PromoSpot; evaluateIapProduct and
     * evaluateSubProduct remove an entry again when isReady returns true.
     */
    public ParamMap products = null;
    /**
     * Stays "not_set" unless loadIapProducts finds a variant named by the "iap_campaign_id" extra.
     */
    public String campaignId = "not_set";
    public ArrayList pendingSpots = null;
    public String productGroup = "";
    public boolean initialized = false;
    public JSONObject iapConfig;
    public ParamMap scrollableIcons;
    public JSONObject subConfig;
    /**
     * Variant name to its JSONArray of products; "default" holds the base iap_product array, and
     * every other variant gets its missing keys from it.
     */
    public ParamMap variantProducts;

    public static DynamicIapManager getInstance() {
        // Creates the instance on first call; its maps and executor are only set up once
        // reinitialize runs.
        return instance == null?(instance = new DynamicIapManager()):instance;
    }

    public static ExecutorService getFixedExecutor() {
        // One-thread pool made on first use; reinitialize shuts it down and clears the field, so
        // the next call builds a fresh pool.
        return fixedExecutor == null?(fixedExecutor = Executors.newFixedThreadPool(1)):fixedExecutor;
    }

    /**
     * Reads entries back from the "{key=value, ...}" text written by saveStartTime. Example:
     * "{a=1, b=2}" becomes a=1 and b=2. "---" means nothing was stored. An entry without "="
     * throws, is printed, and is skipped.
     */
    public static void loadStartTimes(ParamMap startTimes) {
        String startTimesString = Utility.getExtensionString("START_TIMES", "---").replace("{", "");
        startTimesString = startTimesString.replace("}", "");
        String[] startTimesArray = startTimesString.split(",");
        // The check runs after the braces were removed, so a stored "---" still matches here.
        if(!startTimesString.equals("---")) {
            for(int i = 0; i < startTimesArray.length; ++i) {
                try {
                    String[] entry = startTimesArray[i].split("=");
                    // Values stay strings; trim drops the space that follows each comma in the
                    // saved text.
                    startTimes.put(entry[0].trim(), entry[1].trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Records the current time for key, then writes the whole map in its toString form under
     * "START_TIMES".
     */
    public static void saveStartTime(String key) {
        if(startTimes != null) {
            startTimes.put(key, "" + System.currentTimeMillis());
            Prefs.putString("START_TIMES", startTimes.toString());
        }

    }

    /**
     * getInstance().iapConfig has to be non-null, since its toString is stored.
     */
    public static void saveIapConfig() {
        Utility.putExtensionString("iap_dynamic_config", getInstance().iapConfig.toString());
    }

    public static void saveSubConfig() {
        Utility.putExtensionString("sub_dynamic_config", getInstance().subConfig.toString());
    }

    /**
     * shutdownNow interrupts a running evaluation and discards queued ones; the field stays null
     * until reinitialize creates a new executor.
     */
    public static void shutdownExecutor() {
        if(evaluationExecutor != null) {
            evaluationExecutor.shutdownNow();
            evaluationExecutor = null;
        }

    }

    public static void log(String msg) {
        Logger.debug("<<Dynamic_IAP>> " + msg);
    }

    /**
     * Drops the singleton, builds a new one and reinitializes it, which also shuts down both
     * executors and starts a new evaluation executor; startTimes is nulled last, after
     * reinitialize had set it to an empty map.
     */
    public static void reset() {
        instance = null;
        instance = getInstance();
        DynamicIapManager.getInstance().reinitialize();
        startTimes = null;
    }

    public static void clearEvaluatedProducts() {
        if(currentEvaluatedProducts != null) {
            currentEvaluatedProducts.clear();
        } else {
            currentEvaluatedProducts = new ArrayList();
        }

    }

    /**
     * Deletes everything under the dynamiciap directory, then the saved config key.
     */
    public static void clearIapConfig(JSONObject iapConfig) {
        Utility.deleteRecursive(new File(getDirectoryPath("dynamiciap")));
        Utility.removeExtensionKey("iap_dynamic_config");
    }

    /**
     * Also turns subscriptions off through DynamicSubComponent.subsEnabled, which makes
     * evaluateSubProduct drop the subscription product.
     */
    public static void clearSubConfig(JSONObject subConfigJson) {
        Utility.deleteRecursive(new File(getDirectoryPath("subdynamiciap")));
        DynamicSubComponent.subsEnabled = false;
        Utility.removeExtensionKey("sub_dynamic_config");
    }

    /**
     * Resolved once and cached; init calls all three getters so loadScrollableIcons can read
     * scrollableFilePath directly.
     */
    public String getDynamicFilePath() {
        if(this.dynamicFilePath == null) {
            this.dynamicFilePath = getDirectoryPath("dynamiciap");
        }

        return this.dynamicFilePath;
    }

    public String getScrollableFilePath() {
        if(this.scrollableFilePath == null) {
            this.scrollableFilePath = getDirectoryPath("scrollableiap");
        }

        return this.scrollableFilePath;
    }

    public String getSubDynamicFilePath() {
        if(this.subDynamicFilePath == null) {
            this.subDynamicFilePath = getDirectoryPath("subdynamiciap");
        }

        return this.subDynamicFilePath;
    }

    /**
     * The configs have to be stored before loadConfigs compares them with the saved copies, and
     * the paths resolved before loadScrollableIcons writes files.
     */
    public void init(JSONObject iapConfig, JSONObject subConfig) {
        log("init called");
        Log.d("TIME_TEST", "DynamicConfigManager Init called after " + (System.currentTimeMillis() - ExtensionManager.lastResumeTime));
        this.iapConfig = iapConfig;
        this.subConfig = subConfig;
        this.getDynamicFilePath();
        this.getSubDynamicFilePath();
        this.getScrollableFilePath();

        try {
            this.loadConfigs();
            // With processing disabled the configs are still reconciled and saved, but no products
            // are built and pendingProducts is not reset.
            if(!processingEnabled) {
                return;
            }

            this.processConfigs();
            pendingProducts = new ParamMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets per-config state to empty containers; iapConfig and productGroup become null, so init
     * must supply a config or loadIapConfig falls back to the saved one.
     */
    public final void reinitialize() {
        this.campaignId = "not_set";
        this.products = new ParamMap();
        this.variantProducts = new ParamMap();
        this.pendingSpots = new ArrayList();
        currentEvaluatedProducts = new ArrayList();
        this.spotProducts = new ParamMap();
        this.productGroup = null;
        this.iapConfig = null;
        startTimes = new ParamMap();
        log("Received directory path");
        // shutdown lets the one-thread pool finish work already submitted; getFixedExecutor builds
        // a new pool on its next call.
        if(fixedExecutor != null) {
            fixedExecutor.shutdown();
            fixedExecutor = null;
        }

        try {
            shutdownExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new executor starts empty; work queued on the old one was discarded by shutdownNow.
        evaluationExecutor = Executors.newSingleThreadExecutor();
        this.initialized = true;
    }

    /**
     * Builds PromoSpots from "iap_product", swapping in a variant array when the "iap_campaign_id"
     * extra names one, then builds the "multiple_OTO" pack from "iap_multiple_product".
     */
    public final void loadIapProducts(JSONObject iapConfig) {
        String[] products;
        if(iapConfig != null && iapConfig.has("iap_product")) {
            try {
                JSONArray productArray = iapConfig.getJSONArray("iap_product");

                try {
                    if(iapConfig.has("variants")) {
                        JSONObject variants = iapConfig.getJSONObject("variants");
                        this.variantProducts.put("default", productArray);
                        Iterator variantNames = variants.keys();

                        while(variantNames.hasNext()) {
                            String variantName = (String)variantNames.next();
                            JSONArray variantArray = variants.getJSONObject(variantName).getJSONArray("iap_product");

                            // missing keys of a variant product are taken from the default product
                            for(int i = 0; i < variantArray.length(); ++i) {
                                // Merging stops at the first index the default array lacks; later
                                // variant entries are stored without defaults.
                                JSONObject defaultProduct = productArray.optJSONObject(i);
                                if(defaultProduct == null) {
                                    break;
                                }

                                JSONObject newProduct = variantArray.getJSONObject(i);
                                if(newProduct == null) {
                                    break;
                                }

                                Iterator names = defaultProduct.keys();

                                while(names.hasNext()) {
                                    String key = (String)names.next();
                                    // Example: default {"iap_product_id":"a","price":1} and
                                    // variant entry {"price":2} give
                                    // {"price":2,"iap_product_id":"a"}.
                                    if(!newProduct.has(key)) {
                                        newProduct.put(key, defaultProduct.get(key));
                                    }
                                }

                                Logger.debug(newProduct + "");
                            }

                            this.variantProducts.put(variantName, variantArray);
                        }

                        Logger.debug("DONE");
                        // productArray switches only when the extras name a variant that exists;
                        // an unknown name leaves the default array and campaignId as they were.
                        ParamMap extras = Utility.buildParams(true);
                        String key;
                        if(extras.containsKey("iap_campaign_id")) {
                            key = "iap_campaign_id";
                            JSONArray campaignProducts = (JSONArray)this.variantProducts.get(extras.get(key));
                            if(campaignProducts != null) {
                                this.campaignId = (String)extras.get(key);
                                productArray = campaignProducts;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Slots for disabled products stay null.
                products = new String[productArray.length()];

                for(int i = 0; i < productArray.length(); ++i) {
                    JSONObject productJson = productArray.getJSONObject(i);
                    // A missing "enable" counts as enabled.
                    if(!productJson.has("enable") || productJson.getBoolean("enable")) {
                        String productId = productJson.getString("iap_product_id");
                        products[i] = productId;
                        PromoSpot comp = new PromoSpot(productJson, productId);
                        this.products.put(productId, comp);
                        // Each product is evaluated right after it is added, so earlier products
                        // can already sit on spots while later ones are still being read.
                        this.evaluateIapProduct(products[i]);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(iapConfig != null && iapConfig.has("iap_multiple_product")) {
            try {
                // Only an explicit "enable": false returns before the pack is built; a missing
                // flag counts as enabled.
                if(iapConfig.getJSONObject("iap_multiple_product").has("enable")) {
                    if(!iapConfig.getJSONObject("iap_multiple_product").getBoolean("enable")) {
                        return;
                    }
                }

                String multipleKey = "multiple_OTO";
                PackComponent pack = new PackComponent(iapConfig.getJSONObject("iap_multiple_product"), multipleKey);
                this.products.put(multipleKey, pack);
                ((PromoSpot)this.products.get(multipleKey)).displayType = PromoSpot.DisplayType.MULTIPLE_POPUP;
                this.evaluateIapProduct(multipleKey);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * For each "scrollable_icon" entry with a "url", posts the device parameters plus spotID to
     * that URL and stores the response as a file under scrollableFilePath.
     */
    public final void loadScrollableIcons(JSONObject iapConfig) {
        try {
            if(iapConfig != null && iapConfig.has("scrollable_icon")) {
                this.scrollableIcons = new ParamMap();
                JSONArray icons = iapConfig.getJSONArray("scrollable_icon");

                for(int i = 0; i < icons.length(); ++i) {
                    JSONObject child = icons.getJSONObject(i);
                    int spotId;
                    if(child.has("spot")) {
                        spotId = PromoSpot.parseSpotId(child.getString("spot"));
                    } else {
                        // Entries without "spot" use spot 0.
                        spotId = 0;
                    }

                    // position and size are only parsed, their values are not used
                    if(child.has("position")) {
                        float positionX = Float.parseFloat(child.getString("position").split(",")[0]);
                        float positionY = Float.parseFloat(child.getString("position").split(",")[1]);
                    }

                    if(child.has("size")) {
                        float sizeX = Float.parseFloat(child.getString("size").split(",")[0]);
                        float sizeY = Float.parseFloat(child.getString("size").split(",")[1]);
                    }

                    if(child.has("url")) {
                        String url = child.getString("url");
                        // The request completes on the calling thread before the file is written,
                        // so init waits for each icon in turn.
                        String response = Utility.postRequestString(url, Utility.encodeParams(Utility.buildParams(true)) + "&spotID=" + spotId, "POST");
                        String path = this.scrollableFilePath;
                        // Example: spot 3 and url ".../icons/offer.php" give the file name
                        // "3_offer.html".
                        String fileName = (spotId + "_" + url.substring(url.lastIndexOf("/") + 1)).replace(".php", ".html");
                        File newFile = new File(path);
                        // Makes the parent of the base directory; the next mkdirs creates the base
                        // directory itself and returns false when it already exists.
                        if(!newFile.getParentFile().exists()) {
                            newFile.getParentFile().mkdirs();
                        }

                        newFile = new File(path + "/" + fileName);
                        boolean dirCreated = newFile.getParentFile().mkdirs();
                        boolean fileCreated = newFile.createNewFile();
                        log("|--- Made new directory: " + dirCreated + ", new File Created: " + fileCreated);
                        // With a null response the file is left as createNewFile made it or as it
                        // already was.
                        if(response != null) {
                            BufferedWriter writer = null;
                            FileWriter fr = null;

                            try {
                                fr = new FileWriter(newFile);
                                writer = new BufferedWriter(fr);
                                writer.write(response);
                                writer.close();
                            } catch (Exception writeError) {
                                try {
                                    newFile.delete();
                                    if(fr != null) {
                                        fr.close();
                                    }

                                    if(writer != null) {
                                        writer.close();
                                    }
                                } catch (Exception closeError) {
                                    writeError.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * A null or empty subConfig adds no subscription product.
     */
    public final void loadSubscription(JSONObject subObj) {
        if(subObj != null) {
            if(subObj.length() != 0) {
                this.products.put("subscription", new DynamicSubComponent(subObj, "subscription"));
                ((PromoSpot)this.products.get("subscription")).displayType = PromoSpot.DisplayType.SUBSCRIPTION;
                this.evaluateSubProduct("subscription");
            }
        }
    }

    /**
     * Tells EventBus that loading finished, passes the singleton to registerManager and saves
     * iapConfig; a null EventBus or iapConfig ends up in the catch below.
     */
    public final void notifyListenerInitialized() {
        try {
            EventBus.onInitialized();
            registerManager(instance);
            Utility.putExtensionString("iap_dynamic_config", this.iapConfig.toString());
        } catch (Exception e) {
            log("OnInitialized Exception");
            if(EventBus == null) {
                log("dynamicConfigListener is null");
            }

            e.printStackTrace();
        }

    }

    /**
     * An exception that escapes one loader skips the loaders after it and the final notification.
     */
    public final void processConfigs() {
        try {
            this.loadSubscription(this.subConfig);
            this.loadScrollableIcons(this.iapConfig);
            this.loadIapProducts(this.iapConfig);
            this.notifyListenerInitialized();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks between the passed iapConfig and the saved copy by their "signature" values; when they
     * match, the saved copy wins and keeps changes saved locally, such as the last_chance flag
     * written by checkExpiry.
     */
    public final void loadIapConfig() {
        String jsonString = Utility.getExtensionString("iap_dynamic_config", null);
        JSONObject jsonObject = null;
        if(jsonString != null) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Start times are loaded before the signature check so that a changed config can discard
        // them.
        startTimes = new ParamMap();
        loadStartTimes(startTimes);
        if(this.iapConfig != null && this.iapConfig.has("signature")) {
            try {
                if(jsonObject != null) {
                    // Example: saved "v1" and passed "V1" match case-insensitively, so the saved
                    // copy is kept; passed "v2", or a saved copy with no signature, wipes the
                    // files and start times and saves the new config.
                    if(!jsonObject.has("signature") || !jsonObject.getString("signature").equalsIgnoreCase(this.iapConfig.getString("signature"))) {
                        clearIapConfig(jsonObject);
                        saveIapConfig();
                        Utility.removeExtensionKey("START_TIMES");
                        startTimes = new ParamMap();
                    } else {
                        this.iapConfig = jsonObject;
                    }
                } else {
                    // No readable saved copy: the passed config is saved as it is, and the loaded
                    // start times are kept.
                    saveIapConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(this.iapConfig == null && jsonObject != null) {
            this.iapConfig = jsonObject;
        }

    }

    /**
     * The subscription config is reconciled before the IAP config.
     */
    public final void loadConfigs() {
        this.loadSubConfig();
        this.loadIapConfig();
        this.onReady();
    }

    /**
     * Same reconciliation as loadIapConfig for the subscription config, except that start times
     * are not touched and a mismatch also disables subscriptions through clearSubConfig.
     */
    public final void loadSubConfig() {
        String savedJsonString = Utility.getExtensionString("sub_dynamic_config", null);
        JSONObject savedJson = null;
        if(savedJsonString != null) {
            try {
                savedJson = new JSONObject(savedJsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(this.subConfig != null && this.subConfig.has("signature")) {
            try {
                if(savedJson != null) {
                    if(!savedJson.has("signature") && this.subConfig.has("signature")) {
                        clearSubConfig(savedJson);
                        saveSubConfig();
                    } else if(!savedJson.getString("signature").equalsIgnoreCase(this.subConfig.getString("signature"))) {
                        clearSubConfig(savedJson);
                        saveSubConfig();
                    } else {
                        this.subConfig = savedJson;
                    }
                } else {
                    saveSubConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(this.subConfig == null && savedJson != null) {
            this.subConfig = savedJson;
        }

    }

    /**
     * spotIds holds Integer[] values of spot ids; each id except -1 gets productId appended to its
     * list in spotProducts, at most once.
     */
    public void registerSpot(ParamMap spotIds, String productId) {
        log("Registering spot");
        for(Object spotArray : spotIds.values()) {
            if(spotArray != null) {
                for(Integer spotId : (Integer[])spotArray) {
                    int spot = spotId;
                    if(spot != -1 && this.spotProducts.containsKey(spotId)) {
                        // add the product unless the spot already lists it
                        ArrayList registered = (ArrayList)this.spotProducts.get(spotId);
                        Iterator iterator = registered.iterator();

                        // The loop ends without adding as soon as a listed id equals productId
                        // ignoring case; reaching the end of the list adds it. Example: list ["A"]
                        // and product "a" leave the list unchanged.
                        do {
                            if(!iterator.hasNext()) {
                                registered.add(productId);
                                break;
                            }
                        } while(!((String)iterator.next()).equalsIgnoreCase(productId));
                    } else if(spot != -1) {
                        ArrayList registered = new ArrayList();
                        registered.add(productId);
                        this.spotProducts.put(spotId, registered);
                    }
                }
            }
        }
    }

    public final void onReady() {
    }

    /**
     * Calls EventBus.onDynamicIAPReady at once with false as the second argument; a listener
     * exception is printed.
     */
    public final void showAfterDelay(final PromoSpot comp) {
        log("Showing after delay - product: " + comp.productId);

        try {
            Log.d("TIME_TEST", "DynamicIapManager Init called after " + (System.currentTimeMillis() - ExtensionManager.lastResumeTime));
            EventBus.onDynamicIAPReady(comp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queues every active product registered on spotId whose isSpot accepts that spot;
     * evaluateProduct then runs on the executor thread with registerSpots false, so a passing
     * product goes to showAfterDelay.
     */
    @Override
    public void evaluateSpot(int spotId) {
        if(this.spotProducts.containsKey(spotId)) {
            ArrayList productList = (ArrayList)this.spotProducts.get(spotId);
            Iterator iterator = productList.iterator();

            while(iterator.hasNext()) {
                String productId = (String)iterator.next();
                final PromoSpot comp = (PromoSpot)this.products.get(productId);
                if(comp.isSpot(spotId) && comp.active) {
                    try {
                        // Adding to the list before submitting means a second call for the same
                        // spot skips the product even while its evaluation is still queued.
                        if(currentEvaluatedProducts != null && !currentEvaluatedProducts.contains(comp)) {
                            log("currentEvaluatedProducts -> add: " + productId);
                            currentEvaluatedProducts.add(comp);
                            evaluationExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        log("executor.execute -> add: " + comp.productId);
                                        evaluateProduct(comp, false);
                                    } catch (Exception e) {
                                        log("Executor Exception: " + e.getMessage());
                                    }

                                }
                            });
                        }
                    } catch (Exception e) {
                        log("EvaluateSpot Exception: " + e.getMessage());
                    }
                }
            }

        }
    }

    /**
     * Returns early when hideOnSubsPurchased is set and IapManager's active list is not empty,
     * when hideOnFullProductsPurchased is set and EventBus reports every product purchased, or
     * when hasStorageKeys is true.
     */
    public void evaluateProduct(PromoSpot comp, boolean registerSpots) {
        if(comp.hideOnSubsPurchased && !IapManager.isActiveListEmpty()) {
            return;
        }

        if(comp.hideOnFullProductsPurchased && DynamicIapManager.EventBus.areAllProductsPurchased()) {
            return;
        }

        if(comp.hasStorageKeys()) {
            return;
        }

        log("Evaluating conditions");
        if(this.checkExpiry(comp)) {
            // During loading registerSpots is true, so a product with spot ids is registered and
            // announced; one without spotIds still falls through to showAfterDelay.
            if(registerSpots && comp.spotIds != null) {
                this.registerSpot(comp.spotIds, comp.productId);
                if(EventBus != null) {
                    Log.d("TIME_TEST", "DynamicIapManager Ready called after " + (System.currentTimeMillis() - ExtensionManager.lastResumeTime));
                    log("Calling dynamicConfigListener.onDynamicIAPReady()");
                    EventBus.onDynamicIAPReady(comp, comp.spotIds != null);
                }
            } else {
                this.showAfterDelay(comp);
            }
        }

    }

    /**
     * Returns true when the product may be shown: not purchased, launchCount no higher than
     * maximumLaunchCount and expireTime not negative.
     */
    public final boolean checkExpiry(PromoSpot comp) {
        log("Evaluating Expiry - product: " + comp.productId);

        try {
            if(comp.getState() == PromoSpot.State.PURCHASED) {
                return false;
            }

            JSONObject json = comp.getJson();
            // Example: maximumLaunchCount 5 passes at launchCount 5 but fails at 6, since the test
            // is strict.
            if(comp.maximumLaunchCount < ExtensionManager.launchCount || comp.expireTime < 0L) {
                // A negative expireTime with lastChance set still passes: "last_chance" becomes
                // the string "false" in the product JSON and the config is saved.
                if(comp.expireTime < 0L && comp.lastChance) {
                    json.put("last_chance", "false");
                    saveIapConfig();
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            // An error counts as not expired, so the product is shown.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Both branches of the session check do the same: a product whose isReady is true is removed
     * and nothing more happens; otherwise it is evaluated with spot registration.
     */
    public final void evaluateIapProduct(String product) {
        log("Evaluating IAPProducts");
        Log.d("TIME_TEST", "DynamicIapManager evaluateIAPProducts start " + (System.currentTimeMillis() - ExtensionManager.lastResumeTime));

        try {
            log("Evaluate IAP Products getProductInfo");
            if(ExtensionManager.isSessionStarted) {
                PromoSpot comp = (PromoSpot)this.products.get(product);
                if(comp.isReady()) {
                    this.products.remove(product);
                    return;
                } else {
                    this.evaluateProduct(comp, true);
                }
            } else {
                PromoSpot comp1 = (PromoSpot)this.products.get(product);
                if(comp1.isReady()) {
                    this.products.remove(product);
                    return;
                } else {
                    this.evaluateProduct(comp1, true);
                }
            }

            // Runs for each product not removed above, so listeners get onInitialized several
            // times during loadIapProducts and again from notifyListenerInitialized.
            EventBus.onInitialized();
            registerManager(instance);
            Utility.putExtensionString("iap_dynamic_config", this.iapConfig.toString());
            Log.d("TIME_TEST", "DynamicIapManager evaluateIAPProducts end " + (System.currentTimeMillis() - ExtensionManager.lastResumeTime));
        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }

    }

    /**
     * Same flow as evaluateIapProduct, except the subscription product is also removed while
     * DynamicSubComponent.subsEnabled is false, and subConfig is what gets saved.
     */
    public final void evaluateSubProduct(String product) {
        log("evaluate Sub Products");

        try {
            if(ExtensionManager.isSessionStarted) {
                PromoSpot comp = (PromoSpot)this.products.get(product);
                if(comp.isReady()) {
                    this.products.remove(product);
                    return;
                } else if(!DynamicSubComponent.subsEnabled) {
                    this.products.remove(product);
                    return;
                } else {
                    this.evaluateProduct(comp, true);
                }
            } else {
                PromoSpot comp1 = (PromoSpot)this.products.get(product);
                if(comp1.isReady()) {
                    this.products.remove(product);
                    return;
                } else if(!DynamicSubComponent.subsEnabled) {
                    this.products.remove(product);
                    return;
                } else {
                    this.evaluateProduct(comp1, true);
                }
            }

            EventBus.onInitialized();
            registerManager(instance);
            Utility.putExtensionString("sub_dynamic_config", this.subConfig.toString());
        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }

    }
}
