/*
 * Drives PaymentActivity through PayItem with the server set to show pay choices, then follows
 * each choice: the web pay page and its JSPay bridge, the telco order page, an installed or
 * missing pay app, and closing the dialog or the page. Results are read as NotifyPayResult events,
 * started intents and the WebView's last loaded URL.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.lormebex.sdk.web.JSPay;
import com.mole.sdk.MoleUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class PayTest extends SdkTestBase {
    /**
     * The spaces in the bill number, server id and item id show up as + in the pay page's query
     * string, which the first test checks.
     */
    static final String ITEM = "{\"pay_type\":1,\"item_id\":\"gem 1\",\"real_price\":0.99,"
            + "\"bill_number\":\"B 1\",\"server_id\":\"s 1\",\"role_id\":\"r1\"}";

    /**
     * Pays through PayItem where the server's switch answers pay, up to the choices.
     */
    private PaymentActivity choices() throws Exception {
        // With payWindow on, PayItem starts PaymentActivity with a choice dialog; waiting for the
        // dialog covers the time the choices take to arrive.
        app.payWindow = true;
        sdk.PayItem(ITEM);
        PaymentActivity pay = started(PaymentActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return pay;
    }

    /**
     * Clicks an item of the latest choice dialog. In these tests 1 leads to the telco page, 2 to
     * the pay app and 3 to the web pay page.
     */
    private void pick(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private ShadowWebView web(Activity pay) {
        return shadowOf((WebView) pay.findViewById(R.id.payment_web));
    }

    /**
     * Registering a launcher ResolveInfo for com.pay.app makes the package manager resolve its
     * launch intent, so the SDK treats the app as installed.
     */
    static void installPayApp(Activity host) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.pay.app";
        info.activityInfo.name = "com.pay.app.Pay";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pay.app"), info);
    }

    @Test
    public void payPageGetsThePayParametersAndReportsItsResult() throws Exception {
        PaymentActivity pay = choices();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Other payments", shadowOf(dialog).getItems()[3].toString());
        pick(3);
        // The URL carries appId and appKey from the registered app, the item's fields
        // form-encoded, the SDK version, and the amount in USD.
        String url = web(pay).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ServerConfig.getBaseUrl() + "V4/p/index.do?appId=10001&appKey=k3y-10001"));
        assertTrue(url, url.contains("&extraInfo=B+1&serverId=s+1&product=gem+1&roleId=r1&sdk_ver=4.7.1"));
        assertTrue(url, url.contains("&amount=0.99&currency=USD&locale="));
        ((JSPay) web(pay).getJavascriptInterface("sdk")).payCompleted("o1");
        // The page's payCompleted report is posted to the UI thread, so event waits for it.
        assertEquals("100", event("NotifyPayResult").getString("result_code"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void telcoChoiceLoadsItsOrderPage() throws Exception {
        PaymentActivity pay = choices();
        pick(1);
        // The telco page loads only once its order is created, so the WebView is awaited before
        // its URL is read.
        waitFor(() -> pay.findViewById(R.id.payment_web) != null);
        assertTrue(web(pay).getLastLoadedUrl().startsWith(ServerConfig.getBaseUrl() + "telco/pay.do?order=T"));
        ((JSPay) web(pay).getJavascriptInterface("sdk")).payFailed(3, "refused");
        // payFailed reports result_code 501, the same code a failing campaign type gives in
        // AdapterTest.
        assertEquals("501", event("NotifyPayResult").getString("result_code"));
    }

    @Test
    public void installedPayAppPaysAndItsResultIsThePurchaseResult() throws Exception {
        installPayApp(host);
        PaymentActivity pay = choices();
        pick(2);
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals("com.pay.app", started.intent.getComponent().getPackageName());
        assertEquals("gem 1", started.intent.getStringExtra("product"));
        // The pay app is started for a result without FLAG_ACTIVITY_NEW_TASK; with that flag
        // Android would deliver a cancel at once instead of the app's answer.
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // RESULT_OK from the pay app counts as a completed purchase.
        pay.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals("100", event("NotifyPayResult").getString("result_code"));
    }

    @Test
    public void missingPayAppOffersItsStorePageAndCancels() throws Exception {
        PaymentActivity pay = choices();
        pick(2);
        // Without installPayApp the choice cancels at once with 502 and leaves a dialog whose
        // launch button opens the app's store page.
        assertEquals("502", event("NotifyPayResult").getString("result_code"));
        ShadowDialog.getLatestDialog().findViewById(R.id.launch).performClick();
        assertEquals(Uri.parse("market://details?id=com.pay.app"), shadowOf(pay).getNextStartedActivity().getData());
    }

    @Test
    public void closingTheChoicesOrThePageCancels() throws Exception {
        PaymentActivity pay = choices();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Canceling the choice dialog finishes the activity, and the wait covers that step.
        waitFor(pay::isFinishing);
        assertEquals("502", event("NotifyPayResult").getString("result_code"));
        // Clearing the events keeps the second event() from matching the first cancel's 502.
        MoleUtil.events.clear();
        pay = choices();
        pick(3);
        pay.findViewById(R.id.close).performClick();
        assertEquals("502", event("NotifyPayResult").getString("result_code"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payResultLinkLoadsTheOrdersResultPage() {
        // A view link whose path is an order id opens PaymentActivity directly, without PayItem,
        // and loads that order's result page.
        Activity pay = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://payresult.example/ORDER42"))).setup().get();
        assertEquals(ServerConfig.getBaseUrl() + "V4/p/result.do?oid=ORDER42", web(pay).getLastLoadedUrl());
    }
}
