/*
 * Contract for a pay channel that starts a payment from the pay info bundle.
 */
package com.lormebex.sdk.pay;

import android.os.Bundle;

public interface ISamsungPay {
    void startPay(Bundle payInfo);
}
