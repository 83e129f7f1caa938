/*
 * Routes purchasing-service callbacks to the TimedPurchasingListener registered for each request.
 * addWatcher stores a listener under its RequestId. Each callback captures the response's id and
 * hands a task to a five-thread pool. That task looks up the listener, calls the matching method
 * and removes the entry, so each registration gets at most one delivery. A response whose id has
 * no entry is only logged.
 */
package app.iap2;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import app.collections.KeyValueMap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResponseDispatcher implements PurchasingListener {

    /**
     * Five worker threads, so up to five listener calls can run concurrently and responses may
     * reach listeners in a different order than they arrived.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Keys are RequestId objects and values TimedPurchasingListener; it is read and written from
     * pool threads as well as the threads calling addWatcher and removeWatcher.
     */
    public KeyValueMap watchers = new KeyValueMap();

    /**
     * Returns the id unchanged so callers can wrap the PurchasingService call and keep its result
     * in one expression.
     */
    public RequestId addWatcher ( final RequestId requestId, TimedPurchasingListener listener ) {
        watchers.put(requestId, listener);
        return requestId;
    }

    /**
     * Dropping an entry before its response is handled makes that response take the no-watchers
     * logging branch instead.
     */
    public void removeWatcher (  final RequestId requestId ) {
        watchers.remove(requestId);
    }

    /**
     * Dispatch a ProductDataResponse to our listener
     *
     * @param response The ProductDataResponse from the appstore
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final RequestId requestId = response.getRequestId();
        executor.execute( new Runnable() {
            @Override
            public void run() {
                // The lookup happens on the pool thread, not in the callback, so a watcher added
                // after the callback fires but before this task runs is still found.
                TimedPurchasingListener listener = (TimedPurchasingListener)watchers.get(requestId);
                if(listener!=null) {
                    listener.onProductDataResponse(response);
                    // Removal comes after the listener returns; if the listener throws, this line
                    // is skipped and the entry stays in the map.
                    watchers.remove(requestId);
                } else {
                    IapManager.logDebug("onProductDataResponse() no watchers!!" + response.getRequestId() );
                }
            }
        });
    }

    /**
     * Dispatch a PurchaseResponse to our listener
     *
     * @param response The PurchaseResponse from the appstore
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final RequestId requestId = response.getRequestId();
        // Written to standard output in addition to, not instead of, IapManager logging.
        System.out.println("PurchaseFlow Purchase Response received " + requestId);
        executor.execute( new Runnable() {
            @Override
            public void run() {
                TimedPurchasingListener listener = (TimedPurchasingListener)watchers.get(requestId);
                if(listener!=null) {
                    listener.onPurchaseResponse(response);
                    watchers.remove(requestId);
                } else {
                    IapManager.logDebug("onPurchaseResponse() no watchers!!" + response.getRequestId() );
                }
            }
        });
    }

    /**
     * Dispatch a PurchaseUpdatesResponse to our listener
     *
     * @param response The PurchaseUpdatesResponse from the appstore
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final RequestId requestId = response.getRequestId();
        executor.execute( new Runnable() {
            @Override
            public void run() {
                TimedPurchasingListener listener = (TimedPurchasingListener)watchers.get(requestId);
                if(listener!=null) {
                    listener.onPurchaseUpdatesResponse(response);
                    watchers.remove(requestId);
                } else {
                    IapManager.logDebug("onPurchaseUpdatesResponse() no watchers!!" + response.getRequestId() );
                }
            }
        });
    }

    /**
     * Dispatch a OnUserDataResponse to our listener
     *
     * @param response The OnUserDataResponse from the appstore
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        IapManager.logDebug("OnUserDataResponse() " + response.getRequestId());
        final RequestId requestId = response.getRequestId();
        executor.execute( new Runnable() {
            @Override
            public void run() {
                TimedPurchasingListener listener = (TimedPurchasingListener)watchers.get(requestId);
                if(listener!=null) {
                    listener.onUserDataResponse(response);
                    watchers.remove(requestId);
                } else {
                    IapManager.logDebug("OnUserDataResponse() no watchers!!" + response.getRequestId() );
                }
            }
        });
    }

}
