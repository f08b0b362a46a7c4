/*
 * Lists each app's cached data with its name, size and an optional checkbox, collecting checked
 * items into selectedModels. setEditable and setAllChecked only change flags read while binding,
 * so the list must be rebound before they take effect. In edit mode each checkbox carries its
 * model as a tag. Its listener adds or removes that model, keeping selectedModels free of
 * duplicates.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalteto.mobile.entity.ClearCacheListModel;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存清理适配器
 */
public class ClearCacheAdapter extends BaseRecyclerAdapter<ClearCacheListModel> {

    private boolean editable = false;
    /**
     * Holds whichever checkbox was bound last; each bind overwrites it.
     */
    private CheckBox selectCheckBox;
    private boolean allChecked = false;
    private List<ClearCacheListModel> selectedModels = new ArrayList<>();

    public ClearCacheAdapter(Context context, List<ClearCacheListModel> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_clear_data;
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, ClearCacheListModel clearCacheListModel, int position) {
        selectCheckBox = (CheckBox) baseRecyclerViewHolder.getView(R.id.cb_clear_cache_select);
        selectCheckBox.setOnCheckedChangeListener(null);
        selectCheckBox.setTag(clearCacheListModel);
        // Forces the item into the selection when select-all is set; the box mirrors selectedModels.
        if (allChecked && !selectedModels.contains(clearCacheListModel)) {
            selectedModels.add(clearCacheListModel);
        }
        selectCheckBox.setChecked(selectedModels.contains(clearCacheListModel));
        if (editable) {
            selectCheckBox.setVisibility(View.VISIBLE);
            selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The model comes from the tag rather than the bound parameter, so the
                    // listener follows whatever item the box was last bound to.
                    ClearCacheListModel model = (ClearCacheListModel) compoundButton.getTag();
                    if (isChecked) {
                        // Duplicates are checked with contains, which relies on the model's
                        // equals.
                        if (!selectedModels.contains(model)) {
                            selectedModels.add(model);
                        }
                    } else {
                        if (selectedModels.contains(model)) {
                            selectedModels.remove(model);
                        }
                    }
                }
            });
        } else {
            // Outside edit mode the checkbox is hidden and this bind attaches no listener.
            selectCheckBox.setVisibility(View.GONE);
        }
        baseRecyclerViewHolder.setText(R.id.tv_clear_cache_data_name, clearCacheListModel.appName);
        baseRecyclerViewHolder.setText(R.id.tv_clear_cache_data_size, clearCacheListModel.dataSize);
    }

    /**
     * Returns the live list that the checkbox listeners change, not a copy.
     */
    public List<ClearCacheListModel> getSelectedModels() {
        return selectedModels;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }
}
