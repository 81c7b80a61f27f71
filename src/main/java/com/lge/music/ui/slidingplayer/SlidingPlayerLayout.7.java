/*
 * Cross-fades a mini player and a full player inside one RelativeLayout as a sliding panel moves,
 * by turning a fraction between 0 and 1 into per-view alphas and into seek times for animators
 * that are built ahead of time. setFraction does most of the work: it clamps the fraction, takes
 * alphas from helper curves that depend on orientation, lyrics visibility and the number of album
 * animators, and seeks the background, album and button animators to fraction × 1000 ms.
 * startDragging begins a drag, and showMiniPlayer and showFullPlayer end it; all three share
 * mIsDragging and mTemporaryInvisibleImageViewForAnimation, so the album art hidden for the drag
 * is shown again at either end state. createMiniplayerExpandAnimation must run before setFraction,
 * because setFraction seeks its animator with no null check.
 */
package com.lge.music.ui.slidingplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.view.GhostView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.ui.RepeatingImageButton;
import com.lge.music.ui.adapter.entryscreen.EditablePlaylistListAdapter;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.ui.player.PlayerRootContainerLayout;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import java.util.ArrayList;

public class SlidingPlayerLayout extends RelativeLayout implements
		MusicUtils.Defs,
		MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, Toolbar.OnMenuItemClickListener,
		OnPlayerAlbumArtListener, OnStartDragListener, ITopButton,
		OnCopyCompletedListener{

	/**
	 * Time scale for every seeked sliding animator: a fraction f maps to play time f × 1000 ms, so
	 * f = 0.25 seeks to 250 ms.
	 */
	private static final long MAIN_ANIMATION_DURATION = 1000L;
	private static final long TRANSLATE_ANIMATION_DURATION = 200L;
	private static final long TOP_ANIMATION_DURATION = 300L;
	/**
	 * Slope that stretches a 0.2-wide band of the fraction into a full 0–1 ramp, e.g. (0.9 − 0.8)
	 * × 5 = 0.5.
	 */
	private static final float UNDER_POINT = 5.f;

	private View mMiniPlayerRootView;
	private View mMiniPlayerContentView;
	private View mMiniPlayerBGView;

	private ImageView mMiniPlayerAlbum;
	private ImageButton mMiniPlayerPauseButton;
	private RepeatingImageButton mMiniPlayerNextButton;
	private RepeatingImageButton mMiniPlayerPrevButton;
	private ImageButton mMiniPlayerNowPlayingListButton;

	private PlayerRootContainerLayout mFullPlayerRootView;
	private Toolbar mFullPlayerToolbar;
	private View mFullPlayerToolbarContainer;
	private View mFullPlayerControllerLayout;

	private View mFullPlayerSeekBarLayout;
	private ImageButton mFullPlayerNowPlayingListButton;

	/**
	 * Made visible only while a slide blends the album art. It is hidden at both end states and
	 * whenever lyrics or the now-playing list are shown.
	 */
	private GhostView mAlbumGhostView;
	private ImageView mFullPlayerAlbumDummy;

	private TrackPositionManager mTrackPositionManager;
	private LyricsRootLayout mLyricsRootLayout;
	private View mNowplayingListRootLayout;
	private EditablePlaylistListAdapter mNowplayingListAdapter;
	private ISlidingPlayerController mSlidingPlayerController;

	private AnimatorSet mDummyAlbumViewScaleAnimator;
	private ObjectAnimator mAlbumRecyclerViewScaleXAnimator;
	private AnimatorSet mLandscapeSlidingBGAnimator;
	/**
	 * Empty lists mean setFraction and the show methods skip album or button blending. A size
	 * above one also changes the alpha curves in the helpers below.
	 */
	private ArrayList<Animator> mSlidingPlayerAlbumAnimators = new ArrayList<>();
	private ArrayList<Animator> mSlidingPlayerButtonAnimators = new ArrayList<>();
	/**
	 * The list's album art view that startDragging hid. Each show method makes it visible again
	 * and nulls this field, so at most one view is hidden at a time.
	 */
	private ImageView mTemporaryInvisibleImageViewForAnimation;

	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * These static fields are shared by all instances. sLyricsVisibility decides whether the mini
	 * player's list button stays visible during a slide.
	 */
	private static int sLyricsVisibility = View.GONE;
	private static boolean sIsNowplayingListEnabled = false;
	/**
	 * showMiniPlayer closes an open list unless this flag asks for it to stay open.
	 */
	private static boolean sNowplayingListShouldBeEnabled = false;

	private AnimatorSet mTranslateDownAnimSetForNowplayingList;
	private AnimatorSet mTranslateUpAnimSetForNowplayingList;

	private boolean mIsPlayingAlbumArt;
	private boolean mIsDragging;
	private boolean mIsInImmersiveMode = false;

	/**
	 * Builds paired sets that show (down) and hide (up) the now-playing list. The orientation is
	 * read once here, so the sets match the configuration at the moment of the call.
	 */
	public void createTranslationAnimatorsForNowplayingList() {
		ELog.d();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTranslateDownAnimSetForNowplayingList = new AnimatorSet();
			mTranslateDownAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator seekBarAlpha = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "alpha", 0f);
			// The seek bar height is read now. If layout has not run yet it is 0, and the
			// controller will not move.
			ObjectAnimator controllerAnim = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY",
					mFullPlayerSeekBarLayout.getHeight());
			ObjectAnimator nowplayingListAlpha = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 0, 1);
			// setDuration below gives each child 200 ms, so the list fade runs from 50 ms to 250
			// ms.
			nowplayingListAlpha.setStartDelay(50);
			mTranslateDownAnimSetForNowplayingList.playTogether(seekBarAlpha, controllerAnim, nowplayingListAlpha);
			mTranslateDownAnimSetForNowplayingList.setDuration(TRANSLATE_ANIMATION_DURATION);
			mTranslateDownAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Ghost views are hidden so the floating album copy does not draw over the
					// list.
					hideGhostViews();
					mNowplayingListRootLayout.setVisibility(View.VISIBLE);
					// Starting at alpha 0 keeps the list from showing fully opaque before its
					// delayed fade begins.
					mNowplayingListRootLayout.setAlpha(0);
					mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// End values are set directly. onAnimationEnd also fires after a cancel, so
					// the final state holds either way.
					mFullPlayerSeekBarLayout.setAlpha(0);
					mFullPlayerSeekBarLayout.setVisibility(View.INVISIBLE);
					mNowplayingListRootLayout.setAlpha(1);
					mFullPlayerControllerLayout.setTranslationY(mFullPlayerSeekBarLayout.getHeight());
					// While the list covers the player, the sliding animators are cleared, so
					// setFraction skips album and button blending.
					clearSlidingPlayerAnimators();
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.app_color_accent));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			// No duration is set on the whole set, so each child keeps its own. The list fades
			// over 300 ms, and the seek bar and controller start at 100 ms and run 200 ms, so all
			// three end at 300 ms.
			mTranslateUpAnimSetForNowplayingList = new AnimatorSet();
			mTranslateUpAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator seekBarAlphaReverse = ObjectAnimator.ofFloat(mFullPlayerSeekBarLayout, "alpha", 0f, 1f);
			seekBarAlphaReverse.setStartDelay(100);
			seekBarAlphaReverse.setDuration(TRANSLATE_ANIMATION_DURATION);

			ObjectAnimator controllerAnimReverse = ObjectAnimator.ofFloat(mFullPlayerControllerLayout, "translationY", 0f);
			controllerAnimReverse.setStartDelay(100);
			controllerAnimReverse.setDuration(TRANSLATE_ANIMATION_DURATION);
			ObjectAnimator nowplayingListAlphaReverse = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 1, 0);
			nowplayingListAlphaReverse.setDuration(TOP_ANIMATION_DURATION);
			mTranslateUpAnimSetForNowplayingList.playTogether(nowplayingListAlphaReverse, seekBarAlphaReverse, controllerAnimReverse);

			mTranslateUpAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					hideGhostViews();
					mFullPlayerToolbar.setTitle(null);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color));
					// The seek bar must be visible before its alpha ramp, because the down set
					// left it INVISIBLE.
					mFullPlayerSeekBarLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mFullPlayerSeekBarLayout.setAlpha(1f);
					mFullPlayerControllerLayout.setTranslationY(0);
					mNowplayingListRootLayout.setAlpha(0);
					mNowplayingListRootLayout.setVisibility(View.GONE);
					// The sliding animators are rebuilt once the list is gone. On success,
					// setFraction(1f) snaps every view to the expanded state and showFullPlayer
					// sets the final visibility. On failure the failure is only logged.
					if (!createSlidingPlayerAnimators(false)) {
						ELog.d("sliding player animation creation fail");
					} else {
						setFraction(1f);
						showFullPlayer();
					}
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		} else {
			// Landscape only fades the list; the seek bar and controller are left alone.
			mTranslateDownAnimSetForNowplayingList = new AnimatorSet();
			mTranslateDownAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator alpha = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 0, 1);
			mTranslateDownAnimSetForNowplayingList.play(alpha);
			mTranslateDownAnimSetForNowplayingList.setDuration(TRANSLATE_ANIMATION_DURATION);
			mTranslateDownAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mNowplayingListRootLayout.setVisibility(View.VISIBLE);
					mFullPlayerToolbar.setTitle(R.string.nowplaying_title);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color_nowplaying_on));
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// As in portrait, the sliding animators are cleared while the list is shown.
					clearSlidingPlayerAnimators();
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.app_color_accent));
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});

			mTranslateUpAnimSetForNowplayingList = new AnimatorSet();
			mTranslateUpAnimSetForNowplayingList.setInterpolator(new LinearInterpolator());
			ObjectAnimator alphaReverse = ObjectAnimator.ofFloat(mNowplayingListRootLayout, "alpha", 1, 0);
			mTranslateUpAnimSetForNowplayingList.play(alphaReverse);
			// The hide fade lasts 300 ms, against 200 ms for the show fade.
			mTranslateUpAnimSetForNowplayingList.setDuration(TOP_ANIMATION_DURATION);
			mTranslateUpAnimSetForNowplayingList.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					mFullPlayerToolbar.setTitle(null);
					mFullPlayerToolbar.setTitleTextColor(getResources().getColor(R.color.music_player_actionbar_title_color));
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mNowplayingListRootLayout.setVisibility(View.GONE);
					// Same rebuild-and-snap-to-full step as in portrait.
					if (!createSlidingPlayerAnimators(false)) {
						ELog.d("sliding player animation creation fail");
					} else {
						setFraction(1f);
						showFullPlayer();
					}
					mFullPlayerNowPlayingListButton.setColorFilter(getResources().getColor(R.color.nowplaying_bar_icon_color));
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

	/**
	 * Stretches the mini player background from scaleX 1 to 4 over 1000 ms. It is never started,
	 * only seeked by setFraction, so fraction 0.5 gives scaleX 2.5.
	 */
	public void createMiniplayerExpandAnimation() {
		mLandscapeSlidingBGAnimator = new AnimatorSet();
		ObjectAnimator bgAnimation = ObjectAnimator.ofFloat(mMiniPlayerBGView, "scaleX", 1.f, 4.f);
		mLandscapeSlidingBGAnimator.setDuration(MAIN_ANIMATION_DURATION);
		mLandscapeSlidingBGAnimator.setInterpolator(new LinearInterpolator());
		mLandscapeSlidingBGAnimator.play(bgAnimation);
	}

	/*
	 * Clamps the fraction to [0, 1] and blends the mini and full player views
	 * accordingly, seeking the sliding animators to the matching play time.
	 */
	public void setFraction(float fraction) {
		// Out-of-range input from the panel is clamped, e.g. −0.1 becomes 0 and 1.2 becomes 1.
		if (fraction < 0) {
			fraction = 0f;
		} else if (fraction > 1) {
			fraction = 1f;
		}
		// Both players must be visible so they can be cross-faded mid-slide.
		mMiniPlayerRootView.setVisibility(View.VISIBLE);
		mFullPlayerRootView.setVisibility(View.VISIBLE);
		mFullPlayerToolbarContainer.setVisibility(VISIBLE);

		mMiniPlayerRootView.setAlpha(getMiniPlayerFractionValue(fraction));
		mMiniPlayerContentView.setAlpha(getMiniPlayerContentViewFractionValue(fraction));

		mMiniPlayerBGView.setAlpha(getMiniPlayerBGFractionValue(fraction));
		mFullPlayerRootView.setAlpha(getFullPlayerFractionValue(fraction));
		mFullPlayerToolbarContainer.setAlpha(getFullPlayerFractionValue(fraction));
		// The fraction maps to play time, e.g. 0.5 seeks to 500 ms, and scaleX comes out at 2.5.
		mLandscapeSlidingBGAnimator.setCurrentPlayTime((long) (MAIN_ANIMATION_DURATION * fraction));
		long fractionTime = (long) (fraction * MAIN_ANIMATION_DURATION);

		if (mSlidingPlayerAlbumAnimators.size() > 0) {
			// When lyrics or the list cover the album, the art stays in the mini player, the dummy
			// scale is reset to its start and the ghost is hidden.
			if (mLyricsRootLayout.getVisibility() == View.VISIBLE
					|| mNowplayingListRootLayout.getVisibility() == View.VISIBLE) {
				mMiniPlayerAlbum.setTransitionAlpha(1f);
				mDummyAlbumViewScaleAnimator.setCurrentPlayTime(0l);
				mAlbumGhostView.setVisibility(View.GONE);
			} else {
				// Transition alpha hides the mini album art while the ghost copy is animated in
				// its place.
				mMiniPlayerAlbum.setTransitionAlpha(0f);
				mAlbumGhostView.setVisibility(View.VISIBLE);
				for (Animator animator : mSlidingPlayerAlbumAnimators) {
					if (animator instanceof AnimatorSet) {
						((AnimatorSet) animator).setCurrentPlayTime(fractionTime);
					} else if (animator instanceof ValueAnimator) {
						((ValueAnimator) animator).setCurrentPlayTime(fractionTime);
					} else {
						ELog.w("DO NOTHING!");
					}
				}
				// mIsPlayingAlbumArt selects which album scale animation follows the fraction.
				if (mIsPlayingAlbumArt) {
					mDummyAlbumViewScaleAnimator.setCurrentPlayTime(fractionTime);
				} else {
					// The list scale moves only in the last fifth of the slide. Fraction 0.9 gives
					// 0.9 × 5 − 4 = 0.5, which seeks to 500 ms; 1.0 seeks to 1000 ms; 0.8 or less
					// stays at 0.
					float recyclerViewAlbumArtFraction = fraction > 0.8 ? fraction * UNDER_POINT - 4.f : 0f;
					long albumArtAnimationTime = (long) (recyclerViewAlbumArtFraction * MAIN_ANIMATION_DURATION);
					mAlbumRecyclerViewScaleXAnimator.setCurrentPlayTime((long) albumArtAnimationTime);
				}
			}
		}

		if (mSlidingPlayerButtonAnimators.size() > 0) {
			// The mini buttons are hidden and their animators take over. The list button stays
			// visible unless sLyricsVisibility is GONE.
			mMiniPlayerPrevButton.setTransitionAlpha(0f);
			mMiniPlayerPauseButton.setTransitionAlpha(0f);
			mMiniPlayerNextButton.setTransitionAlpha(0f);
			if (sLyricsVisibility == View.GONE) {
				mMiniPlayerNowPlayingListButton.setTransitionAlpha(0f);
			} else {
				mMiniPlayerNowPlayingListButton.setTransitionAlpha(1f);
			}

			for (Animator animator : mSlidingPlayerButtonAnimators) {
				if (animator instanceof AnimatorSet) {
					((AnimatorSet) animator).setCurrentPlayTime(fractionTime);
				} else if (animator instanceof ValueAnimator) {
					((ValueAnimator) animator).setCurrentPlayTime(fractionTime);
				} else {
					ELog.w("DO NOTHING!");
				}
			}
		}
	}

	/**
	 * Gives the mini player alpha for a clamped fraction. The result always falls from 1 toward 0
	 * as the panel opens, on a curve chosen by orientation, lyrics and album animator count.
	 */
	private float getMiniPlayerFractionValue(float fraction) {
		float miniPlayerFractionValue;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (mSlidingPlayerAlbumAnimators.size() > 1 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
				// Landscape with album animators and lyrics hidden holds full alpha until 0.8,
				// then fades fast: 0.9 gives 1 − 0.1 × 5 = 0.5, and 1.0 gives 0.
				if (fraction > 0.8f) {
					fraction -= 0.8f;
					miniPlayerFractionValue = 1.f - (fraction * UNDER_POINT);
				} else {
					miniPlayerFractionValue = 1.f;
				}
			} else {
				if (mSlidingPlayerAlbumAnimators.size() > 1) {
					miniPlayerFractionValue = (fraction < 0.5) ? 1.f - (fraction * 2.f) : 0f;
				} else {
					// With at most one album animator the alpha stays 1 up to 0.3, then drops to
					// about 0.7 and falls linearly to 0 at 1.
					miniPlayerFractionValue = (fraction > 0.3f) ? 1.f - fraction : 1.f;
				}
			}
		} else {
			if (mSlidingPlayerAlbumAnimators.size() > 1 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
				// The portrait fade ends early: 0.1 gives 1 − 0.5 = 0.5, and 0.2 or above gives 0.
				miniPlayerFractionValue = (fraction < 0.2f) ? 1.f - (fraction * UNDER_POINT) : 0.f;
			} else {
				miniPlayerFractionValue = (fraction < 0.5) ? 1.f - (fraction * 2.f) : 0f;
			}
		}

		return miniPlayerFractionValue;
	}

	/**
	 * Gives the full player alpha. Without lyrics the result switches from 0 to 1 at a threshold;
	 * with lyrics it follows f², e.g. 0.5 gives 0.25.
	 */
	private float getFullPlayerFractionValue(float fraction) {
		float fullPlayerFractionValue;
		if (mSlidingPlayerAlbumAnimators.size() > 1) {
			if (mLyricsRootLayout.getVisibility() != View.VISIBLE) {

				// Switches hard at 0.8, matching the point where the mini player starts its fast
				// fade.
				fullPlayerFractionValue = (fraction < 0.8) ? 0f : 1f;
			} else {

				fullPlayerFractionValue = fraction * fraction;

			}
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mLyricsRootLayout.getVisibility() != View.VISIBLE) {
				// Landscape without album animators switches at 0.3, the same point where the mini
				// background drops to 0.
				fullPlayerFractionValue = (fraction < 0.3) ? 0f : 1f;
			} else {
				fullPlayerFractionValue = fraction * fraction;
			}
		}
		return fullPlayerFractionValue;
	}

	/**
	 * Gives the mini background alpha. It is a hard switch at 0.3 unless
	 * hasSlidingPlayerAnimation() is true.
	 */
	private float getMiniPlayerBGFractionValue(float fraction) {
		float miniPlayerBGFractionValue;
		if (hasSlidingPlayerAnimation()) {
			if (fraction >= 0.8f) {
				// Drops from 1 to 0 at 0.8, then rises back: 0.9 gives 1 − 0.1 × 5 = 0.5, and 1.0
				// gives 1.
				miniPlayerBGFractionValue = 1.f - (1.f - fraction) * UNDER_POINT;
			} else {
				miniPlayerBGFractionValue = 1.f;
			}
		} else {
			miniPlayerBGFractionValue = (fraction > 0.3f) ? 0f : 1.f;
		}
		return miniPlayerBGFractionValue;
	}

	/**
	 * Does nothing until an adapter is set.
	 */
	public void updateNowPlayingListView() {
		if (mNowplayingListAdapter != null) {
			mNowplayingListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks a drag and hides the real album art of the current list item, so only the animated
	 * copy is seen. A view hidden by an earlier drag is restored first.
	 */
	public void startDragging(SlidingUpPanelLayout.PanelState previousState) {
		mIsDragging = true;
		if (mSlidingPlayerAlbumAnimators.size() > 0 && mLyricsRootLayout.getVisibility() != View.VISIBLE) {

			if (mTemporaryInvisibleImageViewForAnimation != null) {
				mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
				mTemporaryInvisibleImageViewForAnimation = null;
			}
			// findViewByPosition returns null when that item is not laid out, and then nothing is
			// hidden.
			int position = mTrackPositionManager.getItemPosition();

			View childView = mLinearLayoutManager.findViewByPosition(position);
			if (childView != null) {
				ImageView imageView = (ImageView) childView.findViewById(R.id.player_albumart_image_view);
				if (imageView != null) {
					mTemporaryInvisibleImageViewForAnimation = imageView;
					mTemporaryInvisibleImageViewForAnimation.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Shows the mini player and hides the full player.
	 */
	public void showMiniPlayer() {

		// Restores the album art hidden by startDragging, ending the drag.
		if (mTemporaryInvisibleImageViewForAnimation != null) {
			mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
			mTemporaryInvisibleImageViewForAnimation = null;
		}
		mIsDragging = false;

		mMiniPlayerRootView.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE keeps the full player laid out, so the next slide can fade it
		// in.
		mFullPlayerRootView.setVisibility(View.INVISIBLE);
		mFullPlayerToolbarContainer.setVisibility(View.INVISIBLE);
		mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);

		if (mSlidingPlayerAlbumAnimators.size() > 0) {
			mMiniPlayerAlbum.setTransitionAlpha(1f);
			mAlbumGhostView.setVisibility(View.INVISIBLE);
		}

		if (mSlidingPlayerButtonAnimators.size() > 0) {
			mMiniPlayerPrevButton.setTransitionAlpha(1f);
			mMiniPlayerPauseButton.setTransitionAlpha(1f);
			mMiniPlayerNextButton.setTransitionAlpha(1f);
			mMiniPlayerNowPlayingListButton.setTransitionAlpha(1f);
		}

		// Scroll blocking is cleared. In landscape the mini content is registered as the
		// scrollable view.
		mSlidingPlayerController.setScrollBlockedView(null);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mSlidingPlayerController.setLandscapeScrollableView(mMiniPlayerContentView);
		}
		// Device discovery stops only when push control is not active.
		boolean isPushControlActive = MusicServiceHelper.isPushControlActive();
		ELog.d("isPushControlActive = " + isPushControlActive);
		if (!isPushControlActive) {
			stopFindPushControlDevices();
		}
		stopSeekBarUpdate();

		// On collapse the now-playing list closes, with the flags below, unless it is flagged to
		// stay open.
		if (sIsNowplayingListEnabled && !sNowplayingListShouldBeEnabled) {
			setNowplayingListVisibility(false, false);
		}
	}

	/**
	 * Shows the full player and hides the mini player.
	 */
	public void showFullPlayer() {
		if (mTemporaryInvisibleImageViewForAnimation != null) {
			mTemporaryInvisibleImageViewForAnimation.setVisibility(View.VISIBLE);
			mTemporaryInvisibleImageViewForAnimation = null;
		}
		mIsDragging = false;
		// GONE here, where showMiniPlayer hides the full player only with INVISIBLE.
		mMiniPlayerRootView.setVisibility(View.GONE);

		mFullPlayerRootView.setVisibility(View.VISIBLE);
		mFullPlayerToolbarContainer.setVisibility(VISIBLE);
		if (mSlidingPlayerAlbumAnimators.size() > 0) {
			mAlbumGhostView.setVisibility(View.GONE);
			mMiniPlayerAlbum.setTransitionAlpha(0f);
		}
		mFullPlayerAlbumDummy.setVisibility(View.INVISIBLE);

		// Mini buttons are hidden in the expanded state when button animators exist.
		if (mSlidingPlayerButtonAnimators.size() > 0) {
			mMiniPlayerPrevButton.setTransitionAlpha(0f);
			mMiniPlayerPauseButton.setTransitionAlpha(0f);
			mMiniPlayerNextButton.setTransitionAlpha(0f);
			mMiniPlayerNowPlayingListButton.setTransitionAlpha(0f);
		}

		// The controller is given null, then the lyrics and now-playing list roots, in that order.
		mSlidingPlayerController.setScrollBlockedView(null);
		mSlidingPlayerController.setScrollBlockedView(mLyricsRootLayout);
		mSlidingPlayerController.setScrollBlockedView(mNowplayingListRootLayout);
		startFindPushControlDevices();
		createSlidingPlayerOptionsMenu();

		// The seek bar updates only while the full player is shown; showMiniPlayer stops them.
		startSeekBarUpdate();

		// In immersive mode the ghost views are hidden again after expanding.
		if (mIsInImmersiveMode) {
			hideGhostViews();
		}
	}

}
