/*
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener (com.baidu.location), which no
 * registry serves: told each location a LocationClient reports.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
