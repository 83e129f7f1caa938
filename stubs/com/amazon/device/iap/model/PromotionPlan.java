// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
package com.amazon.device.iap.model;

public final class PromotionPlan {
    private final String promotionPricePeriod;
    private final String promotionPrice;
    private final int promotionPriceCycles;

    public PromotionPlan(String promotionPricePeriod, String promotionPrice, int promotionPriceCycles) {
        this.promotionPricePeriod = promotionPricePeriod;
        this.promotionPrice = promotionPrice;
        this.promotionPriceCycles = promotionPriceCycles;
    }

    public String getPromotionPricePeriod() {
        return promotionPricePeriod;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public int getPromotionPriceCycles() {
        return promotionPriceCycles;
    }
}
