/*
 * Thin wrappers over the SDK's private common_sdk preferences file; each call looks the file up
 * through AppContext, so AppContext.init must have run.
 */
package com.mellador.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {

    private static SharedPreferences sp() {
        return AppContext.getContext().getSharedPreferences("common_sdk", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
