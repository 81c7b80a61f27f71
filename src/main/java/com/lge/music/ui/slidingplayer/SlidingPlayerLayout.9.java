/*
 * Routes the full player's toolbar and overflow menu choices to playlist, details, ringtone,
 * download, delete, search, settings, video-search and light-effect actions. onMenuItemClick
 * switches on the item id and, for most items, branches again on mPlayType, sending play types 902
 * and 903 to the CloudMusicUtils and CloudHub helpers and the rest to MusicUtils. The current
 * track comes from mTrackInfo, while the download and selection items read the current audio id
 * from MusicServiceHelper instead. connectQIYI builds an artist-and-title search query from the
 * same track and hands it to an external app by a view intent.
 */
package com.lge.music.ui.slidingplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.Toolbar;
import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.app.CreatePlaylist;
import com.lge.music.app.EditablePlaylistActivity;
import com.lge.music.app.HelpListActivity;
import com.lge.music.app.ITopButton;
import com.lge.music.app.PhonecertInitialActivity;
import com.lge.music.app.PlayEffect;
import com.lge.music.app.QueryBrowserActivity;
import com.lge.music.app.SettingListActivity;
import com.lge.music.app.VisualizerActivity;
import com.lge.music.app.multiselection.MultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMultiSelectionListWithSearchActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.cloudhub.CloudHubMultiSelectionListWithSearchActivity;
import com.lge.music.cloudhub.CloudHubQueryBrowserActivity;
import com.lge.music.config.MusicConfig;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.common.recyclerview.EditableLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.util.CursorUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.LDBUtils;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A RelativeLayout that also serves as the listener for playback service callbacks, toolbar menu
 * clicks, album-art events, drag starts, the top button and ringtone copy completion; every
 * handler in this class calls getContext() and casts it to Activity, so it must be inflated inside
 * an Activity.
 */
public class SlidingPlayerLayout extends RelativeLayout
        implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
                Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener,
                OnStartDragListener, ITopButton, OnCopyCompletedListener {
    /**
     * Track shown in the player; menu actions read its audio id, title and artist, so it must be
     * set before the menu can be used.
     */
    private TrackInfo mTrackInfo;
    /**
     * Source of the current playback, compared against 900, 901, 902 and 903 to pick which helper
     * handles each menu action; any other value falls through to the MusicUtils branches.
     */
    private int mPlayType;
    /**
     * Layout manager of the now-playing list, read only to pass the first fully visible row to the
     * playlist editor.
     */
    private EditableLinearLayoutManager mNowplayingListLayoutManager;
    /**
     * Full player toolbar whose popup menus are dismissed after the search item launches its
     * screen.
     */
    private Toolbar mFullPlayerToolbar;
    /**
     * Created lazily by the delete item for play type 903; the download item uses it directly
     * without creating it.
     */
    private CloudHubManager mCloudHubManager;

    /**
     * Handles toolbar and overflow menu selections of the full player.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Logs the raw item id, because the switch below uses only numeric ids.
        ELog.d(menuItem.getItemId() + "");
        // Every path through this switch ends by returning true, including the cases that break
        // and the default, so the click is always reported as handled.
        switch (menuItem.getItemId()) {
            case 1:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "AddToPlaylist");
                // Play type 903 passes the CloudHub account id to the playlist dialog, 902 passes
                // 0L, and every other type uses the local dialog.
                if (mPlayType == 903) {
                    CloudMusicUtils.showPlaylistDig(getContext(), CloudMusicUtils.accountId,
                            null);
                } else if (mPlayType == 902) {
                    CloudMusicUtils.showPlaylistDig(getContext(), 0L, null);
                } else {
                    // For play type 900 the song is first checked with checkValidSong; if it
                    // fails, no dialog is shown.
                    if (mPlayType == 900
                            && !MusicUtils.checkValidSong(getContext(),
                            mTrackInfo.getAudioId())) {
                        // Clears any submenu attached to the item, so no stale playlist choices
                        // remain visible when the song is not valid.
                        if (menuItem.getSubMenu() != null) {
                            menuItem.getSubMenu().clear();
                        }
                        return true;
                    }
                    showPlaylistDialog();
                }
                return true;

            case 15:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Details");
                // Captured once so all four detail branches show the same track even if the member
                // changes during the call.
                final long audioId = mTrackInfo.getAudioId();
                if (mPlayType == 901) {
                    MusicUtils.smartShareDisplayDetailInfo(getContext(), audioId, mPlayType);
                } else if (mPlayType == 902) {
                    CloudMusicUtils.displayDetailInfo(getContext(), audioId);
                } else if (mPlayType == 903) {
                    CloudMusicUtils.displayTrackDetailInfo(getContext(), audioId,
                            CloudMusicUtils.accountId);
                } else {
                    MusicUtils.displayDetailInfo(getContext(), audioId);
                }
                return true;

            case 2:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "SetAsRingtone");
                createSetAsRingtoneDialog();
                return true;

            case 87:
                // A result of -1 means there is no blocking message and the PlayEffect screen
                // opens; any other value is a string resource shown as a toast, and the screen is
                // not opened.
                int msgId = MusicUtils.getPlayEffectToastMsg(getContext());
                if (msgId != -1) {
                    MusicUtils.showToast(getContext(), getContext().getString(msgId));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PlayEffect.class);
                    getContext().startActivity(intent);
                }
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "PitchAndSpeed");
                return true;

            case 55:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Download");
                if (mPlayType == 903) {
                    // For 903 the download request carries one content uri built from the CloudHub
                    // account id and the audio id currently reported by the service, not the id
                    // held in mTrackInfo.
                    final ArrayList<android.net.Uri> removeUrlList = new ArrayList<>();
                    removeUrlList
                            .add(CloudHubMediaStore.Audio.getContentUri(CloudMusicUtils.accountId,
                                    MusicServiceHelper.getCurrentAudioId()));
                    mCloudHubManager.requestDownload(removeUrlList);
                } else {
                    // Other play types download a single-element id array, with 7 passed as the
                    // download type, but only when isAvailableDownload accepts the pull server id;
                    // otherwise a toast explains the download cannot run.
                    final long[] list = new long[1];
                    list[0] = mTrackInfo.getAudioId();

                    // The server id comes from getSmartSharePullServerId, which is evaluated for
                    // every play type that reaches this branch.
                    if (isAvailableDownload(getSmartSharePullServerId())) {
                        MusicUtils.downloadFiles(getContext(), list, 7);
                    } else {
                        MusicUtils.showToast(getContext(),
                                getContext().getString(R.string.cannot_download_files_using_wifi_direct));
                    }
                }
                return true;

            case 78:
                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "HiFiDAC");
                MusicUtils.startHifiDACSettings(getContext());
                return true;

            case 80:
                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "DTS");
                MusicUtils.startDTSSettingActivity(getContext());
                break;

            case 49:
                // This intent variable is declared inside the switch body, so its scope reaches
                // the later cases, which reuse it; each of them assigns a new Intent before use
                // because Java does not count it as assigned there.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(getContext(), CreatePlaylist.class);
                // Play types 902 and 903 both mark the new playlist with the extra cloud=1, and
                // only 903 also adds the account id; the screen is started for a result with
                // request code 803.
                if (mPlayType == 902 || mPlayType == 903) {
                    intent.putExtra("cloud", 1);
                    if (mPlayType == 903) {
                        intent.putExtra("accountId", CloudMusicUtils.accountId);
                    }
                }
                ((Activity) getContext()).startActivityForResult(intent, 803);
                break;

            case 48:
                // Opens the multi-selection screen on the now-playing list, using playlistId -1
                // and playlist "nowplaying", and the screen class and listType depend on
                // mPlayType.
                intent = new Intent();
                intent.putExtra("playlistId", -1);
                intent.putExtra("playlist", "nowplaying");
                if (mPlayType == 901) {
                    intent.setClass(getContext(), MultiSelectionListWithSearchActivity.class);
                    intent.putExtra("listType", 7);
                    // For play type 901 the server id looked up for the currently playing audio is
                    // sent along, and the list type becomes 7 instead of 1.
                    final long id = MusicServiceHelper.getCurrentAudioId();
                    final long deviceId = CursorUtils.getPlayServerIdForSmartShare(
                            getContext().getApplicationContext(), id);
                    ELog.d("deviceId = " + deviceId);
                    intent.putExtra("serverid", deviceId);
                } else if (mPlayType == 902) {
                    intent.setClass(getContext(), CloudMultiSelectionListWithSearchActivity.class);
                    intent.putExtra("listType", 1);
                } else if (mPlayType == 903) {
                    intent.setClass(getContext(),
                            CloudHubMultiSelectionListWithSearchActivity.class);
                    intent.putExtra("account_id", CloudMusicUtils.accountId);
                    intent.putExtra("listType", 1);
                } else {
                    intent.setClass(getContext(), MultiSelectionListWithSearchActivity.class);
                    intent.putExtra("listType", 1);
                }
                // Passes the item id (48) through, so the receiving screen knows which menu action
                // opened it.
                intent.putExtra("actionType", menuItem.getItemId());
                getContext().startActivity(intent);
                break;

            case 19:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Search");
                intent = new Intent();
                intent.setClass(getContext(), QueryBrowserActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set on the search intent, and the fade transition
                // replaces the default animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("search", true);
                ((Activity) getContext()).startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                // Closes any open overflow popup, so it is not still showing when the user returns
                // from search.
                mFullPlayerToolbar.dismissPopupMenus();
                return true;

            case 24:
                intent = new Intent(Intent.ACTION_EDIT);
                // An ACTION_EDIT intent with Uri.EMPTY and the track directory MIME type, sent
                // explicitly to EditablePlaylistActivity by the setClass call below.
                intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
                intent.putExtra("playlist", "nowplaying");
                // playtype is added only for 901, 902 and 903; for any other play type the extra
                // is absent and the editor falls back to its own default.
                if (mPlayType == 901) {
                    intent.putExtra("playtype", 901);
                } else if (mPlayType == 902) {
                    intent.putExtra("playtype", 902);
                } else if (mPlayType == 903) {
                    intent.putExtra("playtype", 903);
                }
                intent.putExtra("fromSlidingPlayer", true);
                // Lets the editor open at the same scroll position; RecyclerView returns
                // NO_POSITION (-1) when no row is fully visible, and that value is passed on
                // unchanged.
                int firstVisibleItemPos = mNowplayingListLayoutManager
                        .findFirstCompletelyVisibleItemPosition();
                intent.putExtra("firstVisibleItemPos", firstVisibleItemPos);
                intent.setClass(getContext(), EditablePlaylistActivity.class);
                getContext().startActivity(intent);
                ((Activity) (getContext())).overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);
                break;

            case 10:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Delete");
                Bundle bundle;
                // The CloudHub delete path builds the manager on first use with the current
                // account id and passes it, along with the track's content uri, to the cloud
                // delete popup.
                if (mPlayType == 903) {
                    if (mCloudHubManager == null) {
                        mCloudHubManager = CloudHubManager.getInstance(getContext(),
                                CloudMusicUtils.accountId);
                    }
                    final ArrayList<android.net.Uri> removeUrlList = new ArrayList<>();
                    final long audioId1 = mTrackInfo.getAudioId();
                    ELog.d("audioId = " + audioId1);
                    removeUrlList
                            .add(CloudHubMediaStore.Audio.getContentUri(CloudMusicUtils.accountId,
                                    audioId1));
                    bundle = new Bundle();
                    // In this branch the delete message is fetched without the title argument,
                    // unlike the local branch below, which formats the title into it.
                    final String deleteMsg = getContext().getString(R.string.sp_Delete_this_song_NORMAL);
                    bundle.putString("description", deleteMsg);
                    bundle.putBoolean("showtoast", true);
                    bundle.putLongArray("items", new long[]{audioId1});
                    final Intent dialogIntent = new Intent();
                    dialogIntent.putExtras(bundle);
                    CloudMusicUtils.createDeletePopup((Activity) getContext(), dialogIntent,
                            removeUrlList,
                            mCloudHubManager);
                } else {
                    final long[] list = new long[1];
                    list[0] = mTrackInfo.getAudioId();
                    // Local deletes stop silently when checkValidSong rejects the id, before any
                    // popup is built.
                    if (!MusicUtils.checkValidSong(getContext(), list[0])) {
                        return true;
                    }
                    bundle = new Bundle();
                    final String title = mTrackInfo.getTitle();
                    final String deleteMsg =
                            getContext().getString(R.string.sp_Delete_this_song_NORMAL, title);
                    bundle.putString("description", deleteMsg);
                    bundle.putLongArray("items", list);
                    bundle.putBoolean("showtoast", true);
                    intent = new Intent();
                    intent.putExtras(bundle);
                    MusicUtils.createDeletePopup((Activity) getContext(), intent,
                            R.string.delete_item);
                }
                return true;

            case 44:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "MusicVideo");
                // Before the video app opens, an accessibility announcement about a new window is
                // sent, but only when accessibility is enabled; any exception is logged and
                // swallowed so the video search still runs.
                try {
                    AccessibilityManager am =
                            (AccessibilityManager) getContext()
                                    .getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (am.isEnabled()) {
                        ELog.d("accessibility manager is enabled");
                        AccessibilityEvent event = AccessibilityEvent
                                .obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                        event.getText().add(((Activity) getContext())
                                .getString(R.string.talkback_open_in_new_window));
                        am.sendAccessibilityEvent(event);
                    }
                } catch (Exception ex) {
                    ELog.e(ex.toString());
                }

                // The country config picks which video search runs: connectQIYI for "CN",
                // connectYouTube for every other value.
                if ("CN".equals(MusicConfig.COUNTRY)) {
                    connectQIYI();
                } else {
                    connectYouTube();
                }
                break;

            case 45:
                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "PlayOnOtherDevice");
                // The action bar and overflow variants of play-on-other-device differ only in the
                // code passed to launchPlayContent, 100002 and 100003.
                launchPlayContent(100002);
                return true;

            case 77:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "PlayOnOtherDevice");
                launchPlayContent(100003);
                return true;

            case 62:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Help");

                intent = new Intent();
                intent.setClass(getContext(), HelpListActivity.class);
                getContext().startActivity(intent);
                return true;

            case 69:
                intent = new Intent();
                intent.setClass((Activity) getContext(), CloudHubQueryBrowserActivity.class);
                intent.putExtra("search", true);
                intent.putExtra("account_id", CloudMusicUtils.accountId);
                getContext().startActivity(intent);
                return true;

            case 16:
                LDBUtils.sendLog(getContext(), "Music_OverflowMenu", "Settings");

                intent = new Intent();
                intent.setClass(getContext(), SettingListActivity.class);
                getContext().startActivity(intent);
                return true;

            case 81:
            case 82:
                // msg holds any unavailability message from PhonecertHelper, and mode is the
                // phonecert mode about to be applied; both items share this inner switch, and each
                // of its breaks leads to the outer break.
                String msg = null;
                int mode = 0;
                switch (menuItem.getItemId()) {
                    case 81:
                        // Acts as a toggle: if the supported effect is already active (boombox
                        // show in mode 2 or beat light in mode 1), mode is set to 0 and nothing
                        // else runs.
                        if ((PhonecertHelper.isBoomBoxShowSupported(getContext())
                                && PhonecertHelper.getPhonecertMode() == 2)
                                || (PhonecertHelper.isBeatLightSupported(getContext())
                                && PhonecertHelper.getPhonecertMode() == 1)) {
                            mode = 0;
                            PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(),
                                    mode);
                            LDBUtils.sendLog(getContext(), "Music_ActionBarMenu",
                                    "BoomboxShow_Off");
                            break;
                        }
                        // The first availability check uses mode 2 when boombox show is supported
                        // and mode 1 otherwise; a non-null message is shown as a toast and ends
                        // the click.
                        if (PhonecertHelper.isBoomBoxShowSupported(getContext())) {
                            msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                    getContext().getApplicationContext(), 2);
                        } else {
                            msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                    getContext().getApplicationContext(), 1);
                        }
                        if (msg != null) {
                            MusicUtils.showToast(getContext(), msg);
                            return true;
                        }
                        // Without RECORD_AUDIO the permission is requested with code 76826 and the
                        // click ends without changing the mode.
                        if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ((Activity) getContext()).requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    76826);
                            return true;
                        }
                        // Beat-light support takes priority: mode becomes 1 if it is supported and
                        // 2 otherwise, so a device supporting both gets mode 1 here, even though
                        // the first check used mode 2.
                        mode = PhonecertHelper.isBeatLightSupported(getContext()
                                .getApplicationContext()) ? 1 : 2;
                        msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                getContext().getApplicationContext(), mode);
                        if (msg != null) {
                            MusicUtils.showToast(getContext(), msg);
                            return true;
                        }
                        final boolean isBoombox = PhonecertHelper
                                .isBoomBoxShowSupported(getContext().getApplicationContext());
                        boolean isDisplayPhonecertInitialGuide =
                                PreferenceUtils.loadDisplayPhonecertInitialGuide(
                                        getContext().getApplicationContext());
                        ELog.d("isDisplay = " + isDisplayPhonecertInitialGuide);
                        // When the initial guide preference is still set and the mode would be
                        // boombox or 1, the guide activity opens instead, and the mode is left
                        // unchanged.
                        if (isDisplayPhonecertInitialGuide && (isBoombox != false || mode == 1)) {
                            Intent i = new Intent(getContext(), PhonecertInitialActivity.class);
                            getContext().startActivity(i);
                            return true;
                        }
                        // A false return from setPhonecertMode is only logged, and the visualizer
                        // is not launched.
                        boolean ret = PhonecertHelper.setPhonecertMode(
                                getContext().getApplicationContext(), mode);
                        if (ret == false) {
                            ELog.d("fail setPhonecertMode");
                            return true;
                        }
                        // The visualizer opens, with noTransition and a fade, only for boombox
                        // devices whose visualizer preference is on and when PhonecertHelper
                        // allows it to start.
                        if (isBoombox && PreferenceUtils.loadPhonecertVisualizer(
                                getContext().getApplicationContext()) && PhonecertHelper
                                .canBeStartedVisualizerActivity(getContext()
                                        .getApplicationContext())) {
                            Intent i = new Intent(getContext(), VisualizerActivity.class);
                            i.putExtra("noTransition", true);
                            getContext().startActivity(i);
                            ((Activity) getContext()).overridePendingTransition(R.anim.fade_in,
                                    R.anim.fade_out);
                        }
                        LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "BoomboxShow_On");
                        break;
                    case 82:
                        // The flash item checks availability for mode 1 and needs RECORD_AUDIO,
                        // requested with the separate code 76827.
                        msg = PhonecertHelper.checkAndReturnMessageIfUnAvailable(
                                getContext().getApplicationContext(), 1);
                        if (msg != null) {
                            MusicUtils.showToast(getContext(), msg);
                            return true;
                        }
                        if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED) {
                            ((Activity) getContext()).requestPermissions(
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    76827);
                            return true;
                        }
                        // Rotates by current mode: from 0 it turns flash on and moves to 1; in 2
                        // it only flips the flash flag and notifies the service; from 1 it turns
                        // flash off and returns to 0. For example, two taps starting at 0 give 1
                        // and then 0.
                        if (PhonecertHelper.getPhonecertMode() == 0) {
                            PhonecertHelper.setUseFlashEffect(
                                    getContext().getApplicationContext(), true);
                            PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(),
                                    1);
                            LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "FlashLight_On");
                        } else if (PhonecertHelper.getPhonecertMode() == 2) {
                            if (PhonecertHelper.isUseFlashEffect()) {
                                PhonecertHelper.setUseFlashEffect(
                                        getContext().getApplicationContext(), false);
                                MusicServiceHelper.notifyPhonecertSettingChanged(0, false);
                                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu",
                                        "FlashLight_Off");
                            } else {
                                PhonecertHelper.setUseFlashEffect(
                                        getContext().getApplicationContext(), true);
                                MusicServiceHelper.notifyPhonecertSettingChanged(0, true);
                                LDBUtils.sendLog(getContext(), "Music_ActionBarMenu",
                                        "FlashLight_On");
                            }
                        } else if (PhonecertHelper.getPhonecertMode() == 1) {
                            PhonecertHelper.setUseFlashEffect(getContext().getApplicationContext(),
                                    false);
                            PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(),
                                    0);
                            LDBUtils.sendLog(getContext(), "Music_ActionBarMenu", "FlashLight_Off");
                        }
                        break;
                }
                break;
            default:
                break;
        }
        // Reached after any case that breaks, including unknown ids, so those are also consumed.
        return true;
    }

    /**
     * Searches the external video app for the current track, doing nothing when the title is empty
     * or "<unknown>".
     */
    private void connectQIYI() {
        ELog.d();

        try {
            // Artist and title are read from mTrackInfo, not from the playback service.
            final String searchStringArtist = mTrackInfo.getArtist();
            String searchStringTitle = mTrackInfo.getTitle();
            String searchString;
            if (TextUtils.isEmpty(searchStringTitle)
                    || "<unknown>".equals(searchStringTitle)) {
                ELog.w("title = " + searchStringTitle);
                return;
            }

            // An "<unknown>" artist is left out of the query; otherwise the query is artist, a
            // space, then title, so artist "A" and title "B" give "A B".
            if ("<unknown>".equals(searchStringArtist)) {
                searchString = searchStringTitle;
            } else {
                searchString = searchStringArtist + " " + searchStringTitle;
            }
            ELog.d("searchString:" + searchString);

            // The three package checks are only logged here; only isInstalled decides which branch
            // runs.
            final boolean isInstalled = appInstalledOrNot(getContext(), "com.qiyi.video");
            final boolean isSystemApp = isSystemApp("com.qiyi.video");
            final boolean isPackageDisabled = MusicUtils
                    .isPackageDisabled(getContext(), "com.qiyi.video");
            ELog.d("isInstalled = " + String.valueOf(isInstalled));
            ELog.d("isSystemApp = " + String.valueOf(isSystemApp));
            ELog.d("isPackageDisabled = " + String.valueOf(isPackageDisabled));

            if (isInstalled) {
                // A disabled system copy of the app triggers the enable popup, but the search
                // intent below is still started right after it.
                if (isSystemApp && isPackageDisabled) {
                    MusicUtils.createAppEnablePopup(getContext(), "com.qiyi.video");
                }
                ELog.i("QIYI apk already installed in phone");
                String result = null;
                try {
                    // URLEncoder with UTF-8 turns spaces into '+', so "A B" becomes the parameter
                    // "A+B".
                    result = URLEncoder.encode(searchString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    ELog.i("Exception: " + e.getMessage());
                }
                final String urlString =
                        "iqiyi://com.qiyi.video/homepage?from=other&command=search&param=" + result;
                /**** Intent to open QIYI app ****/
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                // NEW_TASK and CLEAR_TOP are set on the view intent before it starts the external
                // app.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(i);
            } else {
                // When the app is missing, only a restricted profile gets a toast; otherwise the
                // absence is just logged and the user sees nothing.
                if (MusicUtils.isRestrictedProfile(getContext())) {
                    Toast.makeText(getContext(),
                            R.string.restricted_profile_menuOption_notAvailable,
                            Toast.LENGTH_SHORT).show();
                } else {
                    ELog.i("QIYI is not installed");
                }
            }
        } catch (Exception e) {
            // Any failure in building or starting the intent, for example no activity handling the
            // uri, is logged here rather than thrown to the menu handler.
            ELog.e(e.toString());
        }
    }

}
