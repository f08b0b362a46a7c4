/*
 * Binds application menu items to cells with an icon, a name and an error image. Icons come first
 * from a cached PNG named by appId in the MenuIcon folder under the base path, then from a mipmap
 * named icon_ plus appId, then a default. Tapping the error image reads the appId and holder
 * stored as tags on it and passes them to FileOperationThreadPool.updatePackage. The download
 * callbacks post view changes through HomeActivity.runOnUiThread, so context must be a
 * HomeActivity.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.widget.DownloadImageView;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.util.List;

public class ApplicationMenuAdapter extends BaseRecyclerAdapter<AppMenuInfo> {

    public ApplicationMenuAdapter(Context context, List<AppMenuInfo> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_application_menu;
    }

    @Override
    protected void onBindItem(final BaseRecyclerViewHolder baseRecyclerViewHolder, AppMenuInfo menuInfo, int position) {
        DownloadImageView imageView = (DownloadImageView) baseRecyclerViewHolder.getView(R.id.iv_app_image);
        // Cells start not downloadable; the download callbacks keep it that way while updating
        // progress.
        imageView.setDownloadable(false);
        // Tags are reset on every bind, so a recycled cell's click always uses the item now shown
        // in it.
        baseRecyclerViewHolder.setTag(R.id.iv_menu_error, R.id.iv_app_image, menuInfo.appId);
        baseRecyclerViewHolder.setTag(R.id.iv_menu_error, R.id.tv_app_name, baseRecyclerViewHolder);
        ((ImageView) baseRecyclerViewHolder.getView(R.id.iv_menu_error)).setOnClickListener(view -> {
            downloadPackage((String) view.getTag(R.id.iv_app_image),
                    (BaseRecyclerViewHolder) view.getTag(R.id.tv_app_name));
        });
        baseRecyclerViewHolder.setText(R.id.tv_app_name, menuInfo.appName);
        File file = new File(FileUtils.getRootPath() + "MenuIcon/" + menuInfo.appId + ".png");
        // A missing or zero-length cached file falls through to the bundled resources.
        if (FileUtils.isFileExists(file) && FileUtils.getFileSize(file) > 0) {
            imageView.setImageDrawable(Drawable.createFromPath(FileUtils.getRootPath() + "MenuIcon/" + menuInfo.appId + ".png"));
        } else {
            // getIdentifier yields 0 when no such mipmap exists, e.g. appId abc looks up icon_abc.
            int imageResId = context.getResources().getIdentifier("icon_" + menuInfo.appId, "mipmap", context.getPackageName());
            LogUtils.log("" + imageResId);
            if (imageResId != 0) {
                imageView.setImageResource(imageResId);
            } else {
                imageView.setImageResource(R.mipmap.default_app_icon);
            }
        }
    }

    /**
     * 下载应用软件包
     */
    private void downloadPackage(String appId, BaseRecyclerViewHolder holder) {
        // Every callback touches views, so each posts its work to the UI thread.
        FileOperationThreadPool.getInstance().updatePackage(appId, holder, new FileOperationThreadPool.UpdatePackageListener() {
            @Override
            public void onStart(Progress progress, BaseRecyclerViewHolder holder) {
                ((HomeActivity) context).runOnUiThread(() -> {
                    // Hides the error image once a download starts.
                    DownloadImageView tmpIiv = ((DownloadImageView) holder.getView(R.id.iv_app_image));
                    tmpIiv.setDownloadable(false);
                    ImageView errorIv = (ImageView) holder.getView(R.id.iv_menu_error);
                    errorIv.setVisibility(View.GONE);
                });
            }

            @Override
            public void onProgress(Progress progress, BaseRecyclerViewHolder holder) {
                ((HomeActivity) context).runOnUiThread(() -> {
                    updateProgress(holder, progress);
                });
            }

            @Override
            public void onError(BaseRecyclerViewHolder holder) {
                ((HomeActivity) context).runOnUiThread(() -> {
                    ((DownloadImageView) holder.getView(R.id.iv_app_image)).setDownloadable(false);
                    ((ImageView) holder.getView(R.id.iv_menu_error)).setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * Shows progress.fraction on the icon; the cell is clickable only while the icon reports no
     * download in progress.
     */
    private void updateProgress(BaseRecyclerViewHolder holder, Progress progress) {
        DownloadImageView iv = (DownloadImageView) holder.getView(R.id.iv_app_image);
        iv.setDownloadable(false);
        iv.setProgress(progress.fraction);
        holder.rootView.setClickable(!iv.isDownloading());
    }
}
