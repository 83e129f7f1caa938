/*
 * Buys products and tracks subscriptions through the Appstore SDK, via PurchasingHelper. Each
 * store request is asynchronous: the calling thread polls a one-element boolean flag that the
 * listener sets, so blocking calls must run off the main thread, where the waits return at once.
 * Active subscriptions are kept in three places in step: the activeSubscriptions map, a comma list
 * of "sku---cancelTime" entries in Prefs under "activeSubscription", and receipt JSON per SKU in
 * the subscription-data preferences file. initializeState must run first; it starts initStore,
 * which sets storeReady, and fetchProductInfo waits on that flag.
 */
package app.iap2;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import app.analytics.Analytics;
import app.collections.KeyValueMap;
import params.ParamFilter;
import params.ParamMap;
import app.dialog.ButtonClickListener;
import app.dialog.DialogManager;
import app.dialog2.BaseDialog;
import app.download.NamedTask;
import app.extension.ExtensionManager;
import app.init.AppInitConfig;
import app.init.RemoteConfig;
import app.lifecycle.LifecycleListener;
import app.util.Logger;
import app.util.Prefs;
import app.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static. The one instance exists only so that purchaseProduct can register it as a
 * lifecycle listener while a purchase waits.
 */
public class IapManager implements LifecycleListener {
    /**
     * Subscription receipts added by processReceipts and fetchAllPurchaseUpdates;
     * rebuildActiveList walks it.
     */
    public static ParamFilter receiptList;
    /**
     * A one-element array, so the purchase wait loop re-reads a limit that onPause and onResume
     * change while it runs. purchaseProduct resets it to 90000 ms for each call.
     */
    public static long[] timeoutMillis;
    public static IapManager instance;
    /**
     * Set while purchaseProduct runs. A second call made meanwhile is turned away with code 105.
     */
    public static boolean purchaseInProgress;
    public static boolean updatesSyncing;
    /**
     * Set only by initStore, after user data is fetched. waitUntilStoreReady and
     * updateAllPurchasesAsync spin until it is true.
     */
    public static boolean storeReady;
    /**
     * Product id to IapPurchase for consumable receipts that are not yet fulfilled.
     * purchaseProduct returns such an entry with code 103 instead of buying again. fulfillPurchase
     * removes the entry.
     */
    public static KeyValueMap consumablePurchases;
    public static KeyValueMap receiptsById;
    public static KeyValueMap productInfoCache;
    /**
     * Maps a receipt's term SKU to its parent SKU, so lookups and checks on a term SKU fall back
     * to the parent's record.
     */
    public static KeyValueMap skuParentMap;
    /**
     * SKU to ActiveSub for subscriptions currently treated as active. It is cleared and refilled
     * by initStore and processReceipts.
     */
    public static KeyValueMap activeSubscriptions;
    public static PurchaseCallback dialogHandler;
    public static IapStateCallback stateCallback;
    public static UserInfo userInfo;
    /**
     * confirmReplace makes purchaseWithDialog ask before buying while a subscription is active.
     * syncOnStart makes initStore fetch all purchase updates, and makes processReceipts keep
     * canceled, expired subscriptions in the data file.
     */
    public static boolean timeoutEnabled, initializing, confirmReplace, syncOnStart;
    public static ResponseDispatcher purchaseObserver;
    /**
     * When a caller sets this, the purchase wait restarts its count with the 30 s alternate limit
     * and clears the flag.
     */
    public static boolean[] interruptFlags;
    public static BaseDialog progressTracker;

    public IapManager() {
    }

    public static void refreshSubscriptions() {
        rebuildActiveList();
    }

    /**
     * Each call to appendActiveSku re-activates that receipt's SKU in activeSubscriptions and
     * rewrites its JSON in the subscription-data file.
     */
    public static void rebuildActiveList() {
        String activeList = Prefs.getString("activeSubscription", "");
        for (int i = 0; i < receiptList.size(); i++) {
            activeList = activeList + appendActiveSku((Receipt) receiptList.get(i), activeList);
        }
    }

    public static boolean isActiveListEmpty() {
        return activeSubscriptions == null || activeSubscriptions.size() == 0;
    }

    public static void syncPurchaseUpdates() {
        fetchAllPurchaseUpdates();
    }

    /**
     * Refills activeSubscriptions from the stored list. It keeps entries with no cancel time or
     * with a cancel time still in the future, so "gold---5" is dropped once now passes 5 ms. The
     * ActiveSub objects added here have no JSON, so describeActiveSubscriptions skips them. An
     * entry without "---" throws on the index [1].
     */
    public static String restoreActiveSubscriptions() {
        // Stored as comma separated "sku---cancelTime" entries, -999 meaning no cancel time
        String rawList = Prefs.getString("activeSubscription", "");
        if (!rawList.equals("")) {
            String[] entries = rawList.split(",");
            for (int i = 0; i < entries.length; i++) {
                long subEndTime = Long.parseLong((entries[i].split("---"))[1]);
                if (subEndTime == -999 || subEndTime > System.currentTimeMillis()) {
                    IapManager.activeSubscriptions.put((entries[i].split("---"))[0], new ActiveSub());
                }
            }
        }
        return rawList;
    }

    /**
     * Blocks the calling thread. With confirmReplace set and some subscription active, it asks
     * through the dialog handler. Cancel only sets the done flag. Proceed runs ProceedTask, which
     * buys on a new thread and then sets the flag. Otherwise it buys directly and announces codes
     * 101 and 103. The returned entry is null when the user cancels.
     */
    public static PurchaseEntry purchaseWithDialog(String sku) {
        if (IapManager.confirmReplace && !isActiveListEmpty()) {
            // One-element arrays let the dialog tasks, which run on other threads, hand back the
            // result and the done flag.
            final PurchaseEntry[] newSubResponse = {null};
            final boolean[] purchasingProductComplete = {false};
            String s1 = "Your ";
            if (activeSubscriptions != null) {
                s1 += describeActiveSubscriptions();
            }
            // Picks the verb to match the count: one active subscription reads "is", more than one
            // reads "are".
            if (activeSubscriptions.size() == 1) {
                s1 += " is already active. Do you still want to proceed?";
            } else {
                s1 += " are already active. Do you still want to proceed?";
            }
            IapManager.getDialogHandler().onPurchaseUpdated("Subscription Already Active", s1, false, new NamedTask("Cancel", new Runnable() {
                @Override
                public void run() {
                    purchasingProductComplete[0] = true;
                }
            }), new NamedTask("Proceed", new ProceedTask(newSubResponse, sku, purchasingProductComplete)));

            // Polls every 100 ms with no limit. The handler must run one of the two tasks, or this
            // thread never returns.
            while (!purchasingProductComplete[0]) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException iE) {
                    iE.printStackTrace();
                }
            }
            return newSubResponse[0];
        } else {
            final PurchaseEntry purchaseResponse = purchaseProduct(sku);
            // 101 and 103 are the codes purchaseProduct sets for a successful store purchase and
            // for an already-owned product or pending consumable.
            if (purchaseResponse.index == 101 || purchaseResponse.index == 103) {
                IapManager.getDialogHandler().onPurchaseUpdated("Purchase Complete", "Congratulations! Your " + IapManager.appendPeriodName("", sku) + " subscription is active.", true, new NamedTask("Ok"));

            }
            return purchaseResponse;
        }

    }

    /** Name used by the game's subscription purchases for purchaseWithDialog. */
    public static PurchaseEntry purchaseWithConfirmation(String sku) {
        return purchaseWithDialog(sku);
    }

    /**
     * Joins period names such as "Monthly" with ", " and a final " and ". The separator is chosen
     * by the index against the key count n: indexes below n-2 get a comma, n-2 gets " and ", and
     * the last gets nothing. For keys [a_month, b_week] the result is "\"Monthly\" and \"Weekly\"
     * subscriptions". Entries whose ActiveSub has no JSON are skipped.
     */
    public static String describeActiveSubscriptions() {

        Object[] activePurchaseKeys = activeSubscriptions.keys();
        String desc = "";

        for (int i = 0; i < activeSubscriptions.size(); i++) {

            ActiveSub sObj = (ActiveSub) activeSubscriptions.get(String.valueOf(activePurchaseKeys[i]));
            if (sObj.getJson() == null)
                continue;
            try {
                desc = appendPeriodName(desc, sObj.getSku());
                if (i < activePurchaseKeys.length - 2) {
                    desc += ", ";
                } else if (i == activePurchaseKeys.length - 2) {
                    desc += " and ";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The suffix follows the key count, not how many names were appended.
        if (activePurchaseKeys.length == 1)
            desc += " subscription";
        else
            desc += " subscriptions";

        return desc;
    }

    /**
     * True when the subscription-data file holds JSON for the SKU, or for its parent found through
     * skuParentMap. It checks only that the data is stored, not its cancel date.
     */
    public static boolean isPurchased(String sku) {
        boolean isPurchased;

        isPurchased = Utility.getPrefsString("com.taltavik.subscription_data", sku, null) != null;
        if (isPurchased)
            return isPurchased;

        if (skuParentMap != null && skuParentMap.containsKey(sku)) {
            String key = (String) skuParentMap.get(sku);
            return (Utility.getPrefsString("com.taltavik.subscription_data", key, null) != null);
        }

        return false;
    }

    /**
     * Checks the in-memory map only: first the SKU itself, then its parent in skuParentMap. Both a
     * null map and a miss give false.
     */
    public static boolean isSubscriptionActive(String sku) {
        if (activeSubscriptions != null) {
            if (activeSubscriptions.containsKey(sku)) {
                return true;
            } else if (skuParentMap != null && skuParentMap.containsKey(sku)) {
                String key = (String) skuParentMap.get(sku);
                if (activeSubscriptions.containsKey(key)) {
                    return true;
                }
            }
        }

        return false;
    }

    /** Name used by the subscription checks for isSubscriptionActive. */
    public static boolean isSubscribed(String sku) {
        return isSubscriptionActive(sku);
    }

    /**
     * Runs on the iap-init-store thread. Order matters. fetchUserData blocks until the user id is
     * known, because later steps stamp it into receipt JSON. Next, unverified purchases are loaded
     * and storeReady is set. Then stored subscriptions are restored and checked against the store
     * and the validation service. Finally the state callback is scheduled.
     */
    public static void initStore() {
        Analytics.logEvent("iap_init_called", new ParamMap(), true);
        initializing = true;
        fetchUserData();
        initializing = false;
        try {
            IapUtil.loadUnverifiedPurchases();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        activeSubscriptions.clear();
        // Set before restoring, so product fetches waiting in waitUntilStoreReady can go ahead
        // while the restore below runs.
        storeReady = true;

        try {
            restoreActiveSubscriptions();

            Object[] activeSubs = activeSubscriptions.keys();

            // A restored SKU with no JSON in the data file triggers a full fetch from the store.
            // processReceipts then validates and schedules the state callback itself, which is why
            // this path returns early.
            for (int i = 0; i < activeSubs.length; i++) {
                if (Utility.getPrefsString("com.taltavik.subscription_data", (String) activeSubs[i], null) == null) {
                    System.out.println("old values found..... but not in .xml so calling methods to get all purchase updates. ");

                    IapManager.logDebug("updateAllPurchases called");
                    List<Receipt> receipts = new ArrayList<Receipt>();

                    IapManager.fetchPurchaseUpdates(receipts);
                    IapManager.processReceipts(receipts);

                    IapManager.logDebug("updateAllPurchases finished");

                    return;
                }
            }

            // With syncOnStart, all receipts are fetched and processed even when the local data
            // looked complete.
            if (IapManager.syncOnStart) {
                IapManager.logDebug("updateAllPurchases called");
                List<Receipt> receipts = new ArrayList<Receipt>();

                IapManager.fetchPurchaseUpdates(receipts);
                IapManager.processReceipts(receipts);

                logReceiptList(receipts);

                IapManager.logDebug("updateAllPurchases finished");
            }

            // scanAll is true, so every stored key is revalidated, including SKUs already in the
            // active map.
            validateSubscriptions("", true);

            waitForStateCallback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean hasNoActiveSubscriptions() {
        return activeSubscriptions.size() == 0;
    }

    public static boolean isStoreReady() {
        return storeReady;
    }

    /**
     * Runs one purchase and blocks the calling thread. It returns PurchaseEntry(purchase, code,
     * validation). Code 105 is used for every failure and early exit. Code 103 is used for already
     * owned or a pending consumable. Code 101 is used for a purchase the store, and outside
     * sandbox the validation service, accepted. The early exits are: no network, another purchase
     * running, a pending consumable, and bad product info.
     */
    public static PurchaseEntry purchaseProduct(String productSku) {

        // Reset for each call, because onPause and onResume may have left the previous purchase's
        // limit at Long.MAX_VALUE or at the remote value.
        timeoutMillis = new long[]{90000};


        if (!Utility.isNetworkConnected()) {
            showDialog(100010, "No Internet", "In App Purchase Unavailable for the moment, Please Connect to internet and try again.", new String[]{"OK"}, null);
            reportPurchaseCancelled("no_internet", productSku);
            return new PurchaseEntry(null, 105, null);
        }
        // Both early exits above and here return before the flag is set, so they leave a running
        // purchase untouched.
        if (purchaseInProgress)
        {
            reportPurchaseCancelled("prev_purchase_in_progress", productSku);
            showDialog(100010, "Please wait", "A previous purchase is in progress", new String[]{"OK"}, null);
            return new PurchaseEntry(null, 105, null);
        }
        purchaseInProgress = true;
        interruptFlags[0] = false;
        // Registered so that onPause and onResume can change timeoutMillis while this thread
        // waits. It is removed again at the normal end below.
        ExtensionManager.listeners.add(instance);
        logDebug("PurchaseFlow---------------------------------------------------------------------");
        IapUtil.trackPurchase(productSku);
        // A consumable already bought but not fulfilled is returned with code 103, without any
        // store request.
        if (consumablePurchases.containsKey(productSku)) {
            Logger.log("Product " + productSku + " is yet to be consumed");
            IapPurchase consumable = (IapPurchase) consumablePurchases.get(productSku);
            hideProgress();
            purchaseInProgress = false;
            return new PurchaseEntry(consumable, 103, null);
        }
        // A new progress dialog for each purchase. hideProgress and the invalid-receipt path use
        // this instance through progressTracker.
        progressTracker = new BaseDialog();
        showConnectingProgress();
        // The listener runs on another thread, so results come back through one-element arrays.
        // The status starts at 105, so a timeout or an unhandled status returns failure.
        final int[] purchaseStatus = {105};
        IapPurchase[] purchase = new IapPurchase[1];
        ValidationResult[] vr = new ValidationResult[1];

        // Gives product data at most 35 s. Passing true makes fetch failures and timeouts be
        // logged as cancellations of this SKU. A timeout or failed status returns null.
        IapProduct productInfo[] = fetchProductInfo(35000, new String[]{productSku}, true);
        if (productInfo == null || productInfo.length == 0 || productInfo[0] == null || !productInfo[0].productId.equals(productSku)) {
            try {
                // Logs an error only when the store answered for a different product. An empty
                // array throws inside this try, and the catch below swallows it.
                if (productInfo != null && productInfo[0] != null) {
                    ParamMap metaData = new ParamMap();
                    metaData.put("reason", "productInfoRequired" + productSku + "_returnedInfoFor_" + productInfo[0].productId);
                    Analytics.logEvent("iap_error", metaData, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            hideProgress();
            purchaseInProgress = false;
            showDialog(100010, "Failed", "Purchase Failed, Check your internet and try again..if this is an error, please contact us at support@studio.example", new String[]{"OK"}, null);
            return new PurchaseEntry(null, 105, null);
        } else {
            logDebug("PurchaseFlow Initiating new purchase");
            final boolean[] responseReceived = {false};
            final boolean[] responseProcessed = {false};
            TimedPurchasingListener purchasingListener;
            // responseReceived is set when the callback starts and responseProcessed when it ends.
            // The waiting thread can then tell an answer that arrived from one that is fully
            // handled, which matters because server validation runs inside the callback.
            RequestId rId = PurchasingHelper.purchase(productSku, purchasingListener = new TimedPurchasingListener() {
                @Override
                public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
                    IapManager.logDebug("Purchase Update Response Received for User ");
                    super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
                }

                // Appends "sku---cancelTime" to the Prefs list only for subscription receipts not
                // yet active. For example, "a----999" plus receipt b with no cancel date gives
                // "a----999,b----999". The SKU is activated before the list is written back.
                private void recordSubscription(Receipt receipt) {
                    if (receipt.getProductType() == ProductType.SUBSCRIPTION && !IapManager.activeSubscriptions.containsKey(receipt.getSku())) {
                        String value = Prefs.getString("activeSubscription", "");
                        if (!value.equals(""))
                            value += ",";
                        long term = -999;
                        if (receipt.getCancelDate() != null)
                            term = receipt.getCancelDate().getTime();
                        value += receipt.getSku() + "---" + term;
                        logDebug("activeListAndEndTime:" + value);
                        IapManager.activateSubscription(receipt.getSku(), receipt.toJSON());
                        Prefs.putString("activeSubscription", value);
                    }
                }

                @Override
                public void onPurchaseResponse(PurchaseResponse response) {
                    responseReceived[0] = true;
                    logDebug("Purchase Response Received for User " + IapManager.currentUserInfo().getUserId());
                    super.onPurchaseResponse(response);

                    PurchaseResponse.RequestStatus status = response.getRequestStatus();

                    try {
                        logDebug("status is " + status.toString());
                        switch (status) {
                            case SUCCESSFUL:
                            case ALREADY_PURCHASED:
                                // Only a present, uncanceled receipt counts as a fresh grant.
                                // Anything else goes to the recovery branch below.
                                if (response.getReceipt() != null && !response.getReceipt().isCanceled()) {
                                    logDebug("receipt is valid");
                                    Receipt receipt = response.getReceipt();
                                    IapPurchase purchase1 = buildPurchaseRecord(receipt, receipt.toJSON());
                                    // Stored by product id before validation, so lookupPurchase
                                    // finds it even if validation later fails.
                                    IapManager.getReceiptsById().put(purchase1.productId, purchase1);
                                    recordSubscription(receipt);
                                    purchase[0] = purchase1;
                                    productInfo[0].purchases = purchase1;
                                    if (status.equals(PurchaseResponse.RequestStatus.ALREADY_PURCHASED)) {
                                        purchaseStatus[0] = 103;
                                    } else {
                                        // In sandbox mode the store's answer is taken as is.
                                        // Otherwise IapUtil.validatePurchase decides. A rejected
                                        // purchase is nulled with code 105, so fulfillIfNotNull
                                        // skips notifying fulfillment.
                                        if (LicensingService.getAppstoreSDKMode().equals(AppstoreSDKModes.SANDBOX.name())) {
                                            purchaseStatus[0] = 101;
                                        } else {
                                            logDebug("Will validate from server...");
                                            vr[0] = IapUtil.validatePurchase(purchase1, productInfo[0], true);
                                            if (vr[0].isValid) {
                                                logDebug("Validation successful");
                                                purchaseStatus[0] = 101;
                                            } else {
                                                logDebug("Validation failed");
                                                purchase[0] = null;
                                                purchaseStatus[0] = 105;
                                            }
                                        }
                                    }
                                    IapUtil.trackPurchaseFinished(productInfo[0]);
                                    fulfillIfNotNull(purchase[0]);
                                } else {
                                    logDebug("receipt is invalid");
                                    IapManager.getProgressTracker().setMessage("Found previous purchase history, please wait till we fetch purchase data..");
                                    IapPurchase cachedPurchase = IapManager.lookupPurchase(productSku);
                                    if (cachedPurchase != null) {
                                        logDebug("Didn't get any recipt.... but found in global dict" + responseReceived[0]);
                                        purchase[0] = cachedPurchase;
                                        productInfo[0].purchases = purchase[0];
                                        if (status.equals(PurchaseResponse.RequestStatus.ALREADY_PURCHASED)) {
                                            purchaseStatus[0] = 103;
                                        } else {
                                            purchaseStatus[0] = 101;
                                        }
                                        IapManager.fulfillPurchase(purchase[0]);
                                        // break leaves only the switch, so responseProcessed is
                                        // still set below.
                                        break;
                                    }
                                    // Both syncs block this callback thread until the store
                                    // answers, while the purchasing thread keeps waiting.
                                    if (AppInitConfig.getInstance().callConsumePurchaseMethod) {
                                        logDebug("callConsumePurchaseMethod called");
                                        syncPurchaseUpdates();
                                        logDebug("callConsumePurchaseMethod finished");
                                    }
                                    refreshSubscriptions();
                                    if (AppInitConfig.getInstance().allPurchaseUpdates) {
                                        logDebug("updateAllPurchases called");
                                        List<Receipt> receipts = new ArrayList<Receipt>();

                                        IapManager.fetchPurchaseUpdates(receipts);
                                        IapManager.processReceipts(receipts);
                                        logDebug("updateAllPurchases finished");
                                    }
                                    IapPurchase thisPurchase = IapManager.lookupPurchase(productSku);
                                    if (thisPurchase != null) {
                                        logDebug("Didn't get any recipt.... but found in purhhcase updates" + responseReceived[0]);
                                        purchase[0] = thisPurchase;
                                        productInfo[0].purchases = purchase[0];
                                        if (status.equals(PurchaseResponse.RequestStatus.ALREADY_PURCHASED)) {
                                            purchaseStatus[0] = 103;
                                        } else {
                                            purchaseStatus[0] = 101;
                                        }
                                        IapManager.fulfillPurchase(purchase[0]);
                                        break;
                                    }
                                    logDebug("Didn't get any recipt.... " + responseReceived[0]);
                                    logDebug("Has previous purchase");
                                    showDialog(100010, "Already Owned", "You Already own this item", new String[]{"OK"}, null);
                                    logDebug("Has previous purchase but consumable");
                                    // A placeholder with "ALREADY_PURCHASED" in its text fields
                                    // and no receipt, so callers get a non-null purchase together
                                    // with code 103.
                                    purchase[0] = new IapPurchase("ALREADY_PURCHASED", "ALREADY_PURCHASED", null, 0, 0, null, null, "ALREADY_PURCHASED", null);
                                    purchaseStatus[0] = 103;

                                }
                                break;

                            case NOT_SUPPORTED:
                            case INVALID_SKU:
                                notifyPurchaseCancelled("sku_not_supported", productSku);
                                showDialog(100010, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"OK"}, null);
                                purchaseStatus[0] = 105;
                                break;
                            case FAILED:
                                notifyPurchaseCancelled("failed_responseReceived", productSku);
                                showDialog(100010, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"OK"}, null);
                                purchaseStatus[0] = 105;
                                break;
                            // Any other status keeps the initial 105.
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    responseProcessed[0] = true;
                }
            });
            logDebug("PurchaseFlow Waiting for purchase flow to completed " + rId);
            // Polls every 20 ms up to timeoutMillis[0], which is 90 s unless the lifecycle hooks
            // change it. If interruptFlags is raised, the count restarts with a 30 s limit.
            waitForPurchaseFlowDefault(timeoutMillis, responseReceived, 30 * 1000, interruptFlags);

            logDebug("PurchaseFlow Purchase flow completed " + rId + " interrupted?:" + interruptFlags[0] + " Timeout?:" + timeoutMillis[0] + " Response Received?:" + responseProcessed[0]);

            // The answer arrived but its handling, such as server validation, is still running, so
            // this waits without limit until the result arrays are filled.
            if (responseReceived[0] && !responseProcessed[0]) {
                waitForFlag(Integer.MAX_VALUE, responseProcessed);
            }
            hideProgress();
            // With no answer the watcher for rId is left registered and a pending notice is shown.
            // With an answer it is removed from the observer.
            if (!responseReceived[0])
                showDialog(100010, "Pending", "Purchase is taking longer than usual if this is an error, please contact us at support@studio.example", new String[]{"OK"}, null);//cancelled due to timeout
            else
                purchaseObserver.removeWatcher(rId);
        }
        purchaseInProgress = false;
        ExtensionManager.listeners.remove(instance);
        return new PurchaseEntry(purchase[0], purchaseStatus[0], vr[0]);
    }

    public static UserInfo currentUserInfo() {
        return userInfo;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Activates the SKU, then appends "sku---term," with a trailing comma that the caller trims.
     * For example, "" and x_month with no cancel date gives "x_month----999,". The term is the
     * cancel date in epoch ms, or -999 when none is set.
     */
    public static String appendActiveSku(Receipt receipt, String curResult) {
        IapManager.activateSubscription(receipt.getSku(), receipt.toJSON());
        long term = -999;
        if (receipt.getCancelDate() != null)
            term = receipt.getCancelDate().getTime();
        curResult += receipt.getSku() + "---" + term + ",";
        return curResult;
    }

    public static IapProduct convertProduct(Product value) {
        return toProductInfo(value);
    }

    /**
     * "$4.99" gives the numeric part "4.99" and the currency part "$". A null price becomes "Buy",
     * which gives "" and "Buy", while localizedPrice stays null. The attached purchase comes from
     * getPurchase, so a term SKU can show its parent's record.
     */
    public static IapProduct toProductInfo(Product product) {
        String price;
        if (product.getPrice() != null) {
            price = product.getPrice();
        } else {
            price = "Buy";
        }
        // Price split into its numeric part and its currency part
        IapProduct productInfo = new IapProduct(product.getTitle(), product.getSku(), product.getDescription(), product.getProductType(),
                price.replaceAll("[^\\d,.]+", ""), price.replaceAll("[\\d,.]+", ""), getPurchase(product.getSku()),
                product.getFreeTrialPeriod(), product.getPromotions());
        productInfo.localizedPrice = product.getPrice();
        return productInfo;
    }

    /**
     * Skips fulfillment for purchases nulled after a failed validation.
     */
    public static void fulfillIfNotNull(IapPurchase purchaseRecord) {
        if (purchaseRecord != null) {
            fulfillPurchase(purchaseRecord);
        }
    }

    /**
     * Appends the first matching name, checked case-insensitively in this order: month, week, year
     * or annual, quarter, value. "pro_yearly" gives "\"Yearly\"". "value_month" gives "Monthly"
     * because month is checked first. With no match, desc comes back unchanged.
     */
    public static String appendPeriodName(String desc, String sku) {
        if (sku.toLowerCase().contains("month")) {
            desc += "\"Monthly\"";
        } else if (sku.toLowerCase().contains("week")) {
            desc += "\"Weekly\"";
        } else if (sku.toLowerCase().contains("year") || sku.toLowerCase().contains("annual")) {
            desc += "\"Yearly\"";
        } else if (sku.toLowerCase().contains("quarter")) {
            desc += "\"Quarterly\"";
        } else if (sku.toLowerCase().contains("value")) {
            desc += "\"Super Value\"";
        }
        return desc;
    }

    public static String describePeriod(String desc, String sku) {
        return appendPeriodName(desc, sku);
    }

    /**
     * Rebuilds subscription state from a full receipt list. Uncanceled receipts become purchase
     * records and are fulfilled. Subscription receipts are collected and mapped term to parent,
     * and are active unless canceled with a past cancel date. Stored subscriptions are then
     * validated against the server, the list is saved to Prefs, replacing the old one, and the
     * state callback is scheduled.
     */
    public static void processReceipts(List receipts) {
        // Cleared first, so only receipts in this list and server-valid stored SKUs end up active.
        activeSubscriptions.clear();
        String activeList = "";
        for (int i = 0; i < receipts.size(); i++) {
            Receipt receipt = (Receipt) receipts.get(i);
            if (receipt != null) {
                if (!receipt.isCanceled()) {
                    IapPurchase purchase = toPurchaseRecord(receipt, receipt.toJSON());
                    IapManager.getReceiptsById().put(purchase.productId, purchase);
                    fulfillIfNotNull(purchase);
                }
                logReceipt("+++++++++++++++++++++++++++++++++");
                try {
                    logReceipt(receipts.get(i).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logReceipt("+++++++++++++++++++++++++++++++++");

                if (((Receipt) receipts.get(i)).getProductType().equals(ProductType.SUBSCRIPTION)) {
                    receiptList.add((Receipt) receipts.get(i));

                    String sTermSku = receipt.getTermSku();
                    if (!sTermSku.isEmpty()) {
                        skuParentMap.put(sTermSku, receipt.getSku());
                    }

                    if (((Receipt) receipts.get(i)).isCanceled()) {
                        // A canceled subscription stays active until its cancel date. With a
                        // cancel date tomorrow it is activated and listed; with one yesterday it
                        // is not.
                        if (((Receipt) receipts.get(i)).getCancelDate().getTime() > System.currentTimeMillis()) {
                            activateSubscription(((Receipt) receipts.get(i)).getSku(), receipt.toJSON());
                            activeList = appendActiveSku((Receipt) receipts.get(i), activeList);
                        } else {
                            // Canceled and expired: kept in local data for later validation
                            if (syncOnStart) {
                                saveSubscription(((Receipt) receipts.get(i)).getSku(), receipt.toJSON());
                            }
                        }
                    } else {
                        activateSubscription(((Receipt) receipts.get(i)).getSku(), receipt.toJSON());
                        activeList = appendActiveSku((Receipt) receipts.get(i), activeList);
                    }
                }
            }
        }
        try {
            // scanAll is false, so only stored SKUs not already activated above are sent for
            // validation. On an exception, activeList keeps what the loop built.
            activeList = validateSubscriptions(activeList, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Trims the comma left by appendActiveSku, so "a----999," is stored as "a----999".
        if (activeList.endsWith(","))
            activeList = activeList.substring(0, activeList.length() - 1);

        // This write replaces any list that removeActiveSku stored during validation.
        Prefs.putString("activeSubscription", activeList);
        waitForStateCallback();
    }

    /**
     * A background thread polls every 500 ms until setStateCallback has been called, then hands
     * off to onReadyStartCallback. Each call starts its own thread, so the callback can fire once
     * per call.
     */
    public static void waitForStateCallback() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (stateCallback == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                logDebug("active sub size" + activeSubscriptions.size());

                onReadyStartCallback();

            }
        }).start();
    }

    /**
     * Waits on a new thread, polling every 100 ms, for RemoteConfig to initialize, then refreshes
     * it. It reports onStateReady(true) when no subscription is active at that moment and false
     * otherwise.
     */
    public static void onReadyStartCallback() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!RemoteConfig.isInitialized()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                RemoteConfig.refresh();

                stateCallback.onStateReady((activeSubscriptions.size() == 0) ? true : false);

            }
        }).start();

    }

    public static void logReceiptList(List receipts) {
        for (int i = 0; i < receipts.size(); i++) {
            if ((Receipt) receipts.get(i) != null) {
                logReceipt("+++++++++++++++++++++++++++++++++");
                try {
                    logReceipt(((Receipt) receipts.get(i)).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logReceipt("+++++++++++++++++++++++++++++++++");
            }
        }
    }

    public static void logTest(String msg) {
        System.out.println("testSub: " + msg);
    }

    /**
     * Walks every key in the subscription-data file. It first records any termSku to key mapping.
     * A key is then validated unless it is already active and scanAll is false, or its value is
     * empty. Server-valid entries are activated. Server-invalid ones are dropped from the map and
     * the Prefs list. Other statuses change nothing. Returns activeList with any additions.
     */
    public static String validateSubscriptions(String activeList, boolean scanAll) throws JSONException {

        logTest("starting to validate");
        SharedPreferences preferences = Utility.getPrefs("com.taltavik.subscription_data");

        Iterator<String> keys = preferences.getAll().keySet().iterator();

        logTest("found keys for subscription in cloud sync: " + preferences.getAll().size());
        while (keys.hasNext()) {
            String key = (String) keys.next();
            logTest("validating: key " + key);
            String value = preferences.getString(key, "");
            logTest("value for key : " + value);

            // Created lazily, in case this runs before initializeState has set the map.
            if (skuParentMap == null) {
                skuParentMap = new KeyValueMap();
            }
            if (!value.isEmpty()) {
                JSONObject jV = new JSONObject(value);
                if (jV.has("termSku")) {
                    String sTermSku = jV.getString("termSku");
                    if (!sTermSku.isEmpty()) {
                        skuParentMap.put(sTermSku, key);
                        logTest(String.format("child/parent mapping created: %s, %s\n", sTermSku, key));
                    }
                }
            }


            if (activeSubscriptions == null) {
                logTest("active Subscriptions list is null");
            }
            if (!(activeSubscriptions.containsKey(key) && !scanAll) && !value.equals("")) {

                JSONObject json = new JSONObject(value);
                logTest("json parsed..");
                // Older stored JSON without a userId is stamped with the current user before it is
                // sent for validation.
                if (!json.has("userId"))
                    json.put("userId", currentUserInfo().getUserId());

                // The result's responseStatus is read right after this call; a null result throws,
                // which propagates to the caller.
                ValidationResult vr = IapUtil.validateSubscription(json);
                if (vr == null) {
                    logTest("response is null");
                }
                logTest(vr.responseStatus);

                if (vr.responseStatus.equals(ValidationResult.validFromServer)) {
                    activateSubscription(json.getString("sku"), json);
                    if (!activeSubscriptions.containsKey(json.getString("sku"))) {
                        String sCancelDate = "-999";
                        if (json.has("cancelDate"))
                            sCancelDate = json.getString("cancelDate");
                        logTest("adding to the list..." + activeList);
                        activeList += json.getString("sku") + "---" + sCancelDate + ",";
                    }
                } else if (vr.responseStatus.equals(ValidationResult.invalidFromServer)) {
                    activeSubscriptions.remove(key);
                    removeActiveSku(key);

                    logTest("response :" + vr.responseStatus);
                }
            }
        }
        return activeList;
    }

    /**
     * Reports fulfillment of the order id to the store, then drops the product from the pending
     * consumables. On any exception it returns false and leaves the entry pending, so
     * purchaseProduct keeps returning it with code 103.
     */
    public static boolean fulfillPurchase(IapPurchase purchase) {
        try {
            PurchasingHelper.notifyFulfillment(purchase.orderId);
            consumablePurchases.remove(purchase.productId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rewrites the Prefs list without the entries whose SKU equals key, and returns the new list.
     * For example, "a---1,b----999,c---5" without b becomes "a---1,c---5". An empty stored list
     * stays empty.
     */
    public static String removeActiveSku(String key) {
        logDebug("removing key " + key);
        String active = "";
        String rawList = Prefs.getString("activeSubscription", "");
        if (!rawList.equals("")) {
            String[] entries = rawList.split(",");

            for (int i = 0; i < entries.length; i++) {
                String sku = (entries[i].split("---"))[0];
                if (!sku.equals(key)) {
                    active += entries[i];
                    if (i != (entries.length - 1))
                        active += ",";
                }
            }
        }
        logDebug("final active list " + active);
        Prefs.putString("activeSubscription", active);
        return active;
    }

    public static void logReceipt(String s) {
        logDebug("IAP_RECEIPT >> " + s);
    }

    /**
     * Adds an ActiveSub if missing and attaches the JSON. It then stamps the current userId into
     * that same JSON object and stores it under the SKU in the subscription-data file. userInfo
     * must already exist, which fetchUserData ensures.
     */
    public static void activateSubscription(String sku, JSONObject json) {
        IapManager.logReceipt("active Sub>> " + sku);
        if (!IapManager.activeSubscriptions.containsKey(sku)) {
            IapManager.activeSubscriptions.put(sku, new ActiveSub());
        }
        ((ActiveSub) IapManager.activeSubscriptions.get(sku)).setJson(json);

        try {
            json.put("userId", currentUserInfo().getUserId());

            Utility.putPrefsString("com.taltavik.subscription_data", sku, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists like activateSubscription, but leaves activeSubscriptions untouched.
     * processReceipts uses it for expired subscriptions it keeps for later validation.
     */
    public static void saveSubscription(String sku, JSONObject json) {
        IapManager.logReceipt("active Sub>> " + sku);
        try {
            json.put("userId", currentUserInfo().getUserId());

            Utility.putPrefsString("com.taltavik.subscription_data", sku, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String msg) {
        System.out.println("IAPV2: " + msg);
    }

    public static void setDialogHandler(PurchaseCallback dialogHandler) {
        IapManager.dialogHandler = dialogHandler;
    }

    public static void setStateCallback(IapStateCallback stateCallback) {
        IapManager.stateCallback = stateCallback;
    }

    public static PurchaseCallback getDialogHandler() {
        return dialogHandler;
    }

    /**
     * When a dialog handler is set, only the title and message reach it through onIapError.
     * titleID, the buttons and the listener are used only by the DialogManager fallback.
     */
    public static void showDialog(int titleID, String title, String message, String[] buttonNames, ButtonClickListener buttonClickListener) {
        if (IapManager.dialogHandler != null) {
            IapManager.dialogHandler.onIapError(title, message);
        } else
            DialogManager.showDialog(titleID, title, message, buttonNames, buttonClickListener);
    }

    public static KeyValueMap getReceiptsById() {
        return receiptsById;
    }

    public static KeyValueMap getProductInfoCache() {
        return productInfoCache;
    }


    /**
     * Must run before any other method here, because every map and array is created in this
     * method. It registers purchaseObserver with PurchasingHelper using ExtensionManager.activity
     * as the Context, so that activity must already be set.
     */
    public static void initializeState() {
        receiptList = new ParamFilter();
        interruptFlags = new boolean[]{false};
        timeoutMillis = new long[]{90000};

        instance = new IapManager();
        purchaseInProgress = false;
        updatesSyncing = false;
        storeReady = false;
        skuParentMap = new KeyValueMap();
        receiptsById = new KeyValueMap();
        productInfoCache = new KeyValueMap();
        consumablePurchases = new KeyValueMap();
        activeSubscriptions = new KeyValueMap();
        IapUtil.initCurrencyMap();
        purchaseObserver = new ResponseDispatcher();
        PurchasingHelper.registerListener((Context) ExtensionManager.activity, purchaseObserver);
        // initStore alone sets storeReady, which product fetches and purchases wait for. It waits
        // on store answers, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initStore();
            }
        }, "iap-init-store").start();

    }

    /**
     * Requests purchase updates with reset false. Each successful page puts uncanceled consumables
     * into consumablePurchases and appends subscription receipts to receiptList. The call waits
     * with no limit. When the page reports more, it calls itself again for the next page, so all
     * pages are loaded before the outermost call returns.
     */
    public static void fetchAllPurchaseUpdates() {
        final boolean[] responseReceived = {false};
        final boolean[] hasMoreUpdates = {false};

        RequestId rId = PurchasingHelper.getPurchaseUpdates(false, new TimedPurchasingListener() {
            @Override
            public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
                super.onPurchaseUpdatesResponse(response);
                try {
                    PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
                    switch (status) {
                        case SUCCESSFUL:
                            List<Receipt> receipts = response.getReceipts();
                            for (int i = 0; i < receipts.size(); i++) {
                                Receipt receipt = (Receipt) receipts.get(i);
                                if (receipt != null && !receipt.isCanceled()) {
                                    IapPurchase purchase = buildPurchaseRecord(receipt, receipt.toJSON());
                                    if (receipt.getProductType().equals(ProductType.CONSUMABLE))
                                        IapManager.getConsumablePurchases().put(purchase.productId, purchase);
                                }

                                if (((Receipt) receipts.get(i)).getProductType().equals(ProductType.SUBSCRIPTION)) {
                                    IapManager.getReceiptList().add((Receipt) receipts.get(i));
                                }

                                logMessage("+++++++++++++++++++++++++++++++++");
                                try {
                                    logMessage(receipts.get(i).toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                logMessage("+++++++++++++++++++++++++++++++++");
                            }
                            // Read only after the wait below, on this thread, so the recursion
                            // happens outside the listener.
                            if (response.hasMore())
                                hasMoreUpdates[0] = true;
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                responseReceived[0] = true;
            }
        });

        logDebug("WAITING FOR PURCHASE UPDATES " + rId);

        waitForFlag(Integer.MAX_VALUE, responseReceived);

        logDebug("WAITING FOR PURCHASE UPDATES FINISHED" + rId + " is response received ? " + responseReceived[0]);

        if (responseReceived[0] && hasMoreUpdates[0]) {
            logDebug("HAS MORE PURCHASES");
            fetchAllPurchaseUpdates();
        }
    }

    public static void logMessage(String msg) {
        logReceipt(msg);
    }

    public static void reportPurchaseCancelled(String reason, String productId) {
        ParamMap metaData = new ParamMap();
        metaData.put("reason", reason);
        metaData.put("productID", productId);
        Analytics.logEvent("iap_purchaseCancelled", metaData, true);
    }

    public static void notifyPurchaseCancelled(String reason, String productId) {
        reportPurchaseCancelled(reason, productId);
    }

    /**
     * userInfo is replaced with an empty UserInfo before the request, so currentUserInfo is
     * non-null afterwards even when the request fails. Only a successful answer fills in the user
     * id and marketplace. The call waits without limit for the listener to set the flag.
     */
    public static void fetchUserData() {
        userInfo = new UserInfo();
        final boolean[] userDataUpdated = {false};
        PurchasingHelper.getUserData(new TimedPurchasingListener() {
            @Override
            public void onUserDataResponse(UserDataResponse userDataResponse) {
                super.onUserDataResponse(userDataResponse);
                UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
                switch (status) {
                    case SUCCESSFUL:
                        IapManager.currentUserInfo().setUser(userDataResponse.getUserData().getUserId(), userDataResponse.getUserData().getMarketplace());
                        break;
                    default:
                        break;
                }
                ParamMap metaData = new ParamMap();
                Analytics.logEvent("update_user_data_completed", metaData, true);
                userDataUpdated[0] = true;
            }
        });

        waitForFlag(Integer.MAX_VALUE, userDataUpdated);
    }

    /**
     * Polls every 32 ms with no limit, so it blocks until initStore has set storeReady.
     */
    public static void waitUntilStoreReady() {
        while (!storeReady) {
            Utility.sleepQuietly(32);
        }
    }

    /**
     * Requests purchase updates with reset true and appends each successful page to the caller's
     * list. When a page reports more, the listener calls this method again from its own thread,
     * adding into the same list. Only a page with no more results sets the flag of the call that
     * requested it. Each call waits at most 90 s.
     */
    public static void fetchPurchaseUpdates(final List receipts) {
        final boolean[] responseReceived = {false};

        RequestId rId = PurchasingHelper.getPurchaseUpdates(true, new TimedPurchasingListener() {
            @Override
            public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
                try {
                    super.onPurchaseUpdatesResponse(response);
                    PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
                    switch (status) {
                        case SUCCESSFUL:
                            receipts.addAll(response.getReceipts());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.hasMore()) {
                    logDebug("purchaseupdate response has more receipts");
                    fetchPurchaseUpdates(receipts);
                } else {
                    if (!responseReceived[0])
                        responseReceived[0] = true;
                }

                ParamMap metaData = new ParamMap();
                Analytics.logEvent("get_purchase_updates_completed", metaData, true);
            }
        });
        logDebug("WAITING FOR GLOBAL PURCHASE DATA: " + rId);
        waitForFlag(90000, responseReceived);
        logDebug("WAITING FOR GLOBAL PURCHASE UPDATES FINISHED:-" + rId + " is response received ? " + responseReceived[0]);
    }

    /**
     * No cancellation reporting, and a limit of Integer.MAX_VALUE ms, which in effect waits until
     * the store answers.
     */
    static public IapProduct[] fetchProductInfoWithDefaultTimeout(String[] productIds) {
        return fetchProductInfo(Integer.MAX_VALUE, productIds, false);
    }

    /**
     * Returns at once. The work runs on a new thread that polls storeReady every second, then
     * fetches and processes all receipts, then revalidates every stored subscription with scanAll
     * true.
     */
    public static void updateAllPurchasesAsync() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!IapManager.isStoreReady()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                logDebug("updateAllPurchases called");
                List<Receipt> receipts = new ArrayList<Receipt>();

                IapManager.fetchPurchaseUpdates(receipts);
                IapManager.processReceipts(receipts);

                try {
                    validateSubscriptions("", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
        logDebug("updateAllPurchases finished");
    }

    /**
     * Waits for storeReady first. Null ids give null. When every id is cached, the cached objects
     * come back in input order with no store request. Otherwise all ids are requested, each found
     * product is converted and cached, and the result is aligned with productIds, with null where
     * the store has no product. A failed status or a timeout returns null.
     */
    public static IapProduct[] fetchProductInfo(final long maxMillis, final String[] productIds, final boolean removeProductFromReceipt) {
        waitUntilStoreReady();
        if (productIds == null) {
            return null;
        }
        IapProduct[] productInfo = new IapProduct[productIds.length];
        boolean hasAllData = true;
        for (int i = 0; i < productIds.length; i++) {
            if (productInfoCache.get(productIds[i]) != null) {
                productInfo[i] = (IapProduct) productInfoCache.get(productIds[i]);
            } else {
                hasAllData = false;
            }
        }
        if (hasAllData) {
            return productInfo;
        }

        // The TreeSet drops duplicate ids from the request. The result array still has one slot
        // per input id.
        TreeSet<String> productSkus = new TreeSet<String>(Arrays.asList(productIds));

        IapProduct[][] holder = {null};
        boolean[] responseReceived = {false};

        PurchasingHelper.getProductData(productSkus, new TimedPurchasingListener() {
            @Override
            public void onProductDataResponse(final ProductDataResponse response) {
                super.onProductDataResponse(response);
                ProductDataResponse.RequestStatus status = response.getRequestStatus();
                switch (status) {
                    case SUCCESSFUL:
                        Map<String, Product> productData = response.getProductData();
                        IapProduct[] info = new IapProduct[productIds.length];

                        for (int i = 0; i < productIds.length; i++) {
                            Product product = (Product) productData.get(productIds[i]);
                            if (product != null) {
                                IapProduct converted = IapManager.convertProduct(product);
                                info[i] = converted;
                                IapManager.getProductInfoCache().put(converted.productId, converted);
                            } else {
                                info[i] = null;
                            }
                        }
                        holder[0] = info;
                        break;

                    case FAILED:
                        if (removeProductFromReceipt) {
                            IapManager.notifyPurchaseCancelled("failedWhileFetchingProductInfo", productIds[0]);
                        }
                        break;
                    case NOT_SUPPORTED:
                        if (removeProductFromReceipt) {
                            IapManager.notifyPurchaseCancelled("notSupportedWhileFetchingProductInfo", productIds[0]);
                        }
                        break;
                    default:
                        break;
                }
                responseReceived[0] = true;
            }
        });
        waitForFlag(maxMillis, responseReceived);
        // Fetch failures and timeouts are reported against productIds[0] only, as purchaseProduct
        // passes a single SKU.
        if (removeProductFromReceipt && !responseReceived[0]) {
            IapManager.reportPurchaseCancelled("timeOutWhileFetchingProductInfo", productIds[0]);
        }

        return holder[0];
    }

    public static ParamFilter getReceiptList() {
        return receiptList;
    }

    public static boolean isPurchaseInProgress() {
        return purchaseInProgress;
    }

    public static long[] getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Parent first: if productId is a term SKU whose parent has a stored record, that record is
     * returned. Otherwise the record stored under productId itself is returned, or null.
     */
    public static IapPurchase getPurchase(String productId) {
        if (skuParentMap.get(productId) != null) {
            String parentId = (String) skuParentMap.get(productId);
            if (IapManager.getReceiptsById().get(parentId) != null) {
                return (IapPurchase) IapManager.getReceiptsById().get(parentId);
            }
        }

        return (IapPurchase) IapManager.getReceiptsById().get(productId);
    }

    public static IapPurchase lookupPurchase(String productId) {
        return getPurchase(productId);
    }

    /**
     * Stamps the userId into the given JSON, so userInfo must be set, and records the
     * term-to-parent mapping when both SKUs exist. The record holds the receipt id, SKU, term SKU,
     * purchase time in epoch ms, the JSON text and the receipt.
     */
    public static IapPurchase toPurchaseRecord(Receipt receipt, JSONObject json) {
        try {
            json.put("userId", userInfo.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (receipt.getTermSku() != null && receipt.getSku() != null) {
            skuParentMap.put(receipt.getTermSku(), receipt.getSku());
        }
        return new IapPurchase(receipt.getReceiptId(), receipt.getSku(), receipt.getTermSku(),
                receipt.getPurchaseDate().getTime(), 0, null, null, json.toString(), receipt);
    }

    public static IapPurchase buildPurchaseRecord(Receipt receipt, JSONObject json) {
        return toPurchaseRecord(receipt, json);
    }

    public static KeyValueMap getConsumablePurchases() {
        return consumablePurchases;
    }

    /**
     * Dismisses the dialog created by the latest purchaseProduct call, so one must have been
     * created first.
     */
    public static void hideProgress() {
        progressTracker.dismiss();
    }

    public static void showConnectingProgress() {
        progressTracker.setMessage("Connecting to the Store...");
        progressTracker.setVisible(true);
    }

    public static BaseDialog getProgressTracker() {
        return progressTracker;
    }

    /**
     * Waits in 20 ms steps with no interrupt handling.
     */
    public static void waitForFlag(long maxMillis, boolean[] responseReceived) {
        waitForFlagOrInterrupt(maxMillis, 20, responseReceived, -1, null);
    }

    public static void waitForFlagWithTimeout(long maxMillis, long sleepStep, boolean[] responseReceived) {
        waitForFlagOrInterrupt(maxMillis, sleepStep, responseReceived, -1, null);
    }

    /**
     * On the main thread it returns at once without waiting, so callers then read results that may
     * not be filled. Otherwise it sleeps in steps until the flag is set or the summed steps reach
     * maxMillis; for example 90000 with 20 ms steps allows 4500 sleeps. When interruptFlags is
     * raised, the flag is cleared, the count reset and the limit replaced by alternateTimeout.
     * Exceptions from sleep are logged and the loop goes on.
     */
    public static void waitForFlagOrInterrupt(long maxMillis, long sleepStep, boolean[] responseReceived, long alternateTimeout, boolean[] interruptFlags) {
        if (Utility.isMainThread()) {
            logDebug("Cannot sleep thread, Reason:Main");
            return;
        }
        logDebug("Sleeping");
        int sleepTime = 0;
        while (!responseReceived[0] && sleepTime < maxMillis) {
            sleepTime += sleepStep;
            try {
                Thread.sleep(sleepStep);
                if (interruptFlags != null && interruptFlags[0]) {
                    interruptFlags[0] = false;
                    sleepTime = 0;
                    maxMillis = alternateTimeout;
                    logDebug("Thread Interrupted");
                }
            } catch (Exception e) {
                logDebug("Cannot sleep thread, Reason:Exception");
                e.printStackTrace();
            }
        }
        logDebug("Sleep Complete: WaitFlag?:" + responseReceived[0] + " TotalSleepTime?:" + sleepTime + " Timeout?" + maxMillis);
    }

    public static void waitForPurchaseFlowDefault(long[] maxMillis, boolean[] responseReceived, long alternateTimeout, boolean[] interruptFlags) {
        waitForPurchaseFlow(maxMillis, 20, responseReceived, alternateTimeout, interruptFlags);
    }

    /**
     * Like waitForFlagOrInterrupt, but the limit is re-read from maxMillis[0] on every pass, so
     * lifecycle changes take effect mid-wait. For example, paused 40 s into a purchase, the limit
     * becomes Long.MAX_VALUE. If onResume then sets 30000, the count is already past it, so the
     * loop ends at the next check.
     */
    public static void waitForPurchaseFlow(long[] maxMillis, long sleepStep, boolean[] responseReceived, long alternateTimeout, boolean[] interruptFlags) {
        if (Utility.isMainThread()) {
            logDebug("Cannot sleep thread, Reason:Main");
            return;
        }
        logDebug("Sleeping");
        int sleepTime = 0;
        while (!responseReceived[0] && sleepTime < maxMillis[0]) {
            try {
                Thread.sleep(sleepStep);
                sleepTime += sleepStep;
                if (interruptFlags != null && interruptFlags[0]) {
                    interruptFlags[0] = false;
                    sleepTime = 0;
                    maxMillis[0] = alternateTimeout;
                    logDebug("PurchaseFlow Interrupted");
                }
            } catch (Exception e) {
                logDebug("Cannot sleep thread, Reason:Exception");
                e.printStackTrace();
            }
        }
        logDebug("Sleep Complete: WaitFlag?:" + responseReceived[0] + " TotalSleepTime?:" + sleepTime + " Timeout?" + maxMillis[0]);
    }

    @Override
    public void onCreate(Object activity) {
    }

    /**
     * Runs only after a pause during a purchase. If the pause removed the limit, a new thread
     * replaces it with the remote value "onResumeTimeoutForIAPInMillisec", 30000 ms by default.
     * The elapsed count is not reset. The conditions are checked again inside the thread in case
     * the purchase ended meanwhile, and a value that fails to parse leaves the limit unlimited.
     */
    @Override
    public void onResume(Object activity) {
        logDebug("On Resume Called......");
        if (resumePending) {
            if (timeoutEnabled && purchaseInProgress && timeoutMillis[0] == Long.MAX_VALUE) {
                try {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isPurchaseInProgress() && getTimeoutMillis()[0] == Long.MAX_VALUE) {
                                    getTimeoutMillis()[0] = Long.parseLong(RemoteConfig.getStringOrDefault("onResumeTimeoutForIAPInMillisec", "30000"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Cleared on every resume, so only the first resume after a paused purchase adjusts the
        // limit.
        resumePending = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    /**
     * Removes the purchase's time limit while the app is paused, so the wait cannot expire in the
     * background, and flags onResume to set a new one.
     */
    @Override
    public void onPause(Object activity) {
        if (purchaseInProgress) {
            timeoutMillis[0] = Long.MAX_VALUE;
            resumePending = true;
        }
    }

    @Override
    public void onFocusChanged(boolean focus, String reason) {
    }

    @Override
    public void onDestroy(Object activity) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Set by onPause only while a purchase runs; read and cleared by onResume.
     */
    public boolean resumePending;
}
