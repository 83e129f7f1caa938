package params;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of values, used as a key filter (keys that must not be sent with request parameters) and
 * as a plain list elsewhere.
 */
public class ParamFilter<T> extends ArrayList<T> {

    public ParamFilter() {
        super();
    }

    public ParamFilter(Collection<? extends T> items) {
        super(items);
    }

    /**
     * True when key is one of the listed keys. Matching is exact and case-sensitive: entries are
     * not trimmed, so " b" does not exclude "b".
     */
    public boolean isExcluded(Object key) {
        return key != null && contains(key);
    }
}
