package com.lge.music.playback.model;

/**
 * An item of the media browser tree (a song, album, artist or playlist): its id and name.
 */
public class MediaItemInfo {
    private final long mId;
    private final String mName;

    public MediaItemInfo(long id, String name) {
        mId = id;
        mName = name;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
