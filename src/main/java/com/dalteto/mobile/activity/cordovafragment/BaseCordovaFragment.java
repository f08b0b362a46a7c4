/*
 * Base for a fragment that hosts a Cordova web view: reads res/xml/config.xml, inflates the
 * subclass layout through a CordovaContext, starts the web view with the plugins from the config,
 * and keeps the plugin that waits for an activity result.
 */
package com.dalteto.mobile.activity.cordovafragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalteto.mobile.base.BaseFragment;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Serves as the CordovaInterface for plugins; subclasses supply the layout id, the web view id and
 * initData.
 */
public abstract class  BaseCordovaFragment extends Fragment implements CordovaInterface {
    public static final String TAG = BaseFragment.class.getCanonicalName();
    protected Context mContext;


    /**
     * Holds the value keepRunning had when a plugin last started an activity for a result.
     */
    protected boolean activityResultKeepRunning;
    protected boolean keepRunning = true;
    protected String launchUrl;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    protected SystemWebView     systemWebView;
    protected SystemWebViewEngine engine;

    /**
     * Static, so the plugin waiting for a result is shared by every instance of this class; the
     * most recent caller replaces any earlier one.
     */
    protected static CordovaPlugin  mCordovaPlugin;
    protected ArrayList<PluginEntry> mPluginEntries;
    protected CordovaWebView mWebview;
    protected CordovaPreferences preferences;
    protected MyCordovaInterfaceImpl myCordovaInterfaceImpl;
    protected ConfigXmlParser mParser;
    
    protected View mRootView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is loaded here, before onCreateView needs mParser, preferences and
        // myCordovaInterfaceImpl.
        loadConfig();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated through a CordovaContext wrapping the fragment's context
        if (mRootView == null) {
            // Inflated with no parent, so the layout root is returned as is. mRootView is cleared
            // in onDestroyView, so each new view gets a new web view and engine.
            mRootView = inflater.cloneInContext(new CordovaContext(mContext, this)).inflate(setLayoutId(), null);
            systemWebView = (SystemWebView) mRootView.findViewById(setWebViewIdRes());
            engine = new SystemWebViewEngine(systemWebView);
            mWebview = new CordovaWebViewImpl(engine);
            // The web view is given myCordovaInterfaceImpl, not this fragment, and takes its
            // plugin entries from mParser as it stands after loadConfig.
            mWebview.init(myCordovaInterfaceImpl, mParser.getPluginEntries(), preferences);
        }
        return mRootView;
    }

    protected abstract int setLayoutId();
    protected abstract int setWebViewIdRes();
    @Override
    public void  onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void  onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so a subclass can use mWebview in initData.
        initData();
    }
    protected  abstract  void initData();

    private void loadConfig() {
        mParser = new ConfigXmlParser();
        // The values below are copied after this first parse; mParser is then parsed again from
        // mContext, and onCreateView reads its plugin entries after that.
        mParser.parse(getActivity());
        preferences = mParser.getPreferences();
        // The host activity's intent extras are set as the preferences bundle.
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
        launchUrl = mParser.getLaunchUrl();
        mPluginEntries = mParser.getPluginEntries();
        mParser.parse(mContext);
        myCordovaInterfaceImpl = new MyCordovaInterfaceImpl(getActivity());
    }


    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // A null command still starts the activity but leaves keepRunning unchanged.
        mCordovaPlugin = command;
        this.activityResultKeepRunning = this.keepRunning;
        // Stop keeping the app running while an activity that returns a result is open
        if (command != null) {
            this.keepRunning = false;
        }
        // Start activity
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        mCordovaPlugin = plugin;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebview != null) {
            // The web view is destroyed on every view teardown, matching the rebuild in
            // onCreateView.
            mWebview.handleDestroy();
        }
        mRootView = null;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // No message is handled; every id returns null.
        return null;
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public boolean hasPermission(String permission) {
        // Always reports false; the two request methods do nothing.
        return false;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }


}
