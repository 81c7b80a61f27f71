package com.lge.music.ui.player;

/**
 * Receives the user's actions on the player's album art and lyrics layers.
 */
public interface OnPlayerAlbumArtListener {

    /** Loads the lyrics of the current track. */
    void requestLyricsTask();

    void setLyricsVisibility(boolean visible, boolean isShowAnimation);

    void onLongClick();

    /** A horizontal fling asks for the next track (true) or the previous one (false). */
    void onFlicking(boolean isNext);
}
