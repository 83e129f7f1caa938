// Stand-in for the Vungle (Liftoff) SDK (not served): initialisation listener (the game overrides nothing).
package com.vungle.ads;

public interface InitializationListener {
}
