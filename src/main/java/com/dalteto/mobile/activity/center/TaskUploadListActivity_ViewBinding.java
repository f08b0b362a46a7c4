/*
 * Assigns and clears three TaskUploadListActivity fields: viewPager, tabLayout and tvToolbarRight.
 * The two-argument constructor sets each one from Utils.a with the source view, its resource id
 * and a field description; the one-argument form uses the window's decor view as the source.
 * unbind nulls all three.
 */
package com.dalteto.mobile.activity.center;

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
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskUploadListActivity_ViewBinding(TaskUploadListActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_task_upload, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout_upload_list, "field 'tabLayout'", TabLayout.class);
    target.tvToolbarRight = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right_text, "field 'tvToolbarRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskUploadListActivity target = this.target;
    // target is nulled before the fields, so a second unbind throws IllegalStateException instead
    // of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.tvToolbarRight = null;
  }
}
