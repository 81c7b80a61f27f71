/*
 * Answers connectivity questions for the player: whether Wi-Fi or mobile data is both available
 * and connected, and, asynchronously, whether a Wi-Fi Direct group is formed. The Wi-Fi Direct
 * check keeps one manager and one channel in static fields shared across calls. It publishes its
 * answer to MusicUtils.sIsWifiP2pConnected rather than returning it, so callers read that flag
 * after the callback has run.
 */
package com.lge.music.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

public class NetworkUtils {

    /**
     * Held so the next call can compare the current system manager with it by identity and decide
     * whether sWdChannel must be created again.
     */
    private static WifiP2pManager sWdManager;
    private static WifiP2pManager.Channel sWdChannel;

    public static boolean isWifiAvailable(Context context) {
        ELog.d();
        boolean isConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            ELog.w("connectivityManager is null.");
            return false;
        }
        // An exception from the query is logged and the method returns false, the value
        // isConnected still holds at that point.
        try {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi == null) {
                ELog.w("networkInfo is null.");
                return false;
            }
            // Both must hold: a network that is available but still connecting yields false.
            isConnected = mWifi.isAvailable() && mWifi.isConnected();
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        ELog.d("isConnected = " + isConnected);
        return isConnected;
    }

    public static boolean is3GAvailable(Context context) {
        ELog.d();
        boolean isConnected = false;

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            ELog.w("connectivityManager is null.");
            return false;
        }
        try {

            // Same check as isWifiAvailable, applied to the mobile network type; a missing
            // service, null info or an exception all give false.
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobile == null) {
                ELog.w("networkInfo is null.");
                return false;
            }
            isConnected = mMobile.isAvailable() && mMobile.isConnected();
        } catch (Exception e) {
            ELog.e(e.toString());
        }
        ELog.d("isConnected = " + isConnected);
        return isConnected;
    }

    public static void updateWifiDirectConnectionState(final Context context) {
        WifiP2pManager wdManager = (WifiP2pManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is created once per manager and reused; it is dropped when the framework
        // reports it lost.
        if (sWdChannel == null || sWdManager != wdManager) {
            sWdManager = wdManager;
            sWdChannel = wdManager.initialize(context.getApplicationContext(), context.getMainLooper(),
                    new WifiP2pManager.ChannelListener() {
                        @Override
                        public void onChannelDisconnected() {
                            sWdChannel = null;
                        }
                    });
        }
        // Copied into a local so this request uses the channel as it stood here, even if the
        // disconnect callback clears the static field meanwhile.
        WifiP2pManager.Channel wdChannel = sWdChannel;
        // The answer arrives later through the listener, so until it runs the flag keeps its
        // previous value.
        wdManager.requestConnectionInfo(wdChannel, new WifiP2pManager.ConnectionInfoListener() {

            @Override
            public void onConnectionInfoAvailable(WifiP2pInfo info) {
                // Only groupFormed decides the flag; the device's role in the group is not
                // considered.
                if (info.groupFormed) {
                    MusicUtils.sIsWifiP2pConnected = true;
                } else {
                    MusicUtils.sIsWifiP2pConnected = false;
                }
                ELog.i("is Wifi Direct connected : " + MusicUtils.sIsWifiP2pConnected);
            }
        });
    }

}
