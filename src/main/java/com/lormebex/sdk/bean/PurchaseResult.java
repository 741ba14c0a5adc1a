/*
 * Immutable outcome of a completed purchase, holding only the order id that the pay channel
 * reported.
 */
package com.lormebex.sdk.bean;

public class PurchaseResult {

    private final String orderId;

    public PurchaseResult(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
