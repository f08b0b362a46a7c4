/*
 * Lists upload task groups, one row per agent id. Each onResume reloads the data: the OnSubscribe
 * callback gathers distinct AgentId values from pending tasks (UploadTaskDao) and completed tasks
 * (UploadCompleteTaskDatabase). It names each id through AppMenuManager, falling back to a string
 * resource, counts that id's pending tasks and emits the list. The Observer's onNext then installs
 * a new TaskManagerAdapter and registers this activity as its click listener, so a tap opens
 * TaskUploadListActivity for that row's id. The chain is registered through addSubscrebe.
 */
package com.dalteto.mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.dao.UploadCompleteTaskDatabase;
import com.dalteto.mobile.dao.UploadTaskDao;
import com.dalteto.mobile.activity.offlinepackage.NetworkSetActivity;
import com.dalteto.mobile.adapter.TaskManagerAdapter;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.TaskManagerListData;
import com.dalteto.mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.mobile.entity.UploadTaskInfo;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.ydzj.shop.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskManagerActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener<TaskManagerListData> {

    @BindView(R.id.rv_task_manager)
    RecyclerView rvTaskManager;
    private TaskManagerAdapter taskManagerAdapter;
    /**
     * Set in onNext, on the main thread, to the list that was just emitted.
     */
    private List<TaskManagerListData> listTaskManager;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TaskManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void init() {

        initToolbar();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTaskManager.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in init refreshes the rows and counts each time the screen
        // returns to the foreground, for example after TaskUploadListActivity closes.
        getUploadTaskData();
    }

    private void getUploadTaskData() {
        addSubscrebe(Observable.create(new Observable.OnSubscribe<List<TaskManagerListData>>() {
            @Override
            public void call(Subscriber<? super List<TaskManagerListData>> subscriber) {
                List<TaskManagerListData> listTaskManager = new ArrayList<>();
                // Distinct agent ids in first-seen order, gathered anew by each load.
                List<String> listAgenId = new ArrayList<>();

                /**
                 * 获取未上传任务的appid
                 */
                List<UploadTaskInfo> uploadTaskInfo = new ArrayList<>();
                // If queryAll throws, the error is only printed and the empty list stays, so no
                // pending ids are added.
                try {
                    uploadTaskInfo = UploadTaskDao.getInstance().queryAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: pending tasks with AgentId A, B, A add A and B; completed tasks with B
                // and C then add only C, giving A, B, C.
                for (int i = 0, len = uploadTaskInfo.size(); i < len; i++) {

                    String appId = uploadTaskInfo.get(i).AgentId;
                    if (!listAgenId.contains(appId)) {
                        listAgenId.add(appId);
                    }
                }
                /**
                 * 已上传任务，appid
                 */
                List<UploadCompleteTaskInfo> uploadedTaskInfo = new ArrayList<>();
                try {
                    uploadedTaskInfo =  UploadCompleteTaskDatabase.getInstance().queryAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0, len = uploadedTaskInfo.size(); i < len; i++) {

                    String appId = uploadedTaskInfo.get(i).AgentId;
                    if (!listAgenId.contains(appId)) {
                        listAgenId.add(appId);
                    }
                }

                // The count for each id comes only from pending tasks, so an id found only among
                // completed tasks, such as C above, gets a row with count 0. Unlike queryAll,
                // queryTaskInfoByAgentId is not wrapped in a try, so its exceptions leave this callback.
                for (String appId : listAgenId) {

                    AppMenuInfo appInfo = com.dalteto.mobile.dao.AppMenuManager.getInstance().getMenuByAppIdForUpdate(appId);
                    if (appInfo != null) {

                        String appName = appInfo.appName;
                        List<UploadTaskInfo> infoList = UploadTaskDao.getInstance().queryTaskInfoByAgentId(appId);
                        int taskNum = infoList.size();
                        TaskManagerListData data = new TaskManagerListData(appId, appName, taskNum);
                        listTaskManager.add(data);
                    } else {

                        // An id with no AppMenuInfo match still gets a row, titled with the
                        // upload_task string.
                        String appName = getString(R.string.upload_task);
                        List<UploadTaskInfo> infoList = UploadTaskDao.getInstance().queryTaskInfoByAgentId(appId);
                        int taskNum = infoList.size();
                        TaskManagerListData data = new TaskManagerListData(appId, appName, taskNum);
                        listTaskManager.add(data);
                    }
                }

                subscriber.onNext(listTaskManager);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<TaskManagerListData>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<TaskManagerListData> data) {

                // A new adapter replaces the previous one on every load, so the click listener has
                // to be set again on it.
                listTaskManager = data;
                taskManagerAdapter = new TaskManagerAdapter(mContext, listTaskManager);
                rvTaskManager.setAdapter(taskManagerAdapter);
                taskManagerAdapter.setOnItemClickListener(TaskManagerActivity.this);
            }
        }));
    }

    private void initToolbar() {

        TextView tvToolbarTitile = (TextView) findViewById(R.id.tv_toolbar_titile);
        tvToolbarTitile.setText(mContext.getString(R.string.task_manager_list));
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStack.getInstance().finishActivity(TaskManagerActivity.this);
            }
        });

        // Made visible here so this screen shows a settings icon; tapping it opens
        // NetworkSetActivity with false as the second argument.
        ImageView ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setImageResource(R.mipmap.icon_set);
        ivToolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkSetActivity.launch(mContext, false);
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_task_manager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position, TaskManagerListData data) {

        // The row's appid becomes the APP_ID extra of TaskUploadListActivity.
        TaskUploadListActivity.launch(this, data.getAppid());
    }

    @Override
    public void onItemLongClick(View view, int position, TaskManagerListData data) {

    }
}
