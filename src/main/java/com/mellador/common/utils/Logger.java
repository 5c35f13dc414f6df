/*
 * Debug logging to Logcat behind one static switch that starts on.
 */
package com.mellador.common.utils;

import android.util.Log;

public class Logger {

    private static boolean logEnabled = true;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }
}
