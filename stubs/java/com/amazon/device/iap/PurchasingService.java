// Stand-in for Amazon IAP's PurchasingService (com.amazon.device.iap, not served here): purchases
// fail and no receipt exists. Only test code calls the public static hook answerPaidForTests(skus),
// which makes purchases of those skus succeed with a receipt.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingService {
    private static final Set<String> paidSkus = new HashSet<>();
    private static final List<Receipt> receipts = new ArrayList<>();
    private static final Set<String> fulfilled = new HashSet<>();
    private static PurchasingListener listener;
    private static Handler main;

    private PurchasingService() {
    }

    /** Test-only: purchases of these skus succeed (no skus: back to unpaid); clears the receipts. */
    public static synchronized void answerPaidForTests(String... skus) {
        paidSkus.clear();
        paidSkus.addAll(Arrays.asList(skus));
        receipts.clear();
        fulfilled.clear();
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        main = new Handler(Looper.getMainLooper());
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId id = new RequestId();
        PurchaseResponse response;
        if (paidSkus.contains(sku)) {
            Receipt receipt = new Receipt(id + "-" + sku, sku);
            receipts.add(receipt);
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        } else {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
        }
        deliver(() -> listener.onPurchaseResponse(response));
        return id;
    }

    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(receipts), false);
        deliver(() -> listener.onPurchaseUpdatesResponse(response));
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        fulfilled.add(receiptId);
    }

    private static void deliver(Runnable call) {
        if (listener == null) {
            throw new IllegalStateException("registerListener was not called");
        }
        main.post(call);
    }
}
