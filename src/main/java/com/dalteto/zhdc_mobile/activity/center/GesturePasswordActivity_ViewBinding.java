/*
 * Binds the gesture activity's pattern lock view and tip text field and clears them again on
 * unbind. The one-argument constructor passes the window's decor view as the source to the
 * two-argument constructor. Each field is assigned from a call that takes the source view, a
 * layout id, a field description and the expected class.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;

import com.andrognito.patternlockview.PatternLockView;
import com.dalteto.mobile.ydzj.shop.R;

public class GesturePasswordActivity_ViewBinding implements Unbinder {
    private GesturePasswordActivity target;

    @UiThread
    public GesturePasswordActivity_ViewBinding(GesturePasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GesturePasswordActivity_ViewBinding(GesturePasswordActivity target, View source) {
        this.target = target;

        target.patternLockView = b.a(source, R.id.pattern_lock_view, "field 'patternLockView'", PatternLockView.class);
        target.tvTipGesture = b.a(source, R.id.tv_gesture_tip, "field 'tvTipGesture'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GesturePasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields means a second unbind call stops at the null check
        // above and throws.
        this.target = null;

        target.patternLockView = null;
        target.tvTipGesture = null;
    }
}
