/*
 * Binds project menu entries into the same item layout the application menu uses, showing each
 * entry's name and icon. The icon is a non-empty MenuIcon/<menuId>.png file under the app's root
 * path when one exists. Otherwise it is a mipmap named icon_<menuId>, and failing that the default
 * app icon. The only constructor passes null for both context and list to the base adapter.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.graphics.drawable.Drawable;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.entity.ProjectDataInfo;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.io.File;

/**
 * 常用功能适配器
 *
 *
 */
public class CommonFunctionAdapter extends BaseRecyclerAdapter<ProjectDataInfo> {
    protected CommonFunctionAdapter(){
        super(null, null);
    }
    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_application_menu;
    }

    @Override
    protected void bindData(BaseRecyclerViewHolder holder, ProjectDataInfo data, int position) {
        holder.setText(R.id.tv_app_name,data.menuName);
        String id = data.menuId;
        File iconFile = new File(FileUtils.getRootPath() + "MenuIcon/" + id + ".png");
        // A file that exists but has zero length is treated like a missing one.
        if(FileUtils.isFileExists(iconFile)
                && FileUtils.getFileSize(iconFile) > 0) {
            // 如果菜单icon有图片，使用本地图片
            Drawable drawable = Drawable.createFromPath(FileUtils.getRootPath() + "MenuIcon/" + id + ".png");
            holder.setImageDrawable(R.id.iv_app_image,drawable);
        }else {
            // 如果菜单icon无图片，使用默认的图片
            int resId = context.getResources().getIdentifier("icon_" + id, "mipmap", context.getPackageName());
            // A zero result from getIdentifier means no bundled icon is named after this menu id.
            if(resId != 0) {
                holder.setImageResource(R.id.iv_app_image,resId);
            } else {
                holder.setImageResource(R.id.iv_app_image,R.mipmap.default_app_icon);
            }
        }
    }
}
