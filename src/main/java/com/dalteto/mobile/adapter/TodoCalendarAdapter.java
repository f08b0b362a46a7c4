/*
 * Shows a list of plain strings, each bound as the title text of a to-do row.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;

import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class TodoCalendarAdapter extends BaseRecyclerAdapter<String> {
    public TodoCalendarAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, String item, int position) {
        // The string itself is the title; no other view in the row is bound.
        holder.setText(R.id.tv_new_content_title, item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_todo;
    }
}
