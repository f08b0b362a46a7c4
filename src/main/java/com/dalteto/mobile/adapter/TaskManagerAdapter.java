/*
 * Shows each task-manager entry with an app icon, its app name and the count of its uploads in
 * progress.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.entity.TaskManagerListData;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;
import java.util.List;

public class TaskManagerAdapter extends BaseRecyclerAdapter<TaskManagerListData> {

    public TaskManagerAdapter(Context context, List<TaskManagerListData> data) {
        super(context, data);
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, TaskManagerListData item, int position) {

        // Looks for a bundled mipmap named icon_ plus the app id, e.g. icon_X for app id X;
        // getIdentifier returns 0 when no such resource exists.
        int iconRes = context.getResources().getIdentifier("icon_" + item.getAppid(), "mipmap", context.getPackageName());
        if(iconRes == 0 || iconRes == -1){
            // Falls back to MenuIcon/X.png under the app directory; when that file is also
            // missing, the default app icon is shown.
            File imagePdtLogo = new File(FileUtils.getRootPath() + "MenuIcon/" + item.getAppid() + ".png");
            if (FileUtils.isFileExists(imagePdtLogo)) {
                holder.setImageDrawable(R.id.iv_task_list_icon, Drawable.createFromPath(imagePdtLogo.getAbsolutePath()));
            } else {
                holder.setImageResource(R.id.iv_task_list_icon, R.mipmap.default_app_icon);
            }
        }else{
            holder.setImageResource(R.id.iv_task_list_icon, iconRes);
        }

        holder.setText(R.id.tv_task_name ,item.getAppName());
        // The count is converted to text by appending an empty string.
        holder.setText(R.id.tv_item_task_manager_count,item.getUploadingCount()+"");
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.item_task_manager;
    }
}
