package adapters;

import com.taltavik.riextensions.admanager.implementations.ServersideAd;

import app.params.ParamMap;
import events.PopupListener;

/**
 * Registers ServersideAd under the "serverside" key. Hiding and consent changes are ignored.
 */
public class ServersideAdAdapter extends PopupListener {

	@Override
	public void onPrepare() {
		ServersideAd.init();
	}
	
	@Override
    public void registerAd(boolean swapAds, ParamMap m) {
        m.put("serverside", ServersideAd.class);
    }
	
	@Override
	public void onHide()
	{
	}
	
	@Override
    public void onConsentChanged(boolean given)
    {
        
    }

}
