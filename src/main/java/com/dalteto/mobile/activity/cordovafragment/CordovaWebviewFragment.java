/*
 * Home tab's Cordova page: loads the home package's local index file or an online URL given by
 * HomeActivity, serves the app's ifcaapp and ifcaimg schemes, tells the host when the page has
 * loaded, colours the status strip and hands activity results to the plugin.
 */
package com.dalteto.mobile.activity.cordovafragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.callback.LoadingView;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.uploadpicture.BottomPopupWindow;

/**
 * Fragment that hosts the Cordova web view: initData sets up the toolbar, reads the start URL from
 * its arguments, installs the web view and chrome clients, then loads the page. Its public setters
 * let other code change the toolbar, status strip and URL once the views exist. File choosers
 * started by the page, and results for the attached plugin, all come back through
 * onActivityResult.
 */
public class CordovaWebviewFragment extends BaseCordovaFragment {
    private CardView cardView;
    private TextView tvToolbarBack;
    private TextView tvTitle;
    private TextView tvCloseBtn;
    private LinearLayout llRightBtn;
    /**
     * Pending chooser callback from the single-Uri openFileChooser path. It must get exactly one
     * onReceiveValue and is then cleared.
     */
    private ValueCallback<Uri> uploadMsgUri;
    /**
     * Pending chooser callback from onShowFileChooser. Each branch that answers it sets it back to
     * null, so a later chooser starts fresh.
     */
    private ValueCallback<Uri[]> uploadMsg;
    private TextView vStatusBar;
    /**
     * Address to load. It starts empty, so loadWebUrl does nothing until the argument or
     * setUrlPath supplies a value.
     */
    private String url = "";
    private boolean isNative = true;//是否文件路径
    private boolean isMainUrl = true;//当前界面是否是初次启动URL
    private int barColor = -1;//默认的背景色为白色
    private boolean enShowNavBar = true;//显示导航
    private static final String PARAM_URL = "urlPath";
    /**
     * Host callback. showLoading is called at the start of initData and closeLoading when a page
     * finishes.
     */
    private LoadingView onHomeActivityListener = null;
    /**
     * Updated in onPageFinished with the URL of the most recently finished page.
     */
    private String strMainUrl = "";//当前浏览的URL
    private BottomPopupWindow bottomPopupWindow;
    /**
     * Set true just before the camera or gallery is launched from the popup. The popup's dismiss
     * listener then leaves the pending callback for onActivityResult instead of answering it with
     * null.
     */
    private boolean isSelectPhoto = false;//是否是选择照片完成
    /**
     * Target file for the camera capture; onActivityResult checks that it exists before returning
     * it.
     */
    private File tempImageFile = null;

    /**
     * Stores the path under PARAM_URL in the arguments bundle, which initFragmentData reads later.
     */
    public static CordovaWebviewFragment getInstance(String urlPath) {
        CordovaWebviewFragment cordovaWebviewFragment = new CordovaWebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, urlPath);
        cordovaWebviewFragment.setArguments(bundle);
        return cordovaWebviewFragment;
    }

    public void setEnableSystemBackFunc(boolean b) {
    }

    /**
     * The listener must be set before initData runs, or showLoading is skipped for the first load.
     */
    public void setListener(LoadingView listener) {
        this.onHomeActivityListener = listener;
    }

    @Override
    protected int setWebViewIdRes() {
        return R.id.system_webview;
    }

    /**
     * Order matters here: the views and the URL must exist before the settings and clients are
     * installed, and the clients must be in place before loadWebUrl starts the page, so that
     * scheme interception and the loading callbacks apply to the first load.
     */
    @Override
    protected void initData() {
        if (onHomeActivityListener != null) {
            onHomeActivityListener.showLoading();
        }
        initView();
        initFragmentData();
        initWebSettings();
        loadWebUrl();
    }

    /**
     * Message 1 comes from back() and finishes the host activity through ActivityStack, but only
     * while the web view exists. Returning false leaves the message unconsumed by this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (systemWebView != null) {
                        ActivityStack.getInstance().finishActivity(getActivity());
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Binds the toolbar and status-strip views. The setters further down use these views, so they
     * must not be called before this method has run.
     */
    private void initView() {
        cardView = mRootView.findViewById(R.id.webview_toolbar);
        tvToolbarBack = mRootView.findViewById(R.id.tv_toolbar_back);
        tvTitle = mRootView.findViewById(R.id.tv_toolbar_titile);
        tvCloseBtn = mRootView.findViewById(R.id.tv_toolbar_close);
        llRightBtn = mRootView.findViewById(R.id.ll_toolbar_right);
        vStatusBar = mRootView.findViewById(R.id.v_status);

        // Sizes the status-strip view to the system status bar height, so the toolbar below it
        // starts just under the bar.
        int height = AppUtils.getStatusBarHeight(mContext);
        LogUtils.log("StatusHeight:" + height);
        ViewGroup.LayoutParams layoutParams = vStatusBar.getLayoutParams();
        layoutParams.height = height;
        vStatusBar.setLayoutParams(layoutParams);
        tvToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled for 500 ms after each tap, so a quick double tap cannot
                // go back twice or finish the screen twice.
                tvToolbarBack.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvToolbarBack.setClickable(true);
                    }
                }, 500);
                // If the web view has page history, one step is popped. If not,
                // ActivityStack.finishTo is called with HomeActivity.
                if (systemWebView != null) {
                    if (systemWebView.canGoBack()) {
                        systemWebView.goBack();
                    } else {
                        ActivityStack.getInstance().finishTo(HomeActivity.class);
                    }
                }

            }
        });
        // Finishes only the current activity, with a fade instead of the default transition.
        tvCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStack.getInstance().finishActivity(getActivity());
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        if (AppUtils.isFullScreen(mContext)) {
            AppUtils.setViewPaddingForStatusBar(mRootView.findViewById(R.id.base_layout));
        }
    }

    /**
     * A null or empty argument leaves url unchanged, so a value set earlier through setUrlPath
     * survives. A non-empty argument overwrites it.
     */
    private void initFragmentData() {
        String path = getArguments().getString(PARAM_URL);
        if (!TextUtils.isEmpty(path)) {
            url = path;
        }
    }

    private void initWebSettings() {
        // Hardware layer rendering for the web view.
        systemWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = systemWebView.getSettings();
        // The long press is consumed, so the web view's own long-press handling does not run.
        systemWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        systemWebView.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                //由本地assets提供cordova.js及其JS插件
                if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova.js")) {
                    try {
                        InputStream localCordovaJs = mContext.getAssets().open("www/cordova.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", localCordovaJs);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://sqliteplugin.js")) {
                    try {
                        InputStream localCordovaJs = mContext.getAssets().open("www/plugins/cordova-sqlite-storage/www/SQLitePlugin.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", localCordovaJs);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://jquery.min.js")) {
                    try {
                        InputStream localCordovaJs = mContext.getAssets().open("jquery.min.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", localCordovaJs);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova_plugins.js")) {
                    try {
                        InputStream localCordovaJs = mContext.getAssets().open("www/cordova_plugins.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", localCordovaJs);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaimg://")) {
                    String fileName = url.substring(url.indexOf("//") + 2);
                    LogUtils.log("-------" + fileName);
                    String cachePath = FileUtils.getCachePath();
                    String path = cachePath + fileName;
                    try {
                        File imageFile = new File(path);
                        // A file whose canonical path falls outside the cache directory is not
                        // served. That covers names that use ".." to climb out.
                        if (!isInsideDir(new File(cachePath), imageFile)) {
                            return null;
                        }
                        FileInputStream imageStream = new FileInputStream(imageFile);
                        return new WebResourceResponse("image/*", "utf-8", imageStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaapp://")) {
                    try {
                        int start = url.lastIndexOf(":");
                        String substring = url.substring(start + 3);
                        String path = "www/" + substring;
                        InputStream inputStream = mContext.getAssets().open(path);
                        return new WebResourceResponse("application/x-javascript", "utf-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page load that meets a certificate error is stopped rather than continued.
                handler.cancel();//取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("ssssss", url);
                // Returning false lets the web view load every navigation itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("webUrl", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Here the host's loading indicator is closed; the loading was shown in initData.
                if (onHomeActivityListener != null) {
                    onHomeActivityListener.closeLoading();
                }
                strMainUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        systemWebView.setWebChromeClient(new SystemWebChromeClient(engine) {
            // Single-Uri chooser entry. With no accept type, it falls back to any type. The result
            // arrives under request code 279.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                uploadMsgUri = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (acceptType != null) {
                    i.setType(acceptType);
                } else {
                    i.setType("*/*");
                }
                startActivityForResult(Intent.createChooser(i, "File Chooser"), 279);
            }

            //for   >5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any callback still pending is answered with null first, because the web view
                // expects each chooser callback to be answered. Returning true at the end tells
                // the web view that this class now owns filePathCallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(null);
                    }
                    uploadMsg = filePathCallback;
                    String acceptType = "*/*";
                    if (fileChooserParams != null) {
                        if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                            acceptType = fileChooserParams.getAcceptTypes()[0];
                            LogUtils.log(acceptType);
                        }
                    }
                    //如果是图片的话，添加拍照选择
                    if (acceptType.equals("image/*")) {
                        //底部选择窗
                        bottomPopupWindow = new BottomPopupWindow(mContext, true, true, false);
                        // Runs whenever the popup closes. If neither camera nor gallery was
                        // started, both pending callbacks are answered with null so the page's
                        // chooser is not left waiting. The window is then restored to full
                        // opacity.
                        bottomPopupWindow.setOnDismissListener(() -> {
                            if (!isSelectPhoto) {
                                if (uploadMsgUri != null) {
                                    uploadMsgUri.onReceiveValue(null);
                                    uploadMsgUri = null;
                                }

                                if (uploadMsg != null) {
                                    uploadMsg.onReceiveValue(null);
                                    uploadMsg = null;
                                }
                            }


                            //设置Activity透明度为1
                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                            lp.alpha = 1f;
                            getActivity().getWindow().setAttributes(lp);
                        });
                        bottomPopupWindow.setOnTakePhotoListenter(() -> {
                            //拍照点击事件
                            //创建File对象，用于存储拍照后的图片
                            String uuid = UUID.randomUUID().toString();
                            // A random UUID name under the media root keeps each capture in its
                            // own file. If the file cannot be created, nothing is launched and
                            // isSelectPhoto stays false.
                            tempImageFile = new File(FileUtils.getMediaRootPath() + uuid + ".jpg");
                            if (!FileUtils.createFile(tempImageFile)) {
                                return;
                            }

                            // The camera app receives a FileProvider content URI for the temp
                            // file. The same authority string must match the one used again in
                            // onActivityResult.
                            Uri photoUri = FileProvider.getUriForFile(mContext, "com.dalteto.mobile.ydzj.shop.provider", tempImageFile);
                            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // When no activity handles image capture, only a toast is shown;
                            // isSelectPhoto stays false, so dismissal still answers the callback
                            // with null.
                            if (takePhotoIntent.resolveActivity(mContext.getPackageManager()) == null) {
                                Toast.makeText(mContext, "系统拍照功能被禁用", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            // Set before launch, so the popup's dismissal does not cancel the
                            // callback that the camera result will answer under request code 280.
                            isSelectPhoto = true;
                            startActivityForResult(takePhotoIntent, 280);
                        });

                        bottomPopupWindow.setOnSelectedPhotoListenter(() -> {
                            //相片库点击事件
                            isSelectPhoto = true;
                            // Gallery pick shares request code 279 with the plain file chooser.
                            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(i, 279);
                        });

                        // If the popup is already showing it is dismissed. Otherwise the window is
                        // dimmed to 0.7 opacity and the popup is shown at the bottom centre, and
                        // the dismiss listener later restores full opacity.
                        if (bottomPopupWindow != null && bottomPopupWindow.isShowing()) {
                            bottomPopupWindow.dismiss();
                        } else {
                            //设置背景透明度为0.7f
                            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                            lp.alpha = 0.7f;
                            getActivity().getWindow().setAttributes(lp);
                            bottomPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else {
                        Intent pic = new Intent(Intent.ACTION_GET_CONTENT);
                        pic.addCategory(Intent.CATEGORY_OPENABLE);
                        pic.setType(acceptType);
                        startActivityForResult(pic, 279);
                    }
                }

                return true;
            }
        });
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Zoom buttons are hidden on HONEYCOMB and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // On LOLLIPOP and newer, pages may load http content inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // The app cache path is the same directory that serves the image scheme, while the app
        // cache itself is turned off and every load bypasses the HTTP cache.
        webSettings.setAppCachePath(FileUtils.getCachePath());
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // File-URL access settings apply only on API levels above 16.
        if (Build.VERSION.SDK_INT > 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setLoadWithOverviewMode(true);

        // The default zoom depends on the screen density bucket: 240 dpi, extra-high and TV use
        // FAR; 160 dpi and anything unlisted use MEDIUM; 120 dpi uses CLOSE.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // Set last, this replaces the SINGLE_COLUMN value set earlier, so NARROW_COLUMNS is the
        // layout in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * Compares canonical paths, which resolves "..", "." and symbolic links. The separator is
     * added to the base so that a sibling with a shared prefix does not pass: with base "/c",
     * prefix "/c/" rejects "/c2/x" and accepts "/c/x". The directory itself does not count as
     * inside. getCanonicalPath may throw IOException, which the caller turns into a null response.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    private void loadWebUrl() {
        // Returns quietly when there is no URL yet or the web view does not exist, so setUrlPath
        // can run early without failing.
        if (TextUtils.isEmpty(url) || systemWebView == null) {
            return;
        }

        systemWebView.post(() -> {
            if (isNative) {
                LogUtils.log("file:///" + url);
                systemWebView.loadUrl("file:///" + url);
            } else {
                systemWebView.loadUrl(url);
            }
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fg_cordova_webview;
    }

    /**
     * Replaces the URL and the file-or-online flag, then loads at once if the web view is ready.
     */
    public void setUrlPath(String url, boolean isNative) {
        this.url = url;
        this.isNative = isNative;
        loadWebUrl();
    }

    /**
     * Needs initView to have run. Only the local strip view is coloured here; setSystemBarColor
     * changes the real system bar.
     */
    public void setStatusBarColor(int color) {
        vStatusBar.setBackgroundColor(color);
        barColor = color;
    }


    /**
     * 设置头部Toolbar的隐藏与显示
     *
     * @param isHidden 是否隐藏
     */
    public void setToolbarHidden(boolean isHidden) {
        // Runs on the UI thread, so it can be called from a non-UI thread, as long as the fragment
        // is still attached to an activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isHidden) {
                    cardView.setVisibility(View.GONE);
                } else {
                    cardView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setCordovaPlugin(CordovaPlugin plugin) {
        mCordovaPlugin = plugin;
    }

    /**
     * 刷新H5的数据
     */
    public void refreshH5() {
        // Calls the page's global nativeCallRefresh function through a javascript: URL, posted to
        // the web view's queue.
        if (systemWebView != null) {
            systemWebView.post(() -> systemWebView.loadUrl("javascript:nativeCallRefresh()"));
        }
    }

    /**
     * 通知H5刷新任务
     */
    public void refreshTodo(){
        // Same mechanism as refreshH5, but it calls newTodoNotification.
        if (systemWebView != null) {
            systemWebView.post(() -> systemWebView.loadUrl("javascript:newTodoNotification()"));
        }
    }


    /**
     * 后退
     */
    public void back() {
        // Goes through the handler rather than finishing directly, so the finish happens on the
        // handler's thread after the current call returns.
        if (handler != null) {
            Message message = Message.obtain();

            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * 设置头部标题
     */
    public void setToolbarTitleFunc(String title) {
        tvTitle.setText(title);
    }

    /**
     * 动态设置状态颜色
     *
     * @param r 红色值
     * @param g 绿色值
     * @param b 蓝色值
     */
    public void setSystemBarColor(int r, int g, int b) {
        // Color.rgb takes each channel from 0 to 255. Any exception thrown while applying the
        // colour is caught and logged.
        try {
            AppUtils.setStatusBarColor(getActivity(), Color.rgb(r, g, b));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置关闭按钮的显示与隐藏
     *
     * @param b 是否隐藏
     */
    public void setToolbarCloseBtnVisiable(boolean b) {
        // The parameter is inverted compared with the method name: true hides the close button and
        // false shows it.
        if (b) {
            tvCloseBtn.setVisibility(View.GONE);
        } else {
            tvCloseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置头部右边的点击按钮,同时也支持隐藏显示
     *
     * @param list      设置图片的数组集
     * @param isVisable 是否显示
     */
    public void setRightBtnFunc(List<HashMap<String, Object>> list, boolean isVisable) {
        // Old buttons are removed first, so each call replaces the set. When isVisable is false
        // the row is hidden and the list is never read.
        llRightBtn.removeAllViews();
        if (isVisable) {
            llRightBtn.setVisibility(View.VISIBLE);
        } else {
            llRightBtn.setVisibility(View.GONE);
            return;
        }
        // Each map needs a "name" key and a "script" key. Every entry becomes a 20 dp square icon
        // with padding_l margins on its left and right.
        for (HashMap hashMap : list) {
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dp2px(mContext, 20), DisplayUtils.dp2px(mContext, 20));
            float v = mContext.getResources().getDimension(R.dimen.padding_l);
            layoutParams.setMargins((int) v,
                    0,
                    (int) v,
                    0
            );
            textView.setLayoutParams(layoutParams);
            int resid = 0;
            // The name selects the icon. "submit", and any name not listed above it, gets the
            // submit icon; a null name fails in the switch.
            switch ((String) hashMap.get("name")) {
                case "add":
                    resid = R.mipmap.add;
                    break;
                case "delete":
                    resid = R.mipmap.delete;
                    break;
                case "edit":
                    resid = R.mipmap.edit;
                    break;
                case "filter":
                    resid = R.mipmap.filter;
                    break;
                case "more":
                    resid = R.mipmap.more;
                    break;
                case "submit":
                default:
                    resid = R.mipmap.submit;
            }
            textView.setBackgroundResource(resid);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (systemWebView != null) {
                        // A tap runs the entry's script text in the page as a javascript: URL.
                        systemWebView.loadUrl("javascript:" + (String) hashMap.get("script"));
                    }
                }
            });
            llRightBtn.addView(textView);
        }
    }

    /**
     * Marshals the toast onto the UI thread, so callers on other threads can use it.
     */
    public void showText(final String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Request codes 279 (file or gallery) and 280 (camera) answer the web view's chooser
     * callbacks. Every other request code goes to the attached Cordova plugin. Each branch clears
     * isSelectPhoto first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 279) {//从相册中
            // On LOLLIPOP and newer the array callback is answered; below that, the single-Uri
            // callback. A cancelled pick, a missing URI or a URI that does not resolve to a path
            // is answered with null.
            isSelectPhoto = false;
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMsg == null) {
                    return;
                }

                if (intent != null && resultCode == Activity.RESULT_OK) {
                    uri = intent.getData();
                } else {
                    uri = null;
                }

                if (uri == null) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }

                //转换为file//storage
                String path = FileUtils.getPathFromUri(mContext, uri);

                // A URI that FileUtils cannot map to a local path is answered with null rather
                // than passed on as the raw content URI.
                if (TextUtils.isEmpty(path)) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }

                File file = new File(path);
                uri = Uri.fromFile(file);

                Uri[] uris = new Uri[]{uri};

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMsg.onReceiveValue(uris);
                } else {
                    uploadMsgUri.onReceiveValue(uri);
                }

                // Cleared after answering, so the callback is never answered twice.
                uploadMsg = null;

            } else {
                // Path for versions below LOLLIPOP, where only uploadMsgUri is in use.
                if (uploadMsgUri == null) {
                    return;
                }

                if (intent != null && resultCode == Activity.RESULT_OK) {
                    uri = intent.getData();
                } else {
                    uri = null;
                }

                if (uri == null) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }

                //转换为file//storage
                String path = FileUtils.getPathFromUri(mContext, uri);
                if (TextUtils.isEmpty(path)) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }

                File file = new File(path);
                uri = Uri.fromFile(file);

                uploadMsgUri.onReceiveValue(uri);

                uploadMsgUri = null;
            }
        } else if (requestCode == 280) {
            // Camera result. Only the array callback is answered; without one there is nothing to
            // do.
            isSelectPhoto = false;
            if (uploadMsg == null) {
                return;
            }

            //取消拍照
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled capture answers null. Any empty temp file created earlier is kept.
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }

            //在判定是够拍照成功
            if (!FileUtils.isFileExists(tempImageFile)) {
                // The camera can report success without writing the file, so the file must exist
                // before it is returned.
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }

            //回调数据
            Uri uri = FileProvider.getUriForFile(mContext, "com.dalteto.mobile.ydzj.shop.provider", tempImageFile);
            // Returns the same FileProvider content URI that was given to the camera, wrapped in a
            // one-element array.
            Uri[] uris = new Uri[]{uri};
            uploadMsg.onReceiveValue(uris);
            uploadMsg = null;
        } else {
            // Results for other request codes reach only the plugin set through setCordovaPlugin,
            // and only while it is set.
            if (mCordovaPlugin != null) {
                mCordovaPlugin.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The plugin reference is dropped before super.onDestroy, so results that arrive later are
        // not forwarded to it.
        mCordovaPlugin = null;
        super.onDestroy();
    }
}
