/*
 * Signs in to LINE and logs in with its token as login type 10.
 */
package com.lormebex.sdk.ui.login;

import com.standin.signin.ProviderSignIn;

public class LineLoginDialog extends LoginProgressDialog {

    @Override
    void start() {
        signInWith(ProviderSignIn.LINE, 10);
    }
}
