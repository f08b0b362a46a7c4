/*
 * Binds CenterFragment's annotated view fields and later releases them. The constructor looks up
 * each id in the source view and assigns the result to the matching target field. unbind nulls
 * every one of those fields, so the fragment no longer holds the views. A missing id, or a view of
 * the wrong type, makes the Butterknife lookup throw, and the quoted field name appears in the
 * message. unbind works once only; a second call throws IllegalStateException.
 */
package com.dalteto.mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class CenterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private CenterFragment target;

  @UiThread
  public CenterFragment_ViewBinding(CenterFragment target, View source) {
    this.target = target;

    target.tvTaskTip = Utils.findRequiredViewAsType(source, R.id.tv_me_task_tip, "field 'tvTaskTip'", TextView.class);
    target.tvOfflineTip = Utils.findRequiredViewAsType(source, R.id.tv_me_offline_tip, "field 'tvOfflineTip'", TextView.class);
    target.tvSystemVersion = Utils.findRequiredViewAsType(source, R.id.tv_system_version, "field 'tvSystemVersion'", TextView.class);
    // v_line and lineMobile_line are declared as plain View, so findRequiredView does no type cast
    // for them.
    target.v_line = Utils.findRequiredView(source, R.id.v_line, "field 'v_line'");
    target.lyOffline = Utils.findRequiredViewAsType(source, R.id.ly_offline_appcation, "field 'lyOffline'", RelativeLayout.class);
    target.ivUserHeader = Utils.findRequiredViewAsType(source, R.id.iv_user_header, "field 'ivUserHeader'", ImageView.class);
    target.lyTaskManager = Utils.findRequiredViewAsType(source, R.id.ly_task_manager, "field 'lyTaskManager'", RelativeLayout.class);
    target.lyFeedBack = Utils.findRequiredViewAsType(source, R.id.ly_feedback, "field 'lyFeedBack'", LinearLayout.class);
    target.lySystemSetting = Utils.findRequiredViewAsType(source, R.id.ly_system_setting, "field 'lySystemSetting'", LinearLayout.class);
    target.lyCordovaDebug = Utils.findRequiredViewAsType(source, R.id.ly_cordova_debug, "field 'lyCordovaDebug'", LinearLayout.class);
    target.layRegister = Utils.findRequiredViewAsType(source, R.id.lay_register, "field 'layRegister'", LinearLayout.class);
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_center_company, "field 'tvCompany'", TextView.class);
    target.lineMobile_line = Utils.findRequiredView(source, R.id.v_mobile_line, "field 'lineMobile_line'");
    target.layMofityPassword = Utils.findRequiredViewAsType(source, R.id.lay_mobile_password, "field 'layMofityPassword'", LinearLayout.class);
    target.layAppVersion = Utils.findRequiredViewAsType(source, R.id.lay_app_version, "field 'layAppVersion'", LinearLayout.class);
    target.tvVersionUpdate = Utils.findRequiredViewAsType(source, R.id.tv_version_update, "field 'tvVersionUpdate'", TextView.class);
    target.rayCenterTop = Utils.findRequiredViewAsType(source, R.id.ray_center_top, "field 'rayCenterTop'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CenterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call fails the check above instead
    // of running twice.
    this.target = null;

    target.tvTaskTip = null;
    target.tvOfflineTip = null;
    target.tvSystemVersion = null;
    target.v_line = null;
    target.lyOffline = null;
    target.ivUserHeader = null;
    target.lyTaskManager = null;
    target.lyFeedBack = null;
    target.lySystemSetting = null;
    target.lyCordovaDebug = null;
    target.layRegister = null;
    target.tvCompany = null;
    target.lineMobile_line = null;
    target.layMofityPassword = null;
    target.layAppVersion = null;
    target.tvVersionUpdate = null;
    target.rayCenterTop = null;
  }
}
