/*
 * Shows active upload tasks with name, transferred size, status text, status icon and a ring
 * progress bar. Each bind gives the task a fresh UploadingTaskListener and registers it with the
 * task's cached UploadTaskLoader. That listener redraws the row through updateItem on start and
 * pause callbacks, and removes the task from dataList on finish. Progress is redrawn only while
 * the root view's tag still equals the listener's position.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.view.View;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.activity.center.UploadingListFragment;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.uploadTask.UploadTaskLoader;
import com.dalteto.zhdc_mobile.service.uploadTask.UploadTaskManager;
import com.dalteto.zhdc_mobile.upload.AbstractUploadTaskListener;
import com.dalteto.zhdc_mobile.upload.UploadTask;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.widget.RingProgressBar;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class UploadingListAdapter extends BaseRecyclerAdapter<UploadTask> {

    /**
     * Callbacks supplied by the fragment; each click handler in convert calls one of them with the
     * task and its row position.
     */
    private UploadingListFragment.OnUploadingDeleteListener deleteListener;
    private UploadingListFragment.OnUploadingPauseListener pauseListener;
    private UploadingListFragment.OnUploadingStartListener startListener;

    /**
     * 上传任务状态监听类
     */
    private class UploadingTaskListener extends AbstractUploadTaskListener {
        /**
         * Holder this listener draws into; by the time a callback arrives it may have been bound
         * to another row.
         */
        private BaseRecyclerViewHolder holder;
        private long lastUpdateTime = 0;

        public UploadingTaskListener(Object info, BaseRecyclerViewHolder holder) {
            super(info);
            this.holder = holder;
        }


        @Override
        public void onStart(UploadTaskInfo info) {
            // 两秒钟更新一次数据
            if ((System.currentTimeMillis() - lastUpdateTime) > (1000 * 2)) {
                // Redraws at most once every two seconds: with the last refresh at 10000 ms, a
                // callback at 11500 ms is skipped and one at 12100 ms updates. owner is cast back
                // to the row position given in convert.
                final int position = (int) owner;
                // 更新数据
                updateItem(info, holder, position);
                lastUpdateTime = System.currentTimeMillis();

            }

        }

        @Override
        public void onPause(UploadTaskInfo info) {
            LogUtils.print("OnError:",info.taskId);
            // A pause redraws at once, without the two-second limit, so the status icon and text
            // switch immediately.
            updateItem(info, holder, (int) owner);
        }

        @Override
        public void onFinish(UploadTaskInfo info) {
            LogUtils.print("OnFinish:",info.taskId);
            removeTask(info,(int) owner);
        }
        /**
         * Removes only the first entry whose taskId matches, then refreshes the whole list because
         * later rows shift up by one. If nothing matches, the list is simply refreshed.
         */
        public synchronized void removeTask(UploadTaskInfo info,int position) {

            if (dataList.size()>0){
                for (int i = 0; i < dataList.size(); i++) {

                    if (dataList.get(i).info.taskId.equals( info.taskId)) {
                        dataList.remove(dataList.get(i));
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Copies the latest task info into dataList and redraws the size and status texts. Progress is
     * redrawn only if the holder still shows the same row. The method locks the adapter instance.
     */
    private synchronized void updateItem(UploadTaskInfo info, BaseRecyclerViewHolder holder, int position) {
        // 判断界面是否被重新加载
        int tag = (int) holder.convertView.getTag();

       // The matching entry's info is replaced so that a later rebind through convert shows
       // current values.
       for (int i = 0; i < dataList.size(); i++) {

            if (dataList.get(i).info.taskId.equals( info.taskId)) {
                dataList.get(i).info = info;
                break;
            }
        }

        DecimalFormat df = new DecimalFormat("0.0");
        holder.setText(R.id.tv_uploading_file_size, FileUtils.formatSize(info.finished) + "/"
                + FileUtils.formatSize(info.fileSize));

        // Percentage of bytes sent: 512 KB of 2048 KB gives 25, which is later divided by 100 to
        // the 0.25 fraction the bar takes. A fileSize of 0 gives NaN or Infinity under float
        // division rather than an exception.
        final float percentProgress = (float) info.finished / (float) info.fileSize * 100;

        // Only the status strings Uploading, Pause and Error change the icon and text; any other
        // status leaves those views as they were.
        if(info.status.equals("Uploading")){
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_uploading_start);
            holder.setTextColor(R.id.tv_uploading_file_status,context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status,context.getString(R.string.upload_state_uploading)) ;
        }else  if(info.status.equals("Pause")){
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);
            holder.setTextColor(R.id.tv_uploading_file_status,context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status,context.getString(R.string.upload_state_pause)) ;
        }else  if(info.status.equals("Error")){
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);
            holder.setTextColor(R.id.tv_uploading_file_status,context.getResources().getColor(R.color.red_text_color));
            holder.setText(R.id.tv_uploading_file_status,context.getString(R.string.upload_state_error)) ;
        }

        // 只有当视图标记的位置与回调的位置一致时才刷新进度条
        if (tag == position) {
            RingProgressBar ringProgressBar = (RingProgressBar) holder.getView(R.id.ring_progress_bar);
            ringProgressBar.setProgress(percentProgress / 100);
        }

    }

    public UploadingListAdapter(Context c, List<UploadTask> data, UploadingListFragment.OnUploadingDeleteListener deleteListener, UploadingListFragment.OnUploadingPauseListener pauseListener, UploadingListFragment.OnUploadingStartListener startListener) {
        super(c, data);
        this.deleteListener = deleteListener;
        this.pauseListener = pauseListener;
        this.startListener = startListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_uploading;
    }

    @Override
    protected void convert(BaseRecyclerViewHolder holder, final UploadTask item, int position) {
        // 设置存储上传任务监听类
        item.listener = new UploadingTaskListener(position,holder);

        // 获取上传任务管理器
        UploadTaskManager taskManager = UploadTaskManager.getInstance(context);

        // 首先通过缓存的上传任务控制器注册新的监听类
        UploadTaskLoader loader = taskManager.getUploadLoader(item.info.taskId);

        // Without a cached loader no listener is registered, so the row only changes when it is
        // bound again.
        if (loader != null) {
            loader.registerListener(item.listener);
        }
        holder.convertView.setTag(position);

        // Positions are stored as view tags and read back on click instead of being captured from
        // this bind.
        holder.setTag(R.id.btn_uploading_task_delete, position);

        holder.setText(R.id.tv_uploading_task_name, item.info.title);
        holder.setText(R.id.tv_uploading_file_size, FileUtils.formatSize(item.info.finished)+"/"+FileUtils.formatSize(item.info.fileSize));


        DecimalFormat df = new DecimalFormat("0.0");

        final float percentProgress = ((float) item.info.finished / (float) item.info.fileSize) * 100;

        holder.setOnClickListener(R.id.btn_uploading_task_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();

                deleteListener.onDelete(item, position);
            }});

        holder.setTag(R.id.img_uploading_status, position);
        holder.setOnClickListener(R.id.img_uploading_status, view ->
                {
                    int position1 = (int) view.getTag();

                    // Status is read when clicked, not when bound: Error and Pause resume through
                    // startListener, Uploading pauses through pauseListener, and any other value
                    // does nothing.
                    switch (item.info.status) {
                        case "Error":
                            startListener.onStart(item, position1);
                            break;
                        case "Pause":
                            startListener.onStart(item, position1);
                            break;
                        case "Uploading":
                            pauseListener.onPause(item, position1);
                            break;
                    }

                }
        );
        if(item.info.status.equals("Uploading")){
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_uploading_start);
            holder.setVisible(R.id.img_uploading_status, true);
            holder.setTextColor(R.id.tv_uploading_file_status,context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status,context.getString(R.string.upload_state_uploading));
        }else  if(item.info.status.equals("Pause")){
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);
            holder.setTextColor(R.id.tv_uploading_file_status,context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status,context.getString(R.string.upload_state_pause));
        }else  if(item.info.status.equals("Error")){
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);
            holder.setVisible(R.id.img_uploading_status, true);
            holder.setTextColor(R.id.tv_uploading_file_status,context.getResources().getColor(R.color.red_text_color));
            holder.setText(R.id.tv_uploading_file_status,context.getString(R.string.upload_state_error)) ;
        }

        // Unlike updateItem, progress is set here without a position check, since this holder has
        // just been bound to this row.
        RingProgressBar ringProgressBar = (RingProgressBar) holder.getView(R.id.ring_progress_bar);
        ringProgressBar.setProgress(percentProgress / 100);

    }

}
