/*
 * Assigns the fragment's language radio group from the given root view by id and clears it on
 * unbind. There is no decor-view constructor, so the caller must pass the fragment's inflated
 * view.
 */
package com.dalteto.mobile.activity.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalteto.mobile.ydzj.shop.R;

public class LanguageFragment_ViewBinding implements Unbinder {
  private LanguageFragment target;

  @UiThread
  public LanguageFragment_ViewBinding(LanguageFragment target, View source) {
    this.target = target;

    target.rgLanguage = Utils.findRequiredViewAsType(source, R.id.radiogroup_language, "field 'rgLanguage'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgLanguage = null;
  }
}
