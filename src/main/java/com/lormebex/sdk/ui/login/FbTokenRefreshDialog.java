/*
 * Signs in to Facebook again and logs in with the new token as login type 7.
 */
package com.lormebex.sdk.ui.login;

import com.standin.signin.ProviderSignIn;

public class FbTokenRefreshDialog extends LoginProgressDialog {

    @Override
    void start() {
        signInWith(ProviderSignIn.FACEBOOK, 7);
    }
}
