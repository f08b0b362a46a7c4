/*
 * Tab "uploaded" of TaskUploadListActivity: the finished uploads of one app id from
 * UploadCompleteTaskDatabase, grouped under a title row per task entry (taskEnterId). Title rows
 * can be checked, or all selected from the activity's toolbar, and the delete button removes the
 * checked groups from the list and the table.
 */
package com.dalteto.mobile.activity.center;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.adapter.UploadedListAdapter;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.dao.UploadCompleteTaskDatabase;
import com.dalteto.mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.widget.xrecyclerview.XRecyclerView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Keeps listUploadData as the row list handed to the adapter. getUploadCompleteTaskInfo rebuilds
 * it and setListSelectAll changes its rows in place. onClick removes rows from the adapter's data
 * list and looks at listUploadData only to test for emptiness.
 */
public class UploadedListFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.LoadingListener {
    @BindView(R.id.rv_refresh_commond)
    XRecyclerView rvUploadedView;
    @BindView(R.id.btn_uploaded_delect)
    Button btnDelect;
    @BindView(R.id.tv_uploaded_list_title)
    TextView tvUploadedTitle;
    private String appId;
    private UploadedListAdapter listAdapter;
    /**
     * Passed to each new UploadedListAdapter and cleared and refilled on the main thread when a
     * query result arrives, so it stays empty until the first load finishes.
     */
    private List<UploadedData> listUploadData = new ArrayList<>();

    /**
     * One list row: either a title row (isTitle true) for a task entry or for a record without
     * taskEnterId, or a child row holding one file record of an entry. isCheck is the selection
     * that onClick reads and setListSelectAll sets.
     */
    public class UploadedData {
        public boolean isTitle;  //是标题 为true 否则false
        public boolean isCheck;  //是否选中
        public UploadCompleteTaskInfo info;
    }

    public static UploadedListFragment getInstance() {
        return new UploadedListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must already carry APP_ID when the view is created; TaskUploadListActivity
        // sets them right after getInstance. appId is the key for every query below.
        appId = getArguments().getString(TaskUploadListActivity.APP_ID);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_uploaded_list;
    }

    @Override
    protected void initView(View v) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvUploadedView.setLayoutManager(layoutManager);
        // Pull refresh and load-more are both switched off, so the list is reloaded only through
        // initData and refreshListView.
        rvUploadedView.setLoadingListener(this);
        rvUploadedView.setLoadingMoreEnabled(false);
        rvUploadedView.setPullRefreshEnabled(false);
        btnDelect.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getUploadCompleteTaskInfo();
    }

    /**
     * TaskUploadListActivity calls this when the second page is selected. Each call re-queries and
     * installs a new adapter, so every row starts unchecked again.
     */
    public void refreshListView() {
        getUploadCompleteTaskInfo();
    }

    /**
     * 获取已经上传完成任务列表
     */
    public void getUploadCompleteTaskInfo() {
        // Builds the rows on Schedulers.io() and delivers them to onNext on the main thread.
        addSubscrebe(Observable.create(new Observable.OnSubscribe<List<UploadedData>>() {
            @Override
            public void call(Subscriber<? super List<UploadedData>> subscriber) {
                // A fresh local list that shadows the field, so the field itself is touched only
                // on the main thread in onNext.
                List<UploadedData> listUploadData = new ArrayList<>();
                try {
                    List<UploadCompleteTaskInfo> listTaskGroup = UploadCompleteTaskDatabase.getInstance().queryTasksByAgentId(appId);
                    LogUtils.log(listTaskGroup.size() + "listTaskGroup");
                    // Each record from the app's query becomes a group. A record without
                    // taskEnterId gives a single title row; any other record gives a title row
                    // followed by one child row per record of that entry.
                    for (UploadCompleteTaskInfo uploadGroup : listTaskGroup) {
                        if (TextUtils.isEmpty(uploadGroup.taskEnterId)) {
                            UploadCompleteTaskInfo titleData = new UploadCompleteTaskInfo();
                            titleData.title = uploadGroup.title;
                            titleData.UploadDate = uploadGroup.UploadDate;
                            titleData.fileSize = uploadGroup.fileSize;
                            UploadedData uploadedData = new UploadedData();
                            uploadedData.info = titleData;
                            uploadedData.isCheck = false;
                            uploadedData.isTitle = true;
                            listUploadData.add(uploadedData);
                        } else {
                            List<UploadCompleteTaskInfo> listTask = UploadCompleteTaskDatabase.getInstance().queryTasksByTaskEnterId(uploadGroup.taskEnterId);
                            LogUtils.log(listTask.size() + "listTask");
                            UploadCompleteTaskInfo titleData = new UploadCompleteTaskInfo();
                            titleData.title = uploadGroup.title;
                            titleData.taskEnterId = uploadGroup.taskEnterId;
                            titleData.UploadDate = uploadGroup.UploadDate;
                            // The title size is the sum of its children rather than the group
                            // record's own size. For example, children of 100 and 250 give a title
                            // fileSize of 350.
                            titleData.fileSize = 0;
                            List<UploadedData> arrayList = new ArrayList<>();
                            for (UploadCompleteTaskInfo childUploadData : listTask) {
                                titleData.fileSize += childUploadData.fileSize;
                                UploadedData childData = new UploadedData();
                                childData.info = childUploadData;
                                childData.isCheck = false;
                                childData.isTitle = false;
                                // The suffix is appended to the record object returned by the
                                // query. A path containing both .mp3 and .mp4 gets both suffixes.
                                if (childUploadData.filePath.contains(".mp3")) childData.info.title += "-音频";
                                if (childUploadData.filePath.contains(".mp4")) childData.info.title += "-视频";
                                arrayList.add(childData);
                            }
                            UploadedData uploadedData = new UploadedData();
                            uploadedData.info = titleData;
                            uploadedData.isCheck = false;
                            uploadedData.isTitle = true;
                            listUploadData.add(uploadedData);
                            // The title row goes first and its children follow it, which keeps
                            // each group together for the delete pass in onClick.
                            listUploadData.addAll(arrayList);
                        }
                    }
                    // The header count comes from a separate query. It is posted to the view
                    // because this code runs off the main thread.
                    List<UploadCompleteTaskInfo> list = UploadCompleteTaskDatabase.getInstance().queryTaskInfoByAgentId(appId);
                    tvUploadedTitle.post(() -> tvUploadedTitle.setText("上传完成（"+list.size()+")"));
                    subscriber.onNext(listUploadData);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    FileOperationThreadPool.getInstance().writeLog(e.toString());
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<UploadedData>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(List<UploadedData> listData) {
                listUploadData.clear();
                listUploadData.addAll(listData);
                // A new adapter is created for every load, built on the refilled field list.
                listAdapter = new UploadedListAdapter(mContext,listUploadData);
                rvUploadedView.setAdapter(listAdapter);
            }
        }));
    }

    @Override
    public void onRefresh() {
        // Only ends the refresh indicator; no data is reloaded here.
        rvUploadedView.refreshComplete();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        // Nothing happens before the first load or when the list is empty.
        if (listAdapter == null || listUploadData.size() == 0) return;
        List<UploadedData> listDelectData = new ArrayList<>();
        // Iterates a snapshot so that rows can be removed from the adapter's list inside the loop.
        listDelectData.addAll(listAdapter.getDataList());
        String taskEnterId = "";
        // taskEnterId remembers the id of the last checked row, and later unchecked rows with that
        // id are removed as well. For example, rows [title a (checked), child a, child a, title
        // b], with the children carrying id a, remember a, drop all three a rows and keep title b.
        for (UploadedData uploadedData : listDelectData) {
            if (uploadedData.isCheck) {
             if (!taskEnterId.equals(uploadedData.info.taskEnterId)) {
                 taskEnterId = uploadedData.info.taskEnterId;
             }
                listAdapter.getDataList().remove(uploadedData);
            } else {
                if (taskEnterId.equals(uploadedData.info.taskEnterId)) {
                    listAdapter.getDataList().remove(uploadedData);
                }
            }
        }
        // The table deletes run on a pool thread, one deleteTaskInfo per checked row using its
        // taskEnterId. Afterwards the header count is re-queried and posted to the view.
        BaseRequestDataThreadPool.getInstance().setRunnable(() -> {
            for (UploadedData data : listDelectData) {
                if (data.isCheck) {
                    UploadCompleteTaskDatabase.getInstance().deleteTaskInfo(data.info.taskEnterId);
                } 
            }
            List<UploadCompleteTaskInfo> list = UploadCompleteTaskDatabase.getInstance().queryTaskInfoByAgentId(appId);
            tvUploadedTitle.post(() -> tvUploadedTitle.setText("上传完成（"+list.size()+")"));
        });
        // Runs as soon as the job is handed off, so the list redraws before the table deletes
        // finish.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 设置列表全选
     */
    public void setListSelectAll(boolean isSelectAll) {
        // Does nothing before the first load. Otherwise every row, title or child, takes the new
        // state.
        if (listUploadData == null || listUploadData.size() == 0 || listAdapter == null) return;
        for (int i = 0; i < listUploadData.size(); i++) {
            if (isSelectAll) {
                listUploadData.get(i).isCheck = true;
            } else {
                listUploadData.get(i).isCheck = false;
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
