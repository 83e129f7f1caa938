// Stand-in for the Amazon Appstore SDK (not obtainable): only the members this project calls.
package com.amazon.device.iap.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final String termSku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final Date cancelDate;

    public Receipt(String receiptId, String sku, String termSku, ProductType productType, Date purchaseDate,
            Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.termSku = termSku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
        this.cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public String getTermSku() {
        return termSku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            if (termSku != null) {
                json.put("termSku", termSku);
            }
            json.put("itemType", productType.name());
            json.put("purchaseDate", purchaseDate == null ? 0L : purchaseDate.getTime());
            if (cancelDate != null) {
                json.put("cancelDate", cancelDate.getTime());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }
}
