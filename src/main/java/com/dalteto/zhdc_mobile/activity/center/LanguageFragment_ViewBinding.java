/*
 * Binds LanguageFragment's radio group from a supplied root view and nulls it on unbind. Only the
 * two-argument constructor exists, so the caller must pass the fragment's inflated view. Because
 * unbind clears target first, a second call throws IllegalStateException.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.a.b;

import com.dalteto.mobile.ydzj.shop.R;

public class LanguageFragment_ViewBinding implements Unbinder {
    private LanguageFragment target;

    @UiThread
    public LanguageFragment_ViewBinding(LanguageFragment target, View source) {
        this.target = target;

        target.rgLanguage = b.a(source, R.id.radiogroup_language, "field 'rgLanguage'", RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LanguageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rgLanguage = null;
    }
}
