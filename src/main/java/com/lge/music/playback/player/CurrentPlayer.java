package com.lge.music.playback.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.PowerManager;

import com.lge.music.playback.model.TrackInfo;
import com.lge.music.util.ELog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The MediaPlayer that is heard. A prepared next MediaPlayer can be linked to it for gapless
 * playback; when this one completes the linked one has already started, and it becomes the
 * current one.
 */
public class CurrentPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {

    private Context mContext;
    private OnMultiPlayerCallbackListener mListener;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mNextMediaPlayer;
    // buffered part of a stream, in percent
    private int mBufferingPercent;

    public CurrentPlayer(Context context, OnMultiPlayerCallbackListener listener) {
        mContext = context;
        mListener = listener;
        mMediaPlayer = createMediaPlayer(context);
        setListeners(mMediaPlayer);
    }

    /**
     * A MediaPlayer for music that keeps the CPU awake while it plays.
     */
    static MediaPlayer createMediaPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        return mediaPlayer;
    }

    /**
     * A path with a scheme (content://, file://, http://...) is opened as a URI, any other path
     * as a file, which must exist.
     */
    static void setDataSource(Context context, MediaPlayer mediaPlayer, TrackInfo trackInfo)
            throws IOException {
        String audioPath = trackInfo.getAudioPath();
        if (audioPath == null || audioPath.isEmpty()) {
            throw new FileNotFoundException("audioPath is empty.");
        }
        if (audioPath.contains("://")) {
            mediaPlayer.setDataSource(context, Uri.parse(audioPath));
        } else {
            if (!new File(audioPath).exists()) {
                throw new FileNotFoundException(audioPath);
            }
            mediaPlayer.setDataSource(audioPath);
        }
    }

    private void setListeners(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * Prepares the track before returning.
     */
    public void setDataSource(TrackInfo trackInfo) throws IOException {
        ELog.d();
        reset();
        setDataSource(mContext, mMediaPlayer, trackInfo);
        mMediaPlayer.prepare();
    }

    /**
     * Starts preparing the track; the listener hears sendOnPreparedMessage() when it is ready.
     */
    public void setDataSourceAsync(TrackInfo trackInfo) throws IOException {
        ELog.d();
        reset();
        setDataSource(mContext, mMediaPlayer, trackInfo);
        mMediaPlayer.prepareAsync();
    }

    /**
     * Links (or with null unlinks) the player that starts when this one completes.
     */
    public void setNextMediaPlayer(MediaPlayer nextMediaPlayer, boolean isAsync) {
        ELog.d("nextMediaPlayer = " + nextMediaPlayer + " / isAsync = " + isAsync);
        mMediaPlayer.setNextMediaPlayer(nextMediaPlayer);
        mNextMediaPlayer = nextMediaPlayer;
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void stop() {
        mMediaPlayer.stop();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public void reset() {
        mMediaPlayer.reset();
        mNextMediaPlayer = null;
        mBufferingPercent = 0;
    }

    public void release() {
        mMediaPlayer.release();
        mNextMediaPlayer = null;
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * How much of a stream is buffered, in percent (0 to 100).
     */
    public long getSecondaryPosition() {
        return mBufferingPercent;
    }

    public void seekTo(int position) {
        mMediaPlayer.seekTo(position);
    }

    public PlaybackParams getPlaybackParams() {
        return mMediaPlayer.getPlaybackParams();
    }

    public void setPlaybackParams(PlaybackParams playbackParams) {
        mMediaPlayer.setPlaybackParams(playbackParams);
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        ELog.d();
        mListener.sendOnPreparedMessage();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ELog.d("mNextMediaPlayer = " + mNextMediaPlayer);
        if (mNextMediaPlayer != null) {
            // The linked player is already playing the next track: it takes this one's place.
            MediaPlayer completedMediaPlayer = mMediaPlayer;
            mMediaPlayer = mNextMediaPlayer;
            mNextMediaPlayer = null;
            mBufferingPercent = 0;
            setListeners(mMediaPlayer);
            completedMediaPlayer.release();
            mListener.onCompletion(true);
        } else {
            mListener.onCompletion(false);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        ELog.w("what = " + what + ", extra = " + extra);
        mListener.onError(what, extra);
        // handled here, so no onCompletion follows
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        mListener.onSeekCompleted();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        mBufferingPercent = percent;
    }
}
