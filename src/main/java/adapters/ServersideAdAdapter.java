/*
 * PopupListener that starts ServersideAd on init and registers its class under "serverside"; Unity
 * preloading and the cache toggle do nothing.
 */
package adapters;

import com.taltavik.riextensions.admanager.implementations.ServersideAd;

import params.ParamMap;
import events.PopupListener;

public class ServersideAdAdapter extends PopupListener {

	@Override
	public void init() {
		ServersideAd.init();
	}
	
	@Override
    public void registerAdClasses(boolean swapAds, ParamMap m) {
        // The entry is written whatever swapAds holds.
        m.put("serverside", ServersideAd.class);
    }
	
	@Override
	public void preloadUnity()
	{
	}
	
	@Override
    public void setCacheEnabled(boolean given)
    {
        
    }

}
