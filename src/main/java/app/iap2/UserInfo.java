/*
 * Holds the current user's id and marketplace; setUser sets both fields and also passes them to
 * Prefs under "user_id" and "user_marketplace".
 */
package app.iap2;

import app.util.Prefs;

public class UserInfo {
    public String userId;
    public String marketplace;


    public String getMarketplace() {
        return marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public void setUser(String sUserId, String sMarketplace) {
        this.userId = sUserId;
        this.marketplace = sMarketplace;
        Prefs.put("user_id", sUserId);
        Prefs.put("user_marketplace", marketplace);
    }
}
