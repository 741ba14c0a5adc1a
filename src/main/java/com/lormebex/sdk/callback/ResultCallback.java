/*
 * Callback for a single boolean result.
 */
package com.lormebex.sdk.callback;

public interface ResultCallback {
    void onResult(boolean result);
}
