package items;

/**
 * A store item whose purchase can be taken back (store.StoreManager.StoreItem).
 */
public interface ItemHandler {
    void resetPurchase();
}
