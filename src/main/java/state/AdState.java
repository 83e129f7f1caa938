package state;

import app.core.IapManager;
import app.game.Game;

/**
 * The game's ads-removed state, read again from the stored ADS_REMOVED flag after a subscription
 * that had removed ads lapses.
 */
public final class AdState {
    private AdState() {
    }

    public static void refresh() {
        Game.disableAds = IapManager.isAdsRemoved();
    }
}
