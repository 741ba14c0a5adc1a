/*
 * Keeps one access token per TokenType in a static map and mirrors every change into
 * GumpPreference, keyed by the type's name. restore reloads all types at start. AccessToken saves
 * itself as user id, expiry and token on three lines.
 */
package com.lormebex.sdk.passport;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;

import java.util.EnumMap;
import java.util.Map;

/**
 * The current Gump session and provider tokens; each one set is stored for the next start.
 */
public class TokenManager {

    public enum TokenType {
        GUMP_SESSION, GOOGLE_TOKEN, FB_TOKEN
    }

    /**
     * A missing entry and an entry set to null both read as no token.
     */
    private static final Map<TokenType, AccessToken> tokens = new EnumMap<>(TokenType.class);

    public static AccessToken getCurrentAccessToken(TokenType type) {
        return tokens.get(type);
    }

    /**
     * Keeps the token, or drops it when null.
     */
    public static void setCurrentAccessToken(TokenType type, AccessToken token) {
        tokens.put(type, token);
        // GumpSDK.getApplicationContext() must be ready here; a null token is written as null,
        // which removes the stored key.
        GumpPreference.getInstance(GumpSDK.getApplicationContext())
                .setToken(type.name(), token == null ? null : token.toString());
    }

    static void restore(GumpPreference prefs) {
        for (TokenType type : TokenType.values()) {
            // Every type is overwritten, so a token that exists only in memory is replaced by what
            // storage holds.
            tokens.put(type, AccessToken.parse(prefs.getToken(type.name())));
        }
    }

    public static class AccessToken {

        private final String token;
        private final String userId;
        private final long expiresAt;

        public AccessToken(String token, String userId, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isExpired() {
            // expiresAt is compared with the current time in milliseconds, so a value of 0 always
            // counts as expired.
            return System.currentTimeMillis() >= expiresAt;
        }

        @Override
        public String toString() {
            // Example: user "u1", expiry 5000 and token "t" give "u1\n5000\nt"; the token comes
            // last, so parse's limit of 3 keeps any newline inside it.
            return userId + "\n" + expiresAt + "\n" + token;
        }

        static AccessToken parse(String stored) {
            if (stored == null) {
                return null;
            }
            String[] parts = stored.split("\n", 3);
            // The stored order is user id, expiry, token, which differs from the constructor's
            // order of token, user id, expiry.
            return new AccessToken(parts[2], parts[0], Long.parseLong(parts[1]));
        }
    }
}
