/*
 * Displays a plain list of strings, one per row in the item_todo layout, each written into the
 * title text view.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class TodoCalendarAdapter extends BaseRecyclerAdapter<String> {

    public TodoCalendarAdapter(Context c, List<String> data) {
        super(c, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_todo;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, String item, int position) {
        // The string is shown as is, and the position is not used.
        holder.setText(R.id.tv_new_content_title, item);
    }
}
