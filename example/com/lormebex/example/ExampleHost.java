/*
 * Drives the SDK as a Unity host would, on Robolectric. It reads the app id and key from the
 * assets, then serves them from a local SdkServer whose address goes into the "lormebex.server"
 * property. It then makes the init, login and two pay calls, and lists every activity those calls
 * started. The property must be set before the first ApiService call, because ApiService.Holder
 * reads the base URL only once.
 */
package com.lormebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lormebex.sdk.LormeBexSDKImpl;
import com.mole.sdk.MoleUtil;
import com.standin.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The Unity host's part, as the bridge framework plays it, on Robolectric: starts the server
 * stand-in on this machine for the shipped gtsettings.txt, creates a host activity, loads the
 * adapter and makes Unity's calls. It prints each Unity event and each activity the SDK starts.
 * Run it with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject settings = new JSONObject(MoleUtil.getFromAssets(host, "gtsettings.txt"));
        Map<String, SdkServer.App> apps = new HashMap<>();
        apps.put(settings.getString("app_id"), new SdkServer.App(settings.getString("app_key")));
        // start() returns the address that ServerConfig.getBaseUrl then hands to the API client;
        // the second, empty map is SdkServer's other argument.
        System.setProperty("lormebex.server", new SdkServer(apps, new HashMap<>()).start());

        LormeBexSDKImpl sdk = LormeBexSDKImpl.GetInst();
        sdk.onCreate(host, null);
        sdk.InitSDK();
        // Init answers are delivered through the main looper, so the loop idles it every 10 ms
        // until MoleUtil.events has an entry, and gives up after 500 rounds, about five seconds.
        for (int i = 0; i < 500 && MoleUtil.events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        sdk.Login();
        // The first pay call sends pay_type 3 with user, server and role ids; the second sends
        // pay_type 9 alone.
        sdk.PayItem("{\"pay_type\":3,\"user_id\":\"u1\",\"server_id\":\"s1\",\"role_id\":\"r1\"}");
        sdk.PayItem("{\"pay_type\":9}");
        // getNextStartedActivity removes each intent from the shadow's queue, so the loop ends
        // once every started activity has been printed.
        for (Intent started; (started = shadowOf(host).getNextStartedActivity()) != null; ) {
            System.out.println("Started " + started);
        }
    }
}
