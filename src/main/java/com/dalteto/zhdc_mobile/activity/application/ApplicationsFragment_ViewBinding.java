/*
 * Connects ApplicationsFragment to its layout: the constructor looks up each required view by id
 * in source, assigns it to the matching fragment field, and attaches debounced click listeners
 * that forward to onClick for the online and offline mode buttons. unbind clears every field and
 * both listeners, and can be called only once per binding.
 */
package com.dalteto.zhdc_mobile.activity.application;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class ApplicationsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call fails at the null check.
   */
  private ApplicationsFragment target;

  /**
   * view2131296730 and view2131296729 keep the two mode buttons so unbind can detach their click
   * listeners.
   */
  private View view2131296730;

  private View view2131296729;

  @UiThread
  public ApplicationsFragment_ViewBinding(final ApplicationsFragment target, View source) {
    this.target = target;

    View view;
    target.layoutMenu = Utils.findRequiredViewAsType(source, R.id.ll_applicatuon_menu, "field 'layoutMenu'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_app_menu_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.sv_application, "field 'scrollView'", ScrollView.class);
    target.rlNoneData = Utils.findRequiredViewAsType(source, R.id.rl_tip, "field 'rlNoneData'", RelativeLayout.class);
    target.llIncludeNotice = Utils.findRequiredViewAsType(source, R.id.lay_notice, "field 'llIncludeNotice'", LinearLayout.class);
    target.noticeTextView = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'noticeTextView'", TextView.class);
    target.icRemoveNotice = Utils.findRequiredViewAsType(source, R.id.ic_remove_notice, "field 'icRemoveNotice'", ImageView.class);
    target.cbProjectSelect = Utils.findRequiredViewAsType(source, R.id.cb_project_select, "field 'cbProjectSelect'", CheckBox.class);
    target.imgProjcetSelect = Utils.findRequiredViewAsType(source, R.id.img_project_select, "field 'imgProjcetSelect'", ImageView.class);
    target.imgApplicationTop = Utils.findRequiredViewAsType(source, R.id.img_application_top, "field 'imgApplicationTop'", ImageView.class);
    // findRequiredView fails with a message naming the field and method if the id is missing from
    // the layout, so layout and fragment fields must stay in step.
    view = Utils.findRequiredView(source, R.id.ray_change_online, "field 'rayChangeOnline' and method 'onClick'");
    target.rayChangeOnline = Utils.castView(view, R.id.ray_change_online, "field 'rayChangeOnline'", RelativeLayout.class);
    view2131296730 = view;
    // DebouncingOnClickListener swallows a click that comes right after another, so rapid taps on
    // the mode button call onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ray_change_offline, "field 'rayChangeOffline' and method 'onClick'");
    target.rayChangeOffline = Utils.castView(view, R.id.ray_change_offline, "field 'rayChangeOffline'", RelativeLayout.class);
    view2131296729 = view;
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
    ApplicationsFragment target = this.target;
    // A second unbind throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutMenu = null;
    target.swipeRefreshLayout = null;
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

    // The listeners are removed so the buttons no longer call into the fragment after unbind.
    view2131296730.setOnClickListener(null);
    view2131296730 = null;
    view2131296729.setOnClickListener(null);
    view2131296729 = null;
  }
}
