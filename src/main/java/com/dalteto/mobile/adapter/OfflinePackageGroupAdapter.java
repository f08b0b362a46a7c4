/*
 * Shows one row per offline package group, each with a check box that expands or collapses a
 * nested list of that group's packages and an icon that starts the group's pending downloads. The
 * constructor computes two flags for each group index from the package store: whether the group is
 * expanded and whether it has packages. Binding reads those flags, wires the listeners and then
 * rebuilds the group's download tasks. Download preparation runs from buildDownloadTasks, which
 * turns stored packages into download descriptors and drops finished tasks from the download
 * queue, to enqueueDownloads, which signs a request per package, saves each task and finally
 * attaches a nested adapter to the row's package list.
 */
package com.dalteto.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalteto.mobile.dao.OfflinePackageDao;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.util.AesUtil;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.entity.DownloadPackageInfo;
import com.dalteto.mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.mobile.entity.OfflinePackageInfo;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.dalteto.mobile.ydzj.shop.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class OfflinePackageGroupAdapter extends BaseRecyclerAdapter<OfflinePackageGroupInfo> {

    /**
     * Keyed by group position and supplied by the caller; updateGroupPackages replaces entries in
     * this same map object, so the caller's map sees the change.
     */
    private SparseArray<List<OfflinePackageInfo>> groupPackages = new SparseArray<>();

    /**
     * Nested package list of the row bound most recently; it is overwritten on every bind and read
     * by enqueueDownloads, which therefore must run in the same bind after this is set.
     */
    private RecyclerView packageInfoView;

    private RelativeLayout packageGroupLayout;

    /**
     * Set in the check box listener to the nested list of the row whose box changed.
     */
    private RecyclerView packageInfoRecycler;

    /**
     * One entry per group index: 1 when the group is expanded, 0 when collapsed; every entry
     * starts at 1.
     */
    private List<Integer> checkedStates = new ArrayList<>();

    /**
     * One entry per group index: 1 when the store held at least one package with that group's id
     * at construction, else 0; it drives the download icon's visibility.
     */
    private List<Integer> hasPackages = new ArrayList<>();

    public OfflinePackageGroupAdapter(Context context, List<OfflinePackageGroupInfo> data,
                                      SparseArray<List<OfflinePackageInfo>> groupPackages) {

        super(context, data);
        this.groupPackages = groupPackages;

        // Read once, so later store changes don't alter hasPackages.
        List<OfflinePackageInfo> baseInfos = OfflinePackageDao.getAllPackages();
        int sum = data.size();

        // Every group scans the whole package list, so cost is groups times packages; e.g. 3
        // groups and 40 packages make 120 id comparisons.
        for(int i = 0; i < sum; i++){

            checkedStates.add(1);
            List<OfflinePackageInfo> list = new ArrayList<>();

            for(OfflinePackageInfo info : baseInfos){

                int groupID = info.AppGroupId;

                int i1 = data.get(i).GroupId;

                if(groupID == i1){
                    list.add(info);
                }

            }

            if(list.size() > 0){
                hasPackages.add(1);
            }else {
                hasPackages.add(0);
            }

        }

    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder holder, OfflinePackageGroupInfo item, int position) {

        // The holder is not recycled, so the listeners and tags set below stay with this row and
        // are not shared with other positions.
        holder.setIsRecyclable(false);

        List<OfflinePackageInfo> infos = OfflinePackageDao.getGroupPackages(item.GroupId);

        CheckBox groupCheckBox = (CheckBox) holder.rootView.findViewById(R.id.cb_package_group_select);

        ImageView groupIcon = (ImageView) holder.rootView.findViewById(R.id.ic_package_group_icon);

        packageInfoView = (RecyclerView) holder.rootView.findViewById(R.id.rv_package_info);

        packageGroupLayout = (RelativeLayout) holder.rootView.findViewById(R.id.rl_package_group);

        // A group with no stored packages hides both its header and its nested list, leaving an
        // empty row.
        if(infos.size() == 0) {
            packageGroupLayout.setVisibility(View.GONE);
            packageInfoView.setVisibility(View.GONE);
        } else {
            packageGroupLayout.setVisibility(View.VISIBLE);
            packageInfoView.setVisibility(View.VISIBLE);
        }

        // Positions are stored as tags so the listeners look up checkedStates and data by the
        // position of this bind.
        groupCheckBox.setTag(position);

        groupIcon.setTag(position);

        groupCheckBox.setText(item.GroupName);

        groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                int pos = (int) compoundButton.getTag();

                packageInfoRecycler = (RecyclerView) holder.rootView.findViewById(R.id.rv_package_info);

                // Records the state so a later bind restores it, then shows or hides only this
                // row's nested list.
                if(isChecked){

                    checkedStates.set(pos, 1);

                    packageInfoRecycler.setVisibility(View.VISIBLE);

                }else {

                    checkedStates.set(pos, 0);

                    packageInfoRecycler.setVisibility(View.GONE);

                }

            }
        });

        groupIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon hides itself at once, even when the group turns out to have nothing to
                // download.
                view.setVisibility(View.GONE);

                int pos = (int) view.getTag();

                OfflinePackageGroupInfo groupInfo = data.get(pos);

                // Rebuilds every saved task from the download database; tasks are matched back to
                // this group through the DownloadPackageInfo stored in extra1.
                List<DownloadTask> tasks = OkDownload.restore(DownloadManager.getInstance().getAll());

                List<DownloadTask> downloadTasks = new ArrayList<>();

                List<OfflinePackageInfo> groupInfos = OfflinePackageDao.getGroupDownloadPackages(groupInfo.GroupId);

                if(groupInfos.size() == 0) {
                    return;
                }

                // A task is started only when its descriptor carries this group's id and its appID
                // equals one of the group's download packages; e.g. for group 7 with download
                // packages A and B, the saved tasks for A and B start and a group 7 task for C is
                // ignored.
                for(DownloadTask task : tasks){

                    DownloadPackageInfo packageInfo = (DownloadPackageInfo) task.progress.extra1;

                    if(packageInfo != null && packageInfo.groupId == groupInfo.GroupId){

                        int length = groupInfos.size();

                        for(int i = 0; i < length; i++){

                            String AppID = groupInfos.get(i).AppID;

                            if(packageInfo.appID.equals(AppID)) {
                                downloadTasks.add(task);
                            }

                        }

                    }

                }

                for(DownloadTask downloadTask : downloadTasks) {
                    downloadTask.start();
                }

            }
        });

        // Setting the box fires the listener attached above with the stored state, which writes
        // the same value back and makes the nested list's visibility match.
        int checkState = checkedStates.get(position);
        int hasPackage = hasPackages.get(position);

        if(checkState == 1) {
            groupCheckBox.setChecked(true);
        } else {
            groupCheckBox.setChecked(false);
        }

        if(hasPackage == 1) {
           groupIcon.setVisibility(View.VISIBLE);
        } else {
            groupIcon.setVisibility(View.GONE);
        }

        // Runs on every bind, so rebinding a row rebuilds and re-signs its download tasks.
        buildDownloadTasks(infos, item.GroupId);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_offline_package_group;
    }

    /**
     * Remove then put replaces whatever list was stored under key pos.
     */
    public void updateGroupPackages(List<OfflinePackageInfo> infos, int pos){
        groupPackages.remove(pos);
        groupPackages.put(pos, infos);
    }

    private void buildDownloadTasks(List<OfflinePackageInfo> offlinePackageInfos, int groupId) {

        // Each package becomes a descriptor; e.g. AppID A1 gives the file name A1.zip and a path
        // of the offline package directory plus A1/A1.zip.
        List<DownloadPackageInfo> downloadInfos = new ArrayList<>();

        for(OfflinePackageInfo info : offlinePackageInfos){

            DownloadPackageInfo downloadInfo = new DownloadPackageInfo();
            downloadInfo.fileName = info.AppID + ".zip";
            downloadInfo.url = BaseApplication.getAddress() + "downloadPackage?AppId=" + info.AppID + "&PackageVersion=";
            downloadInfo.appID = info.AppID;
            downloadInfo.packageId = info.PackageId;
            downloadInfo.packageETag = info.PackageETag;
            downloadInfo.packageSize = info.PackageSize;
            downloadInfo.appName = info.AppName;
            downloadInfo.filepath = FileUtils.getOfflinePackageDir() + info.AppID + "/" + info.AppID + ".zip";
            downloadInfo.isDownloadStatus = info.IsDownloaded; //未下载: 0, 下载完成：1
            downloadInfo.groupId = info.AppGroupId;

            downloadInfos.add(downloadInfo);

        }

        List<DownloadTask> finishedTasks = new ArrayList<>();

        // A failure while restoring finished tasks is only printed; the list then stays empty and
        // the cleanup below is skipped.
        try {
            finishedTasks = OkDownload.restore(DownloadManager.getInstance().getFinished());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (finishedTasks.size() > 0) {

            // Finished tasks are removed from OkDownload by the url in their descriptor; a task
            // without a descriptor is left in place.
            for(DownloadTask task : finishedTasks){

                DownloadPackageInfo packageInfo = (DownloadPackageInfo) task.progress.extra1;

                if(packageInfo != null)
                    OkDownload.getInstance().removeTask(packageInfo.url);

            }

        }

        enqueueDownloads(downloadInfos, groupId);

    }

    private void enqueueDownloads(final List<DownloadPackageInfo> downloadInfos, int groupId) {

        for (DownloadPackageInfo model : downloadInfos) {

            // Each request is built and saved while holding the adapter's monitor.
            synchronized (this){

                // The same timestamp in whole seconds and the same dash-free lowercase uuid go to
                // AesUtil.sign and are repeated in the header, which reads IFCA, the app id, then
                // signature, seconds and uuid joined by colons.
                String date = (System.currentTimeMillis() / 1000) + "";
                String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);

                String unEncryptStr = AesUtil.sign("GET", model.url, date, uuid);
                String headData = "IFCA " + UserBaseInfo.getInstance().getAppID() + ":" + unEncryptStr + ":" + date + ":" + uuid;

                GetRequest<File> request = OkGo.<File>get(model.url)
                        .headers("Authorization", headData);

                // Registers the task under its url, then attaches the descriptor, file name and
                // per-app folder and saves it to the download database.
                DownloadTask task = OkDownload.request(model.url, request);
                task.extra1(model).fileName(model.fileName).folder(FileUtils.getOfflinePackageDir() + model.appID + "/").save();

                Progress progress = task.progress;

                // The saved progress record gets the freshly signed request in place of whatever
                // request it held before.
                if (progress != null) {
                    progress.request = request;
                    DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo) progress.extra1;

                    // Without a descriptor the record is neither replaced nor logged.
                    if (downloadPackageInfo == null)
                        continue;

                    // Status 5 sets the descriptor's isDownloadStatus to 1, the value the
                    // descriptor's own comment pairs with a completed download, before the record
                    // is written back.
                    if (progress.status == 5) {
                        downloadPackageInfo.isDownloadStatus = 1;
                        progress.extra1 = downloadPackageInfo;
                    }

                    // Writes the updated progress, including the new request, back to the download
                    // database.
                    DownloadManager.getInstance().replace(progress);

                    FileOperationThreadPool.getInstance().writeLog("更新下载任务签名" + progress.fileName);

                    LogUtils.debug("Replace", "---1");

                }

            }

        }

        // Attaches a new nested adapter for this group to packageInfoView, the list of the row
        // currently being bound.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        packageInfoView.setLayoutManager(manager);
        NewNeverDownloadAdapter newNeverDownloadAdapter = new NewNeverDownloadAdapter(context);
        newNeverDownloadAdapter.initData(0, groupId);
        packageInfoView.setAdapter(newNeverDownloadAdapter);

    }

}
