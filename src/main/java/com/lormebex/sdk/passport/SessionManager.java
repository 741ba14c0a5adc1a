/*
 * Turns a successful sign-in answer into the logged-in state. LoginSubscriber takes the server's
 * answer. loginSucceeded then stores the session in TokenManager, saves the login and account type
 * in GumpPreference, tells GumpSDK.loginStateListener and finishes the sign-in activity. The one
 * instance is static, so subscribers reach it without a reference.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.net.JsonSubscriber;
import com.lormebex.sdk.passport.TokenManager.AccessToken;

import org.json.JSONObject;

public class SessionManager {

    /**
     * Created with the class; it has no fields of its own.
     */
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Restores the stored tokens, so that a new start of the app logs in again.
     */
    public void initialize() {
        TokenManager.restore(GumpPreference.getInstance(GumpSDK.getApplicationContext()));
    }

    /**
     * Stores the session the server made, remembers how it was made, reports the user and closes
     * the sign-in screen.
     */
    void loginSucceeded(Activity activity, int loginType, JSONObject data) {
        // Reads "session", "uid" and "expires" from the answer's data; a missing field gives "" or
        // 0, and an expiry of 0 makes the token already expired.
        AccessToken session = new AccessToken(data.optString("session"), data.optString("uid"),
                data.optLong("expires"));
        int accountType = data.optInt("accountType");
        TokenManager.setCurrentAccessToken(TokenManager.TokenType.GUMP_SESSION, session);
        GumpPreference prefs = GumpPreference.getInstance(activity);
        prefs.setLastLoginType(loginType);
        prefs.setAccountType(accountType);
        if (GumpSDK.loginStateListener != null) {
            GumpSDK.loginStateListener.onLoginSuccess(new GumpUser(session.getUserId(), session, accountType));
        }
        // The activity is finished last, after the listener has heard of the user.
        activity.finish();
    }

    /**
     * Takes a sign-in answer of the server for the given login type.
     */
    public abstract static class LoginSubscriber extends JsonSubscriber {

        private final Activity activity;
        private final int loginType;

        public LoginSubscriber(Activity activity, int loginType) {
            this.activity = activity;
            this.loginType = loginType;
        }

        @Override
        protected void onSuccess(JSONObject json) {
            // Only the answer's "data" object is passed on; each subclass supplies its own
            // onFailure.
            instance.loginSucceeded(activity, loginType, json.optJSONObject("data"));
        }
    }
}
