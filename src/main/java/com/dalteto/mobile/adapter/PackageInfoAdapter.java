/*
 * Binds each app menu entry to a row that shows its app name and its PackageOldVersion field as
 * the version text.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;

import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class PackageInfoAdapter extends BaseRecyclerAdapter<AppMenuInfo> {
    public PackageInfoAdapter(Context context, List<AppMenuInfo> data) {
        super(context, data);
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, AppMenuInfo item, int position) {

        // Both fields go straight into their text views with no formatting or null handling here.
        holder.setText(R.id.tv_package_name, item.appName);
        holder.setText(R.id.tv_package_version, item.PackageOldVersion);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_package_info;
    }
}
