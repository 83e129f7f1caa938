// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
// An error of a Login with Amazon call.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return "AuthError: " + getMessage();
    }
}
