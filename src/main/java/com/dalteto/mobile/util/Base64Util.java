/*
 * Base64 text of raw bytes (no line breaks), used to store the user data returned at login.
 */
package com.dalteto.mobile.util;

import android.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
