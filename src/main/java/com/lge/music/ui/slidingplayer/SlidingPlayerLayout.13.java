/*
 * A RelativeLayout that joins the music player screen to several asynchronous sources. Smart share
 * thumbnail callbacks load album art into mAlbumArtUpdateHandler. Dialog dismissals can stop
 * playback and close the activity. Cloud hub delete results update the play queue and show
 * feedback. mPlaybackSeekBarUpdater drives periodic seek bar refreshes. mPlayType is state shared
 * with the dismiss listener, which both reads and writes it.
 */
package com.lge.music.ui.slidingplayer;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import com.lge.cloudhub.client.iface.ICloudHubClient;
import com.lge.cloudhub.iface.CloudHubError;
import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.smartshare.SmartShareUtils;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import java.util.List;

public class SlidingPlayerLayout extends RelativeLayout implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
        MusicUtils.Defs, Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener, OnStartDragListener, ITopButton,
        OnCopyCompletedListener {

    /**
     * Handles smart share thumbnail updates by looking up a thumbnail URL from the item's content
     * id and loading artwork that is then delivered to mAlbumArtUpdateHandler.
     */
    private class IPlayerSmartShareProviderIF extends SmartShareUtils.ISmartShareProviderIF {
        @Override
        public void onScreennailUpdated(SmartShareUtils.ThumbnailItem item) {
            ELog.i("item = " + item);
            if (item == null)
                return;
            ELog.d("item contentId = " + item.contentId);
            ELog.d("item path = " + item.path);
            String path = SmartShareUtils.getThumbnailUrl(getContext().getContentResolver(), item.contentId);
            ELog.d("path = " + path);
            // Only URLs beginning with "http" go through the download path; a null or non-http
            // result falls back to loading artwork from the item's content id and local path.
            if (path != null && path.startsWith("http")) {
                AlbumartUtils.setAlbumartFromHttpUrl(getContext(), item.contentId, path, mAlbumArtUpdateHandler);
            } else {
                AlbumartUtils.getArtworkForSmartShare(getContext(), item.contentId, item.path, mAlbumArtUpdateHandler);
            }
        }
    }

    /**
     * When a dialog closes while the service is still preparing and not yet playing, playback is
     * abandoned: the service stops, the queue is cleared and the hosting activity finishes.
     */
    class OnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ELog.i();
            if (mPlayType != 900) {
                boolean isPreparing = MusicServiceHelper.isPreparing();
                boolean isPlaying = MusicServiceHelper.isPlaying();
                ELog.d("isPreparing = " + isPreparing);
                ELog.d("isPlaying = " + isPlaying);
                if (isPreparing && !isPlaying) {
                    MusicServiceHelper.stop();
                    MusicServiceHelper.clearQueue();
                    // Setting mPlayType to 900 before finishing makes any later dismiss skip the
                    // whole teardown, so stop and clear run at most once.
                    mPlayType = 900;
                    ((Activity) getContext()).finish();
                }
            }
        }
    }

    /**
     * Cloud hub file callbacks, of which only deletion changes state; the share, rename, copy and
     * move results are just logged with their account id.
     */
    class OnFileListener implements ICloudHubClient.OnFileListener {
        @Override
        public void onFileShared(long l, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("accountId = " + l);
        }

        @Override
        public void onFileDeleted(long accountId, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("onFileDeleted = " + cloudHubError.toString());
            // On success a confirmation message is posted to CloudMusicUtils.mDeleteHandler, and
            // then the track is removed from the play queue. This step expects at least one Uri
            // whose last path segment is a numeric audio id, and only the first Uri is used.
            if (cloudHubError == CloudHubError.SUCCESS) {
                MusicUtils.CommandInfo info = new MusicUtils.CommandInfo((Activity) getContext(),
                        getContext().getString(R.string.sp_deleted_NORMAL), true);
                Message message = CloudMusicUtils.mDeleteHandler.obtainMessage(0, info);
                CloudMusicUtils.mDeleteHandler.sendMessage(message);
                String audioId = list.get(0).getLastPathSegment();
                MusicServiceHelper.removeTrack(CursorUtils.getTrackInfoFromAudioId(getContext(),
                        Long.parseLong(audioId)));
            } else if (cloudHubError == CloudHubError.NETWORK_TIMEOUT
                    || cloudHubError == CloudHubError.NETWORK_FAILED) {
                MusicUtils.showToast(getContext(), getContext().getString(R.string.sp_ssr_svrNotConnectToast_NORMAL));
            } else if (cloudHubError == CloudHubError.FAILURE
                    || cloudHubError == CloudHubError.NOT_SUPPORTED_CONTENT
                    || cloudHubError == CloudHubError.NOT_SUPPORTED_FEATURE) {
                CloudMusicUtils.showCloudHubErrorPopup(getContext(), 10);
            } else {
                ELog.d();
            }
        }

        @Override
        public void onFileRenamed(long l, CloudHubError cloudHubError, Uri uri, int i) {
            ELog.i("accountId = " + l);
        }

        @Override
        public void onFileCopied(long l, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("accountId = " + l);
        }

        @Override
        public void onFileMoved(long l, CloudHubError cloudHubError, List<Uri> list, int i) {
            ELog.i("accountId = " + l);
        }
    }

    /**
     * Read and written only by the dismiss listener in this code, where the value 900 marks that
     * the teardown is done or not needed.
     */
    private int mPlayType;

    private PlaybackSeekBarUpdater mPlaybackSeekBarUpdater = new PlaybackSeekBarUpdater();

    /**
     * Runs the seek bar refresh loop. A what of 1 reads the current position, updates the display
     * and re-posts itself after the delay returned by updateSeekBar. A what of 1000 triggers a
     * single short-term refresh.
     */
    public class PlaybackSeekBarUpdater extends Handler {
        @Override
        public void handleMessage(Message msg) {
            boolean isInteractive = MusicUtils.isInteractive(getContext().getApplicationContext());
            boolean isDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getContext());
            // When the screen is not interactive and the view is not on a desktop display, updates
            // are terminated and the message is dropped, whatever its what value.
            if (!isInteractive && !isDesktopMode) {
                ELog.w("Not isInteractive");
                terminateSeekBarUpdate();
                return;
            }

            switch (msg.what) {
                case 1:
                    long playingPos = MusicServiceHelper.getPlaybackPosition();
                    updatePlaybackPosition(playingPos, false);
                    long delayMillis = updateSeekBar(playingPos);
                    mPlaybackSeekBarUpdater.sendEmptyMessageDelayed(1, delayMillis);
                    break;
                case 1000:
                    shortTermRefreshNow();
                    break;
            }
        }
    }

}
