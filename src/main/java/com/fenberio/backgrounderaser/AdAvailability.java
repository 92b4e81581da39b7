package com.fenberio.backgrounderaser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ads can only be requested over a network, so screens hide their ad views without one.
 */
public class AdAvailability {

    /**
     * True when the active network is connected.
     */
    public static boolean canShowAds(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
