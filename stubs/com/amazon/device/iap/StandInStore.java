// Part of the stand-in for the Amazon Appstore SDK (not in the real SDK): the store's state, and
// the calls by which a test describes the catalogue or lets one purchase succeed.
// By default the user has paid for nothing: no purchase succeeds and nothing is owned. The catalogue
// starts from the plain data file catalogue.txt beside this file (sku | type | price | title).
package com.amazon.device.iap;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StandInStore {
    static volatile PurchasingListener listener;
    private static final Map<String, Product> catalog = new LinkedHashMap<String, Product>();
    private static final Set<String> approved = new HashSet<String>();
    private static final List<Receipt> owned = new ArrayList<Receipt>();
    private static final Set<String> issued = new HashSet<String>();
    private static final Set<String> fulfilled = new HashSet<String>();
    private static UserData user = new UserData("standin-user", "US");
    private static final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-appstore");
        t.setDaemon(true);
        return t;
    });

    static {
        loadCatalogue();
    }

    private StandInStore() {
    }

    /** Adds the products of catalogue.txt (beside this class on the class path). */
    static void loadCatalogue() {
        try (java.io.InputStream in = StandInStore.class.getResourceAsStream("catalogue.txt")) {
            if (in == null) return;
            for (String line : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.split("\\|");
                if (line.startsWith("#") || f.length < 4) continue;
                addProduct(f[0].trim(), ProductType.valueOf(f[1].trim()), f[3].trim(), f[2].trim());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the catalogue, approvals and receipts. */
    public static synchronized void reset() {
        catalog.clear();
        approved.clear();
        owned.clear();
        issued.clear();
        fulfilled.clear();
    }

    /** Adds a product to the catalogue the store answers from. */
    public static synchronized void addProduct(String sku, ProductType type, String title, String price) {
        catalog.put(sku, new Product(sku, type, title, title, price, null, null));
    }

    /** A test's own call: the next purchase of this sku succeeds and issues a receipt. */
    public static synchronized void approvePurchase(String sku) {
        approved.add(sku);
    }

    /** Whether this store issued the receipt (for the validation stand-in). */
    public static synchronized boolean isIssued(String receiptId) {
        return issued.contains(receiptId);
    }

    public static synchronized boolean isFulfilled(String receiptId) {
        return fulfilled.contains(receiptId);
    }

    private static void deliver(Runnable answer) {
        thread.schedule(() -> {
            if (listener != null) {
                answer.run();
            }
        }, 20, TimeUnit.MILLISECONDS);
    }

    static void answerUserData(RequestId id) {
        UserData u = user;
        deliver(() -> listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, u)));
    }

    static synchronized void answerProductData(RequestId id, Set skus) {
        Map<String, Product> found = new LinkedHashMap<String, Product>();
        if (skus != null) {
            for (Object sku : skus) {
                Product p = catalog.get(String.valueOf(sku));
                if (p != null) {
                    found.put(p.getSku(), p);
                }
            }
        }
        deliver(() -> listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found)));
    }

    static synchronized void answerPurchaseUpdates(RequestId id) {
        List<Receipt> receipts = new ArrayList<Receipt>();
        for (Receipt r : owned) {
            if (r.getProductType() != ProductType.CONSUMABLE || !fulfilled.contains(r.getReceiptId())) {
                receipts.add(r);
            }
        }
        deliver(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts, false)));
    }

    static synchronized void answerPurchase(RequestId id, String sku) {
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        Product product = catalog.get(sku);
        if (product == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (product.getProductType() != ProductType.CONSUMABLE && ownsActive(sku)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (approved.remove(sku)) {
            // a subscription's receipt names the term bought (here the plan's own sku)
            String termSku = product.getProductType() == ProductType.SUBSCRIPTION ? sku : null;
            receipt = new Receipt(UUID.randomUUID().toString(), sku, termSku, product.getProductType(), new Date(), null);
            owned.add(receipt);
            issued.add(receipt.getReceiptId());
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        } else {
            // The user did not pay.
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        PurchaseResponse response = new PurchaseResponse(id, status, receipt);
        deliver(() -> listener.onPurchaseResponse(response));
    }

    private static boolean ownsActive(String sku) {
        for (Receipt r : owned) {
            if (r.getSku().equals(sku) && !r.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    static synchronized void fulfill(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED && issued.contains(receiptId)) {
            fulfilled.add(receiptId);
        }
    }
}
