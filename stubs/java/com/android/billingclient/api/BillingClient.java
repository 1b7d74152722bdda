// Stand-in for Google Play Billing's BillingClient (com.android.billingclient, not served here): the
// connection comes up, no purchase is owned and a purchase flow ends cancelled (unpaid). Only test
// code calls the public static hook answerPaidForTests(skus), which makes flows for those skus pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    private static final Set<String> paidSkus = new HashSet<>();
    // the purchases the (one) Play account owns, with their sku types; only ever filled for paid skus
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> ownedTypes = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Test-only: flows for these skus end paid (no skus: back to unpaid); clears what is owned. */
    public static synchronized void answerPaidForTests(String... skus) {
        paidSkus.clear();
        paidSkus.addAll(Arrays.asList(skus));
        owned.clear();
        ownedTypes.clear();
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> result = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (int i = 0; i < owned.size(); i++) {
                if (ownedTypes.get(i).equals(skuType)) {
                    result.add(owned.get(i));
                }
            }
        }
        BillingResult status = new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> responseListener.onQueryPurchasesResponse(status, connected ? result : new ArrayList<>()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.skuDetails;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.getSkus().contains(details.getSku())) {
                    return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
                }
            }
            if (paidSkus.contains(details.getSku())) {
                Purchase purchase = new Purchase(details.getSku(), "token-" + details.getSku() + "-" + owned.size());
                owned.add(purchase);
                ownedTypes.add(details.type);
                List<Purchase> bought = new ArrayList<>();
                bought.add(purchase);
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
                return new BillingResult(BillingResponseCode.OK);
            }
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) {
                    p.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }
}
