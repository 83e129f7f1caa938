package app.iap2;

/**
 * Told once the store is ready and the subscriptions are known.
 */
public interface IapStateCallback {
    /**
     * @param noActiveSubscriptions true when no subscription is active
     */
    void onStateChanged(boolean noActiveSubscriptions);

    /** Name under which IapManager calls onStateChanged. */
    default void onStateReady(boolean noActiveSubscriptions) {
        onStateChanged(noActiveSubscriptions);
    }
}
