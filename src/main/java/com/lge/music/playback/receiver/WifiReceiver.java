/*
 * Stops playback and shows a network-unavailable toast when a queue that depends on the network
 * loses its connection. onReceive drops broadcasts for a background user and the sticky replay
 * delivered at registration, then routes by play type. The cloud types react only to Wi-Fi state
 * changes. The pull type reacts to Wi-Fi and Wi-Fi Direct changes and to a server-removed
 * broadcast. Any other play type ignores every broadcast.
 */
package com.lge.music.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;

import com.lge.music.R;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.playback.IMediaPlaybackServiceController;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

public class WifiReceiver extends BroadcastReceiver {

    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;

    public WifiReceiver(IMediaPlaybackServiceController iMediaPlaybackServiceController) {
        mIMediaPlaybackServiceController = iMediaPlaybackServiceController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.d();
        boolean isForegroundUser = mIMediaPlaybackServiceController.isForegroundUser();
        ELog.d("isForegroundUser = " + isForegroundUser);
        if (!isForegroundUser) {
            ELog.d("isForegroundUser is false.");
            return;
        }

        // A sticky replay reports the state at registration time, not a change, so a stale
        // DISCONNECTED would otherwise stop a queue that just started listening.
        final boolean isInitialStickyBroadcast = isInitialStickyBroadcast();
        if (isInitialStickyBroadcast) {
            ELog.d("isInitialStickyBroadcast is true.");
            return;
        }

        final int playType = mIMediaPlaybackServiceController.getPlayType();
        ELog.d("playType = " + playType);
        // 902 / 903: cloud queues, 901: SmartShare pull queue
        if (playType == 902 || playType == 903) {
            checkNetworkForCloud(context, intent);
        } else if (playType == 901) {
            checkNetworkForSmartSharePull(context, intent);
        }
    }

    /**
     * A pull queue can reach its server over plain Wi-Fi or Wi-Fi Direct, so playback stops only
     * when both are down, or when the server it plays from is removed.
     */
    private void checkNetworkForSmartSharePull(Context context, Intent intent) {
        String action = intent.getAction();
        ELog.d("action = " + action);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                || WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // The Wi-Fi and Wi-Fi Direct EXTRA_NETWORK_INFO constants share the key "networkInfo",
            // so this single lookup serves both actions.
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if( networkInfo == null ) {
                ELog.w("networkInfo is null.");
                return;
            }

            DetailedState detailedState = networkInfo.getDetailedState();
            ELog.d("detailedState = " + detailedState);
            switch (detailedState) {
                case CONNECTED:
                    ELog.d();
                    break;
                case DISCONNECTED:
                    // A DISCONNECTED on one link is ignored while the other link is still up.
                    // isWifiDirectConn comes from the flag that WifiP2PReceiver maintains, so it
                    // is only as current as the last P2P broadcast that receiver saw.
                    boolean isWifiConn = MusicUtils.isConnectedWifi(context, false);
                    boolean isWifiDirectConn = MusicUtils.sIsWifiP2pConnected;
                    ELog.d("isWifiConn:" + isWifiConn + " / isWifiDirectConn:" + isWifiDirectConn);
                    if (!isWifiConn && !isWifiDirectConn) {
                        ELog.d("WIFI or WIPI P2P State : DISCONNECTED");
                        mIMediaPlaybackServiceController.stopAndClear();
                        MusicUtils.showToast(context, context.getString(R.string.sp_Network_not_available_NORMAL));
                    }
                    break;
                default:
                    ELog.d();
            }
        } else if ("com.lge.smartshare.intent.action.remove".equals(action)) {
            // The -1 default marks a missing extra; nothing is stopped in that case.
            long serverId = intent.getLongExtra("com.lge.smartshare.intent.extra.server.id", -1);
            ELog.d("serverId = " + serverId);
            if (serverId == -1) {
                ELog.w("serverId is -1.");
                return;
            }

            try {
                TrackInfo trackInfo = mIMediaPlaybackServiceController.current();
                if( trackInfo == null ) {
                    ELog.w("trackInfo is null.");
                    return;
                }

                // A positive id means the current track is pulled from that server, and playback
                // stops only if it is the removed one. For example, removing server 7 stops a
                // track from server 7 but not one from server 5. A zero or negative id stops the
                // queue on any removal.
                long playServerId = CursorUtils.getPlayServerIdForSmartShare(context, trackInfo.getAudioId());
                ELog.d("playServerId = " + playServerId);
                if (playServerId > 0) { // SmartShare Pull
                    if (playServerId == serverId) {
                        mIMediaPlaybackServiceController.stopAndClear();
                        MusicUtils.showToast(context, context.getString(R.string.sp_Network_not_available_NORMAL));
                    }
                } else {
                    mIMediaPlaybackServiceController.stopAndClear();
                    MusicUtils.showToast(context, context.getString(R.string.sp_Network_not_available_NORMAL));
                }
            } catch (Exception e) {
                // Any exception from the lookup or the stop is logged and swallowed, so the
                // receiver still returns normally.
                ELog.e(e.toString());
            }
        }
    }

    /**
     * Only Wi-Fi state changes are examined; any other action falls through with no effect.
     */
    private void checkNetworkForCloud(Context context, Intent intent) {
        String action = intent.getAction();
        ELog.d("action = " + action);
        if ( WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) ) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if( networkInfo == null ) {
                ELog.w("networkInfo is null.");
                return;
            }

            DetailedState detailedState = networkInfo.getDetailedState();
            ELog.d("detailedState = " + detailedState);

            switch (detailedState) {
                case CONNECTED:
                    break;
                case CONNECTING:
                    break;
                case DISCONNECTED:
                    // If Wi-Fi dropped but CloudMusicUtils still reports another network, playback
                    // continues. CONNECTING, SUSPENDED and the other states leave playback alone.
                    boolean isNetworkConnect = CloudMusicUtils.isNetworkConnect(context, false);
                    if ( isNetworkConnect ) {
                        ELog.d("Network is Connected.");
                        return;
                    }
                    mIMediaPlaybackServiceController.stopAndClear();
                    MusicUtils.showToast(context, context.getString(R.string.sp_Network_not_available_NORMAL));
                    break;
                case SUSPENDED:
                    break;
                default:
                    break;
            }
        }
    }
}
