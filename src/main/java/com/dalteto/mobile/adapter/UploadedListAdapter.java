/*
 * Shows uploaded files as a mixed list of title rows and content rows, where each element is the
 * fragment's UploadedData wrapping an UploadCompleteTaskInfo. The view type chosen per element
 * picks the layout. Every row is bound with the file's name, size and date, and only title rows
 * show a check box, whose state is written back to the element's isCheck flag.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dalteto.mobile.activity.center.UploadedListFragment;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.List;

public class UploadedListAdapter extends BaseRecyclerAdapter {

    public UploadedListAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        // A title element yields type 0 and any other element type 1; a negative position falls
        // through to the base class.
        if (position >= 0) {
            if (((UploadedListFragment.UploadedData) this.data.get(position)).isTitle) {
                return 0;
            } else {
                return 1;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // View type 0 is a title row, anything else a content row
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_uploaded, parent, false);

        }

        // Both types share the UploadHolder class; only the inflated layout differs.
        return new UploadHolder(parent.getContext(), itemView);
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, Object item, int position) {
        bindUploadedData(holder, (UploadedListFragment.UploadedData) item, position);
    }

    protected void bindUploadedData(BaseRecyclerViewHolder holder, UploadedListFragment.UploadedData data, int position) {
        // Not recyclable, so each row keeps its own check box and listener.
        holder.setIsRecyclable(false);
        UploadCompleteTaskInfo item = data.info;

        holder.setText(R.id.tv_uploaded_file_name, item.title);

        // Size is formatted with FileUtils.formatFileSize; the date is shown as stored.
        holder.setText(R.id.tv_uploaded_file_size, FileUtils.formatFileSize(item.fileSize));

        holder.setText(R.id.tv_uploaded_file_date, item.UploadDate);

        CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_uploaded_select);

        // Content rows hide the check box, while title rows show it.
        if (!data.isTitle) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }

        checkBox.setChecked(data.isCheck);

        // The position tag lets the listener write the flag into this row's list element, so the
        // choice survives a rebind.
        checkBox.setTag(position);

        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {

            int pos = (int) compoundButton.getTag();

            if (isChecked) {
                ((UploadedListFragment.UploadedData) this.data.get(pos)).isCheck = true;
            } else {
                ((UploadedListFragment.UploadedData) this.data.get(pos)).isCheck = false;
            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_uploaded;
    }

    public class UploadHolder extends BaseRecyclerViewHolder {
        protected UploadHolder(Context context, View root) {
            super(context, root);
        }
    }
}
