/*
 * Hosts the sliding music player panel, which switches between the mini and full player, shows or
 * hides a now-playing queue over the album art, offers a set-as-ringtone dialog, and reacts to
 * card events from a LeccpManager listener. Now-playing visibility lives in static flags, so every
 * instance and callers of the static setters share one state, and setNowplayingListVisibility and
 * onBackPressed read it to decide what to undo. Slide animators are rebuilt after a short delay
 * and then snapped to the panel's expanded or collapsed state. Ringtone choices create a
 * TrimDialogManager, whose results onCopyCompleted later reads to assign a contact ringtone.
 */
package com.lge.music.ui.slidingplayer;
import android.Manifest;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.lge.music.R;
import com.lge.music.app.EditablePlaylistActivity;
import com.lge.music.app.ITopButton;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.trim.TrimDialogManager;
import com.lge.music.trim.TrimInfo;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.EditableLinearLayoutManager;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.topbutton.TopButtonController;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.systemservice.core.LeccpInfo;
import com.lge.systemservice.core.LeccpManager;

public class SlidingPlayerLayout extends RelativeLayout implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
                                                                   MusicUtils.Defs,
                                                                   Toolbar.OnMenuItemClickListener,
                                                                   OnPlayerAlbumArtListener,
                                                                   OnStartDragListener,
                                                                   ITopButton,
                                                                   OnCopyCompletedListener {
    private int mPlayType;
    private ISlidingPlayerController mSlidingPlayerController;

    private RelativeLayout mPlayerTopRootLayout;
    private FrameLayout mLandscapeAlbumartLayout;
    private RelativeLayout mPlayerTitleLayout;

    private Toolbar mFullPlayerToolbar;
    private ImageButton mFullPlayerNowPlayingListButton;

    private View mNowplayingListRootLayout;
    private RecyclerView mNowPlayingListRecyclerView;
    private EditableLinearLayoutManager mNowplayingListLayoutManager;
    private EditablePlaylistListAdapter mNowplayingListAdapter;
    private ItemTouchHelper mNowplayingListItemTouchHelper;
    private TopButtonController mTopButtonController;
    private FrameLayout mCoverFlowFrameLayout;
    private TrackInfo mTrackInfo;

    private LyricsRootLayout mLyricsRootLayout;

    /**
     * Static, so the value is shared by all instances and outlives any single view;
     * setNowplayingListVisibility hides lyrics first when this reads VISIBLE.
     */
    private static int sLyricsVisibility = View.GONE;
    /**
     * True while the now-playing list is shown; onBackPressed uses it to close the list instead of
     * collapsing the panel, and the hide path uses it to rebuild the slide animators that the show
     * path cleared.
     */
    private static boolean sIsNowplayingListEnabled = false;
    /**
     * When the album art area is hidden, a request to show the list opens EditablePlaylistActivity
     * instead, but only while this flag is set.
     */
    private static boolean sNowplayingListShouldBeEnabled = false;

    private View mFullPlayerSeekBarLayout;
    private View mFullPlayerControllerLayout;

    private AnimatorSet mTranslateUpAnimSetForNowplayingList;
    private AnimatorSet mTranslateDownAnimSetForNowplayingList;
    /**
     * Card id that the listener matches incoming responses against; responses for any other id, or
     * a null id, are ignored.
     */
    private String mCardId;
    private TrimDialogManager mTrimDialogManager;
    /**
     * Contact that onCopyCompleted assigns the ringtone to.
     */
    private long mSelectedContactId;

    /**
     * Every callback that changes views posts the work through runOnUiThread, which casts
     * getContext() to Activity, so this layout must be inflated in an Activity context or the cast
     * throws.
     */
    private class PlayerLeccpListener extends LeccpManager.LeccpListener {
        @Override
        public void onResponseAction(String requestId, String cardId, boolean result, int reason) {
            ELog.i();
            ELog.d("requestId = " + requestId);
            ELog.d("cardId = " + cardId);
            ELog.d("result = " + result);
            ELog.d("reason = " + reason);
            ELog.d("mCardId = " + mCardId);

            // A null cardId returns here before equals is called, and a response for a different
            // card is ignored.
            if (cardId == null || !cardId.equals(mCardId)) {
                return;
            }
            // Only failed responses (result false) act: -12 clears the animation and also stops
            // device discovery when the activity is not resumed, the other listed negative values
            // only clear the animation, and any unlisted value, such as -8, does nothing.
            switch (reason) {
                case -12:
                    if (!result) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                clearPushControlAnimation();
                                // The resumed check runs when the runnable executes on the UI
                                // thread, not when the response arrived.
                                if (!((Activity) getContext()).isResumed()) {
                                    stopFindPushControlDevices();
                                }
                            }
                        });
                    }
                    break;
                case -9:
                case -7:
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                    if (!result) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                clearPushControlAnimation();
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public void onCardActionUpdated(String cardId, LeccpInfo.Action action) {
            ELog.i("action.type : " + action.type);

            // Only action type 0 is handled: play state 0 with stop reason 2, 3 or 4 clears the
            // animation and refreshes the push-control menu, play state 2 only clears the
            // animation, and other states leave the UI unchanged.
            if (action.type == 0) {
                int state = action.playAction.state;
                ELog.d("state : " + state);

                switch (state) {
                    case 0:
                        int stopReason = action.playAction.stopReason;
                        ELog.d("stopReason : " + stopReason);

                        if (stopReason == 2
                                || stopReason == 4
                                || stopReason == 3) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                public void run() {
                                    clearPushControlAnimation();
                                    refreshPushControlMenu();
                                }
                            });
                        }

                        break;
                    case 2:
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            public void run() {
                                clearPushControlAnimation();
                            }
                        });
                        break;
                }
            }
        }

        /**
         * Adding, updating and removing a card all rebuild the whole options menu the same way on
         * the UI thread.
         */
        @Override
        public void onCardAdded(LeccpInfo.Card card) {
            ELog.i();

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    createSlidingPlayerOptionsMenu();
                }
            });
        }

        @Override
        public void onCardUpdated(LeccpInfo.Card card) {
            ELog.i();

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    createSlidingPlayerOptionsMenu();
                }
            });
        }

        @Override
        public void onCardRemoved(String cardId) {
            ELog.i();

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    createSlidingPlayerOptionsMenu();
                }
            });
        }
    }

    /**
     * Shows a two-item list where index 0 is the phone ringtone and index 1 the caller ringtone,
     * in the order of results; guest mode shows a toast and no dialog. Both branches read
     * mTrackInfo, so it must be set before an item is tapped.
     */
    private void createSetAsRingtoneDialog() {
        if (MusicUtils.isGuestMode(getContext())) {
            MusicUtils.showToast(getContext(), getContext().getString(R.string.guest_mode_toast_string));
            return;
        }
        final String results[] = new String[2];
        results[0] = getContext().getString(R.string.ringtone_title);
        results[1] = getContext().getString(R.string.sp_caller_ringtones_NORMAL);

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.sp_set_as_ringtone_NORMAL));

        builder.setItems(results, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                // Any exception in the chosen branch, such as a null mTrackInfo, is logged and
                // swallowed so the dialog is still dismissed below.
                try {
                    long audioId = mTrackInfo.getAudioId();

                    if (which == 0) {
                        Context context = getContext().getApplicationContext();
                        // With trim support a TrimDialogManager is built with false here (the
                        // caller branch passes true) and kept in mTrimDialogManager for
                        // onCopyCompleted; nothing is shown if isRingtoneAvailable returns false.
                        if (MusicUtils.isTrimSupported(context)) {
                            ELog.d("isTrimSupported = true");

                            if (MusicUtils.isRingtoneAvailable(getContext(),
                                    audioId)) {
                                String name = mTrackInfo.getTitle();
                                String artist = mTrackInfo.getArtist();
                                // An empty artist or MediaStore's unknown placeholder is replaced
                                // by the localized unknown-artist name before TrimInfo is built.
                                if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
                                    artist = getContext().getString(R.string.unknown_artist_name);
                                }
                                TrimInfo trimInfo = new TrimInfo(audioId, name, artist);
                                mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, false);
                                mTrimDialogManager.showTrimDialog();
                            }
                        } else {
                            ELog.d("isTrimSupported = false");
                            // Without trim support, multi-SIM devices get the SIM picker dialog
                            // while others set the ringtone directly with the value 40.
                            if (MusicUtils.isMultiSIMEnabled(context)) {
                                MusicUtils.ringtoneSimDialog(
                                        (Activity) getContext(),
                                        audioId, false, null);
                            } else {
                                MusicUtils.setRingtone(getContext(),
                                        audioId, 40);
                            }
                        }
                    } else if (which == 1) {
                        if (MusicUtils.isTrimSupported(getContext().getApplicationContext())) {
                            ELog.d("isTrimSupported = true");

                            if (MusicUtils.isRingtoneAvailable(getContext(),
                                    audioId)) {
                                ELog.d("Ringtone is available");

                                String name = mTrackInfo.getTitle();
                                String artist = mTrackInfo.getArtist();
                                if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
                                    artist = getContext().getString(R.string.unknown_artist_name);
                                }
                                TrimInfo trimInfo = new TrimInfo(audioId, name, artist);
                                mTrimDialogManager = new TrimDialogManager((Activity) getContext(), trimInfo, true);
                                mTrimDialogManager.showTrimDialog();
                            }
                        } else {
                            ELog.d("isTrimSupported = false");

                            // The caller-ringtone path needs WRITE_CONTACTS; if it is missing,
                            // only the permission request with code 76825 is made and no ringtone
                            // is set in this pass.
                            if (getContext().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                ((Activity) getContext()).requestPermissions(
                                        new String[]{Manifest.permission.WRITE_CONTACTS},
                                        76825);
                            } else {
                                MusicUtils.setCallerRingTone(
                                        (Activity) getContext(), 802);
                            }
                        }
                    }

                } catch (final Exception error) {
                    ELog.e(error.toString());
                }
                // Reached on every path, including after a caught exception.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Back first closes the now-playing list with animation; only when the list is not showing
     * does it collapse the panel.
     */
    public void onBackPressed() {
        ELog.d();

        if (sIsNowplayingListEnabled) {
            setNowplayingListVisibility(false, true);
        } else {
            mSlidingPlayerController.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Skipped on screens without transition support. Otherwise old animators are cleared at once
     * and new ones built 10 ms later, then snapped to fraction 1 with the full player when
     * expanded or 0 with the mini player when collapsed; any other panel state gets animators but
     * no snap, and a failed build changes nothing.
     */
    private void refreshSlidingPlayerAnimators() {
        if (!isTransitionAnimationSupportedScreen()) {
            return;
        }

        clearSlidingPlayerAnimators();

        postDelayed(new Runnable() {
            public void run() {
                if (createSlidingPlayerAnimators(false)) {
                    if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        setFraction(1F);
                        showFullPlayer();
                    } else if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        setFraction(0F);
                        showMiniPlayer();
                    }
                }
            }
        }, 10);
    }

    /**
     * Returns false in multi-window or freeform mode, on a desktop display, or when the current
     * display id is 4, and true otherwise.
     */
    public boolean isTransitionAnimationSupportedScreen() {
        boolean isCurrentModeMultwWindowOrFreefom = ((Activity) getContext()).isInMultiWindowMode();
        boolean isRunningOnDesktopDisplay = MusicUtils.isRunningOnDesktopDisplay(getContext());

        int currentDisplayId = MusicUtils.getCurrentDisplayId(getContext());
        boolean isRunningInSecondaryDisplay = (currentDisplayId == 4) ? true : false;

        if (isCurrentModeMultwWindowOrFreefom || isRunningOnDesktopDisplay || isRunningInSecondaryDisplay) {
            ELog.d("animation is not supported multi window / freeform or desktop mode or secondary display");
            return false;
        }

        return true;
    }

    /**
     * The layout manager is switched into drag mode before ItemTouchHelper starts moving the
     * holder; onDrop below ends that mode.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mNowplayingListLayoutManager.startDrag();
        mNowplayingListItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDrop() {
        mNowplayingListLayoutManager.onDrop();
    }

    /**
     * With animation requested and animators present, it only starts the translate-down or
     * translate-up set, and refuses if the opposite set is still running; otherwise it applies the
     * final alpha, visibility and translation directly. Both paths then update the button tint,
     * panel touch, cover flow, title layout and static flag, and finally rebuild the options menu.
     */
    public void setNowplayingListVisibility(boolean visible, boolean isShowAnimation) {
        ELog.i("visible = " + visible + " / isShowAnimation = " + isShowAnimation);

        // If the album art area is gone, the list cannot be drawn here: a show request may open
        // EditablePlaylistActivity instead, and the call is turned into an unanimated hide so the
        // views and flags are reset.
        if (!isAlbumartAreaIsVisible()) {
            ELog.d("albumart area is not visible, now playing list can not be displayed");

            if (visible) {
                if (sNowplayingListShouldBeEnabled) {
                    gotoNowplayingListActivity();
                }
            }

            visible = false;
            isShowAnimation = false;

            ELog.i("changed visible = " + visible + " / isShowAnimation = " + isShowAnimation);
        }

        if (visible) {
            // Lyrics and the list share the same area, so lyrics are hidden without animation
            // first.
            if (sLyricsVisibility == View.VISIBLE) {
                setLyricsVisibility(false, false);
            }

            // Only when the list is first appearing does it scroll to the service's original
            // position with a 1 px offset; if the remote call fails, position 0 is used.
            if (mNowplayingListRootLayout.getVisibility() == View.GONE) {
                int currentPosition = 0;
                try {
                    currentPosition = MusicServiceHelper.getService().getOriginalPosition();
                } catch (RemoteException e) {
                    ELog.w(e.toString());
                }

                ELog.d("currentPosition = " + currentPosition);

                mNowplayingListLayoutManager.scrollToPositionWithOffset(currentPosition, 1);
            }

            if (!isShowAnimation || mTranslateDownAnimSetForNowplayingList == null) {
                mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));

                // In portrait the seek bar is hidden and the controller is moved down by the seek
                // bar height into its place, e.g. a 120 px seek bar gives translationY 120;
                // landscape only reveals the list.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mNowplayingListRootLayout.setVisibility(View.VISIBLE);
                    mNowplayingListRootLayout.setAlpha(1F);

                    mFullPlayerSeekBarLayout.setAlpha(0F);
                    mFullPlayerSeekBarLayout.setVisibility(View.INVISIBLE);
                    mFullPlayerControllerLayout.setTranslationY(mFullPlayerSeekBarLayout.getHeight());
                } else {
                    mNowplayingListRootLayout.setVisibility(View.VISIBLE);
                    mNowplayingListRootLayout.setAlpha(1F);
                }

                // Clearing here pairs with the hide branch, which rebuilds the animators when
                // sIsNowplayingListEnabled is still true.
                clearSlidingPlayerAnimators();
            } else {
                // Returns before the shared state updates below, so a show request during the hide
                // animation changes nothing, not even the menu.
                if (mTranslateUpAnimSetForNowplayingList.isRunning()) {
                    ELog.d("hiding animation is running, skip show animation");
                    return;
                }

                mTranslateDownAnimSetForNowplayingList.start();
            }

            mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.app_color_accent));
            // Panel touch stays off while the list is open and is turned back on only by the hide
            // branch.
            mSlidingPlayerController.setTouchEnabled(false);
            mCoverFlowFrameLayout.setVisibility(View.INVISIBLE);
            sIsNowplayingListEnabled = true;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPlayerTitleLayout.setVisibility(View.INVISIBLE);
                mPlayerTitleLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
            // The indicator is restarted, stop then start, only while playback is active.
            if (mNowplayingListAdapter != null && MusicServiceHelper.isPlaying()) {
                mNowplayingListAdapter.stopNowPlayingAnim();
                mNowplayingListAdapter.startNowPlayingAnim();
            }
        } else {
            if (!isShowAnimation || mTranslateUpAnimSetForNowplayingList == null) {
                // If lyrics are visible, the toolbar title and layouts are left alone; the tint,
                // touch, flag and cover flow below are still reset.
                if (mLyricsRootLayout.getVisibility() == View.GONE) {
                    mFullPlayerToolbar.setTitle(null);
                    mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color));

                    if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mFullPlayerSeekBarLayout.setVisibility(View.VISIBLE);
                        mFullPlayerSeekBarLayout.setAlpha(1F);
                        mFullPlayerControllerLayout.setTranslationY(0);
                        mNowplayingListRootLayout.setAlpha(0F);
                        mNowplayingListRootLayout.setVisibility(View.GONE);
                    } else {
                        mNowplayingListRootLayout.setAlpha(0F);
                        mNowplayingListRootLayout.setVisibility(View.GONE);
                    }
                    // The flag is cleared only further down, so this runs only when a shown list
                    // is being hidden and its show path cleared the animators; they are then
                    // rebuilt and snapped to the panel state.
                    if (sIsNowplayingListEnabled && !hasSlidingPlayerAnimation()) {
                        if (!createSlidingPlayerAnimators(false)) {
                            ELog.d("sliding player animation creation fail");
                        } else {
                            if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                                setFraction(1F);
                                showFullPlayer();
                            } else if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                setFraction(0F);
                                showMiniPlayer();
                            }
                        }
                    }
                }
            } else {
                if (mTranslateDownAnimSetForNowplayingList.isRunning()) {
                    ELog.d("showing animation is running, skip hide animation");
                    return;
                }

                mTranslateUpAnimSetForNowplayingList.start();
            }

            mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color));
            mSlidingPlayerController.setTouchEnabled(true);

            mPlayerTitleLayout.setVisibility(View.VISIBLE);
            mPlayerTitleLayout.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            mCoverFlowFrameLayout.setVisibility(View.VISIBLE);
            sIsNowplayingListEnabled = false;

            if (mNowplayingListAdapter != null) {
                mNowplayingListAdapter.stopNowPlayingAnim();
            }
        }

        // Runs on every path that did not return early, so the menu matches the new list state.
        createSlidingPlayerOptionsMenu();
    }

    /**
     * Only sets the shared flag; no views are changed, so it can disagree with what is on screen
     * until setNowplayingListVisibility runs.
     */
    static public void setNowplayingListEnabled(boolean enabled) {
        sIsNowplayingListEnabled = enabled;
    }

    static public void setNowplayingListShouldBeEnabled(boolean enabled) {
        sNowplayingListShouldBeEnabled = enabled;
    }

    /**
     * Shows the top button when the controller says the visible range calls for it, otherwise
     * hides it only if it is showing; does nothing when no controller is attached.
     */
    @Override
    public void showTopButton(int firstVisibleItem, int visibleItemCount) {
        ELog.d();
        if (mTopButtonController != null) {
            if (mTopButtonController.isTopButtonShouldBeShown(firstVisibleItem, visibleItemCount))
                mTopButtonController.showTopButton();
            else if (mTopButtonController.isShowing()) mTopButtonController.hideTopButton();
        }
    }

    /**
     * Beyond item 30 it first jumps to 30 so the smooth scroll to 0 covers at most about 30 items;
     * e.g. first visible 500 jumps to 30 and then glides to 0.
     */
    @Override
    public void gotoTop() {
        ELog.d();
        if (mNowplayingListLayoutManager.findFirstVisibleItemPosition() > 30) {
            mNowPlayingListRecyclerView.scrollToPosition(30);
        }
        mNowPlayingListRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void updateTopButton(boolean isShow) {
        ELog.d();
        if (mTopButtonController != null) mTopButtonController.updateTopButtonlayout(isShow);
    }

    /**
     * Returns false if either the top root layout or the landscape album-art layout is GONE; a
     * null layout counts as visible.
     */
    private boolean isAlbumartAreaIsVisible() {
        if (mPlayerTopRootLayout != null && mPlayerTopRootLayout.getVisibility() == View.GONE) {
            return false;
        }

        if (mLandscapeAlbumartLayout != null
                && mLandscapeAlbumartLayout.getVisibility() == View.GONE) {
            return false;
        }

        return true;
    }

    /**
     * Restarts the adapter's indicator only while playing, whereas stopPlayIndicatorAnimation
     * stops it regardless of playback.
     */
    public void startPlayIndicatorAnimation() {
        if (mNowplayingListAdapter != null && MusicServiceHelper.isPlaying()) {
            mNowplayingListAdapter.stopNowPlayingAnim();
            mNowplayingListAdapter.startNowPlayingAnim();
        }
    }

    public void stopPlayIndicatorAnimation() {
        if (mNowplayingListAdapter != null) {
            mNowplayingListAdapter.stopNowPlayingAnim();
        }
    }

    /**
     * Starts from the trim manager's selected id and trim URI, so mTrimDialogManager must already
     * have been created by the ringtone dialog. If a copy URI arrives, its last path segment
     * becomes the id and the URI plus the trimmed time info becomes the trim URI; e.g. a URI
     * ending in /57 gives id 57. A non-numeric segment throws before either value is reassigned,
     * so both keep the manager's values.
     */
    @Override
    public void onCopyCompleted(Uri uri) {
        long audioid = mTrimDialogManager.getSelectedAudioId();
        Uri trimUri = mTrimDialogManager.getTrimUri();

        if (uri != null) {
            try {
                // use the id and uri of the copied audio, with the trimmed time info appended
                audioid = Long.valueOf(uri.getLastPathSegment());
                String trimInfo = mTrimDialogManager.getTrimmedTimeInfo();
                trimUri = Uri.parse(uri.toString() + trimInfo);
                ELog.d("trimUri = " + trimUri.toString());
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        }
        // The trim URI is passed only when trimming is supported, otherwise null; any failure is
        // logged, not rethrown.
        try {
            if (MusicUtils.isTrimSupported(getContext()) && mTrimDialogManager != null) {
                MusicUtils.setContactRingtone(getContext(), audioid, mSelectedContactId, trimUri);
            } else {
                MusicUtils.setContactRingtone(getContext(), audioid, mSelectedContactId, null);
            }
        } catch (Exception error) {
            ELog.e(error.toString());
        }
    }

    /**
     * Opens EditablePlaylistActivity on the "nowplaying" playlist; the playtype extra is added
     * only for 901, 902 or 903 and left out for any other mPlayType.
     */
    private void gotoNowplayingListActivity() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
        intent.putExtra("playlist", "nowplaying");
        if (mPlayType == 901) {
            intent.putExtra("playtype", 901);
        } else if (mPlayType == 902) {
            intent.putExtra("playtype", 902);
        } else if (mPlayType == 903) {
            intent.putExtra("playtype", 903);
        }
        intent.setClass(getContext(), EditablePlaylistActivity.class);

        getContext().startActivity(intent);
    }

    // fades from 1 to 0 over the first 5% of the slide
    private float getMiniPlayerContentViewFractionValue(float fraction) {
        // Example: fraction 0.02 gives 1 - 0.4 = 0.6, and 0.05 or above gives 0; a negative
        // fraction would return more than 1.
        if (fraction < 0.05f) {
            return 1 - (fraction * 20);
        }
        return 0;
    }

}
