package com.mole.sdk.analytics;

/**
 * Stand-in for the host bridge framework's analytics of the same name.
 */
public class AppsFlyerAnalytics extends Analytics {
    private static final AppsFlyerAnalytics inst = new AppsFlyerAnalytics();

    public static AppsFlyerAnalytics GetInst() {
        return inst;
    }
}
