/*
 * Receives the outcome of a request or file operation: a success flag and a JSON result.
 */
package com.dalteto.mobile.callback;

import org.json.JSONObject;

public interface ResultCallback {

    void onResult(boolean isSuccess, JSONObject jsonObject);

}
