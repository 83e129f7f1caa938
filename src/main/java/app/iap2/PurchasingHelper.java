/*
 * Static helpers that issue Amazon in-app purchasing calls on the main thread and register each
 * returned RequestId with a TimedPurchasingListener through
 * IapManager.purchaseObserver.addWatcher. Calls made off the main thread are posted there; on the
 * main thread they run inline. getProductData and getUserData only post and return at once.
 * getPurchaseUpdates, purchase, notifyFulfillment and registerListener block the caller until the
 * posted runnable sets a shared one-element flag or IapManager's wait gives up. Results cross
 * threads in one-element arrays, because an anonymous Runnable may only capture final locals.
 */
package app.iap2;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import app.util.Utility;

import java.util.Set;

public abstract class PurchasingHelper {

    /**
     * Runs the runnable synchronously when already on the main thread, so a caller on the main
     * thread sees its effects before this returns; otherwise it is only queued.
     */
    public static void runOnMainThread(Runnable runnable){
        if(!Utility.isMainThread()) {
            Utility.runOnMainThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * The runnable must set waitFlag[0] to true as its last step, since that is what ends the
     * wait. Off the main thread, waiting passes 5000L and 30L to
     * IapManager.waitForFlagWithTimeout. On the main thread the runnable runs inline and the flag
     * is never read.
     */
    public static void runAndWait(final boolean[] waitFlag, Runnable runnable){
        if(!Utility.isMainThread()) {
            Utility.runOnMainThread(runnable);
            IapManager.waitForFlagWithTimeout(5000L, 30L, waitFlag );
        } else {
            runnable.run();
        }
    }

    public static void getProductData ( final Set productSkus, final TimedPurchasingListener listener ) {
        IapManager.logDebug("Start getProductData");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // No flag is passed here, so when called off the main thread the request may not
                // have been sent yet when this method logs "end" and returns.
                IapManager.purchaseObserver.addWatcher(PurchasingService.getProductData(productSkus), listener);
            }
        });
        IapManager.logDebug("end getProductData");
    }

    public static  RequestId getPurchaseUpdates ( final boolean reset, final TimedPurchasingListener listener ) {
        final RequestId[] id = new RequestId[]{null};
        final boolean[] changed = new boolean[]{false};
        IapManager.logDebug("Start getPurchaseUpdates");
        runAndWait(changed, new Runnable() {
            @Override
            public void run() {
                // If the wait ends before this runs, the method returns id[0] still null.
                id[0] = IapManager.purchaseObserver.addWatcher(PurchasingService.getPurchaseUpdates(reset), listener);
                changed[0] = true;
            }
        });
        IapManager.logDebug("end getPurchaseUpdates");
        return id[0];
    }

    public static void getUserData ( final TimedPurchasingListener listener  ) {
        IapManager.logDebug("Start getUserData");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IapManager.purchaseObserver.addWatcher(PurchasingService.getUserData(), listener);
            }
        });
        IapManager.logDebug("end getUserData") ;

    }

    public static void notifyFulfillment ( final String receiptId  ) {
        IapManager.logDebug("Start notifyFulfillment" + receiptId);
        long start = System.currentTimeMillis();
        final boolean changed[] = new boolean[]{false};
        runAndWait(changed, new Runnable() {

            @Override
            public void run() {
                // Always reports FULFILLED; no other FulfillmentResult is sent from here.
                PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                changed[0]= true;
            }
        });
        long diff = System.currentTimeMillis() - start;
        IapManager.logDebug("stop notifyFulfillment, Took " + diff);
    }

    public static RequestId purchase ( final String sku, final TimedPurchasingListener listener ) {
        IapManager.logDebug("start purchase");
        final RequestId[] ids = new RequestId[]{null};
        final boolean[] waitFlags = new boolean[]{false};
        runAndWait(waitFlags, new Runnable() {
            @Override
            public void run() {
                    RequestId id = PurchasingService.purchase(sku);
                    // The watcher is added in the same main-thread task that starts the purchase.
                    // The id is then written to ids[0] before waitFlags[0] is set, so a caller
                    // released by the flag reads the id.
                    ids[0] = IapManager.purchaseObserver.addWatcher(id, listener);
                    waitFlags[0] = true;
            }
        });
        IapManager.logDebug("end purchase");
        return ids[0];
    }


    public static void registerListener(final Context context, final ResponseDispatcher dispatcher) {
        IapManager.logDebug("Start Registering");
        final boolean registered[] = new boolean[]{false};
        runAndWait(registered, new Runnable() {
            @Override
            public void run() {
                // Waiting here means that when a caller off the main thread returns, the
                // dispatcher has already been handed to PurchasingService, unless the wait gave up
                // first.
                PurchasingService.registerListener(context, dispatcher);
                registered[0] = true;
            }
        });
        IapManager.logDebug("Registering Complete");
    }

}
