// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
// The signed-in Amazon user. Nobody is signed in unless a test calls AuthorizationManager.signInForTest.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class User {
    private final String userId;
    private final String userName;
    private final String userEmail;
    private final String userPostalCode;

    public User(String userId, String userName, String userEmail, String userPostalCode) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userPostalCode = userPostalCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserPostalCode() {
        return userPostalCode;
    }

    /** Answers the signed-in user, or an error when nobody is signed in. */
    public static void fetch(Context context, Listener<User, AuthError> listener) {
        User user = AuthorizationManager.signedInUser;
        if (user != null) {
            listener.onSuccess(user);
        } else {
            listener.onError(new AuthError("no user signed in"));
        }
    }

    @Override
    public String toString() {
        return "User{" + userId + ", " + userName + "}";
    }
}
