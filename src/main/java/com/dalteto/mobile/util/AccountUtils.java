/*
 * Small account and time helpers: the current time as text for photo watermarks and for the
 * upload date of finished upload tasks, "now" in a caller's pattern, and whether a login name is
 * the super user.
 */
package com.dalteto.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AccountUtils {

    private static final String SUPER_USER = "admin";

    private AccountUtils() {
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * The current time as drawn on photo watermarks, e.g. 2024-01-31 08:05.
     */
    public static String getCurrentTime() {
        return formatNow("yyyy-MM-dd HH:mm");
    }

    /**
     * The date stored with a finished upload task, e.g. 2024-01-31 08:05:09.
     */
    public static String getUploadDate() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * True for the super user's login name (any case).
     */
    public static boolean isSuperUser(String userName) {
        return SUPER_USER.equalsIgnoreCase(userName);
    }
}
