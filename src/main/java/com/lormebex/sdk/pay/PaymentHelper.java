/*
 * Pays through another app, named by the static targetPackage. queryPayMode sets that app from the
 * server, and openTarget launches it or its store page. startPayment launches it for a result,
 * which handleActivityResult passes back once to the waiting listener. All state is static, so
 * only one payment can wait at a time.
 */
package com.lormebex.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormebex.sdk.net.ApiService;
import com.lormebex.sdk.net.JsonSubscriber;
import com.lormebex.sdk.util.Logger;

import org.json.JSONObject;

/**
 * Pays through an external pay app, the one in targetPackage.
 */
public class PaymentHelper {

    public interface PayActionListener {
        void onActionDone(int action, Object... args);
    }

    private static final int REQUEST_PAY = 0x4701;

    /**
     * The pay app: set from the picked pay choice or from the server's pay mode answer.
     */
    public static String targetPackage;

    /**
     * Set by startPayment and cleared on the first matching result, so a result is delivered at
     * most once.
     */
    private static PayActionListener payListener;

    /**
     * Asks the server how the app pays: onActionDone(1, useOnlinePay); targetPackage becomes the
     * pay app it names.
     */
    public static void queryPayMode(String packageName, final PayActionListener listener) {
        ApiService.getInstance().fetchPayMode(packageName).subscribe(new JsonSubscriber() {
            @Override
            protected void onSuccess(JSONObject json) {
                // optString sets targetPackage to "" rather than null when the answer has no
                // package field.
                targetPackage = json.optString("package");
                listener.onActionDone(1, json.optBoolean("online"));
            }

            @Override
            protected void onFailure(int code, String message) {
                // Failures are only logged; the listener is not called, so a caller waiting for
                // action 1 hears nothing.
                Logger.e("PaymentHelper", "pay mode: " + message);
            }
        });
    }

    private static Intent launchIntent(Context context) {
        // Null when no pay app is set or the package manager finds no launch intent for it, which
        // is exactly what isTargetInstalled tests.
        return targetPackage == null ? null
                : context.getPackageManager().getLaunchIntentForPackage(targetPackage);
    }

    public static boolean isTargetInstalled(Context context) {
        return launchIntent(context) != null;
    }

    /**
     * Opens the pay app, or its store page when it is missing.
     */
    public static void openTarget(Activity activity) {
        Intent intent = launchIntent(activity);
        activity.startActivity(intent != null ? intent
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage)));
    }

    /**
     * Starts the pay app for a result with the pay parameters; the listener gets
     * onActionDone(2, resultCode).
     */
    public static void startPayment(Activity activity, Bundle payParams, PayActionListener listener) {
        payListener = listener;
        // A result comes back only to an activity started in the same task.
        activity.startActivityForResult(launchIntent(activity).setFlags(0).putExtras(payParams), REQUEST_PAY);
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PAY || payListener == null) {
            return false;
        }
        // The listener is cleared before it is called, so a new startPayment made inside the
        // callback keeps its own listener.
        PayActionListener listener = payListener;
        payListener = null;
        listener.onActionDone(2, resultCode);
        return true;
    }
}
