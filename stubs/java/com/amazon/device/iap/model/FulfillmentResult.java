// Stand-in for Amazon IAP's FulfillmentResult (com.amazon.device.iap.model, not served here).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
