// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
// No Amazon account is signed in on this machine: authorize() answers the request's listener with an
// error (signed out). Only a test's own call to signInForTest makes authorize() succeed.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AuthorizationManager {
    static volatile User signedInUser;

    /** For tests only: the user that authorize() and User.fetch() answer from now on. */
    public static void signInForTest(User user) {
        signedInUser = user;
    }

    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.requestContext == null ? null : request.requestContext.listener;
        if (listener == null) {
            return;
        }
        User user = signedInUser;
        if (user == null) {
            listener.onError(new AuthError("signed out: no Amazon account"));
        } else {
            listener.onSuccess(new AuthorizeResult(user));
        }
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        signedInUser = null;
        listener.onSuccess(null);
    }
}
