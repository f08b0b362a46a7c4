/*
 * One tab of BottomNavigationView: its title, its colour (the inactive title colour, or the bar's
 * background while it is selected on a coloured bar), its icon and selected icon (as drawable
 * resources or as drawables), its badge count (a count of "0" or an empty one shows no badge) and
 * whether the badge is shown as a plain dot instead of the count.
 */
package com.dalteto.mobile.widget.bottomNavigation;

import android.graphics.drawable.Drawable;

public class BottomNavigationItem {

    final String title;
    final int color;
    final int iconRes;
    final int activeIconRes;
    final Drawable icon;
    final Drawable activeIcon;
    final String badge;
    final boolean badgeAsDot;

    public BottomNavigationItem(String title, int color, int iconRes, String badge, int activeIconRes, boolean badgeAsDot) {
        this(title, color, iconRes, null, badge, activeIconRes, null, badgeAsDot);
    }

    public BottomNavigationItem(String title, int color, Drawable icon, String badge, Drawable activeIcon, boolean badgeAsDot) {
        this(title, color, 0, icon, badge, 0, activeIcon, badgeAsDot);
    }

    private BottomNavigationItem(String title, int color, int iconRes, Drawable icon, String badge, int activeIconRes,
                                 Drawable activeIcon, boolean badgeAsDot) {
        this.title = title;
        this.color = color;
        this.iconRes = iconRes;
        this.icon = icon;
        this.badge = badge;
        this.activeIconRes = activeIconRes;
        this.activeIcon = activeIcon;
        this.badgeAsDot = badgeAsDot;
    }
}
