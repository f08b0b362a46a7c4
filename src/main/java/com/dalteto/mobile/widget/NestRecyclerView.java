/*
 * Measures the list with an unlimited height so it lays out all of its content, while the width
 * spec passes through unchanged and an outer container does the scrolling.
 */
package com.dalteto.mobile.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 禁用嵌套滚动，并以不限高度测量，使列表在滚动容器中完整展开。
 */
public class NestRecyclerView extends RecyclerView {

    public NestRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
