/*
 * Shows the upload task manager: one row per app id that has pending or completed uploads, each
 * with an app name and its number of pending tasks. Tapping a row opens TaskUploadListActivity for
 * that app. Every onResume rebuilds the rows: getUploadTaskData gathers ids from both upload
 * tables, looks up names in the app menu table, and hands the list to onNext on the main thread,
 * which installs a new adapter. The list fields are written by the background call and read in
 * onNext. The toolbar has a back button and a settings icon that opens NetworkSetActivity.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.activity.offlinepackage.NetworkSetActivity;
import com.dalteto.zhdc_mobile.adapter.TaskManagerAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.TaskManagerListData;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.util.AppManager;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能描述：上传任务列表
 */

public class TaskManagerActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener<TaskManagerListData> {

    /**
     * Distinct app ids in first-seen order, with pending tasks before completed ones. It is
     * reassigned on every load.
     */
    private List<String> listAgenId = new ArrayList<>();

    private TaskManagerAdapter taskManagerAdapter;
    /**
     * Filled by the background call and handed to the adapter in onNext.
     */
    private List<TaskManagerListData> listTaskManager;
    @BindView(R.id.rv_task_manager)
    RecyclerView rvTaskManager;
    
    public static void launch(android.app.Activity activity) {
        activity.startActivity(new Intent(activity,TaskManagerActivity.class));
    }

    @Override
    protected void init() {
        initToolbar();
        LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTaskManager.setLayoutManager(layoutmanager);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_task_manager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps names and counts current after returning from the
        // per-app list.
        getUploadTaskData();
    }

    /**
     * 获取上传任务列表数据 方便显示标题
     */
    private void getUploadTaskData() {
        addSubscrebe(Observable.create(new Observable.OnSubscribe<List<TaskManagerListData>>() {
            @Override
            public void call(Subscriber<? super List<TaskManagerListData>> subscriber) {
                // Both lists are replaced, not cleared, at the start of each load.
                listTaskManager = new ArrayList<>();
                listAgenId = new ArrayList<>();
                List<UploadTaskInfo> listAat = new ArrayList<>();
                // If a query throws, its list stays empty and the load continues with the other
                // table.
                try {
                    listAat = UploadTaskTableOperation.getInstance().queryAllTaskInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int size = listAat.size();
                // Collects each id once. For example, pending AgentIds A, A, B and completed B, C
                // give A, B, C.
                for (int i = 0; i < size; i++) {
                    String agId = listAat.get(i).AgentId;
                    if (!listAgenId.contains(agId)) {
                        listAgenId.add(agId);
                    }
                }
                List<UploadCompleteTaskInfo> listCompleteAat = new ArrayList<>();
                try {
                    listCompleteAat = UploadCompleteTableOperation.getInstance().queryAllTasks();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int taskSize = listCompleteAat.size();
                for (int i = 0; i < taskSize; i++) {
                    String agId = listCompleteAat.get(i).AgentId;
                    if (!listAgenId.contains(agId)) {
                        listAgenId.add(agId);
                    }
                }
                // The count is always the number of pending tasks for the app, never its completed
                // ones; in the example above C gets 0.
                for (String appid : listAgenId) {
                    AppMenuInfo info = AppMenuInfoTableOperation.getInstance().getDownloadPackage(appid);
                    if (info != null) {
                        String title = info.appName;
                        List<UploadTaskInfo> list = UploadTaskTableOperation.getInstance().queryTaskInfoByAgentId(appid);
                        TaskManagerListData item = new TaskManagerListData(appid, title, list.size());
                        listTaskManager.add(item);
                    } else {
                        // Apps with no stored menu entry fall back to the upload_task string as
                        // their title.
                        String title = getString(R.string.upload_task);
                        List<UploadTaskInfo> list = UploadTaskTableOperation.getInstance().queryTaskInfoByAgentId(appid);
                        TaskManagerListData item = new TaskManagerListData(appid, title, list.size());
                        listTaskManager.add(item);
                    }
                }

                subscriber.onNext(listTaskManager);
            }
        }).subscribeOn(Schedulers.b()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<TaskManagerListData>>() {
            @Override
            public void onCompleted() {
            }
            
            @Override
            public void onError(Throwable e) {
            }
            
            @Override
            public void onNext(List<TaskManagerListData> listTaskManager) {
                // Uses the field rather than the onNext parameter; call assigned the same list to
                // both.
                taskManagerAdapter = new TaskManagerAdapter(mContext, TaskManagerActivity.this.listTaskManager);
                rvTaskManager.setAdapter(taskManagerAdapter);
                // The listener is attached to the new adapter so that taps reach onItemClick.
                taskManagerAdapter.setOnItemClickListener(TaskManagerActivity.this);
            }
        }));
    }

    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_titile);
        title.setText(mContext.getString(R.string.task_manager_list));
        ImageView back = (ImageView) findViewById(R.id.iv_toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands this activity to AppManager.removeActivity.
                AppManager.getInstance().removeActivity(TaskManagerActivity.this);
            }
        });
        ImageView setting = (ImageView) findViewById(R.id.iv_toolbar_right);
        setting.setVisibility(View.VISIBLE);
        setting.setImageResource(R.mipmap.icon_set);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkSetActivity.launch(mContext,false);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, TaskManagerListData data) {
        // Opens the two-tab upload list for this app id.
        TaskUploadListActivity.launch(this,data.getAppid());
    }

    @Override
    public void onItemLongClick(View view, int position, TaskManagerListData data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
