/*
 * Connects a DownloadOfflineDataActivity to its layout by filling nine view fields and sending
 * clicks from three views to the activity's single onClick. Those three views are the project
 * selector row, the download text and the toolbar back icon, and onClick has to tell them apart by
 * view id. The clickable views are kept in fields of this class so that unbind can detach their
 * listeners after it clears the activity's references. Construction must come before unbind, and
 * unbind may run only once.
 */
package com.dalteto.zhdc_mobile.activity.application;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;
import com.sevenheaven.iosswitch.ShSwitchView;

public class DownloadOfflineDataActivity_ViewBinding implements Unbinder {
    private DownloadOfflineDataActivity target;

    private View viewRaySelectProject;
    private View viewIvToolbarBack;
    private View viewTvDownload;

    @UiThread
    public DownloadOfflineDataActivity_ViewBinding(DownloadOfflineDataActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DownloadOfflineDataActivity_ViewBinding(final DownloadOfflineDataActivity target, View source) {
        this.target = target;

        View view;
        target.switchViewTodoData = Utils.findRequiredViewAsType(source, R.id.sbtn_todo_data_set, "field 'switchViewTodoData'", ShSwitchView.class);
        target.switchViewProjectData = Utils.findRequiredViewAsType(source, R.id.sbtn_project_data_set, "field 'switchViewProjectData'", ShSwitchView.class);
        // The description names both the field and the handler, so a missing view reports which
        // binding failed.
        view = Utils.findRequiredView(source, R.id.ray_select_project, "field 'raySelectProject' and method 'onClick'");
        // castView checks that the found view really is a RelativeLayout before it is stored.
        target.raySelectProject = Utils.castView(view, R.id.ray_select_project, "field 'raySelectProject'", RelativeLayout.class);
        viewRaySelectProject = view;
        // ButterKnife's debouncing listener drops a click that follows another too closely, then
        // hands the view to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_download_offline_data, "field 'tvDownload' and method 'onClick'");
        target.tvDownload = Utils.castView(view, R.id.tv_download_offline_data, "field 'tvDownload'", TextView.class);
        viewTvDownload = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.rvDownloadApp = Utils.findRequiredViewAsType(source, R.id.rv_download_app, "field 'rvDownloadApp'", RecyclerView.class);
        target.raySelectProjectContent = Utils.findRequiredViewAsType(source, R.id.ray_select_project_data, "field 'raySelectProjectContent'", RelativeLayout.class);
        target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.tv_projectName, "field 'tvProjectName'", TextView.class);
        target.laySelectContent = Utils.findRequiredViewAsType(source, R.id.lay_select_project_content, "field 'laySelectContent'", LinearLayout.class);
        target.cbExpandApp = Utils.findRequiredViewAsType(source, R.id.cb_expand_app, "field 'cbExpandApp'", CheckBox.class);
        // The back icon gets only a click handler and no field on the activity, so only
        // viewIvToolbarBack keeps hold of it.
        view = Utils.findRequiredView(source, R.id.iv_toolbar_back, "method 'onClick'");
        viewIvToolbarBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadOfflineDataActivity target = this.target;
        // A repeated unbind fails loudly here, because the target field was nulled by the first
        // call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.switchViewTodoData = null;
        target.switchViewProjectData = null;
        target.raySelectProject = null;
        target.tvDownload = null;
        target.rvDownloadApp = null;
        target.raySelectProjectContent = null;
        target.tvProjectName = null;
        target.laySelectContent = null;
        target.cbExpandApp = null;

        // Listeners are removed from the stored views so that clicks no longer reach the activity
        // after unbind.
        viewRaySelectProject.setOnClickListener(null);
        viewRaySelectProject = null;
        viewTvDownload.setOnClickListener(null);
        viewTvDownload = null;
        viewIvToolbarBack.setOnClickListener(null);
        viewIvToolbarBack = null;
    }
}
