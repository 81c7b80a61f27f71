package com.lge.music.playback;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.lge.music.playback.model.TrackInfo;

import java.util.List;

/**
 * Contract between playback components and the service that owns the players, the queue and the
 * notification state.
 */
public interface IMediaPlaybackServiceController {
    /*
     * Playback Control Event Start
     */
    /**
     * Toggle playback
     */
    void togglePlay(String action);
    /**
     * Start playback
     */
    void play();
    /**
     * Play all tracks
     */
    void playAll();
    /**
     * Move to the next track in the queue.
     */
    TrackInfo next(boolean prev, boolean force);
    /**
     * Move to the previous track in the queue.
     */
    TrackInfo prev(boolean force);
    /**
     * Prepare the player for the track to be played after the current one.
     */
    void prepareAsyncGapless();
    /**
     * Release Gapless Player
     */
    void releaseGapless();
    /**
     * Move to the track prepared by the gapless player.
     *
     * @return The next TrackInfo
     */
    TrackInfo nextFromGapless();
    /**
     * @param index Position of play queue
     * @param play start playback
     */
    void setDataSourceAndPlay(int index, boolean play);
    /**
     * Stop playback
     */
    void stop();
    /**
     * Pauses playback (call play() to resume)
     */
    void pause(boolean isKey);
    /**
     * Returns the duration of the file in milliseconds.
     */
    long duration();
    /**
     * Returns the current playback position in milliseconds
     */
    long position();
    /**
     * Seeks to the position specified.
     *
     * @param pos The position to seek to, in milliseconds
     */
    long seek(long pos);
    /**
     * Adjusts the volume on the MediaPlayer
     * @param vol The volume ratio(0.0 ~ 1.0)
     */
    void setVolume(float vol);
    /**
     * Stop playback and clear the play queue
     */
    void stopAndClear();
    /**
     * get favorite state
     */
    boolean getFavoriteValue();
    /**
     * set favorite state
     */
    void setFavoriteValue() ;

    /**
     * set Audio effect
     * @param mode audio effect mode
     */
    void setAudioEffect(int mode);

    /**
     * Get audioEffect
     */
    int getAudioEffectMode();
    /**
     * Set Audio Out
     * @param outPath set audio out path
     */
    void setAudioOutPath(int outPath);

    /**
     * Returns the path of the current file.
     */
    String getPath();
    /**
     * Returns the name of the current song
     */
    String getTrackName();
    /**
     * Returns the album name of the current song
     */
    String getAlbumName();
    /**
     * Returns the audio ID of the current song
     */
    long getAudioId();
    /**
     * Returns the artist name of the current song
     */
    String getArtistName();
    /**
     * Returns the position in the queue
     */
    int getTrackPosition();
    /**
     * Returns the original position in the queue
     */
    int getOriginalPosition();
    TrackInfo current();
    TrackInfo getNextTrackInfo();
    TrackInfo getPrevTrackInfo();
    int getTrackSize();
    int getTrackPositionAt(long audioId);
    /**
     * Returns the music service's shuffle mode
     */
    int getShuffleMode();
    /**
     * Only the returned value is defined; the meaning of mode follows getShuffleMode.
     */
    void setShuffleMode(int mode);
    /**
     * Returns the music service's repeat mode
     */
    int getRepeatMode();
    void setRepeatMode(int mode);
    /**
     * Returns whether something is currently playing
     *
     * @return true if music is playing, false if not
     */
    boolean isPlaying();
    /**
     * Returns whether is Prepared state
     */
    boolean isPrepared();
    /**
     * Returns whether is HiFi File playing or not
     */
    boolean isHifiFilePlaying();

    /**
     * @param pos the position to move to
     */
    void moveTrackPosition(int pos, boolean force, boolean endActivity);
    /**
     * Removes the given track from the play queue.
     *
     * @param trackInfo The track to be removed
     */
    boolean removeTrack(TrackInfo trackInfo);
    /**
     * Applies the given repeat mode
     * @param mode The repeat mode
     */
    void repeat(int mode, boolean startService);
    /**
     * Replaces the play queue with the given tracks from AVRCP.
     */
    void setQueueFromAvrcp(List<TrackInfo> list);
    /**
     * @param isPlaying If queue have any track and true, service will play queue tracks.
     * @param startTime To play specific position inside the current track
     */
    void executePlay(boolean isPlaying, long startTime);
    /**
     * Reset the player
     */
    void reset();
    /**
     * Restores the track kept by saveConfiguration/loadConfiguration.
     */
    void restoreTrack();
    /**
     * To get play type
     */
    int getPlayType();
    int getPhonecertMode();
    /**
     * Returns whether the mode was applied.
     */
    boolean setPhonecertMode(int mode);

    void notifyPhonecertSettingChanged(int type, boolean isOn);
    /**
     * @param focus the audio focus state
     */
    void setAudioFocusState(int focus);
    /**
     * @param state Set if application get focus
     */
    void setIsForegroundUser(boolean state);

    /**
     * @param value Set when audio focus is get after loss
     */
    void setNeedToPlayWhenAudioFocusGain(boolean value);

    /**
     * Return flag of service foreground
     */
    boolean isForeground();
    boolean refreshTrackList(String requestTrackUri);
    boolean isNeedToRestoreQueue();
    boolean isForegroundUser();

    void clearReceiver();

    void delayedEndActivityStart();

    /**
     * Save the play queue and trackInfo
     */
    void saveConfiguration(boolean toDb);
    void setStopForeground(boolean bAfter);

    void registerContentObserver();
    void unregisterContentObserver();
    /**
     * These receive raw visualizer data; they are counterparts of IMediaVisualizerCallback.
     */
    void onReceiveWaveFrom(byte[] wave);
    void onReceiveFFT(byte[] fft);
    void onReceiveEnergy(long curEnergy, long avgEnergy, float deviation);

    void onPushControlStateChanged();
    void onError(int what, int extra);

    void onAsyncPrepared();

    void performUpdate(int[] payload);

    /**
     * Update meta data
     *
     * @param trackInfo track information to be updated
     * @param bitmap    album art to be updated
     */
    void updateMetaData(TrackInfo trackInfo, Bitmap bitmap);
    /**
     * Update the notification with the given album art
     *
     * @param bitmap    album arts of current track
     */
    void updateNotificationInfo(Bitmap bitmap);

    void updateMediaSessionState(boolean state);
    void delayedCoverUpdate();
    void updateAlbumArt(boolean isUpdateNotification);
    void deleteNotificationChannel();
    void registerNotificationChannel();
    void updateNotificationChannel();

    /**
     * flag changes how the artwork is looked up; its meaning is defined by the implementation.
     */
    Bitmap getArtWorkForWidget(long albumId, long audioId, boolean flag);

    boolean isShowAlbumArtOnLockScreen();
    boolean isFinishing();

    void sendOnPreparedMessage();
    void sendOnPreparedGaplessMessage(MediaPlayer player, boolean isNext);
    void updateTrackInfo(long lastAudioid);
    void updateTrack(long audioId);

    String getSmartShareRendererName();

    void loadConfiguration();

    void delayedStopService(boolean isDueBySettings);

    void stopService();

    boolean isPushControlActive();
    boolean isNeedToPlayWhenAudioFocusGain();

    void stopPushControl();

    void cancelSessionEvent();
}
