/*
 * Hosts the main screen after login: it builds a three-tab bottom bar from the stored menu list
 * and swaps between a web-view home fragment, an applications fragment and a personal-center
 * fragment. It also makes sure the home tab's offline web package is on disk. init runs startup in
 * a fixed order. It reads the menu list and builds the tabs, which already selects tab 0 and
 * creates the web fragment while the index path is still empty. It then either downloads and
 * unzips the package or points the web fragment at the local file. A local broadcast receiver,
 * registered in init and unregistered in onDestroy, lets other components refresh the page or
 * force a return to login.
 */
package com.dalteto.mobile.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.dalteto.mobile.activity.application.ApplicationsFragment;
import com.dalteto.mobile.activity.center.CenterFragment;
import com.dalteto.mobile.activity.cordovafragment.CordovaWebviewFragment;
import com.dalteto.mobile.update.AppUpdateManager;
import com.dalteto.mobile.base.BaseActivity;
import com.dalteto.mobile.base.BaseApplication;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.callback.LoadingView;
import com.dalteto.mobile.dao.AppMenuManager;
import com.dalteto.mobile.dao.TodoDao;
import com.dalteto.mobile.entity.AppMenuInfo;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.ZipUtils;
import com.dalteto.mobile.widget.NumberProgressBar;
import com.dalteto.mobile.widget.bottomNavigation.BottomNavigationItem;
import com.dalteto.mobile.widget.bottomNavigation.BottomNavigationView;
import com.dalteto.mobile.ydzj.shop.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;

/**
 * Besides the screen itself, acts as the app-update callback (onUpdate/onNonUpdate), the loading
 * view for the web fragment (showLoading/closeLoading) and the bottom bar's click listener.
 */
public class HomeActivity extends BaseActivity implements AppUpdateManager.UpdateCallback, LoadingView, BottomNavigationView.OnBottomNavigationItemClickListener {
    @BindView(R.id.BottomNavigationView)
    BottomNavigationView bottomNavigationView;
    /**
     * Driven on a 0–10000 scale by the offline package download.
     */
    @BindView(R.id.pb_main_number)
    NumberProgressBar numberProgressBar;
    /**
     * Overlay shown only while the home package is fetched for the first time; hidden again on
     * success or fallback.
     */
    @BindView(R.id.ray_main_loading)
    RelativeLayout rayMainLoading;
    @BindView(R.id.img_start_logo)
    ImageView imgStartlog;
    private ApplicationsFragment functionFragment;
    private CordovaWebviewFragment cordovaWebviewFragment;
    private CenterFragment centerFragment;
    /**
     * Tab titles by position, filled in initConfigBottomNavigation; updateBottomMsgCount indexes
     * it, so it must not run before the bar is built.
     */
    private String[] bottomNVTags;
    /**
     * Fragment currently shown; switchFragment hides it on the next switch and ignores a switch to
     * the same fragment.
     */
    private Fragment mTempFragment;
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the exit hint.
     */
    private long exitTime = 0;
    /**
     * Replaced in getBottomBarConfig; entry 0 is the home tab, and its appId, package versions,
     * offlineUrl and onlineUrl drive all offline package handling.
     */
    private List<AppMenuInfo> listBottomBarMenu = new ArrayList<>();
    private File mainIndexFile;
    /**
     * Stays empty until init finds index.html on disk, so a web fragment created before that gets
     * an empty path.
     */
    private String mainIndexFileUrl = "";
    private HomeModel homeModel;
    /**
     * Handles the three local actions registered in initBroadcastReciever; the web fragment
     * actions are skipped while that fragment has not been created.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("work_new_message_for_jpush")) {
                if (cordovaWebviewFragment != null) {
                    cordovaWebviewFragment.refreshTodo();
                }
            } else if (action.equals("refresh_H5")) {
                LogUtils.log("刷新H5页面----");
                if (cordovaWebviewFragment != null) {
                    cordovaWebviewFragment.refreshH5();
                }
            } else if (action.equals("return_login")) {
                // On confirm, clears stored user data, opens login and finishes this activity, so
                // the user must sign in again.
                String message = intent.getStringExtra("Message");
                showOneChooseDialog("提示", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        UserBaseInfo.getInstance().clearUserData();
                        LoginActivity.launch(HomeActivity.this);
                        ActivityStack.getInstance().finishActivity(HomeActivity.class);
                    }
                },false);
            }
        }
    };
    /**
     * Passed to homeModel.downloadMenuIcon; any non-null message makes the applications tab reload
     * its icons if it exists, and returning false leaves the message unconsumed.
     */
    private Handler iconHandler = new Handler(message -> {
        if (message != null) {
            AppMenuInfo menuInfo = (AppMenuInfo) message.obj;
            if (functionFragment != null) {
                functionFragment.refreshIcon();
            }
        }
        return false;
    });
    /**
     * Set through setCordovaPlugin and used only to forward activity results.
     */
    private CordovaPlugin mCordovaPlugin;

    public static void launch(Activity from) {
        Intent intent = new Intent(from, HomeActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_home;
    }

    /**
     * Sets up the to-do store once the base class has finished its own creation.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TodoDao.getInstance().init();
    }

    @Override
    protected void init() {
        if ("shop".contains("zhuyou")){
            imgStartlog.setImageResource(R.drawable.erp_start_logo);
        }
        if ("shop".equals("jd")){
            imgStartlog.setImageResource(R.drawable.erp_start_logo_jd);
        }
        // Registered before any network work so broadcasts sent during startup are not missed.
        initBroadcastReciever();
        homeModel=new HomeModel();
        //初始化底部导航功能 图标等
        getBottomBarConfig();
        // Login is no longer needed on the stack once the home screen is initialising.
        ActivityStack.getInstance().finishActivity(LoginActivity.class);
        //获取公告
        BaseRequestDataThreadPool.getInstance().getNoticeBoard();
        // An empty menu list means the user has no permitted tabs: go back to login and stop here,
        // before anything reads entry 0.
        if (listBottomBarMenu.size() == 0) { //判断是否有权限
            LoginActivity.launch(this);
            ActivityStack.getInstance().finishActivity(this);
            return;
        }

        // The first bottom menu entry is the home app; its id is saved and used for to-dos and the
        // package path.
        String appid = listBottomBarMenu.get(0).appId;
        UserBaseInfo.getInstance().saveHomeId(appid);
        // Once to-dos for this app are fetched, the to-do download is started on the UI thread.
        BaseRequestDataThreadPool.getInstance().getTodoByReceiveUser(appid, result -> runOnUiThread(() -> {
            BaseRequestDataThreadPool.getInstance().downloadTodo();
        }));
        // Local entry page is the root path followed directly by the app id, e.g. appId "A1" gives
        // <root>A1/index.html.
        mainIndexFile = new File(FileUtils.getRootPath() + appid + "/index.html");
        Log.e("首页路径：", mainIndexFile.getPath());
        // No local page: download with isUpdate true and show the overlay; the download listener
        // later points the web fragment at the offline path or falls back to the online URL.
        if (!mainIndexFile.exists()) {
            LogUtils.log("首页离线包不存在：" + appid);
            downLoadOfflinePackage(appid, listBottomBarMenu.get(0).PackageOldVersion, listBottomBarMenu.get(0).PackageVersion, true);
            rayMainLoading.setVisibility(View.VISIBLE);
        } else {
            // Page exists: if the first entry from the update list is flagged isPackageUpdate ==
            // 0, a new package is fetched in the background with isUpdate false, so the page now
            // showing is not replaced.
            List<AppMenuInfo> updateMenuList = AppMenuManager.getInstance().getAppMenuList(false, true);
            if (updateMenuList != null && updateMenuList.size() > 0 && updateMenuList.get(0).isPackageUpdate == 0) {
                downLoadOfflinePackage(appid, listBottomBarMenu.get(0).PackageOldVersion, listBottomBarMenu.get(0).PackageVersion, false);
            }
            // The web fragment was already created with an empty path while the tabs were built,
            // so it is pointed at the offline URL explicitly here.
            mainIndexFileUrl = mainIndexFile.getPath();
            rayMainLoading.setVisibility(View.GONE);
            if (cordovaWebviewFragment != null) {
                String path = FileUtils.getRootPath() + listBottomBarMenu.get(0).offlineUrl;
                cordovaWebviewFragment.setUrlPath(path, true);
            }
        }
        //下载图标 离线包
        homeModel.downloadMenuIcon(iconHandler);
        homeModel.downloadOfflinePackage();
        //设置push 标签
        homeModel.setPushTag(UserBaseInfo.getInstance().getUserId().replace("-", ""));
        BaseRequestDataThreadPool.getInstance().getVersion();
        // A downloaded launch image, if present, replaces the bundled start logo.
        String spalahLogoPath = FileUtils.getRootPath() + "/" + "MenuIcon/launchimage.png";
        if (FileUtils.isFileExists(spalahLogoPath)) {
            imgStartlog.setImageDrawable(Drawable.createFromPath(spalahLogoPath));
        }
        FileOperationThreadPool.getInstance().uploadLogZip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bar colour and status bar mode are re-applied on every resume, and the update check runs
        // each time with this activity as its callback.
        changeBarColor(0, true);
        AppUtils.setStatusBarMode(this, true);
        AppUpdateManager.getInstance().checkUpdateApp(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeBarColor(0, true);
        AppUtils.setStatusBarMode(HomeActivity.this, true);
    }

    public void setScreenOrientation(boolean isLandscape) {
        // Posts to the UI thread so it can be called from a non-UI thread.
        runOnUiThread(() -> {
            if (isLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initBroadcastReciever; without it the local manager would
        // keep this activity alive.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }

    /**
     * 初始化 广播接受器
     */
    private void initBroadcastReciever() {
        // These action strings must match the ones compared in the receiver's onReceive.
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("work_new_message_for_jpush");
        intentToReceiveFilter.addAction("refresh_H5");
        intentToReceiveFilter.addAction("return_login");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentToReceiveFilter);
    }


    /**
     * 初始化底部导航
     */
    private void initConfigBottomNavigation() {
        if (bottomNavigationView != null) {
            bottomNavigationView.setWithText(true);
            bottomNavigationView.setColoredBackground(false);
            if ("shop".equals("jd")){
                bottomNavigationView.setItemActiveColorWithoutColoredBackground(getResources().getColor(R.color.colorAccent));
            }else {
                bottomNavigationView.setItemActiveColorWithoutColoredBackground(getResources().getColor(R.color.bottom_navigation_select_text_color));
            }
        }
        int defaultColor =getResources().getColor(R.color.colorAccent);
        if ("shop".equals("jd")) {
            defaultColor =getResources().getColor(R.color.bottom_navigation_select_text_color);
        }
        // Home tab uses the app's logo from its package folder when it decodes; the selected icon
        // replaces every "." with "_click.", e.g. "logo.png" becomes "logo_click.png" and
        // "a.b.png" becomes "a_click.b_click.png". Otherwise bundled drawables are used.
        if (listBottomBarMenu != null && listBottomBarMenu.size() > 0) {
            AppMenuInfo menuInfo = listBottomBarMenu.get(0);
            BottomNavigationItem homeItem;
            if (BitmapDrawable.createFromPath(FileUtils.getRootPath() + menuInfo.appId + "/" + menuInfo.appLogo) != null) {
                homeItem = new BottomNavigationItem(
                        menuInfo.appName,
                        defaultColor,
                        BitmapDrawable.createFromPath(FileUtils.getRootPath() + menuInfo.appId + "/" + menuInfo.appLogo),
                        "0",
                        BitmapDrawable.createFromPath(FileUtils.getRootPath() + menuInfo.appId + "/" + menuInfo.appLogo.replace(".", "_click.")),
                        false);
            } else {
                if ("shop".equals("jd")) {
                    homeItem = new BottomNavigationItem(menuInfo.appName, defaultColor, R.drawable.bottom_home_jd, "0", R.drawable.bottom_home_blue_jd, false);
                } else {
                    homeItem = new BottomNavigationItem(menuInfo.appName, defaultColor, R.drawable.bottom_home, "0", R.drawable.bottom_home_blue, false);
                }
            }
            bottomNavigationView.addTab(homeItem);
        }
        if ("shop".equals("jd")) {
            BottomNavigationItem applicationItem = new BottomNavigationItem(this.getString(R.string.bottom_item_text_app), defaultColor, R.drawable.bottom_application_jd, "0", R.drawable.bottom_application_blue_jd, false);
            bottomNavigationView.addTab(applicationItem);
            BottomNavigationItem meItem = new BottomNavigationItem(this.getString(R.string.bottom_item_text_me), defaultColor, R.drawable.bottom_me_jd, "0", R.drawable.bottom_me_blue_jd, false);
            bottomNavigationView.addTab(meItem);
        } else {
            BottomNavigationItem applicationItem = new BottomNavigationItem(this.getString(R.string.bottom_item_text_app), defaultColor, R.drawable.bottom_application, "0", R.drawable.bottom_application_blue, false);
            bottomNavigationView.addTab(applicationItem);
            BottomNavigationItem meItem = new BottomNavigationItem(this.getString(R.string.bottom_item_text_me), defaultColor, R.drawable.bottom_me, "0", R.drawable.bottom_me_blue, false);
            bottomNavigationView.addTab(meItem);
        }
        // Titles in tab order; the home title is empty when there is no menu entry.
        bottomNVTags = new String[]{
                listBottomBarMenu != null && listBottomBarMenu.size() > 0 ? listBottomBarMenu.get(0).appName : "",
                this.getString(R.string.bottom_item_text_app),
                this.getString(R.string.bottom_item_text_me)};
        bottomNavigationView.setOnBottomNavigationItemClickListener(this);
        // Builds and shows the home fragment immediately, before init has resolved the local page
        // path.
        switchFragment(R.id.fl_home, getFragment(0));
        bottomNavigationView.selectTab(0);
    }

    private void getBottomBarConfig() {
        // Refills the menu list before the bar is built, since every tab decision reads it.
        listBottomBarMenu = AppMenuManager.getInstance().getBottomMenuList(0);
        initConfigBottomNavigation();
    }

    /**
     * 底部导航 点击监听
     *
     * @param position
     */
    @Override
    public void onNavigationItemClick(int position) {
        if(0 == position){
            Intent it = new Intent("todo_update");
            LocalBroadcastManager.getInstance(BaseApplication.getInstance().getContext()).sendBroadcast(it);
        }
        // Tabs only switch content while there are permitted menu entries.
        if (listBottomBarMenu != null && listBottomBarMenu.size() > 0) { //按照权限显示
            switchFragment(R.id.fl_home, getFragment(position));
        }
    }

    /**
     * 配合底部导航栏 转换
     *
     * @param containerViewId
     * @param targetFragment
     */
    private void switchFragment(int containerViewId, Fragment targetFragment) {
        // The transaction is begun before the guard, but nothing is committed on the early return,
        // so it is simply dropped. Each fragment is added once, since isAdded is true afterwards,
        // and later visits only show it. commitAllowingStateLoss lets the switch go through even
        // after state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (targetFragment == null || targetFragment == mTempFragment) {
            return;
        }
        //隐藏当前的fragment
        if (mTempFragment != null) {
            transaction.hide(mTempFragment);
        }
        //判断即将跳入的fragment是否已添加
        if (!targetFragment.isAdded()) {
            transaction.add(containerViewId, targetFragment).addToBackStack(null).commitAllowingStateLoss();
        } else {
            transaction.show(targetFragment);
            transaction.commitAllowingStateLoss();
        }
        mTempFragment = targetFragment;
    }

    /**
     * 获取fragment 实例
     *
     * @param position
     * @return
     */
    private Fragment getFragment(int position) {
        // Creates each tab's fragment lazily and caches it in its field, so later visits reuse the
        // same instance. Each call records a tracking event. An unknown position returns null,
        // which switchFragment ignores.
        Fragment fragment = null;
        switch (position) {
            case 0: //主页
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("打开首页");
                // The URL captured here is whatever mainIndexFileUrl holds at first creation;
                // later changes reach the fragment only through setUrlPath.
                cordovaWebviewFragment = cordovaWebviewFragment == null ? CordovaWebviewFragment.getInstance(mainIndexFileUrl) : cordovaWebviewFragment;
                cordovaWebviewFragment.setListener(this);
                fragment = cordovaWebviewFragment;
                // The page is refreshed every time the home tab is selected, not only on creation.
                cordovaWebviewFragment.refreshH5();
                break;
            case 1: //应用
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("打开应用");
                functionFragment = functionFragment == null ? new ApplicationsFragment() : functionFragment;
                fragment = functionFragment;
                break;
            case 2: //我的
                BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("我");
                centerFragment = centerFragment == null ? new CenterFragment() : centerFragment;
                fragment = centerFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Rebuilds the tab at the given position with the count as its badge text, e.g. count 3 gives
     * "3". It uses the default drawable set and the selected-text colour. For a position outside
     * 0–2, null is passed to updateTab.
     */
    public void updateBottomMsgCount(int position, int count) {
        int defaultColor =getResources().getColor(R.color.bottom_navigation_select_text_color);
        BottomNavigationItem navigationItem = null;
        if(position == 0){
            navigationItem = new BottomNavigationItem(bottomNVTags[0], defaultColor, R.drawable.bottom_home, count + "", R.drawable.bottom_home_blue, false);
        }else if(position == 1){
            navigationItem = new BottomNavigationItem(bottomNVTags[1], defaultColor, R.drawable.bottom_application, count + "", R.drawable.bottom_application_blue, false);
        }else if(position == 2){
            navigationItem = new BottomNavigationItem(bottomNVTags[2], defaultColor, R.drawable.bottom_me, count + "", R.drawable.bottom_me_blue, false);
        }
        bottomNavigationView.updateTab(navigationItem, position);

    }

    private void checkJpushIdFunc() {
        String jPushId = UserBaseInfo.getInstance().getJPushId();
        if (jPushId.equals("none")) {
        }
    }

    /**
     * 控制底部导航
     *
     * @param isVisible
     */
    public void showBottomView(boolean isVisible) {
        // Does nothing if the context or the bar is not available.
        if (null != mContext && bottomNavigationView != null) {
            if (isVisible) {
                bottomNavigationView.setVisibility(View.VISIBLE);
            } else {
                bottomNavigationView.setVisibility(View.GONE);
            }
        }
    }

    public void setSystemBarColor(int r, int g, int b) {
        // Color.rgb expects components 0–255, e.g. (255, 0, 0) gives opaque red 0xFFFF0000; any
        // exception from the fragment is printed and swallowed.
        changeBarColor(0, true);
        try {
            if (cordovaWebviewFragment != null) {
                cordovaWebviewFragment.setStatusBarColor(Color.rgb(r, g, b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载离线包
     *
     * @param appid
     */
    private void downLoadOfflinePackage(String appid, String oldParkageVersion, String packageVersion, boolean isUpdate) {
        // Asks for the package by the old version, e.g. appId "A1" and old version "3" give
        // <address>downloadPackage?AppId=A1&PackageVersion=3. The new packageVersion is recorded
        // only after a successful unzip. isUpdate marks the first download, whose outcome also
        // sets the web fragment's URL.
        String downloadUrl = BaseApplication.getAddress() + "downloadPackage?"
                + "AppId" + "=" + appid + "&"
                + "PackageVersion" + "=" + oldParkageVersion;
        // The zip is saved as <root>A1.zip, next to the folder it unpacks into.
        File file = new File(FileUtils.getRootPath() + appid + ".zip");
        String basetokenBearer = "Bearer " + UserBaseInfo.getInstance().getToken();
        GetRequest<File> getRequest = OkGo.<File>get(downloadUrl).headers("Authorization", basetokenBearer);
        // The task is keyed by the URL, and save() stores its record; both are removed in onError
        // and onFinish so a later call with the same URL starts a fresh download.
        OkDownload.request(downloadUrl, getRequest)
                .priority(10)
                .fileName(file.getName())
                .folder(file.getParent())
                .save()
                .register(new DownloadListener(downloadUrl) {

                    @Override
                    public void onStart(Progress progress) {
                        // A 10000 scale keeps hundredths of a percent, e.g. fraction 0.4567 shows
                        // as 4567.
                        numberProgressBar.setMax(10000);
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        numberProgressBar.setProgress((int) (10000.0f * (progress.fraction)));
                    }

                    @Override
                    public void onError(Progress progress) {
                        // Logs the failure and deletes the partial zip; on a first download the
                        // web fragment falls back to the online URL when one is configured.
                        Throwable throwable = progress.exception;
                        if (throwable != null) {
                            FileOperationThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName
                                    + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                        }
                        file.delete();
                        if (isUpdate && cordovaWebviewFragment != null) {
                            if (!TextUtils.isEmpty(listBottomBarMenu.get(0).onlineUrl)) {
                                cordovaWebviewFragment.setUrlPath(listBottomBarMenu.get(0).onlineUrl, false);
                            }
                        }
                        OkDownload.getInstance().removeTask(downloadUrl);
                        DownloadManager.getInstance().delete(downloadUrl);

                    }

                    @Override
                    public void onFinish(File mFile, Progress progress) {
                        // Unzips into the zip's own folder, so the package appears under the root
                        // path. On success, the package state is stored with the new version, the
                        // overlay hidden, the bar shown and the zip deleted. A first download then
                        // points the fragment at the offline page.
                        if (mFile.getName().contains(".zip")) {
                            boolean b = false;
                            try {
                                b = ZipUtils.unzip(mFile.getPath(), mFile.getParent());
                            } catch (IOException e) {
                                LogUtils.log(e.toString());
                                e.printStackTrace();
                            }
                            if (b) {
                                AppMenuManager.getInstance().updatePackageState(appid, false, 1, packageVersion);
                                rayMainLoading.setVisibility(View.GONE);
                                if (bottomNavigationView != null) {
                                    bottomNavigationView.setVisibility(View.VISIBLE);
                                }
                                file.delete();
                                if (isUpdate) {
                                    //更新为本地地址
                                    if (cordovaWebviewFragment != null) {
                                        String path = FileUtils.getRootPath() + listBottomBarMenu.get(0).offlineUrl;
                                        cordovaWebviewFragment.setUrlPath(path, true);
                                    }
                                }
                            } else {
                                // Failed unzip: the zip is removed, and a first download hides the
                                // overlay and falls back to the online URL.
                                file.delete();
                                if (isUpdate) {
                                    rayMainLoading.setVisibility(View.GONE);
                                    if (bottomNavigationView != null) {
                                        bottomNavigationView.setVisibility(View.VISIBLE);
                                    }
                                    if (cordovaWebviewFragment != null && !TextUtils.isEmpty(listBottomBarMenu.get(0).onlineUrl)) {
                                        cordovaWebviewFragment.setUrlPath(listBottomBarMenu.get(0).onlineUrl, false);
                                    }
                                }
                            }
                        }
                        OkDownload.getInstance().removeTask(downloadUrl);
                        DownloadManager.getInstance().delete(downloadUrl);
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                })
                .start();
    }

    /**
     * Registers the plugin that receives the next activity results.
     */
    public void setCordovaPlugin(CordovaPlugin plugin) {
        mCordovaPlugin = plugin;
    }

    @Override
    public void showLoading() {
        // The start logo covers the content and the bar is hidden until closeLoading.
        imgStartlog.setVisibility(View.VISIBLE);
        bottomNavigationView.setVisibility(View.GONE);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setBottomBarVisibility(int isVisibility) {
        bottomNavigationView.setVisibility(isVisibility);
    }

    @Override
    public void closeLoading() {
        imgStartlog.setVisibility(View.GONE);
        rayMainLoading.setVisibility(View.GONE);
        bottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the plugin before the base class handles it.
        if (mCordovaPlugin != null) {
            mCordovaPlugin.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handled on key release: a press more than 2000 ms after the last one shows the hint and
        // records the time, and a quicker one exits. For example, presses at 10000 and 11500 ms
        // differ by 1500, so the app exits. Returning true keeps the release from reaching default
        // back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                ActivityStack.getInstance().exitApp();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onUpdate(String updateVersion) {
        // Prompts only on API 26+ when installing packages is allowed; otherwise it only records
        // the pending version. The version is stored before the dialog and cleared when the user
        // confirms.
        if (Build.VERSION.SDK_INT >= 26 && this.getPackageManager().canRequestPackageInstalls()) {
            UserBaseInfo.getInstance().setUpdateAppStatus(updateVersion);
            showDoubleChooseDialog("提示", "发现新版本，请升级到最新版本再使用！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UserBaseInfo.getInstance().setUpdateAppStatus("");
                    showProgressDialog(100, "正在更新应用", false);
                    OkDownload.getInstance().getThreadPool().setCorePoolSize(0);
                    // Removes an earlier update.apk under the app's external "/app/" folder before
                    // the new download.
                    File deleteFile = new File(mContext.getExternalFilesDir("/app/") + "/update.apk");
                    String path = deleteFile.getPath();
                    FileUtils.deleteFile(path);
                    AppUpdateManager.getInstance().downloadApk(updateVersion, new DownloadListener(updateVersion) {
                        @Override
                        public void onStart(Progress progress) {
                        }

                        @Override
                        public void onProgress(Progress progress) {
                            // Fraction 0.42 is shown as 42 percent, along with the current speed,
                            // when a progress listener is set.
                            if (progressBarListener != null) {
                                progressBarListener.showSpeend(progress.speed);
                                progressBarListener.onProgress((int) (progress.fraction * 100));
                            }
                        }

                        @Override
                        public void onError(Progress progress) {
                            closeDialog();
                            // Closes the dialog, deletes packages/app.apk and drops the task keyed
                            // by the version.
                            File file = new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/packages/app.apk");
                            file.delete();
                            OkDownload.getInstance().removeTask(updateVersion);
                        }

                        @Override
                        public void onFinish(File file, Progress progress) {
                            // After the download the task is removed and installation is
                            // attempted; any failure only shows a toast.
                            closeDialog();
                            OkDownload.getInstance().removeTask(updateVersion);
                            try {
                                AppUpdateManager.getInstance().installApk(mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "安装更新失败", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onRemove(Progress progress) {
                        }
                    });
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining just closes the dialog and leaves the pending version recorded.
                    dialogInterface.dismiss();
                }
            });

        } else {
            UserBaseInfo.getInstance().setUpdateAppStatus(updateVersion);
        }
    }

    @Override
    public void onNonUpdate() {
        // No update found, so the recorded pending version is cleared.
        UserBaseInfo.getInstance().setUpdateAppStatus("");
    }


}
