/*
 * One shared instance records each life-cycle call in Analytics.calls.
 */
package com.mole.sdk.analytics;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the host bridge framework's UMeng analytics.
 */
public class UMengAnalytics extends Analytics {
    private static final UMengAnalytics inst = new UMengAnalytics();

    public static UMengAnalytics GetInst() {
        return inst;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, String appKey) {
        record("onCreate " + appKey);
    }

    public void onResume(Activity activity) {
        record("onResume");
    }

    public void onPause(Activity activity) {
        record("onPause");
    }

    public void onExitGame() {
        record("onExitGame");
    }
}
