/*
 * Reports the device's network state in two ways: a static query that builds a bundle of the
 * active network type and Wi-Fi SSID from a context passed per call, and an instance check that
 * uses the context stored by init. isNetworkConnected depends on init having set that shared
 * static context; before it, the method returns false.
 */
package com.ixvora.ixvora.campaign;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

public class NetworkUtils {

    private static Context context = null;

    public static NetworkUtils init(Context applicationContext) {
        context = applicationContext;
        return new NetworkUtils();
    }

    /**
     * The parameter shadows the static field, so this method works without init; with a null
     * context both entries are empty strings.
     */
    public static Bundle getNetworkBundle(Context context) {
        Bundle bundle = new Bundle();
        String networkType = "";
        String networkSSID = "";
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        networkType = networkInfo.getTypeName();
                    }
                    // The SSID is read only when the Wi-Fi network itself is connected, even if
                    // the active network is of another type.
                    networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                            networkSSID = wifiInfo.getSSID();
                        }
                    }
                }
        bundle.putString("networkType", networkType);
        bundle.putString("wifi_ssid", networkSSID);
        return bundle;
    }

    /**
     * Returns true only if an active network exists and reports itself connected.
     */
    public boolean isNetworkConnected() {
        if (context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (conMgr != null) {

                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                if (netInfo != null
                        && netInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;

    }


}
