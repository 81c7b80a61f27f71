/*
 * Immutable value for one song: its audio id, title and artist are set once in the constructor and
 * only read back through the getters.
 */
package com.lge.music.trim;

/**
 * The song a trim dialog works on.
 */
public class TrimInfo {

    private final long mAudioId;
    private final String mTitle;
    private final String mArtist;

    public TrimInfo(long audioId, String title, String artist) {
        mAudioId = audioId;
        mTitle = title;
        mArtist = artist;
    }

    public long getAudioId() {
        return mAudioId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }
}
