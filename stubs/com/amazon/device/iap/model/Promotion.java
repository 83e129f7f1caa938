// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
package com.amazon.device.iap.model;

import java.util.ArrayList;
import java.util.List;

public final class Promotion {
    private final List<PromotionPlan> promotionPlans;

    public Promotion(List<PromotionPlan> promotionPlans) {
        this.promotionPlans = promotionPlans == null ? new ArrayList<PromotionPlan>() : promotionPlans;
    }

    public List<PromotionPlan> getPromotionPlans() {
        return promotionPlans;
    }
}
