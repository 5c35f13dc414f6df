package com.mellador.common.utils;

import java.text.SimpleDateFormat;

public class TimeUtils {

    private static Long offset;

    /**
     * Called with the backend's clock (a response's Date header) at each config load.
     */
    public static void setServerTime(long serverMillis) {
        // Example: the server sends 10:02:00 while the device reads 10:00:00, giving +120000 ms,
        // so device 11:00 reads as 11:02.
        offset = serverMillis - System.currentTimeMillis();
    }

    /**
     * The backend's clock now as "yyyy-MM-dd HH:mm:ss", or "" before any config load.
     */
    public static String getServerTime() {
        if (offset == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() + offset);
    }
}
