// Stand-in for Login with Amazon (com.amazon.identity.auth.device), an outside SDK that can't be had.
package com.amazon.identity.auth.device.api.authorization;

public class Scope {
    public final String name;

    public Scope(String name) {
        this.name = name;
    }
}
