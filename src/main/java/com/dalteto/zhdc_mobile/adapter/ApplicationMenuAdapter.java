/*
 * Binds application menu rows in a RecyclerView and starts a package download when a row's error
 * icon is tapped. bindData picks each row's icon from a downloaded file, then a bundled mipmap,
 * then a default, and stores the app id and holder on the error icon. downloadPackage passes them
 * to the shared BaseRequestDataThreadPool. Its listener callbacks run on the UI thread through the
 * adapter's context, so that context must be a HomeActivity.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.widget.DownloadImageView;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.util.List;

/**
 * 应用程序菜单适配器
 *
 *
 */
public class ApplicationMenuAdapter extends BaseRecyclerAdapter<AppMenuInfo> {

    public ApplicationMenuAdapter(Context context, List<AppMenuInfo> listData) {
        super(context, listData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_application_menu;
    }

    @Override
    protected void bindData(BaseRecyclerViewHolder holder, AppMenuInfo data, int position) {
        DownloadImageView downloadImageView = holder.getView(R.id.iv_app_image);
        downloadImageView.setDownloadable(false);

        // The error icon carries the app id and this holder as keyed tags, so its click listener
        // reads whichever row was bound last instead of capturing values in the lambda.
        holder.setTag(R.id.iv_menu_error, R.id.iv_app_image,data.appId);
        holder.setTag(R.id.iv_menu_error,R.id.tv_app_name, holder);

        ImageView imageView = holder.getView(R.id.iv_menu_error);
        imageView.setOnClickListener(v -> downloadPackage((String)v.getTag(R.id.iv_app_image), (BaseRecyclerViewHolder)v.getTag(R.id.tv_app_name)));

        holder.setText(R.id.tv_app_name, data.appName);
        String filePath = FileUtils.getRootPath() + "MenuIcon/" + data.appId + ".png";
        File iconFile = new File(filePath);
        // A zero-length file counts as missing, so an empty icon file falls back to the bundled
        // images.
        if(FileUtils.isFileExists(iconFile)
                && FileUtils.getFileSize(iconFile) > 0) {
            // 如果菜单icon有图片，使用本地图片
            Drawable drawable = Drawable.createFromPath(FileUtils.getRootPath() + "MenuIcon/" + data.appId + ".png");
            downloadImageView.setImageDrawable(drawable);
        } else {
            // 如果菜单icon无图片，使用默认的图片
            int resId = context.getResources().getIdentifier("icon_" + data.appId, "mipmap", context.getPackageName());
            LogUtils.log(resId+"");
            if(resId != 0) {
                downloadImageView.setImageResource(resId);
            } else {
                downloadImageView.setImageResource(R.mipmap.default_app_icon);
            }
        }

    }

    /**
     * 下载菜单包
     *
     * @param appId 程序Id
     */
    private void downloadPackage(String appId, BaseRecyclerViewHolder holder){
        // The pool hands the holder back in each callback, and every callback posts its view
        // changes through runOnUiThread on the context cast to HomeActivity.
        BaseRequestDataThreadPool.getInstance().updatePackage(appId, holder, new BaseRequestDataThreadPool.UpdatePackageListener() {
            @Override
            public void onStart(Progress progress, BaseRecyclerViewHolder holder) {
                ((HomeActivity)context).runOnUiThread(() -> {
                    DownloadImageView downloadImageView = holder.getView(R.id.iv_app_image);
                    downloadImageView.setDownloadable(false);
                    ImageView imageView = holder.getView(R.id.iv_menu_error);
                    // The error icon stays hidden while the download runs, so it cannot be tapped
                    // again; onError makes it visible again.
                    imageView.setVisibility(View.GONE);
                });
            }

            @Override
            public void onProgress(Progress progress, BaseRecyclerViewHolder holder) {
                ((HomeActivity)context).runOnUiThread(() -> updateProgress(holder, progress));
            }

            @Override
            public void onError(BaseRecyclerViewHolder holder) {
                ((HomeActivity)context).runOnUiThread(() -> {
                    DownloadImageView downloadImageView = holder.getView(R.id.iv_app_image);
                    downloadImageView.setDownloadable(false);
                    ImageView imageView = holder.getView(R.id.iv_menu_error);
                    imageView.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    /**
     * 更新进度
     */
    private void updateProgress(BaseRecyclerViewHolder holder, Progress progress){
        DownloadImageView downloadImageView = holder.getView(R.id.iv_app_image);
        downloadImageView.setDownloadable(false);
        downloadImageView.setProgress(progress.fraction);
        // The row's clickability follows the image's downloadable flag, which is read right after
        // it is cleared above.
        holder.convertView.setClickable(!downloadImageView.isDownloadable());
    }
}
