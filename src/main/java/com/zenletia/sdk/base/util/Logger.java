/*
 * The flags are static, so setEnabled and setMode change the output of every Logger instance at
 * once.
 */
package com.zenletia.sdk.base.util;

import android.util.Log;

/**
 * Writes to Logcat under the tag "ZenletiaSdk". Mode 1 writes info and errors, any other mode
 * errors only; nothing is written while disabled.
 */
public class Logger {

    public static final String TAG = "ZenletiaSdk";

    private static boolean enabled = true;
    private static int mode = 1;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void setMode(int mode) {
        Logger.mode = mode;
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void info(String msg, Throwable throwable) {
        // The defaults are enabled and mode 1, so info lines are written until a caller changes
        // either flag.
        if (enabled && mode == 1) {
            Log.i(TAG, msg, throwable);
        }
    }

    public void error(String msg) {
        error(msg, null);
    }

    public void error(String msg, Throwable throwable) {
        if (enabled) {
            Log.e(TAG, msg, throwable);
        }
    }
}
