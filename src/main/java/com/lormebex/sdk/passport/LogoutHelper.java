/*
 * Sends the current Gump session to the logout endpoint. Only on success does it drop that session
 * from TokenManager, and from its stored copy, before telling the listener.
 */
package com.lormebex.sdk.passport;

import android.content.Context;

import com.lormebex.sdk.net.ApiService;
import com.lormebex.sdk.net.JsonSubscriber;
import com.lormebex.sdk.passport.TokenManager.AccessToken;
import com.lormebex.sdk.passport.TokenManager.TokenType;

import org.json.JSONObject;

/**
 * Ends the Gump session at the server; the listener hears action 3.
 */
public class LogoutHelper {

    public static final int ACTION_LOGOUT = 3;

    /**
     * The helper keeps no state, so every call returns a new one.
     */
    public static LogoutHelper getInstance(Context context) {
        return new LogoutHelper();
    }

    public void logout(final LogoutListener listener) {
        AccessToken session = TokenManager.getCurrentAccessToken(TokenType.GUMP_SESSION);
        // With no session the request is still sent, just without a session field.
        ApiService.getInstance().logout(session == null ? null : session.getToken())
                .subscribe(new JsonSubscriber() {
                    @Override
                    protected void onSuccess(JSONObject json) {
                        // The session is dropped only once the server agrees; on failure it stays
                        // in memory and in storage.
                        TokenManager.setCurrentAccessToken(TokenType.GUMP_SESSION, null);
                        listener.onActionSucceeded(ACTION_LOGOUT, json);
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        listener.onError(ACTION_LOGOUT, message);
                    }
                });
    }
}
