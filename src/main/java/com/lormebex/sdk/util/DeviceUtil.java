/*
 * Reads the network operator's name through the application context held by GumpSDK.
 */
package com.lormebex.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lormebex.sdk.GumpSDK;

public class DeviceUtil {

    /**
     * The name of the mobile network operator, or "" when there is none.
     */
    public static String getOperator() {
        // A missing telephony service yields an empty name rather than null.
        TelephonyManager tm = (TelephonyManager) GumpSDK.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
