/*
 * Holds one store product's catalog data in public fields filled by the constructor. When the
 * given currency has no dollar sign, the constructor may replace it with the code looked up for
 * the user's marketplace. It also turns each promotion into a StoreOffer. productKey joins the
 * main fields, and IapUtil's validation reads price, currencyCode and subtitle from it.
 */
package app.iap2;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Promotion;
import com.amazon.device.iap.model.PromotionPlan;

import java.util.ArrayList;
import java.util.List;

public class IapProduct {

	public String name;

	public String productId;

	public String description;

	public String productType;

	public String price;

	/** The store's price text as given (currency and amount). */
	public String localizedPrice;

	public String currencyCode;

	/**
	 * The constructor does not set this, yet IapUtil sends it as ogPrice during validation.
	 */
	public String subtitle;

	public IapPurchase purchases;

	public String extra;

	public ArrayList promotions;

	public IapProduct(
			String name,
			String productId,
			String description,
			ProductType productType,
			String price,
			String currencyCode,
			IapPurchase purchases,
			String extra,
			List promotion) {

		this.name = name;
		this.productId = productId;
		this.description = description;
		this.price = price;
		this.currencyCode = currencyCode;
		// productType must be non-null. Its enum name is stored, e.g. CONSUMABLE, and IapUtil
		// lowercases it for analytics.
		this.productType = productType.name();

		// Without a dollar sign the currency is taken from the user's marketplace country
		if(!currencyCode.contains("$")&&IapUtil.currencyByCountry!=null&&IapUtil.currencyByCountry.containsKey(IapManager.getUserInfo().getMarketplace())){
			// For example, marketplace DE maps to EUR. The table is used only if it was loaded
			// beforehand, and a null currencyCode would throw at contains.
			this.currencyCode = IapUtil.getCurrencyCode(IapManager.getUserInfo().getMarketplace());
		}

		this.purchases = purchases;
		this.extra = extra;

		// The list is always non-null and is empty when no promotions are given.
		promotions=new ArrayList();

		if(promotion!=null) {


			for (int i = 0; i < promotion.size(); i++) {

				StoreOffer promotionInfo = new StoreOffer(((Promotion) promotion.get(i)).getPromotionPlans().get(i).getPromotionPricePeriod(), ((Promotion) promotion.get(i)).getPromotionPlans().get(i).getPromotionPrice(), ((Promotion) promotion.get(i)).getPromotionPlans().get(i).getPromotionPriceCycles());

				promotions.add(promotionInfo);
			}
		}

	}



	public String productKey(){
		return  name+"@"+productId+"@"+description+"@"+price+"@"+currencyCode;
	}


	@Override
	public String toString() {
		return "IAPProduct [name=" + name + ", productId="
				+ productId + ", description="
				+ description + ", price="
				+ price + ", currencyCode="
				+ currencyCode
				+ ", purchases="
				+ purchases + "]";
	}
	
	

}
