/*
 * Hooks the activity's pattern view and tip text to the layout. The constructor assigns both
 * fields from a source view by id, defaulting to the window's decor view, and unbind clears them.
 */
package com.dalteto.mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.dalteto.mobile.ydzj.shop.R;

public class GesturePasswordActivity_ViewBinding implements Unbinder {
  private GesturePasswordActivity target;

  @UiThread
  public GesturePasswordActivity_ViewBinding(GesturePasswordActivity target) {
    // The ids exist only after setContentView, which is why onCreate sets the content before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GesturePasswordActivity_ViewBinding(GesturePasswordActivity target, View source) {
    this.target = target;

    target.patternLockView = Utils.findRequiredViewAsType(source, R.id.pattern_lock_view, "field 'patternLockView'", PatternLockView.class);
    target.tvTipGesture = Utils.findRequiredViewAsType(source, R.id.tv_gesture_tip, "field 'tvTipGesture'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GesturePasswordActivity target = this.target;
    // Target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patternLockView = null;
    target.tvTipGesture = null;
  }
}
