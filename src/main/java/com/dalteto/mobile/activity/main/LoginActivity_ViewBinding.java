/*
 * Binds the login screen's widgets for Butter Knife and releases them again. The constructor looks
 * up every widget by its id in the given root view and writes it into the matching field of
 * `LoginActivity`. `unbind` clears all those fields and the stored target. Calling `unbind` a
 * second time throws instead of doing nothing.
 */
package com.dalteto.mobile.activity.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so every id is searched in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or has the wrong type; the quoted field name
    // is used in that error message.
    target.edtUserName = Utils.findRequiredViewAsType(source, R.id.edt_login_username, "field 'edtUserName'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_login_password, "field 'edtPassword'", EditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", TextView.class);
    target.edtCompanyCode = Utils.findRequiredViewAsType(source, R.id.edt_login_company, "field 'edtCompanyCode'", EditText.class);
    target.imgExpandName = Utils.findRequiredViewAsType(source, R.id.img_login_history, "field 'imgExpandName'", ImageView.class);
    target.cbPasswordShow = Utils.findRequiredViewAsType(source, R.id.cb_show_password, "field 'cbPasswordShow'", CheckBox.class);
    target.layBigCode = Utils.findRequiredViewAsType(source, R.id.lay_big_code, "field 'layBigCode'", RelativeLayout.class);
    target.ivMinCode = Utils.findRequiredViewAsType(source, R.id.img_min_code, "field 'ivMinCode'", ImageView.class);
    target.cbRemenberPassword = Utils.findRequiredViewAsType(source, R.id.cb_remenber_password, "field 'cbRemenberPassword'", CheckBox.class);
    target.tvRegister = Utils.findRequiredViewAsType(source, R.id.tv_register, "field 'tvRegister'", TextView.class);
    target.rayCompany = Utils.findRequiredViewAsType(source, R.id.ray_login_company, "field 'rayCompany'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_login_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // The target is cleared below, so a second call finds null and ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first leaves this binding with no path back to the activity, even
    // though the fields are cleared one by one after it.
    this.target = null;

    target.edtUserName = null;
    target.edtPassword = null;
    target.btnLogin = null;
    target.edtCompanyCode = null;
    target.imgExpandName = null;
    target.cbPasswordShow = null;
    target.layBigCode = null;
    target.ivMinCode = null;
    target.cbRemenberPassword = null;
    target.tvRegister = null;
    target.rayCompany = null;
    target.tvTitle = null;
  }
}
