/*
 * Binds MessagePushFragment's status text view from the fragment's root view and nulls it on
 * unbind. With no one-argument constructor, the caller supplies the root. Clearing target before
 * the field makes a repeat unbind throw IllegalStateException.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;

import com.dalteto.mobile.ydzj.shop.R;

public class MessagePushFragment_ViewBinding implements Unbinder {
    private MessagePushFragment target;

    @UiThread
    public MessagePushFragment_ViewBinding(MessagePushFragment target, View source) {
        this.target = target;

        target.textView = b.a(source, R.id.tv_push_status, "field 'textView'", TextView.class);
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
