package com.dalteto.mobile.activity.application;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.OfflineAppDataDao;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.adapter.OfflineAppAdapter;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.DateUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.NetworkUtils;
import com.dalteto.mobile.util.SpUtils;
import com.dalteto.mobile.util.TimeUtils;
import com.dalteto.mobile.util.ZipUtils;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.DownLoadFileModel;
import com.dalteto.mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.mobile.entity.PopProject;
import com.dalteto.mobile.entity.RequestCheckProject;
import com.dalteto.mobile.entity.TodoInfo;
import com.dalteto.mobile.entity.VersionInfoModel;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.widget.dialog.SearchListDialog;
import com.dalteto.mobile.ydzj.shop.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载离线数据
 */
public class DownloadOfflineDataActivity extends BaseActivity implements BaseRequestDataThreadPool.OnProjectInfoForSQL {
    @BindView(R.id.sbtn_todo_data_set)
    ShSwitchView switchViewTodoData;
    @BindView(R.id.sbtn_project_data_set)
    ShSwitchView switchViewProjectData;
    @BindView(R.id.ray_select_project)
    RelativeLayout raySelectProject;
    @BindView(R.id.tv_download_offline_data)
    TextView tvDownload;

    @BindView(R.id.rv_download_app)
    RecyclerView rvDownloadApp;
    @BindView(R.id.ray_select_project_data)
    RelativeLayout raySelectProjectContent;
    @BindView(R.id.tv_projectName)
    TextView tvProjectName;
    @BindView(R.id.lay_select_project_content)
    LinearLayout laySelectContent;
    @BindView(R.id.cb_expand_app)
    CheckBox cbExpandApp;

    /**
     * Created only by getDownloadListData; download() reads its selected items when the project
     * switch is on.
     */
    OfflineAppAdapter offlineAppAdapter;
    List<TodoInfo> listTodo;
    SearchListDialog searchListDialog;
    /**
     * Last search term; it is kept between dialog openings, so the picker reopens with the same
     * filter.
     */
    String searchText = "";
    /**
     * Mirror the two switch states; both start false because init turns the switches off.
     */
    boolean isSelectProject = false, isSelectTodo = false;
    /**
     * Starts as the saved project and changes when one is picked; it keys the saved-record lookup
     * and the project packet downloads.
     */
    private String projectId;
    List<PopProject> listProject = new ArrayList<>();


    /**
     * Reset in download() before each run; every task listener raises either the success or the
     * error count, and the run is over when their sum equals downloadFileSize.
     */
    private int downloadFileSize = 0, downloadSuccessSize = 0, downloadErrorSize = 0;

    /**
     * Collects "【name】、" for each selected app that SpUtils flags as holding unsynced data; those
     * apps are named in a warning and not downloaded.
     */
    StringBuffer waitSyncAppName = new StringBuffer();
    /**
     * Time of the last progress push, shared by all task listeners, so the bar is updated at most
     * once a second across the whole run.
     */
    long exitTime = 0;


    public static void launchActivity(Activity context) {
        context.startActivity(new Intent(context, DownloadOfflineDataActivity.class));
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_download_offline_data;
    }

    @Override
    protected void init() {
        // Shows the saved project straight away; the app list is built only when a project exists,
        // otherwise it waits for a selection.
        projectId = UserBaseInfo.getInstance().getProjecId();
        tvProjectName.setText(UserBaseInfo.getInstance().getProjecName());
        if (!TextUtils.isEmpty(projectId)) {
            showSelectAppList();
        }
        listTodo = TodoDao.getInstance().getPendingDownload();
        if (listTodo == null || listTodo.size() == 0) {
            switchViewTodoData.setEnabled(false);
        }
        switchViewTodoData.setOn(false);
        switchViewProjectData.setOn(false);
        switchViewTodoData.setOnSwitchStateChangeListener(isOn -> {
            if (isOn) {
                isSelectTodo = true;
            } else {
                isSelectTodo = false;
            }

        });
        switchViewProjectData.setOnSwitchStateChangeListener(isOn -> {
            if (isOn) {
                isSelectProject = true;
                // Turning project data on reveals the project picker and app list area.
                laySelectContent.setVisibility(View.VISIBLE);
            } else {
                isSelectProject = false;
                laySelectContent.setVisibility(View.GONE);
            }
        });
        cbExpandApp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                rvDownloadApp.setVisibility(View.VISIBLE);
            } else {
                rvDownloadApp.setVisibility(View.GONE);
            }
        });
        // Loads the projects that match the current search text, which is empty at start; onResult
        // receives them.
        BaseRequestDataThreadPool.getInstance().getProjectFormSQL(searchText, this);

    }

    @Override
    public void onResult(List<PopProject> list) {
        // The list replaces the cached one; showProjectSelect reads it, so the picker cannot open
        // before this arrives.
        listProject = list;

    }

    @OnClick({R.id.iv_toolbar_back, R.id.tv_download_offline_data, R.id.ray_select_project})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                ActivityStack.getInstance().finishActivity(this);
                break;
            case R.id.ray_select_project:
                showProjectSelect();
                break;
            case R.id.tv_download_offline_data:
                download();
                break;
        }
    }

    private void showProjectSelect() {

        // With no projects loaded yet, or none found, the tap is ignored.
        if (listProject.size() == 0) {
            return;
        }
        searchListDialog = new SearchListDialog(mContext);
        searchListDialog.init(mContext);
        searchListDialog.setData(listProject, projectId, searchText);
        searchListDialog.setOnSelectListener(new SearchListDialog.ProjectSelectListener() {
            @Override
            public void selectProjectInfo(PopProject value) {
                tvProjectName.setText(value.getProjectName());
                projectId = value.getProjectID();
                // Rebuilds the app list for the newly chosen project, then stores the choice so
                // that init restores it next time.
                showSelectAppList();
                UserBaseInfo.getInstance().saveProjectId(projectId);
                UserBaseInfo.getInstance().saveProjectName(value.getProjectName());
                UserBaseInfo.getInstance().saveProjectId(projectId);
                UserBaseInfo.getInstance().saveProjectName(value.getProjectName());
                searchListDialog.dismiss();


            }

            @Override
            public void searchProject(String name) {
                searchText = name;
                // Re-queries with the typed name; the dialog refresh is posted through
                // runOnUiThread so it runs on the main thread whatever thread delivers the
                // callback.
                BaseRequestDataThreadPool.getInstance().getProjectFormSQL(name, list -> {
                    listProject = list;
                    runOnUiThread(() -> searchListDialog.setData(listProject, projectId, searchText));
                });
            }
        });
        searchListDialog.show();
    }

    /**
     * Every app-list refresh goes through the version check first.
     */
    public void showSelectAppList() {
        checkDataUpdate();
    }

    /**
     * Builds one row per menu app: the saved record for that app under the current project when
     * there is one, otherwise a new record filled from the menu entry. Example: menu [A, B] with
     * saved [B] gives a new record for A and the saved record for B.
     */
    public void getDownloadListData() {
        List<DownloadOfflineAppDataInfo> listAppData = new ArrayList<>();
        List<AppMenuInfo> ListAppMenu = AppMenuManager.getInstance().getOfflineDataMenus();
        List<DownloadOfflineAppDataInfo> listDownloadData = OfflineAppDataDao.getInstance().getListByProjectId(projectId);
        for (AppMenuInfo app : ListAppMenu) {

            if (listDownloadData.size() > 0) {
                for (int i = 0; i < listDownloadData.size(); i++) {
                    DownloadOfflineAppDataInfo appData = listDownloadData.get(i);

                    if (app.appId.equals(appData.appID)) {
                        listAppData.add(appData);
                        break;
                    }
                    // A new record is made only once the scan reaches the last saved record
                    // without a match; a match breaks out earlier.
                    if (i == listDownloadData.size() - 1) {
                        DownloadOfflineAppDataInfo data = new DownloadOfflineAppDataInfo();
                        data.appID = app.appId;
                        data.projectId = projectId;
                        data.appName = app.appName;
                        data.offlineDataPacketUrl = app.offlineDataPacketUrl;
                        listAppData.add(data);
                    }
                }
            } else {
                DownloadOfflineAppDataInfo data = new DownloadOfflineAppDataInfo();
                data.appID = app.appId;
                data.projectId = projectId;
                data.appName = app.appName;
                data.offlineDataPacketUrl = app.offlineDataPacketUrl;
                listAppData.add(data);
            }
        }

        // A new adapter is built each time, so any earlier selection is dropped.
        offlineAppAdapter = new OfflineAppAdapter(mContext, listAppData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDownloadApp.setLayoutManager(linearLayoutManager);
        rvDownloadApp.setAdapter(offlineAppAdapter);
    }

    private void download() {
        // A result of -1 is treated as no connection; a dialog is shown and nothing is queued.
        if (NetworkUtils.getNetworkType(mContext) == -1) {
            showOneChooseDialog("请检测是否已连接网络", (dialog, which) -> dialog.cancel());
            return;
        }
        List<DownLoadFileModel> listDownLoadModel = new ArrayList<>();
        // names collected by an earlier attempt must not be shown again
        waitSyncAppName.setLength(0);

        if (isSelectProject) {
            if (TextUtils.isEmpty(projectId)) {
                showOneChooseDialog("请选择项目", (dialog, which) -> dialog.cancel());
                return;
            }

            List<DownloadOfflineAppDataInfo> listDownloadData = offlineAppAdapter.getSelectedList();
            if (listDownloadData == null || listDownloadData.size() == 0) {
                showOneChooseDialog("请选择下载的离线应用数据", (dialog, which) -> dialog.cancel());
                return;
            }
            for (int i = 0; i < listDownloadData.size(); i++) {
                DownloadOfflineAppDataInfo appData = listDownloadData.get(i);
                // The unsynced flag is read per appID, defaulting to false when it was never
                // stored.
                boolean isSync = (boolean) SpUtils.get(mContext, appData.appID, false);
                if (isSync) {
                    waitSyncAppName.append("【").append(appData.appName).append("】").append("、");
                } else {
                    DownLoadFileModel model = new DownLoadFileModel();
                    // Every project packet has the same file name; the per-app folders keep them
                    // apart.
                    model.fileName = "sqliteFile.zip";
                    model.fileUrl = appData.offlineDataPacketUrl;
                    model.writeToPath = FileUtils.getRootPath() + appData.appID + "/ProjectData/";
                    // Entries whose path resolves outside the file root, for example an id
                    // containing "..", are logged and skipped.
                    if (!isInsideRootPath(model.writeToPath)) {
                        LogUtils.log("invalid offline data path: " + model.writeToPath);
                        continue;
                    }
                    model.data = appData;
                    listDownLoadModel.add(model);
                }
            }

        }
        if (isSelectTodo) {

            for (int i = 0; i < listTodo.size(); i++) {
                TodoInfo todo = listTodo.get(i);

                DownLoadFileModel model = new DownLoadFileModel();
                model.fileName = todo.id + ".zip";
                model.fileUrl = todo.offlineDataUrl;
                Uri uri = Uri.parse(todo.offlineDataUrl);
                String appId=uri.getQueryParameter("appid");
                if (appId==null){
                    appId=todo.appID;
                }
                model.writeToPath = FileUtils.getRootPath() + appId + "/TodoData/";
                if (!isInsideRootPath(model.writeToPath)) {
                    LogUtils.log("invalid offline data path: " + model.writeToPath);
                    continue;
                }
                model.data = null;
                listDownLoadModel.add(model);

            }
            LogUtils.log(listTodo.size() + "");
        }
        downloadFileSize = 0;
        downloadSuccessSize = 0;
        downloadErrorSize = 0;
        if (listDownLoadModel.size() > 0) {
            // Warns about the skipped apps and still downloads the rest after the user confirms;
            // the substring drops the trailing "、".
            if (!TextUtils.isEmpty(waitSyncAppName.toString())) {
                showOneChooseDialog(waitSyncAppName.substring(0, waitSyncAppName.length() - 1) + "有未同步提交的数据，请先同步数据！", (dialog, which) -> {
                    downloadFile(listDownLoadModel);
                });
            } else {
                downloadFile(listDownLoadModel);
            }
        } else {
            // Reached when no option is on, or when every selected item was skipped.
            showOneChooseDialog("没有需要下载的离线数据", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeDialog();
                }
            });
        }
    }


    /**
     * Only called with a non-empty list, because the progress formulas below divide by its size.
     */
    public void downloadFile(List<DownLoadFileModel> listDownLoadModel) {
        downloadFileSize = listDownLoadModel.size();
        // The progress bar runs from 0 to 100, and its text shows finished/total, starting at
        // "（0/n）".
        showProgressDialog(100, "正在下载数据", false);
        if (progressBarListener != null) {
            progressBarListener.showText("（0/" + downloadFileSize + "）");
        }
        // The core pool size is set to 0 before any task is queued.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(0);
        for (int i = 0; i < listDownLoadModel.size(); i++) {
            DownLoadFileModel model = listDownLoadModel.get(i);
            // All target folders are created before any file is created or any download is queued.
            FileUtils.createDirectory(model.writeToPath);
        }
        for (int i = 0; i < listDownLoadModel.size(); i++) {
            DownLoadFileModel model = listDownLoadModel.get(i);
            String fileName = model.fileName;
            File sqliteFile = new File(model.writeToPath + fileName);
            // If a file cannot be created, the method returns without queuing this or any later
            // entry; tasks that are already queued keep running.
            if (!FileUtils.createFile(sqliteFile)) {
                downLoadError();
                return;
            }
            String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
            StringBuffer url = new StringBuffer();
            // Project packets get query parameters; PackageVersion is the downloadDate that a
            // previous successful download stored in the record.
            if (model.data != null) {
                url.append(model.fileUrl);
                url.append("?UserId=");
                url.append(UserBaseInfo.getInstance().getUserId());
                url.append("&AppID=");
                url.append(((DownloadOfflineAppDataInfo) model.data).appID);
                url.append("&ProjectId=");
                url.append(((DownloadOfflineAppDataInfo) model.data).projectId);
                url.append("&PackageVersion=");
                url.append((((DownloadOfflineAppDataInfo) model.data).downloadDate));
            } else {
                url.append(model.fileUrl);
            }
            GetRequest<File> request = OkGo.<File>get(url.toString())
                    .headers("Authorization", authorization);
            // A timestamp is added to the tag so that each run gets a distinct tag, even for the
            // same URL.
            DownloadTask task = OkDownload.request(url.toString() + TimeUtils.formatDate(new Date(), new SimpleDateFormat("yyyy:MM:ddHH:mm:ssSSS")), request);
            if (model.data != null) {
                // extra1 carries the record to onFinish, which updates and saves it.
                task.extra1((DownloadOfflineAppDataInfo) model.data);
            }
            task.fileName(fileName)
                    .folder(sqliteFile.getParent())
                    .save()
                    .register(new DownloadListener(url.toString()) {
                        @Override
                        public void onStart(Progress progress) {
                            LogUtils.log("启动下载");
                        }

                        @Override
                        public void onProgress(Progress progress) {
                            // Throttled through the shared exitTime, so several tasks reporting at
                            // once do not flood the bar.
                            if (System.currentTimeMillis() - exitTime > 1000) {
                                if (progressBarListener != null) {
                                    // Finished items plus the current task's fraction, scaled per
                                    // item. With 4 files, 100/4 = 25; one item finished and the
                                    // current one half done gives 25 × 1.5, cast to 37.
                                    int progress1 = (int) (100f / downloadFileSize * (downloadErrorSize + downloadSuccessSize + progress.fraction));
                                    progressBarListener.onProgress(progress1);
                                }
                                exitTime = System.currentTimeMillis();
                            }
                        }

                        @Override
                        public void onError(Progress progress) {
                            // The failure counts as finished for the completion check; it is
                            // written both to the log and to the file log.
                            downloadErrorSize++;
                            LogUtils.log("file Faile", progress.fileName);
                            Throwable throwable = progress.exception;
                            if (throwable != null) {
                                LogUtils.log("DownloadFiles file " + "失败: " + progress.fileName + "文件大小：" + progress.totalSize+",throwable:"+throwable.getMessage());
                            }
                            FileOperationThreadPool.getInstance().writeLog("下载离线数据 失败: " + progress.fileName + "文件大小：" + progress.totalSize+",throwable:"+(throwable != null ? throwable.getMessage() : null));
                            if (progressBarListener != null) {
                                int progress1 = (int) (100f * (downloadErrorSize + downloadSuccessSize) / downloadFileSize);
                                progressBarListener.onProgress(progress1);
                                LogUtils.log("progress:" + progress1);
                            }
                            // Removes the partial file, the task and its stored download entry, so
                            // a failed download leaves nothing behind.
                            sqliteFile.delete();
                            OkDownload.getInstance().removeTask(progress.tag);
                            DownloadManager.getInstance().delete(progress.tag);
                            // If the last task to end is a failure, the summary is still shown
                            // through downLoadSuccess.
                            if (downloadFileSize == downloadSuccessSize + downloadErrorSize) {
                                downLoadSuccess();
                            }
                        }

                        @Override
                        public synchronized void onFinish(File sqliteFile, Progress progress) {
                            downloadSuccessSize++;
                            if (progressBarListener != null) {
                                int progress1 = 100 * (downloadErrorSize + downloadSuccessSize) / downloadFileSize;
                                progressBarListener.onProgress(progress1);
                                LogUtils.log("progress:" + progress1);
                                progressBarListener.showText("（" + (downloadErrorSize + downloadSuccessSize) + "/" + downloadFileSize + "）");
                            }
                            LogUtils.log("SuccessFile", fileName);
                            // Each zip is extracted into its own folder and then deleted; one that
                            // fails to extract counts as a failed download and keeps no record.
                            boolean extracted = true;
                            if (sqliteFile.getName().contains(".zip")) {
                                boolean unzipInfo = false;
                                try {
                                    unzipInfo = ZipUtils.unzip(sqliteFile.getPath(), sqliteFile.getParent());
                                } catch (IOException e) {
                                    LogUtils.log(e.toString());
                                    e.printStackTrace();
                                }
                                if (unzipInfo) {
                                    LogUtils.log("UnzipSuccess");
                                    LogUtils.log("file " + "解压成功 " + fileName);
                                    FileUtils.deleteFile(sqliteFile);
                                } else {
                                    LogUtils.log("UnzipFaile");
                                    LogUtils.log("file " + "解压失败 " + fileName);
                                    sqliteFile.delete();
                                    extracted = false;
                                    downloadSuccessSize--;
                                    downloadErrorSize++;
                                }
                            }
                            OkDownload.getInstance().removeTask(progress.tag);
                            DownloadManager.getInstance().delete(progress.tag);
                            // Only project packets carry a record. The new downloadDate, in
                            // yyyyMMddHHmmss form, becomes the PackageVersion sent next time and
                            // the version that checkDataUpdate reports. updateState is set to 2.
                            if (extracted && progress.extra1 != null) {
                                DownloadOfflineAppDataInfo data = (DownloadOfflineAppDataInfo) progress.extra1;
                                data.downloadDate = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
                                data.updateState=2;
                                OfflineAppDataDao.getInstance().save(data);
                            }

                            // The last successful task resets the bar and shows the summary.
                            if (downloadFileSize == downloadSuccessSize + downloadErrorSize) {
                                if (progressBarListener != null) {
                                    progressBarListener.onProgress(0);
                                }
                                downLoadSuccess();
                            }
                        }

                        @Override
                        public void onRemove(Progress progress) {
                        }
                    });
            OkDownload.getInstance().getThreadPool().execute(task);
        }

    }

    public void downLoadSuccess() {
        // Reports both counts, for example "下载成功3条,下载失败1条"; confirming the dialog closes the
        // screen even when some items failed.
        String title = "下载成功" + downloadSuccessSize + "条";
        if (downloadErrorSize != 0) {
            title += ",下载失败" + downloadErrorSize + "条";
        }
        showOneChooseDialog(title, (dialog, which) -> {
            ActivityStack.getInstance().finishActivity(this);
        });
    }

    public void downLoadError() {

    }

    /**
     * Compares canonical paths, so "." and ".." are resolved first. With root /r,
     * /r/a/ProjectData/ passes, /r/../x becomes /x and fails, and /rx fails because the prefix
     * includes the separator. An IOException counts as outside the root.
     */
    private static boolean isInsideRootPath(String path) {
        try {
            String root = new File(FileUtils.getRootPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.equals(root) || target.startsWith(rootPrefix);
        } catch (IOException e) {
            return false;
        }
    }

    public void checkDataUpdate() {
        // Only saved records that have a downloadDate are reported as versions; with none, the
        // list is built straight away.
        List<DownloadOfflineAppDataInfo> listDownloadData = OfflineAppDataDao.getInstance().getListByProjectId(projectId);
        if (listDownloadData.size() > 0) {
            List<VersionInfoModel> versions = new ArrayList<>();
            for (DownloadOfflineAppDataInfo data : listDownloadData) {
                if (!TextUtils.isEmpty(data.downloadDate)) {
                    VersionInfoModel model = new VersionInfoModel();
                    model.AppID = data.appID;
                    model.packageVersion = data.downloadDate;
                    versions.add(model);
                }
            }
            if (versions.size() > 0) {
                RequestCheckProject request = new RequestCheckProject();
                request.SystemCode = UserBaseInfo.getInstance().getSystemCode();
                request.userId = UserBaseInfo.getInstance().getUserId();
                request.Projectid = projectId;
                request.data = versions;
                showLoading("加载中...");
                // The reply's state and data are not read here; the loading dialog closes and the
                // list is rebuilt from the local records either way.
                BaseRequestDataThreadPool.getInstance().getOfflineDataUpdate(request, (state, data) -> {
                    closeDialog();
                    getDownloadListData();

                });
            } else {
                getDownloadListData();
            }
        } else {
            getDownloadListData();
        }

    }


}
