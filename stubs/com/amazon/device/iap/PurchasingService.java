// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
// Answers as the store would for a user who has paid for nothing: product data comes from the list
// given to StandInStore, every purchase fails unless a test has called StandInStore.approvePurchase
// for that sku, and there are no receipts to restore. Responses arrive later on a store thread,
// like the SDK's callbacks, after the request id has been returned.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.Set;

public final class PurchasingService {
    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        StandInStore.listener = listener;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        StandInStore.answerUserData(id);
        return id;
    }

    public static RequestId getProductData(Set skus) {
        RequestId id = new RequestId();
        StandInStore.answerProductData(id, skus);
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        StandInStore.answerPurchaseUpdates(id);
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        StandInStore.answerPurchase(id, sku);
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        StandInStore.fulfill(receiptId, result);
    }
}
