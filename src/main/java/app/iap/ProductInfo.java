/*
 * Holds the title, price, currency and purchased flag for one product id, starting from
 * placeholders and a purchased flag cached in extension storage under "Dynamic_" plus the id.
 * fetchDetails queries IapManager itself, while applyDetails copies an already fetched IapProduct;
 * when ExtensionManager.isSessionStarted is set, both fill in fixed test values instead.
 */
package app.iap;

import app.extension.ExtensionManager;
import app.iap2.IapManager;
import app.iap2.IapProduct;
import app.util.Utility;

public class ProductInfo {
    public String productId;
    public String title;
    public String price;
    public String currency;
    public boolean purchased;

    public ProductInfo(String productId) {
        this.productId = productId;
        this.title = "Loading...";
        // Stays "-1" until details are fetched or applied.
        this.price = "-1";
        this.currency = "";
        // Example: id "gems" reads the key "Dynamic_gems"; anything other than "true", ignoring
        // case, parses as false.
        String product = Utility.getExtensionString("Dynamic_" + productId, "false");
        this.purchased = Boolean.parseBoolean(product);
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPrice() {
        return this.price;
    }

    public String getProductId() {
        return this.productId;
    }

    public boolean isPurchased() {
        return this.purchased;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ProductInfo) {
            ProductInfo item = (ProductInfo)obj;
            return this.productId.equals(item.getProductId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.productId == null ? 0 : this.productId.hashCode();
    }

    public void fetchDetails() {
        if(ExtensionManager.isSessionStarted) {
            this.purchased = false;
            this.currency = "USD";
            this.title = "Test_Product_SKU_" + this.productId;
            this.price = "0.99";
        } else {
            // With several results the loop keeps the last one's title, price and currency;
            // purchased is only ever set to true here.
            IapProduct[] details = IapManager.fetchProductInfoWithDefaultTimeout(new String[]{this.productId});
            if(details != null) {
                for(int i = 0; i < details.length; ++i) {
                    this.title = details[i].name;
                    this.price = details[i].price;
                    this.currency = details[i].currencyCode;

                    if(details[i].purchases != null) {
                        this.purchased = true;
                        // Caches the purchase so the constructor reads it as purchased next time.
                        Utility.putExtensionString("Dynamic_" + details[i].productId, "true");
                    }
                }
            }
        }

    }

    /**
     * Unlike fetchDetails, this leaves purchased untouched outside test mode.
     */
    public void applyDetails(IapProduct details) {
        if(ExtensionManager.isSessionStarted) {
            this.purchased = false;
            this.currency = "USD";
            this.title = "Test_Product_SKU_" + this.productId;
            this.price = "0.99";
        } else {
            if(details != null) {
                this.title = details.name;
                this.price = details.price;
                this.currency = details.currencyCode;
            }

        }
    }
}
