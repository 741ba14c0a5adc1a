/*
 * Drives PayItem with the server set to in-app purchase, then answers the purchase the SDK starts.
 * That answer comes from a PlayStore activity built from the SDK's intent, a pay app the server
 * names, or smIap's callback. Results are the NotifyPayResult codes or the calls made to the
 * callback.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lormebex.sdk.bean.PurchaseResult;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.pay.GooglePlayIap;
import com.mole.sdk.MoleUtil;
import com.standin.store.PlayStore;
import com.standin.store.SamsungIap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class StoreTest extends SdkTestBase {

    /**
     * Pays through PayItem where the server's switch answers iap, up to the store or pay app.
     */
    private ShadowActivity.IntentForResult iap(PaymentActivity[] pay) throws Exception {
        // Clearing events and started intents lets several purchases run in one test without
        // event() or started() matching an earlier one.
        MoleUtil.events.clear();
        shadowOf(host).clearNextStartedActivities();
        sdk.PayItem(PayTest.ITEM);
        pay[0] = started(PaymentActivity.class);
        // The store or pay app may be started only after PaymentActivity is built, so that start
        // is awaited.
        waitFor(() -> shadowOf(pay[0]).peekNextStartedActivityForResult() != null);
        return shadowOf(pay[0]).getNextStartedActivityForResult();
    }

    private String buyOnGooglePlay(boolean paid, boolean tampered) throws Exception {
        // PlayStore.paid is static, so it decides the answer of the store activity built below.
        PlayStore.paid = paid;
        PaymentActivity[] pay = new PaymentActivity[1];
        ShadowActivity.IntentForResult buy = iap(pay);
        // The store gets a copy of the intent, and create alone runs it far enough to set its
        // result.
        PlayStore store = Robolectric.buildActivity(PlayStore.class, new Intent(buy.intent)).create().get();
        Intent answer = shadowOf(store).getResultIntent();
        if (tampered) {
            // Changing gem to gold makes the purchase data differ from what was bought, and the
            // test expects that purchase to fail with 501.
            answer.putExtra(GooglePlayIap.PURCHASE_DATA, answer.getStringExtra(GooglePlayIap.PURCHASE_DATA).replace("gem", "gold"));
        }
        // The store's code and data go back through onActivityResult with the request code the SDK
        // used.
        pay[0].onActivityResult(buy.requestCode, shadowOf(store).getResultCode(), answer);
        return event("NotifyPayResult").getString("result_code");
    }

    @Test
    public void googlePlayPurchaseCountsOnlyWhenPaidAndVerified() throws Exception {
        app.onlinePay = true;
        // Unpaid gives 502, paid gives 100, and paid but altered gives 501.
        assertEquals("502", buyOnGooglePlay(false, false));
        assertEquals("100", buyOnGooglePlay(true, false));
        assertEquals("501", buyOnGooglePlay(true, true));
    }

    @Test
    public void refusedGooglePlayKeyEndsThePurchase() throws Exception {
        app.onlinePay = true;
        sdk.PayItem(PayTest.ITEM);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        // App 10001 is removed after the start request but before PaymentActivity is built, so
        // what it then asks of the server finds no app; it reports 501 and finishes.
        APPS.remove("10001");
        PaymentActivity pay = started(PaymentActivity.class);
        assertEquals("501", event("NotifyPayResult").getString("result_code"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payModeStartsTheServersPayApp() throws Exception {
        app.payApp = "com.pay.app";
        PayTest.installPayApp(host);
        PaymentActivity[] pay = new PaymentActivity[1];
        ShadowActivity.IntentForResult started = iap(pay);
        assertEquals("com.pay.app", started.intent.getComponent().getPackageName());
        // A canceled pay app reports 502.
        pay[0].onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("502", event("NotifyPayResult").getString("result_code"));
    }

    @Test
    public void payModeWithMissingPayAppPromptsAndCancels() throws Exception {
        app.payApp = "com.pay.app";
        sdk.PayItem(PayTest.ITEM);
        // With the pay app not installed, the purchase cancels at once and a prompt is shown on
        // the host, whose launch button opens the app's store page.
        assertEquals("502", event("NotifyPayResult").getString("result_code"));
        ShadowDialog.getLatestDialog().findViewById(R.id.launch).performClick();
        assertEquals(Uri.parse("market://details?id=com.pay.app"), shadowOf(host).getNextStartedActivity().getData());
    }

    @Test
    public void samsungPurchaseCompletesOnlyWhenPaid() throws Exception {
        final List<String> results = new ArrayList<>();
        PurchaseCallback callback = new PurchaseCallback() {
            @Override
            public void onPurchaseCompleted(PurchaseResult result) {
                results.add(result.getOrderId());
            }

            @Override
            public void onPurchaseError(int errCode, String errMsg) {
                results.add("error");
            }

            @Override
            public void onPurchaseCanceled() {
                results.add("canceled");
            }
        };
        Bundle info = new Bundle();
        info.putString("product", "gem");
        // The first call runs before SamsungIap.paid is set and ends canceled. The second
        // completes with an order id that starts from the product name.
        GumpSDK.smIap(host, info, callback);
        SamsungIap.paid = true;
        GumpSDK.smIap(host, info, callback);
        waitFor(() -> results.size() == 2);
        assertEquals("canceled", results.get(0));
        assertTrue(results.get(1).startsWith("SIAP-gem-"));
    }
}
