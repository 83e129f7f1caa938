/*
 * Ties lifecycle hooks to IapManager: init fetches purchase updates on a new thread, start sets up
 * state, and refresh restores subscription details from remote config.
 */
package adapters;

import org.json.JSONException;
import org.json.JSONObject;

import app.iap2.ActiveSub;
import app.iap2.IapManager;
import app.init.RemoteConfig;
import events.ActionListener;

public class SubscriptionAdapter extends ActionListener {

	@Override
	public void init() {
		new Thread(new Runnable() {
            @Override
            public void run() {
                IapManager.fetchAllPurchaseUpdates();
            }
        }).start();
	}

	@Override
	public void start() {
		IapManager.initializeState();
	}

	
	@Override
	public void refresh()
	{
		// The config holds a JSON object keyed by subscription id, and only ids that are both
		// active and listed in it are restored. For example, active sub_a and sub_b with only
		// sub_a listed restores sub_a.
		String json = RemoteConfig.getStringOrDefault("subOutputIDJSON", "");

        if (json.equals(""))
            return;

        try{
            JSONObject jsonObject= new JSONObject(json);
            Object[] ids = IapManager.activeSubscriptions.keys();

            for (int i = 0; i < ids.length; i++) {
                if (jsonObject.has((String) ids[i])) {
                    String skuDetails = jsonObject.getString((String) ids[i]);
                    ((ActiveSub) IapManager.activeSubscriptions.get((String) ids[i])).restore(skuDetails);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
	}
}
