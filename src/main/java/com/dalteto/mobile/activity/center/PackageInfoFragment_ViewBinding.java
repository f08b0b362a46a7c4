/*
 * ButterKnife binding of PackageInfoFragment: the package list.
 */
package com.dalteto.mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

/**
 * Clears the one view field it sets when unbind is called.
 */
public class PackageInfoFragment_ViewBinding implements Unbinder {
    private PackageInfoFragment target;

    @UiThread
    public PackageInfoFragment_ViewBinding(PackageInfoFragment target, View source) {
        this.target = target;

        // Binding fails at once if the layout has no RecyclerView with id recyclerview; the quoted
        // text names the field in that error.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PackageInfoFragment target = this.target;
        // A second unbind throws rather than passing silently, because target is set to null just
        // below.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The fragment's view field is cleared as well, so the fragment no longer holds the old
        // view tree.
        target.recyclerView = null;
    }
}
