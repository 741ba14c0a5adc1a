/*
 * Receives login outcomes; SessionManager and LoginProgressDialog call it through
 * GumpSDK.loginStateListener, and only when that field is set.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.GumpUser;

public interface LoginStateListener {
    void onLoginSuccess(GumpUser user);

    void onLoginFailed(int errCode, String errMsg);

    void onLoginCanceled();

    void onLogout();

    void onPermissionDenied(String[] permissions);
}
