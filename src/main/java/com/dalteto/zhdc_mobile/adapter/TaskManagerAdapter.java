/*
 * Binds TaskManagerListData rows showing an app icon, the app name and its uploading count. The
 * icon comes from a bundled mipmap named icon_ plus the app id. If there is none, it falls back to
 * a PNG named after the app id in the MenuIcon folder under the data path, and it is cleared when
 * neither exists.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.entity.TaskManagerListData;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.io.File;
import java.util.List;

public class TaskManagerAdapter extends BaseRecyclerAdapter<TaskManagerListData> {

    public TaskManagerAdapter(Context c, List<TaskManagerListData> data) {
        super(c, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_task_manager;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, TaskManagerListData item, int position) {
        Resources resources = context.getResources();
        String pkName = context.getPackageName();
        // getIdentifier returns 0 when no resource has this name; for app id 12 the lookup is
        // mipmap icon_12.
        int resId = resources.getIdentifier("icon_"+item.getAppid() , "mipmap", pkName);
        if (resId != -1 && resId != 0) {
            holder.setImageResource(R.id.iv_task_list_icon,resId);
        } else {
            File imgFile = new File(FileUtils.getDataPath()+"MenuIcon/" + item.getAppid() + ".png");
            if (FileUtils.isFileExist(imgFile)) {
                Drawable d = Drawable.createFromPath(imgFile.getAbsolutePath());
                holder.setImageDrawable(R.id.iv_task_list_icon, d);
            } else {
                // Cleared explicitly so a reused row does not keep the previous item's icon.
                holder.setImageDrawable(R.id.iv_task_list_icon, null);
            }
        }
        holder.setText(R.id.tv_task_name, item.getAppName());
        // Appending an empty string turns the numeric count into text for setText.
        holder.setText(R.id.tv_item_task_manager_count, item.getUploadingCount()+"");
    }
}
