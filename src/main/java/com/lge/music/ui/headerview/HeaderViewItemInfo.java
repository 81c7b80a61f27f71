package com.lge.music.ui.headerview;

import android.widget.ImageView;

/**
 * What one header slot was last bound with: the list id, the album whose art it shows, its song
 * count and the image view the art went to. Header views compare against it to skip reloads.
 */
public class HeaderViewItemInfo {
    private long mId;
    private long mAlbumId;
    private int mNumSongs;
    private ImageView mImageView;

    public HeaderViewItemInfo(long id, long albumId, int numSongs, ImageView imageView) {
        mId = id;
        mAlbumId = albumId;
        mNumSongs = numSongs;
        mImageView = imageView;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public int getNumSongs() {
        return mNumSongs;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    public String toString() {
        return "HeaderViewItemInfo{id=" + mId + ", albumId=" + mAlbumId + ", numSongs=" + mNumSongs + "}";
    }
}
