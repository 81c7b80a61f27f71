/*
 * Drives a sliding music player that shows a mini bar and a full-screen player with a horizontal
 * album-art cover flow, and keeps both in step with the playback service. Playback events arrive
 * in onPlaybackChanged, which picks a reason-specific update and usually ends in updateTrackInfo
 * to refresh titles, scroll position, buttons and artwork. The cover flow and the now-playing data
 * share mTrackList and mTrackPositionManager, which maps between the adapter's item position and
 * the service's track position. clearSlidingPlayerAnimators and the ghost-view helpers put views
 * back into a resting state after panel slide animations.
 */
package com.lge.music.ui.slidingplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.GhostView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloudhub.CloudHubManager;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.smartshare.SmartShareUtils;
import com.lge.music.ui.RepeatingImageButton;
import com.lge.music.ui.adapter.CoverFlowAdapter;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.MusicTextSwitcher;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.player.PlayerSnapHelper;
import com.lge.music.util.AlbumartUtils;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as playback, menu, album-art, drag and copy-completed listener, so most entry points
 * are callbacks driven from outside rather than calls made by this class.
 */
public class SlidingPlayerLayout extends RelativeLayout implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener,
        MusicUtils.Defs, Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener, OnStartDragListener,
        ITopButton, OnCopyCompletedListener {

    /**
     * Static, so the now-playing-list state is shared by every instance; it picks the toolbar
     * title and list visibility in updateTrackInfo.
     */
    private static boolean sIsNowplayingListEnabled = false;

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mAlbumArtRecyclerView;
    private EditablePlaylistListAdapter mNowplayingListAdapter;
    private CoverFlowAdapter mCoverFlowAdapter;
    private FrameLayout mCoverFlowFrameLayout;
    /**
     * The same list object is handed to the cover flow adapter in initRecyclerView, so replacing
     * it, as onPlaybackChanged does, also requires changeDataSet on the adapter.
     */
    private List<TrackInfo> mTrackList = new ArrayList<>();
    private TrackInfo mTrackInfo;
    private ISlidingPlayerController mSlidingPlayerController;
    /**
     * Keeps both an adapter item position and a track position; the cover flow scrolls by the
     * first while track data is read by the second.
     */
    private TrackPositionManager mTrackPositionManager;
    private CloudHubManager mCloudHubManager;
    /**
     * Compared against 900, 901, 902 and 903 to choose how artwork is loaded and whether a
     * connecting dialog is used.
     */
    private int mPlayType;

    private Toolbar mFullPlayerToolbar;
    private ImageView mFullPlayerAlbumDummy;
    private MusicTextSwitcher mFullPlayerTitleTextSwitcher;
    private MusicTextSwitcher mFullPlayerArtistTextSwitcher;
    private ImageButton mFullPlayerNowPlayingListButton;
    private ImageButton mFullPlayerPauseButton;
    private RepeatingImageButton mFullPlayerPrevButton;
    private RepeatingImageButton mFullPlayerNextButton;

    private ImageView mMiniPlayerAlbum;
    private TextView mMiniPlayerTitle;
    private TextView mMiniPlayerArtist;
    private ImageButton mMiniPlayerPauseButton;
    private RepeatingImageButton mMiniPlayerPrevButton;
    private RepeatingImageButton mMiniPlayerNextButton;
    private ImageButton mMiniPlayerNowPlayingListButton;

    private GhostView mPrevBtnGhostView;
    private GhostView mPauseBtnGhostView;
    private GhostView mNextBtnGhostView;
    private GhostView mNowPlayingListBtnGhostView;

    private boolean mIsDragging;
    /**
     * Set by onPlaybackChanged when the reason is 4; while true, updateTrackInfo leaves the
     * duration alone.
     */
    private boolean mIsChangedFromMove;

    private LyricsRootLayout mLyricsRootLayout;
    private AlertDialog mCurrentDialog;
    /**
     * Remembers an album image that updateTrackInfo hid during a drag, so the next call can make
     * it visible again before hiding another.
     */
    private ImageView mTemporaryInvisibleImageViewForAnimation;

    private AnimatorSet mScaleUpAnimSet;
    private AnimatorSet mScaleDownAnimSet;
    /**
     * Filled elsewhere while the panel slides; a non-empty list is what makes updateTrackInfo hide
     * the current album image during a drag.
     */
    private ArrayList<Animator> mSlidingPlayerAlbumAnimators = new ArrayList<>();
    private ArrayList<Animator> mSlidingPlayerButtonAnimators = new ArrayList<>();
    private TransitionSet mTransitionSet;

    /**
     * Does nothing unless hasSlidingPlayerAnimation() reports pending animation; otherwise it ends
     * every animator and transition and resets scales, icons and the dummy album view to their
     * resting values.
     */
    private void clearSlidingPlayerAnimators() {
        if (!hasSlidingPlayerAnimation()) {
            ELog.d("No sliding player animators");
            return;
        }

        ELog.d("----- START ----- ");

        if (!mSlidingPlayerAlbumAnimators.isEmpty()) {
            for (Animator animator : mSlidingPlayerAlbumAnimators) {
                // end() jumps each animator to its final values rather than leaving the views
                // mid-way.
                animator.end();
            }
            mSlidingPlayerAlbumAnimators.clear();
        }
        if (!mSlidingPlayerButtonAnimators.isEmpty()) {
            for (Animator animator : mSlidingPlayerButtonAnimators) {
                animator.end();
            }
            mSlidingPlayerButtonAnimators.clear();
        }
        if (mTransitionSet != null) {
            // Force the running transitions to end through the hidden Transition API
            try {
                Class<?> transitionClazz = Class.forName("android.transition.Transition");
                Method endMethod;
                Field numInstanceField;
                // The instance count is forced to 1 on the set and on each child before end() is
                // invoked on it.
                numInstanceField = transitionClazz.getDeclaredField("mNumInstances");
                numInstanceField.setAccessible(true);
                numInstanceField.setInt(mTransitionSet, 1);

                endMethod = transitionClazz.getDeclaredMethod("end");
                if (endMethod != null) {
                    endMethod.setAccessible(true);
                    endMethod.invoke(mTransitionSet);
                    ELog.d("invoked Transition end()");
                }

                for (int index = 0; index < mTransitionSet.getTransitionCount(); index++) {
                    Transition transition = mTransitionSet.getTransitionAt(index);
                    if (transition != null) {
                        numInstanceField.setInt(transition, 1);
                        if (endMethod != null) {
                            endMethod.setAccessible(true);
                            endMethod.invoke(transition);
                            ELog.d("invoked Transition end()");
                        }
                    }
                }
            } catch (Exception e) {
                ELog.d(e.toString());
            }
        }

        // Resting scale: portrait while playing gives 1.25, portrait while paused gives 1.0, and
        // landscape always gives 1.0 whatever the playback state.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (MusicServiceHelper.isPlaying()) {
                mCoverFlowFrameLayout.setScaleX(1.25f);
                mCoverFlowFrameLayout.setScaleY(1.25f);
            } else {
                mCoverFlowFrameLayout.setScaleX(1.0f);
                mCoverFlowFrameLayout.setScaleY(1.0f);
            }
        } else {
            mCoverFlowFrameLayout.setScaleX(1.0f);
            mCoverFlowFrameLayout.setScaleY(1.0f);
        }

        // Animations may have swapped the mini-player icons, so each is reloaded and tinted with
        // the bar icon colour.
        mMiniPlayerPrevButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_rew, getContext().getTheme()));
        mMiniPlayerPrevButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        // The pause button shows the pause icon while playing and the play icon otherwise,
        // matching the service state at this moment.
        if (MusicServiceHelper.isPlaying()) {
            mMiniPlayerPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_pause, getContext().getTheme()));
        } else {
            mMiniPlayerPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_play, getContext().getTheme()));
        }
        mMiniPlayerPauseButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        mMiniPlayerNextButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_ff, getContext().getTheme()));
        mMiniPlayerNextButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        mMiniPlayerNowPlayingListButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_playlist));
        mMiniPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);

        // When the dummy is missing the method returns early, after the buttons have already been
        // reset.
        if (mFullPlayerAlbumDummy == null) {
            ELog.w("mFullPlayerAlbumDummy is null.");
            return;
        }
        mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);

        ELog.d("-----  END  ----- ");
    }

    /**
     * Must run after mTrackPositionManager and mTrackList are set, since the adapter takes the
     * list and the first scroll uses the current item position.
     */
    private void initRecyclerView() {
        ELog.i();

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mAlbumArtRecyclerView.setLayoutManager(mLinearLayoutManager);

        // The snap helper settles the horizontal list on an item after a fling or drag.
        PlayerSnapHelper snapHelper = new PlayerSnapHelper();
        snapHelper.attachToRecyclerView(mAlbumArtRecyclerView);

        mCoverFlowAdapter = new CoverFlowAdapter(getContext(), mTrackList, mPlayType);
        mCoverFlowAdapter.setOnPlayerAlbumArtListener(this);
        mAlbumArtRecyclerView.setAdapter(mCoverFlowAdapter);

        int position = mTrackPositionManager.getItemPosition();
        mLinearLayoutManager.scrollToPosition(position);
    }

    /**
     * Refreshes everything tied to the current track; a true argument animates the cover flow to
     * the item, a false one jumps there.
     */
    private void updateTrackInfo(boolean isSmoothScroll) {
        ELog.d("isSmoothScroll = " + isSmoothScroll);

        // Any open dialog is dismissed first, so it never stays up over a different track.
        if (mCurrentDialog != null) {
            mCurrentDialog.dismiss();
        }

        if (mTrackList == null) {
            ELog.w("mTrackList is null.");
            return;
        }

        int position = mTrackPositionManager.getItemPosition();
        int trackPosition = mTrackPositionManager.getTrackPosition();
        ELog.d("trackPosition = " + trackPosition);

        // Example: a list of 5 tracks with trackPosition 5 fails the size check and nothing is
        // updated, leaving the previous title and art on screen.
        if (mTrackList.isEmpty() || mTrackList.size() <= trackPosition) {
            ELog.w("mTrackList.size() = " + mTrackList.size());
            ELog.w("trackPosition is wrong.");
            return;
        } else {
            mTrackInfo = mTrackList.get(trackPosition);
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                return;
            }

            ELog.d("mTrackInfo.getAudioId() = " + mTrackInfo.getAudioId());
            ELog.d("mTrackInfo.getTitle() = " + mTrackInfo.getTitle());
        }

        if (isSmoothScroll) {
            mAlbumArtRecyclerView.smoothScrollToPosition(position);
        } else {

            // In multi-window mode or on display id 4 the adapter is rebound and scrolled without
            // an offset; otherwise an offset from calculateAlbumArtScrollOffset is applied.
            boolean isMultiWindow = ((Activity) getContext()).isInMultiWindowMode();
            int displayId = MusicUtils.getCurrentDisplayId(getContext());
            if (isMultiWindow || displayId == 4) {
                mCoverFlowAdapter.notifyDataSetChanged();
                mLinearLayoutManager.scrollToPosition(position);
            } else {
                int scrollOffset = calculateAlbumArtScrollOffset();
                mLinearLayoutManager.scrollToPositionWithOffset(position, scrollOffset);
            }
        }

        // During a drag any image hidden by the previous call is shown again first, so at most one
        // album image is hidden at a time.
        if (mIsDragging) {
            if (mTemporaryInvisibleImageViewForAnimation != null) {
                mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
                mTemporaryInvisibleImageViewForAnimation = null;
            }

            // The current item's image is hidden only while album animators exist and lyrics are
            // not showing.
            if (mSlidingPlayerAlbumAnimators.size() > 0 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
                View curView = mLinearLayoutManager.findViewByPosition(position);
                if (curView != null) {
                    ImageView curImageView = (ImageView) curView.findViewById(R.id.player_albumart_image_view);
                    if (curImageView != null) {
                        mTemporaryInvisibleImageViewForAnimation = curImageView;
                        mTemporaryInvisibleImageViewForAnimation.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        String title = mTrackInfo.getTitle();
        String artist = mTrackInfo.getArtist();
        // An empty artist or the MediaStore unknown marker is replaced by the localized
        // unknown-artist text.
        if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = getContext().getString(R.string.unknown_artist_name);
        }
        ELog.d("title = " + title);
        ELog.d("artist = " + artist);

        mFullPlayerTitleTextSwitcher.setText(title);
        // Selecting the title views starts their marquee scrolling; stopMiniPlayerMarquee undoes
        // this for the mini title.
        mFullPlayerTitleTextSwitcher.setSelected(true);
        mFullPlayerArtistTextSwitcher.setText(artist);
        mMiniPlayerTitle.setText(title);
        mMiniPlayerTitle.setSelected(true);
        mMiniPlayerArtist.setText(artist);
        // With lyrics showing, lyrics are requested for the new track and, in portrait, the
        // toolbar carries title and artist; otherwise the toolbar shows only the now-playing title
        // or nothing.
        if (mLyricsRootLayout.getVisibility() == View.VISIBLE) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mFullPlayerToolbar.setTitle(mFullPlayerTitleTextSwitcher.getText());
                mFullPlayerToolbar.setSubtitle(mFullPlayerArtistTextSwitcher.getText());
            }
        } else {
            if (sIsNowplayingListEnabled) {
                mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
                mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
            } else {
                mFullPlayerToolbar.setTitle(null);
            }
            mFullPlayerToolbar.setSubtitle(null);
        }

        // The position is passed with false; the duration is skipped when the change came from
        // reason 4.
        updatePlaybackPosition(MusicServiceHelper.getPlaybackPosition(), false);

        if (!mIsChangedFromMove) {
            updateDuration();
        }

        updateRepeatButton();
        updateShuffleButton();
        updateFavoriteButton();
        updateVisualizerButton();
        updateAudioEffectButton();
        updatePitchSpeedLevelText();
        startSeekBarUpdate();
        updateLyrics(false);
        setNowplayingListVisibility(sIsNowplayingListEnabled, false);

        // Only play type 900 produces a bitmap here; the other branches start loads that report
        // through mAlbumArtUpdateHandler, so bitmap stays null for them and the views below are
        // left unchanged.
        Bitmap bitmap = null;
        // Album art comes from the album id, falling back to the default artwork when none is
        // found.
        if (mPlayType == 900) {
            long albumId = mTrackInfo.getAlbumId();
            bitmap = AlbumartUtils.getPlayerArtwork(getContext(), albumId);
            if (bitmap == null) {
                bitmap = AlbumartUtils.getDefaultArtwork(getContext());
            }
        } else if (mPlayType == 902) {
            long id = mTrackInfo.getAudioId();
            CloudMusicUtils.getArtwork(getContext(), id);
        } else if (mPlayType == 903) {
            try {
                // The CloudHubManager is created once and reused on later track changes.
                if (mCloudHubManager == null) {
                    mCloudHubManager = CloudHubManager.getInstance(getContext(), CloudMusicUtils.accountId);
                }
                String cloudHubThumbnailPath = mCloudHubManager.getAlbumArtPath(CloudMusicUtils.cloudAudioID);
                AlbumartUtils.getArtworkForSmartShare(getContext(), CloudMusicUtils.cloudAudioID, cloudHubThumbnailPath, mAlbumArtUpdateHandler);
            } catch (Exception e) {
                ELog.e(e.toString());
            }
        } else if (mPlayType == 901) {

            long audioId = mTrackInfo.getAudioId();
            ELog.d("audio id = " + audioId);

            SmartShareUtils.ThumbnailItem itemInfo = SmartShareUtils.getAlbumInfo(audioId);

            ELog.d("itemInfo = " + itemInfo);

            // No artwork request is made when no album info exists for the audio id.
            if (itemInfo != null) {
                ContentResolver cr = getContext().getContentResolver();
                String path = SmartShareUtils.getThumbnailUrl(cr, itemInfo.contentId);

                ELog.d("path = " + path);

                // A thumbnail path starting with http is loaded from that URL; any other path goes
                // through the smart share artwork loader using the item's own path.
                if (path != null && path.startsWith("http")) {

                    AlbumartUtils.setAlbumartFromHttpUrl(getContext(), audioId, path, mAlbumArtUpdateHandler);
                } else {
                    AlbumartUtils.getArtworkForSmartShare(getContext(), itemInfo.contentId, itemInfo.path, mAlbumArtUpdateHandler);
                }
            }
        }

        if (bitmap != null) {
            mMiniPlayerAlbum.setImageBitmap(bitmap);
            mFullPlayerAlbumDummy.setImageBitmap(bitmap);
        }
    }

    /**
     * Only acts while a sliding animation is pending, and skips any ghost view that is null.
     */
    private void hideGhostViews() {
        ELog.d();
        if (hasSlidingPlayerAnimation()) {
            if (mPrevBtnGhostView != null) {
                mPrevBtnGhostView.setVisibility(View.INVISIBLE);
            }
            if (mPauseBtnGhostView != null) {
                mPauseBtnGhostView.setVisibility(View.INVISIBLE);
            }
            if (mNextBtnGhostView != null) {
                mNextBtnGhostView.setVisibility(View.INVISIBLE);
            }
            if (mNowPlayingListBtnGhostView != null) {
                mNowPlayingListBtnGhostView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Unlike hideGhostViews, the previous, pause and next ghosts are used without a null check, so
     * they must exist whenever hasSlidingPlayerAnimation() is true; the real full-player buttons
     * are made visible together with the ghosts.
     */
    private void showGhostViews() {
        ELog.d();
        if (hasSlidingPlayerAnimation()) {
            mPrevBtnGhostView.setVisibility(View.VISIBLE);
            mPauseBtnGhostView.setVisibility(View.VISIBLE);
            mNextBtnGhostView.setVisibility(View.VISIBLE);
            if (mNowPlayingListBtnGhostView != null) {
                mNowPlayingListBtnGhostView.setVisibility(View.VISIBLE);
            }
            mFullPlayerPrevButton.setVisibility(View.VISIBLE);
            mFullPlayerPauseButton.setVisibility(View.VISIBLE);
            mFullPlayerNextButton.setVisibility(View.VISIBLE);
            mFullPlayerNowPlayingListButton.setVisibility(View.VISIBLE);
        }
    }

    public void stopMiniPlayerMarquee() {
        ELog.d();
        mMiniPlayerTitle.setSelected(false);
    }

    /**
     * Updates only the cover flow item currently laid out at the item position; when that item has
     * no view nothing changes.
     */
    private void setFullPlayerCurrentAlbum(final Bitmap bitmap) {
        ELog.d();
        int position = mTrackPositionManager.getItemPosition();
        View curView = mLinearLayoutManager.findViewByPosition(position);
        if (curView != null) {
            ImageView curImageView = (ImageView) curView.findViewById(R.id.player_albumart_image_view);
            if (curImageView != null) {
                ELog.d("full player album art update");
                curImageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Always loads artwork by album id, whatever the play type, and updates only the mini-player
     * image and the full-player dummy, not the cover flow items.
     */
    private void updatePlayerAlbum() {
        ELog.d();
        long albumId = mTrackInfo.getAlbumId();
        Bitmap bitmap = AlbumartUtils.getPlayerArtwork(getContext(), albumId);
        if (bitmap == null) {
            bitmap = AlbumartUtils.getDefaultArtwork(getContext());
        }
        ELog.d("mMiniPlayerAlbum update by onPlaybackChanged " + albumId);
        mMiniPlayerAlbum.setImageBitmap(bitmap);
        mFullPlayerAlbumDummy.setImageBitmap(bitmap);

    }

    @Override
    public void onPlaybackChanged(int reason) {
        ELog.d("reason = " + reason);
        // Stored for updateTrackInfo, which skips updateDuration while this flag is true.
        mIsChangedFromMove = (reason == 4);

        // If no track is cached yet the service is asked; when it has none either, the event is
        // dropped entirely.
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null. Request TrackInfo.");
            mTrackInfo = MusicServiceHelper.getCurrentTrackInfo();
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                return;
            }
        }

        boolean isResumed = ((Activity) getContext()).isResumed();
        ELog.d("isResumed = " + isResumed);

        // Reason 8 rebuilds the options menu but touches the visualizer button only while the
        // activity is resumed, and returns before any dialog or list refresh below.
        if (8 == reason) {
            if (isResumed) {
                updateVisualizerButton();
            }
            createSlidingPlayerOptionsMenu();
            return;
        }

        // While not resumed, reasons 0, 2 and 3 only update the album art scale from the live
        // playing state and return early.
        if (!isResumed && (reason == 0 || reason == 2 || reason == 3)) {
            updateAlbumArtScale(MusicServiceHelper.isPlaying());
            return;
        }

        switch (reason) {
            case 0:
                // The scale animator sets are dropped before scaling up, so updateAlbumArtScale
                // starts from no stored animation.
                mScaleUpAnimSet = null;
                mScaleDownAnimSet = null;
                updateAlbumArtScale(true);
                updatePauseButton(true);
                updatePlayerAlbum();
                updateDuration();
                startSeekBarUpdate();
                break;

            case 1:
            case 2:
            case 3:
                updateAlbumArtScale(false);
                updatePauseButton(false);
                updatePlayerAlbum();
                updateDuration();
                startSeekBarUpdate();
                break;

            case 4:
            case 7:
                int trackPosition = MusicServiceHelper.getTrackPosition();
                // The returned value is how many items the cover flow position moved to reach the
                // new track.
                int diffNumberOfItem = mTrackPositionManager.moveItemPositionFromTrackPosition(trackPosition);

                if (mSlidingPlayerController.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    updateTrackInfo(false);
                    break;
                }

                // Smooth scroll only to a neighbouring item
                int trackListSize = mTrackPositionManager.getTrackListSize();
                // Example: moving one item in a 10-track list scrolls smoothly, moving 3 items
                // jumps, and in a 2-track list every move jumps.
                if (Math.abs(diffNumberOfItem) <= 1 && trackListSize > 2) {
                    updateTrackInfo(true);
                } else {
                    updateTrackInfo(false);
                }
                break;

            case 5:
                updateRepeatButton();
                break;

            case 6:
            case 9:
                // Track list and position are reloaded from the service; a null list is passed to
                // the position manager as size 0.
                mTrackList = MusicServiceHelper.getTrackList();
                trackPosition = MusicServiceHelper.getTrackPosition();
                if (mTrackList != null) {
                    mTrackPositionManager.changeDataSet(trackPosition, mTrackList.size());
                } else {
                    mTrackPositionManager.changeDataSet(trackPosition, 0);
                }
                mCoverFlowAdapter.changeDataSet(mTrackList);
                // No break here: the case falls through to the default branch so updateTrackInfo
                // shows the new list.
                updateAlbumArtScale(MusicServiceHelper.isPlaying());

            default:
                updateTrackInfo(false);
                break;
        }

        // For any play type other than 900, reason 4 shows the connecting dialog and every other
        // reason reaches here and dismisses it.
        if (mPlayType != 900) {
            ELog.d("playType is not local.");
            if (4 != reason) {
                dismissConnectingDialog();
            } else {
                showConnectingDialog();
            }
        }

        clearPushControlAnimation();

        // The now-playing list is redrawn on every reason that reaches this point except 4.
        if (reason != 4) {
            if (mNowplayingListAdapter != null) {
                mNowplayingListAdapter.notifyDataSetChanged();
            }
        }
    }

}
