/*
 * Holds key names of server answers, which ServerConfig.BConst reuses.
 */
package com.lormebex.sdk;

public final class SdkConstants {

    public static final class Key {
        public static final String KEY_code = "code";
        public static final String KEY_pay_info = "pay_info";
    }
}
