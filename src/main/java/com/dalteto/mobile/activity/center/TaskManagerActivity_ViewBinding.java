/*
 * Assigns and clears the rvTaskManager field of TaskManagerActivity. The two-argument constructor
 * sets it from Utils.a with the source view, the id rv_task_manager and a field description; the
 * one-argument form uses the window's decor view as the source. unbind nulls the field.
 */
package com.dalteto.mobile.activity.center;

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
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskManagerActivity_ViewBinding(TaskManagerActivity target, View source) {
    this.target = target;

    target.rvTaskManager = Utils.findRequiredViewAsType(source, R.id.rv_task_manager, "field 'rvTaskManager'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskManagerActivity target = this.target;
    // Because target is nulled first, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTaskManager = null;
  }
}
