/*
 * Pauses, resumes or ducks playback through the service controller when audio focus changes, and
 * skips all of it while push control is active. A transient loss records whether playback should
 * resume, and a later gain either restarts playback from silence or just ramps the volume back up.
 * Each ramp runs on a short-lived thread that steps mCurrentVolume under the listener's monitor,
 * and starting a new ramp makes any older one stop at its next step.
 */
package com.lge.music.playback;

import android.content.Context;
import android.media.AudioManager;

import com.lge.music.util.ELog;

public class OnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

    private Context mContext;
    private IMediaPlaybackServiceController mIMediaPlaybackServiceController;
    /**
     * Last volume sent by this listener, shared by both ramps; it starts at 1.0, ends at 1.0 after
     * fadeUp or 0.2 after fadeDown, and is set to 0 right before a resume.
     */
    private volatile float mCurrentVolume = 1.0F;
    /** Incremented on each new fade; an older fade thread stops once it no longer matches. */
    private volatile int mFadeGeneration;

    public OnAudioFocusChangeListener(Context context, IMediaPlaybackServiceController service) {
        mContext = context;
        mIMediaPlaybackServiceController = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        ELog.d("focusChange : " + focusChange);

        // Push control returns before any state is read or changed, so the focus state is not
        // recorded either.
        if (mIMediaPlaybackServiceController.isPushControlActive()) {
            ELog.d("PushControl is active");
            return;
        }

        // Captured before setAudioFocusState and the switch run, since the cases below can change
        // the play state.
        boolean wasPlaying = mIMediaPlaybackServiceController.isPlaying();

        mIMediaPlaybackServiceController.cancelSessionEvent();
        mIMediaPlaybackServiceController.setAudioFocusState(focusChange);

        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_GAIN:

                // Resume after a transient loss: clears the flag, starts playback at volume 0 and
                // ramps up; in any other gain case fadeUp only restores a ducked volume.
                if (!wasPlaying && mIMediaPlaybackServiceController.isNeedToPlayWhenAudioFocusGain()) {
                    mIMediaPlaybackServiceController.setNeedToPlayWhenAudioFocusGain(false);

                    mCurrentVolume = 0.0F;
                    mIMediaPlaybackServiceController.setVolume(0.0F);
                    mIMediaPlaybackServiceController.play();

                    fadeUp();
                } else {
                    fadeUp();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                mIMediaPlaybackServiceController.setNeedToPlayWhenAudioFocusGain(false);
                mIMediaPlaybackServiceController.pause(false);
                break;

            // The resume flag is set only if playback was running when focus was lost, so a track
            // that was already paused stays paused on regain.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (wasPlaying) {
                    mIMediaPlaybackServiceController.setNeedToPlayWhenAudioFocusGain(true);
                }
                mIMediaPlaybackServiceController.pause(false);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // fade down volume
                fadeDown();
                break;

            default:
                break;
        }
    }

    private void fadeUp() {
        ELog.d();

        if (mIMediaPlaybackServiceController.isPushControlActive()) {
            ELog.i("PushControl is active");
            return;
        }

        // Taking a new generation makes any earlier fade thread return at its next check, so only
        // the latest ramp keeps writing the volume.
        final int generation = ++mFadeGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {

                do {
                    // The generation check, volume step, sleep and setVolume all happen under one
                    // monitor, so steps from two ramps never interleave.
                    synchronized (OnAudioFocusChangeListener.this) {
                        if (generation != mFadeGeneration) {
                            return;
                        }

                        // Steps up by 0.01 with a 10 sleep between steps, so a ramp from 0.0 takes
                        // about 100 steps; the last step is clamped to exactly 1.0, which ends the
                        // loop.
                        mCurrentVolume += 0.01f;

                        if (mCurrentVolume < 1.0f) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                ELog.e(e.getMessage());
                            }
                        } else {
                            mCurrentVolume = 1.0f;
                        }

                        mIMediaPlaybackServiceController.setVolume(mCurrentVolume);
                    }

                } while (mCurrentVolume < 1.0f);
            }
        }).start();
    }

    private void fadeDown() {
        ELog.d();

        if (mIMediaPlaybackServiceController.isPushControlActive()) {
            ELog.i("PushControl is active");
            return;
        }

        final int generation = ++mFadeGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {

                do {
                    synchronized (OnAudioFocusChangeListener.this) {
                        if (generation != mFadeGeneration) {
                            return;
                        }

                        // Steps down by 0.05 and clamps at 0.2, so a ramp from 1.0 takes about 16
                        // steps (0.95, 0.90 and so on); it ducks rather than mutes, because it
                        // never goes below 0.2.
                        mCurrentVolume -= 0.05f;

                        if (mCurrentVolume > 0.2f) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                ELog.e(e.getMessage());
                            }
                        } else {
                            mCurrentVolume = 0.2f;
                        }

                        mIMediaPlaybackServiceController.setVolume(mCurrentVolume);
                    }

                } while (mCurrentVolume > 0.2f);
            }
        }).start();
    }

}
