package com.mellador.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the stored birth date of a verified user, and reads it back for the age checks.
 */
public class CodeUtils {

    /**
     * NO_WRAP keeps the output on one line; decode must use the same flag.
     */
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
