/*
 * Wires a ClearCacheFragment's four view fields to views found under a given root, and clears them
 * again on unbind. Each lookup goes through Utils.findRequiredViewAsType, which throws at once
 * when an id is absent or the view has another type, so the layout passed as source must hold all
 * four ids.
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

public class ClearCacheFragment_ViewBinding implements Unbinder {
    private ClearCacheFragment target;

    @UiThread
    public ClearCacheFragment_ViewBinding(ClearCacheFragment target, View source) {
        this.target = target;

        target.tvCacheFileSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_file_size, "field 'tvCacheFileSize'", TextView.class);
        target.btnClearData = Utils.findRequiredViewAsType(source, R.id.btn_clear_data, "field 'btnClearData'", Button.class);
        target.btnManagerCache = Utils.findRequiredViewAsType(source, R.id.btn_managercache, "field 'btnManagerCache'", Button.class);
        target.tvCacheFileByte = Utils.findRequiredViewAsType(source, R.id.tv_cache_file_byte, "field 'tvCacheFileByte'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local and the field is nulled before any view reference is
        // cleared, so a second unbind finds null and throws instead of passing silently.
        ClearCacheFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvCacheFileSize = null;
        target.btnClearData = null;
        target.btnManagerCache = null;
        target.tvCacheFileByte = null;
    }
}
