// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    public final User user;

    public AuthorizeResult(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
