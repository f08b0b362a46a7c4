/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
 * serves. There is no positioning: start() reports the address that the Java system property
 * "baidu.location.address" gives (e.g. -Dbaidu.location.address=... or System.setProperty in a
 * test) to the registered listeners on the main thread. While the property is unset there is no
 * fix and nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String ADDRESS_PROPERTY = "baidu.location.address";

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        String address = System.getProperty(ADDRESS_PROPERTY);
        if (address == null) {
            return;
        }
        final BDLocation location = new BDLocation(option.isNeedAddress() ? address : null);
        final List<BDAbstractLocationListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BDAbstractLocationListener listener : targets) {
                listener.onReceiveLocation(location);
            }
        });
    }

    /**
     * Ends positioning; the stand-in keeps none running after the one report of start().
     */
    public void stop() {
    }
}
