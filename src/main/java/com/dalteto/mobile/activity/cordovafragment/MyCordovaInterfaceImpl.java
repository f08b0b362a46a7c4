/*
 * The CordovaInterface that the fragment's web view and plugins run on: Cordova's default one for
 * the host activity.
 */
package com.dalteto.mobile.activity.cordovafragment;

import android.app.Activity;

import org.apache.cordova.CordovaInterfaceImpl;

public class MyCordovaInterfaceImpl extends CordovaInterfaceImpl {

    public MyCordovaInterfaceImpl(Activity activity) {
        super(activity);
    }
}
