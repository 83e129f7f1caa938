// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id;

    public RequestId() {
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequestId && ((RequestId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
