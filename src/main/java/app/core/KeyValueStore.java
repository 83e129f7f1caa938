/*
 * Keeps untyped key-value pairs in a HashMap, adding lookup with a fallback and array snapshots of
 * keys and values.
 */
package app.core;

import java.util.HashMap;
import java.util.Iterator;

import game.MathUtil;

// Wraps a HashMap for key-value storage.
public class KeyValueStore {

    public HashMap entries;

    public KeyValueStore() {
        this.entries = new HashMap();
    }

    public KeyValueStore(int initialCapacity) {
        this.entries = new HashMap(initialCapacity);
    }

    public boolean containsKey(Object key) {
        return entries.containsKey(key);
    }

    public Object get(Object key) {
        return entries.get(key);
    }

    /**
     * A key stored with a null value also returns defaultValue, since HashMap.get gives null in
     * both cases.
     */
    public Object getOrDefault(Object key, Object defaultValue) {
        Object value = entries.get(key);
        return value == null ? defaultValue : value;
    }

    public void put(Object key, Object value) {
        entries.containsKey(key);
        entries.put(key, value);
    }

    /**
     * The cursor wraps a live key-set iterator, so changing the map while iterating can make the
     * iterator throw ConcurrentModificationException.
     */
    public IteratorCursor keyIterator() {
        return new IteratorCursor(entries.keySet().iterator());
    }

    /**
     * Copies keys into a new array sized to the current count, in HashMap iteration order rather
     * than insertion order.
     */
    public Object[] keysArray() {
        Iterator<?> iter = entries.keySet().iterator();
        Object[] keys = new Object[entries.size()];
        int x = 0;
        while (iter.hasNext()) {
            keys[x++] = iter.next();
        }
        return keys;
    }

    public Object[] valuesArray() {
        Iterator<?> iter = entries.values().iterator();
        Object[] values = new Object[entries.size()];
        int x = 0;
        while (iter.hasNext()) {
            if (x >= values.length) {
                values = MathUtil.growArray(values, 1);
            }
            values[x++] = iter.next();
        }
        return values;
    }

    public void clear() {
        entries.clear();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
