/*
 * Wraps the private "gump_sdk" SharedPreferences file; each getter or setter reads or writes one
 * key, and tokens sit under "token_" plus the token's name.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored state: app id, last login type, account type and tokens.
 */
public class GumpPreference {

    /**
     * Instances for the same context share this preferences object, so a new instance from
     * getInstance sees earlier writes.
     */
    private final SharedPreferences prefs;

    private GumpPreference(Context context) {
        prefs = context.getSharedPreferences("gump_sdk", Context.MODE_PRIVATE);
    }

    public static GumpPreference getInstance(Context context) {
        return new GumpPreference(context);
    }

    public void setAppId(String appId) {
        prefs.edit().putString("app_id", appId).apply();
    }

    public int getLastLoginType() {
        // -1 means that no login type has been stored yet.
        return prefs.getInt("last_login_type", -1);
    }

    public void setLastLoginType(int type) {
        prefs.edit().putInt("last_login_type", type).apply();
    }

    public int getAccountType() {
        return prefs.getInt("account_type", 0);
    }

    public void setAccountType(int type) {
        prefs.edit().putInt("account_type", type).apply();
    }

    public String getToken(String name) {
        // Null when no token of this name is stored; TokenManager.restore then keeps no token for
        // that type.
        return prefs.getString("token_" + name, null);
    }

    public void setToken(String name, String token) {
        // apply() writes in the background; a null token, which TokenManager passes when it drops
        // one, removes the key.
        prefs.edit().putString("token_" + name, token).apply();
    }
}
