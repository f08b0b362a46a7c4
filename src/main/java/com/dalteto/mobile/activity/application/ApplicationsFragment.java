/*
 * Shows the application menu screen: groups of app shortcuts in three-column grids, a notice
 * banner, an online/offline switch and a company/project selector. ApplicationModel is created in
 * initView and calls back here. It sends menus to onRefreshMenu and company/project lists to
 * getProjectData, which are kept for the selector. Tapping a shortcut runs openApp, which chooses
 * between the online URL and a downloaded local page, or sends the user to the offline download
 * screen. The chosen project and the offline flag are saved in UserBaseInfo, and a local broadcast
 * with action refresh_company_info reloads the project label and company data.
 */
package com.dalteto.mobile.activity.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.adapter.ApplicationMenuAdapter;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.BaseFragment;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.dao.OfflineAppDataDao;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.entity.Company;
import com.dalteto.mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.mobile.entity.NoticeInfoModel;
import com.dalteto.mobile.entity.PopProject;
import com.dalteto.mobile.entity.Project;
import com.dalteto.mobile.listener.OnSelectProjectListener;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.DisplayUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.NetworkUtils;
import com.dalteto.mobile.widget.ProjectPopupWindow;
import com.dalteto.mobile.widget.bottomdialog.AddressPicker;
import com.dalteto.mobile.widget.bottomdialog.AddressSelectListener;
import com.dalteto.mobile.widget.bottomdialog.BottomDialog;
import com.dalteto.mobile.widget.bottomdialog.DialogItem;
import com.dalteto.mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.mobile.ydzj.shop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ApplicationModel.onApplicationViewListener {

    @BindView(R.id.ll_applicatuon_menu)
    LinearLayout layoutMenu;

    private LayoutInflater layoutInflater;

    private ApplicationMenuAdapter menuAdapter;

    @BindView(R.id.sv_application)
    NestedScrollView scrollView;

    private ApplicationModel applicationModel;

    //无数据
    @BindView(R.id.rl_tip)
    RelativeLayout rlNoneData;

    @BindView(R.id.lay_notice)
    LinearLayout llIncludeNotice;

    @BindView(R.id.tv_notice)
    TextView noticeTextView;

    @BindView(R.id.ic_remove_notice)
    ImageView icRemoveNotice;

    @BindView(R.id.cb_project_select)
    CheckBox cbProjectSelect;

    @BindView(R.id.img_project_select)
    ImageView imgProjcetSelect;

    @BindView(R.id.img_application_top)
    ImageView imgApplicationTop;

    @BindView(R.id.ray_change_online)
    RelativeLayout rayChangeOnline;

    @BindView(R.id.ray_change_offline)
    RelativeLayout rayChangeOffline;

    private ProjectPopupWindow popProjectSelect;
    /**
     * Kept as a field so the address picker's callbacks can dismiss the dialog that holds them.
     */
    private BottomDialog bottomDialog;
    private String strNoticeUrl = "";
    /**
     * Filled by getProjectData. It starts empty, so the project selector does nothing until
     * company data has arrived.
     */
    private List<Company> listCompany = new ArrayList<>();
    /**
     * Its size decides whether the popup or the two-level dialog is used (see onCheckedChanged).
     */
    private List<PopProject> listProject10 = new ArrayList<>();


    @Override
    protected int setLayout() {
        return R.layout.fg_application_menu;
    }

    @Override
    protected void initView(View currentView) {
        layoutInflater = LayoutInflater.from(mContext);
        rlNoneData = currentView.findViewById(R.id.rl_tip);
        ((TextView) rlNoneData.findViewById(R.id.tv_tip)).setText(getString(R.string.permissions_exception));

        // This is where applicationModel is created, and initData calls it without a null check,
        // so this must run first.
        initSwitchLayout();
        // Closing the banner also clears the saved flag, so showNoticeBoard keeps the banner
        // hidden on later resumes.
        icRemoveNotice.setOnClickListener(view -> {
            llIncludeNotice.setVisibility(View.GONE);
            UserBaseInfo.getInstance().saveShowNoticeBoard(false);
        });

        //注册刷新公司项目信息的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_company_info");
        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the label from the saved project name and asks the model for fresh company
            // data, which arrives through getProjectData.
            if (intent.getAction().equals("refresh_company_info")) {
                if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecName())) {
                    cbProjectSelect.setText(UserBaseInfo.getInstance().getProjecName());
                }
                if (applicationModel != null)
                    applicationModel.getCompanyProjectInfo();
                //刷新公司项目的缓存数据
            }
        }
    };

    @Override
    protected void initData() {
        cbProjectSelect.setOnCheckedChangeListener(this);
        LogUtils.log(UserBaseInfo.getInstance().getProjecId());
        // A project id of "none" or an empty id hides the selector; the id must be non-null, since
        // equals is called on it before the empty check.
        if (UserBaseInfo.getInstance().getProjecId().equals("none") || TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecId())) {
            cbProjectSelect.setVisibility(View.GONE);
            imgProjcetSelect.setVisibility(View.GONE);
        } else {
            cbProjectSelect.setVisibility(View.VISIBLE);
            imgProjcetSelect.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecName())) {
            cbProjectSelect.setText(UserBaseInfo.getInstance().getProjecName());
        } else {
            LogUtils.log("------" + UserBaseInfo.getInstance().getProjecName());
        }


        // The saved offline flag overrides the visibility set above: offline always hides the
        // selector and online shows it only when a project is set, and the matching top image and
        // menu set are loaded.
        if (UserBaseInfo.getInstance().getIsOffline()) {
            Glide.with(mContext).load(R.drawable.bg_application_offline).into(imgApplicationTop);
            applicationModel.getMenusInfo(false);
            UserBaseInfo.getInstance().setIsOffline(true);
            cbProjectSelect.setVisibility(View.GONE);
            imgProjcetSelect.setVisibility(View.GONE);
            rayChangeOffline.setVisibility(View.GONE);
            rayChangeOnline.setVisibility(View.VISIBLE);
        } else {
            //在线时，jd 版本使用单独的顶部图片
            if ("shop".equals("jd")) {
                Glide.with(mContext).load(R.drawable.bg_application_jd).into(imgApplicationTop);
            } else {
                Glide.with(mContext).load(R.drawable.bg_application).into(imgApplicationTop);
            }
            applicationModel.getMenusInfo(true);
            UserBaseInfo.getInstance().setIsOffline(false);
            if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecId()) && !UserBaseInfo.getInstance().getProjecId().equals("none")) {
                cbProjectSelect.setVisibility(View.VISIBLE);
                imgProjcetSelect.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a notice saved while the fragment was away shows when it comes
        // back.
        showNoticeBoard();
    }

    @Override
    public void getProjectData(List<Company> listCompany, List<PopProject> listProject10) {
        // Replaces the lists that the selector reads; only non-empty company results reach here.
        this.listCompany = listCompany;
        this.listProject10 = listProject10;
    }

    /**
     * Reads the notice saved as JSON. Lock "0" shows "Title:Content" inline, for example Title "A"
     * and Content "B" give "A:B", and an empty Content hides the banner. Any other Lock value
     * opens a one-button dialog through HomeActivity whose button clears the saved flag, so the
     * host must be a HomeActivity.
     */
    private void showNoticeBoard() {
        if (UserBaseInfo.getInstance().getShowNoticeBoard()) {
            llIncludeNotice.setVisibility(View.VISIBLE);
            String strJson = UserBaseInfo.getInstance().getMsgJsonStr();
            NoticeInfoModel noticeInfoModel = new Gson().fromJson(strJson, NoticeInfoModel.class);
            // When no notice object is parsed, the banner stays visible with the text it already
            // had.
            if (noticeInfoModel == null) return;
            if (noticeInfoModel.Lock.equals("0")) {
                if (!TextUtils.isEmpty(noticeInfoModel.Content)) {
                    noticeTextView.setText(noticeInfoModel.Title + ":" + noticeInfoModel.Content);
                } else {
                    llIncludeNotice.setVisibility(View.GONE);
                }
            } else {
                ((HomeActivity) getActivity()).showOneChooseDialog(noticeInfoModel.Title, noticeInfoModel.Content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                    }
                }, false);
            }
        } else {
            llIncludeNotice.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新菜单
     *
     * @param datas
     */
    @Override
    public void onRefreshMenu(List<List<AppMenuInfo>> datas, boolean isOnline) {
        // Clears the old groups first, so switching modes rebuilds the list instead of adding to
        // it.
        layoutMenu.removeAllViewsInLayout();
        for (List<AppMenuInfo> data : datas) {
            // The group's first item gives the group name, so every inner list must be non-empty;
            // a blank name or the text "null" adds no title row.
            String appGroupName = data.get(0).appGroupName;
            if (!TextUtils.isEmpty(appGroupName) && !appGroupName.equals("null")) {
                View titleView = layoutInflater.inflate(R.layout.item_title_right, null);
                ((TextView) titleView.findViewById(R.id.tv_title_right)).setText(appGroupName);
                layoutMenu.addView(titleView);
            }

            View menuView = layoutInflater.inflate(R.layout.layout_recyclerview, null);
            RecyclerView recyclerView = menuView.findViewById(R.id.rv_commond);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10 dp bottom margin separates one group's grid from the next title.
            layoutParams2.setMargins(0, 0, 0, DisplayUtils.dp2px(mContext, 10.0F));
            recyclerView.setLayoutParams(layoutParams2);

            // Three columns per row; for example, seven menus fill rows of 3, 3 and 1.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };
            recyclerView.setLayoutManager(gridLayoutManager);
            // Overwritten for each group, so after the loop menuAdapter is the last group's
            // adapter, and refreshIcon refreshes only that grid.
            menuAdapter = new ApplicationMenuAdapter(mContext, data);
            recyclerView.setAdapter(menuAdapter);
            menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<AppMenuInfo>() {
                @Override
                public void onItemClick(View view, int position, AppMenuInfo data) {
                    // The tapped cell ignores clicks for 2000 ms (2 × 1000), so a quick double tap
                    // opens the app once.
                    view.setClickable(false);
                    new Handler().postDelayed(() -> {
                        view.setClickable(true);
                    }, 2 * 1000);
                    // Always passes false, so openApp decides by offlineUrl and the local file,
                    // unless the offline checks stop it first.
                    openApp(data, false);
                }

                @Override
                public void onItemLongClick(View view, int position, AppMenuInfo data) {

                }
            });
            layoutMenu.addView(menuView);
        }
        // Closes the activity's loading dialog once all groups are built; this casts mContext to
        // BaseActivity.
        if (getActivity() != null)
            ((BaseActivity) mContext).closeDialog();
        // Every offline refresh, including the one from initData, opens the offline data download
        // screen.
        if (!isOnline) {
            DownloadOfflineDataActivity.launchActivity(getActivity());
        }
    }

    /**
     * 点击了菜单项
     *
     * @param data
     */
    public void openApp(AppMenuInfo data, boolean isOnline) {
        //无网络时按离线打开
        if (NetworkUtils.getNetworkType(mContext) == -1) {
            // A network type of -1 forces the offline path even when the caller asked for online.
            isOnline = false;
        }
        if (UserBaseInfo.getInstance().getIsOffline()) {
            // In offline mode, the app's download record for the current project must exist and
            // have updateState 2. Otherwise a dialog offers the download screen and nothing opens.
            DownloadOfflineAppDataInfo info = OfflineAppDataDao.getInstance().getDownloadInfo(UserBaseInfo.getInstance().getProjecId(), data.appId);
            if (info == null || info.updateState != 2) {
                ((HomeActivity) getActivity()).showDoubleButOneDialog("发现更新，请先下载离线数据，再使用",
                        ((dialog, which) -> DownloadOfflineDataActivity.launchActivity(getActivity())));
                return;

            }
        }

        //在这里记录一下埋点函数名称
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(data.appName);
        // The tapped app's id is saved before launch, whichever URL is used.
        UserBaseInfo.getInstance().saveMenuId(data.appId);

        if (isOnline) {
            CordovaWebActivity.launchCordovaWeb(getActivity(), data.onlineUrl, data.appName, false, data.isShowNav);
            return;
        }

        // When no offline page is recorded, the online URL is used.
        if (TextUtils.isEmpty(data.offlineUrl)) {
            CordovaWebActivity.launchCordovaWeb(getActivity(), data.onlineUrl, data.appName, false, data.isShowNav);
            return;
        }
        //判断offlineurl后面是否传参了，有的话去掉后面传的参数
        String strTransitOfflineUrl = data.offlineUrl.substring(0, data.offlineUrl.indexOf(".html")) + ".html";
        if (new File(FileUtils.getRootPath() + strTransitOfflineUrl).exists()) {
            // The launch uses the full offlineUrl, parameters included, prefixed with the app data
            // path, and passes true where the online launches pass false.
            CordovaWebActivity.launchCordovaWeb(getActivity(), FileUtils.getRootPath() + data.offlineUrl, data.appName, true, data.isShowNav);
            return;
        } else {
            // When the local file is missing, the online URL is used.
            CordovaWebActivity.launchCordovaWeb(getActivity(), data.onlineUrl, data.appName, false, data.isShowNav);
            return;
        }

    }

    private void initSwitchLayout() {
        // The model keeps this fragment as its listener; company data is requested now and
        // delivered later through getProjectData.
        applicationModel = new ApplicationModel(this);
        applicationModel.getCompanyProjectInfo();
    }

    public void refreshIcon() {
        // Notifies only the adapter held in menuAdapter, which is the last grid built by
        // onRefreshMenu.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checked state opens a picker; the pickers' dismiss callbacks uncheck the box.
        // More than 10 projects, or a null project list, opens the two-level company/project
        // dialog; 10 or fewer opens the popup, so 8 projects open the popup.
        if (isChecked) {
            if (listCompany == null || listCompany.size() == 0) return;
            if (listProject10 == null || listProject10.size() > 10) {
                showProjectDialog();
            } else {
                showProjectPopupWindow();
            }
        }
    }

    private void showProjectDialog() {
        AddressPicker addressPicker = new AddressPicker(mContext, 2);
        // Level 0 lists every company. Level 1 lists the projects of the company whose id equals
        // proId, and only the first match is used.
        addressPicker.setOnLevelChangeListener((level, proId, cityId, districtId, iAddressLoader) -> {
            //加载其他几个层级的数据
            if (level == 0) {
                ArrayList<DialogItem> tempData = new ArrayList<>();
                for (Company company : listCompany) {
                    // Each item returns the company's name as its name, its id as its id, and its
                    // code as its guid.
                    tempData.add(new DialogItem() {
                        @Override
                        public String getName() {
                            return company.getCompanyName();
                        }

                        @Override
                        public String getId() {
                            return company.getCompanyId();
                        }

                        @Override
                        public String getGuid() {
                            return company.getCode();
                        }
                    });
                }
                iAddressLoader.loadItems(tempData);
            } else if (level == 1) {
                List<Project> listProject = new ArrayList<>();
                for (Company company : listCompany) {
                    if (company.getCompanyId().equals(proId)) {
                        listProject.clear();
                        listProject.addAll(company.getListProject());
                        break;
                    }
                }
                ArrayList<DialogItem> tempData = new ArrayList<>();
                for (Project p : listProject) {
                    // Project items follow the same pattern: project name, project ID and project
                    // code.
                    tempData.add(new DialogItem() {
                        @Override
                        public String getName() {
                            return p.getProjectName();
                        }

                        @Override
                        public String getId() {
                            return p.getProjectID();
                        }

                        @Override
                        public String getGuid() {
                            return p.getProjectCode();
                        }
                    });
                }
                iAddressLoader.loadItems(tempData);
            }
        });
        addressPicker.setAddressSelectListener(new AddressSelectListener() {
            @Override
            public void onAddressSelected(ArrayList<DialogItem> items) {
                // A full selection holds two items, company then project. Only the project at
                // index 1 is saved as the current id and name, and the label is updated to match.
                if (items.size() == 2) {
                    if (items.get(1) == null) {
                        return;
                    }
                    cbProjectSelect.setText(items.get(1).getName());
                    UserBaseInfo.getInstance().saveProjectId(items.get(1).getId());
                    UserBaseInfo.getInstance().saveProjectName(items.get(1).getName());
                    if (bottomDialog != null)
                        bottomDialog.dismiss();
                }
            }

            @Override
            public void onClose() {
                // bottomDialog is assigned below before show, so it is set by the time the picker
                // can be closed.
                bottomDialog.dismiss();
            }
        });
        bottomDialog = new BottomDialog(mContext);
        bottomDialog.init(mContext, addressPicker);
        bottomDialog.show();
        // Any dismissal unchecks the box, so the next tap opens the picker again.
        bottomDialog.setOnDismissListener(dialog -> cbProjectSelect.setChecked(false));
    }

    private void showProjectPopupWindow() {
        popProjectSelect = new ProjectPopupWindow(mContext, listProject10, UserBaseInfo.getInstance().getProjecId());
        popProjectSelect.setOnSelectProjectListener(new OnSelectProjectListener() {
            @Override
            public void selectProject(PopProject project, int index) {
                // Selecting a project only saves and labels it; it does not reload the menus.
                cbProjectSelect.setText(project.getProjectName());
                UserBaseInfo.getInstance().saveProjectId(project.getProjectID());
                UserBaseInfo.getInstance().saveProjectName(project.getProjectName());
            }

            @Override
            public void dismiss() {
                // Closing the popup unchecks the box so it can be opened again.
                cbProjectSelect.setChecked(false);
            }
        });
        // The last size argument is the screen width minus 70 dp in pixels; for a 1080 px screen
        // where 70 dp is 210 px, it is 870.
        popProjectSelect.init(R.style.PopWindowExpandAnimStyle, R.layout.layout_expand_list, ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.getScreenWidth(BaseApplication.getInstance().getContext()) - DisplayUtils.dp2px(BaseApplication.getInstance().getContext(), 70.0F));
        popProjectSelect.refreshData();
        popProjectSelect.showViewBelow(cbProjectSelect);
    }

    /***********
     * 一些监听事件
     *********/
    @OnClick({R.id.ray_change_online, R.id.ray_change_offline})
    public void onClick(View view) {
        // Offline: loads the offline image, swaps the offline button for the online one, rebuilds
        // the menus from offline data and saves the flag. Online: loads the online image and
        // menus, swaps the online button for the offline one and shows the project selector when
        // a project is set.
        switch (view.getId()) {
            case R.id.ray_change_offline://切换离线
                //切换离线状态
                Glide.with(mContext).load(R.drawable.bg_application_offline).into(imgApplicationTop);
                view.setVisibility(View.GONE);
                rayChangeOnline.setVisibility(View.VISIBLE);
                // The menus are rebuilt before the flag is saved; onRefreshMenu runs inside this
                // call and opens the download screen.
                applicationModel.getMenusInfo(false);
                UserBaseInfo.getInstance().setIsOffline(true);
                cbProjectSelect.setVisibility(View.GONE);
                imgProjcetSelect.setVisibility(View.GONE);
                break;
            case R.id.ray_change_online://切换在线
                //切换在线状态
                Glide.with(mContext).load(R.drawable.bg_application).into(imgApplicationTop);
                view.setVisibility(View.GONE);
                rayChangeOffline.setVisibility(View.VISIBLE);
                applicationModel.getMenusInfo(true);
                UserBaseInfo.getInstance().setIsOffline(false);
                if (!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecId()) && !UserBaseInfo.getInstance().getProjecId().equals("none")) {
                    cbProjectSelect.setVisibility(View.VISIBLE);
                    imgProjcetSelect.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is destroyed, matching the registration in initView.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
