/*
 * Passes install-referrer work to ReferrerHelper: load starts its thread, and openMarket forwards
 * the URL.
 */
package adapters;

import app.referrer.ReferrerHelper;
import events.TextListener;

public class TrackingAdapter extends TextListener {
	
	@Override
	public void load()
	{
	   ReferrerHelper.startInstallReferrerThread();
	}

	@Override
	public void openMarket(String referrerUrl)
	{
		ReferrerHelper.handleReferrerUrl(referrerUrl);
	}
	
}
