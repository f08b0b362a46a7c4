/*
 * Holder for one row of a BaseRecyclerAdapter. It looks views up by id inside the row once and
 * keeps them, and offers setters keyed by view id so adapters can bind a row in one line per view.
 * rootView is the row itself.
 */
package com.dalteto.mobile.widget.xrecyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    private SparseArray<View> views = new SparseArray<>();

    /**
     * The context is taken so subclasses are built the same way as the adapter builds this class;
     * the row needs none of its own.
     */
    public BaseRecyclerViewHolder(Context context, View root) {
        super(root);
        this.rootView = root;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
    }

    /**
     * Hidden views are GONE, so they take no space in the row.
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
    }

    public void setTag(int viewId, int key, Object tag) {
        getView(viewId).setTag(key, tag);
    }
}
