/*
 * Binds the RecyclerView and two buttons of a ClearCacheDetailActivity, searching the window's
 * decor view by default, and nulls them on unbind. Each lookup is required, so the layout must
 * contain all three ids with matching types.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class ClearCacheDetailActivity_ViewBinding implements Unbinder {
    private ClearCacheDetailActivity target;

    @UiThread
    public ClearCacheDetailActivity_ViewBinding(ClearCacheDetailActivity target) {
        // The activity's content view must be set before this runs; otherwise the lookups find
        // nothing and throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ClearCacheDetailActivity_ViewBinding(ClearCacheDetailActivity target, View source) {
        this.target = target;

        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_clear_cache_list, "field 'rvList'", RecyclerView.class);
        target.btnSelectAll = Utils.findRequiredViewAsType(source, R.id.btn_all_select, "field 'btnSelectAll'", Button.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_clear_data_delete, "field 'btnDelete'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClearCacheDetailActivity target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvList = null;
        target.btnSelectAll = null;
        target.btnDelete = null;
    }
}
