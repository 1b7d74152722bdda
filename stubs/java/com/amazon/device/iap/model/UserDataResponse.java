// Stand-in for Amazon IAP's UserDataResponse (com.amazon.device.iap.model, not served here).
package com.amazon.device.iap.model;

public final class UserDataResponse {
    private UserDataResponse() {
    }
}
