package com.dalteto.zhdc_mobile.activity.application;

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

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.adapter.OfflineAppAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.ProjectDataTableOperation;
import com.dalteto.zhdc_mobile.database.TodoInfoTable;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.DownLoadFileModel;
import com.dalteto.zhdc_mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.zhdc_mobile.entity.PopProject;
import com.dalteto.zhdc_mobile.entity.RequestCheckProject;
import com.dalteto.zhdc_mobile.entity.TodoInfo;
import com.dalteto.zhdc_mobile.entity.VersionInfoModel;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.util.AppManager;
import com.dalteto.zhdc_mobile.util.DateFormatUtils;
import com.dalteto.zhdc_mobile.util.DateFormatUtils2;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.util.NetworkUtils;
import com.dalteto.zhdc_mobile.util.PreferenceUtils;
import com.dalteto.zhdc_mobile.util.ZipUtils;
import com.dalteto.zhdc_mobile.widget.projectselect.ProjectSelectDialog;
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

    @BindView(R.id.tv_project_name)
    TextView tvProjectName;
    @BindView(R.id.switchViewTodoData)
    ShSwitchView switchViewTodoData;
    @BindView(R.id.switchViewProjectData)
    ShSwitchView switchViewProjectData;
    @BindView(R.id.laySelectContent)
    LinearLayout laySelectContent;
    @BindView(R.id.raySelectProjectContent)
    RelativeLayout raySelectProjectContent;
    @BindView(R.id.rvDownloadApp)
    RecyclerView rvDownloadApp;
    @BindView(R.id.tv_download)
    TextView tvDownload;
    @BindView(R.id.ray_select_project)
    RelativeLayout raySelectProject;
    @BindView(R.id.cb_expandApp)
    CheckBox cbExpandApp;

    /**
     * Last search filter typed in the project dialog; it is passed back to the dialog so a
     * reopened selector shows the same filtered list.
     */
    String searchText = "";
    /**
     * Mirrors the project-data switch; `download` only collects app packages while this is true.
     */
    boolean isSelectProject = false;
    boolean isSelectTodo = false;
    /**
     * Filled asynchronously by `onResult`; stays empty until the first query returns, and
     * `showProjectSelect` does nothing while it is empty.
     */
    List<PopProject> listProject = new ArrayList<>();
    private String projectId;
    ProjectSelectDialog searchListDialog;
    OfflineAppAdapter offlineAppAdapter;
    List<TodoInfo> listTodo;
    /**
     * Number of tasks in the current batch; the denominator for progress and the target that
     * success plus error must reach.
     */
    private int downloadFileSize = 0;
    private int downloadSuccessSize = 0;
    private int downloadErrorSize = 0;

    /**
     * Names of selected apps that still have unsynced data, each wrapped in 【】 and followed by 、;
     * cleared at the start of every project download.
     */
    StringBuffer waitSyncAppName = new StringBuffer();

    public static void launchActivity(Activity context) {
        Intent intent = new Intent(context, DownloadOfflineDataActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_download_offline_data;
    }

    @Override
    protected void init() {
        // Starts from the project saved for the user; if none is saved, the app list stays unbuilt
        // until one is chosen in the selector.
        projectId = UserBaseInfo.getInstance().getProjecId();
        tvProjectName.setText(UserBaseInfo.getInstance().getProjecName());
        if (!TextUtils.isEmpty(projectId)) {
            showSelectAppList();
        }
        listTodo = TodoInfoTable.getInstance().queryPendingDownload();
        if (null == listTodo || listTodo.size() == 0) {
            switchViewTodoData.setEnabled(false);
        }
        // Both switches start off, so nothing is downloaded unless the user turns a section on.
        switchViewTodoData.setOn(false);
        switchViewProjectData.setOn(false);
        switchViewTodoData.setOnSwitchStateChangeListener(on -> {
            if (on) {
                isSelectTodo = true;
            } else {
                isSelectTodo = false;
            }
        });
        // Turning project data on also reveals the project and app selection area; turning it off
        // hides it, and `download` then ignores the selected apps.
        switchViewProjectData.setOnSwitchStateChangeListener(on -> {
            if (on) {
                isSelectProject = true;
                laySelectContent.setVisibility(View.VISIBLE);
            } else {
                isSelectProject = false;
                laySelectContent.setVisibility(View.GONE);
            }
        });
        // The checkbox only expands or collapses the app list; it does not change which apps are
        // selected.
        cbExpandApp.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                rvDownloadApp.setVisibility(View.VISIBLE);
            } else {
                rvDownloadApp.setVisibility(View.GONE);
            }
        });

        // Loads the full project list (empty filter) in the background; the result comes back
        // through `onResult` on this activity.
        BaseRequestDataThreadPool.getInstance().getProjectFormSQL(searchText, this);

    }

    @OnClick({R.id.iv_toolbar_back,
            R.id.ray_select_project,
            R.id.tv_download_offline_data})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                AppManager.getInstance().finishActivity(this);

                break;
            case R.id.ray_select_project:
                showProjectSelect();
                break;
            case R.id.tv_download_offline_data:
                download();
                break;
        }
    }

    @Override
    public void onResult(List<PopProject> listProject) {
        this.listProject = listProject;
    }

    /**
     * Opens the project selector with the cached projects, the current project and the last
     * filter; choosing a project rebuilds the app list and saves it as the user's project.
     */
    private void showProjectSelect() {
        if (listProject.size() == 0) {
            return;
        }
        searchListDialog = new ProjectSelectDialog(mContext);
        searchListDialog.initView(mContext);
        searchListDialog.showProjects(listProject, projectId, searchText);
        searchListDialog.setOnSelectListener(new ProjectSelectDialog.ProjectSelectCallback() {
            @Override
            public void selectProjectInfo(PopProject project) {
                tvProjectName.setText(project.getProjectName());
                projectId = project.getProjectID();

                // Rebuilds the app list for the newly chosen project before saving, so the adapter
                // always reflects `projectId`.
                showSelectAppList();
                //保存项目信息到本地
                UserBaseInfo.getInstance().saveProjectId(projectId);
                UserBaseInfo.getInstance().saveProjectName(project.getProjectName());
                UserBaseInfo.getInstance().saveProjectId(projectId);
                UserBaseInfo.getInstance().saveProjectName(project.getProjectName());
                searchListDialog.dismiss();

            }

            @Override
            public void searchProject(String search) {
                searchText = search;
                BaseRequestDataThreadPool.getInstance().getProjectFormSQL(search, new BaseRequestDataThreadPool.OnProjectInfoForSQL() {
                    @Override
                    public void onResult(List<PopProject> listProject) {
                        DownloadOfflineDataActivity.this.listProject = listProject;
                        // The refresh is posted with `runOnUiThread` because the dialog must be
                        // updated on the UI thread.
                        DownloadOfflineDataActivity.this.runOnUiThread(() ->
                                searchListDialog.showProjects(DownloadOfflineDataActivity.this.listProject, projectId, searchText));
                    }
                });
            }
        });
        searchListDialog.show();
    }

    /**
     * Building the app list always goes through the version check first.
     */
    public void showSelectAppList() {
        checkDataUpdate();
    }

    /**
     * Builds one row per offline-capable app menu, in menu order: the stored record for this
     * project is reused when its appID matches, and otherwise a fresh record is made from the menu
     * entry. Stored records whose app is no longer a menu are left out.
     */
    public void getDownloadListData() {
        List<DownloadOfflineAppDataInfo> list = new ArrayList<>();
        List<AppMenuInfo> appMenuList = AppMenuInfoTableOperation.getInstance().getOfflineDataMenus();
        List<DownloadOfflineAppDataInfo> dbList = ProjectDataTableOperation.getInstance().queryByProjectId(projectId);

        for (AppMenuInfo info : appMenuList) {
            // Inner loop: a match adds the stored row and breaks. The new-record branch runs only
            // when the last stored row is reached without a match. Example: menus A and B with
            // stored rows [B]. For A, index 0 is both a mismatch and the last index, so a new A is
            // added. For B, the match adds the stored B.
            if (dbList.size() > 0) {
                for (int i = 0; i < dbList.size(); i++) {
                    DownloadOfflineAppDataInfo appData = dbList.get(i);
                    if (info.appId.equals(appData.appID)) {
                        list.add(appData);
                        break;
                    } else if (i == dbList.size() - 1) {
                        DownloadOfflineAppDataInfo appData1 = new DownloadOfflineAppDataInfo();
                        appData1.appID = info.appId;
                        appData1.projectId = projectId;
                        appData1.appName = info.appName;
                        appData1.offlineDataPacketUrl = info.offlineDataPacketUrl;
                        list.add(appData1);
                    }
                }
            } else {
                DownloadOfflineAppDataInfo appData1 = new DownloadOfflineAppDataInfo();
                appData1.appID = info.appId;
                appData1.projectId = projectId;
                appData1.appName = info.appName;
                appData1.offlineDataPacketUrl = info.offlineDataPacketUrl;
                list.add(appData1);
            }
        }
        // A new adapter is created on every rebuild, so earlier selections are not carried over to
        // another project.
        offlineAppAdapter = new OfflineAppAdapter(mContext, list);

        LinearLayoutManager linearLayout = new LinearLayoutManager(mContext);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        rvDownloadApp.setLayoutManager(linearLayout);
        rvDownloadApp.setAdapter(offlineAppAdapter);
    }


    private void download() {

        // A network type of -1 is treated as no connection, and nothing is queued.
        if (NetworkUtils.getNetworkType(mContext) == -1) {
            showOneChooseDialog("请检测是否已连接网络", (dialog, which) -> {
                dialog.cancel();
            });
            return;
        }
        List<DownLoadFileModel> downLoadFileList = new ArrayList();
        if (isSelectProject) {
            if (TextUtils.isEmpty(projectId)) {
                showOneChooseDialog("请选择项目", (dialog, which) -> {
                    dialog.cancel();
                });
                return;
            }
            List<DownloadOfflineAppDataInfo> list = offlineAppAdapter.getSelectedItems();
            if (null == list || list.size() == 0) {
                showOneChooseDialog("请选择下载的离线应用数据", (dialog, which) -> {
                    dialog.cancel();
                });
                return;
            }

            waitSyncAppName.setLength(0);
            for (int i = 0; i < list.size(); i++) {
                DownloadOfflineAppDataInfo app = list.get(i);
                // A true preference stored under the appID marks the app as holding data that has
                // not been synced. Such an app is not downloaded, so its local data is not
                // overwritten, and it is only named in the warning.
                boolean isWaitProcess = (boolean) PreferenceUtils.getParam(mContext, app.appID, false);
                if (isWaitProcess) {
                    waitSyncAppName.append("【").append(app.appName).append("】").append("、");
                } else {
                    DownLoadFileModel downLoadFileModel = new DownLoadFileModel();
                    downLoadFileModel.fileName = "sqliteFile.zip";
                    downLoadFileModel.fileUrl = app.offlineDataPacketUrl;
                    // Each app's package goes to <offlineDir>/<appID>/ProjectData/sqliteFile.zip,
                    // so every app has its own folder under the offline data directory.
                    downLoadFileModel.writeToPath = FileUtils.getOfflineDataDir() + app.appID + "/ProjectData/";
                    // The appID comes from stored data and is part of the path, so the final path
                    // is checked to lie inside the offline data directory. Entries that resolve
                    // outside it are logged and skipped.
                    if (!isInsideDir(FileUtils.getOfflineDataDir(), downLoadFileModel.writeToPath + downLoadFileModel.fileName)) {
                        LogUtils.debug("invalid offline data path: " + app.appID);
                        continue;
                    }
                    // Keeping the app record on the model marks this as a project package.
                    // `downloadFile` uses it to add query parameters and `onFinish` uses it to
                    // update the table.
                    downLoadFileModel.data = app;
                    downLoadFileList.add(downLoadFileModel);
                }
            }
        }
        if (isSelectTodo) {
            for (int i = 0; i < listTodo.size(); i++) {
                TodoInfo info = listTodo.get(i);

                DownLoadFileModel downLoadFile = new DownLoadFileModel();
                downLoadFile.fileName = info.id + ".zip";
                downLoadFile.fileUrl = info.offlineDataUrl;
                String appID = Uri.parse(info.offlineDataUrl).getQueryParameter("appid");
                if (null == appID) {
                    appID = info.appID;
                }
                downLoadFile.writeToPath = FileUtils.getOfflineDataDir() + appID + "/TodoData/";
                if (!isInsideDir(FileUtils.getOfflineDataDir(), downLoadFile.writeToPath + downLoadFile.fileName)) {
                    LogUtils.debug("invalid offline data path: " + appID);
                    continue;
                }
                downLoadFile.data = null;
                downLoadFileList.add(downLoadFile);

            }
            LogUtils.debug("" + listTodo.size());
        }
        // Counters are reset before a batch starts, so the listeners of the new batch count from
        // zero.
        downloadFileSize = 0;
        downloadSuccessSize = 0;
        downloadErrorSize = 0;

        if (downLoadFileList.size() > 0) {
            // When some apps were skipped, the warning is shown first and pressing its button
            // still downloads the rest. The substring drops the trailing separator, e.g.
            // "【A】、【B】、" becomes "【A】、【B】".
            if (!TextUtils.isEmpty(waitSyncAppName.toString())) {
                showOneChooseDialog(waitSyncAppName.substring(0, waitSyncAppName.length() - 1) + "有未同步提交的数据，请先同步数据！",
                        (dialog, which) -> {
                            downloadFile(downLoadFileList);
                        });
            } else {
                downloadFile(downLoadFileList);
            }

        } else {
            // Reached when nothing is queued, including the case where every selected app was
            // skipped for unsynced data.
            showOneChooseDialog("没有需要下载的离线数据", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeDialog();
                }
            });
        }
    }

    /**
     * Creates all target folders, then for each entry creates the file and queues an authorized
     * OkDownload task whose listener updates the shared counters and, once all are counted, shows
     * the summary. If a file cannot be created, `downLoadError` runs and the remaining entries are
     * not queued.
     */
    public void downloadFile(List<DownLoadFileModel> list) {
        downloadFileSize = list.size();

        showProgressDialog(100, "正在下载数据", false);
        if (progressBarListener != null) {
            // The text shows completed/total, starting at "（0/N）" and updated in `onFinish`.
            progressBarListener.showText("（0/" + downloadFileSize + "）");
        }
        OkDownload.getInstance().getThreadPool().setCorePoolSize(0);
        for (int i = 0; i < list.size(); i++) {
            FileUtils.createDirs(list.get(i).writeToPath);
        }
        for (int i = 0; i < list.size(); i++) {
            DownLoadFileModel downLoadFileModel = list.get(i);
            String fileName = downLoadFileModel.fileName;
            File file = new File(downLoadFileModel.writeToPath + fileName);
            if (FileUtils.createFile(file)) {
                String token = "Bearer " + UserBaseInfo.getInstance().getToken();
                StringBuffer downloadUrl = new StringBuffer();
                if (downLoadFileModel.data != null) {
                    downloadUrl.append(downLoadFileModel.fileUrl)
                            .append("?UserId=").append(UserBaseInfo.getInstance().getUserId())
                            .append("&AppID=").append(((DownloadOfflineAppDataInfo) downLoadFileModel.data).appID)
                            .append("&ProjectId=").append(((DownloadOfflineAppDataInfo) downLoadFileModel.data).projectId)
                            .append("&PackageVersion=").append(((DownloadOfflineAppDataInfo) downLoadFileModel.data).downloadDate);
                } else {
                    downloadUrl.append(downLoadFileModel.fileUrl);
                }
                GetRequest<File> request = OkGo.<File>get(downloadUrl.toString())
                        .headers("Authorization", token);

                // The tag is the URL plus the current time down to milliseconds, so repeating a
                // download of the same URL gets a new task instead of matching an earlier saved
                // one.
                DownloadTask task = OkDownload.request(downloadUrl.toString() + DateFormatUtils2.format(new Date(), new SimpleDateFormat("yyyy:MM:ddHH:mm:ssSSS")), request);
                if (downLoadFileModel.data != null) {
                    // The app record travels with the task as extra1, so `onFinish` can update
                    // that project row after a successful unzip.
                    task.extra1((DownloadOfflineAppDataInfo) downLoadFileModel.data);
                }
                task.fileName(fileName)
                        .folder(file.getParent())
                        .save()
                        .register(new DownloadListener(downloadUrl.toString()) {
                            @Override
                            public void onStart(Progress progress) {
                                LogUtils.debug("启动下载");
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                // Progress updates go out at most once per second, using the
                                // `exitTime` field shared by every task in the batch. Overall
                                // percent = 100 / total × (finished + current fraction), e.g. 4
                                // files with 1 success, 1 error and 0.5 done gives 100/4 × 2.5 =
                                // 62.
                                if (System.currentTimeMillis() - exitTime > 1000) {
                                    if (progressBarListener != null) {
                                        int pro = (int) (100f / downloadFileSize * (downloadErrorSize + downloadSuccessSize + progress.fraction));
                                        progressBarListener.onProgress(pro);
                                    }
                                    exitTime = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onError(Progress progress) {
                                // A failed task counts as an error, its partial file is deleted,
                                // and its task and saved record are removed. If it was the last
                                // one outstanding, the summary is shown.
                                downloadErrorSize++;
                                LogUtils.info("file Faile", progress.fileName);
                                Throwable throwable = progress.exception;
                                if (throwable != null) {
                                    LogUtils.debug("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                    BaseRequestDataThreadPool.getInstance().writeLog("下载离线数据 " + "失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                                }
                                if (progressBarListener != null) {
                                    int pro = (int) (100f / downloadFileSize * (downloadErrorSize + downloadSuccessSize + progress.fraction));
                                    progressBarListener.onProgress(pro);
                                    LogUtils.debug("progress:" + pro);
                                }
                                file.delete();
                                //删除任务
                                OkDownload.getInstance().removeTask(progress.tag);
                                DownloadManager.getInstance().delete(progress.tag);

                                if (downloadFileSize == downloadSuccessSize + downloadErrorSize) {
                                    downLoadSuccess();
                                }
                            }

                            @Override
                            public synchronized void onFinish(File file, Progress progress) {
                                // Counted as a success before unzipping, so the shown count
                                // includes files whose unzip may still fail.
                                downloadSuccessSize++;
                                if (progressBarListener != null) {
                                    int pro = (int) (100f / downloadFileSize * (downloadErrorSize + downloadSuccessSize));
                                    progressBarListener.onProgress(pro);
                                    LogUtils.debug("progress:" + pro);
                                    int downloadFile = downloadErrorSize + downloadSuccessSize;
                                    progressBarListener.showText("（" + downloadFile + "/" + downloadFileSize + "）");
                                }
                                LogUtils.info("SuccessFile", fileName);
                                boolean isUnzipped = true;
                                if (file.getName().contains(".zip")) {
                                    boolean isSuccess = false;
                                    try {
                                        isSuccess = ZipUtils.unzip(file.getPath(), file.getParent());
                                    } catch (IOException e) {
                                        LogUtils.debug(e.toString());
                                        e.printStackTrace();
                                    }
                                    if (isSuccess) {
                                        LogUtils.debug("UnzipSuccess");
                                        LogUtils.debug("file 解压成功 " + fileName);
                                        FileUtils.deleteFile(file);
                                    } else {
                                        LogUtils.debug("UnzipFaile");
                                        LogUtils.debug("file 解压失败 " + fileName);
                                        file.delete();
                                        isUnzipped = false;
                                        downloadSuccessSize--;
                                        downloadErrorSize++;
                                    }
                                }
                                //删除任务
                                OkDownload.getInstance().removeTask(progress.tag);
                                DownloadManager.getInstance().delete(progress.tag);

                                // Only a project package that unzipped records the time as its new
                                // downloadDate with updateState 2. `checkDataUpdate` later sends
                                // that date as the package version.
                                if (progress.extra1 != null && isUnzipped) {
                                    DownloadOfflineAppDataInfo offlineAppDataInfo = (DownloadOfflineAppDataInfo) progress.extra1;
                                    offlineAppDataInfo.downloadDate = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
                                    offlineAppDataInfo.updateState = 2;
                                    ProjectDataTableOperation.getInstance().upsertInfo(offlineAppDataInfo);
                                }
                                // Whichever of `onFinish` or `onError` brings success plus error
                                // up to the batch size resets the bar and shows the summary.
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

            } else {
                downLoadError();
                return;

            }
        }
    }

    /**
     * Time of the last progress update, shared by all listeners to throttle `onProgress`.
     */
    long exitTime = 0;

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the check. Adding the
     * separator keeps a sibling such as "/data/off2" from passing as inside "/data/off". Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reports success and, when any failed, error counts; pressing the button closes the activity.
     */
    public void downLoadSuccess() {
        String mesage = "下载成功" + downloadSuccessSize + "条";
        if (downloadErrorSize != 0) {
            mesage = mesage + ",下载失败" + downloadErrorSize + "条";
        }
        showOneChooseDialog(mesage, (dialog, which) ->
                AppManager.getInstance().finishActivity(this));
    }

    public void downLoadError() {

    }

    /**
     * Builds the app list for `projectId`. If any stored app for the project has a download date,
     * those dates are first sent to the server as package versions behind a loading dialog. The
     * list is built in the callback whatever the result.
     */
    public void checkDataUpdate() {
        //判断本地离线数据是否需要更新
        List<DownloadOfflineAppDataInfo> dbList = ProjectDataTableOperation.getInstance().queryByProjectId(projectId);
        if (dbList.size() > 0) {
            List<VersionInfoModel> dataList = new ArrayList<>();
            for (DownloadOfflineAppDataInfo info : dbList) {
                // Apps never downloaded have no date and are not included in the version check.
                if (!TextUtils.isEmpty(info.downloadDate)) {
                    VersionInfoModel appDataModel = new VersionInfoModel();
                    appDataModel.AppID = info.appID;
                    appDataModel.packageVersion = info.downloadDate;
                    dataList.add(appDataModel);
                }
            }
            if (dataList.size() > 0) {
                RequestCheckProject params = new RequestCheckProject();
                params.SystemCode = UserBaseInfo.getInstance().getSystemCode();
                params.userId = UserBaseInfo.getInstance().getUserId();
                params.Projectid = projectId;
                params.data = dataList;
                showLoading("加载中...");
                BaseRequestDataThreadPool.getInstance().getOfflineDataUpdate(params, (success, s) -> {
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
