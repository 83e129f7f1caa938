package items;

import store.StoreManager;

/**
 * Looks store items up by id; the items are kept by store.StoreManager.
 */
public final class ItemRegistry {
    private ItemRegistry() {
    }

    public static StoreManager.StoreItem getItem(int itemId) {
        return StoreManager.getItem(itemId);
    }
}
