/*
 * Gates every log call: each method passes to android.util.Log only when logLevel is at least
 * LEVEL_DEBUG.
 */
package com.lormebex.sdk.util;

import android.util.Log;

/**
 * The SDK's log; it writes only while logLevel is LEVEL_DEBUG.
 */
public class Logger {

    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_DEBUG = 1;

    /**
     * Starts at LEVEL_NONE, so nothing is logged until it is raised; AdapterTest raises it through
     * SDKSettings.enableDebugLogging.
     */
    public static int logLevel = LEVEL_NONE;

    public static void log(String tag, String msg) {
        if (logLevel >= LEVEL_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (logLevel >= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel >= LEVEL_DEBUG) {
            Log.e(tag, msg);
        }
    }
}
