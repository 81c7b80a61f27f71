package com.lge.music.playback.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.ELog;

/**
 * Prepares the track after the current one for gapless playback. Once prepared, its MediaPlayer
 * is handed to the listener, which links it to the current player; from then on the current
 * player owns it.
 */
public class NextPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private Context mContext;
    private OnMultiPlayerCallbackListener mListener;
    private MediaPlayer mMediaPlayer;

    public NextPlayer(Context context, OnMultiPlayerCallbackListener listener) {
        mContext = context;
        mListener = listener;
        mMediaPlayer = CurrentPlayer.createMediaPlayer(context);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    /**
     * Shares the current player's audio session so that its effects carry over; 0 (no session
     * yet) keeps the player's own.
     */
    public void setAudioSessionId(int sessionId) {
        ELog.d("sessionId = " + sessionId);
        if (mMediaPlayer == null || sessionId == 0) {
            return;
        }
        try {
            mMediaPlayer.setAudioSessionId(sessionId);
        } catch (Exception e) {
            ELog.w(e.toString());
        }
    }

    /**
     * Prepares the track before returning and hands the player over at once.
     */
    public void setDataSource(TrackInfo trackInfo) {
        ELog.d();
        if (mMediaPlayer == null) {
            ELog.w("mMediaPlayer is released.");
            return;
        }
        try {
            CurrentPlayer.setDataSource(mContext, mMediaPlayer, trackInfo);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            ELog.w(e.toString());
            mListener.resetGapless(false);
            return;
        }
        mListener.onPreparedGapless(mMediaPlayer, false);
    }

    /**
     * Starts preparing the track; the player is handed over when it is ready.
     */
    public void setDataSourceAsync(TrackInfo trackInfo) {
        ELog.d();
        if (mMediaPlayer == null) {
            ELog.w("mMediaPlayer is released.");
            return;
        }
        try {
            CurrentPlayer.setDataSource(mContext, mMediaPlayer, trackInfo);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            ELog.w(e.toString());
            mListener.resetGapless(true);
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        ELog.d();
        mListener.sendOnPreparedGaplessMessage(mediaPlayer, true);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ELog.w("what = " + what + ", extra = " + extra);
        // Only the gapless hand-over is lost; the current track plays on.
        mListener.resetGapless(true);
        return true;
    }
}
