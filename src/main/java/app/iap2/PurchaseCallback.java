/*
 * Receives purchase updates, with their follow-up tasks, and store errors.
 */
package app.iap2;

import app.download.NamedTask;

public interface PurchaseCallback {
    void onPurchaseUpdated(String token, String sku, boolean isSubscription, app.download.NamedTask... tasks);

    void onIapError(String tag, String msg);
}
