package com.syrivan.skitudelibrary.Utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * State of the device's network and location settings.
 */
public class Connections {

    /**
     * Callers receive only these numbers. TYPE_OTHER covers any connected network that is neither
     * Wi-Fi nor mobile.
     */
    private static final int TYPE_NOT_CONNECTED = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_OTHER = 3;

    /**
     * The kind of network the device is connected through: TYPE_NOT_CONNECTED (0) when none.
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected instead of failing.
        NetworkInfo activeNetwork = manager != null ? manager.getActiveNetworkInfo() : null;
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_OTHER;
    }

    public static boolean isOnline(Context context) {
        return getConnectivityStatusString(context) != TYPE_NOT_CONNECTED;
    }

    /**
     * True when the user has location turned on, in any mode.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // From Android 9, LocationManager answers directly. Before that, the LOCATION_MODE setting
        // decides, and an unreadable setting counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        return mode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * True when location is on and may use the GPS, which recording a track needs.
     */
    public static boolean isGPSEnabledHighAccuracy(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location switched on with only the network provider enabled gives false here.
        return locationManager != null && isLocationEnabled(context)
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
