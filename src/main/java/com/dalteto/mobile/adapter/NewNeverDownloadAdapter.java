/*
 * Lists the download engine's tasks for one package group and lets the user start, pause, delete
 * or restart each one. setFilter reloads the tasks from DownloadManager and keeps those whose
 * DownloadPackageInfo in progress.extra1 has the adapter's groupId. Binding a row registers a
 * DownloadTaskListener whose tag is built from the filter and the task tag, and that listener
 * pushes progress into the row while the row still shows that task. A finished download reloads
 * the list, is unzipped through FileOperationThreadPool and, on success, triggers two local
 * broadcasts that refresh the not-downloaded and downloaded lists.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.activity.offlinepackage.OfflinePackageManagerActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.callback.ResultCallback;
import com.dalteto.mobile.util.NetworkUtils;
import com.dalteto.mobile.entity.DownloadPackageInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.widget.NumberProgressBar;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewNeverDownloadAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DownloadTask> tasks;
    /**
     * Kept so that deleteTask and a finished download can reload the list with the filter the user
     * last chose.
     */
    private int filterType;
    /**
     * Set by initData and compared against DownloadPackageInfo.groupId on every reload.
     */
    private int groupId;

    public NewNeverDownloadAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Shows the tasks of filter (0 all, 1 finished, 2 downloading) whose package belongs to groupId.
     */
    public void initData(int filter, int groupId) {
        // groupId must be stored before setFilter runs, because setFilter filters by it.
        this.groupId = groupId;
        setFilter(filter);
    }

    public void setFilter(int filter) {
        // Any value other than 0, 1 or 2 leaves the previous tasks list in place before the group
        // filtering below.
        filterType = filter;
        if (filterType == 0) {
            tasks = OkDownload.restore(DownloadManager.getInstance().getAll());
        }
        if (filterType == 1) {
            tasks = OkDownload.restore(DownloadManager.getInstance().getFinished());
        }
        if (filterType == 2) {
            tasks = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        }
        List<DownloadTask> groupTasks = new ArrayList<>();
        // Tasks whose extra1 holds no DownloadPackageInfo are dropped along with those of other
        // groups.
        for (DownloadTask task : tasks) {
            DownloadPackageInfo packageInfo = (DownloadPackageInfo) task.progress.extra1;
            if (packageInfo != null && packageInfo.groupId == groupId) {
                groupTasks.add(task);
            }
        }
        tasks = groupTasks;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // tasks is null until initData or setFilter has run, so the list is empty before then.
        return tasks == null ? 0 : tasks.size();
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_never_download, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        DownloadTask task = tasks.get(position);
        // A new String is built on every bind; the listener and the holder share this exact
        // object, which is what onProgress compares.
        String tag = buildTag(task);
        task.register(new NewNeverDownloadAdapter.DownloadTaskListener(tag, holder));
        holder.setTaskTag(tag);
        // The task has to be set before bindPackageInfo and updateProgress, because both read it.
        holder.setTask(task);
        holder.bindPackageInfo();
        holder.updateProgress(task.progress);
    }

    private class DownloadTaskListener extends DownloadListener{

        private ViewHolder holder;

        @Override
        public void onFinish(File file, Progress progress) {
            // Runs with the downloaded file; unzipping happens in unzipPackage.
            unzipPackage(file, progress);
        }

        DownloadTaskListener(Object tag, ViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {
            // This is a reference comparison. Once the holder is rebound it carries a newer tag
            // object, so a listener left over from an earlier bind no longer writes into a row
            // that shows another task.
            if (tag == holder.getTaskTag()) {
                holder.updateProgress(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            // Errors are only printed; the row shows the ERROR status the next time updateProgress
            // runs.
            if (throwable != null)
                throwable.printStackTrace();
        }

        @Override
        public void onRemove(Progress progress) {

        }

        /**
         * offlinePackageInfo 解压文件
         */
        public void unzipPackage(File offlinePackageInfo, Progress progress){
            // The list is reloaded with the current filter before unzipping starts, so it reflects
            // the finished task right away.
            setFilter(filterType);
            FileOperationThreadPool.getInstance()
                    .unZipPackage(offlinePackageInfo, progress, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, JSONObject obj) {
                            if(success) {
                                // 解压成功时 从未下载页面移除，添加到已下载页面
                                // 1. 从未下载页面移除
                                Intent intentNeverDownload = new Intent("refresh_not_download_list");
                                // The broadcast carries the download tag without the filter
                                // prefix, so receivers can tell which task left the list.
                                intentNeverDownload.putExtra("TaskTag", progress.tag);
                                LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(intentNeverDownload);

                                // 2. 添加到已下载页面
                                Intent intentDownloaded = new Intent("refresh_download_list");
                                LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(intentDownloaded);
                            }
                        }
                    });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private DownloadTask task;
        TextView fileNameText;
        TextView fileSizeText;
        TextView statusText;
        ImageView iconView;
        Button startButton;
        Button deleteButton;
        Button restartButton;
        NumberProgressBar progressBar;
        RelativeLayout contentLayout;

        private String taskTag;

        public ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ray_content);
            fileNameText = itemView.findViewById(R.id.tv_not_downloaded_file_name);
            fileSizeText = itemView.findViewById(R.id.tv_not_downloaded_file_size);
            statusText = itemView.findViewById(R.id.tv_not_downloaded_file_status);
            iconView = itemView.findViewById(R.id.ic_not_downloaded_file_icon);
            progressBar = itemView.findViewById(R.id.pb_download_package);
            startButton = itemView.findViewById(R.id.btn_download_start);
            deleteButton = itemView.findViewById(R.id.btn_download_delete);
            restartButton = itemView.findViewById(R.id.btn_download_restart);

            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTask();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTask();
                }
            });

            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartTask();
                }
            });

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = NetworkUtils.getNetworkType(BaseApplication.getInstance().getContext());
                    if (type == - 1) {
                        // 无网络
                        ((OfflinePackageManagerActivity)context).showOneChooseDialog(context.getString(R.string.tip_network_unfind), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (type == 0 && !UserBaseInfo.getInstance().getDownloadNetworkForMobile()){
                        // 非wifi网络 页面没有开启非wifi网络下载设置
                        ((OfflinePackageManagerActivity)context).showDoubleButOneDialog(context.getString(R.string.tip_download_for_4g), new DialogInterface.OnClickListener() {
                            // Only the positive button of the confirm dialog starts the download;
                            // the negative one just closes it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toggleTask();
                            }
                        });
                    } else {
                        // 继续下载
                        toggleTask();
                    }
                }
            });
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        public void bindPackageInfo() {
            // Rows without a DownloadPackageInfo keep whatever name and size the reused view
            // showed before.
            DownloadPackageInfo packageInfo = (DownloadPackageInfo) task.progress.extra1;

            if(packageInfo != null) {
                fileNameText.setText(packageInfo.appName);
                fileSizeText.setText(packageInfo.packageSize);
            }
        }

        public void updateProgress(Progress progress) {
            String downloadLength = Formatter.formatFileSize(context, progress.currentSize);
            String totalLength = Formatter.formatFileSize(context, progress.totalSize);
            // A total of -1 means the size is unknown, so the package's stated size is shown
            // instead of "current/total".
            if(progress.totalSize == -1) {
                DownloadPackageInfo packageInfo = (DownloadPackageInfo) progress.extra1;
                fileSizeText.setText(packageInfo.packageSize);
            } else {
                fileSizeText.setText(downloadLength + "/" + totalLength);
            }

            iconView.setImageResource(R.mipmap.icon_download);

            switch (progress.status) {
                case Progress.NONE:
                    statusText.setText(context.getString(R.string.btn_download_text));
                    startButton.setText(context.getString(R.string.btn_download_text));
                    break;
                case Progress.PAUSE:
                    statusText.setText(context.getString(R.string.download_state_pause));
                    startButton.setText(context.getString(R.string.upload_state_uploading));
                    iconView.setImageResource(R.mipmap.icon_downloadred);
                    break;
                case Progress.WAITING:
                    statusText.setText(context.getString(R.string.download_state_wait));
                    startButton.setText(context.getString(R.string.download_state_wait));
                    iconView.setImageResource(R.mipmap.icon_downloadred);
                    break;
                case Progress.LOADING:
                    String speed = Formatter.formatFileSize(context, progress.speed);
                    statusText.setText(String.format("%s/s", speed));
                    startButton.setText("暂停");
                    break;
                case Progress.FINISH:
                    statusText.setText(context.getString(R.string.download_state_unzip));
                    startButton.setText(context.getString(R.string.download_state_complete));
                    // A finished task is removed from the download engine as soon as its row is
                    // drawn in this state.
                    task.remove();
                    break;
                case Progress.ERROR:
                    statusText.setText(context.getString(R.string.download_state_error));
                    startButton.setText(context.getString(R.string.download_state_error));
                    iconView.setImageResource(R.mipmap.icon_downloadred);
                    break;
            }
            progressBar.setMax(10000);
            // The bar runs from 0 to 10000 so fractions show at fine steps; for example, a
            // fraction of 0.4567 gives 4567 of 10000.
            progressBar.setProgress((int) (progress.fraction * 10000));
        }

        public void setTaskTag(String tag) {
            this.taskTag = tag;
        }

        public String getTaskTag() {
            return taskTag;
        }

        public void toggleTask() {
            Progress progress = task.progress;
            // PAUSE, NONE and ERROR start the task, LOADING pauses it, and WAITING and FINISH
            // change nothing.
            switch (progress.status) {
                case Progress.PAUSE:
                    task.start();
                    break;
                case Progress.NONE:
                    task.start();
                    break;
                case Progress.ERROR:
                    task.start();
                    break;
                case Progress.LOADING:
                    task.pause();
                    break;
            }
            // The row is redrawn from the same Progress object right away; later changes arrive
            // through the listener.
            updateProgress(progress);
        }

        public void deleteTask() {
            task.remove();
            // The list is reloaded so the removed task disappears from it.
            setFilter(filterType);
        }

        public void restartTask() {
            // No redraw happens here; the row changes only when the listener reports progress.
            task.restart();
        }
    }

    private String buildTag(DownloadTask task) {
        // Prefixing the filter gives the same download a different tag on each filter tab; for
        // example, filter 2 and tag "pkg" give "2_pkg".
        return filterType + "_" + task.progress.tag;
    }
}
