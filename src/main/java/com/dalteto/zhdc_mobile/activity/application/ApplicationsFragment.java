/*
 * Shows the application menu for either online or offline mode, lets the user switch the current
 * project, and opens a tapped menu entry in CordovaWebActivity. ApplicationModel is created in
 * initView and calls back into onRefreshMenu with grouped menus and into getProjectData with
 * company and project lists. onCheckedChanged uses those lists to choose between a popup and a
 * two-level picker. The mode flag lives in UserBaseInfo: onClick and initData write it, and
 * openApp reads it. A local broadcast, registered in initView and unregistered in onDestroyView,
 * triggers a reload of the project data.
 */
package com.dalteto.zhdc_mobile.activity.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.zhdc_mobile.database.ProjectDataTableOperation;
import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.adapter.ApplicationMenuAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.ProjectPickerListener;
import com.dalteto.zhdc_mobile.util.AppUtils;
import com.dalteto.zhdc_mobile.util.DensityUtils;
import com.dalteto.zhdc_mobile.util.FileUtils;
import com.dalteto.zhdc_mobile.util.LogUtils;
import com.dalteto.zhdc_mobile.util.NetworkUtils;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.Company;
import com.dalteto.zhdc_mobile.entity.DownloadOfflineAppDataInfo;
import com.dalteto.zhdc_mobile.entity.NoticeInfoModel;
import com.dalteto.zhdc_mobile.entity.PopProject;
import com.dalteto.zhdc_mobile.entity.Project;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.widget.bottomdialog.BottomSheetDialog;
import com.dalteto.zhdc_mobile.widget.bottomdialog.BottomDialogItem;
import com.dalteto.zhdc_mobile.widget.bottomdialog.OnAddressSelectedListener;
import com.dalteto.zhdc_mobile.widget.bottomdialog.AddressPicker;
import com.dalteto.zhdc_mobile.widget.ProjectPopupWindow;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener,
        ApplicationModel.onApplicationViewListener {


    @BindView(R.id.ll_applicatuon_menu)
    LinearLayout layoutMenu;
    @BindView(R.id.swipe_app_menu_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.sv_application)
    ScrollView scrollView;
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

    /**
     * onRefreshMenu builds a new adapter per group, so this field ends up holding the adapter of
     * the last group built, and that is the one refreshIcon notifies.
     */
    private ApplicationMenuAdapter menuAdapter;
    private LayoutInflater layoutInflater;
    private String strNoticeUrl = "";
    private ApplicationModel applicationModel;
    private BottomSheetDialog bottomDialog;
    private ProjectPopupWindow popProjectSelect;
    /**
     * Both lists are replaced whole by getProjectData. Until that callback arrives the company
     * list is empty, so onCheckedChanged returns without showing anything.
     */
    private List<Company> listCompany = new ArrayList<>();
    private List<PopProject> listProject10 = new ArrayList<>();





    @Override
    protected int setLayout() {
        return R.layout.fg_application_menu;
    }

    @Override
    protected void initView(View view) {
        layoutInflater = LayoutInflater.from(mContext);
        rlNoneData = (RelativeLayout) view.findViewById(R.id.rl_tip);
        TextView txtTip = (TextView) rlNoneData.findViewById(R.id.tv_tip);
        txtTip.setText(getString(R.string.permissions_exception));

        // initSwitchLayout creates applicationModel, which initData then uses, so initView has to
        // run before initData.
        initSwitchLayout();

        // Closing the notice saves false, so showNoticeBoard keeps it hidden on every later
        // onResume.
        icRemoveNotice.setOnClickListener(v -> {
            llIncludeNotice.setVisibility(View.GONE);
            UserBaseInfo.getInstance().saveShowNoticeBoard(false);
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_company_info");
        // This registration is paired with the unregister in onDestroyView, which keeps
        // registrations balanced when the view is recreated.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,filter);

    }

    @Override
    protected void initData() {
        cbProjectSelect.setOnCheckedChangeListener(this);
        // A project id of "none" or an empty id means no project is selected, so the selector is
        // hidden.
        if(UserBaseInfo.getInstance().getProjecId().equals("none") ||
                TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecId())){
            cbProjectSelect.setVisibility(View.GONE);
            imgProjcetSelect.setVisibility(View.GONE);
        }else{
            cbProjectSelect.setVisibility(View.VISIBLE);
            imgProjcetSelect.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecName())) {
            cbProjectSelect.setText(UserBaseInfo.getInstance().getProjecName());
        }else{
            LogUtils.log("------"+UserBaseInfo.getInstance().getProjecName());
        }

        if (UserBaseInfo.getInstance().getIsOffline()) {
            Glide.with(mContext).load(R.drawable.bg_application_offline).into(imgApplicationTop);
            // getMenusInfo calls onRefreshMenu before returning; with false, that call also opens
            // DownloadOfflineDataActivity.
            applicationModel.getMenusInfo(false);
            UserBaseInfo.getInstance().setIsOffline(true);

            //离线模式，不显示工程选择
            cbProjectSelect.setVisibility(View.GONE);
            imgProjcetSelect.setVisibility(View.GONE);

        } else {
            Glide.with(mContext).load(R.drawable.bg_application).into(imgApplicationTop);
            applicationModel.getMenusInfo(true);
            UserBaseInfo.getInstance().setIsOffline(false);

            //在线模式，显示工程选择
            if(!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecId()) &&
                    !UserBaseInfo.getInstance().getProjecId().equals("none")){
                cbProjectSelect.setVisibility(View.VISIBLE);
                imgProjcetSelect.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notice is checked again on every resume, so a message saved in UserBaseInfo while
        // the fragment was paused shows up here.
        showNoticeBoard();
    }

    @Override
    public void getProjectData(List<Company> listCompany, List<PopProject> listProject10) {
        this.listCompany = listCompany;
        this.listProject10 = listProject10;
    }

    private void showNoticeBoard(){
        //如果没有关闭公告栏，显示公告内容
        if(UserBaseInfo.getInstance().getShowNoticeBoard()){
            llIncludeNotice.setVisibility(View.VISIBLE);
            String strMsgJson = UserBaseInfo.getInstance().getMsgJsonStr();
            // The stored JSON is parsed on every call; a null result returns early and leaves the
            // banner visible.
            NoticeInfoModel msgInfoModel = new Gson().fromJson(strMsgJson, NoticeInfoModel.class);
            if(msgInfoModel == null){
                return;
            }
            // A Lock value of "0" shows the message inline in the banner. Any other value shows a
            // modal dialog instead, which requires the host activity to be a HomeActivity.
            if(msgInfoModel.Lock.equals("0")){
                //判断内容是否为空，为空隐藏公告栏
                if(!TextUtils.isEmpty(msgInfoModel.Content)){
                    noticeTextView.setText(msgInfoModel.Title+":"+msgInfoModel.Content);
                }else {
                    llIncludeNotice.setVisibility(View.GONE);
                }
            }else {
                ((HomeActivity)getActivity()).showOneChooseDialog(msgInfoModel.Title, msgInfoModel.Content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the dialog turns the notice board off for later resumes, just
                        // like the close icon does.
                        UserBaseInfo.getInstance().saveShowNoticeBoard(false);
                    }
                },false);
            }
        }else {
            llIncludeNotice.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新公司、工程信息
            if(intent.getAction().equals("refresh_company_info")){
                if(!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecName())) {
                    cbProjectSelect.setText(UserBaseInfo.getInstance().getProjecName());
                }
                // The reload result arrives later through getProjectData and replaces listCompany
                // and listProject10.
                if(applicationModel != null)
                    applicationModel.getCompanyProjectInfo();
            }
        }
    };


    @Override
    public void onRefreshMenu(List<List<AppMenuInfo>> list, boolean isOnline) {
        // The whole menu area is rebuilt on each call, so switching mode drops the previous groups
        // first.
        layoutMenu.removeAllViewsInLayout();
        for (List<AppMenuInfo> itemList : list){
            // The group title is read from the first entry, so each inner list must hold at least
            // one item.
            String titleName = itemList.get(0).appGroupName;
            // The literal string "null" is treated the same as a missing group name, and no title
            // row is added.
            if(!TextUtils.isEmpty(titleName) && !titleName.equals("null")) {
                View groupTitle = layoutInflater.inflate(R.layout.item_title_right, null);
                TextView txtTitle = (TextView) groupTitle.findViewById(R.id.tv_title_right);
                txtTitle.setText(titleName);
                layoutMenu.addView(groupTitle);
            }

            View v = layoutInflater.inflate(R.layout.layout_recyclerview, null);
            RecyclerView rvItem = (RecyclerView) v.findViewById(R.id.rv_commond);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each group grid is three columns wide, with a 10dp gap below it before the next
            // group's title.
            lp.setMargins(0, 0, 0, DensityUtils.dip2px(mContext, 10.0F));
            rvItem.setLayoutParams(lp);
            rvItem.setLayoutManager(new GridLayoutManager(mContext, 3));
            menuAdapter = new ApplicationMenuAdapter(mContext, itemList);
            rvItem.setAdapter(menuAdapter);

            menuAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<AppMenuInfo>() {
                @Override
                public void onItemClick(View view, int position, AppMenuInfo appMenuInfo) {
                    // The tapped cell stays unclickable for 2000 ms, so repeated taps cannot open
                    // the same app twice.
                    view.setClickable(false);
                    new Handler().postDelayed(() -> view.setClickable(true), 2000);
                    openApp(appMenuInfo,false);

                }

                @Override
                public void onItemLongClick(View view, int position, AppMenuInfo appMenuInfo) {

                }
            });

            layoutMenu.addView(v);
        }
        //界面仍附着在Activity上时关闭加载框
        if (getActivity() != null){
            ((BaseActivity)mContext).closeDialog();
        }
        //离线时打开离线数据下载界面
        if(!isOnline){
            // Every offline menu rebuild, whether from initData or from the offline button, opens
            // the offline data download screen.
            DownloadOfflineDataActivity.launchActivity(getActivity());
        }
    }

    public void openApp(AppMenuInfo appMenuInfo,boolean isAdapter) {

        // When NetworkUtils reports -1, the online-URL branch is skipped and the local file path
        // is tried instead.
        if (NetworkUtils.getNetworkType(mContext) == -1) {
            isAdapter = false;
        }

        if (UserBaseInfo.getInstance().getIsOffline()) {

            //如果是离线状态，判断是否有资源更新，有的话先更新资源再使用应用
            DownloadOfflineAppDataInfo projectOfflineInfo =
                    ProjectDataTableOperation.getInstance().queryByProjectAndApp(UserBaseInfo.getInstance().getProjecId(),
                            appMenuInfo.appId);

            // In offline mode an app opens only if its record for the current project exists and
            // has updateState 2. In any other case the user is sent to download data and nothing
            // is launched.
            if (projectOfflineInfo == null || projectOfflineInfo.updateState != 2) {
                //需要同步数据

                ((HomeActivity) getActivity()).showDoubleButOneDialog("发现更新，请先下载离线数据，再使用",
                        (dialog, which) -> DownloadOfflineDataActivity.launchActivity(getActivity()));

                return;
            }
        }

        //记录应用打开埋点
        BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc(appMenuInfo.appName);

        // The app id is saved before the web activity starts.
        UserBaseInfo.getInstance().saveMenuId(appMenuInfo.appId);
        if (isAdapter) {
            CordovaWebActivity.launchCordovaWeb(getActivity(), appMenuInfo.onlineUrl, appMenuInfo.appName, false, appMenuInfo.isShowNav);
        } else {
            if (!TextUtils.isEmpty(appMenuInfo.offlineUrl)) {

                // Everything after ".html" is cut off so the file existence check sees only the
                // page path; for example "app/index.html?x=1" becomes "app/index.html". offlineUrl
                // must contain ".html", because indexOf returns -1 otherwise and substring then
                // throws.
                String path = appMenuInfo.offlineUrl.substring(0, appMenuInfo.offlineUrl.indexOf(".html")) + ".html";
                File file = new File(FileUtils.getRootPath() + path);
                if (file.exists()) {
                    // The launch still uses the full offlineUrl, including any query part, and
                    // passes true for the local-file flag. A missing file falls back to onlineUrl.
                    CordovaWebActivity.launchCordovaWeb(getActivity(), FileUtils.getRootPath() + appMenuInfo.offlineUrl, appMenuInfo.appName, true, appMenuInfo.isShowNav);
                } else {
                    CordovaWebActivity.launchCordovaWeb(getActivity(), appMenuInfo.onlineUrl, appMenuInfo.appName, false, appMenuInfo.isShowNav);
                }
            } else {
                CordovaWebActivity.launchCordovaWeb(getActivity(), appMenuInfo.onlineUrl, appMenuInfo.appName, false, appMenuInfo.isShowNav);
            }
        }
    }

    /**
     * 初始化下拉刷新视图
     */
    private void initSwitchLayout() {
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.primary_blue));
        swipeRefreshLayout.setDistanceToTriggerSync(400);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh is configured but disabled, so onRefresh is never reached through the
        // gesture.
        swipeRefreshLayout.setEnabled(false);

        applicationModel = new ApplicationModel(this);
        // Company and project data are requested as soon as the model exists, so they are usually
        // ready before the selector is tapped.
        applicationModel.getCompanyProjectInfo();

    }

    @Override
    public void onRefresh() {

    }

    public void refreshIcon() {
        if (menuAdapter != null)
            menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the checked transition opens a chooser. Both choosers uncheck the box when they
        // close, so the next tap checks it again.
        if(b){

            if (listCompany == null || listCompany.size() == 0){
                //获取数据失败
                return;
            }

            // The size of listProject10 picks the chooser: 7 projects shows the popup list, while
            // 12 projects, or a null list, shows the two-level company/project picker.
            if (listProject10 != null && listProject10.size() <= 10) {

                showProjectPopupWindow();
            } else{

                showProjectDialog();
            }


        }
    }

    private void showProjectDialog(){

        // The 2 is the number of picker levels: level 0 lists companies and level 1 lists the
        // projects of the chosen company.
        AddressPicker picker = new AddressPicker(mContext, 2);
        picker.setAddressProvider((level, companyId, name, code, callback) -> {
            //level == 0 时加载公司数据
            if (level == 0) {
                ArrayList<BottomDialogItem> companys = new ArrayList<>();

                for (Company company : listCompany) {

                    companys.add(new BottomDialogItem() {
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
                callback.send(companys);
            }
            /**
             * 加载工程列表
             */
            else if (level == 1) {
                //传过来公司的ID
                List<Project> projects = new ArrayList<>();

                // The chosen company is matched by id, and only the first match's projects are
                // used; an unknown id yields an empty list.
                for (Company company : listCompany) {
                    if (company.getCompanyId().equals(companyId)) {
                        projects.clear();
                        projects.addAll(company.getListProject());
                        break;
                    }
                }

                ArrayList<BottomDialogItem> listProjects = new ArrayList<>();
                for (Project project : projects) {

                    listProjects.add(new BottomDialogItem() {
                        @Override
                        public String getName() {
                            return project.getProjectName();
                        }

                        @Override
                        public String getId() {
                            return project.getProjectID();
                        }

                        @Override
                        public String getGuid() {
                            return project.getProjectCode();
                        }
                    });
                }
                callback.send(listProjects);
            }
        });

        picker.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(ArrayList<BottomDialogItem> list) {
                // A full selection holds two items, company then project, and only the project
                // (index 1) is saved as the current project.
                if (list.size() == 2) {
                    if(list.get(1) == null){
                        return;
                    }
                    cbProjectSelect.setText(list.get(1).getName());
                    UserBaseInfo.getInstance().saveProjectId(list.get(1).getId());
                    UserBaseInfo.getInstance().saveProjectName(list.get(1).getName());

                    if (bottomDialog != null)
                        bottomDialog.dismiss();
                }
            }

            @Override
            public void onClose() {
                bottomDialog.dismiss();
            }
        });

        bottomDialog = new BottomSheetDialog(mContext);
        bottomDialog.init(mContext, picker);
        bottomDialog.show();
        // Dismissing the sheet by any path unchecks the selector, which resets onCheckedChanged
        // for the next tap.
        bottomDialog.setOnDismissListener(dialog -> cbProjectSelect.setChecked(false));
    }

    private void showProjectPopupWindow() {

        // The current project id is passed in, presumably so the popup can mark it as selected.
        popProjectSelect = new ProjectPopupWindow(mContext, listProject10, UserBaseInfo.getInstance().getProjecId());
        popProjectSelect.setOnSelectProjectListener(new ProjectPickerListener() {
            @Override
            public void selectProject(PopProject project, int pagePosition) {
                cbProjectSelect.setText(project.getProjectName());
                UserBaseInfo.getInstance().saveProjectId(project.getProjectID());
                UserBaseInfo.getInstance().saveProjectName(project.getProjectName());
            }

            @Override
            public void dismiss() {
                cbProjectSelect.setChecked(false);
            }
        });
        // The popup is as wide as the screen minus 70dp.
        popProjectSelect.init(R.style.PopWindowExpandAnimStyle, R.layout.layout_expand_list, ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.getScreenWidth(BaseApplication.getInstance().getContext()) - DensityUtils.dip2px(
                        BaseApplication.getInstance().getContext(), 70.0F));
        popProjectSelect.initView();
        popProjectSelect.showViewBelow(cbProjectSelect);
    }

    @OnClick({R.id.ray_change_online, R.id.ray_change_offline})
    public void onClick(View view) {
        if (view.getId() == R.id.ray_change_offline) {//当前已切换到离线模式
            Glide.with(mContext).load(R.drawable.bg_application_offline).into(imgApplicationTop);
            view.setVisibility(View.GONE);
            rayChangeOnline.setVisibility(View.VISIBLE);
            // getMenusInfo rebuilds the menu before the offline flag is saved. onRefreshMenu does
            // not read that flag, but openApp does on later taps.
            applicationModel.getMenusInfo(false);
            UserBaseInfo.getInstance().setIsOffline(true);
            //离线模式，不显示工程选择
            cbProjectSelect.setVisibility(View.GONE);
            imgProjcetSelect.setVisibility(View.GONE);
        } else if(view.getId() == R.id.ray_change_online) {
            Glide.with(mContext).load(R.drawable.bg_application).into(imgApplicationTop);
            view.setVisibility(View.GONE);
            rayChangeOffline.setVisibility(View.VISIBLE);
            applicationModel.getMenusInfo(true);
            UserBaseInfo.getInstance().setIsOffline(false);
            //在线模式，显示工程选择
            if(!TextUtils.isEmpty(UserBaseInfo.getInstance().getProjecId()) &&
                    !UserBaseInfo.getInstance().getProjecId().equals("none")){
                cbProjectSelect.setVisibility(View.VISIBLE);
                imgProjcetSelect.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // This removes the receiver registered in initView before the view is torn down, so it can
        // no longer touch the released views.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        super.onDestroyView();
    }


}
