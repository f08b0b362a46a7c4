/*
 * Shows uploads in progress, each with its name, transferred and total size, a status label and
 * icon, and a ring progress bar. Each bind attaches a new progress listener to the task and
 * registers it with the task's loader when one exists, so loader callbacks redraw the holder
 * directly instead of rebinding the list. Clicks on the status icon and the delete button go to
 * listeners supplied by the fragment. Finished tasks are removed from the list and the whole list
 * is refreshed.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.view.View;

import com.dalteto.mobile.activity.center.UploadingListFragment;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.service.uploadTask.UploadTaskLoader;
import com.dalteto.mobile.service.uploadTask.UploadTaskManager;
import com.dalteto.mobile.upload.UploadTask;
import com.dalteto.mobile.upload.UploadTaskListener;
import com.dalteto.mobile.widget.RingProgressBar;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;

import java.text.DecimalFormat;
import java.util.List;

public class UploadingListAdapter extends BaseRecyclerAdapter<UploadTask> {

    /**
     * Time of the last progress redraw in milliseconds, shared by every row's listener, so one
     * row's update holds back the others for the two-second window.
     */
    private long lastRefreshTime = 0;
    private UploadingListFragment.OnUploadingDeleteListener deleteListener;
    private UploadingListFragment.OnUploadingPauseListener pauseListener;
    private UploadingListFragment.OnUploadingStartListener startListener;

    public UploadingListAdapter(Context context, List<UploadTask> data, UploadingListFragment.OnUploadingDeleteListener deleteListener, UploadingListFragment.OnUploadingPauseListener pauseListener, UploadingListFragment.OnUploadingStartListener startListener) {
        super(context, data);
        this.deleteListener = deleteListener;
        this.pauseListener = pauseListener;
        this.startListener = startListener;
    }


    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, UploadTask item, int position) {
        // The position is stored as the listener's tag and replaces any earlier listener on the
        // task; with no loader for the task id, the listener is only stored on the task.
        item.listener = new UploadingProgressListener(position, holder);
        UploadTaskLoader uploadLoader = UploadTaskManager.getInstance(context).getUploadLoader(item.taskInfo.taskId);
        if (uploadLoader != null) {
            uploadLoader.registerListener(item.listener);
        }

        // updateTaskItem compares this tag with the listener's position before drawing progress.
        holder.rootView.setTag(position);

        holder.setTag(R.id.btn_uploading_task_delete, position);

        holder.setText(R.id.tv_uploading_task_name, item.taskInfo.title);

        holder.setText(R.id.tv_uploading_file_size, FileUtils.formatFileSize(item.taskInfo.finished) + "/" + FileUtils.formatFileSize(item.taskInfo.fileSize));

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Percent done as a float; e.g. 512 of 2048 bytes gives 25.0, and the bar below gets 0.25.
        float str = ((float) item.taskInfo.finished / item.taskInfo.fileSize) * 100;

        holder.setOnClickListener(R.id.btn_uploading_task_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                // The position comes from the button's tag set above.
                deleteListener.onDelete(item, pos);

            }
        });

        holder.setTag(R.id.img_uploading_status, position);

        holder.setOnClickListener(R.id.img_uploading_status, (View v) -> {
            int tag = (int) v.getTag();

            int caseType;
            // Error and Pause lead to a start request and Uploading to a pause request; any other
            // status maps to -1 and the click does nothing.
            switch (item.taskInfo.status) {
                case "Error":
                    caseType = 0;
                    break;
                case "Pause":
                    caseType = 1;
                    break;
                case "Uploading":
                    caseType = 2;
                    break;
                default:
                    caseType = -1;
            }

            switch (caseType) {
                //上传失败的
                case 0:
                    startListener.onStart(item, tag);

                    break;
                //上传暂停的
                case 1:
                    startListener.onStart(item, tag);

                    break;
                //文件正在上传
                case 2:
                    pauseListener.onPause(item, tag);

                    break;
            }
        });

        // An unknown status leaves the icon and label as the layout or an earlier bind left them.
        if (item.taskInfo.status.equals("Uploading")) {
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_uploading_start);
            holder.setVisible(R.id.img_uploading_status, true);

            holder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_uploading));
        } else if (item.taskInfo.status.equals("Pause")) {
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);

            holder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_pause));
        } else if (item.taskInfo.status.equals("Error")) {
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);
            holder.setVisible(R.id.img_uploading_status, true);

            holder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            holder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_error));
        }

        RingProgressBar bar = (RingProgressBar) holder.getView(R.id.ring_progress_bar);
        // The ring takes a fraction from 0 to 1, so the percent is divided back by 100.
        bar.setProgress(str / 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_uploading;
    }

    /**
     * Per-row listener that holds the bound holder and, through its tag, the position it was bound
     * at.
     */
    private class UploadingProgressListener extends UploadTaskListener {

        private BaseRecyclerViewHolder holder;

        public UploadingProgressListener(Object tag, BaseRecyclerViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onProgress(UploadTaskInfo taskInfo) {
            // Throttle progress refreshes to one every two seconds
            if ((System.currentTimeMillis() - lastRefreshTime) > 2000) {
                // Uses the position captured at bind; an update dropped inside the window is not
                // replayed later.
                updateTaskItem(taskInfo, holder, (Integer) tag);
                lastRefreshTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onError(UploadTaskInfo taskInfo) {

            LogUtils.debug("OnError:", taskInfo.taskId);

            // Errors redraw immediately, without the throttle, so the error state shows at once.
            updateTaskItem(taskInfo, holder, (Integer) tag);
        }

        @Override
        public void onFinish(UploadTaskInfo taskInfo) {

            LogUtils.debug("OnFinish:", taskInfo.taskId);

            // Finished tasks leave the list instead of being redrawn.
            removeTask(taskInfo, (Integer) tag);
        }

        /**
         * Removes only the first element whose task id matches, and refreshes the whole list even
         * when none matched; it locks on this listener, not on the adapter.
         */
        public synchronized void removeTask(UploadTaskInfo info, int position) {
            if (data.size() > 0){
                for(int i = 0; i < data.size(); i++){
                    if(data.get(i).taskInfo.taskId.equals(info.taskId)){
                        data.remove(data.get(i));
                        break;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Runs under the adapter's monitor; it copies the new info into the matching list element so a
     * later bind shows current values, then redraws the holder.
     */
    private synchronized void updateTaskItem(UploadTaskInfo info, BaseRecyclerViewHolder holder, int position) {

        // The position the holder was last bound to, set on rootView in onBindItem.
        int tag = (int) holder.rootView.getTag();


        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).taskInfo.taskId.equals(info.taskId)) {
                data.get(i).taskInfo = info;
                break;
            }
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        // Size text and status are redrawn only while the holder still shows this position.
        if (tag != position) {
            return;
        }
        holder.setText(R.id.tv_uploading_file_size, FileUtils.formatFileSize(info.finished) + "/" + FileUtils.formatFileSize(info.fileSize));

        // Same percent formula as onBindItem; e.g. 300 of 1200 bytes gives 25.0.
        float progress = ((float) info.finished / info.fileSize) * 100;

        if (info.status.equals("Uploading")) {
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_uploading_start);

            holder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_uploading));
        } else if (info.status.equals("Pause")) {
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);

            holder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.grey_text_color));
            holder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_pause));
        } else if (info.status.equals("Error")) {
            holder.setImageResource(R.id.img_uploading_status, R.drawable.icon_reupload);

            holder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            holder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_error));
        }

        RingProgressBar bar = (RingProgressBar) holder.getView(R.id.ring_progress_bar);
        bar.setProgress(progress / 100);

    }
}
