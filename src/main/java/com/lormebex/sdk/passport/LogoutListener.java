/*
 * Callback that learns whether an account action, identified by its action number, succeeded or
 * failed.
 */
package com.lormebex.sdk.passport;

public interface LogoutListener {
    void onError(int action, String message);

    void onActionSucceeded(int action, Object response);
}
