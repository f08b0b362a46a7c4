/*
 * Shows the grouped offline package list and runs batch downloads of packages with OkGo and
 * OkDownload. init sets up the toolbar and list, points the shared OkDownload at the offline
 * package folder and clears the offline-package tip flag. It then loads groups and packages on a
 * worker pool and installs the adapter on the UI thread. Each bulk button queries packages by
 * download status and matches each one by AppID against tasks restored from OkDownload's stored
 * records. A match is re-signed and restarted; otherwise a new task is created, saved and started,
 * with a listener that unzips the finished archive and refreshes that package's group in the
 * adapter.
 */
package com.dalteto.mobile.activity.offlinepackage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.adapter.OfflinePackageGroupAdapter;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.callback.ResultCallback;
import com.dalteto.mobile.dao.OfflinePackageDao;
import com.dalteto.mobile.entity.DownloadPackageInfo;
import com.dalteto.mobile.entity.OfflinePackageInfo;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.AesUtil;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * <p>
 * 类说明：离线包管理
 */

public class OfflinePackageManagerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Bound by OfflinePackageManagerActivity_ViewBinding; initView sends the clicks of both
     * buttons to onClick.
     */
    @BindView(R.id.btn_all_update)   Button btnAllUpdate;
    @BindView(R.id.btn_all_start)    Button btnAllStart;
    @BindView(R.id.rv_commond)       RecyclerView rvDownload;

    /**
     * Null until initList succeeds; ListDownloadListener checks for null before it refreshes a
     * group.
     */
    private OfflinePackageGroupAdapter groupAdapter;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, OfflinePackageManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_offline_package_manager;
    }

    @Override
    protected void init() {
        // 初始化Toolbar
        initToolbar();
        // 初始化视图
        initView();

        // OkDownload is a process-wide singleton, so these settings also reach tasks started from
        // other screens.
        OkDownload okDownload = OkDownload.getInstance();
        okDownload.getThreadPool().setCorePoolSize(0);
        // 设置下载文件夹
        okDownload.setFolder(FileUtils.getOfflinePackageDir());
        // 关闭离线包提示
        UserBaseInfo.getInstance().setIsTipOfflinePackage(false);

        // Runs last, after initView has given the RecyclerView its layout manager.
        requestPackageList();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar(){
        TextView downloadManager = (TextView) findViewById(R.id.tv_toolbar_titile);
        downloadManager.setText(getString(R.string.download_manager));

        ImageView right = (ImageView) findViewById(R.id.iv_toolbar_right);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.mipmap.icon_set);
        // Both toolbar icons share onClick, which dispatches on the view id.
        right.setOnClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.iv_toolbar_back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                ActivityStack.getInstance().finishActivity(OfflinePackageManagerActivity.this);
                break;
            case R.id.iv_toolbar_right:
                // Passing true opens NetworkSetActivity in download mode, so its switch edits the
                // mobile-network download preference.
                NetworkSetActivity.launch(OfflinePackageManagerActivity.this,true);
                break;
            case R.id.btn_all_update:
                updateAllPackage();
                break;
            case R.id.btn_all_start:
                startAllPackage();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDownload.setLayoutManager(layoutManager);

        btnAllUpdate.setOnClickListener(OfflinePackageManagerActivity.this);
        btnAllStart.setOnClickListener(OfflinePackageManagerActivity.this);
    }

    /**
     * 显示加载提示
     */
    private void requestPackageList(){
        // The dialog opened here is closed by initList on both success and failure.
        showLoading(getString(R.string.tip_loading_more), false);
        initList();
    }

    private void initList(){
        // The database query runs on BaseRequestDataThreadPool; the callback returns a success
        // flag together with the groups and their packages.
        BaseRequestDataThreadPool.getInstance().getOfflinePackageInfoSQLFunc((isSuccess, groupList, packagesList) -> {
            if (isSuccess){

                // Creating the adapter and closing the dialog are posted to the UI thread, because
                // the RecyclerView may only be touched there.
                runOnUiThread(() -> {
                    groupAdapter = new OfflinePackageGroupAdapter(mContext, groupList, packagesList);
                    rvDownload.setAdapter(groupAdapter);
                    closeDialog();
                });

            }else{
                // On failure no adapter is set, so the list stays empty and groupAdapter stays
                // null.
                runOnUiThread(() -> closeDialog());
            }
        });
    }

    /**
     * 全部套餐更新
     */
    private void updateAllPackage(){

        // Rebuilds a DownloadTask for every record OkDownload has stored, so downloads begun
        // earlier can be matched and resumed.
        List<DownloadTask> tasks = OkDownload.restore(DownloadManager.getInstance().getAll()); //获取之前所有的下载任务
        List<OfflinePackageInfo> updateList = new ArrayList<>();
        // Only packages whose download status is 2 are picked up here.
        updateList.addAll(OfflinePackageDao.queryPackageInfoListByDownloadStatus(2));

        if (updateList == null || updateList.size() == 0){
            return;
        }

        int updateSize = updateList.size();

        for (int i = 0;i < updateSize;i++){
            OfflinePackageInfo info = updateList.get(i);

            int taskSize = tasks.size();
            // j runs one past the end: an index below taskSize tests a stored task, and j ==
            // taskSize means no match was found. With two stored tasks, neither tagged with this
            // AppID, j=0 and j=1 fall through and j=2 creates a new download.
            for (int j = 0;j <= taskSize;j++){
                DownloadTask task = j < taskSize ? tasks.get(j) : null;
                Progress progress = task != null ? task.progress : null;
                DownloadPackageInfo tag =  progress != null ? (DownloadPackageInfo) progress.extra1 : null;
                // Tasks with no DownloadPackageInfo in extra1 are skipped; only a tagged task or
                // the final index goes further.
                if (tag != null || j == taskSize){
                    // A matching AppID reuses the stored task instead of creating a second one.
                    if (tag != null && tag.appID.equals(info.AppID)){

                        // 获取当前时间的10位时间戳（注意：java获取时间戳为13位）
                        String timestamp = "" + System.currentTimeMillis() / 1000;
                        // 获取UUID类型的随机数
                        String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);

                        // 根据具体情况调用生成签名方法获取签名
                        String signature = AesUtil.sign("GET", tag.url,timestamp, uuid);

                        // 生成Auth，格式为：Authorization IFCA APPID:SIGNATURE:TIMESTAMP:UUID
                        String authStr = "IFCA " + UserBaseInfo.getInstance().getAppID() + ":" +
                                signature + ":" + timestamp + ":" + uuid;
                        // A new request is signed with the current timestamp and nonce, so the
                        // stored task does not resend its earlier Authorization header.
                        GetRequest<File> request =
                                OkGo.<File>get(tag.url)
                                        .headers("Authorization", authStr);

                        // Putting the new request on the progress and replacing the stored record
                        // makes the restarted task send the fresh header.
                        if (progress != null){
                            progress.request = request;
                            DownloadManager.getInstance().replace(progress);
                        }

                        // task cannot be null here, because tag was read from its progress; break
                        // makes sure the package is started only once.
                        task.start();
                        break;
                    }else{
                        // The end of the task list was reached without a match, so a new download
                        // is built.
                        if (j == taskSize){

                            // Travels with the task as extra1, so later restores can match it by
                            // appID and ListDownloadListener can find its groupId.
                            DownloadPackageInfo into = new DownloadPackageInfo();
                            into.fileName = info.AppID + ".zip";
                            // The URL also serves as the OkDownload task tag, which is how
                            // getTask(into.url) below finds this task.
                            into.url = BaseApplication.getAddress() + "downloadPackage?AppId=" + info.AppID + "&PackageVersion=";
                            into.appID = info.AppID;
                            into.packageId = info.PackageId;
                            into.packageETag = info.PackageETag;
                            into.packageSize = info.PackageSize;
                            into.appName = info.AppName;
                            // Matches the folder and fileName given to the request: for AppID A1
                            // the archive is A1/A1.zip under the offline package dir.
                            into.filepath = FileUtils.getOfflinePackageDir() + info.AppID + "/" + info.AppID + ".zip";
                            into.isDownloadStatus = info.IsDownloaded;
                            into.groupId = info.AppGroupId;

                            // 获取当前时间的10位时间戳（注意：java获取时间戳为13位）
                            String timestamp = "" + System.currentTimeMillis() / 1000;
                            // 获取UUID类型的随机数
                            String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);

                            // 根据具体情况调用生成签名方法获取签名
                            String signature = AesUtil.sign("GET", into.url,timestamp, uuid);

                            // 生成Auth，格式为：Authorization IFCA APPID:SIGNATURE:TIMESTAMP:UUID
                            String authStr = "IFCA " + UserBaseInfo.getInstance().getAppID() + ":" +
                                    signature + ":" + timestamp + ":" + uuid;
                            GetRequest<File> request =
                                    OkGo.<File>get(into.url)
                                            .headers("Authorization", authStr);

                            // save() stores the task record, which lets a later restore in either
                            // bulk method find it.
                            OkDownload.request(into.url, request)
                                    .extra1(into)
                                    .fileName(into.fileName)
                                    .folder(FileUtils.getOfflinePackageDir() + into.appID + "/")
                                    .save();
                            // Registered before start, keyed by the same URL tag, so the listener
                            // receives the task's events from the start.
                            OkDownload.getInstance().getTask(into.url).register(new ListDownloadListener(into.url));
                            OkDownload.getInstance().getTask(into.url).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * 全部套餐开始
     */
    private void startAllPackage(){
        // Same matching as updateAllPackage, run over a wider set of packages.
        List<DownloadTask> tasks = OkDownload.restore(DownloadManager.getInstance().getAll()); //获取之前所有的下载任务
        List<OfflinePackageInfo> startList = new ArrayList<>();
        // Rows with status 0 come first, then rows with status 2.
        startList.addAll(OfflinePackageDao.queryPackageInfoListByDownloadStatus(0));
        startList.addAll(OfflinePackageDao.queryPackageInfoListByDownloadStatus(2));

        if (startList == null || startList.size() == 0){
            return;
        }
        int startSize = startList.size();

        for (int i = 0;i < startSize;i++){
            OfflinePackageInfo info = startList.get(i);

            int taskSize = tasks.size();
            // As in updateAllPackage, index taskSize stands for no matching stored task.
            for (int j = 0;j <= taskSize;j++){
                DownloadTask task = j < taskSize ? tasks.get(j) : null;
                Progress progress = task != null ? task.progress : null;
                DownloadPackageInfo tag =  progress != null ? (DownloadPackageInfo) progress.extra1 : null;
                if (tag != null || j == taskSize){
                    if (tag != null && tag.appID.equals(info.AppID)){

                        // 获取当前时间的10位时间戳（注意：java获取时间戳为13位）
                        String timestamp = "" + System.currentTimeMillis() / 1000;
                        // 获取UUID类型的随机数
                        String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);

                        // 根据具体情况调用生成签名方法获取签名
                        String signature = AesUtil.sign("GET", tag.url,timestamp, uuid);

                        // 生成Auth，格式为：Authorization IFCA APPID:SIGNATURE:TIMESTAMP:UUID
                        String authStr = "IFCA " + UserBaseInfo.getInstance().getAppID() + ":" +
                                signature + ":" + timestamp + ":" + uuid;
                        GetRequest<File> request =
                                OkGo.<File>get(tag.url)
                                        .headers("Authorization", authStr);

                        // The fresh signed request replaces the stored one before the task
                        // restarts.
                        if (progress != null){
                            progress.request = request;
                            DownloadManager.getInstance().replace(progress);
                        }

                        task.start();
                        break;
                    }else{
                        // No stored task carries this AppID, so a new task is saved and started.
                        if (j == taskSize){
                            DownloadPackageInfo into = new DownloadPackageInfo();
                            into.fileName = info.AppID + ".zip";
                            into.url = BaseApplication.getAddress() + "downloadPackage?AppId=" + info.AppID + "&PackageVersion=";
                            into.appID = info.AppID;
                            into.packageId = info.PackageId;
                            into.packageETag = info.PackageETag;
                            into.packageSize = info.PackageSize;
                            into.appName = info.AppName;
                            into.filepath = FileUtils.getOfflinePackageDir() + info.AppID + "/" + info.AppID + ".zip";
                            into.isDownloadStatus = info.IsDownloaded;
                            into.groupId = info.AppGroupId;

                            // 获取当前时间的10位时间戳（注意：java获取时间戳为13位）
                            String timestamp = "" + System.currentTimeMillis() / 1000;
                            // 获取UUID类型的随机数
                            String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);

                            // 根据具体情况调用生成签名方法获取签名
                            String signature = AesUtil.sign("GET", into.url,timestamp, uuid);

                            // 生成Auth，格式为：Authorization IFCA APPID:SIGNATURE:TIMESTAMP:UUID
                            String authStr = "IFCA " + UserBaseInfo.getInstance().getAppID() + ":" +
                                    signature + ":" + timestamp + ":" + uuid;
                            GetRequest<File> request =
                                    OkGo.<File>get(into.url)
                                            .headers("Authorization", authStr);


                            OkDownload.request(into.url, request)
                                    .extra1(into)
                                    .fileName(into.fileName)
                                    .folder(FileUtils.getOfflinePackageDir() + into.appID + "/")
                                    .save();
                            // The listener goes on the task found by its URL tag before the task
                            // is started.
                            OkDownload.getInstance().getTask(into.url).register(new ListDownloadListener(into.url));
                            OkDownload.getInstance().getTask(into.url).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Attached only to tasks created by the bulk methods; it handles errors and finished
     * downloads, and ignores start, progress and removal.
     */
    private class ListDownloadListener extends DownloadListener {

        ListDownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public void onError(Progress progress) {
            // The exception text goes to the log file through FileOperationThreadPool; the list
            // itself is not changed.
            Throwable throwable = progress.exception;
            if (throwable != null){
                throwable.printStackTrace();
                FileOperationThreadPool.getInstance().writeLog(throwable.toString());
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {

            DownloadPackageInfo info = (DownloadPackageInfo) progress.extra1;

            // The finished archive and its Progress are handed to FileOperationThreadPool for
            // unzipping; the adapter refresh in the callback runs whatever isSuccess reports.
            FileOperationThreadPool.getInstance().unZipNewPackage(file,progress,new ResultCallback() {
                @Override
                public void onResult(boolean isSuccess, JSONObject jsonObject) {
                    // groupAdapter is null if the list never loaded, and then there is nothing to
                    // refresh.
                    if (groupAdapter != null){
                        // Only this package's group is reloaded from the DAO, using the groupId
                        // carried in extra1.
                        int groupId = ((DownloadPackageInfo) progress.extra1).groupId;
                        List<OfflinePackageInfo> packagesList = OfflinePackageDao.getGroupPackages(groupId);
                        groupAdapter.updateGroupPackages(packagesList,groupId);
                        LogUtils.debug("updateAdapter","--------------");
                    }
                }
            });
        }

        @Override
        public void onRemove(Progress progress) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
