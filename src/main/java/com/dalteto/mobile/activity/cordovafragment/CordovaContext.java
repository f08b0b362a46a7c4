/*
 * Context that BaseCordovaFragment inflates its layout with: it wraps the host's context and is at
 * the same time the fragment's CordovaInterface, so the views it creates reach the Cordova host
 * (the fragment) through their context.
 */
package com.dalteto.mobile.activity.cordovafragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class CordovaContext extends ContextWrapper implements CordovaInterface {
    /**
     * The real Cordova host; every call except getContext is passed on to it unchanged.
     */
    private final CordovaInterface cordova;

    public CordovaContext(Context base, CordovaInterface cordova) {
        super(base);
        this.cordova = cordova;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        cordova.startActivityForResult(command, intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        cordova.setActivityResultCallback(plugin);
    }

    @Override
    public Activity getActivity() {
        // The activity comes from the host, not from the wrapped base context.
        return cordova.getActivity();
    }

    @Override
    public Context getContext() {
        // Returns this wrapper rather than the host's context, so a plugin that asks for a context
        // gets one that is itself the CordovaInterface, while resources and services still resolve
        // through the wrapped base context.
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Messages go on to the host, so anything sent through this context reaches the same
        // handlers as calls made on the host itself.
        return cordova.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return cordova.getThreadPool();
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        cordova.requestPermission(plugin, requestCode, permission);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        cordova.requestPermissions(plugin, requestCode, permissions);
    }

    @Override
    public boolean hasPermission(String permission) {
        return cordova.hasPermission(permission);
    }
}
