/*
 * Receives how a purchase ended: an order id, an error code with a message, or a cancel.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.PurchaseResult;

public interface PurchaseCallback {
    void onPurchaseCompleted(PurchaseResult result);

    void onPurchaseError(int errCode, String errMsg);

    void onPurchaseCanceled();
}
