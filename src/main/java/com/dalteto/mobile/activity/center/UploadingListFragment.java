/*
 * Tab "upload list" of TaskUploadListActivity: the pending upload tasks of one app id (argument
 * "appId") read from UploadTaskDao, each with pause/continue and delete handled here for
 * UploadingListAdapter, plus "all continue" and "all pause". The local broadcast
 * refresh_uploading_list reloads the list. Tasks run through UploadTaskManager's queue.
 */
package com.dalteto.mobile.activity.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.adapter.UploadingListAdapter;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.NetworkUtils;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.service.uploadTask.UploadTaskLoader;
import com.dalteto.mobile.service.uploadTask.UploadTaskManager;
import com.dalteto.mobile.upload.UploadTask;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadingListFragment extends BaseFragment implements View.OnClickListener{

    private RecyclerView rvUploadingList;
    private UploadingListAdapter uploadingAdapter;
    private String appId;
    /**
     * Backing list shared with the adapter: refreshListView clears and refills this same instance
     * instead of replacing it, so the adapter built from it keeps showing current rows, and the
     * pause and start callbacks index it by row position.
     */
    private List<UploadTask> listUploadTask=new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so a
        // refresh_uploading_list broadcast reloads the list for the whole life of the fragment,
        // not only while its view exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_uploading_list");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires an arguments bundle holding "appId"; getInstance attaches none, so the caller
        // has to set arguments before the view is created, or getArguments() returns null here.
        appId=getArguments().getString("appId");

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public static UploadingListFragment getInstance() {
        UploadingListFragment fragment = new UploadingListFragment();
        return fragment;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this one action; the check repeats it before reloading.
            if (intent.getAction().equals("refresh_uploading_list")) {
                refreshListView();
            }
        }
    };

    @Override
    protected void initView(View root) {
        rvUploadingList = (RecyclerView) root.findViewById(R.id.rv_uploading_list);
        Button btnUploadAllContinue=(Button)root.findViewById(R.id.btn_upload_all_continue);
        Button btnUploadAllPause=(Button)root.findViewById(R.id.btn_upload_all_pause);
        btnUploadAllContinue.setOnClickListener(this);
        btnUploadAllPause.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvUploadingList.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        refreshListView();
        // Only when NetworkUtils.getNetworkType returns -1 is the shared task list handed to the
        // manager's queue; it is passed as it stands when this call runs.
        if(NetworkUtils.getNetworkType(mContext)==-1){
                UploadTaskManager.getInstance(mContext).startUploadLoader(listUploadTask);
        }
    }

    /**
     * 刷新列表数据
     */
    public void refreshListView() {
               // The DAO is read on an io thread and the result is delivered on the main thread,
               // where the list and adapter are changed; the subscription is passed to
               // addSubscrebe.
               addSubscrebe(Observable.create(new Observable.OnSubscribe<List<UploadTask>>() {
                    @Override
                    public void call(Subscriber<? super List<UploadTask>> subscriber) {
                        List<UploadTask> loadedTasks=new ArrayList<>();
                        List<UploadTaskInfo> listUploadTaskSource=new ArrayList<>();
                        try{
                            // A DAO exception is printed and the list stays empty, and a null
                            // result also yields an empty list, so the screen shows no rows rather
                            // than an error.
                            listUploadTaskSource=UploadTaskDao.getInstance().queryTaskInfoByAgentId(appId);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        if(listUploadTaskSource!=null){
                            for(UploadTaskInfo taskInfo:listUploadTaskSource){
                                // Each UploadTask wraps one stored record; extra and listener are
                                // left unset here.
                                UploadTask uploadTask=new UploadTask();
                                uploadTask.taskInfo=taskInfo;
                                loadedTasks.add(uploadTask);
                            }
                        }
                        subscriber.onNext(loadedTasks);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<UploadTask>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<UploadTask> data) {
                        // Clearing and refilling the same list keeps the adapter's reference
                        // valid. Example: 3 rows, then a reload that returns 2 tasks, leaves the
                        // adapter showing those 2 after notifyDataSetChanged.
                        listUploadTask.clear();
                        listUploadTask.addAll(data);
                        if (uploadingAdapter != null) {
                            uploadingAdapter.notifyDataSetChanged();
                        } else {
                            // Only the first load creates the adapter, wiring in the delete, pause
                            // and start callbacks; later loads just notify it.
                            uploadingAdapter = new UploadingListAdapter(mContext, listUploadTask, deleteListener, pauseListener, startListener);
                            rvUploadingList.setAdapter(uploadingAdapter);
                        }
                    }
                }));

    }



    /**
     * 删除
     */
    private OnUploadingDeleteListener deleteListener = new OnUploadingDeleteListener() {
        @Override
        public void onDelete(UploadTask task, int position) {
            // Delete order: the running loader's listener is detached, the loader is stopped, the
            // stored record is removed by taskId, the local file at filePath is deleted, and then
            // the row is dropped.
            UploadTaskLoader loader = UploadTaskManager.getInstance(mContext)
                    .getUploadLoader(task.taskInfo.taskId);
            if (loader != null) {
                loader.unregisterListener();
            }
            UploadTaskManager.getInstance(mContext).stopUploadLoader(task);
            UploadTaskDao.getInstance().deleteTask(task.taskInfo.taskId);
            FileUtils.deleteFile(task.taskInfo.filePath);
            // The row is removed by position from the adapter's list and the whole list is
            // redrawn.
            uploadingAdapter.getDataList().remove(position);
            uploadingAdapter.notifyDataSetChanged();
        }
    };

    public interface OnUploadingDeleteListener {
        void onDelete(UploadTask task, int position);
    }

    /**
     * 暂停回调
     */
    private OnUploadingPauseListener pauseListener = new OnUploadingPauseListener() {
        @Override
        public void onPause(UploadTask task,int position) {
            // The status is changed only in memory, to the string "Pause"; the stored record is
            // not updated here.
            listUploadTask.get(position).taskInfo.status = "Pause";
            UploadTaskManager.getInstance(mContext).stopUploadLoader(task);
        }
    };

    public interface OnUploadingPauseListener {
        void onPause(UploadTask task,int position);
    }

    /**
     * 开启回调
     */
    private OnUploadingStartListener startListener = new OnUploadingStartListener() {
        @Override
        public void onStart(UploadTask task,int position) {
                    listUploadTask.get(position).taskInfo.status = "Uploading";
                    // A new UploadTask is built from the record re-read by taskId, with extra and
                    // listener copied from the row, so the loader starts from the stored state;
                    // the row keeps its in-memory status "Uploading".
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.taskInfo = UploadTaskDao.getInstance().queryTaskInfoById(task.taskInfo.taskId);
                    uploadTask.extra = task.extra;
                    uploadTask.listener = task.listener;
                    UploadTaskManager.getInstance(mContext).startUploadLoader(uploadTask);
        }
    };

    public interface OnUploadingStartListener {
        void onStart(UploadTask task,int position);
    }

    @Override
    public void onClick(View v) {
        // Both bulk buttons do nothing until the first load has created the adapter.
        if (uploadingAdapter == null) {
            return;
        }
        switch (v.getId()){
            case R.id.btn_upload_all_continue:
                //全部开始
                List<UploadTask> list=uploadingAdapter.getDataList();
                // The whole list goes to the manager in one call, the same overload initData uses.
                UploadTaskManager.getInstance(mContext).startUploadLoader(list);
                break;
            case R.id.btn_upload_all_pause:
                //全部暂停
                List<UploadTask> list2=uploadingAdapter.getDataList();
                // Pause-all stops each task but, unlike the per-row pause, leaves the in-memory
                // status unchanged.
                for(UploadTask task:list2) {
                    UploadTaskManager.getInstance(mContext).stopUploadLoader(task);
                }
                break;
         }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected int setLayout() {
        // This layout has to contain rv_uploading_list and the two bulk buttons that initView
        // looks up.
        return R.layout.fg_uploading_list;
    }
}
