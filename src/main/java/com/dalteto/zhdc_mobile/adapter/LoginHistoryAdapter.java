/*
 * Lists saved login names, each with a close icon that deletes the entry from the login history
 * table and from the in-memory list.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.database.LoginHistoryTableOperation;
import com.dalteto.zhdc_mobile.entity.LoginHistoryModel;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class LoginHistoryAdapter extends BaseRecyclerAdapter<LoginHistoryModel> {

    private LoginHistoryTableOperation historyStore;

    public LoginHistoryAdapter(Context context, List<LoginHistoryModel> listData) {
        super(context, listData);
        historyStore = new LoginHistoryTableOperation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_login_history;
    }

    @Override
    protected void bindData(BaseRecyclerViewHolder holder, LoginHistoryModel data, int position) {
        holder.setText(R.id.tv_history_login_name, data.loginName);
        ImageView imgView = holder.getView(R.id.img_history_close);
        // The position is stored as a tag at bind time. After a removal, notifyDataSetChanged
        // rebinds every row, so the remaining tags are reset to their new positions.
        imgView.setTag(position);
        imgView.setOnClickListener(v -> {
            int pos = (Integer)v.getTag();
            // The database row is deleted by login name before the list entry is removed, because
            // the name is read from that entry.
            historyStore.deleteLoginHistory(dataList.get(pos).loginName);
            // 移除登录历史记录
            dataList.remove(pos);
            // 刷新列表数据
            notifyDataSetChanged();
        });
    }
}
