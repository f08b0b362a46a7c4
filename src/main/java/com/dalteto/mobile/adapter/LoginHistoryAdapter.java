/*
 * Shows past login names, each with a close image that deletes that entry. A delete removes the
 * name from LoginHistoryStore and from the adapter's list, then rebinds every row.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dalteto.mobile.dao.LoginHistoryStore;
import com.dalteto.mobile.entity.LoginHistoryModel;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class LoginHistoryAdapter extends BaseRecyclerAdapter<LoginHistoryModel> {

    private LoginHistoryStore historyStore = new LoginHistoryStore();

    public LoginHistoryAdapter(Context context, List<LoginHistoryModel> data) {
        super(context, data);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.item_login_history;
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, LoginHistoryModel loginHistoryModel, int position) {
        baseRecyclerViewHolder.setText(R.id.tv_history_login_name, loginHistoryModel.loginName);
        ImageView imageView = (ImageView) baseRecyclerViewHolder.getView(R.id.img_history_close);

        // Position is stored at bind time; the full rebind after a delete retags rows, e.g.
        // removing index 1 of 3 moves the old index 2 to index 1.
        imageView.setTag(position);
        imageView.setOnClickListener(view -> {
            int index = (int) view.getTag();
            // The store is cleared by name before the list entry is removed, while
            // data.get(index) still refers to that entry.
            historyStore.remove(data.get(index).loginName);
            data.remove(index);
            notifyDataSetChanged();
        });
    }

}
