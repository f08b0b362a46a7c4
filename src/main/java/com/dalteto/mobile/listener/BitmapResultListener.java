/*
 * Receives the processed pictures as a JSON array, or an error text.
 */
package com.dalteto.mobile.listener;

import org.json.JSONArray;

public interface BitmapResultListener {

    void onSuccess(JSONArray jsonArray);

    void onError(String error);
}
