/*
 * A SeekBar subclass that adds nothing, so layouts can name it as the full player's position bar.
 */
package com.lge.music.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The full player's playback position bar.
 */
public class MediaPlaybackSeekbar extends SeekBar {

    public MediaPlaybackSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
