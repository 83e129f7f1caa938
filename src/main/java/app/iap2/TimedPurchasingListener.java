/*
 * Base listener that records when it was created and, by default, logs the milliseconds from
 * creation to each response along with that response's RequestId. Subclasses override the
 * callbacks they need.
 */
package app.iap2;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Simple abstract purchasing listener
 */
public abstract class TimedPurchasingListener implements PurchasingListener
{
    public long startTime;

    {
        // An instance initializer runs before any subclass constructor body, so startTime is the
        // moment of construction. When one listener is made per request, this is roughly when the
        // request started.
        startTime = System.currentTimeMillis();
    }

    /**
     * Final, so subclasses can report timing but cannot change its format. For example, startTime
     * 1000 and current 1250 log "... Took: 250".
     */
    public final void logElapsed(String event, long current){
        long diff = current-startTime;
        IapManager.logDebug(event + " Took: " + diff);
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        logElapsed("onProductDataResponse:" + response.getRequestId(), System.currentTimeMillis() );
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response)
    {
        logElapsed("onPurchaseResponse:" + response.getRequestId(), System.currentTimeMillis() );
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
    {
        logElapsed("onPurchaseUpdatesResponse:" + response.getRequestId(), System.currentTimeMillis() );
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response)
    {
        logElapsed("onUserDataResponse:" + response.getRequestId(), System.currentTimeMillis() );
    }
}
