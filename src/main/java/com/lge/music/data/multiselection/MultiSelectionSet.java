/*
 * Mutable holder for the parameters of a multi-selection: string identifiers, a playlist id, list
 * and action types, and cloud, folder and account numbers. Each field has a plain getter and
 * setter with no validation, no derived state and no link between fields.
 */
package com.lge.music.data.multiselection;

public class MultiSelectionSet {

    /**
     * String fields stay null until their setters are called, and no setter checks its argument.
     */
    private String mFolderId;
    private String mArtistId;
    private String mAlbumId;
    /**
     * The playlist string is kept apart from mPlaylistId, and neither setter updates the other.
     */
    private String mPlaylist;
    private String mGenre;
    private String mFilter;
    private String mId;
    /**
     * Numeric fields are 0 until set, so a stored 0 cannot be told apart from a value that was
     * never set.
     */
    private int mPlaylistId;
    private int mListType;
    private int mActionType;
    private String mServerId;
    private long mCloudType;
    /**
     * These long values are stored exactly as given, with no range or sign check.
     */
    private long mCloudHubFolderId;
    private long mAccountId;

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String mAlbumId) {
        this.mAlbumId = mAlbumId;
    }

    public String getArtistId() {
        return mArtistId;
    }

    public void setArtistId(String mArtistId) {
        this.mArtistId = mArtistId;
    }

    public String getPlaylist() {
        return mPlaylist;
    }

    public void setPlaylist(String mPlaylist) {
        this.mPlaylist = mPlaylist;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public String getFolderId() {
        return mFolderId;
    }

    public void setFolderId(String mFolderId) {
        this.mFolderId = mFolderId;
    }

    public int getPlaylistId() {
        return mPlaylistId;
    }

    public void setPlaylistId(int mPlaylistId) {
        this.mPlaylistId = mPlaylistId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getListType() {
        return mListType;
    }

    public void setListType(int listType) {
        this.mListType = listType;
    }

    public int getActionType() {
        return mActionType;
    }

    public void setActionType(int mActionType) {
        this.mActionType = mActionType;
    }

    public String getServerId() {
        return mServerId;
    }

    /**
     * The parameter is named server, but it fills mServerId.
     */
    public void setServerId(String server) {
        this.mServerId = server;
    }

    public String getFilter() {
        return mFilter;
    }

    public void setFilter(String filter) {
        this.mFilter = filter;
    }

    public long getCloudType() {
        return mCloudType;
    }

    public void setCloudType(long cloudType) {
        this.mCloudType = cloudType;
    }

    public long getCloudHubFolderId() {
        return mCloudHubFolderId;
    }

    public void setCloudHubFolderId(long folderId) {
        this.mCloudHubFolderId = folderId;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public void setAccountId(long mAccountId) {
        this.mAccountId = mAccountId;
    }
}
