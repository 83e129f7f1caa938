package app.iap2;

import app.download.input;

public interface PurchaseCallback {
    void onPurchaseUpdated(String token, String sku, boolean isSubscription, app.download.NamedTask... tasks);

    void onError(String tag, String msg);
}
