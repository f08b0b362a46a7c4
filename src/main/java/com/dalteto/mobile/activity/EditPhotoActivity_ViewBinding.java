/*
 * Fills the eleven view fields of an EditPhotoActivity from an inflated layout and clears them
 * again. The one-argument constructor searches the activity window's decor view, and the
 * two-argument one searches any root view it is given. EditPhotoActivity reads these fields in
 * initView and in its click handlers, so every id must be present in the layout it inflates. Call
 * unbind at most once.
 */
package com.dalteto.mobile.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.widget.ColorSelectView;
import com.dalteto.mobile.ydzj.shop.R;

public class EditPhotoActivity_ViewBinding implements Unbinder {
  private EditPhotoActivity target;

  @UiThread
  public EditPhotoActivity_ViewBinding(EditPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditPhotoActivity_ViewBinding(EditPhotoActivity target, View source) {
    this.target = target;

    // Each lookup finds the view by id and checks its type. A missing view or a view of another
    // class raises an error that names the quoted field.
    target.layEditPhotoView = Utils.findRequiredViewAsType(source, R.id.linearlayout_edit_photo, "field 'layEditPhotoView'", LinearLayout.class);
    target.btnComplete = Utils.findRequiredViewAsType(source, R.id.btn_edit_photo_complete, "field 'btnComplete'", Button.class);
    // All eight colour selectors must be ColorSelectView instances, since the activity calls
    // setCheck on each one.
    target.viewRedColor = Utils.findRequiredViewAsType(source, R.id.color_view_red, "field 'viewRedColor'", ColorSelectView.class);
    target.viewOrangeColor = Utils.findRequiredViewAsType(source, R.id.color_view_orange, "field 'viewOrangeColor'", ColorSelectView.class);
    target.viewYellowColor = Utils.findRequiredViewAsType(source, R.id.color_view_yellow, "field 'viewYellowColor'", ColorSelectView.class);
    target.viewGreenColor = Utils.findRequiredViewAsType(source, R.id.color_view_green, "field 'viewGreenColor'", ColorSelectView.class);
    target.viewGreyBlueColor = Utils.findRequiredViewAsType(source, R.id.color_view_grey_blue, "field 'viewGreyBlueColor'", ColorSelectView.class);
    target.viewBlueColor = Utils.findRequiredViewAsType(source, R.id.color_view_blue, "field 'viewBlueColor'", ColorSelectView.class);
    target.viewVioletColor = Utils.findRequiredViewAsType(source, R.id.color_view_violet, "field 'viewVioletColor'", ColorSelectView.class);
    target.viewWhiteColor = Utils.findRequiredViewAsType(source, R.id.color_view_white, "field 'viewWhiteColor'", ColorSelectView.class);
    target.rayColorTools = Utils.findRequiredViewAsType(source, R.id.ray_edit_photo_color_tools, "field 'rayColorTools'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so calling unbind again reaches the throw above and
    // leaves the activity untouched.
    this.target = null;

    target.layEditPhotoView = null;
    target.btnComplete = null;
    target.viewRedColor = null;
    target.viewOrangeColor = null;
    target.viewYellowColor = null;
    target.viewGreenColor = null;
    target.viewGreyBlueColor = null;
    target.viewBlueColor = null;
    target.viewVioletColor = null;
    target.viewWhiteColor = null;
    target.rayColorTools = null;
  }
}
