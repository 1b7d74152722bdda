// Stand-in for Amazon IAP's RequestId (com.amazon.device.iap.model, not served here).
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
