// Stand-in for the Mintegral (MBridge) SDK (not served): init listener (the game overrides nothing).
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
}
