/*
 * Gives the SDK's server address and the key names shared by the pay bundle and server answers.
 */
package com.lormebex.sdk;

public final class ServerConfig {

    /**
     * The SDK server's address, ending in "/", from the system property "lormebex.server".
     */
    public static String getBaseUrl() {
        // Read anew on each call, but ApiService calls it only once when it builds its client, so
        // later changes to the property do not reach requests.
        return System.getProperty("lormebex.server", "http://localhost:8080/");
    }

    /**
     * Keys of the pay info bundle, as the adapter fills it, and of server answers.
     */
    public static final class BConst {
        public static final String PAY_PARAMS = SdkConstants.Key.KEY_pay_info;
        public static final String CODE = SdkConstants.Key.KEY_code;
        public static final String EXTRA_INFO = "extraInfo";
        public static final String SERVER_ID = "serverId";
        public static final String PRODUCT = "product";
        public static final String ROLE_ID = "roleId";
        public static final String PRICE = "amount";
    }
}
