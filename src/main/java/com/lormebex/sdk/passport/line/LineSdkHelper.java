/*
 * Holds the LINE token in a static field for this process only; unlike TokenManager's tokens, it
 * is never written to preferences.
 */
package com.lormebex.sdk.passport.line;

import com.lormebex.sdk.passport.TokenManager.AccessToken;

/**
 * Keeps the token of the LINE sign-in.
 */
public class LineSdkHelper {

    private static AccessToken accessToken;

    public static AccessToken getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(AccessToken token) {
        accessToken = token;
    }
}
