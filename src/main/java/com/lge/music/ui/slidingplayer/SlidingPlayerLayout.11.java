/*
 * A player layout that reacts to the results of activities it started: track deletion, DRM rights
 * renewal, contact ringtones, trimmed ringtone copies, new playlists and choosing a push-control
 * renderer. It picks the action from the request code after checking the result. It also keeps the
 * push-control toolbar icon, a progress spinner, a volume dialog fed by hardware volume keys, and
 * a connecting dialog whose dismissal can stop playback and finish the activity. mPlayType chooses
 * between the local playlist path (900) and the cloud paths (902, 903). The seek helpers must
 * first be called with a repeat count of 0 to record the start position, then with higher counts
 * as the key is held.
 */
package com.lge.music.ui.slidingplayer;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toolbar;
import com.lge.music.R;
import com.lge.music.app.EditablePlaylistActivity;
import com.lge.music.app.ITopButton;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.CloudTrackBrowserActivity;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.data.ringtone.RingtoneCopyAsyncTask;
import com.lge.music.playback.IMediaPlaybackService;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.swvolume.SmartSharePushVolumeDialog;
import com.lge.music.ui.swvolume.VolumeDialog;
import com.lge.music.util.DrmUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PlaylistUtils;
import com.lge.music.util.ThemeUtils;
import com.lge.systemservice.core.LeccpManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class SlidingPlayerLayout extends RelativeLayout implements
        MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
        Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener,
        OnStartDragListener, ITopButton, OnCopyCompletedListener {
    /**
     * Created lazily by sendVolumeKeyEvent and set back to null by its own dismiss listener, so a
     * dismissed dialog is rebuilt on the next volume key.
     */
    private VolumeDialog mVolumeDialog;
    private TrimDialogManager mTrimDialogManager;
    /**
     * Built once by showConnectingDialog and reused afterwards; dismissConnectingDialog only hides
     * it.
     */
    private ProgressDialog mConnectingDialog;

    /**
     * Supplies the audio id when a contact result arrives for request codes 66 and 70.
     */
    private TrackInfo mSelectedTrackInfo;
    /**
     * Set from the picked contact's URI before the ringtone copy starts, so it is available after
     * the asynchronous copy finishes.
     */
    private long mSelectedContactId;

    /**
     * 900 takes the local playlist path and 902/903 the cloud paths in onActivityResult.
     * OnDismissListener sets it to 900 after stopping playback, which makes later dismiss
     * callbacks return early.
     */
    private int mPlayType;
    /**
     * Starts empty, so a new-playlist result for code 803 with no tracks builds an empty id array.
     */
    private List<TrackInfo> mTrackList = new ArrayList<TrackInfo>();
    /**
     * Static, so it is shared by every instance; when it is VISIBLE in portrait,
     * refreshPushControlMenu tints the push icon white.
     */
    private static int sLyricsVisibility = View.GONE;

    private OnDismissListener mOnDismissListener = new OnDismissListener();

    /**
     * Holds the renderer card id from the last renderer result; the value "local" means push
     * control is stopped.
     */
    private String mCardId;

    /**
     * Non-null only while the spinner is shown; clearPushControlAnimation sets it back to null so
     * the next start looks the view up again.
     */
    private ProgressBar mPushControlProgressBar;

    private LeccpManager mLeccpManager = null;
    /**
     * Passed as-is to LeccpManager.getCards; a non-empty result decides whether the push item
     * appears on the toolbar.
     */
    private final int[] SERVICE_TYPE = new int[] {
            8,
            10
    };

    private Toolbar mFullPlayerToolbar;

    /**
     * Attached to the connecting dialog. It ends the session when the dialog closes while playback
     * is still preparing and has not started.
     */
    class OnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            ELog.i();
            // After this listener has stopped playback once, mPlayType is 900 and any further
            // dismissals do nothing.
            if (mPlayType == 900) {
                return;
            }

            boolean isPreparing = MusicServiceHelper.isPreparing();
            boolean isPlaying = MusicServiceHelper.isPlaying();

            ELog.d("isPreparing = " + isPreparing);
            ELog.d("isPlaying = " + isPlaying);
            // Stops and clears the queue only if preparation is still pending; if playback has
            // begun, closing the dialog leaves it running.
            if (isPreparing == true && isPlaying == false) {
                MusicServiceHelper.stop();
                MusicServiceHelper.clearQueue();

                mPlayType = 900;
                ((Activity) getContext()).finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ELog.i("requestCode = " + requestCode + ", resultCode = " + resultCode);
        // -1 is Activity.RESULT_OK; a cancelled or failed result returns before any request code
        // is handled.
        if (resultCode != -1) {
            ELog.w("resultCode is not OK.");
            return;
        }

        if (intent == null) {
            ELog.w("intent is null.");
            return;
        }

        String action = intent.getAction();
        ELog.d("action = " + action);

        switch (requestCode) {
        case 26: {
            // delete tracks chosen from the context menu
            ELog.d();
            try {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    break;
                }

                // The ids come from the "items" long array; a missing bundle or array skips the
                // deletion without a toast.
                long[] list = bundle.getLongArray("items");
                if (list == null) {
                    break;
                }

                // The toast and the refresh broadcast run only when deleteTracks reports success.
                // The plural form is chosen from the number of ids, so 3 ids give the three-tracks
                // string.
                if (MusicUtils.deleteTracks(getContext(), list) == true) {
                    Integer listSize = Integer.valueOf(list.length);
                    String displayString = getResources()
                            .getQuantityString(R.plurals.NNNtracksdeleted, list.length, listSize);
                    MusicUtils.showToast(getContext(), displayString);

                    // to update UI for deleted items
                    Intent updateIntent = new Intent("com.lge.music.datasetchanged");
                    getContext().sendBroadcast(updateIntent);
                }
            }
            catch (Exception e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 27: {
            ELog.d("resultCode = " + resultCode);
            try {
                // Renews rights for the file path returned by the result, and names this
                // activity's component as the one to return to. Any exception is only logged.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String filePath = bundle.getString("filePath");
                    DrmUtils.createContentActRightRenewal(filePath, getContext(),
                            ((Activity) getContext()).getComponentName());
                }
            }
            catch (Exception e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 32: {
            // DRM rights update
            ELog.d();
            // Does the same renewal as code 27, but with no try block, so an exception from the
            // DRM call reaches the caller.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String filePath = bundle.getString("filePath");
                DrmUtils.createContentActRightRenewal(filePath, getContext(), ((Activity) getContext())
                        .getComponentName());
            }
            break;
        }

        case 33: {
            ELog.d();
            break;
        }

        case 66:
        case 70: {
            // set the selected track as a contact's ringtone
            ELog.d();
            try {
                // The contact id comes from the last segment of the returned data URI. Any
                // failure, such as a missing selected track, is caught and only logged.
                long audioId = mSelectedTrackInfo.getAudioId();
                long contactId = ContentUris.parseId(intent.getData());

                // The trimmed URI is passed only when trimming is supported and a trim manager
                // exists; otherwise null is passed for that argument.
                if ((MusicUtils.isTrimSupported(getContext()) == true) && (mTrimDialogManager != null)) {
                    MusicUtils.setContactRingtone(getContext(), audioId, contactId,
                            mTrimDialogManager.getTrimUri());
                }
                else {
                    MusicUtils.setContactRingtone(getContext(), audioId, contactId, null);
                }
            }
            catch (Exception e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 802: {
            // copy the trimmed ringtone for the picked contact
            ELog.d();
            try {
                mSelectedContactId = ContentUris.parseId(intent.getData());
                // Copies the audio id that the trim manager selected on the thread pool, with this
                // object as the completion listener. Only a rejected execution is caught here.
                long audioId = mTrimDialogManager.getSelectedAudioId();

                RingtoneCopyAsyncTask ringtoneCopyAsyncTask = new RingtoneCopyAsyncTask(getContext(),
                        audioId, this);
                ringtoneCopyAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Uri[] {});
            }
            catch (RejectedExecutionException e) {
                ELog.e(e.toString());
            }
            break;
        }

        case 803: {
            // add the whole track list to a new playlist
            Uri uri = intent.getData();
            String playlistName = null;
            if (uri != null) {
                // The ids keep the order of mTrackList, so the new playlist gets the tracks in the
                // current list order.
                long[] ids = new long[mTrackList.size()];
                for (int i = 0; i < mTrackList.size(); i++) {
                    ids[i] = mTrackList.get(i).getAudioId();
                }

                // The last path segment of the returned URI must be numeric. It is parsed as the
                // new playlist id and is also passed as both the "playlist" and "playlistId"
                // extras below.
                playlistName = uri.getLastPathSegment();
                int newPlaylistId = Integer.parseInt(playlistName);
                ELog.d("mPlayType = " + mPlayType);

                // Other play types add nothing, and no screen opens for them either.
                if (mPlayType == 900) {
                    PlaylistUtils.addingItemsNewPlaylist(getContext(), ids, newPlaylistId);
                }
                else if ((mPlayType == 902)
                        || (mPlayType == 903)) {
                    CloudMusicUtils.addingItems(getContext(), ids, newPlaylistId,
                            CloudMusicUtils.accountId);
                }
            }

            if (playlistName != null) {
                if (mPlayType == 900) {
                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    editIntent.setClass(getContext(), EditablePlaylistActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("playlistId", playlistName);
                    getContext().startActivity(editIntent);
                }
                else if ((mPlayType == 902)
                        || (mPlayType == 903)) {
                    // 902 sends a cloud code of 0; only 903 looks up the code for the current
                    // account.
                    Long cloudCode = 0L;
                    if (mPlayType == 903) {
                        cloudCode = CloudHubManager.getCloudCode(getContext(),
                                CloudMusicUtils.accountId);
                    }

                    Intent editIntent = new Intent(Intent.ACTION_VIEW);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
                    editIntent.setClass(getContext(), CloudTrackBrowserActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("cloudCode", cloudCode);
                    editIntent.putExtra("playlistId", playlistName);
                    ((Activity) getContext()).startActivityForResult(editIntent, 7);
                }
            }
            // Hides the now-playing list even when no URI was returned.
            setNowplayingListVisibility(false, false);
            break;
        }

        case 800: {
            // push control renderer selected
            if (intent == null) {
                ELog.w("intent is null.");
                break;
            }

            mCardId = intent.getStringExtra("renderer_card_id");
            // autoConnect is only logged; it does not change which branch runs.
            boolean autoConnect = intent.getBooleanExtra("auto_connect", false);

            ELog.d("isPushAutoConnected  = " + autoConnect);

            // The value "local" stops push control and removes the spinner; any other card id
            // starts pushing to that renderer and shows the spinner while push control is active.
            if ("local".equals(mCardId) == true) {
                MusicServiceHelper.stopPushControl();
                clearPushControlAnimation();
            }
            else {
                MusicServiceHelper.startPushControl(mCardId);
                startPushControlAnimation();
            }

            // Rebuilds the options menu so the push item reflects the new connection state.
            createSlidingPlayerOptionsMenu();
            break;
        }

        case 801: {
            // add the current track to a new playlist
            ELog.d();
            Uri uri = intent.getData();
            String playlistName = null;

            if (uri != null) {
                // Unlike code 803, only the track the service is playing now is added.
                long[] ids = new long[] {
                    MusicServiceHelper.getCurrentAudioId()
                };

                playlistName = uri.getLastPathSegment();
                int newPlaylistId = Integer.parseInt(playlistName);

                if (mPlayType == 900) {
                    PlaylistUtils.addingItemsNewPlaylist(getContext(), ids, newPlaylistId);
                }
                else if (mPlayType == 902) {
                    CloudMusicUtils.addingItems(getContext(), ids, newPlaylistId);
                }
                else if (mPlayType == 903) {
                    CloudMusicUtils.addingItems(getContext(), ids, newPlaylistId,
                            CloudMusicUtils.accountId);
                }
            }

            if (playlistName != null) {
                if (mPlayType == 900) {
                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                    editIntent.setClass(getContext(), EditablePlaylistActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("playlistId", playlistName);
                    // The "playtype" extra is added here but not for code 803.
                    editIntent.putExtra("playtype", mPlayType);
                    getContext().startActivity(editIntent);
                }
                else if ((mPlayType == 902)
                        || (mPlayType == 903)) {
                    Long cloudCode = 0L;
                    if (mPlayType == 903) {
                        cloudCode = CloudHubManager.getCloudCode(getContext(),
                                CloudMusicUtils.accountId);
                    }

                    Intent editIntent = new Intent(Intent.ACTION_VIEW);
                    editIntent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/cloudtrack");
                    editIntent.setClass(getContext(), CloudTrackBrowserActivity.class);
                    editIntent.putExtra("playlist", playlistName);
                    editIntent.putExtra("cloudCode", cloudCode);
                    editIntent.putExtra("playlistId", playlistName);
                    editIntent.putExtra("playtype", mPlayType);
                    ((Activity) getContext()).startActivity(editIntent);
                }
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Updates the push item's icon and decides whether it appears on the toolbar or whether the
     * overflow entry (77) is shown instead.
     */
    private void refreshPushControlMenu() {
        boolean isSupportPushControl = MusicUtils.isSupportPushControl(((Activity) getContext()).getApplicationContext());
        ELog.d("isSupportPushControl = " + isSupportPushControl);

        // Without push-control support, or if either menu item is missing, the menu is left
        // unchanged.
        if (isSupportPushControl == false) {
            ELog.w("This version is not support SmartShare.");
            return;
        }

        Menu menu = mFullPlayerToolbar.getMenu();

        MenuItem pushItem = menu.findItem(45);
        if (pushItem == null) {
            ELog.d("pushItem is not valid.");
            return;
        }

        MenuItem pushItemOverflow = menu.findItem(77);
        if (pushItemOverflow == null) {
            ELog.d("pushItemOverflow is not valid.");
            return;
        }

        int status = MusicServiceHelper.getPushControlStatus();
        ELog.d("status = " + status);

        // Uses the theme's menu icon color, except in portrait with lyrics visible, where white is
        // used.
        int menuIconColor = ThemeUtils.getMenuIconColor((Activity)getContext());
        if (sLyricsVisibility == View.VISIBLE
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuIconColor = getResources().getColor(R.color.white);
        }

        // status 2: connected to a renderer
        Drawable d;
        // The off icon is mutated before tinting so the color filter stays on this copy and is not
        // shared with other users of the same drawable resource. The on icon keeps its own colors.
        if (status != 2) {
            d = getContext().getDrawable(R.drawable.ab_screenshare_off);
            d.mutate().setColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);
        }
        else {
            d = getContext().getDrawable(R.drawable.ab_screenshare_on);
        }

        pushItem.setIcon(d);

        // With no LeccpManager, the toolbar item is hidden and only the overflow entry is offered.
        if (mLeccpManager == null) {
            ELog.w("mLeccpManager is null.");
            pushItem.setVisible(false);
            pushItemOverflow.setVisible(true);
            return;
        }

        List cardList = mLeccpManager.getCards(SERVICE_TYPE);
        // Available cards put the item on the toolbar and hide the overflow entry; an empty or
        // null card list does the reverse.
        if (cardList != null && cardList.size() > 0) {
            pushItem.setVisible(true);
            pushItemOverflow.setVisible(false);
        }
        else {
            pushItem.setVisible(false);
            pushItemOverflow.setVisible(true);
        }
    }

    /**
     * Returns true and shows a toast when the current track is DRM content. Any exception, for
     * example with no service bound, is logged and gives false.
     */
    private boolean isDrmContent() {
        IMediaPlaybackService service = MusicServiceHelper.getService();
        try {
            boolean isDrmCheck = MusicUtils.isDrmCheck(getContext(), service.getPath(), service.getAudioId());
            if (isDrmCheck == true) {
                MusicUtils.showToast(getContext(), getContext().getString(R.string.sp_ssp_drmNoti_NORMAL));
                return true;
            }
        }
        catch (Exception e) {
            ELog.e(e.toString());
        }
        return false;
    }

    /**
     * Does nothing unless the service reports push control as active. It finds the spinner again
     * each time and brings it to the front so sibling views do not cover it.
     */
    private void startPushControlAnimation() {
        boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
        ELog.i("isPushControlActive = " + isPushControlActive);

        if (isPushControlActive == false) {
            ELog.w("PushControl is not active.");
            return;
        }

        mPushControlProgressBar = (ProgressBar) findViewById(R.id.pushcontrolRolling);
        if (mPushControlProgressBar != null) {
            mPushControlProgressBar.setVisibility(View.VISIBLE);
            mPushControlProgressBar.bringToFront();
            mPushControlProgressBar.invalidate();
        }
    }

    /**
     * Safe to call when no spinner is shown. Setting the field to null makes
     * startPushControlAnimation look the view up again.
     */
    private void clearPushControlAnimation() {
        ELog.i();

        if (mPushControlProgressBar != null) {
            mPushControlProgressBar.setVisibility(View.GONE);
            mPushControlProgressBar = null;
        }
    }

    /**
     * Builds the SmartShare push volume dialog at the bottom of the screen. Landscape uses an
     * offset of 0; portrait uses the volume_popup_bottom_margin dimension. The dialog is shown
     * only when asked.
     */
    private void createVolumeDialog(boolean isShowDialog) {
        ELog.i("isShowDialog = " + isShowDialog);

        VolumeDialog.Builder builder = new SmartSharePushVolumeDialog.Builder(getContext())
                .setTheme(34210543);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            builder.setGravity(Gravity.BOTTOM);
            builder.setControlerPosition(0);
        }
        else {
            builder.setGravity(Gravity.BOTTOM);
            builder.setControlerPosition((int) getResources().getDimension(
                    R.dimen.volume_popup_bottom_margin));
        }

        mVolumeDialog = builder.create();

        if (isShowDialog == true) {
            mVolumeDialog.show();
        }

        // Clearing the field on dismiss makes sendVolumeKeyEvent build a fresh dialog with the
        // current orientation next time.
        mVolumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mVolumeDialog = null;
            }
        });
    }

    /**
     * Creates the dialog without showing it when none exists, then hands the key to the dialog's
     * onKeyDown.
     */
    public void sendVolumeKeyEvent(int keyCode, KeyEvent event) {
        ELog.i();

        if (mVolumeDialog == null) {
            ELog.d("mVolumeDialog is null.");
            createVolumeDialog(false);
        }

        mVolumeDialog.onKeyDown(keyCode, event);
        return;
    }

    /**
     * A set connectivityCheck flag is used up here: it is reset to false and the activity finishes
     * instead of showing the dialog.
     */
    private void showConnectingDialog() {
        ELog.d("MusicUtils.connectivityCheck = " + MusicUtils.connectivityCheck);

        if (MusicUtils.connectivityCheck == true) {
            MusicUtils.connectivityCheck = false;
            ((Activity) getContext()).closeOptionsMenu();
            ((Activity) getContext()).finish();
            return;
        }

        // The dialog is configured only on first use. It cannot be cancelled by touching outside,
        // and volume keys control the music stream.
        if (mConnectingDialog == null) {
            mConnectingDialog = new ProgressDialog(getContext());
            mConnectingDialog.setCancelable(false);
            mConnectingDialog.setIndeterminate(true);
            mConnectingDialog.setTitle(null);
            mConnectingDialog.setMessage(getContext().getString(R.string.sp_connecting_SHORT));
            mConnectingDialog.setOnDismissListener(mOnDismissListener);

            mConnectingDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            mConnectingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog and finishes the activity unless mPlayType is 900.
                    // Returning false lets the dialog keep handling the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();

                        if (mPlayType != 900) {
                            ((Activity) getContext()).finish();
                        }
                    }
                    return false;
                }
            });

            mConnectingDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    getContext().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Cancel acts like back: dismiss, then finish unless mPlayType is 900.
                            if (mPlayType != 900) {
                                ((Activity) getContext()).finish();
                            }
                        }
                    });
        }

        boolean isDialogShowing = mConnectingDialog.isShowing();
        ELog.d("isDialogShowing = " + isDialogShowing);

        // Closes the options menu before showing and skips the call when the dialog is already
        // visible, so repeated calls do not stack dialogs.
        if (isDialogShowing == false) {
            ((Activity) getContext()).closeOptionsMenu();
            mConnectingDialog.show();
        }
    }

    /**
     * Safe to call whether or not the dialog was ever created or shown.
     */
    private void dismissConnectingDialog() {
        if (mConnectingDialog == null) {
            ELog.w("mConnectingDialog is null.");
            return;
        }

        boolean isShowing = mConnectingDialog.isShowing();
        ELog.d("isShowing = " + isShowing);

        if (isShowing == true) {
            mConnectingDialog.dismiss();
        }
    }

    /**
     * Position where the current hold of a seek key began. A cross-track jump shifts it by a track
     * duration so later offsets stay measured from the same point.
     */
    private long mStartSeekPos = 0;
    /**
     * The seek offset at which the last real seek was sent, used to limit seeks to one per 250 ms
     * of offset.
     */
    private long mLastSeekEventTime = 0;

    /**
     * Seeks backward by an offset that grows with how long the key has been held. Count 0 records
     * the start position, and later counts compute and apply the offset.
     */
    private void scanBackward(int repcnt, long delta) {
        ELog.i("repeatCount = " + repcnt + ", delta = " + delta);

        try {
            if (repcnt == 0) {
                mStartSeekPos = MusicServiceHelper.getPlaybackPosition();
                mLastSeekEventTime = 0;
            }
            else {
                long delay;
                // The offset is delta times 10 below 5000 ms and 50000 + (delta - 5000) * 40
                // above, meeting at 50000 at delta 5000. For example, delta 2000 gives 20000 and
                // delta 7000 gives 130000.
                if (delta < 5000) {
                    delay = delta * 10;
                }
                else {
                    delay = 50000 + (delta - 5000) * 40;
                }
                long newpos = mStartSeekPos - delay;
                // Past the start, the scan moves to the previous track and adds its duration. For
                // example, start 3000 with offset 5000 gives -2000; with a previous track of
                // 200000 this becomes 198000, and the start becomes 203000.
                if (newpos <= 0) {
                    // It is the first song only when repeat mode is 0 and the queue position is 0;
                    // then the position is clamped to 0 instead of wrapping.
                    boolean isFirstSong = (MusicServiceHelper.getRepeatMode() == 0)
                            && (MusicServiceHelper.getTrackPosition() == 0);

                    ELog.d("isFirstSong = " + isFirstSong);
                    if (isFirstSong == false) {
                        MusicServiceHelper.getService().immediatelyPrev();

                        long duration = MusicServiceHelper.getDuration();
                        mStartSeekPos += duration;
                        newpos += duration;
                    }
                    else {
                        newpos = 0;
                    }
                }
                // A seek is sent only when the offset has grown by more than 250 since the last
                // one. A negative repeat count always sends a seek.
                if (((delay - mLastSeekEventTime) > 250) || repcnt < 0) {
                    MusicServiceHelper.seek(newpos);
                    mLastSeekEventTime = delay;
                }
                // The UI is updated from the position the service reports, not from newpos.
                long playbackPosition = MusicServiceHelper.getPlaybackPosition();
                updateSeekBar(playbackPosition);
                updatePlaybackPosition(playbackPosition, false);
            }
        }
        catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Mirrors scanBackward with the same offset formula, but returns at once when no service is
     * bound and has no try block.
     */
    private void scanForward(int repcnt, long delta) {
        ELog.i("repeatCount = " + repcnt + ", delta = " + delta);

        IMediaPlaybackService service = MusicServiceHelper.getService();
        if (service == null)
            return;
        if (repcnt == 0) {
            mStartSeekPos = MusicServiceHelper.getPlaybackPosition();
            mLastSeekEventTime = 0;
        }
        else {
            long delay;
            if (delta < 5000) {
                delay = delta * 10;
            }
            else {
                delay = 50000 + (delta - 5000) * 40;
            }
            long newpos = mStartSeekPos + delay;
            // The duration is read before moving to the next track, so the finished track's length
            // is subtracted. For example, start 190000, offset 20000 and duration 200000 give
            // 10000 into the next track.
            long duration = MusicServiceHelper.getDuration();
            if (newpos >= duration) {

                // On the last song with repeat mode 0, nothing wraps and newpos may stay at or
                // past the duration.
                boolean isLastSong = (MusicServiceHelper.getRepeatMode() == 0)
                        && (MusicServiceHelper.getTrackPosition() == MusicServiceHelper
                                .getTrackListSize() - 1);

                ELog.d("isLastSong = " + isLastSong);
                if (isLastSong == false) {
                    MusicServiceHelper.immediatelyNext();

                    mStartSeekPos -= duration;
                    newpos -= duration;
                }
            }
            // Uses the same 250 throttle as scanBackward; a negative repeat count forces the seek.
            if (((delay - mLastSeekEventTime) > 250) || repcnt < 0) {
                MusicServiceHelper.seek(newpos);
                mLastSeekEventTime = delay;
            }
            long playbackPosition = MusicServiceHelper.getPlaybackPosition();
            updateSeekBar(playbackPosition);
            updatePlaybackPosition(playbackPosition, false);
        }
    }

}
