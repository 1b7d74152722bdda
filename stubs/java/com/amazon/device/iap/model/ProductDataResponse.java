// Stand-in for Amazon IAP's ProductDataResponse (com.amazon.device.iap.model, not served here).
package com.amazon.device.iap.model;

public final class ProductDataResponse {
    private ProductDataResponse() {
    }
}
