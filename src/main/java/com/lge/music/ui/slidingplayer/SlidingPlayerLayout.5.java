/*
 * Drives the sliding player's control area by reading playback state from MusicServiceHelper and
 * pushing it into the shuffle, repeat and favorite buttons, the time labels, the seek bar, the
 * pitch and speed labels and the visualizer button. The seek bar uses a fixed 0 to 50000 scale.
 * updateSeekBar sets an exact value and returns the delay until the next whole second.
 * shortTermRefreshNow nudges progress between those calls by extrapolating elapsed wall-clock
 * time. mIsSeekBarTrackingTouch and mIsChangedFromMove let a user drag override service-driven
 * updates. Several methods cast getContext() to Activity, so the layout must be hosted directly by
 * an Activity.
 */
package com.lge.music.ui.slidingplayer;

import android.animation.Animator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;
import com.lge.music.R;
import com.lge.music.app.ITopButton;
import com.lge.music.app.MusicBrowserActivity;
import com.lge.music.app.PeriodicUpdater;
import com.lge.music.app.PhonecertInitialActivity;
import com.lge.music.app.PlayEffect;
import com.lge.music.app.VisualizerActivity;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.data.ringtone.OnCopyCompletedListener;
import com.lge.music.phonecert.PhonecertHelper;
import com.lge.music.playback.MediaPlaybackServiceCallbackStub;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.ui.common.recyclerview.OnStartDragListener;
import com.lge.music.ui.player.LyricsRootLayout;
import com.lge.music.ui.player.MediaPlaybackSeekbar;
import com.lge.music.ui.player.OnPlayerAlbumArtListener;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;
import com.lge.music.util.PreferenceUtils;
import java.util.ArrayList;

/**
 * Implements several listener interfaces so that one view can receive playback-service callbacks,
 * toolbar menu clicks, album-art, drag and copy-completion events, and can serve as an ITopButton.
 */
public class SlidingPlayerLayout extends RelativeLayout implements MediaPlaybackServiceCallbackStub.OnPlaybackServiceListener, MusicUtils.Defs,
        Toolbar.OnMenuItemClickListener, OnPlayerAlbumArtListener, OnStartDragListener, ITopButton, OnCopyCompletedListener {
    /**
     * Each state set turns exactly one custom state on and negates the others, so a drawable state
     * selector matches only one item per mode; the shuffle and favorite pairs below follow the
     * same pattern.
     */
    private static final int[] STATE_SET_REPEAT_ON = {R.attr.state_repeat_on, -R.attr.state_repeat_one, -R.attr.state_repeat_off};
    private static final int[] STATE_SET_REPEAT_ONE = {-R.attr.state_repeat_on, R.attr.state_repeat_one, -R.attr.state_repeat_off};
    private static final int[] STATE_SET_REPEAT_OFF = {-R.attr.state_repeat_on, -R.attr.state_repeat_one, R.attr.state_repeat_off};
    private static final int[] STATE_SHUFFLE_ON = {R.attr.state_shuffle_on, -R.attr.state_shuffle_off};
    private static final int[] STATE_SHUFFLE_OFF = {-R.attr.state_shuffle_on, R.attr.state_shuffle_off};
    private static final int[] STATE_FAVORITE_ON = {R.attr.state_favorite_on, -R.attr.state_favorite_off};
    private static final int[] STATE_FAVORITE_OFF = {-R.attr.state_favorite_on, R.attr.state_favorite_off};

    /**
     * Replaced with a new instance in shortTermRefreshNow while the user drags the seek bar, after
     * the old timer is cancelled.
     */
    private PeriodicUpdater mPeriodicUpdater;
    /**
     * While true, updateSeekBar leaves progress alone and updatePlaybackPosition only accepts
     * touch-driven positions, so service ticks cannot fight the user's drag.
     */
    private boolean mIsSeekBarTrackingTouch;
    /**
     * Cached track length in milliseconds, used as the divisor when mapping positions to the
     * 50000-unit seek bar scale; it is only used when greater than zero.
     */
    private long mDuration;
    private TextView mDurationTextView;
    private TextView mPlaybackPositionTextView;
    private MediaPlaybackSeekbar mPlaybackSeekBar;

    private TextView mPitchLevelText;
    private TextView mSpeedLevelText;
    private LinearLayout mPitchSppedLayout;
    /**
     * When true, updateSeekBar and shortTermRefreshNow keep the cached mDuration instead of
     * reloading it from the track or the service.
     */
    private boolean mIsChangedFromMove;
    /**
     * Wall-clock time of the last extrapolated progress step; shortTermRefreshNow compares against
     * it to decide whether to interpolate or just resynchronise.
     */
    private long mPreviousUpdatedTime;
    /**
     * Message target whose pending message 1000 is removed when a drag starts, so a queued refresh
     * cannot land mid-drag.
     */
    private PlaybackSeekBarUpdater mPlaybackSeekBarUpdater = new PlaybackSeekBarUpdater();

    /**
     * hasSlidingPlayerAnimation reports true while either list holds any animator.
     */
    private ArrayList<Animator> mSlidingPlayerAlbumAnimators = new ArrayList<>();
    private ArrayList<Animator> mSlidingPlayerButtonAnimators = new ArrayList<>();

    private ImageView mShuffleButton;
    private ImageView mRepeatButton;
    private ImageView mFavoriteButton;
    private ImageView mFullPlayerVisualizerButton;

    private LyricsRootLayout mLyricsRootLayout;
    private TrackInfo mTrackInfo;

    /**
     * Static, so the lyrics visibility choice is shared by every instance of this layout in the
     * process and survives recreation of the view.
     */
    private static int sLyricsVisibility = View.GONE;
    /**
     * Compared against 900 to decide whether the favorite button, the pitch and speed labels and
     * the pitch-or-speed check apply; any other value hides or disables them.
     */
    private int mPlayType;

    /**
     * Service errors are caught and only logged, which leaves the button in its previous state.
     */
    private void updateRepeatButton() {
        try {
            int repeatMode = MusicServiceHelper.getRepeatMode();
            ELog.d("repeatMode = " + repeatMode);
            // 2: repeat all, 1: repeat current track
            switch (repeatMode) {
                case 2:
                    mRepeatButton.setContentDescription(getContext().getString(R.string.sp_talkback_repeat_all_NORMAL));
                    mRepeatButton.setImageState(STATE_SET_REPEAT_ON, true);
                    break;

                case 1:
                    mRepeatButton.setContentDescription(getContext().getString(R.string.sp_talkback_repeat_one_NORMAL));
                    mRepeatButton.setImageState(STATE_SET_REPEAT_ONE, true);
                    break;

                // Any mode other than 1 or 2, including 0 or an unknown value, is shown as repeat
                // off.
                default:
                    mRepeatButton.setContentDescription(getContext().getString(R.string.sp_talkback_repeat_off_NORMAL));
                    mRepeatButton.setImageState(STATE_SET_REPEAT_OFF, true);
                    break;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Mode 0 shows shuffle off, every value except 0 and 2 shows shuffle on, and any exception is
     * only logged.
     */
    private void updateShuffleButton() {
        try {
            int shuffleMode = MusicServiceHelper.getShuffleMode();
            ELog.d("shuffleMode = " + shuffleMode);

            switch (shuffleMode) {
                case 0:
                    mShuffleButton.setContentDescription(getContext().getString(R.string.sp_talkback_shuffle_off_NORMAL));
                    mShuffleButton.setImageState(STATE_SHUFFLE_OFF, true);
                    break;

                case 2:
                    // mode 2 leaves the button unchanged
                    break;

                default:
                    mShuffleButton.setContentDescription(getContext().getString(R.string.sp_talkback_shuffle_on_NORMAL));
                    mShuffleButton.setImageState(STATE_SHUFFLE_ON, true);
                    break;
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Returns early without touching visibility when no track is known, so the button keeps
     * whatever state it had for the previous track.
     */
    private void updateFavoriteButton() {
        if (mTrackInfo == null) {
            ELog.w("mTrackInfo is null.");
            return;
        }
        if (mPlayType != 900) {
            ELog.d("favorite button is supported only local file");
            mFavoriteButton.setVisibility(View.GONE);
            return;
        }
        mFavoriteButton.setVisibility(View.VISIBLE);

        mTrackInfo.getAudioId();
        boolean isFavorite = mTrackInfo.isFavorite();
        ELog.d("isFavorite = " + isFavorite);
        // Restores the AUTO accessibility importance each time the button becomes visible, so
        // TalkBack announces the favorite description set below.
        mFavoriteButton.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        // The content description names the action a tap would take, so a favorite track is
        // described with the remove-star string.
        if (isFavorite) {
            mFavoriteButton.setContentDescription(getContext().getString(R.string.menu_removeStar));
            mFavoriteButton.setImageState(STATE_FAVORITE_ON, true);
        } else {
            mFavoriteButton.setContentDescription(getContext().getString(R.string.sp_menu_item_favorite_NORMAL));
            mFavoriteButton.setImageState(STATE_FAVORITE_OFF, true);
        }
    }

    /**
     * Requires mTrackInfo to be non-null because it is dereferenced directly. The service duration
     * is used whenever the track reports zero or a negative length.
     */
    private void updateDuration() {
        ELog.i();
        long duration = mTrackInfo.getDuration();

        if (duration <= 0) {
            duration = MusicServiceHelper.getDuration();
        }
        // Durations are passed in whole seconds; for example 215900 ms becomes 215, so the
        // fraction of a second is dropped.
        String durationString = MusicUtils.makeTimeString(getContext(), duration / 1000);
        String durationDescription = MusicUtils.makeTimeDescription(getContext(), duration / 1000);
        String talkBackTotalPlaybackTime = new StringBuilder(getContext().getString(R.string.talkback_total_playback_time))
                .append(", ")
                .append(durationDescription)
                .toString();

        mDurationTextView.setText(durationString);
        mDurationTextView.setContentDescription(talkBackTotalPlaybackTime);
    }

    /**
     * Updates the label when the change comes from touch or when no drag is in progress. During a
     * drag, only the dragged position is shown and periodic service positions are ignored.
     */
    public void updatePlaybackPosition(long positionMillis, boolean isChangedFromTouch) {
        if (isChangedFromTouch || mIsSeekBarTrackingTouch != true) {
            String positionString = MusicUtils.makeTimeString(getContext(), positionMillis / 1000);
            String positionDescription = MusicUtils.makeTimeDescription(getContext(), positionMillis / 1000);
            String talkBackCurrentPlaybackTime = new StringBuilder(getContext().getString(R.string.talkback_current_playback_time))
                    .append(", ")
                    .append(positionDescription)
                    .toString();

            mPlaybackPositionTextView.setText(positionString);
            mPlaybackPositionTextView.setContentDescription(talkBackCurrentPlaybackTime);
        }
    }

    /**
     * Convenience overload that reads the current position from the service and discards the
     * returned delay.
     */
    public void updateSeekBar() {
        updateSeekBar(MusicServiceHelper.getPlaybackPosition());
    }

    /**
     * Returns the delay in milliseconds before the next refresh should run, defaulting to 500 when
     * the duration is unknown, a drag is active or an exception occurs.
     */
    public long updateSeekBar(long positionMillis) {
        long nextUpdateDelay = 500L;

        try {
            // Buffered progress is shown only for cloud songs and play types 901 and 903. For
            // other tracks, any leftover secondary progress is cleared so it does not carry over
            // from a previous streamed track.
            if (CloudMusicUtils.isCloudSong() || MusicUtils.mPlayType == 901
                    || MusicUtils.mPlayType == 903) {
                long secondaryPosition = MusicServiceHelper.getSecondaryPosition();
                // The service value is multiplied by 500, so a secondary position of 100 maps to
                // 50000, the top of the scale used by setProgress.
                mPlaybackSeekBar.setSecondaryProgress((int) (secondaryPosition * 500L));
            } else if (mPlaybackSeekBar.getSecondaryProgress() > 0) {
                mPlaybackSeekBar.setSecondaryProgress(0);
            }

            if (mIsSeekBarTrackingTouch) {
                return nextUpdateDelay;
            }
            // Lazily fetches the current track from the service, so the method can run before any
            // track callback has set mTrackInfo.
            if (mTrackInfo == null) {
                ELog.w("mTrackInfo is null.");
                mTrackInfo = MusicServiceHelper.getCurrentTrackInfo();
            }
            if (!mIsChangedFromMove) {
                mDuration = mTrackInfo == null ? 0 : mTrackInfo.getDuration();

                if (mDuration <= 0) {
                    mDuration = MusicServiceHelper.getDuration();
                }
            }

            if (mDuration > 0) {
                // Multiplication is done in long before dividing to keep precision. For example,
                // position 30250 ms with duration 121000 ms gives 50000*30250/121000 = 12500.
                mPlaybackSeekBar.setProgress((int) (50000L * positionMillis / mDuration));
                // Aligns the next tick to the next whole second of playback. For example, position
                // 30250 gives 1000 - 250 = 750 ms.
                nextUpdateDelay = 1000L - (positionMillis % 1000L);
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        return nextUpdateDelay;
    }

    /**
     * The static sLyricsVisibility decides the outcome. Lyrics for the current track are requested
     * only when it is VISIBLE, and the result together with the animation flag is then passed to
     * setLyricsVisibility.
     */
    private void updateLyrics(boolean showAnimation) {
        ELog.i("isShowAnimation = " + showAnimation);
        boolean isLyricsVisible = (sLyricsVisibility == View.VISIBLE) ? true : false;

        ELog.d("isLyricsVisible = " + isLyricsVisible);
        if (isLyricsVisible) {
            mLyricsRootLayout.requestLyricsTask(mTrackInfo);
        }

        setLyricsVisibility(isLyricsVisible, showAnimation);
    }

    /**
     * Does nothing unless playback is running. Between exact updateSeekBar calls, it advances
     * progress by the wall-clock time elapsed since its last step.
     */
    private void shortTermRefreshNow() {
        try {
            if (!MusicServiceHelper.isPlaying()) {
                return;
            }
            // On a drag, swaps the periodic timer for a new PeriodicUpdater built with 200 and 100
            // and drops any pending message 1000, then returns without moving the bar.
            if (mIsSeekBarTrackingTouch) {
                mPeriodicUpdater.cancelPeriodicTimer();
                mPeriodicUpdater = new PeriodicUpdater(mPlaybackSeekBarUpdater, 200L, 100L);
                mPlaybackSeekBarUpdater.removeMessages(1000);
                return;
            }

            long diff = System.currentTimeMillis() - mPreviousUpdatedTime;

            // A gap longer than 200 ms is not extrapolated. Only the timestamp is reset, so a long
            // pause cannot make the bar jump ahead.
            if (diff > 200L) {
                ELog.v("diff = " + diff + ", mPreviousUpdatedTime = " + mPreviousUpdatedTime);
                mPreviousUpdatedTime = System.currentTimeMillis();
            } else {
                int pos = mPlaybackSeekBar.getProgress();

                if (!mIsChangedFromMove) {
                    // Unlike updateSeekBar, this path dereferences mTrackInfo without a null
                    // check; the outer catch only logs any resulting exception.
                    mDuration = mTrackInfo.getDuration();
                    if (mDuration <= 0) {
                        mDuration = MusicServiceHelper.getDuration();
                    }
                }

                if (pos >= 0 && mDuration > 0) {
                    // Converts elapsed milliseconds to scale units. For example, 150 ms on a
                    // 300000 ms track adds 150*50000/300000 = 25, and the result is clamped at
                    // 50000.
                    pos += (int) (diff * 50000L / mDuration);
                    pos = (pos > 50000) ? 50000 : pos;
                    mPlaybackSeekBar.setProgress(pos);
                    mPreviousUpdatedTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            ELog.e(e.toString());
        }
    }

    /**
     * Shows the animated visualizer thumbnail only outside multi-window and desktop display, when
     * BoomBox show is supported, BoomBox show mode is active and the visualizer preference is on;
     * otherwise it hides the thumbnail.
     */
    private void updateVisualizerButton() {
        ELog.i();
        boolean isSplitModeOn = ((Activity) getContext()).isInMultiWindowMode();
        boolean isDesktopMode = MusicUtils.isRunningOnDesktopDisplay(getContext());

        if (!isSplitModeOn && !isDesktopMode) {
            if (PhonecertHelper.isBoomBoxShowSupported(getContext()) && PhonecertHelper.isBoomboxShowMode() &&
                    PreferenceUtils.loadPhonecertVisualizer(getContext())) {
                int visualizerMode = PreferenceUtils.loadPhonecertVisualizerMode(getContext());
                // Mode 0 and mode 1 pick different animations. Any other mode keeps the current
                // drawable but still makes the button visible.
                if (visualizerMode == 0) {
                    mFullPlayerVisualizerButton.setImageResource(R.drawable.boombox_thumbnail_anim_mode_1);
                } else if (visualizerMode == 1) {
                    mFullPlayerVisualizerButton.setImageResource(R.drawable.boombox_thumbnail_anim_mode_2);
                }
                mFullPlayerVisualizerButton.setVisibility(View.VISIBLE);
                // The animation is started only when the drawable is an AnimationDrawable, and it
                // is stopped again when hidden so it does not keep running off screen.
                if (mFullPlayerVisualizerButton.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mFullPlayerVisualizerButton.getDrawable()).start();
                }
            } else {
                mFullPlayerVisualizerButton.setVisibility(View.GONE);
                if (mFullPlayerVisualizerButton.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mFullPlayerVisualizerButton.getDrawable()).stop();
                }
            }
        } else {
            mFullPlayerVisualizerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Labels appear only for play type 900 when no hi-fi file is playing. Pitch index 12 and speed
     * index 5, the same values isSettedPitchOrSpeed treats as initial, hide their own label.
     */
    private void updatePitchSpeedLevelText() {
        ELog.d();
        boolean isHifiFilePlaying = MusicServiceHelper.isHifiFilePlaying();
        ELog.d("isHifiFilePlaying = " + isHifiFilePlaying);
        ELog.d("mPlayType = " + mPlayType);
        if (isHifiFilePlaying == true || mPlayType != 900) {
            mPitchSppedLayout.setVisibility(View.GONE);
            mPitchLevelText.setVisibility(View.GONE);
            mSpeedLevelText.setVisibility(View.GONE);
            return;
        }
        int pitch = 0;
        int speed = 0;

        // If loading throws, both values stay 0, which differs from 12 and 5, so both labels are
        // shown for index 0.
        try {
            pitch = PreferenceUtils.loadPitch(this.getContext().getApplicationContext());
            speed = PreferenceUtils.loadPlaybackSpeed(this.getContext().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pitch != 12) {
            SpannableStringBuilder bidiSpanBuilderForPitch = new SpannableStringBuilder();
            // Indexes above 12 use the pitch-up prefix and indexes below 12 use the pitch-down
            // prefix, before the converted display value.
            if (pitch > 12) {
                bidiSpanBuilderForPitch.append(getContext().getString(R.string.sp_pitch_up_allow) + " ");
            } else {
                bidiSpanBuilderForPitch.append(getContext().getString(R.string.sp_pitch_down_allow) + " ");
            }
            bidiSpanBuilderForPitch.append(String.format(MusicUtils.convertIdxToPitchDisplayValue(((Activity) this.getContext()).getApplication(), pitch)));
            mPitchLevelText.setText(bidiSpanBuilderForPitch);
            mPitchLevelText.setVisibility(View.VISIBLE);
        } else {
            mPitchLevelText.setVisibility(View.GONE);
        }
        if (speed != 5) {
            SpannableStringBuilder bidiSpanBuilderForSpeed = new SpannableStringBuilder();
            // The X multiplier sign goes after the value in right-to-left locales and before it
            // otherwise, so it reads on the same side as the locale's text direction.
            if (MusicUtils.isRTLLocale()) {
                bidiSpanBuilderForSpeed.append(getContext().getString(R.string.sp_play_speed_value, MusicUtils.convertIdxToPlaybackSpeed(speed)));
                bidiSpanBuilderForSpeed.append(" X");
            } else {
                bidiSpanBuilderForSpeed.append("X ");
                bidiSpanBuilderForSpeed.append(getContext().getString(R.string.sp_play_speed_value, MusicUtils.convertIdxToPlaybackSpeed(speed)));
            }
            mSpeedLevelText.setText(bidiSpanBuilderForSpeed);
            mSpeedLevelText.setVisibility(View.VISIBLE);
        } else {
            mSpeedLevelText.setVisibility(View.GONE);
        }
        // The container is shown even when both labels are hidden because pitch is 12 and speed is
        // 5.
        mPitchSppedLayout.setVisibility(View.VISIBLE);
    }

    private void updateAudioEffectButton() {
        ELog.i();
    }

    private void updateButtonEnable() {
        ELog.i();
    }

    @Override
    public void requestLyricsTask() {
        ELog.i();
        mLyricsRootLayout.requestLyricsTask(mTrackInfo);
    }

    /**
     * Returns true only when no hi-fi file is playing, the play type is 900, and the loaded pitch
     * or speed differs from its initial index. If loading throws, both stay 0 and the result is
     * true.
     */
    private boolean isSettedPitchOrSpeed() {
        ELog.i();
        final int PITCH_INIT = 12;
        final int SPEED_INIT = 5;

        boolean isHifiFilePlaying = MusicServiceHelper.isHifiFilePlaying();
        boolean isSetted = false;

        if (isHifiFilePlaying) {
            ELog.d("isHifiFilePlaying is true.");
            return false;
        }

        if (mPlayType != 900) {
            ELog.d("mPlayType is not local.");
            return false;
        }

        int pitch = 0;
        int speed = 0;

        try {
            pitch = PreferenceUtils.loadPitch(this.getContext().getApplicationContext());
            speed = PreferenceUtils.loadPlaybackSpeed(this.getContext().getApplicationContext());
        } catch (Exception e) {
            ELog.e(e.toString());
        }

        if (pitch != PITCH_INIT || speed != SPEED_INIT) isSetted = true;

        ELog.d("isSetted = " + isSetted);

        return isSetted;
    }

    /**
     * Without a positive current audio id the result is false. When the id is valid, the result is
     * true unless the provider row exists and its is_music column is 0. A null cursor or a missing
     * row also yields true.
     */
    private boolean isMusic() {
        ELog.i();
        long audioId = MusicServiceHelper.getCurrentAudioId();

        if (audioId <= 0) {
            ELog.d("audioId = " + audioId);
            return false;
        }

        // Treated as music unless the provider says otherwise
        boolean isMusic = true;

        Uri uri = ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        String[] cols = new String[]{
                "is_music"
        };
        Cursor cursor = MusicUtils.query(this.getContext(), uri, cols, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isMusic = (cursor.getInt(0) != 0) ? true : false;
            }
            cursor.close();
        }
        return isMusic;
    }

    /**
     * Prefers mode 1 when beat light is supported and otherwise uses mode 2, then delegates to the
     * checked start below.
     */
    public void startPhonecertMode() {
        int mode = 2;

        if (PhonecertHelper.isBeatLightSupported(getContext())) {
            mode = 1;
        }

        startPhonecertMode(mode);
    }

    private void startPhonecertMode(int mode) {
        ELog.i();
        // A non-null message means the mode cannot start now; it is shown as a toast and nothing
        // else happens.
        String errorMessage = PhonecertHelper.checkAndReturnMessageIfUnAvailable(getContext().getApplicationContext(), mode);
        if (errorMessage != null) {
            MusicUtils.showToast(getContext(), errorMessage);
            return;
        }
        boolean isBoomBoxSupported = PhonecertHelper.isBoomBoxShowSupported(getContext().getApplicationContext());
        boolean isBeatLightSupported = PhonecertHelper.isBeatLightSupported(getContext().getApplicationContext());

        boolean isDisplay = PreferenceUtils.loadDisplayPhonecertInitialGuide(getContext().getApplicationContext());
        ELog.d("isDisplay = " + isDisplay);
        // While the initial-guide preference is set and either feature is supported, the guide
        // activity opens instead of the mode being enabled.
        if (isDisplay && (isBoomBoxSupported || isBeatLightSupported)) {
            Intent intent = new Intent(getContext(), PhonecertInitialActivity.class);
            getContext().startActivity(intent);
        } else {
            if (PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(), mode)) {
                // The visualizer opens only after the mode was set successfully, BoomBox show is
                // supported, the visualizer preference is on and the helper allows starting it.
                // The noTransition extra plus the fade override replace the default activity
                // animation.
                if (isBoomBoxSupported && PreferenceUtils.loadPhonecertVisualizer(getContext().getApplicationContext()) && PhonecertHelper.canBeStartedVisualizerActivity(getContext().getApplicationContext())) {
                    Intent intent = new Intent(getContext(), VisualizerActivity.class);
                    intent.putExtra("noTransition", true);
                    getContext().startActivity(intent);
                    ((Activity) getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
                ELog.d("fail setPhonecertMode");
            }
        }
    }

    /**
     * Sets mode 0 and hides the thumbnail, stopping its animation so it does not keep running
     * while gone.
     */
    private void endPhonecertMode() {
        ELog.i();
        PhonecertHelper.setPhonecertMode(getContext().getApplicationContext(), 0);
        mFullPlayerVisualizerButton.setVisibility(View.GONE);
        if (mFullPlayerVisualizerButton.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mFullPlayerVisualizerButton.getDrawable()).stop();
        }
    }

    /**
     * CLEAR_TOP brings an existing browser activity to the front instead of stacking another one.
     * The hosting Activity is then finished, so the player does not remain behind the library.
     */
    private void gotoLibrary() {
        ELog.i();
        Intent intent = new Intent();
        intent.setClass(this.getContext(), MusicBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.getContext().startActivity(intent);
        ((Activity) getContext()).finish();
    }

    /**
     * Opens the PlayEffect activity on top of the current one without finishing it, so returning
     * lands back on the player.
     */
    private void createPlaySpeedPopup() {
        ELog.i();
        Intent intent = new Intent();
        intent.setClass(this.getContext(), PlayEffect.class);
        this.getContext().startActivity(intent);
    }

    /**
     * Lets callers check whether album or button animators are registered before starting another
     * transition.
     */
    public boolean hasSlidingPlayerAnimation() {
        return mSlidingPlayerAlbumAnimators.size() > 0 || mSlidingPlayerButtonAnimators.size() > 0;
    }
}
