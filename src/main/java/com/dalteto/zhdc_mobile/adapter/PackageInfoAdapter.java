/*
 * Shows AppMenuInfo entries as rows in item_package_info, each giving the app name and its
 * PackageOldVersion string.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class PackageInfoAdapter extends BaseRecyclerAdapter<AppMenuInfo> {
    public PackageInfoAdapter(Context c, List<AppMenuInfo> data) {
        super(c, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_package_info;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, AppMenuInfo item, int position) {
        // Both texts are taken straight from the item's public fields, with no formatting or null
        // handling here.
        holder.setText(R.id.tv_package_name, item.appName);
        holder.setText(R.id.tv_package_version, item.PackageOldVersion);

    }

}
