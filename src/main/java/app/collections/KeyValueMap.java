package app.collections;

import params.ParamMap;

/**
 * Ordered key-value store (purchases, receipts, product info and listeners by request id): a
 * ParamMap under the name its callers use.
 */
public class KeyValueMap extends ParamMap {

    public KeyValueMap() {
        super();
    }
}
