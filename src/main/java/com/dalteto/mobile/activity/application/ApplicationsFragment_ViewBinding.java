/*
 * Binds ApplicationsFragment's annotated fields to views found by id in the source view, using
 * Butterknife helpers that fail when a required view is missing. The two mode buttons get
 * DebouncingOnClickListener instances that send clicks to target.onClick, which then checks the
 * view id. unbind clears every field and both listeners, and a second call throws because target
 * is then null.
 */
package com.dalteto.mobile.activity.application;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class ApplicationsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a repeated call.
   */
  private ApplicationsFragment target;

  /**
   * Kept so unbind can remove the click listener from the online button.
   */
  private View rayChangeOnlineView;

  private View rayChangeOfflineView;

  @UiThread
  public ApplicationsFragment_ViewBinding(final ApplicationsFragment target, View source) {
    this.target = target;

    target.layoutMenu = Utils.findRequiredViewAsType(source, R.id.ll_applicatuon_menu, "field 'layoutMenu'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.sv_application, "field 'scrollView'", NestedScrollView.class);
    target.rlNoneData = Utils.findRequiredViewAsType(source, R.id.rl_tip, "field 'rlNoneData'", RelativeLayout.class);
    target.llIncludeNotice = Utils.findRequiredViewAsType(source, R.id.lay_notice, "field 'llIncludeNotice'", LinearLayout.class);
    target.noticeTextView = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'noticeTextView'", TextView.class);
    target.icRemoveNotice = Utils.findRequiredViewAsType(source, R.id.ic_remove_notice, "field 'icRemoveNotice'", ImageView.class);
    target.cbProjectSelect = Utils.findRequiredViewAsType(source, R.id.cb_project_select, "field 'cbProjectSelect'", CheckBox.class);
    target.imgProjcetSelect = Utils.findRequiredViewAsType(source, R.id.img_project_select, "field 'imgProjcetSelect'", ImageView.class);
    target.imgApplicationTop = Utils.findRequiredViewAsType(source, R.id.img_application_top, "field 'imgApplicationTop'", ImageView.class);
    View view;
    // One lookup serves both the field, cast to RelativeLayout, and the click listener, and the
    // description string names both in any missing-view error.
    view = Utils.findRequiredView(source, R.id.ray_change_online, "field 'rayChangeOnline' and method 'onClick'");
    target.rayChangeOnline = Utils.castView(view, R.id.ray_change_online, "field 'rayChangeOnline'", RelativeLayout.class);
    rayChangeOnlineView = view;
    // Both buttons send clicks to the same target method, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ray_change_offline, "field 'rayChangeOffline' and method 'onClick'");
    target.rayChangeOffline = Utils.castView(view, R.id.ray_change_offline, "field 'rayChangeOffline'", RelativeLayout.class);
    rayChangeOfflineView = view;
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
    ApplicationsFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutMenu = null;
    target.scrollView = null;
    target.rlNoneData = null;
    target.llIncludeNotice = null;
    target.noticeTextView = null;
    target.icRemoveNotice = null;
    target.cbProjectSelect = null;
    target.imgProjcetSelect = null;
    target.imgApplicationTop = null;
    target.rayChangeOnline = null;
    target.rayChangeOffline = null;

    // Removing the listeners drops their reference to the fragment.
    rayChangeOnlineView.setOnClickListener(null);
    rayChangeOnlineView = null;
    rayChangeOfflineView.setOnClickListener(null);
    rayChangeOfflineView = null;
  }
}
