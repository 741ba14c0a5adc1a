/*
 * Bridges a pay page's JavaScript to the purchase callback. The page reads the parameters given at
 * construction, then calls one of the three pay methods. Each of them hands a Report to finish, so
 * the result reaches GumpSDK.purchaseCallback and the activity closes.
 */
package com.lormebex.sdk.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.PurchaseCallback;

/**
 * The pay page's "sdk" object: it gives the page its pay parameters, and the page reports the
 * purchase's result through it, which closes the payment screen.
 */
public class JSPay {

    /**
     * Lets the three outcomes share finish; each lambda fixes which PurchaseCallback method is
     * called.
     */
    private interface Report {
        void to(PurchaseCallback callback);
    }

    private final Activity activity;
    private final String params;

    public JSPay(Activity activity, WebView webView, String params) {
        this.activity = activity;
        this.params = params;
    }

    @JavascriptInterface
    public String getParams() {
        return params;
    }

    @JavascriptInterface
    public void payCompleted(final String orderId) {
        finish(callback -> callback.onPurchaseCompleted(new PurchaseResult(orderId)));
    }

    @JavascriptInterface
    public void payFailed(final int code, final String message) {
        finish(callback -> callback.onPurchaseError(code, message));
    }

    @JavascriptInterface
    public void payCanceled() {
        finish(PurchaseCallback::onPurchaseCanceled);
    }

    /**
     * JavaScript-interface methods run on a WebView thread, so the callback and activity.finish
     * are posted to the UI thread. The activity closes even when no purchaseCallback is set.
     */
    private void finish(final Report report) {
        activity.runOnUiThread(() -> {
            if (GumpSDK.purchaseCallback != null) {
                report.to(GumpSDK.purchaseCallback);
            }
            activity.finish();
        });
    }
}
