/*
 * Lets a page ask its host activity to show or close the loading indicator.
 */
package com.dalteto.mobile.callback;

public interface LoadingView {
    void showLoading();
    void closeLoading();
}
