// Stand-in for Amazon IAP's Receipt (com.amazon.device.iap.model, not served here); only made by
// PurchasingService for a sku that test code marked paid.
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
