/*
 * ButterKnife binding of UploadedListFragment: the list, the delete button and the count title.
 */
package com.dalteto.mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;
import com.dalteto.mobile.widget.xrecyclerview.XRecyclerView;

public class UploadedListFragment_ViewBinding implements Unbinder {
  private UploadedListFragment target;

  @UiThread
  public UploadedListFragment_ViewBinding(UploadedListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up each id under source and casts the view to the field's type.
    // The string names the field in its error message.
    target.rvUploadedView = Utils.findRequiredViewAsType(source, R.id.rv_refresh_commond, "field 'rvUploadedView'", XRecyclerView.class);
    target.btnDelect = Utils.findRequiredViewAsType(source, R.id.btn_uploaded_delect, "field 'btnDelect'", Button.class);
    target.tvUploadedTitle = Utils.findRequiredViewAsType(source, R.id.tv_uploaded_list_title, "field 'tvUploadedTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadedListFragment target = this.target;
    // A second unbind throws. target is nulled before the fields are cleared, so the binding keeps
    // no reference to the fragment afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvUploadedView = null;
    target.btnDelect = null;
    target.tvUploadedTitle = null;
  }
}
