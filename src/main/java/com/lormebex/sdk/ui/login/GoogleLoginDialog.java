/*
 * Signs in to Google and logs in with its token as login type 8.
 */
package com.lormebex.sdk.ui.login;

import com.standin.signin.ProviderSignIn;

public class GoogleLoginDialog extends LoginProgressDialog {

    @Override
    void start() {
        signInWith(ProviderSignIn.GOOGLE, 8);
    }
}
