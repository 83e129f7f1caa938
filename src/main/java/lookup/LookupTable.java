package lookup;

import java.util.Map;

import params.ParamMap;

/**
 * Ordered lookup table (ids, names or hashes to objects): a ParamMap with typed default look-ups
 * and a copy constructor.
 */
public class LookupTable<V> extends ParamMap {

    /** The value under key, typed as the table's values. */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized V get(Object key) {
        return (V) super.get(key);
    }

    public LookupTable() {
        super();
    }

    public LookupTable(int capacity) {
        super(capacity);
    }

    /** A copy of another table's entries. */
    public LookupTable(Map<?, ?> table) {
        super(table);
    }

    /** The entries of this table (the table itself), for copying into a new table. */
    public LookupTable getTable() {
        return this;
    }

    /** Keys in insertion order. */
    public Object[] getKeys() {
        return keys();
    }

    /** The int under key, or def when the key is absent or not a number. */
    public synchronized int getOrDefault(Object key, int def) {
        Object value = super.get(key);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    /** The long under key, or def when the key is absent or not a number. */
    public synchronized long getOrDefault(Object key, long def) {
        Object value = super.get(key);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }
}
