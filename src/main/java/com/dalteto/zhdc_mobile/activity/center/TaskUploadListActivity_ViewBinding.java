/*
 * ButterKnife binding for TaskUploadListActivity that sets the pager, tab layout and toolbar text
 * fields from the layout and clears them again in unbind.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class TaskUploadListActivity_ViewBinding implements Unbinder {
  private TaskUploadListActivity target;

  @UiThread
  public TaskUploadListActivity_ViewBinding(TaskUploadListActivity target) {
    // The one-argument form binds against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskUploadListActivity_ViewBinding(TaskUploadListActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.a(source, R.id.viewpager_task_upload, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.a(source, R.id.tablayout_upload_list, "field 'tabLayout'", TabLayout.class);
    target.tvToolbarRight = Utils.a(source, R.id.tv_toolbar_right_text, "field 'tvToolbarRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskUploadListActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so that the activity drops its references to the views.
    target.viewPager = null;
    target.tabLayout = null;
    target.tvToolbarRight = null;
  }
}
