/*
 * Runs the purchase confirmed through ProceedTask and stores purchaseProduct's result in the
 * shared slot. For codes 101 and 103 it shows a congratulation through the dialog handler, and
 * with more than one active subscription it lists them all. It then sets the done flag that
 * purchaseWithDialog is polling.
 */
package app.iap2;

import app.download.NamedTask;

public class PurchaseDialogTask implements Runnable {
    public final ProceedTask proceedTask;

    public PurchaseDialogTask(ProceedTask task) {
        this.proceedTask = task;
    }

    @Override
    public void run() {
        proceedTask.newSubResponse[0] = IapManager.purchaseProduct(proceedTask.sku);
        if (proceedTask.newSubResponse[0].index == 101 || proceedTask.newSubResponse[0].index == 103) {
            String msg;
            if (IapManager.activeSubscriptions.size() == 1) {
                msg = "Congratulations! Your " + IapManager.describePeriod("", proceedTask.sku) + " subscription is active.";

            } else {
                String activeText = "";
                if (IapManager.activeSubscriptions != null) {
                    activeText = IapManager.describeActiveSubscriptions();
                }
                msg = "Congratulations! Your " + IapManager.describePeriod("", proceedTask.sku) + " subscription is active. \n Currently your " + activeText + " are active. You can cancel your subscriptions any time from your \"Memberships and Subscriptions\" in your Amazon account.";
            }
            IapManager.getDialogHandler().onPurchaseUpdated("Purchase Complete", msg, true, new NamedTask("Ok"));
        }

        // Set whether the purchase succeeds or fails, so purchaseWithDialog's polling loop ends.
        // An exception thrown above would skip this line.
        proceedTask.purchasingProductComplete[0] = true;
    }
}
