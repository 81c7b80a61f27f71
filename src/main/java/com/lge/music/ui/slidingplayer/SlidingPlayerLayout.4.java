/*
 * Keeps the sliding player's mini player, full player, cover flow and lyrics panel in step with
 * the playback service. Service callbacks (onQueueChanged, onError) reload the track list from
 * MusicServiceHelper, push it into the cover-flow adapter and TrackPositionManager, and refresh
 * the shown track. User flicks go the other way: the position moves locally first, then the
 * service is told next or prev. Seek-bar refresh runs through a handler and a lazily created
 * PeriodicUpdater, which the start, stop and terminate methods create and tear down. A static
 * lyrics-visibility value drives toolbar titles, icon tints and which layouts show, and play state
 * drives the pause buttons and a cover-flow scale animation.
 */
package com.lge.music.ui.slidingplayer;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.app.PeriodicUpdater;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.smartshare.SmartShareUtils;
import com.lge.music.ui.adapter.CoverFlowAdapter;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.fastscroll.RecyclerFastScroller;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.MediaPlaybackSeekbar;
import com.lge.music.ui.player.MusicTextSwitcher;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.ThemeUtils;
import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.LeccpManager;
import java.util.ArrayList;
import java.util.List;

public class SlidingPlayerLayout extends RelativeLayout implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs, Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener, OnStartDragListener, ITopButton, OnCopyCompletedListener {

    /**
     * Drawable state sets for the full-player pause button. A negative attribute means that state
     * must be absent, so STATE_PLAY sets state_play and clears state_pause, and STATE_PAUSE does
     * the reverse. updatePauseButton applies STATE_PAUSE while playing.
     */
    private static final int[] STATE_PLAY = new int[] { R.attr.state_play, -R.attr.state_pause };
    private static final int[] STATE_PAUSE = new int[] { -R.attr.state_play, R.attr.state_pause };

    /**
     * Static, so it is shared by every instance and outlives a single view. It is written only by
     * setLyricsVisibility, and onFlicking reads it to decide whether to reload lyrics and put the
     * title in the toolbar.
     */
    private static int sLyricsVisibility = View.GONE;

    /**
     * Starts as an empty list, so the isEmpty check in onFlicking works before any queue callback
     * arrives. onQueueChanged and onError replace it as a whole.
     */
    private List<TrackInfo> mTrackList = new ArrayList<>();

    private RelativeLayout mPlayerTitleLayout;

    private RecyclerView mAlbumArtRecyclerView;
    private FrameLayout mCoverFlowFrameLayout;
    private RecyclerFastScroller mFastScroller;
    private ImageView mFullPlayerAlbumDummy;
    private MusicTextSwitcher mFullPlayerArtistTextSwitcher;
    private View mFullPlayerBottomLayout;
    private View mFullPlayerControllerLayout;
    private ImageButton mFullPlayerPauseButton;
    private View mFullPlayerSeekBarLayout;
    private MusicTextSwitcher mFullPlayerTitleTextSwitcher;
    private Toolbar mFullPlayerToolbar;
    private LyricsRootLayout mLyricsRootLayout;
    private ImageView mMiniPlayerAlbum;
    private TextView mMiniPlayerArtist;
    private ImageButton mMiniPlayerPauseButton;
    private TextView mMiniPlayerTitle;
    private EditablePlaylistListAdapter mNowplayingListAdapter;
    private View mNowplayingListRootLayout;
    private TextView mPlaybackPositionTextView;
    private ISlidingPlayerController mSlidingPlayerController;
    private AnimatorSet mTranslateDownAnimSetForLyrics;
    private AnimatorSet mTranslateUpAnimSetForLyrics;

    private MediaPlaybackSeekbar mPlaybackSeekBar;
    /**
     * Handler that the seek-bar methods post to and clear, using the message codes 1 and 1000.
     */
    private PlaybackSeekBarUpdater mPlaybackSeekBarUpdater = new PlaybackSeekBarUpdater();
    /**
     * Created only by startSeekBarUpdate while playing, and set back to null by stopSeekBarUpdate
     * and terminateSeekBarUpdate. A non-null value therefore means a periodic timer is live.
     */
    private PeriodicUpdater mPeriodicUpdater;

    private CoverFlowAdapter mCoverFlowAdapter;
    /**
     * Holds the index the cover flow shows. It is set from the service's position and size, and
     * onFlicking moves it before the service is told.
     */
    private TrackPositionManager mTrackPositionManager;

    private TrackInfo mTrackInfo;

    /**
     * Reloaded from the service on every queue change and compared with 901 and 900 in
     * onQueueChanged.
     */
    private int mPlayType;

    /**
     * Non-null only between startFindPushControlDevices and stopFindPushControlDevices, so it also
     * serves as the already-registered flag.
     */
    private LeccpManager mLeccpManager = null;
    private SmartShareUtils.ISmartShareProviderIF mISmartShareProviderIF = new IPlayerSmartShareProviderIF();

    /**
     * Static flag read when lyrics are hidden, or on a flick, to choose between the now-playing
     * title and an empty toolbar title.
     */
    private static boolean sIsNowplayingListEnabled = false;

    @Override
    public void onQueueChanged() {
        // When the service returns null the method returns at once, so adapters, position and
        // mTrackInfo keep their previous values.
        mTrackList = MusicServiceHelper.getTrackList();

        if (mTrackList == null) {
            ELog.w("mTrackList is null.");
            return;
        }

        mPlayType = MusicServiceHelper.getPlayType();
        ELog.i("mPlayType = " + mPlayType);

        // The SmartShare listener is registered only for play type 901 and unregistered for every
        // other type, so each queue change re-evaluates it.
        if (mPlayType == 901) {
            SmartShareUtils.registerListener(mISmartShareProviderIF);
        } else {
            SmartShareUtils.unregisterListener(mISmartShareProviderIF);
        }

        // The adapter and the position manager are both refreshed before indexing. For example,
        // service position 3 with size 10 sets the manager to 3 of 10 and mTrackInfo to element 3
        // of the new list.
        mCoverFlowAdapter.changeDataSet(mTrackList);
        int position = MusicServiceHelper.getTrackPosition();
        int size = MusicServiceHelper.getTrackListSize();
        mTrackPositionManager.changeDataSet(position, size);

        mTrackInfo = mTrackList.get(position);

        // For every play type except 900, default artwork is put into the mini player, the dummy
        // and the full-player cover before updateTrackInfo runs.
        if (mPlayType != 900) {
            Bitmap bitmap = AlbumartUtils.getDefaultArtwork(getContext());
            mMiniPlayerAlbum.setImageBitmap(bitmap);
            mFullPlayerAlbumDummy.setImageBitmap(bitmap);
            setFullPlayerCurrentAlbum(bitmap);
        }

        // The now-playing adapter is optional and gets getOriginalTrackList rather than
        // mTrackList.
        if (mNowplayingListAdapter != null) {
            mNowplayingListAdapter.setTrackList(MusicServiceHelper.getOriginalTrackList());
            mNowplayingListAdapter.notifyDataSetChanged();
        }

        // Track info and the seek-bar chain are refreshed only while the hosting Activity is
        // resumed. The cast requires the view's context to be an Activity.
        if (((Activity) getContext()).isResumed()) {
            // get new album art information and track information, then
            // indicated to user.
            updateTrackInfo(false);

            // start seek bar update
            startSeekBarUpdate();
        }

        // reset animation flag to re-animate if fast scroller also visible.
        mFastScroller.setShouldUpdateVisibility(true);
    }

    /*
     * get the callback when an error occurred
     */
    @Override
    public void onError(int errorMessage) {

        ELog.i("errorMessage = " + errorMessage);

        // Unlike onQueueChanged, this also stops on an empty list, and it leaves mTrackInfo, the
        // play type and the seek bar untouched. It only resyncs the cover flow and position and
        // then refreshes the track text.
        mTrackList = MusicServiceHelper.getTrackList();

        if (mTrackList == null) {
            ELog.w("mTrackList is null.");
            return;
        }

        if (mTrackList.isEmpty()) {
            ELog.w("mTrackList is empty.");
            return;
        }

        int position = MusicServiceHelper.getTrackPosition();
        int size = MusicServiceHelper.getTrackListSize();

        ELog.d("trackPosition = " + position);
        ELog.d("trackListSize = " + size);

        mCoverFlowAdapter.changeDataSet(mTrackList);
        mTrackPositionManager.changeDataSet(position, size);

        // get new album art information and track information, then indicated
        // to user.
        updateTrackInfo(false);
    }

    /** Start seek bar updating */
    public void startSeekBarUpdate() {
        ELog.i();
        // While playing, any pending code-1 message is dropped before a new one is sent, so only
        // one update chain runs. The PeriodicUpdater is built once, with an interval argument of
        // 1000 / 10 = 100. When not playing, nothing is scheduled and the current position is
        // painted once.
        if (MusicServiceHelper.isPlaying()) {
            mPlaybackSeekBarUpdater.removeMessages(1); // normally removed --
                                                       // double safe
            mPlaybackSeekBarUpdater.sendEmptyMessage(1);
            if (mPeriodicUpdater == null) {
                mPeriodicUpdater = new PeriodicUpdater(mPlaybackSeekBarUpdater, 1000 / 10);
            }
        } else {
            long position = MusicServiceHelper.getPlaybackPosition();
            updatePlaybackPosition(position, false);
            updateSeekBar(position);
        }
    }

    /** Stop seek bar updating */
    public void stopSeekBarUpdate() {
        ELog.i();
        // The code-1 message is removed only when playback has stopped. Code 1000 is always
        // removed, and the timer is cancelled and nulled so the next start builds a new one.
        if (!MusicServiceHelper.isPlaying()) { // normally removed -- double safe
            mPlaybackSeekBarUpdater.removeMessages(1);
        }
        mPlaybackSeekBarUpdater.removeMessages(1000);
        if (mPeriodicUpdater != null) {
            mPeriodicUpdater.cancelPeriodicTimer();
            mPeriodicUpdater = null;
        }
    }

    public void terminateSeekBarUpdate() {
        ELog.i();
        // Clears every message and callback on the handler whatever the play state, which goes
        // further than stopSeekBarUpdate. Then it drops the timer the same way.
        mPlaybackSeekBarUpdater.removeCallbacksAndMessages(null);
        if (mPeriodicUpdater != null) {
            mPeriodicUpdater.cancelPeriodicTimer();
            mPeriodicUpdater = null;
        }
    }

    public void startFindPushControlDevices() {
        // Discovery needs both MusicUtils push-control support and the device's leccp system
        // feature. If either is missing the method returns without creating a manager.
        if (MusicUtils.isSupportPushControl(getContext()) == false) {
            return;
        }

        boolean hasLeccpFeature = getContext().getPackageManager().
                hasSystemFeature("com.lge.software.leccp");

        if (hasLeccpFeature == false) {
            ELog.w("Initailize, LeccpManager Unspported");
            return;
        }

        // The null check keeps registration and discovery from running twice. The manager comes
        // from the "leccp" LG system service, is registered with mLeccpListener, and then starts
        // active Wi-Fi discovery with the values 8 and 10.
        if (mLeccpManager == null) {
            ELog.d("mLeccpManager is register.");
            mLeccpManager = (LeccpManager) new LGContext(getContext().getApplicationContext()).getLGSystemService("leccp");
            mLeccpManager.register(mLeccpListener);
            mLeccpManager.startActiveWifiDiscovery(new int[] { 8, 10 });
        }
    }

    public void stopFindPushControlDevices() {
        // Stops discovery and unregisters, then nulls the manager so a later start can register
        // again. Calling this when nothing was started does nothing.
        if (mLeccpListener != null && mLeccpManager != null) {
            ELog.d("mLeccpManager is unregister.");
            mLeccpManager.stopActiveWifiDiscovery();
            mLeccpManager.unregister(mLeccpListener);
            mLeccpManager = null;
        }
    }

    /**
     * A field initializer, so the listener exists from construction, before either discovery
     * method can run.
     */
    private LeccpManager.LeccpListener mLeccpListener = new PlayerLeccpListener();

    @Override
    public void setLyricsVisibility(boolean visible, boolean isShowAnimation) {

        ELog.i("visible = " + visible + " / isShowAnimation = " + isShowAnimation);

        // The static value is set first and put back if the opposite animation is still running. A
        // show request that arrives during a hide animation is therefore dropped, and the state
        // stays GONE.
        if (visible) {
            sLyricsVisibility = View.VISIBLE;

            if (isShowAnimation && mTranslateUpAnimSetForLyrics != null && mTranslateUpAnimSetForLyrics.isRunning()) {
                sLyricsVisibility = View.GONE;
                ELog.d("hiding animation is running. skip show animation");
                return;
            }

            // In portrait only, the menu is rebuilt, the title layout is hidden and the toolbar
            // takes the current title and artist. mutate() gives the overflow icon its own state,
            // so the white tint does not spread to other users of the same drawable.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                createSlidingPlayerOptionsMenu();

                mPlayerTitleLayout.setVisibility(View.INVISIBLE);

                // add subTitle text which is displayed in PlayerTitleLayout
                mFullPlayerToolbar.setTitle(mFullPlayerTitleTextSwitcher.getText());
                mFullPlayerToolbar.setSubtitle(mFullPlayerArtistTextSwitcher.getText());

                // change options menu icon color
                final Drawable overflowDrawable = mFullPlayerToolbar.getOverflowIcon();
                if (overflowDrawable != null) {
                    final Drawable wrapDrawable = overflowDrawable.mutate();
                    wrapDrawable.setColorFilter(getResources().getColor(R.color.white),
                            PorterDuff.Mode.SRC_ATOP);
                    mFullPlayerToolbar.setOverflowIcon(wrapDrawable);
                }
            }

            // With animation, the down set reveals the lyrics. Without it, in portrait, the bottom
            // layout is hidden and the seek bar and controller are pushed down by the bottom
            // layout's height (a height of 300 px gives translationY 300).
            // refreshSlidingPlayerAnimators is then called with those positions in place.
            if (isShowAnimation && mTranslateDownAnimSetForLyrics != null) {
                mTranslateDownAnimSetForLyrics.start(); // animation showing lyrics
            } else {
                if (getContext().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    mFullPlayerBottomLayout.setAlpha(0f);
                    mFullPlayerBottomLayout.setVisibility(View.INVISIBLE);
                    mFullPlayerSeekBarLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    mFullPlayerControllerLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    refreshSlidingPlayerAnimators();
                }

                mLyricsRootLayout.setVisibility(VISIBLE);
                mLyricsRootLayout.setAlpha(1f);
            }

            // change toolbar navigation(left top) icon color
            Drawable navDrawable = getResources().getDrawable(R.drawable.ic_t_arrow_down);
            if (navDrawable != null) {
                navDrawable.mutate().setColorFilter(getResources().getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
                mFullPlayerToolbar.setNavigationIcon(navDrawable);
            }

            // The cover flow is hidden behind the lyrics, and the choice is also saved through
            // MusicUtils.setLyricsVisibility.
            mCoverFlowFrameLayout.setVisibility(View.INVISIBLE);

            MusicUtils.setLyricsVisibility(getContext(), View.VISIBLE);
        } else {
            sLyricsVisibility = View.GONE;

            // Mirrors the show branch: a hide request during a running show animation is dropped,
            // and the state reverts to VISIBLE.
            if (isShowAnimation && mTranslateDownAnimSetForLyrics != null &&
                    mTranslateDownAnimSetForLyrics.isRunning()) {
                sLyricsVisibility = View.VISIBLE;
                ELog.d("showing animation is running. skip hide animation");
                return;
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                createSlidingPlayerOptionsMenu();

                mPlayerTitleLayout.setVisibility(View.VISIBLE);

                // Title handling matches onFlicking's lyrics-off branch: either the now-playing
                // title in its own colour or no title, and the subtitle is always cleared.
                if (sIsNowplayingListEnabled) {
                    mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                    mFullPlayerToolbar.setTitleTextColor(
                            getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
                } else {
                    mFullPlayerToolbar.setTitle(null);
                }
                mFullPlayerToolbar.setSubtitle(null);

                // change options menu icon color
                final Drawable overflowDrawable = mFullPlayerToolbar.getOverflowIcon();
                if (overflowDrawable != null) {
                    final Drawable wrapDrawable = overflowDrawable.mutate();
                    wrapDrawable.setColorFilter(ThemeUtils.getMenuIconColor((Activity) getContext()),
                            PorterDuff.Mode.SRC_ATOP);
                    mFullPlayerToolbar.setOverflowIcon(wrapDrawable);
                }
            }

            if (isShowAnimation && mTranslateUpAnimSetForLyrics != null) {
                mTranslateUpAnimSetForLyrics.start();
            } else {
                // Without animation, the bottom controls are restored only in portrait and only
                // when the now-playing list layout is GONE.
                if (getContext().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT && mNowplayingListRootLayout.getVisibility() == View.GONE) {
                    mFullPlayerBottomLayout.setVisibility(View.VISIBLE);
                    mFullPlayerBottomLayout.setAlpha(1f);
                    mFullPlayerSeekBarLayout.setTranslationY(0);
                    mFullPlayerControllerLayout.setTranslationY(0);
                }

                mLyricsRootLayout.setVisibility(GONE);
            }

            // change toolbar navigation(left top) icon color
            Drawable navDrawable = mFullPlayerToolbar.getNavigationIcon();
            if (navDrawable != null) {
                navDrawable = navDrawable.mutate();
                navDrawable.setColorFilter(ThemeUtils.getMenuIconColor((Activity) getContext()),
                        PorterDuff.Mode.SRC_ATOP);
                mFullPlayerToolbar.setNavigationIcon(navDrawable);
            }

            // The cover flow returns only if the now-playing list is not visible, so hiding the
            // lyrics does not cover that list.
            if (mNowplayingListRootLayout.getVisibility() != View.VISIBLE) {
                mCoverFlowFrameLayout.setVisibility(View.VISIBLE);
            }

            MusicUtils.setLyricsVisibility(getContext(), View.GONE);
        }
    }

    @Override
    public void onLongClick() {
        ELog.i();
        showDialog();
    }

    @Override
    public void onFlicking(boolean isNext) {
        ELog.i("isNext = " + isNext);
        if (mTrackList.isEmpty()) {
            ELog.w("mTrackList is empty.");
            return;
        }

        // The position manager moves first, and the cover flow scrolls to the item index it
        // returns. The track index is then read separately, because the two values can differ.
        int pos = mTrackPositionManager.moveItemPosition(isNext);
        mAlbumArtRecyclerView.smoothScrollToPosition(pos);

        int trackPosition = mTrackPositionManager.getTrackPosition();

        ELog.d("trackPosition = " + trackPosition);

        // Guards the list lookup. An out-of-range track index returns before any text changes and
        // before the service is told to skip.
        if (trackPosition >= mTrackList.size()) {
            ELog.d("mTrackList.size() = " + mTrackList.size());
            ELog.w("trackPosition is bigger than mTrackListSize.");
            return;
        }

        mTrackInfo = mTrackList.get(trackPosition);

        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            return;
        }

        String title = mTrackInfo.getTitle();
        String artist = mTrackInfo.getArtist();

        // An empty artist, or MediaStore's unknown marker, is replaced by the localized
        // unknown-artist string.
        if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = getContext().getString(R.string.unknown_artist_name);
        }

        ELog.d("title = " + title);
        ELog.d("artist = " + artist);

        mFullPlayerTitleTextSwitcher.setText(title);
        mFullPlayerTitleTextSwitcher.setSelected(true);
        mFullPlayerArtistTextSwitcher.setText(artist);

        mMiniPlayerTitle.setText(title);
        mMiniPlayerTitle.setSelected(true);
        mMiniPlayerArtist.setText(artist);

        final boolean isLyricsVisible = sLyricsVisibility == View.VISIBLE ? true : false;

        ELog.d("isLyricsVisible = " + isLyricsVisible);

        // When lyrics are showing, they are requested for the new track, and in portrait the
        // toolbar takes the new title and artist.
        if (isLyricsVisible) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mFullPlayerToolbar.setTitle(mFullPlayerTitleTextSwitcher.getText());
                mFullPlayerToolbar.setSubtitle(mFullPlayerArtistTextSwitcher.getText());
            }
        } else { // lyrics layout off
            if (sIsNowplayingListEnabled) {
                mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                mFullPlayerToolbar.setTitleTextColor(
                        getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
            } else {
                mFullPlayerToolbar.setTitle(null);
            }
            mFullPlayerToolbar.setSubtitle(null);
        }

        // The service is told to skip only after the UI already shows the target track, so the
        // display leads the playback change.
        if (isNext) {
            MusicServiceHelper.next();
        } else {
            MusicServiceHelper.prev();
        }
    }

    private void updatePauseButton(boolean isPlaying) {
        ELog.i("isPlaying = " + isPlaying);
        try {
            if (isPlaying) {
                mFullPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_pause));
                mFullPlayerPauseButton.setImageState(STATE_PAUSE, true);
                mMiniPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_pause));
                mMiniPlayerPauseButton.setImageResource(R.drawable.ic_music_nowplaying_pause);
            } else {
                // When pausing, the elapsed-time text is split on ':'. For example, "3:25" gives
                // "3" and "25", which fill the paused-time format. The announcement is made only
                // if accessibility is enabled.
                String text = mPlaybackPositionTextView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    String[] posString = text.split(":");
                    if (((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled() &&
                     AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != null) {
                        String timeString = getContext().getString(R.string.sp_paused_time_NORMAL);
                        mPlaybackSeekBar.announceForAccessibility(String.format(timeString, posString[0], posString[1]));
                    }
                }
                mFullPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_play));
                mFullPlayerPauseButton.setImageState(STATE_PLAY, true);
                mMiniPlayerPauseButton.setContentDescription(getContext().getString(R.string.talkback_play));
                mMiniPlayerPauseButton.setImageResource(R.drawable.ic_music_nowplaying_play);
            }

            // When the panel is not expanded, jumpDrawablesToCurrentState skips the state-change
            // animation, so the button shows its final image straight away.
            if (mSlidingPlayerController != null && mSlidingPlayerController.getPanelState() !=
                    SlidingUpPanelLayout.PanelState.EXPANDED) {
                mFullPlayerPauseButton.jumpDrawablesToCurrentState();
            }
        } catch (OutOfMemoryError e) {
            ELog.e(e.toString());
            MusicUtils.clearAllCachedData();
        }
    }

    private AnimatorSet mScaleUpAnimSet;
    private AnimatorSet mScaleDownAnimSet;

    /**
     * Both sets are built lazily, once. Scale-up runs the cover flow to 1.3 over 200 ms, then
     * starts two more animators at 200 ms that settle it back to 1.25. ofFloat with a single value
     * animates from the current scale, so each set starts from wherever the previous one left off.
     */
    private void initCoverFlowAnimator() {
        ELog.i();
        if (mScaleUpAnimSet == null) {
            ELog.d("mScaleUpAnimSet is null.");
            mScaleUpAnimSet = new AnimatorSet();
            mScaleUpAnimSet.setInterpolator(new LinearInterpolator());
            // scale accelerator animation -- 1.0 to 1.3
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleX", new float[] { 1.3F });
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleY", new float[] { 1.3F });
            scaleX.setDuration(200);
            scaleY.setDuration(200);
            // scale decelerator animation -- 1.3 to 1.25
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleX", new float[] { 1.25F });
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleY", new float[] { 1.25F });
            scaleX2.setStartDelay(200);
            scaleY2.setStartDelay(200);

            mScaleUpAnimSet.playTogether(scaleX, scaleY, scaleX2, scaleY2);
        }

        if (mScaleDownAnimSet == null) {
            ELog.d("mScaleDownAnimSet is null.");
            mScaleDownAnimSet = new AnimatorSet();
            mScaleDownAnimSet.setInterpolator(new LinearInterpolator());
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleX", new float[] { 1.0F });
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    mCoverFlowFrameLayout, "scaleY", new float[] { 1.0F });
            scaleX.setDuration(200);
            scaleY.setDuration(200);

            mScaleDownAnimSet.playTogether(scaleX, scaleY);
        }
    }

    private void scaleUp() {
        ELog.i();
        initCoverFlowAnimator();

        // The running scale-down is cancelled first, so two sets never write scaleX and scaleY at
        // the same time. scaleDown below does the reverse.
        if (mScaleDownAnimSet.isRunning()) {
            mScaleDownAnimSet.cancel();
        }
        mScaleUpAnimSet.start();
    }

    private void scaleDown() {
        ELog.i();
        initCoverFlowAnimator();

        if (mScaleUpAnimSet.isRunning()) {
            mScaleUpAnimSet.cancel();
        }
        mScaleDownAnimSet.start();
    }

    private boolean mIsPlayingAlbumArt;

    public void updateAlbumArtScale(boolean isPlaying) {

        ELog.i("isPlaying = " + isPlaying);

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Landscape only updates the buttons. It does not change mIsPlayingAlbumArt, so the next
        // portrait call still compares against the last portrait state.
        if (!isPortrait) {
            ELog.d("It is not portrait mode.");
            updatePauseButton(isPlaying);
            return;
        }

        // A repeated call with the same play state returns at once. This avoids restarting the
        // scale animation and repeating the paused-time announcement.
        if (mIsPlayingAlbumArt == isPlaying) {
            return;
        }

        updatePauseButton(isPlaying);

        // The dummy image jumps straight to the final scale (1.25 playing, 1.0 paused), while the
        // cover flow animates to the same value.
        if (isPlaying) {
            mFullPlayerAlbumDummy.setScaleX(1.25F);
            mFullPlayerAlbumDummy.setScaleY(1.25F);
            scaleUp();
        } else {
            mFullPlayerAlbumDummy.setScaleX(1.0F);
            mFullPlayerAlbumDummy.setScaleY(1.0F);
            scaleDown();
        }

        mIsPlayingAlbumArt = isPlaying;
    }
}
