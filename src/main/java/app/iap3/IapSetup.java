package app.iap3;

import manager.BaseManager;

/**
 * Sets the dynamic offers up again, as after the one-time offer ("one_time_offer_se") has been
 * bought: the offer manager is rebuilt from the last server response, so offers are evaluated
 * afresh and the bought one (now PURCHASED) is no longer shown.
 */
public final class IapSetup {
    private IapSetup() {
    }

    public static void initialize() {
        if (BaseManager.lastResponse != null) {
            BaseManager.processResponse(BaseManager.lastResponse);
        } else {
            BaseManager.init();
        }
    }
}
