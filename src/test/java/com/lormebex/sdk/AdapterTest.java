/*
 * Checks LormeBexSDKImpl's Unity-facing calls against the local SdkServer. Each test calls the
 * adapter on the host from SdkTestBase, then reads the Unity events through event(), the started
 * intents through the host's shadow, or the strings recorded in Analytics.calls.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lormebex.sdk.callback.ResultCallback;
import com.lormebex.sdk.util.Logger;
import com.mole.sdk.analytics.Analytics;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AdapterTest extends SdkTestBase {

    @Test
    public void initSdkReportsSettingsAndInitParams() throws Exception {
        // The event's ids and extra_params, and the wechatId and vkId copied into GumpSDK, come
        // from the app that startHost registers under 10001.
        sdk.InitSDK();
        JSONObject init = event("NotifyInitFinish");
        assertEquals("100", init.getString("result_code"));
        assertEquals("10001", init.getString("app_id"));
        assertEquals("1000", init.getString("channel_id"));
        assertEquals("{}", init.getString("extra_params"));
        assertEquals("wx-10001", GumpSDK.wechatId);
        assertEquals(7, GumpSDK.vkId);
    }

    @Test
    public void unknownAppFailsInit() throws Exception {
        // With no app registered the server cannot answer init, so the failure shows twice: as
        // result_code 101 in NotifyInitFinish, and as ERR_FETCH_INIT_PARAMS to the init callback,
        // which arrives later and is awaited.
        APPS.clear();
        final List<Integer> codes = new ArrayList<>();
        GumpSDK.init(host, "10001", "k3y-10001", codes::add);
        LormeBexSDKImpl started = new LormeBexSDKImpl();
        started.onCreate(host, null);
        started.InitSDK();
        assertEquals("101", event("NotifyInitFinish").getString("result_code"));
        waitFor(() -> codes.size() == 1);
        assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, (int) codes.get(0));
    }

    @Test
    public void serverSwitchesReachResultCallbacks() throws Exception {
        app.newPay = true;
        app.payWindow = true;
        final List<Boolean> results = new ArrayList<>();
        ResultCallback callback = results::add;
        // Each waitFor holds back the next call, so results holds the checkRisk answer at index 0
        // and the shouldUseCoPay answer at index 1.
        GumpSDK.checkRisk(host, callback);
        waitFor(() -> results.size() == 1);
        GumpSDK.shouldUseCoPay(host, "u1", "1.0", callback);
        waitFor(() -> results.size() == 2);
        assertEquals(true, results.get(0));
        assertEquals(false, results.get(1));
    }

    @Test
    public void campaignPayTypesOpenTheCampaignPageAndOthersFail() throws Exception {
        sdk.PayItem("{\"pay_type\":3,\"user_id\":\"u1\",\"server_id\":\"s1\",\"saved_balance\":5}");
        // getNextStartedActivity removes the intent it returns, so the next read sees the page
        // started by the following PayItem.
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("1", page.getData().getQueryParameter("index"));
        assertEquals("u1", page.getData().getQueryParameter("userId"));
        sdk.PayItem("{\"pay_type\":4}");
        assertEquals("10", shadowOf(host).getNextStartedActivity().getData().getQueryParameter("index"));
        // A pay_type that opens no campaign page is reported as a failed payment with result_code
        // 501.
        sdk.PayItem("{\"pay_type\":9}");
        assertEquals("501", event("NotifyPayResult").getString("result_code"));
    }

    @Test
    public void gameCallsReachTheAnalytics() {
        // startHost's onCreate already recorded the onCreate entry with the app's key; the other
        // entries come from these calls.
        sdk.onResume(host);
        sdk.onPause(host);
        sdk.SubmitGameData("{\"data_type\":1}");
        sdk.ExitGame();
        assertTrue(Analytics.calls.contains("UMengAnalytics.onCreate umeng-10001"));
        assertTrue(Analytics.calls.contains("UMengAnalytics.onResume"));
        assertTrue(Analytics.calls.contains("UMengAnalytics.onPause"));
        assertTrue(Analytics.calls.contains("FacebookAnalytics.SubmitGameData {\"data_type\":1}"));
        assertTrue(Analytics.calls.contains("AppsFlyerAnalytics.SubmitGameData {\"data_type\":1}"));
        assertTrue(Analytics.calls.contains("UMengAnalytics.onExitGame"));
        assertEquals("4.7.1", sdk.GetVersion());
    }

    @Test
    public void debugLoggingGatesTheLogger() {
        // ShadowLog keeps every log for the tag, so only the call made after enabling may appear,
        // which leaves exactly one entry.
        SDKSettings.enableDebugLogging(false);
        Logger.debug("LoggerTest", "hidden");
        SDKSettings.enableDebugLogging(true);
        Logger.debug("LoggerTest", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("LoggerTest").size());
        assertEquals("shown", ShadowLog.getLogsForTag("LoggerTest").get(0).msg);
    }
}
