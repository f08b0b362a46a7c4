/*
 * Tab bar of the home screen: one equal-width tab per added item, each an icon over an optional
 * title with a badge in its corner. A tapped tab becomes the selected one and its index goes to the
 * listener. The selected tab shows its selected icon; its title takes the active colour, or on a
 * coloured bar the bar takes the item's colour and the titles are white.
 */
package com.dalteto.mobile.widget.bottomNavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout {

    /**
     * Tab i is both item i and child view i, which bindTab relies on, so the layout must hold no
     * views other than the tabs.
     */
    private final List<BottomNavigationItem> items = new ArrayList<>();
    private boolean withText = true;
    private boolean coloredBackground = true;
    private int activeColor = Color.BLACK;
    /**
     * -1 means no tab is selected, so every tab shows its plain icon until selectTab runs.
     */
    private int selectedIndex = -1;
    private OnBottomNavigationItemClickListener listener;

    public interface OnBottomNavigationItemClickListener {
        void onNavigationItemClick(int index);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * This and the other style setters do not rebind. They take effect on tabs bound afterwards by
     * addTab, updateTab or selectTab.
     */
    public void setWithText(boolean withText) {
        this.withText = withText;
    }

    public void setColoredBackground(boolean coloredBackground) {
        this.coloredBackground = coloredBackground;
    }

    public void setItemActiveColorWithoutColoredBackground(int color) {
        activeColor = color;
    }

    public void setOnBottomNavigationItemClickListener(OnBottomNavigationItemClickListener listener) {
        this.listener = listener;
    }

    public void addTab(BottomNavigationItem item) {
        // The index is captured for the click lambda, so a tab's click always reports the position
        // it was added at.
        int index = items.size();
        items.add(item);
        View tab = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_navigation, this, false);
        tab.setOnClickListener(view -> {
            selectTab(index);
            if (listener != null) {
                listener.onNavigationItemClick(index);
            }
        });
        addView(tab);
        bindTab(index);
    }

    public void updateTab(BottomNavigationItem item, int index) {
        // The index must already exist, since List.set throws otherwise. The item's new icons,
        // title and badge show at once.
        items.set(index, item);
        bindTab(index);
    }

    public void selectTab(int index) {
        selectedIndex = index;
        if (coloredBackground) {
            setBackgroundColor(items.get(index).color);
        }
        // Every tab is rebound so that the previously selected tab returns to its plain icon and
        // colour.
        for (int i = 0; i < items.size(); i++) {
            bindTab(i);
        }
    }

    private void bindTab(int index) {
        BottomNavigationItem item = items.get(index);
        View tab = getChildAt(index);
        boolean active = index == selectedIndex;

        ImageView icon = tab.findViewById(R.id.bottom_navigation_icon);
        Drawable drawable = active ? item.activeIcon : item.icon;
        // An item built with drawables uses them. One built with resource ids has null drawables
        // and falls back to the ids.
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            icon.setImageResource(active ? item.activeIconRes : item.iconRes);
        }

        TextView title = tab.findViewById(R.id.bottom_navigation_title);
        title.setText(item.title);
        title.setVisibility(withText ? VISIBLE : GONE);
        if (coloredBackground) {
            // On a coloured bar inactive titles are translucent white. Without one, inactive
            // titles take the item's own colour and the active title takes activeColor.
            title.setTextColor(active ? Color.WHITE : Color.argb(0xB3, 0xFF, 0xFF, 0xFF));
        } else {
            title.setTextColor(active ? activeColor : item.color);
        }

        TextView badge = tab.findViewById(R.id.bottom_navigation_badge);
        // A badge of "0", null or empty is hidden. With badgeAsDot a badge such as "5" stays
        // visible but shows no text.
        badge.setVisibility(TextUtils.isEmpty(item.badge) || "0".equals(item.badge) ? GONE : VISIBLE);
        badge.setText(item.badgeAsDot ? "" : item.badge);
    }
}
