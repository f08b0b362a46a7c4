/*
 * ButterKnife binding for TaskManagerActivity that sets rvTaskManager from the layout and clears
 * it again in unbind.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class TaskManagerActivity_ViewBinding implements Unbinder {
  private TaskManagerActivity target;

  @UiThread
  public TaskManagerActivity_ViewBinding(TaskManagerActivity target) {
    // Without an explicit root view, the window's decor view is used as the source.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskManagerActivity_ViewBinding(TaskManagerActivity target, View source) {
    this.target = target;

    target.rvTaskManager = Utils.a(source, R.id.rv_task_manager, "field 'rvTaskManager'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskManagerActivity target = this.target;
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTaskManager = null;
  }
}
