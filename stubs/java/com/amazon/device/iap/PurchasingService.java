// Stand-in for Amazon IAP's PurchasingService (com.amazon.device.iap, not served here): purchases
// fail and no receipt exists. Only test code may hand it a store of its own (setStoreForTests).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.List;

public final class PurchasingService {
    /** What the Amazon account buys and holds receipts for. */
    public interface Store {
        /** The receipt a purchase of the sku ends with, or null when it fails. */
        Receipt buy(String sku);

        /** The receipts the account holds. */
        List<Receipt> receipts();
    }

    // this stand-in's store sells nothing and holds no receipt
    private static final Store UNPAID = new Store() {
        public Receipt buy(String sku) {
            return null;
        }

        public List<Receipt> receipts() {
            return new ArrayList<>();
        }
    };
    private static Store store = UNPAID;
    private static PurchasingListener listener;
    private static Handler main;

    private PurchasingService() {
    }

    /** Only test code calls this, with a store of its own; null goes back to the unpaid store. */
    public static void setStoreForTests(Store testStore) {
        store = testStore == null ? UNPAID : testStore;
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        main = new Handler(Looper.getMainLooper());
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId id = new RequestId();
        Receipt receipt = store.buy(sku);
        PurchaseResponse response = receipt == null
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)
                : new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        deliver(() -> listener.onPurchaseResponse(response));
        return id;
    }

    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, store.receipts(), false);
        deliver(() -> listener.onPurchaseUpdatesResponse(response));
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void deliver(Runnable call) {
        if (listener == null) {
            throw new IllegalStateException("registerListener was not called");
        }
        main.post(call);
    }
}
