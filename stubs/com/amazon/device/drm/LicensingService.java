// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
// The stand-in always reports the live (production) mode, never sandbox.
package com.amazon.device.drm;

import com.amazon.device.drm.model.AppstoreSDKModes;

public final class LicensingService {
    private LicensingService() {
    }

    public static String getAppstoreSDKMode() {
        return AppstoreSDKModes.PRODUCTION.name();
    }
}
