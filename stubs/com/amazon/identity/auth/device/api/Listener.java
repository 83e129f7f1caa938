// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
// Callback of an asynchronous call.
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T result);

    void onError(U error);
}
