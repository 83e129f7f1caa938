// Stand-in for the Chartboost SDK (not served): start callback (the game overrides nothing).
package com.chartboost.sdk.callbacks;

public interface StartCallback {
}
