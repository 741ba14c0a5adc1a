/*
 * Shared setup for the Robolectric tests. One SdkServer serves the whole run and is reached
 * through a system property. Each test gets a fresh app 10001, cleared event and analytics
 * records, and a host activity on which the adapter's onCreate runs. waitFor, event and started
 * let tests wait for work the SDK does off the main thread.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mole.sdk.MoleUtil;
import com.mole.sdk.analytics.Analytics;
import com.standin.server.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts the server stand-in once, and for each test a host activity with the adapter on it, as
 * the bridge framework does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Shared with the server, so tests change its answers by editing or removing entries here, or
     * by setting fields on app.
     */
    static final Map<String, SdkServer.App> APPS = new HashMap<>();
    SdkServer.App app;
    Activity host;
    LormeBexSDKImpl sdk = new LormeBexSDKImpl();

    @Before
    public void startHost() throws Exception {
        // Set once per JVM, so later tests reuse the server the first one started; the only user
        // that can sign in is alice with password secret.
        if (System.getProperty("lormebex.server") == null) {
            System.setProperty("lormebex.server",
                    new SdkServer(APPS, Collections.singletonMap("alice", "secret")).start());
        }
        app = new SdkServer.App("k3y-10001").choice(1, "Google Play", 1, "com.android.vending")
                .choice(2, "Telco", 2, null).choice(3, "Pay app", 1, "com.pay.app");
        app.wechatId = "wx-10001";
        app.vkId = 7;
        APPS.put("10001", app);
        // Clearing both records lets event() and the analytics checks see only this test's
        // entries.
        MoleUtil.events.clear();
        Analytics.calls.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(host, null);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all; idling runs work posted to the UI thread.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never came true.
        assertTrue(done.call());
    }

    /**
     * Waits for a Unity event of that name and answers its data.
     */
    static JSONObject event(final String name) throws Exception {
        // The lambda cannot assign a local, so the match is kept in a one-slot array. The scan
        // keeps the last match, so a repeated name yields its latest event.
        final String[][] found = new String[1][];
        waitFor(() -> {
            for (String[] e : MoleUtil.events) {
                if (e[0].equals(name)) {
                    found[0] = e;
                }
            }
            return found[0] != null;
        });
        // Element 0 of an event is its name and element 1 its JSON data.
        return new JSONObject(found[0][1]);
    }

    /**
     * Starts the activity the SDK asked for last, which must be of that type.
     */
    <T extends Activity> T started(Class<T> type) throws Exception {
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        while (shadowOf(host).getNextStartedActivityForResult() != null) {
            // a start is kept as one for a result too: drop it, so only later requests are seen
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
