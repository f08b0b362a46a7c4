/*
 * Binds ProjectDataInfo menu entries to the application menu cell, showing menuName and an icon.
 * The icon is the cached MenuIcon PNG for menuId when it exists and is non-empty, else the mipmap
 * icon_ plus menuId, else the default icon. context is used to resolve resources during binding.
 */
package com.dalteto.mobile.adapter;

import android.graphics.drawable.Drawable;

import com.dalteto.mobile.entity.ProjectDataInfo;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;

public class CommonFunctionAdapter extends BaseRecyclerAdapter<ProjectDataInfo> {

    protected CommonFunctionAdapter() {
        super(null, null);
    }

    @Override
    public int getItemCount() {
        // Adds nothing; the count is whatever the base adapter reports.
        return super.getItemCount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_application_menu;
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, ProjectDataInfo shopCollectListModel, int position) {
        baseRecyclerViewHolder.setText(R.id.tv_app_name, shopCollectListModel.menuName);
        String menuId = shopCollectListModel.menuId;
        File file = new File(FileUtils.getRootPath() + "MenuIcon/" + menuId + ".png");
        // A zero-length cached file counts as absent, so a broken download falls back to
        // resources.
        if (FileUtils.isFileExists(file) && FileUtils.getFileSize(file) > 0) {
            baseRecyclerViewHolder.setImageDrawable(R.id.iv_app_image, Drawable.createFromPath(FileUtils.getRootPath() + "MenuIcon/" + menuId + ".png"));
        } else {
            // A result of 0 means no bundled mipmap matches this menuId.
            int imageResId = context.getResources().getIdentifier("icon_" + menuId, "mipmap", context.getPackageName());
            if (imageResId != 0) {
                baseRecyclerViewHolder.setImageResource(R.id.iv_app_image, imageResId);
            } else {
                baseRecyclerViewHolder.setImageResource(R.id.iv_app_image, R.mipmap.default_app_icon);
            }
        }
    }
}
