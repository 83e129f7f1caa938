// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
package com.amazon.device.iap.model;

import java.util.List;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String description;
    private final String price;
    private final String freeTrialPeriod;
    private final List<Promotion> promotions;

    public Product(String sku, ProductType productType, String title, String description, String price,
            String freeTrialPeriod, List<Promotion> promotions) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.price = price;
        this.freeTrialPeriod = freeTrialPeriod;
        this.promotions = promotions;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }
}
