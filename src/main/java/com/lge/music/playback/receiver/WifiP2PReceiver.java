/*
 * Records whether a Wi-Fi Direct group is formed in the static MusicUtils.sIsWifiP2pConnected,
 * which WifiReceiver reads when deciding whether playback has lost its network.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class WifiP2PReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ELog.d("action = " + action);
        if ( WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action) ) {
            // When this extra is missing, the static flag keeps its previous value.
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            if ( networkInfo != null ) {
                boolean isConnected = networkInfo.isConnected();
                ELog.d("isConnected = " + isConnected);
                if ( isConnected ) {
                    WifiP2pInfo wifiP2pInfo = (WifiP2pInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                    // Being connected is not enough on its own: the flag becomes true only when
                    // the link is connected and a group is formed, and every other reported state
                    // sets it false.
                    final boolean groupFormed = wifiP2pInfo.groupFormed;
                    ELog.d("groupFormed = " + groupFormed);
                    if ( groupFormed ) {
                        MusicUtils.sIsWifiP2pConnected = true;
                    } else {
                        MusicUtils.sIsWifiP2pConnected = false;
                    }
                } else {
                    MusicUtils.sIsWifiP2pConnected = false;
                }
            }

            ELog.d("MusicUtils.sIsWifiP2pConnected = " + MusicUtils.sIsWifiP2pConnected);
        }
    }
}
