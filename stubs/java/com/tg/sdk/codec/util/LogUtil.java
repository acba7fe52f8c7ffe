/*
 * Stand-in for the vendor MP4 codec's logger (com.tg.sdk.codec.util.LogUtil): writes to the Android log.
 */
package com.tg.sdk.codec.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "TGCodec";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
