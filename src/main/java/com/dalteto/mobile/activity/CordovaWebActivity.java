/*
 * Cordova container for one business web page: loads a local package file or an online URL, serves
 * the app's own schemes (ifcaapp, ifcaimg, ifcaaudio, ifcavideo) from assets and storage, shows an
 * optional toolbar the page's plugin calls can change, and hands activity results to the plugin.
 */
package com.dalteto.mobile.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.activity.main.HomeActivity;
import com.dalteto.mobile.base.BaseWebviewActivity;
import com.dalteto.mobile.util.ActivityStack;
import com.dalteto.mobile.util.AppUtils;
import com.dalteto.mobile.util.FileUtils;
import com.dalteto.mobile.util.LogUtils;
import com.dalteto.mobile.util.DisplayUtils;
import com.dalteto.mobile.service.BaseRequestDataThreadPool;
import com.dalteto.mobile.service.FileOperationThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.uploadpicture.BottomPopupWindow;

public class CordovaWebActivity extends BaseWebviewActivity {

    @BindView(R.id.progressbar_loading_webview)
    ProgressBar loadingbar;
    @BindView(R.id.system_webview)
    SystemWebView myweb;
    /**
     * Pending single-file callback from the older chooser hook, openFileChooser; it is stored
     * until onActivityResult answers it with request 279 and then clears it, so each callback is
     * answered once.
     */
    private ValueCallback<Uri> uploadMsgUri;
    /**
     * Pending multi-file callback from onShowFileChooser; it is answered by onActivityResult for
     * request 279 or 280, or with null when the photo popup closes without a choice.
     */
    private ValueCallback<Uri[]> uploadMsg;
    /**
     * Intent extra keys read by initData and onStart; each launch helper below writes a subset of
     * them.
     */
    public final static String TAG_URL = "URL";
    public final static String TAG_TITLE = "TITLE";
    public final static String TAG_LOAD_FILE = "LOAD_FILE";
    public final static String TAG_DOWNLOAD_ALL = "ALL_DATA";

    public final static String TAG_MESSAGE_URL = "MESSAGE_URL";
    public final static String TAG_SHOW_NAV_BAR = "SHOW_NAV_BAR";

    public final static String TAG_BAR_COLOR = "BAR_COLOR";

    public final static String TAG_ORIENTATION = "ORIENTATION";

    /**
     * Set from the "fromReceiver" extra; when true, every way of leaving this page also calls
     * HomeActivity.launch, so the user does not land on an empty task.
     */
    private boolean isFromReceiver = false; //是否由广播接收器跳转进来
    private BottomPopupWindow bottomPopupWindow;
    private ConfigXmlParser parser;
    private String url;
    private String title;
    private boolean isLoadNativeFile;
    private boolean isHorizontal;
    private CordovaWebView cordovaWebView;
    private CordovaPlugin mCordovaPlugin;
    /**
     * When false, dispatchKeyEvent consumes every key event, not only back, until a plugin calls
     * setEnableSystemBackFunc(true).
     */
    private boolean enabled = true;
    private boolean enShowNavBar = true;

    @BindView(R.id.tv_toolbar_back)
    TextView tvToolbarBack;

    @BindView(R.id.tv_toolbar_close)
    TextView tvCloseBtn;

    @BindView(R.id.webview_toolbar)
    CardView cardView;

    @BindView(R.id.tv_toolbar_titile)
    TextView tvTitle;

    @BindView(R.id.ll_toolbar_right)
    LinearLayout llRightBtn;

    public final static String TAG_MESSAGE_ID = "MESSAGE_ID";
    private String messageId = "";

    /**
     * Counts visits to the update page: the first start of that page sets it, and the next start
     * of the same page finishes the activity instead of loading it again.
     */
    private boolean reBack = false;

    private SystemWebViewEngine engine;

    /**
     * 跳转H5
     *
     * @param context
     */
    public static void launchCordovaWeb(Activity context, String url, String title, boolean isLoadFile) {
        // Only the extras shown are set, so TAG_SHOW_NAV_BAR is absent and initData hides the
        // toolbar for pages opened this way.
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, isLoadFile);
        context.startActivity(intent);
    }

    /**
     * 跳转H5
     *
     * @param context
     */
    public static void launchCordovaWeb(Activity context, String url, String title, boolean isLoadFile, int barColor) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, isLoadFile);
        // barColor is read in onStart; any value other than -1 is applied as the status bar color.
        intent.putExtra(TAG_BAR_COLOR, barColor);
        context.startActivity(intent);
    }

    /**
     * 从广播接收器跳转H5
     *
     * @param context
     */
    public static void launchCordovaWebFromMyReceiver(Context context, String url) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TITLE, "");
        intent.putExtra(TAG_LOAD_FILE, false);
        intent.putExtra("fromReceiver", true);
        // NEW_TASK lets a non-Activity context such as a broadcast receiver start this screen;
        // CLEAR_TOP removes activities above an existing instance in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转H5
     *
     * @param context
     */
    public static void launchCordovaWeb(Activity context, String url, String title, boolean isLoadFile, String enabledShowNavBar) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, isLoadFile);
        // Only the exact string "Y" shows the toolbar; any other value, including null, hides it.
        intent.putExtra(TAG_SHOW_NAV_BAR, enabledShowNavBar);
        context.startActivity(intent);
    }


    /**
     * 跳转至H5页面,且需携带 messageId 参数
     *
     * @param context
     * @param url
     * @param title
     * @param isLoadFile
     */
    public static void launchUpdateHtml(Activity context, String url, String title, boolean isLoadFile, String messageId, String messageUrl) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, isLoadFile);
        intent.putExtra(TAG_MESSAGE_ID, messageId);
        intent.putExtra(TAG_MESSAGE_URL, messageUrl);
        context.startActivity(intent);
    }

    /**
     * 跳转至H5页面,需要判断是否全部更新数据
     *
     * @param context
     * @param url
     * @param title
     * @param isLoadFile
     * @param allData
     */
    public static void launchUpdateHtml(Activity context, String url, String title, boolean isLoadFile, boolean allData) {
        Intent intent = new Intent(context, CordovaWebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_LOAD_FILE, isLoadFile);
        intent.putExtra(TAG_DOWNLOAD_ALL, allData);
        context.startActivity(intent);

    }

    /**
     * 设置布局
     */
    @Override
    protected int setLayoutId() {
        return R.layout.ac_cordova_webview;
    }

    /**
     * 在此初始化视图和数据
     */
    @Override
    protected void initViewAndData() {
        // Pads the root layout for the status bar only on devices that report a navigation bar,
        // before the status bar itself is set up.
        if (AppUtils.hasNavigationBar(mContext)) {
            AppUtils.setViewPaddingForStatusBar(findViewById(R.id.base_layout));
        }
        AppUtils.initStatusBar(this);
        // Registers for the local "refresh_H5" broadcast that dispatchKeyEvent sends when a page
        // is left, so pages still open below can reload their data; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_H5");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
        // initData must run before the toolbar setup and loadurl because it fills title, url and
        // isLoadNativeFile.
        initData();
        tvToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 500 ms after a tap so a fast double tap cannot run
                // two back steps at once.
                tvToolbarBack.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvToolbarBack.setClickable(true);
                    }
                }, 500);
                if (myweb != null) {
                    // Steps back through the page history first, resetting the toolbar buttons
                    // because the right-hand buttons belonged to the page being left; only when
                    // there is no history does the activity finish.
                    if (myweb.canGoBack()) {
                        initToolBarButtonStatus();
                        myweb.goBack();
                    } else {
                        ActivityStack.getInstance().finishActivity(CordovaWebActivity.class);
                        if (isFromReceiver){
                            HomeActivity.launch(CordovaWebActivity.this);
                        }
                    }
                }
            }
        });
        tvCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishActivity(CordovaWebActivity.this);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                if (isFromReceiver){
                    HomeActivity.launch(CordovaWebActivity.this);
                }
            }
        });
        // A null title becomes an empty string so the toolbar text is never set from null.
        tvTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        // initWeb must come before loadurl: the Cordova engine, clients and settings need to be in
        // place before the first page request.
        initWeb();
        loadurl(myweb, url);
    }

    private void initData() {
        // Switches to landscape only when the device is in portrait and the caller asked for
        // horizontal; in landscape nothing changes.
        isHorizontal = getIntent().getBooleanExtra(TAG_ORIENTATION, false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && isHorizontal) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        title = getIntent().getStringExtra(CordovaWebActivity.TAG_TITLE);
        url = getIntent().getStringExtra(TAG_URL);
        title = getIntent().getStringExtra(TAG_TITLE);
        isLoadNativeFile = getIntent().getBooleanExtra(TAG_LOAD_FILE, false);
        isFromReceiver = getIntent().getBooleanExtra("fromReceiver", false);
        // A missing TAG_SHOW_NAV_BAR extra is treated as "N", so the toolbar is visible only when
        // a launcher passed "Y".
        String enabledShowNavBar = getIntent().getStringExtra(TAG_SHOW_NAV_BAR) != null ? getIntent().getStringExtra(TAG_SHOW_NAV_BAR) : "N";
        if (enabledShowNavBar.equals("Y")) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // -1 is the default used when no TAG_BAR_COLOR extra was passed, and in that case the
        // status bar color is left to initStatusBar.
        int barColor = getIntent().getIntExtra(TAG_BAR_COLOR, -1);
        if (barColor != -1) {
            AppUtils.setStatusBarColor(this, barColor);
        }
    }

    /**
     * Resets the toolbar for a page reached by going back: the close button and back arrow are
     * shown and the right-hand buttons are hidden until the page sets them again.
     */
    private void initToolBarButtonStatus() {
        tvCloseBtn.setVisibility(View.VISIBLE);
        llRightBtn.setVisibility(View.GONE);
        tvToolbarBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The transparent status bar and its icon mode are reapplied on every resume and
        // configuration change so they hold after rotation or returning from another screen.
        setTranslucentBarColor();
        AppUtils.setStatusBarMode(this, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setTranslucentBarColor();
        AppUtils.setStatusBarMode(this, true);
    }

    private void setTranslucentBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the transparent status
            // bar; below Lollipop nothing is changed here.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //刷新H5页面
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "refresh_H5" action triggers a reload of the page data; the filter
            // registers no other action.
            if (intent.getAction().equals("refresh_H5")) {
                LogUtils.log("刷新H5页面--------");
                refreshH5();
            }
        }
    };

    /**
     * 刷新H5
     */
    private void refreshH5() {
        if (myweb != null) {
            // The call is posted to the web view so the JavaScript runs on its thread; the page
            // must define nativeCallRefresh for anything to happen.
            myweb.post(() -> {
                LogUtils.log("refresh");
                myweb.loadUrl("javascript:nativeCallRefresh()");
            });
        }
    }

    private void initWeb() {
        // config.xml is parsed first because its plugin entries and preferences are passed to the
        // Cordova web view's init below.
        parser = new ConfigXmlParser();
        parser.parse(this);
        engine = new SystemWebViewEngine(myweb);
        cordovaWebView = new CordovaWebViewImpl(engine);
        // The engine wraps the SystemWebView from the layout, and init wires Cordova plugins to
        // this activity through CordovaInterfaceImpl.
        cordovaWebView.init(new CordovaInterfaceImpl(this), parser.getPluginEntries(), parser.getPreferences());
        // 2 is View.LAYER_TYPE_HARDWARE, so the web view renders on a hardware layer.
        myweb.setLayerType(2, null);
        final WebSettings settings = myweb.getSettings();
        // Returning true consumes long presses, so the web view shows no text selection or context
        // menu.
        myweb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        myweb.setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Fixed asset files for the ifcaapp scheme are matched first, because some live
                // outside the www folder the generic ifcaapp branch below maps to; matching uses a
                // lower-cased copy of the URL.
                if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova.js")) {
                    try {
                        InputStream stream = getAssets().open("www/cordova.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", stream);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://sqliteplugin.js")) {
                    try {
                        // The sqlite plugin script is served from its nested plugin folder, which
                        // the generic mapping "www/" plus the file name would not reach.
                        InputStream stream = getAssets().open("www/plugins/cordova-sqlite-storage/www/SQLitePlugin.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", stream);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://jquery.min.js")) {
                    try {
                        // jQuery lives at the asset root, not under www, which is why it needs its
                        // own branch.
                        InputStream stream = getAssets().open("jquery.min.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", stream);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).equals("ifcaapp://cordova_plugins.js")) {
                    try {
                        InputStream stream = getAssets().open("www/cordova_plugins.js");
                        return new WebResourceResponse("application/x-javascript", "utf-8", stream);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaimg://")) {
                    String tempUrl = url.substring(url.indexOf("//") + 2);
                    FileInputStream fileInputStream;
                    try {
                        // resolveInside rejects any path whose canonical form leaves the cache
                        // folder, and that rejection lands in the catch below, so the request
                        // returns null and falls back to the normal WebView load.
                        fileInputStream = new FileInputStream(resolveInside(FileUtils.getCachePath(), tempUrl));
                        return new WebResourceResponse("image/*", "utf-8", fileInputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaaudio://")) {
                    LogUtils.log(url);
                    FileInputStream fileInputStream;
                    String tempUrl = url.substring(url.indexOf("//") + 2);
                    try {
                        // Audio comes from the audio folder and is always reported as audio/mp3,
                        // whatever the file's real type.
                        fileInputStream = new FileInputStream(resolveInside(FileUtils.getAudioDir(), tempUrl));
                        return new WebResourceResponse("audio/mp3", "utf-8", fileInputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcavideo://")) {
                    FileInputStream fileInputStream;
                    String tempUrl = url.substring(url.indexOf("//") + 2);
                    try {
                        // Video comes from the video folder and is always reported as video/mp4.
                        fileInputStream = new FileInputStream(resolveInside(FileUtils.getVideoDir(), tempUrl));
                        return new WebResourceResponse("video/mp4", "utf-8", fileInputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else if (url.toLowerCase(Locale.ENGLISH).contains("ifcaapp://")) {
                    try {
                        String tempUrl = "www/" + url.substring(url.lastIndexOf(":") + 3);
                        InputStream stream = getAssets().open(tempUrl);
                        return new WebResourceResponse("application/x-javascript", "utf-8", stream);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Returning null lets the WebView load the request normally, which also happens
                // when an asset could not be opened.
                return null;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时取消加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The update-page rule applies only when messageId is non-empty; the first start
                // of that page is allowed, and any later start closes the activity before the
                // loading bar is shown.
                if (!TextUtils.isEmpty(messageId) && url.contains("packages/update/update.html")) {
                    if (reBack) {
                        ActivityStack.getInstance().finishActivity(CordovaWebActivity.this);
                        return;
                    } else {
                        reBack = true;
                    }
                }
                loadingbar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading bar is hidden on finish and is shown again on the next page start.
                loadingbar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every navigation inside this view.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
        SystemWebChromeClient webChromeClient = new SystemWebChromeClient(engine) {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs 0 to 100 and drives the loading bar that onPageStarted makes
                // visible.
                loadingbar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                // The callback is kept until onActivityResult handles request code 279; a null
                // accept type widens the picker to all types.
                uploadMsgUri = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (acceptType != null) {
                    i.setType(acceptType);
                } else {
                    i.setType("*/*");
                }
                CordovaWebActivity.this.startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        279);

            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= 21) {
                    // A still-pending callback is answered with null first, because the WebView
                    // opens no new chooser until the previous callback has been answered.
                    if (uploadMsg != null) {
                        uploadMsg.onReceiveValue(null);
                    }
                    uploadMsg = filePathCallback;
                    String accept = "*/*";
                    if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                        accept = fileChooserParams.getAcceptTypes()[0];
                        LogUtils.log(accept);
                    }
                    if (accept.equals("image/*")) {
                        // For images a bottom popup offers camera or gallery; other types go
                        // straight to the system content picker.
                        bottomPopupWindow = new BottomPopupWindow(mContext, true, true, false);
                        bottomPopupWindow.setOnDismissListener(() -> {
                            // isSelectPhoto tells a real choice from a plain dismissal: when no
                            // camera or gallery action started, every pending callback is answered
                            // with null so the page is not left waiting; the window dim is undone
                            // either way.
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
                            WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
                            lp.alpha = 1f;
                            mContext.getWindow().setAttributes(lp);
                        });
                        bottomPopupWindow.setOnTakePhotoListenter(() -> {
                            // A random UUID file name under the media root keeps each capture in
                            // its own file, which onActivityResult checks later with request code
                            // 280.
                            String fileName = UUID.randomUUID().toString();
                            tempImageFile = new File(FileUtils.getMediaRootPath() + fileName + ".jpg");
                            if (FileUtils.createFile(tempImageFile)) {
                                // The camera app gets a FileProvider content URI for the file
                                // rather than a file path.
                                Uri tempPicUri = FileProvider.getUriForFile(
                                        mContext,
                                        "com.dalteto.mobile.ydzj.shop.provider",
                                        tempImageFile);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no camera app can handle the intent, a toast is shown and
                                // isSelectPhoto stays false, so the popup's dismiss handler
                                // answers the callback with null.
                                if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                                    Toast.makeText(mContext, "系统拍照功能被禁用", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPicUri);
                                // The flag is set before launching the camera so the popup's
                                // dismiss handler does not cancel the callback that
                                // onActivityResult will answer.
                                isSelectPhoto = true;
                                startActivityForResult(intent, 280);
                            }
                        });

                        bottomPopupWindow.setOnSelectedPhotoListenter(() -> {
                            isSelectPhoto = true;
                            Intent selectImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            selectImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            selectImageIntent.setType("image/*");
                            startActivityForResult(selectImageIntent, 279);
                        });
                        if (bottomPopupWindow != null && bottomPopupWindow.isShowing()) {
                            bottomPopupWindow.dismiss();
                        } else {
                            // The window is dimmed to 0.7 alpha while the popup shows; the dismiss
                            // listener sets it back to 1.
                            WindowManager.LayoutParams lp = getWindow().getAttributes();
                            lp.alpha = 0.7f;
                            getWindow().setAttributes(lp);
                            //在指定的位置(view)，向上弹出
                            bottomPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    } else {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType(accept);
                        startActivityForResult(i, 279);
                    }


                }
                // Always returns true, telling the WebView that this client handles the chooser
                // callback.
                return true;
            }
        };
        myweb.setWebChromeClient(webChromeClient);
        // Media may start without a user gesture, and scripts may open windows without one.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //混合模式
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        //设置缓存文件的路径
        String cacheDirPath = FileUtils.getCachePath();
        settings.setAppCachePath(cacheDirPath);
        // 关闭h5离线缓存
        settings.setAppCacheEnabled(false);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT > 16) {
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setAllowFileAccessFromFileURLs(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Picks the default zoom from screen density: 240, 320 and 213 dpi get FAR, 160 gets
        // MEDIUM, 120 gets CLOSE, and any other density gets MEDIUM.
        int densityDpi = dm.densityDpi;
        if (densityDpi == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == 320) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == 213) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // This last call replaces the SINGLE_COLUMN layout set earlier, so NARROW_COLUMNS is the
        // layout in effect.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    /**
     * Shared between the photo popup and onActivityResult: the flag marks that a camera or gallery
     * action is under way, and the file is the target of the current camera capture.
     */
    private boolean isSelectPhoto = false;
    private File tempImageFile = null;

    /**
     * Joins basePath and relativePath by plain string concatenation, canonicalizes the result and
     * throws FileNotFoundException unless it lies under the base folder; for base "/data/cache/"
     * and "a.png" it returns "/data/cache/a.png", while "../x" resolves to "/data/x" and throws.
     */
    private static File resolveInside(String basePath, String relativePath) throws FileNotFoundException {
        String prefix = basePath == null ? "" : basePath;
        try {
            File target = new File(prefix + relativePath).getCanonicalFile();
            // An empty or null base is treated as the current directory for the containment check.
            File base = new File(prefix.isEmpty() ? "." : prefix).getCanonicalFile();
            // Without a trailing separator the two strings run together, so the parent folder
            // becomes the base: "/data/cache" plus "img.png" gives "/data/cacheimg.png", which is
            // checked against "/data/".
            if (!prefix.isEmpty() && !prefix.endsWith(File.separator) && !prefix.endsWith("/") && base.getParentFile() != null) {
                base = base.getParentFile();
            }
            // A trailing separator is appended so that a sibling folder sharing the prefix, such
            // as "/data/cache2" against "/data/cache/", does not pass.
            String basePrefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
            if (!target.getPath().startsWith(basePrefix)) {
                throw new FileNotFoundException(relativePath);
            }
            return target;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(relativePath);
        }
    }

    public void loadurl(WebView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        view.post(() -> {
            LogUtils.log("file:///" + url);
            if (isLoadNativeFile) {
                FileOperationThreadPool.getInstance().writeLog("loadUrl:file:///" + url);
                view.loadUrl("file:///" + url);
            } else {
                view.loadUrl(url);
            }
        });
    }

    /**
     * Loads only online URLs: when loadNative is true nothing is loaded and only the log line is
     * written.
     */
    public void loadurl(boolean loadNative, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        myweb.post(() -> {
            LogUtils.log("file:///" + url);
            if (!loadNative) {
                myweb.loadUrl(url);
            }
        });
    }

    //是否隐藏标题栏
    public void setToolbarHidden(boolean hidden) {
        // Posted with runOnUiThread so callers on any thread, such as plugin code, can change the
        // toolbar.
        runOnUiThread(() -> {
            if (hidden) {
                cardView.setVisibility(View.GONE);
            } else {
                cardView.setVisibility(View.VISIBLE);
            }
        });
    }

    //设置屏幕横屏显示或竖屏显示
    public void setScreenOrientation(boolean isHorizontal) {
        // Forces landscape or portrait until called again; the orientation is not restored on
        // exit.
        runOnUiThread(() -> {
            if (isHorizontal) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    //传递结果给插件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 279 is the content-picker request used by both choosers and the gallery option;
        // isSelectPhoto is cleared first so a later popup dismissal is handled normally.
        if (requestCode == 279) {
            isSelectPhoto = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadMsg == null) return;
                // A cancelled pick, missing data or a URI with no resolvable path all answer the
                // callback with null and clear it, so the page always gets a reply.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (result == null) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                String path = FileUtils.getPathFromUri(mContext, result);
                if (TextUtils.isEmpty(path)) {
                    uploadMsg.onReceiveValue(null);
                    uploadMsg = null;
                    return;
                }
                Uri uri = Uri.fromFile(new File(path));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMsg.onReceiveValue(new Uri[]{uri});
                } else {
                    uploadMsgUri.onReceiveValue(uri);
                }
                uploadMsg = null;
            } else {
                // Before Lollipop only the single-URI callback from openFileChooser can be
                // pending.
                if (uploadMsgUri == null) return;
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                        : intent.getData();
                if (result == null) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                String path = FileUtils.getPathFromUri(mContext, result);
                if (TextUtils.isEmpty(path)) {
                    uploadMsgUri.onReceiveValue(null);
                    uploadMsgUri = null;
                    return;
                }
                Uri uri = Uri.fromFile(new File(path));

                uploadMsgUri.onReceiveValue(uri);
                uploadMsgUri = null;

            }
        } else if (requestCode == 280) {
            isSelectPhoto = false;
            if (uploadMsg == null) return;
            if (resultCode != RESULT_OK) { // resultCode为0：用户没有执行任何相关操作就返回	resultCode为-1：操作成功
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            if (!FileUtils.isFileValid(tempImageFile)) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            Uri fileUri = FileProvider.getUriForFile(
                    mContext,
                    "com.dalteto.mobile.ydzj.shop.provider",
                    tempImageFile);
            uploadMsg.onReceiveValue(new Uri[]{fileUri});
            uploadMsg = null;

        } else if (requestCode == 280) {
            isSelectPhoto = false;
            if (uploadMsg == null) return;
            if (resultCode != RESULT_OK) { // resultCode为0：用户没有执行任何相关操作就返回	resultCode为-1：操作成功
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            if (!FileUtils.isFileValid(tempImageFile)) {
                uploadMsg.onReceiveValue(null);
                uploadMsg = null;
                return;
            }
            Uri fileUri = FileProvider.getUriForFile(
                    mContext,
                    "com.dalteto.mobile.ydzj.shop.provider",
                    tempImageFile);
            uploadMsg.onReceiveValue(new Uri[]{fileUri});
            uploadMsg = null;

        } else if (mCordovaPlugin != null) {
            mCordovaPlugin.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * A plugin that starts an activity for a result registers here; only one plugin is kept, and a
     * later call replaces it.
     */
    public void setCordovaPlugin(CordovaPlugin mCordovaPlugin) {
        this.mCordovaPlugin = mCordovaPlugin;
    }

    //关闭页面
    public void back() {
        // Closing goes through the handler's message 1, so a caller on another thread has the
        // activity finished on the thread that created the handler.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    //设置标题
    public void setToolbarTitleFunc(String title) {
        tvTitle.setText(title);
    }

    //动态设置状态栏颜色
    public void setSystemBarColor(int red, int green, int blue) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = mContext.getWindow();
                //由窗口绘制系统栏背景
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.rgb(red, green, blue));   //设置状态栏颜色
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置关闭按钮显示或隐藏
    public void setToolbarCloseBtnVisiable(boolean hidden) {
        if (hidden) {
            tvCloseBtn.setVisibility(View.GONE);
        } else {
            tvCloseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read by dispatchKeyEvent; false blocks all key handling, back included, for this activity.
     */
    public void setEnableSystemBackFunc(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Rebuilds the right-hand toolbar buttons from scratch; each map needs a non-null "name" for
     * the switch and a "script" to run on tap, and when enabledBtn is false the area is cleared
     * and hidden.
     */
    public void setRightBtnFunc(List<HashMap<String, Object>> buttons, boolean enabledBtn) {
        llRightBtn.removeAllViews();
        if (enabledBtn) {
            llRightBtn.setVisibility(View.VISIBLE);
        } else {
            llRightBtn.setVisibility(View.GONE);
            return;
        }
        for (HashMap button : buttons
        ) {
            TextView tvButton = new TextView(mContext);
            // Each button is a 20 dp square with the padding_l dimension as its left and right
            // margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dp2px(mContext, 20)
                    , DisplayUtils.dp2px(mContext, 20));
            float paddingL = mContext.getResources().getDimension(R.dimen.padding_l);

            layoutParams.setMargins((int) paddingL, 0, (int) paddingL, 0);
            tvButton.setLayoutParams(layoutParams);
            String name = (String) button.get("name");
            // An unknown name keeps the default submit icon.
            int resId = R.mipmap.submit;
            switch (name) {
                case "submit":
                    resId = R.mipmap.submit;
                    break;
                case "add":
                    resId = R.mipmap.add;
                    break;
                case "delete":
                    resId = R.mipmap.delete;
                    break;
                case "more":
                    resId = R.mipmap.more;
                    break;
                case "edit":
                    resId = R.mipmap.edit;
                    break;
                case "filter":
                    resId = R.mipmap.filter;
                    break;
            }
            tvButton.setBackgroundResource(resId);
            tvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myweb != null) {
                        // The tap runs the map's script text in the page as a javascript: URL.
                        myweb.loadUrl("javascript:" + (String) button.get("script"));
                    }
                }
            });
            llRightBtn.addView(tvButton);
        }


    }

    //通知h5页面更新数据
    public synchronized void updateJSData(String jsFileName) {
        if (myweb != null) {
            myweb.post(new Runnable() {
                @Override
                public void run() {
                    myweb.loadUrl("javascript:loadScript(\"" + jsFileName + "\")");
                }
            });
        }
    }

    //显示Toast
    public void showText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered and the Cordova view destroyed before super.onDestroy so no
        // broadcast or plugin call reaches a dead activity.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        mCordovaPlugin = null;
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
            cordovaWebView = null;
        }
        super.onDestroy();

    }

    /**
     * Created when the activity is built, so its messages run on the main thread; message 1
     * finishes this activity and all other messages are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                if (myweb != null) {
                    ActivityStack.getInstance().finishActivity(CordovaWebActivity.this);
                }
            }
            return false;
        }
    });

    //返回
    public void goBack() {
        // Same steps as the toolbar back button, for callers outside the toolbar such as plugins.
        if (myweb != null) {
            if (myweb.canGoBack()) {
                initToolBarButtonStatus();
                myweb.goBack();
            } else {
                ActivityStack.getInstance().finishActivity(CordovaWebActivity.class);
                if (isFromReceiver){
                    HomeActivity.launch(this);
                }
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!enabled) {
            return true;
        }
        // 4 is KeyEvent.KEYCODE_BACK, and only the key release is handled, so the press itself
        // still reaches the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == 4) {
            if (myweb.canGoBack()) {
                // The no-cache mode is set again before going back so the previous page is fetched
                // fresh.
                myweb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                initToolBarButtonStatus();
                myweb.goBack();
                return true;
            }
            // With no history left, a tracking event is logged, this activity finishes, and a
            // "refresh_H5" broadcast tells the other registered pages to reload their data.
            BaseRequestDataThreadPool.getInstance().writeEventTrackingFunc("回退");
            ActivityStack.getInstance().finishActivity(CordovaWebActivity.this);
            if (isFromReceiver){
                HomeActivity.launch(this);
            }
            Intent intent = new Intent();
            intent.setAction("refresh_H5");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        return super.dispatchKeyEvent(event);
    }
}
