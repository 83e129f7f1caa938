package params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered map of parameters (event properties, request parameters, config values). Keys keep the
 * order in which they were first put; putting an existing key again keeps its place. Keys are
 * mostly Strings, a few callers use Integers. Access is synchronized, because the same map is
 * filled and read from several threads.
 */
public class ParamMap extends LinkedHashMap<Object, Object> {

    /** The map itself, for callers that hand it to APIs taking a Map (new JSONObject(map)). */
    public final Map<Object, Object> map = this;

    public ParamMap() {
        super();
    }

    public ParamMap(int capacity) {
        super(Math.max(capacity, 1));
    }

    public ParamMap(Map<?, ?> other) {
        super();
        if (other != null) {
            putAll(other);
        }
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        return super.put(key, value);
    }

    @Override
    public synchronized Object get(Object key) {
        return super.get(key);
    }

    /** The value under key, or def when the key is absent or maps to null. */
    public synchronized Object get(Object key, Object def) {
        Object value = super.get(key);
        return value != null ? value : def;
    }

    /** The value under an integer key (for example a request's error-parameter index). */
    public synchronized Object getValue(Object key) {
        return super.get(key);
    }

    @Override
    public synchronized Object remove(Object key) {
        return super.remove(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    public synchronized boolean has(Object key) {
        return super.containsKey(key);
    }

    /** Key test (not a value test): params.contains("day_num"). */
    public synchronized boolean contains(Object key) {
        return super.containsKey(key);
    }

    @Override
    public synchronized void putAll(Map<?, ?> other) {
        if (other == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : other.entrySet()) {
            super.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    /** A snapshot of the keys in insertion order; safe to iterate while the map changes. */
    public synchronized Object[] keys() {
        return keySet().toArray();
    }

    public Object[] keysArray() {
        return keys();
    }

    /** Iterator over a snapshot of the keys, in insertion order. */
    public java.util.Iterator<Object> keyIterator() {
        return java.util.Arrays.asList(keys()).iterator();
    }

    @Override
    public synchronized String toString() {
        return super.toString();
    }
}
