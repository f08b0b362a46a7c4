/*
 * Lists the apps whose offline data packets can be downloaded, one row per app with a check box
 * labelled with the app's name. getSelectedList gives the apps whose boxes are checked, in the
 * order they were checked; a new adapter starts with none checked.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.dalteto.mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineAppAdapter extends BaseRecyclerAdapter<DownloadOfflineAppDataInfo> {

    private List<DownloadOfflineAppDataInfo> selectedList = new ArrayList<>();

    public OfflineAppAdapter(Context context, List<DownloadOfflineAppDataInfo> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_offline_app;
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, DownloadOfflineAppDataInfo item, int position) {
        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_offline_app_select);
        // The old listener is dropped first, so restoring the box of a reused row changes no selection.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(item.appName);
        checkBox.setChecked(selectedList.contains(item));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedList.add(item);
            } else {
                selectedList.remove(item);
            }
        });
    }

    public List<DownloadOfflineAppDataInfo> getSelectedList() {
        return selectedList;
    }
}
