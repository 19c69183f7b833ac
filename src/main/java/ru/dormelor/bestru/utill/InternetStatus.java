/*
 * Reports the device's network state through ConnectivityManager. isOnline is true only when an
 * active network exists, is available and is connected, while getNetwork returns the active
 * network's type constant and keeps that NetworkInfo in a field.
 */
package ru.dormelor.bestru.utill;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetStatus {
    private final ConnectivityManager connectivity;
    private NetworkInfo networkInfo;

    public InternetStatus(Context context) {
        connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public int getNetwork() {
        networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.getType() : -1;
    }

    public boolean isOnline() {
        NetworkInfo ni = connectivity.getActiveNetworkInfo();
        return ni != null && ni.isAvailable() && ni.isConnected();
    }
}
