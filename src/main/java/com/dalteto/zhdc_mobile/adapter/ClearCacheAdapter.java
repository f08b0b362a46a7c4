/*
 * Shows cached app data rows with their size and, in selection mode, a checkbox on each row whose
 * state is kept in selectedItems. Callers set setSelectable and setSelectAll and then rebind.
 * bindData restores each checkbox from selectedItems and, under select-all, adds rows to it as
 * they are bound. The checkbox listener adds or removes the row's model when the user taps it.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.entity.ClearCacheListModel;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理缓存适配器
 *
 *
 */
public class ClearCacheAdapter extends BaseRecyclerAdapter<ClearCacheListModel> {

    /**
     * Holds only the checkbox of the row bound most recently.
     */
    private CheckBox checkBox;
    private boolean selectable = false;
    private boolean selectAll = false;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Selection survives view recycling because it is kept by model, not by view; contains and
     * remove depend on the model's equals.
     */
    private List<ClearCacheListModel> selectedItems = new ArrayList<>();

    public List<ClearCacheListModel> getSelectedItems() {
        return selectedItems;
    }

    public ClearCacheAdapter(Context context, List<ClearCacheListModel> listData) {
        super(context, listData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_clear_data;
    }

    @Override
    protected void bindData(BaseRecyclerViewHolder holder, ClearCacheListModel data, int position) {

        checkBox = holder.getView(R.id.cb_clear_cache_select);
        // The listener is detached before setChecked, so restoring a recycled checkbox does not
        // fire the previous row's listener and change selectedItems.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setTag(data);
        checkBox.setChecked(selectedItems.contains(data));
        if (selectAll) {
            checkBox.setChecked(true);
            // Under select-all, a row joins selectedItems only when selection mode is on, only
            // once, and only when it is actually bound, so rows never scrolled into view are not
            // added.
            if (selectable && !selectedItems.contains(data)) {
                selectedItems.add(data);
            }
        }
        if (selectable) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The model comes from the tag set at bind time, so the listener acts on the
                    // row currently shown in this view.
                    ClearCacheListModel model = (ClearCacheListModel) buttonView.getTag();
                    if (isChecked) {
                        if (!selectedItems.contains(model)) {
                            selectedItems.add(model);
                        }
                    } else {
                        if (selectedItems.contains(model)) {
                            selectedItems.remove(model);
                        }
                    }
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        holder.setText(R.id.tv_clear_cache_data_name, data.appName);
        holder.setText(R.id.tv_clear_cache_data_size, data.dataSize);
    }
}
