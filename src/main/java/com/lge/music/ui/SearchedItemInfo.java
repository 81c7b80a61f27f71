/*
 * Plain mutable holder for one search result row: nothing is set at construction, so numbers start
 * at 0 and strings at null until their setters run, and no setter checks its value.
 */
package com.lge.music.ui;

/**
 * One row of the search result list: a song, an album or an artist (type "song", "album",
 * "artist", or the mime type of a media row).
 */
public class SearchedItemInfo {
    private long mId;
    private String mTitle;
    private String mArtist;
    /**
     * Set apart from mAlbum, so the id and the album name match only if the caller sets both from
     * the same row.
     */
    private long mAlbumId;
    private String mAlbum;
    private String mType;
    /**
     * Counts are stored as given; nothing here ties them to the type.
     */
    private int mNumOfSongs;
    private int mNumOfAlbums;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getNumOfSongs() {
        return mNumOfSongs;
    }

    public void setNumOfSongs(int numOfSongs) {
        mNumOfSongs = numOfSongs;
    }

    public int getNumOfAlbums() {
        return mNumOfAlbums;
    }

    public void setNumOfAlbums(int numOfAlbums) {
        mNumOfAlbums = numOfAlbums;
    }
}
