/*
 * Binds MessagePushFragment's status text view from the fragment's root view by id and nulls it on
 * unbind; a second unbind throws IllegalStateException.
 */
package com.dalteto.mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class MessagePushFragment_ViewBinding implements Unbinder {
  private MessagePushFragment target;

  /**
   * Only the two-argument form exists, so the fragment's inflated root must be supplied.
   */
  @UiThread
  public MessagePushFragment_ViewBinding(MessagePushFragment target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.tv_push_status, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagePushFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
