/*
 * Binds four view fields of HomeActivity to views looked up by id, and clears them on unbind. The
 * one-argument constructor searches from the activity window's decor view. The two-argument
 * constructor does the lookups. unbind works once per binding; a second call throws.
 */
package com.dalteto.mobile.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.widget.NumberProgressBar;
import com.dalteto.mobile.widget.bottomNavigation.BottomNavigationView;
import com.dalteto.mobile.ydzj.shop.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup throws, with the quoted field name in the message, if the id is absent or the
    // view has another type, so the layout must hold all four views before binding.
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.BottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.numberProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_main_number, "field 'numberProgressBar'", NumberProgressBar.class);
    target.rayMainLoading = Utils.findRequiredViewAsType(source, R.id.ray_main_loading, "field 'rayMainLoading'", RelativeLayout.class);
    target.imgStartlog = Utils.findRequiredViewAsType(source, R.id.img_start_logo, "field 'imgStartlog'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind hits the check above instead of
    // nulling fields a second time.
    this.target = null;

    target.bottomNavigationView = null;
    target.numberProgressBar = null;
    target.rayMainLoading = null;
    target.imgStartlog = null;
  }
}
