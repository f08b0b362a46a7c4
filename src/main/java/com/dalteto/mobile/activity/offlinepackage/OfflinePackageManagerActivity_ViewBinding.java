/*
 * Connects OfflinePackageManagerActivity's two bulk-action buttons and its RecyclerView to the
 * views with ids btn_all_update, btn_all_start and rv_commond, looked up under the window's decor
 * view when no source view is given. Each lookup throws if a view is missing or has another type.
 * unbind sets all three fields and the target to null, so a second call throws
 * IllegalStateException.
 */
package com.dalteto.mobile.activity.offlinepackage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class OfflinePackageManagerActivity_ViewBinding implements Unbinder {
  private OfflinePackageManagerActivity target;

  @UiThread
  public OfflinePackageManagerActivity_ViewBinding(OfflinePackageManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfflinePackageManagerActivity_ViewBinding(OfflinePackageManagerActivity target, View source) {
    this.target = target;

    target.btnAllUpdate = Utils.findRequiredViewAsType(source, R.id.btn_all_update, "field 'btnAllUpdate'", Button.class);
    target.btnAllStart = Utils.findRequiredViewAsType(source, R.id.btn_all_start, "field 'btnAllStart'", Button.class);
    target.rvDownload = Utils.findRequiredViewAsType(source, R.id.rv_commond, "field 'rvDownload'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflinePackageManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnAllUpdate = null;
    target.btnAllStart = null;
    target.rvDownload = null;
  }
}
