/*
 * Starts a store purchase for the product in the pay params and reports one outcome to the
 * PurchaseCallback. The outcome arrives in one of two ways. It may come as the buy intent's
 * activity result, which the host forwards to handleActivityResult. It may also come as a
 * PURCHASES_UPDATED broadcast, caught by the receiver that startPurchase registers. Both paths end
 * in deliver, which checks the signature, calls the callback and finishes the activity.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.lormebex.sdk.ServerConfig;
import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.PurchaseCallback;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Buys the pay params' product in the Google Play store. A purchase counts only when the store's
 * signature of it verifies with the app's public key.
 */
public class GooglePlayIap {

    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * Request code that lets handleActivityResult tell this purchase's result apart from other
     * activity results.
     */
    private static final int REQUEST_BUY = 0x4702;

    /**
     * Static so that the host's result handling can reach the running purchase; each startPurchase
     * overwrites it.
     */
    public static GooglePlayIap billingHelper;
    public static BroadcastReceiver purchaseReceiver;

    private final Activity activity;
    private final String key;
    private final Bundle payParams;
    /**
     * Cleared by dispose, after which deliver ignores results.
     */
    private PurchaseCallback purchaseCallback;

    public GooglePlayIap(Activity activity, String key, Bundle payParams) {
        this.activity = activity;
        this.key = key;
        this.payParams = payParams;
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    public void startPurchase() {
        // Both statics are set before the buy screen opens, so a result or broadcast from it finds
        // them.
        billingHelper = this;
        purchaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast counts as RESULT_OK, so it goes through the same signature check as
                // an OK result.
                deliver(Activity.RESULT_OK, intent);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_PURCHASES_UPDATED);
        // From API level 33, a receiver for other apps' broadcasts must be declared exported, and
        // the flag form of registerReceiver exists only there.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(purchaseReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(purchaseReceiver, filter);
        }
        // The product becomes the "sku" extra and the extra info the "payload" extra; REQUEST_BUY
        // routes the answer back here.
        activity.startActivityForResult(new Intent(ACTION_BUY)
                .putExtra("sku", payParams.getString(ServerConfig.BConst.PRODUCT))
                .putExtra("payload", payParams.getString(ServerConfig.BConst.EXTRA_INFO)), REQUEST_BUY);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_BUY) {
            return false;
        }
        // Returns true for REQUEST_BUY even when no callback is set, so the caller knows the
        // result was taken.
        deliver(resultCode, data);
        return true;
    }

    public void dispose() {
        purchaseCallback = null;
    }

    private void deliver(int resultCode, Intent data) {
        if (purchaseCallback == null) {
            return;
        }
        // Only an OK result is verified; a canceled one never reaches the signature check.
        String orderId = resultCode == Activity.RESULT_OK ? verifiedOrderId(data) : null;
        // A cancel comes first. Any other result with a verified order id is a success. Everything
        // else, including an OK result that fails verification, is an error carrying the result
        // code, for example RESULT_OK, -1.
        if (resultCode == Activity.RESULT_CANCELED) {
            purchaseCallback.onPurchaseCanceled();
        } else if (orderId != null) {
            purchaseCallback.onPurchaseCompleted(new PurchaseResult(orderId));
        } else {
            purchaseCallback.onPurchaseError(resultCode, "The purchase is not verified.");
        }
        // The activity is finished after every delivered result, but not when no callback is set.
        activity.finish();
    }

    /**
     * The purchase's order id, or null when its signature does not verify.
     */
    private String verifiedOrderId(Intent data) {
        try {
            String purchase = data.getStringExtra(PURCHASE_DATA);
            // The key is a Base64 X.509 public key; the UTF-8 bytes of the purchase JSON are
            // checked against the Base64 signature extra.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
            sig.update(purchase.getBytes("UTF-8"));
            return sig.verify(Base64.decode(data.getStringExtra(SIGNATURE), Base64.DEFAULT))
                    ? new JSONObject(purchase).getString("orderId") : null;
        } catch (Exception e) {
            // Any failure, such as a missing extra, a bad key or JSON without an orderId, yields
            // null and so an error, never a success.
            return null;
        }
    }
}
