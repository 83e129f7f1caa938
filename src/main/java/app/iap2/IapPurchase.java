/*
 * Carries one store purchase record in public fields and prints them for logs. Creating one also
 * turns off ads when the app config asks for that.
 */
package app.iap2;

import ads.house.AdManager;
import app.init.AppInitConfig;

public class IapPurchase {

	public long purchaseTime;

	public String orderId;

	public String productId;

	public String sku;

	public int state;

	public String payload;

	public String token;

	public String originalData;

	public boolean testPurchase;

	public Object extra;

	public IapPurchase(
			String orderId,
			String productId,
			String sku,
			long purchaseTime,
			int state,
			String payload,
			String token,
			String originalData,
			Object extra
	) {

		this.orderId = orderId;
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.state = state;
		this.payload = payload;
		this.token = token;
		this.originalData = originalData;
		this.extra = extra;
		// Starts false; validatePurchase may set it from the server reply.
		this.testPurchase = false;
		this.sku=sku;

		// A failure reading the config or disabling ads is swallowed, so it cannot stop
		// construction.
		try {

			if (AppInitConfig.getInstance().disableAdsForPurchasers) {
				AdManager.disableAdsForPurchaser();
			}
		}catch (Exception e){}
	}

	/**
	 * Because this returns an empty string, validatePurchase sends the device id as
	 * developer_payload.
	 */
	public String getDeveloperPayload(){
		return  "";
	}


	@Override
	public String toString() {
		return "IAPPurchase [orderId=" + orderId
				+ ", productId=" + productId
				+ ", time=" + purchaseTime
				+ ", state=" + state
				+ ", payload=" + payload
				+ ", token=" + token
				+ ", originalData=" + originalData
				+ "]";
	}

}
