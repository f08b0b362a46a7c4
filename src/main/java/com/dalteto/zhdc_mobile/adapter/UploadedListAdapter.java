/*
 * Shows completed uploads as rows of UploadedListFragment.UploadedData, mixing title rows and
 * content rows that use two layouts. getItemViewType maps each item's isTitle flag to a view type,
 * and createHolder inflates the matching layout. convert fills in the name, size and date, with a
 * checkbox shown only on title rows. Checkbox changes are written back into the isCheck flag of
 * the item in dataList.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.activity.center.UploadedListFragment;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class UploadedListAdapter extends BaseRecyclerAdapter {

    public UploadedListAdapter(Context c, List data) {
        super(c, data);
    }

    @Override
    public int getItemViewType(int position) {
        // Negative positions go to the base implementation; otherwise title rows are type 0 and
        // content rows type 1.
        if(position < 0) {
            return super.getItemViewType(position);
        } else {
            return ((UploadedListFragment.UploadedData)dataList.get(position)).isTitle ? 0:1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routes RecyclerView's holder creation through createHolder, so each view type gets its
        // own layout.
        return createHolder(parent, viewType);
    }

    @Override
    public BaseRecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        // Type 0 (title) uses getLayoutId, which is item_uploaded; any other type uses
        // item_content_uploaded.
        View view = viewType == 0 ?
                LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_uploaded, parent, false);
        return new UploadHolder(parent.getContext(), view);
    }

    public class UploadHolder extends BaseRecyclerViewHolder {

        protected UploadHolder(Context c, View itemView) {
            super(c, itemView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_uploaded;
    }


    @Override
    protected void convert(BaseRecyclerViewHolder holder, Object data, int position) {
        UploadedListFragment.UploadedData item = (UploadedListFragment.UploadedData)data;
        bindUploadedData(holder, item, position);
    }



    protected void bindUploadedData(BaseRecyclerViewHolder holder, UploadedListFragment.UploadedData data, final int position) {
        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // position while the flag is false.
        holder.setIsRecyclable(false);

        final UploadCompleteTaskInfo info = data.info;
        holder.setText(R.id.tv_uploaded_file_name, info.title);
        holder.setText(R.id.tv_uploaded_file_size, FileUtils.formatSize(info.fileSize));
        holder.setText(R.id.tv_uploaded_file_date, info.UploadDate);

        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_uploaded_select);
        if (!data.isTitle) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }

        // The saved isCheck state is restored before the listener is attached. The row position
        // sits in the checkbox tag so the listener can find its item when toggled; ticking row 3,
        // for example, sets dataList.get(3).isCheck to true.
        checkBox.setChecked(data.isCheck);
        checkBox.setTag(position);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int position1 = (int) buttonView.getTag();
            if (isChecked) {
                ((UploadedListFragment.UploadedData)dataList.get(position1)).isCheck = true;
            } else {
                ((UploadedListFragment.UploadedData)dataList.get(position1)).isCheck = false;
            }
        });
    }



}
