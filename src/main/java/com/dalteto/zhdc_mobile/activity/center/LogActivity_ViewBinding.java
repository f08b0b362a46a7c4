/*
 * Binds LogActivity's log text view and releases it on unbind. The one-argument constructor takes
 * the window's decor view as the source and hands off to the two-argument constructor. Because
 * unbind clears target first, a second call hits the null check and throws.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;

import com.dalteto.mobile.ydzj.shop.R;

public class LogActivity_ViewBinding implements Unbinder {
    private LogActivity target;

    @UiThread
    public LogActivity_ViewBinding(LogActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LogActivity_ViewBinding(LogActivity target, View source) {
        this.target = target;

        target.tvLog = b.a(source, R.id.tv_log, "field 'tvLog'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LogActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLog = null;
    }
}
