package com.lge.music.playback.player;

import android.media.MediaPlayer;

/**
 * What CurrentPlayer, NextPlayer and SmartSharePlayer report back to the player that owns them
 * (MultiPlayer).
 */
public interface OnMultiPlayerCallbackListener {

    void resetGapless(boolean isAsync);

    void stopPushControl();

    void stopPushControlFromLeccp();

    void onPushControlStateChanged(int state);

    void onPrepared();

    void onSeekCompleted();

    boolean isPrepareGapless();

    void onPreparedGapless(MediaPlayer mediaPlayer, boolean isAsync);

    /**
     * @param isNextPrepared true when the linked next player has already taken over
     */
    void onCompletion(boolean isNextPrepared);

    void onError(int what, int extra);

    /**
     * Asks for onPrepared() to be called on the player worker thread.
     */
    void sendOnPreparedMessage();

    /**
     * Asks for onPreparedGapless() to be called on the player worker thread.
     */
    void sendOnPreparedGaplessMessage(MediaPlayer mediaPlayer, boolean isAsync);
}
