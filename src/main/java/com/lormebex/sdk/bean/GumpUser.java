/*
 * Immutable login result for LoginStateListener.onLoginSuccess. SessionManager fills the uid from
 * the session's user id and the account type from the server's answer.
 */
package com.lormebex.sdk.bean;

import com.lormebex.sdk.passport.TokenManager.AccessToken;

public class GumpUser {

    private final String uid;
    private final AccessToken sessionKey;
    private final int accountType;

    public GumpUser(String uid, AccessToken sessionKey, int accountType) {
        this.uid = uid;
        this.sessionKey = sessionKey;
        this.accountType = accountType;
    }

    public String getUid() {
        return uid;
    }

    public AccessToken getSessionKey() {
        return sessionKey;
    }

    public int getAccountType() {
        return accountType;
    }
}
