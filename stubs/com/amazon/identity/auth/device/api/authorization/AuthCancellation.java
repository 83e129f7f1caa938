// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
    public final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AuthCancellation: " + description;
    }
}
