package com.mole.sdk.analytics;

/**
 * Stand-in for the host bridge framework's analytics of the same name.
 */
public class FacebookAnalytics extends Analytics {
    private static final FacebookAnalytics inst = new FacebookAnalytics();

    public static FacebookAnalytics GetInst() {
        return inst;
    }
}
