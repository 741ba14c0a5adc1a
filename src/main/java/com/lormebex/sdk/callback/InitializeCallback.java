/*
 * Callback that receives the result code when SDK initialization ends.
 */
package com.lormebex.sdk.callback;

public interface InitializeCallback {
    void initComplete(int code);
}
