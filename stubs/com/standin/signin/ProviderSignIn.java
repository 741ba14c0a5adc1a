package com.standin.signin;

import android.content.Context;
import android.provider.Settings;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Facebook, Google and LINE sign-in services: signs the device's user in to the
 * named provider with a token that expires in an hour, and signs out.
 */
public final class ProviderSignIn {
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String LINE = "line";
    private static final Map<String, Account> signedIn = new ConcurrentHashMap<>();

    public static final class Account {
        public final String userId;
        public final String token;
        public final long expiresAt;

        Account(String userId, String token, long expiresAt) {
            this.userId = userId;
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Signs in at once, with no screen, network or real user account, unlike the real Facebook,
     * Google and LINE sign-in, which show the provider's own login screen.
     */
    public static Account signIn(Context context, String provider) {
        Account account = signedIn.get(provider);
        if (account == null || account.expiresAt <= System.currentTimeMillis()) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            account = new Account(provider + "-" + device, UUID.randomUUID().toString(),
                    System.currentTimeMillis() + 3600_000L);
            signedIn.put(provider, account);
        }
        return account;
    }

    public static void signOut(Context context, String provider) {
        signedIn.remove(provider);
    }
}
