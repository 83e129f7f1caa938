/*
 * The Proceed action of purchaseWithDialog's confirmation dialog: holds the shared result slot,
 * SKU and done flag, and starts PurchaseDialogTask on a new thread so the blocking purchase runs
 * off the action's thread.
 */
package app.iap2;

public class ProceedTask implements Runnable {
    public final PurchaseEntry[] newSubResponse;
    public final String sku;
    public final boolean[] purchasingProductComplete;

    public ProceedTask(PurchaseEntry[] value, String sku, boolean[] value2) {
        this.newSubResponse = value;
        this.sku = sku;
        this.purchasingProductComplete = value2;
    }

    @Override
    public void run() {
        Thread thread = new Thread(new PurchaseDialogTask(this));
        thread.start();
    }
}
