/*
 * Ties a host Activity's sliding-up panel to a player view that is inflated only when needed.
 * update() asks the playback service for the current track. When there is one, it adds the player
 * layout and picks a panel state. When there is none, it hides the panel and removes the layout.
 * Panel state requests are posted to a Handler, so they take effect on a later message rather than
 * during the call. Lifecycle, configuration, display and playback callbacks either forward to the
 * player layout when it exists or run update() again.
 */
package com.lge.music.ui.slidingplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

/**
 * Serves as the panel's slide listener, registered in init(), and as the controller handed to each
 * inflated player layout.
 */
public class SlidingPlayer implements ISlidingPlayerController, MusicUtils.Defs,
        MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener {
    /**
     * Bits are kept in mFlags. update() clears each bit when it acts on it, so each request
     * applies only once.
     */
    public static final int FLAG_EXPAND_PANEL = 1; // full-player를 expand 한다.
    public static final int FLAG_PLAY_CURRENT_SONG = 1 << 1; // Play current song
    public static final int FLAG_SHOW_NOWPLAYINGLIST = 1 << 2; // now playing list 를 활성화한다.

    // handler message
    private static final int PANEL_STATE_MSG = 1;
    /**
     * Posting PLAY_CURRENT_SONG_MSG makes the handler call play() on the playback service.
     */
    private static final int PLAY_CURRENT_SONG_MSG = 2;

    private Activity mActivity;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private ViewGroup mSlidableViewRoot;

    /**
     * Starts as the orientation at construction. onConfigurationChanged() compares against it to
     * decide whether the player must be rebuilt.
     */
    private int mCurOrientation = -1;

    /**
     * Stays null while no player view is inflated, so callers check it before forwarding.
     */
    private SlidingPlayerLayout mSlidingPlayerLayout; // sliding panel
    private int mFlags;
    /**
     * Lets onActivityResume() skip its first call.
     */
    private boolean mIsFirstResume = true;
    /**
     * Refreshed on every configuration change. It decides whether a change that keeps the same
     * orientation rebuilds the player.
     */
    private boolean mIsMultiWindowMode;
    private boolean mIsDesktopMode;

    public SlidingPlayer(Activity activity) {
        mActivity = activity;
        mCurOrientation = activity.getResources().getConfiguration().orientation;
        mIsMultiWindowMode = mActivity.isInMultiWindowMode();
        mIsDesktopMode = MusicUtils.isRunningOnDesktopDisplay(mActivity);
        init();
    }

    /**
     * Removing the listener before adding it keeps repeated calls, from configuration and display
     * changes, from registering this object twice.
     */
    public void init() {
        ELog.d();
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) mActivity.findViewById(R.id.sliding_panel_root_layout);
        mSlidingUpPanelLayout.removePanelSlideListener(this);
        mSlidingUpPanelLayout.addPanelSlideListener(this);

        mSlidableViewRoot = (ViewGroup) mActivity.findViewById(R.id.slidable_root);
    }

    /**
     * The layout is inflated straight into the slidable root and then looked up by id. The
     * pre-draw listener builds its animators once the views have been measured.
     */
    private void addSlidingPlayerLayout() {
        ELog.d();
        mActivity.getLayoutInflater().inflate(R.layout.sliding_player, mSlidableViewRoot, true);
        mSlidingPlayerLayout = (SlidingPlayerLayout) mActivity.findViewById(R.id.sliding_player_layout);
        mSlidingPlayerLayout.setSlidingPlayerController(this);
        mSlidingPlayerLayout.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        mSlidingUpPanelLayout.setIsTouchStartedFromMiniPlayer(false);
    }

    /**
     * The pre-draw listener is detached before the views are dropped. Clearing the scroll-blocked
     * view keeps the panel from holding on to a removed view.
     */
    private void removeSlidingPlayerLayout() {
        ELog.d();
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        }
        mSlidableViewRoot.removeAllViews();
        mSlidingPlayerLayout = null;
        mSlidingUpPanelLayout.setScrollBlockedView(null);
        mSlidingUpPanelLayout.setIsTouchStartedFromMiniPlayer(false);
    }

    /**
     * Replaces every flag. addFlags ORs bits in, and removeFlags clears only the given bits; for
     * example, 0b101 minus FLAG_EXPAND_PANEL leaves 0b100.
     */
    public void setFlags(int flags) {
        mFlags = flags;
    }

    public void addFlags(int flags) {
        mFlags = mFlags | flags;
    }

    public void removeFlags(int flags) {
        mFlags = mFlags & ~flags;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The slide offset is passed to the layout as its collapse-to-expand fraction.
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.setFraction(slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        ELog.d("Panel state changed from " + previousState + " to " + newState);

        // With no player inflated, any visible resting state is sent back to HIDDEN, so the panel
        // is not left open with no content.
        if (mSlidingPlayerLayout == null) {
            ELog.d("mSlidingPlayerLayout is null");
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED || newState == SlidingUpPanelLayout.PanelState.EXPANDED
                    || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
            return;
        }

        switch (newState) {
            case COLLAPSED:
                ELog.d("Panel collapsed");
                mSlidingPlayerLayout.showMiniPlayer();
                if (mActivity instanceof ITopButton) {
                    ((ITopButton) mActivity).updateTopButton(true);
                }
                break;
            case EXPANDED:
                ELog.d("Panel expanded");
                mSlidingPlayerLayout.showFullPlayer();
                if (mActivity instanceof ITopButton) {
                    ((ITopButton) mActivity).updateTopButton(true);
                }
                break;
            case ANCHORED:
                ELog.d("Panel anchored");
                break;
            case HIDDEN:
                ELog.d("Panel hidden");
                if (mActivity instanceof ISelectableActivity
                        && ((ISelectableActivity) mActivity).isSelectionMode()) {
                    // selection mode 인 경우 command bar 를 다시 보여준다.
                    ((ISelectableActivity) mActivity).setCommandBarVisibility(true, true);
                }
                if (mActivity instanceof ITopButton) {
                    ((ITopButton) mActivity).updateTopButton(false);
                }
                break;
            case DRAGGING:
                ELog.d("Panel dragging");
                // The layout is told which state the drag started from.
                mSlidingPlayerLayout.startDragging(previousState);
                if (mActivity instanceof ITopButton) {
                    ((ITopButton) mActivity).showTopButton(0, 0);
                }
                break;
            default:
                ELog.w("panel " + newState);
                break;
        }
    }

    @Override
    public SlidingUpPanelLayout.PanelState getPanelState() {
        return mSlidingUpPanelLayout.getPanelState();
    }

    @Override
    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        setPanelState(panelState, 0);
    }

    @Override
    public void setPanelState(SlidingUpPanelLayout.PanelState panelState, int delayMillis) {
        // Even a zero delay posts a message, so the new state is applied after the current message
        // finishes and not during this call.
        mSlidingPlayerHandler.sendMessageDelayed(mSlidingPlayerHandler.obtainMessage(PANEL_STATE_MSG, panelState), delayMillis);
    }

    @Override
    public void setScrollBlockedView(View view) {
        mSlidingUpPanelLayout.setScrollBlockedView(view);
    }

    @Override
    public void setLandscapeScrollableView(View view) {
        mSlidingUpPanelLayout.setLandscapeScrollableView(view);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        mSlidingUpPanelLayout.setTouchEnabled(enabled);
    }

    /**
     * Re-reads playback state and brings the player view and panel into line with it. It is safe
     * to call repeatedly.
     */
    public void update() {
        ELog.i();
        if (MusicServiceHelper.getService() == null) {
            ELog.w("service is null");
            return;
        }

        TrackInfo trackInfo = MusicServiceHelper.getCurrentTrackInfo();
        // With no current track, the now-playing list is disabled, the panel is hidden and the
        // player view is torn down.
        if (trackInfo == null) {
            ELog.w("trackInfo is null.");
            SlidingPlayerLayout.setNowplayingListEnabled(false);
            setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            if (mActivity instanceof ITopButton) {
                ((ITopButton) mActivity).updateTopButton(false);
            }
            removeSlidingPlayerLayout();
            return;
        }

        // Both static switches are set here. The pre-draw listener turns
        // setNowplayingListShouldBeEnabled back off after the new layout is first drawn.
        if ((mFlags & FLAG_SHOW_NOWPLAYINGLIST) != 0) {
            removeFlags(FLAG_SHOW_NOWPLAYINGLIST);
            SlidingPlayerLayout.setNowplayingListEnabled(true);
            SlidingPlayerLayout.setNowplayingListShouldBeEnabled(true);
        }

        int delayTime = 0;

        if (mSlidingPlayerLayout == null) {

            // A new player is inflated only while the activity is resumed or the panel is already
            // visible. Otherwise the method returns early, and the next onActivityResume() update
            // adds it.
            if (mActivity.isResumed() || getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                addSlidingPlayerLayout();
                mSlidingPlayerLayout.init();
                // Only a freshly inflated layout gets this 50 ms delay, which applies to the
                // hidden-to-shown request below. An existing layout uses 0.
                delayTime = 50;
                if (getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                    if (mActivity instanceof ITopButton) {
                        ((ITopButton) mActivity).updateTopButton(true);
                    }
                }
            } else {
                ELog.d("This activity is not resumed. skip add sliding player layout. It will be added when this activity is resumed");
                return;
            }

        } else {
            mSlidingPlayerLayout.update();
        }

        // Selection mode keeps the panel hidden. FLAG_EXPAND_PANEL is left set in that case, so a
        // later update can still honour it.
        if (mActivity instanceof ISelectableActivity
                && ((ISelectableActivity) mActivity).isSelectionMode()) {
            if (getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        } else {
            // HIDDEN opens as EXPANDED when FLAG_EXPAND_PANEL is set and as COLLAPSED when it is
            // not. COLLAPSED with the flag expands. EXPANDED only clears the flag. ANCHORED keeps
            // the flag for a later call.
            if (getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                if ((mFlags & FLAG_EXPAND_PANEL) != 0) {
                    removeFlags(FLAG_EXPAND_PANEL);
                    setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED, delayTime);
                } else {
                    setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED, delayTime);
                }
            } else if (getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if ((mFlags & FLAG_EXPAND_PANEL) != 0) {
                    removeFlags(FLAG_EXPAND_PANEL);
                    setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            } else if (getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if ((mFlags & FLAG_EXPAND_PANEL) != 0) {
                    removeFlags(FLAG_EXPAND_PANEL);
                }
            } else if (getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING) {
                // Handles a panel left in DRAGGING whose offset is below 0 and whose last resting
                // state was visible. Cancelling the drag helper first stops it from fighting the
                // collapse request.
                if (mSlidingUpPanelLayout.getLastNotDraggingSlideState() != SlidingUpPanelLayout.PanelState.HIDDEN
                        && mSlidingUpPanelLayout.getCurrentSlideOffset() < 0) {
                    // dragging 상태로 남은 panel 을 collapsed 상태로 되돌린다.
                    ELog.d("restore COLLAPSED state");
                    mSlidingUpPanelLayout.abortDragHelper();
                    setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }

        // The play request runs 100 ms later through the handler, after any panel state messages
        // posted above.
        if ((mFlags & FLAG_PLAY_CURRENT_SONG) != 0) {
            removeFlags(FLAG_PLAY_CURRENT_SONG);
            mSlidingPlayerHandler.sendMessageDelayed(mSlidingPlayerHandler.obtainMessage(PLAY_CURRENT_SONG_MSG), 100);
        }
    }

    /**
     * Multi-window and desktop state are refreshed before the rebuild test because that test reads
     * them.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ELog.d();

        int orientation = newConfig.orientation;

        mIsMultiWindowMode = mActivity.isInMultiWindowMode();
        mIsDesktopMode = MusicUtils.isRunningOnDesktopDisplay(mActivity);
        ELog.d("mIsMultiWindowMode = " + mIsMultiWindowMode);
        ELog.d("mIsDesktopMode = " + mIsDesktopMode);

        mSlidingUpPanelLayout.makeMainViewHeightMatchParent();

        // An active drag is cancelled before the views are rebuilt.
        if (isDragging()) {
            mSlidingUpPanelLayout.abortDragHelper();
        }

        // A rebuild runs init(), removes the old player and then calls update(). update() inflates
        // a new one if a track exists. It rebuilds on an orientation change, on any full-screen
        // change, and in multi-window or desktop mode only when the current layout has a sliding
        // player animation.
        if (mCurOrientation != orientation) {
            mCurOrientation = orientation;
            init();
            removeSlidingPlayerLayout();
            update();
        } else {
            if (mIsMultiWindowMode || mIsDesktopMode) {
                if (mSlidingPlayerLayout != null && mSlidingPlayerLayout.hasSlidingPlayerAnimation()) {
                    init();
                    removeSlidingPlayerLayout();
                    update();
                }
            } else {
                init();
                removeSlidingPlayerLayout();
                update();
            }
        }
    }

    public void stopMiniPlayerMarquee() {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.stopMiniPlayerMarquee();
        }
    }

    public void startSeekBar() {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.startSeekBarUpdate();
        }
    }

    public void terminateSeekBar() {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.terminateSeekBarUpdate();
        }
    }

    public void onFontScaleChanged() {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.updateNowPlayingListView();
        }
    }

    public boolean isShowFullPlayer() {
        return (getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    public boolean isDragging() {
        return (getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING);
    }

    /**
     * Unlike its neighbours, this forwards without a null check.
     */
    public void sendVolumeKeyEvent(int keyCode, KeyEvent event) {
        mSlidingPlayerLayout.sendVolumeKeyEvent(keyCode, event);
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (mSlidingPlayerLayout != null) {
            return mSlidingPlayerLayout.onContextItemSelected(item);
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The first resume returns without calling update(). Later resumes call update(), which also
     * adds a layout that was skipped while the activity was not resumed.
     */
    public void onActivityResume() {

        if (mIsFirstResume) {
            mIsFirstResume = false;
            return;
        }

        update();

        if (mSlidingPlayerLayout != null && isShowFullPlayer()) {
            mSlidingPlayerLayout.startPlayIndicatorAnimation();
            mSlidingPlayerLayout.updateNowPlayingListView();
        }
    }

    /**
     * The search for push-control devices starts only when the full player is showing.
     */
    public void onActivityStart() {
        startSeekBar();
        if (mSlidingPlayerLayout != null && isShowFullPlayer()) {
            mSlidingPlayerLayout.startFindPushControlDevices();
        }
    }

    public void onActivityPause() {
        stopMiniPlayerMarquee();
    }

    /**
     * The device search keeps running while push control is active. The play indicator animation
     * always stops.
     */
    public void onActivityStop() {
        terminateSeekBar();

        if (mSlidingPlayerLayout != null) {
            if (!MusicServiceHelper.isPushControlActive()) {
                mSlidingPlayerLayout.stopFindPushControlDevices();
            }
            mSlidingPlayerLayout.stopPlayIndicatorAnimation();
        }
    }

    /**
     * Events go to the layout only while a current track exists. Otherwise update() decides
     * whether to add or remove the player.
     */
    @Override
    public void onQueueChanged() {
        if (mSlidingPlayerLayout != null) {
            if (MusicServiceHelper.getService() != null && MusicServiceHelper.getCurrentTrackInfo() != null) {
                mSlidingPlayerLayout.onQueueChanged();
            } else {
                update();
            }
        } else {
            update();
        }
    }
    /**
     * With no player inflated, update() may create one for the new playback state.
     */
    @Override
    public void onPlaybackChanged(int stateCode) {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.onPlaybackChanged(stateCode);
        } else {
            update();
        }
    }

    @Override
    public void onError(int error) {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.onError(error);
        } else {
            update();
        }
    }

    public void startPhonecertMode() {
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.startPhonecertMode();
        }
    }

    public void onBackPresed() {
        ELog.d();
        if (mSlidingPlayerLayout != null) {
            mSlidingPlayerLayout.onBackPressed();
        }
    }

    public void setOverlayed(boolean overlay) {
        if (mSlidingUpPanelLayout != null) {
            mSlidingUpPanelLayout.setOverlayed(overlay);
        }
    }

    /**
     * Builds the layout's animators and menu once, on the first draw after inflation, and then
     * removes itself. It always returns true, so drawing is never cancelled.
     */
    ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            if (mSlidingPlayerLayout == null) {
                ELog.d("mSlidingPlayerLayout is null");
                return true;
            }

            mSlidingPlayerLayout.createTranslationAnimatorsForLyrics();
            mSlidingPlayerLayout.createTranslationAnimatorsForNowplayingList();
            mSlidingPlayerLayout.createMiniplayerExpandAnimation();
            if (mSlidingPlayerLayout.isTransitionAnimationSupportedScreen()) {
                ELog.d();
                if (mActivity.isResumed()) {
                    // If the sliding animators fail, the method returns while still registered.
                    // The menu and state sync wait until a later pre-draw succeeds. When the
                    // activity is not resumed, this step is skipped, and those animators are not
                    // built in this pass.
                    if (!mSlidingPlayerLayout.createSlidingPlayerAnimators(true)) {
                        // sliding player animators create 가 fail이 난 경우 다음 onPreDraw가 불릴때
                        // 다시 재생성하도록 한다.
                        ELog.d(" sliding animators create fail! we will try again in next onPreDraw");
                        return true;
                    }
                } else {
                    ELog.d("Activity is not resumed");
                }
            }

            mSlidingPlayerLayout.createSlidingPlayerOptionsMenu();

            mSlidingPlayerLayout.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);

            // Syncs the new layout with the panel's current state. For ANCHORED, an offset of 1
            // shows the full player and 0 shows the mini player. Below 0.5, for example 0.3, it
            // asks for COLLAPSED; above 0.5 it asks for EXPANDED. Exactly 0.5 changes nothing.
            switch (getPanelState()) {
                case COLLAPSED:
                    mSlidingPlayerLayout.setFraction(0f);
                    mSlidingPlayerLayout.showMiniPlayer();
                    break;
                case EXPANDED:
                    mSlidingPlayerLayout.setFraction(1f);
                    mSlidingPlayerLayout.showFullPlayer();
                    break;
                case ANCHORED:
                    ELog.d("ANCHORED");
                    float currentSlideOffset = mSlidingUpPanelLayout.getCurrentSlideOffset();
                    ELog.d("currentSlideOffset = " + currentSlideOffset);
                    if (currentSlideOffset == 1.0f) {
                        mSlidingPlayerLayout.setFraction(1f);
                        mSlidingPlayerLayout.showFullPlayer();
                    } else if (currentSlideOffset == 0.0f) {
                        mSlidingPlayerLayout.setFraction(0f);
                        mSlidingPlayerLayout.showMiniPlayer();
                    } else if (currentSlideOffset < 0.5) {
                        setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else if (currentSlideOffset > 0.5) {
                        setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                    break;
                default:
                    ELog.w("panel state : " + getPanelState());
                    break;
            }

            SlidingPlayerLayout.setNowplayingListShouldBeEnabled(false);

            return true;
        }
    };

    /**
     * A Handler built without a Looper uses the Looper of the constructing thread, so both
     * messages run on that thread.
     */
    private Handler mSlidingPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ELog.d("msg.what = " + msg.what);
            switch (msg.what) {
                case PANEL_STATE_MSG:
                    // Messages whose obj is not a PanelState are ignored.
                    if (msg.obj instanceof SlidingUpPanelLayout.PanelState) {
                        mSlidingUpPanelLayout.setPanelState((SlidingUpPanelLayout.PanelState) msg.obj);
                    }
                    break;
                case PLAY_CURRENT_SONG_MSG:
                    // Any exception, including one from a null service, is logged and swallowed.
                    try {
                        MusicServiceHelper.getService().play();
                    } catch (Exception e) {
                        ELog.d(e.toString());
                    }
                    break;
                default:
                    ELog.d("msg (" + msg.what + ") do nothing");
            }
        }
    };

    /**
     * Rebuilds the player in every case, with the same drag cancel and init, remove and update
     * sequence as an orientation change.
     */
    public void onMovedToDisplay(int displayId) {
        ELog.d("displayId = " + displayId);

        mSlidingUpPanelLayout.makeMainViewHeightMatchParent();

        if (isDragging()) {
            mSlidingUpPanelLayout.abortDragHelper();
        }

        init();
        removeSlidingPlayerLayout();
        update();
    }
}
