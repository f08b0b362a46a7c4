/*
 * Hides the soft keyboard shown for a view.
 */
package com.dalteto.mobile.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard using the window token of the view, so the view should be attached to a
 * window when this is called.
 */
public final class InputUtil {

    private InputUtil() {
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
