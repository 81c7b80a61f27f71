package com.lge.music.host;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's media player, which also keeps the speed and pitch that it is given. */
@Implements(MediaPlayer.class)
public class PlayerWithParams extends ShadowMediaPlayer {
    private PlaybackParams mParams = new PlaybackParams().setSpeed(1f).setPitch(1f);

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        mParams = params;
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return mParams;
    }
}
