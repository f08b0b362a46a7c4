/*
 * Connects NetworkSetActivity's switch field to the view with id sbtn_download_set, looked up
 * under the window's decor view when no source view is given. The lookup throws if the view is
 * missing or has another type. unbind clears the field and the target, so a second call throws
 * IllegalStateException.
 */
package com.dalteto.mobile.activity.offlinepackage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;
import com.sevenheaven.iosswitch.ShSwitchView;

public class NetworkSetActivity_ViewBinding implements Unbinder {
  private NetworkSetActivity target;

  @UiThread
  public NetworkSetActivity_ViewBinding(NetworkSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetworkSetActivity_ViewBinding(NetworkSetActivity target, View source) {
    this.target = target;

    target.sbtnNetwork = Utils.findRequiredViewAsType(source, R.id.sbtn_download_set, "field 'sbtnNetwork'", ShSwitchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbtnNetwork = null;
  }
}
