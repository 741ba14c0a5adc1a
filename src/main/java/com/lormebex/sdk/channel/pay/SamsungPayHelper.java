/*
 * Hands the product of the pay info bundle to SamsungIap and maps the status it reports back onto
 * the PurchaseCallback.
 */
package com.lormebex.sdk.channel.pay;

import android.content.Context;
import android.os.Bundle;

import com.lormebex.sdk.ServerConfig;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.pay.ISamsungPay;
import com.standin.store.SamsungIap;

/**
 * Pays through Samsung's in-app purchase; GumpSDK.smIap loads it by name.
 */
public class SamsungPayHelper implements ISamsungPay {

    private final Context context;
    private final PurchaseCallback callback;

    public SamsungPayHelper(Context context, PurchaseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void startPay(Bundle payInfo) {
        // The product is read under ServerConfig.BConst.PRODUCT, the key the adapter fills; if
        // that key is missing, null is passed on.
        SamsungIap.startPayment(context, payInfo.getString(ServerConfig.BConst.PRODUCT), (status, purchaseId) -> {
            // A helper made without a callback still starts the payment, and its result is then
            // dropped.
            if (callback == null) {
                return;
            }
            if (status == SamsungIap.PAID) {
                callback.onPurchaseCompleted(new PurchaseResult(purchaseId));
            } else if (status == SamsungIap.CANCELED) {
                callback.onPurchaseCanceled();
            } else {
                // Any status other than PAID or CANCELED is passed on as the error code, so
                // callers see SamsungIap's own status values.
                callback.onPurchaseError(status, "Samsung in-app purchase failed.");
            }
        });
    }
}
