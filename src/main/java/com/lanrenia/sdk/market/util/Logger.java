/*
 * Thin wrappers over android.util.Log, all under the MixSDK tag; log writes at verbose level, one
 * below debug.
 */
package com.lanrenia.sdk.market.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "MixSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
