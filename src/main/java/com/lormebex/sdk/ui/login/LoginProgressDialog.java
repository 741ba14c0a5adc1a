/*
 * Shows a loading dialog while a login request runs, then hands the answer to
 * SessionManager.LoginSubscriber. Subclasses override start to sign in to a provider first; the
 * base class uses what is already stored. On success SessionManager finishes the activity; on
 * failure this class does.
 */
package com.lormebex.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.net.ApiService;
import com.lormebex.sdk.passport.SessionManager;
import com.lormebex.sdk.passport.TokenManager;
import com.lormebex.sdk.passport.TokenManager.AccessToken;
import com.lormebex.sdk.passport.TokenManager.TokenType;
import com.lormebex.sdk.passport.line.LineSdkHelper;
import com.lormebex.sdk.widget.LoadingDialog;
import com.standin.signin.ProviderSignIn;

/**
 * Logs in again with what is stored for the login type in the "actionType" argument: the
 * provider's token for 7 (Facebook), 8 (Google) and 10 (LINE), exchanged at the server, else the
 * Gump session, which the server confirms.
 */
public class LoginProgressDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user cannot dismiss the loading dialog; only finishing the activity ends it.
        setCancelable(false);
        // The request starts in onCreate, before the dialog exists; its answer comes back later on
        // the main thread.
        start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity());
    }

    void start() {
        // The base class needs an "actionType" argument in the fragment's arguments.
        login(getArguments().getInt("actionType"));
    }

    /**
     * Signs in to the provider of login type 7, 8 or 10, keeps its token and logs in with it.
     */
    void signInWith(String provider, int type) {
        // The provider account's token, user id and expiry make the AccessToken used for the
        // server login.
        ProviderSignIn.Account account = ProviderSignIn.signIn(getActivity(), provider);
        AccessToken token = new AccessToken(account.token, account.userId, account.expiresAt);
        // The LINE token goes only to LineSdkHelper, so it is not written to preferences as the
        // other provider tokens are.
        if (type == 10) {
            LineSdkHelper.setAccessToken(token);
        } else {
            TokenManager.setCurrentAccessToken(tokenType(type), token);
        }
        login(type);
    }

    private static TokenType tokenType(int type) {
        // Any type other than 7 or 8 maps to GUMP_SESSION, which is the stored session that the
        // base class's login checks.
        return type == 7 ? TokenType.FB_TOKEN : type == 8 ? TokenType.GOOGLE_TOKEN : TokenType.GUMP_SESSION;
    }

    private void login(int type) {
        // Types 7, 8 and 10 log in at third_login with the provider token; any other type sends
        // the stored Gump session to check_session.
        final boolean provider = type == 7 || type == 8 || type == 10;
        AccessToken token = type == 10 ? LineSdkHelper.getAccessToken()
                : TokenManager.getCurrentAccessToken(tokenType(type));
        String userId = token == null ? null : token.getUserId();
        String key = token == null ? null : token.getToken();
        // Taken before the request, because the fragment may be detached by the time the answer
        // arrives.
        final Activity activity = getActivity();
        (provider ? ApiService.getInstance().thirdLogin(type, userId, key)
                : ApiService.getInstance().checkSession(userId, key))
                .subscribe(new SessionManager.LoginSubscriber(activity, type) {
                    @Override
                    protected void onFailure(int code, String message) {
                        // The activity finishes before the listener hears of the failure, in the
                        // same order as on success.
                        activity.finish();
                        if (GumpSDK.loginStateListener != null) {
                            // A remembered session that the server refuses is -2.
                            GumpSDK.loginStateListener.onLoginFailed(provider || code == -1 ? code : -2, message);
                        }
                    }
                });
    }
}
