/*
 * Told when the network state changes.
 */
package com.dalteto.mobile.callback;

/**
 * 网络状态监听
 */
public interface NetStateListener {

    /** 网络状态改变
     * @param state 网络状态
     */
    public void onNetStateChange(int state);

}
