/*
 * Holds a static two-level map of string lists. putNested does nothing until ensureStore has
 * created the store.
 */
package app.core;

public class SettingsStore {
    public static KeyValueStore store;

    // Adds "second" to the list stored under store[first][third], creating the levels as needed.
    public static void putNested(String first, String second, String third) {
        try {
            if (store != null) {
                // A missing outer key gets a fresh middle map, and it is stored back. Duplicate
                // values are added only once. A null or wrongly typed entry throws, the empty
                // catch discards the error, and nothing is stored.
                KeyValueStore middleMap = new KeyValueStore();
                ObjectList leafList = new ObjectList();
                if (store.containsKey(first)) {
                    middleMap = (KeyValueStore) store.get(first);
                    if (middleMap != null && middleMap.containsKey(third)) {
                        leafList = (ObjectList) middleMap.get(third);
                    }
                }
                if (!leafList.contains(second)) {
                    leafList.add(second);
                }
                middleMap.put(third, leafList);
                store.put(first, middleMap);
            }
        } catch (Exception ex) {

        }
    }

    public static void ensureStore() {
        if (store == null) {
            store = new KeyValueStore();
        }
    }
}
