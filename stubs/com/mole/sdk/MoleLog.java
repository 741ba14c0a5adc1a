package com.mole.sdk;

import android.util.Log;

/**
 * Stand-in for the host bridge framework's log.
 */
public class MoleLog {
    public static boolean showLog = false;

    public static void i(String msg) {
        if (showLog) {
            Log.i("Mole", msg);
        }
    }

    public static void e(String msg) {
        Log.e("Mole", msg);
    }
}
