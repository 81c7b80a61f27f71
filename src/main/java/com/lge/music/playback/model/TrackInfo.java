/*
 * Carries one song's media metadata plus its playback and list fields, and can also act as a leaf
 * in the folder tree once setTreeInfo fills the inherited id, parent and path. writeToParcel and
 * the private Parcel constructor handle the same nineteen fields in the same order, and CREATOR
 * depends on that match. The leaf overrides describe a single file: no children, no directories,
 * one file, and itself as the first component.
 */
package com.lge.music.playback.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A song of the queue or of a list, filled from a media cursor. In the folder tree it is a leaf
 * (setTreeInfo). Equality is identity: a queue may hold the same song twice, and positions are
 * looked up by instance. It is Parcelable for IMediaPlaybackService; the folder tree part is not
 * parcelled.
 */
public class TrackInfo extends Component implements Parcelable {
    private long mAudioId;
    private String mTitle;
    private String mArtist;
    private long mArtistId;
    private long mAlbumId;
    private String mAlbumTitle;
    private String mAudioPath;
    private long mDuration;
    private int mBookMark;
    private boolean mPodcast;
    private boolean mFavorite;
    private int mTrackNumber;
    private String mIndexKey;
    private String mStorageName;
    // -1: not checked yet, 0: not hi-fi, otherwise the hi-fi type
    private int mHifiType = -1;
    // 0: not DRM protected
    private int mProtectedType;
    private int mFolderId;
    private int mPlayOrder;
    private long mIdInPlaylistMap;

    public TrackInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later value, for example a long read where
     * an int was written.
     */
    private TrackInfo(Parcel in) {
        mAudioId = in.readLong();
        mTitle = in.readString();
        mArtist = in.readString();
        mArtistId = in.readLong();
        mAlbumId = in.readLong();
        mAlbumTitle = in.readString();
        mAudioPath = in.readString();
        mDuration = in.readLong();
        mBookMark = in.readInt();
        // Booleans arrive as ints, and any nonzero value counts as true.
        mPodcast = in.readInt() != 0;
        mFavorite = in.readInt() != 0;
        mTrackNumber = in.readInt();
        mIndexKey = in.readString();
        mStorageName = in.readString();
        // The -1 "not checked yet" value of mHifiType survives the parcel, so the receiving side
        // can still tell that no check was made.
        mHifiType = in.readInt();
        mProtectedType = in.readInt();
        mFolderId = in.readInt();
        mPlayOrder = in.readInt();
        mIdInPlaylistMap = in.readLong();
    }

    /**
     * Parcelable needs a public static field named CREATOR, and this one rebuilds instances
     * through the private Parcel constructor.
     */
    public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel in) {
            return new TrackInfo(in);
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Every parcelled field is a long, int or String, so no file descriptors are involved.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAudioId);
        dest.writeString(mTitle);
        dest.writeString(mArtist);
        dest.writeLong(mArtistId);
        dest.writeLong(mAlbumId);
        dest.writeString(mAlbumTitle);
        dest.writeString(mAudioPath);
        dest.writeLong(mDuration);
        dest.writeInt(mBookMark);
        // Booleans are written as 1 or 0 to match the != 0 test on read.
        dest.writeInt(mPodcast ? 1 : 0);
        dest.writeInt(mFavorite ? 1 : 0);
        dest.writeInt(mTrackNumber);
        dest.writeString(mIndexKey);
        dest.writeString(mStorageName);
        dest.writeInt(mHifiType);
        dest.writeInt(mProtectedType);
        dest.writeInt(mFolderId);
        dest.writeInt(mPlayOrder);
        dest.writeLong(mIdInPlaylistMap);
    }

    /**
     * Sets only the inherited tree fields. The tree path receives the given name, and mAudioPath
     * is left unchanged.
     */
    public void setTreeInfo(int id, Directory parent, String name) {
        mId = id;
        mParent = parent;
        mPath = name;
    }

    public long getAudioId() {
        return mAudioId;
    }

    public void setAudioId(long audioId) {
        mAudioId = audioId;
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

    public long getArtistId() {
        return mArtistId;
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        mAlbumTitle = albumTitle;
    }

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getBookMark() {
        return mBookMark;
    }

    public void setBookMark(int bookMark) {
        mBookMark = bookMark;
    }

    public boolean isPodcast() {
        return mPodcast;
    }

    public void setPodcast(boolean podcast) {
        mPodcast = podcast;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public void setTrackNumber(int trackNumber) {
        mTrackNumber = trackNumber;
    }

    public void setIndexKey(String indexKey) {
        mIndexKey = indexKey;
    }

    public String getStorageName() {
        return mStorageName;
    }

    public void setStorageName(String storageName) {
        mStorageName = storageName;
    }

    /**
     * This is an exact, case-sensitive match, and a null storage name gives false because equals
     * is called on the literal.
     */
    public boolean isCnasContent() {
        return "cnas".equals(mStorageName);
    }

    /**
     * Returns -1 until setHifiType is called.
     */
    public int getHifiType() {
        return mHifiType;
    }

    public void setHifiType(int hifiType) {
        mHifiType = hifiType;
    }

    /**
     * Within this class only the Parcel constructor assigns this field, so an instance built with
     * new TrackInfo() reports 0.
     */
    public int getProtectedType() {
        return mProtectedType;
    }

    public void setFolderId(int folderId) {
        mFolderId = folderId;
    }

    public void setPlayOrder(int playOrder) {
        mPlayOrder = playOrder;
    }

    public void setIdinPlaylistMap(long idInPlaylistMap) {
        mIdInPlaylistMap = idInPlaylistMap;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public ArrayList<Component> getChildren() {
        // Returns a new empty list on each call, so callers may change it without side effects.
        return new ArrayList<Component>();
    }

    @Override
    public int getTotalDirectoryCount() {
        return 0;
    }

    @Override
    public int getTotalFileCount() {
        // Counts itself once, so summing over a subtree counts each track once.
        return 1;
    }

    @Override
    public Component getFirstComponent() {
        return this;
    }

    @Override
    public ArrayList<Long> getAllAudioIds() {
        // Returns a new single-element list on each call. For audio id 42 the result is [42].
        ArrayList<Long> audioIds = new ArrayList<Long>();
        audioIds.add(mAudioId);
        return audioIds;
    }
}
