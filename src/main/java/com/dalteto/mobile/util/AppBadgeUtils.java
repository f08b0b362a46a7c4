/*
 * Shows a number on the app's launcher icon, through the badge broadcast that launchers
 * supporting icon badges listen to (0 clears it).
 */
package com.dalteto.mobile.util;

import android.content.Context;
import android.content.Intent;

public class AppBadgeUtils {

    public void setBadgeCount(int count, Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch == null ? "" : launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
