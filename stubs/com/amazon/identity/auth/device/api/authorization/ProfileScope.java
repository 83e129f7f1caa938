// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope {
    public static Scope profile() {
        return new Scope("profile");
    }

    public static Scope postalCode() {
        return new Scope("postal_code");
    }
}
