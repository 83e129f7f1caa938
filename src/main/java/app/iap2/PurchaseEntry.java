/*
 * Ties a purchase to an index and its validation result; resultCode starts at -1.
 */
package app.iap2;

public class PurchaseEntry {
    public IapPurchase purchase;
    public int index;
    public ValidationResult validation;
    public int resultCode=-1;

    public PurchaseEntry(IapPurchase purchase, int index,ValidationResult validation) {
        this.purchase = purchase;
        this.index = index;
        this.validation=validation;
    }
}
