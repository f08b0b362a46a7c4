package com.dalteto.zhdc_mobile.activity.cordovafragment;

import android.app.Activity;

import org.apache.cordova.CordovaInterfaceImpl;

public class MyCordovaInterfaceImpl extends CordovaInterfaceImpl {

    public MyCordovaInterfaceImpl(Activity activity) {
        super(activity);
    }
}
