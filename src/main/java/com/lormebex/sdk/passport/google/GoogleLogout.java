/*
 * Signs out of the Google provider, then drops GOOGLE_TOKEN from memory and from the stored
 * preferences.
 */
package com.lormebex.sdk.passport.google;

import android.content.Context;

import com.lormebex.sdk.passport.TokenManager;
import com.standin.signin.ProviderSignIn;

public class GoogleLogout {

    public static void logout(Context context) {
        ProviderSignIn.signOut(context, ProviderSignIn.GOOGLE);
        TokenManager.setCurrentAccessToken(TokenManager.TokenType.GOOGLE_TOKEN, null);
    }
}
