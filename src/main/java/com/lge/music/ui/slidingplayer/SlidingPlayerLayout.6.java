/*
 * Builds the animators that morph the collapsed mini player into the full player, and the
 * animators that swap the full player's controls for the lyrics layer.
 * createSlidingPlayerAnimators takes start values from each mini-player view and end values from
 * its full-player counterpart through a ChangeBounds plus ChangeTransform set. It keeps album and
 * button animators in separate lists, all on one 1000 ms linear timeline.
 * createTranslationAnimatorsForLyrics builds a show/hide pair for the lyrics layer; in portrait
 * its end callbacks call refreshSlidingPlayerAnimators because the controls have just moved. Both
 * methods read live view geometry, so they must run after layout.
 */
package com.lge.music.ui.slidingplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.transition.TransitionSet;
import android.transition.TransitionValues;
import android.view.GhostView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toolbar;
import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.ui.RepeatingImageButton;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.player.PlayerRootContainerLayout;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;
import com.lge.view.WindowManagerHelper;
import java.util.ArrayList;

/**
 * Transition animators are created with this layout passed as the scene root, and the mini-player
 * and full-player view fields below are read from it as start and end points.
 */
public class SlidingPlayerLayout extends RelativeLayout
        implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
        Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener,
        OnStartDragListener, ITopButton, OnCopyCompletedListener {
    /**
     * Mini-player views act as the start points of the sliding morph; their images are cleared
     * once the animators exist.
     */
    private ImageButton mMiniPlayerPauseButton;
    private ImageButton mMiniPlayerNowPlayingListButton;
    private ImageView mMiniPlayerAlbum;

    /**
     * The full-player containers are made visible or hidden to match the panel state;
     * mNowplayingListRootLayout being VISIBLE stops animator creation entirely.
     */
    private PlayerRootContainerLayout mFullPlayerRootView;
    private View mFullPlayerBottomLayout;
    private View mFullPlayerSeekBarLayout;
    private View mFullPlayerControllerLayout;
    private View mFullPlayerToolbarContainer;
    private View mNowplayingListRootLayout;

    /**
     * Faded in and out by the lyrics animator pair; it is GONE whenever the lyrics are hidden.
     */
    private LyricsRootLayout mLyricsRootLayout;

    private ImageButton mFullPlayerPauseButton;
    private ImageButton mFullPlayerNowPlayingListButton;

    /**
     * Each transition in the set yields one animator per view pair, so the album list holds 2
     * entries and the button list holds 8 when the now-playing list button is included (4 buttons
     * × 2) or 6 when it is not.
     */
    private ArrayList<Animator> mSlidingPlayerAlbumAnimators = new ArrayList<>();
    private ArrayList<Animator> mSlidingPlayerButtonAnimators = new ArrayList<>();

    /**
     * Ghosts of the full-player targets, looked up right after each group of animators is built;
     * they may be null if no ghost exists for that view.
     */
    private GhostView mAlbumGhostView;
    private GhostView mPrevBtnGhostView;
    private GhostView mPauseBtnGhostView;
    private GhostView mNextBtnGhostView;
    private GhostView mNowPlayingListBtnGhostView;

    /**
     * Together with mSystemBarShownState this gates animator creation: it needs immersive mode off
     * and a non-zero bar state.
     */
    private boolean mIsInImmersiveMode = false;
    /**
     * 0 is treated as not yet known; the fallback branch of createSlidingPlayerAnimators fetches
     * the real value from WindowManagerHelper.
     */
    private int mSystemBarShownState = 0;

    /**
     * Supplies the panel state used to set visibility when animators cannot be built; it is
     * checked for null before use.
     */
    private ISlidingPlayerController mSlidingPlayerController;

    /**
     * Static, so every instance shares it; GONE means the lyrics are hidden and the now-playing
     * list button joins the morph.
     */
    private static int sLyricsVisibility = View.GONE;

    /**
     * Returns true only when a full set of animators was built on this call. It returns
     * isPauseRefresh when animators already exist or the now-playing list is showing, and false
     * when the screen is unsupported, a transition yields no animator, or the bar state blocks
     * creation.
     */
    public boolean createSlidingPlayerAnimators(boolean isPauseRefresh) {
        if (!isTransitionAnimationSupportedScreen()) {
            return false;
        }
        // Existing animators are kept rather than rebuilt; the caller's flag is handed back
        // unchanged.
        if (hasSlidingPlayerAnimation()) {
            ELog.d("slidingplayeranimation already exists!");
            return isPauseRefresh;
        }

        if (mNowplayingListRootLayout.getVisibility() == View.VISIBLE) {
            ELog.d("nowplayinglist is enabled. animation is not needed");
            return isPauseRefresh;
        }

        ELog.d();

        // Cleared before refilling so a retry after an earlier failure does not stack stale
        // animators.
        mSlidingPlayerAlbumAnimators.clear();
        mSlidingPlayerButtonAnimators.clear();

        // Both conditions must hold: with immersive mode on, or the bar state still 0, the else
        // branch runs and no animators are made.
        if (!mIsInImmersiveMode && mSystemBarShownState != 0) {
            // Both player trees and the toolbar are shown so neither end of the morph is hidden
            // while bounds are read and while it plays.
            mMiniPlayerRootView.setVisibility(View.VISIBLE);
            mFullPlayerRootView.setVisibility(View.VISIBLE);
            mFullPlayerToolbarContainer.setVisibility(View.VISIBLE);

            // A fresh set each call; it is used only as a factory for createAnimator and capture,
            // never run as a scene transition.
            mTransitionSet = new TransitionSet();
            mTransitionSet.addTransition(new ChangeBounds());
            mTransitionSet.addTransition(new ChangeTransform());

            //create album art animator
            TransitionValues startValues_album = new TransitionValues();
            startValues_album.view = mMiniPlayerAlbum;
            mTransitionSet.captureStartValues(startValues_album);

            //to avoid scale problem.
            float originAlbumScaleX = mFullPlayerAlbumDummy.getScaleX();
            float originAlbumScaleY = mFullPlayerAlbumDummy.getScaleY();

            float originAlbumRecyclerViewScaleX = mCoverFlowFrameLayout.getScaleX();
            float originAlbumRecyclerViewScaleY = mCoverFlowFrameLayout.getScaleY();

            mFullPlayerAlbumDummy.setScaleX(1.0f);
            mFullPlayerAlbumDummy.setScaleY(1.0f);

            mCoverFlowFrameLayout.setScaleX(1.0f);
            mCoverFlowFrameLayout.setScaleY(1.0f);

            TransitionValues endValues_album = new TransitionValues();
            endValues_album.view = mFullPlayerAlbumDummy;
            // Fills endValues_album from the full-player dummy, the album art's target.
            mTransitionSet.captureStartValues(endValues_album);

            // One animator per transition, ChangeBounds first and ChangeTransform second, in the
            // order they were added.
            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_album, endValues_album);
                // The saved scales are restored before bailing out, so a failed attempt leaves the
                // album views as it found them.
                if (trAnimator == null) {
                    ELog.d("i = " + i);
                    mFullPlayerAlbumDummy.setScaleX(originAlbumScaleX);
                    mFullPlayerAlbumDummy.setScaleY(originAlbumScaleY);

                    mCoverFlowFrameLayout.setScaleX(originAlbumRecyclerViewScaleX);
                    mCoverFlowFrameLayout.setScaleY(originAlbumRecyclerViewScaleY);
                    ELog.d("create album animator fail");
                    return false;
                }

                if (tr instanceof ChangeBounds) {
                    // This key holds the bounds ChangeBounds captured; the listener pins the dummy
                    // to them when the transition ends and then removes itself so it fires once.
                    final Rect endBounds = (Rect) endValues_album.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerAlbumDummy.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }

                // Every sliding animator shares this 1000 ms linear timeline, so equal fractions
                // of progress land on matching points of each view's path.
                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerAlbumAnimators.add(trAnimator);
            }

            mAlbumGhostView = GhostView.getGhost(mFullPlayerAlbumDummy);

            // The dummy grows from 1.0 to 1.25 on the same timeline; at 500 ms it is at 1.0 + 0.5
            // × 0.25 = 1.125.
            float albumScaleX = 1.25f;
            float albumScaleY = 1.25f;
            mDummyAlbumViewScaleAnimator = new AnimatorSet();
            ObjectAnimator scaleXtoBigger = ObjectAnimator.ofFloat(mFullPlayerAlbumDummy, "scaleX", 1.0f, albumScaleX);
            ObjectAnimator scaleYtoBigger = ObjectAnimator.ofFloat(mFullPlayerAlbumDummy, "scaleY", 1.0f, albumScaleY);
            mDummyAlbumViewScaleAnimator.setDuration(1000L);
            mDummyAlbumViewScaleAnimator.setInterpolator(new LinearInterpolator());
            mDummyAlbumViewScaleAnimator.playTogether(scaleXtoBigger, scaleYtoBigger);

            //to avoid scale problem.
            mFullPlayerAlbumDummy.setScaleX(originAlbumScaleX);
            mFullPlayerAlbumDummy.setScaleY(originAlbumScaleY);

            mCoverFlowFrameLayout.setScaleX(originAlbumRecyclerViewScaleX);
            mCoverFlowFrameLayout.setScaleY(originAlbumRecyclerViewScaleY);

            // Runs the other way from the dummy, 1.25 down to 1.0, and only on X.
            mAlbumRecyclerViewScaleXAnimator = ObjectAnimator.ofFloat(mCoverFlowFrameLayout, "scaleX", albumScaleX, 1.0f);
            mAlbumRecyclerViewScaleXAnimator.setDuration(1000L);
            mAlbumRecyclerViewScaleXAnimator.setInterpolator(new LinearInterpolator());

            //create prev button animator
            TransitionValues startValues_prev = new TransitionValues();
            startValues_prev.view = mMiniPlayerPrevButton;
            mTransitionSet.captureStartValues(startValues_prev);

            TransitionValues endValues_prev = new TransitionValues();
            endValues_prev.view = mFullPlayerPrevButton;
            mTransitionSet.captureEndValues(endValues_prev);

            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_prev, endValues_prev);
                // Returning here leaves the album animators in their list; the next call clears
                // both lists before rebuilding.
                if (trAnimator == null) {
                    ELog.d("create prev btn animator fail");
                    return false;
                }
                if (tr instanceof ChangeBounds) {
                    final Rect endBounds = (Rect) endValues_prev.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerPrevButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }

                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerButtonAnimators.add(trAnimator);
            }

            mPrevBtnGhostView = GhostView.getGhost(mFullPlayerPrevButton);


            //create play button animator
            TransitionValues startValues_play = new TransitionValues();
            startValues_play.view = mMiniPlayerPauseButton;
            mTransitionSet.captureStartValues(startValues_play);

            TransitionValues endValues_play = new TransitionValues();
            endValues_play.view = mFullPlayerPauseButton;
            mTransitionSet.captureEndValues(endValues_play);

            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_play, endValues_play);
                if (trAnimator == null) {
                    ELog.d("create play btn animator fail");
                    return false;
                }
                if (tr instanceof ChangeBounds) {
                    final Rect endBounds = (Rect) endValues_play.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerPauseButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }

                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerButtonAnimators.add(trAnimator);
            }

            mPauseBtnGhostView = GhostView.getGhost(mFullPlayerPauseButton);

            //create next button animator
            TransitionValues startValues_next = new TransitionValues();
            startValues_next.view = mMiniPlayerNextButton;
            mTransitionSet.captureStartValues(startValues_next);

            TransitionValues endValues_next = new TransitionValues();
            endValues_next.view = mFullPlayerNextButton;
            mTransitionSet.captureEndValues(endValues_next);

            for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                final Transition tr = mTransitionSet.getTransitionAt(i);
                Animator trAnimator = tr.createAnimator(this, startValues_next, endValues_next);
                if (trAnimator == null) {
                    ELog.d("create next btn animator fail");
                    return false;
                }
                if (tr instanceof ChangeBounds) {
                    final Rect endBounds = (Rect) endValues_next.values.get("android:changeBounds:bounds");
                    tr.addListener(new TransitionListenerAdapter() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            mFullPlayerNextButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                            transition.removeListener(this);
                        }
                    });
                }
                trAnimator.setDuration(1000L);
                trAnimator.setInterpolator(new LinearInterpolator());
                mSlidingPlayerButtonAnimators.add(trAnimator);
            }

            mNextBtnGhostView = GhostView.getGhost(mFullPlayerNextButton);

            // The list button joins the morph only while lyrics are hidden; with lyrics showing,
            // the mini-player button keeps its icon instead.
            if (sLyricsVisibility == View.GONE) {
                //create now playing list button animator
                TransitionValues startValues_playing_list = new TransitionValues();
                startValues_playing_list.view = mMiniPlayerNowPlayingListButton;
                mTransitionSet.captureStartValues(startValues_playing_list);

                TransitionValues endValues_playing_list = new TransitionValues();
                endValues_playing_list.view = mFullPlayerNowPlayingListButton;
                mTransitionSet.captureEndValues(endValues_playing_list);

                for (int i = 0; i < mTransitionSet.getTransitionCount(); i++) {
                    final Transition tr = mTransitionSet.getTransitionAt(i);
                    Animator trAnimator = tr.createAnimator(this, startValues_playing_list, endValues_playing_list);
                    if (trAnimator == null) {
                        ELog.d("create playlist btn animator fail");
                        return false;
                    }
                    if (tr instanceof ChangeBounds) {
                        final Rect endBounds = (Rect) endValues_playing_list.values.get("android:changeBounds:bounds");
                        tr.addListener(new TransitionListenerAdapter() {
                            @Override
                            public void onTransitionEnd(Transition transition) {
                                mFullPlayerNowPlayingListButton.setLeftTopRightBottom(endBounds.left, endBounds.top, endBounds.right, endBounds.bottom);
                                transition.removeListener(this);
                            }
                        });
                    }
                    trAnimator.setDuration(1000L);
                    trAnimator.setInterpolator(new LinearInterpolator());
                    mSlidingPlayerButtonAnimators.add(trAnimator);
                }

                mNowPlayingListBtnGhostView = GhostView.getGhost(mFullPlayerNowPlayingListButton);
            }

            //set buttons visible
            mFullPlayerPrevButton.setVisibility(View.VISIBLE);
            mFullPlayerPauseButton.setVisibility(View.VISIBLE);
            mFullPlayerNextButton.setVisibility(View.VISIBLE);
            mFullPlayerNowPlayingListButton.setVisibility(View.VISIBLE);

            //remove miniplayer buttons' image
            mMiniPlayerPrevButton.setImageDrawable(null);
            mMiniPlayerPauseButton.setImageDrawable(null);
            mMiniPlayerNextButton.setImageDrawable(null);
            if (sLyricsVisibility == View.GONE) {
                mMiniPlayerNowPlayingListButton.setImageDrawable(null);
            } else {
                // With lyrics showing, this button has no counterpart animator, so it keeps its
                // icon, tinted with SRC_ATOP.
                mMiniPlayerNowPlayingListButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_nowplaying_playlist));
                mMiniPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color), PorterDuff.Mode.SRC_ATOP);
            }

            ELog.d("create animators success");
            return true;
        } else {
            // Fallback when immersive mode is on or the bar state is 0: visibility is matched to
            // the panel state, and no animators are built.
            ELog.d("mIsInImmersiveMode = " + mIsInImmersiveMode);
            ELog.d("mSystemBarShownState = " + Integer.toHexString(mSystemBarShownState));
            if (mSlidingPlayerController != null) {
                ELog.d("getPanelState = " + mSlidingPlayerController.getPanelState());
                // Only EXPANDED and COLLAPSED change visibility; any other panel state leaves the
                // views as they are.
                if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    mMiniPlayerRootView.setVisibility(View.GONE);
                    mFullPlayerRootView.setVisibility(View.VISIBLE);
                    mFullPlayerToolbarContainer.setVisibility(View.VISIBLE);
                } else if (mSlidingPlayerController.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mMiniPlayerRootView.setVisibility(View.VISIBLE);
                    mFullPlayerRootView.setVisibility(View.INVISIBLE);
                    mFullPlayerToolbarContainer.setVisibility(View.INVISIBLE);
                }
            }
            // A bar state of 0 is fetched here; if the display id is -1 it stays 0, and the next
            // call takes this branch again.
            if (mSystemBarShownState == 0) {
                int displayId = MusicUtils.getCurrentDisplayId(getContext());
                if (displayId != -1) {
                    mSystemBarShownState = WindowManagerHelper.getSystemBarShownState(displayId);
                }
            }

            return false;
        }
    }

    /**
     * Built in createSlidingPlayerAnimators and replaced on each successful rebuild.
     */
    private TransitionSet mTransitionSet;
    private ObjectAnimator mAlbumRecyclerViewScaleXAnimator;
    private AnimatorSet mDummyAlbumViewScaleAnimator;

    /**
     * The dummy is the album art's end target in the full player; the frame layout's X scale is
     * animated opposite to the dummy.
     */
    private FrameLayout mCoverFlowFrameLayout;
    private ImageView mFullPlayerAlbumDummy;

    /**
     * Made by createTranslationAnimatorsForLyrics: the down set shows the lyrics, the up set hides
     * them.
     */
    private AnimatorSet mTranslateUpAnimSetForLyrics;
    private AnimatorSet mTranslateDownAnimSetForLyrics;

    private RepeatingImageButton mFullPlayerPrevButton;
    private RepeatingImageButton mFullPlayerNextButton;
    private RepeatingImageButton mMiniPlayerPrevButton;
    private RepeatingImageButton mMiniPlayerNextButton;
    private View mMiniPlayerRootView;

    /**
     * Builds the lyrics show/hide pair for the current orientation: portrait also moves the seek
     * bar and controller and fades the bottom layout, while landscape only fades the lyrics layer.
     */
    public void createTranslationAnimatorsForLyrics() {
        ELog.d();

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTranslateDownAnimSetForLyrics = new AnimatorSet();

            // With a single value, the animator runs from the view's current alpha to 0.
            ObjectAnimator translateDownBottomAnimator = ObjectAnimator.ofFloat(mFullPlayerBottomLayout, "alpha", 0.0f);
            translateDownBottomAnimator.setDuration(200L);
            translateDownBottomAnimator.setInterpolator(new LinearInterpolator());

            // The bottom layout's height is read now, so this must run after layout; a height of 0
            // would leave the seek bar and controller in place. With a 120 px bottom layout, both
            // move down 120 px.
            ObjectAnimator translateDownSeekAnimator = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "translationY", mFullPlayerBottomLayout.getHeight());
            translateDownSeekAnimator.setDuration(200L);
            translateDownSeekAnimator.setInterpolator(new LinearInterpolator());

            ObjectAnimator translateDownControllerAnimator = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY", mFullPlayerBottomLayout.getHeight());
            translateDownControllerAnimator.setDuration(200L);
            translateDownControllerAnimator.setInterpolator(new LinearInterpolator());

            // The lyrics fade takes 300 ms against 200 ms for the moves, so the set ends when the
            // fade does.
            ObjectAnimator downLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 0.0f, 1.0f);
            downLyricsAnimator.setInterpolator(new AccelerateInterpolator());
            downLyricsAnimator.setDuration(300L);

            mTranslateDownAnimSetForLyrics.playTogether(translateDownBottomAnimator, translateDownSeekAnimator,
                    translateDownControllerAnimator, downLyricsAnimator);

            mTranslateDownAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The ghost views recorded for the sliding morph are hidden before the
                    // controls they mirror start moving.
                    hideGhostViews();
                    // Made visible at alpha 0 so the fade starts from fully transparent.
                    mLyricsRootLayout.setVisibility(View.VISIBLE);
                    mLyricsRootLayout.setAlpha(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Final values are set again so the end state holds even if an animator
                    // stopped short; INVISIBLE keeps the layout's space.
                    mFullPlayerBottomLayout.setAlpha(0.0f);
                    mFullPlayerBottomLayout.setVisibility(View.INVISIBLE);

                    mFullPlayerSeekBarLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    mFullPlayerControllerLayout.setTranslationY(mFullPlayerBottomLayout.getHeight());
                    // The controls now sit at new positions, so the sliding animators built from
                    // the old bounds are refreshed.
                    refreshSlidingPlayerAnimators();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mTranslateUpAnimSetForLyrics = new AnimatorSet();
            // The 100 ms delay plus 200 ms duration makes the controls finish at 300 ms, together
            // with the lyrics fade-out.
            ObjectAnimator translateUpBottomAnimator = ObjectAnimator.ofFloat(mFullPlayerBottomLayout, "alpha", 1.0f);
            translateUpBottomAnimator.setStartDelay(100L);
            translateUpBottomAnimator.setInterpolator(new LinearInterpolator());
            translateUpBottomAnimator.setDuration(200L);

            ObjectAnimator translateUpSeekAnimator = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "translationY", 0.0f);
            translateUpSeekAnimator.setStartDelay(100L);
            translateUpSeekAnimator.setInterpolator(new LinearInterpolator());
            translateUpSeekAnimator.setDuration(200L);

            ObjectAnimator translateUpControllerAnimator = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY", 0.0f);
            translateUpControllerAnimator.setStartDelay(100L);
            translateUpControllerAnimator.setInterpolator(new LinearInterpolator());
            translateUpControllerAnimator.setDuration(200L);

            ObjectAnimator upLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 1.0f, 0.0f);
            upLyricsAnimator.setInterpolator(new AccelerateInterpolator());
            upLyricsAnimator.setDuration(300L);

            mTranslateUpAnimSetForLyrics.playTogether(upLyricsAnimator, translateUpBottomAnimator,
                    translateUpSeekAnimator, translateUpControllerAnimator);
            mTranslateUpAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    hideGhostViews();
                    // Shown at the start so its fade back to alpha 1 is visible.
                    mFullPlayerBottomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFullPlayerBottomLayout.setAlpha(1.0f);
                    mFullPlayerSeekBarLayout.setTranslationY(0.0f);
                    mFullPlayerControllerLayout.setTranslationY(0.0f);
                    // The lyrics layer goes GONE only after it has faded out.
                    mLyricsRootLayout.setVisibility(View.GONE);
                    refreshSlidingPlayerAnimators();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // In landscape only the lyrics layer fades; the interpolator and 300 ms duration set
            // on the AnimatorSet apply to its single child. The ghost views are not hidden and the
            // sliding animators are not refreshed.
            mTranslateDownAnimSetForLyrics = new AnimatorSet();
            mTranslateDownAnimSetForLyrics.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator downLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 0.0f, 1.0f);
            mTranslateDownAnimSetForLyrics.playTogether(downLyricsAnimator);
            mTranslateDownAnimSetForLyrics.setDuration(300L);
            mTranslateDownAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visible at alpha 0 so the fade-in does not flash at full opacity.
                    mLyricsRootLayout.setVisibility(View.VISIBLE);
                    mLyricsRootLayout.setAlpha(0.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mTranslateUpAnimSetForLyrics = new AnimatorSet();
            mTranslateUpAnimSetForLyrics.setInterpolator(new AccelerateInterpolator());
            ObjectAnimator upLyricsAnimator = ObjectAnimator.ofFloat(mLyricsRootLayout, "alpha", 1.0f, 0.0f);
            mTranslateUpAnimSetForLyrics.playTogether(upLyricsAnimator);
            mTranslateUpAnimSetForLyrics.setDuration(300L);
            mTranslateUpAnimSetForLyrics.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden only at the end, once the fade-out has finished.
                    mLyricsRootLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }
}
