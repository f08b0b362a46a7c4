/*
 * Finds DownloadOfflineDataActivity's views by id and assigns them to its fields. It routes clicks
 * on the project row, the download button and the toolbar back icon to the activity's onClick,
 * which switches on the view id. unbind undoes both the field assignments and the click listeners.
 */
package com.dalteto.mobile.activity.application;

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
  /**
   * Set to null in unbind; a null value marks the binding as already released.
   */
  private DownloadOfflineDataActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners: this one is the project
   * row, the next the download button, the third the back icon.
   */
  private View view2131296727;

  private View view2131296907;

  private View view2131296582;

  @UiThread
  public DownloadOfflineDataActivity_ViewBinding(DownloadOfflineDataActivity target) {
    // Uses the window's decor view as the root to search for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadOfflineDataActivity_ViewBinding(final DownloadOfflineDataActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, so a layout change that drops one of these views fails here.
    target.switchViewTodoData = Utils.findRequiredViewAsType(source, R.id.sbtn_todo_data_set, "field 'switchViewTodoData'", ShSwitchView.class);
    target.switchViewProjectData = Utils.findRequiredViewAsType(source, R.id.sbtn_project_data_set, "field 'switchViewProjectData'", ShSwitchView.class);
    view = Utils.findRequiredView(source, R.id.ray_select_project, "field 'raySelectProject' and method 'onClick'");
    target.raySelectProject = Utils.castView(view, R.id.ray_select_project, "field 'raySelectProject'", RelativeLayout.class);
    view2131296727 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_download_offline_data, "field 'tvDownload' and method 'onClick'");
    target.tvDownload = Utils.castView(view, R.id.tv_download_offline_data, "field 'tvDownload'", TextView.class);
    view2131296907 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rvDownloadApp = Utils.findRequiredViewAsType(source, R.id.rv_download_app, "field 'rvDownloadApp'", RecyclerView.class);
    target.raySelectProjectContent = Utils.findRequiredViewAsType(source, R.id.ray_select_project_data, "field 'raySelectProjectContent'", RelativeLayout.class);
    target.tvProjectName = Utils.findRequiredViewAsType(source, R.id.tv_projectName, "field 'tvProjectName'", TextView.class);
    target.laySelectContent = Utils.findRequiredViewAsType(source, R.id.lay_select_project_content, "field 'laySelectContent'", LinearLayout.class);
    target.cbExpandApp = Utils.findRequiredViewAsType(source, R.id.cb_expand_app, "field 'cbExpandApp'", CheckBox.class);
    // The back icon is bound for clicks only and has no field in the activity.
    view = Utils.findRequiredView(source, R.id.iv_toolbar_back, "method 'onClick'");
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadOfflineDataActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // Listeners are removed, so the views no longer hold the activity after unbind.
    view2131296727.setOnClickListener(null);
    view2131296727 = null;
    view2131296907.setOnClickListener(null);
    view2131296907 = null;
    view2131296582.setOnClickListener(null);
    view2131296582 = null;
  }
}
