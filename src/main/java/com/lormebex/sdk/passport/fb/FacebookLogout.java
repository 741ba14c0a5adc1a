/*
 * Signs out of the Facebook provider, then drops FB_TOKEN from memory and from the stored
 * preferences.
 */
package com.lormebex.sdk.passport.fb;

import android.content.Context;

import com.lormebex.sdk.passport.TokenManager;
import com.standin.signin.ProviderSignIn;

public class FacebookLogout {

    public static void logout(Context context) {
        ProviderSignIn.signOut(context, ProviderSignIn.FACEBOOK);
        TokenManager.setCurrentAccessToken(TokenManager.TokenType.FB_TOKEN, null);
    }
}
