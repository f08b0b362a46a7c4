/*
 * Base view contract of a model's page: show an error, show loading text, read a string resource.
 */
package com.dalteto.mobile.listener;

public interface BaseViewListener {

    void onShowError(String err);

    void onShowloading(String loadText);

    String getStringRes(int Resid);

}
