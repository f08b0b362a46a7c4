/*
 * Result callback of a login-page request (registration URL, token refresh); it is a
 * ResultCallback, so it can be passed wherever one is taken.
 */
package com.dalteto.mobile.listener;

import com.dalteto.mobile.callback.ResultCallback;

public interface RequestCallback extends ResultCallback {
}
