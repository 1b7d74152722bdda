// Stand-in for Amazon IAP's Receipt (com.amazon.device.iap.model, not served here); the stand-in's
// store makes none, only a store that test code hands to PurchasingService.
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }
}
