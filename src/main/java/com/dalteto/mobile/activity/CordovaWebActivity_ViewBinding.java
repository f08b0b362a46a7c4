/*
 * Copies seven views from an inflated layout into the matching fields of a CordovaWebActivity and
 * later clears them. The one-argument constructor searches the activity window's decor view, and
 * the two-argument one searches any root view it is given. Call unbind at most once; after it
 * runs, the activity's fields are null again.
 */
package com.dalteto.mobile.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

import org.apache.cordova.engine.SystemWebView;

public class CordovaWebActivity_ViewBinding implements Unbinder {
  private CordovaWebActivity target;

  @UiThread
  public CordovaWebActivity_ViewBinding(CordovaWebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CordovaWebActivity_ViewBinding(CordovaWebActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by resource id and checks its class. A missing view or a view of
    // the wrong type raises an error that names the quoted field, so the layout must contain all
    // seven ids.
    target.loadingbar = Utils.findRequiredViewAsType(source, R.id.progressbar_loading_webview, "field 'loadingbar'", ProgressBar.class);
    target.myweb = Utils.findRequiredViewAsType(source, R.id.system_webview, "field 'myweb'", SystemWebView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.webview_toolbar, "field 'cardView'", CardView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_titile, "field 'tvTitle'", TextView.class);
    target.tvToolbarBack = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_back, "field 'tvToolbarBack'", TextView.class);
    target.tvCloseBtn = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_close, "field 'tvCloseBtn'", TextView.class);
    target.llRightBtn = Utils.findRequiredViewAsType(source, R.id.ll_toolbar_right, "field 'llRightBtn'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CordovaWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before the fields, so a second unbind reaches the throw above.
    this.target = null;

    target.loadingbar = null;
    target.myweb = null;
    target.cardView = null;
    target.tvTitle = null;
    target.tvToolbarBack = null;
    target.tvCloseBtn = null;
    target.llRightBtn = null;
  }
}
