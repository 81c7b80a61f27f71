/*
 * Parcelable value describing a playlist entry: a name, an optional Intent and a type string,
 * usually one of the four PLAYLIST_TYPE constants. Each constructor sets only the fields it takes
 * and leaves the rest null. writeToParcel and the Parcel constructor must stay in step, writing
 * and reading name, intent and type in that same order, or fields will be read into the wrong
 * slots.
 */
package com.lge.music.data;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistInfo implements Parcelable {
	public static final String PLAYLIST_TYPE_NEW = "new";
	public static final String PLAYLIST_TYPE_USER = "user";
	public static final String PLAYLIST_TYPE_NOW_PLAYING = "now_playing";
	public static final String PLAYLIST_TYPE_FAVORITE = "favorite";

	private String name = null;
	private Intent intent = null;
	private String playlistType = null;

	public PlaylistInfo() {}
	
    public PlaylistInfo(String name) {
    	this.name = name;
    }
    
    public PlaylistInfo(String name, Intent intent) {
    	this.name = name;
    	this.intent = intent;
    }
    
    public PlaylistInfo(String name, Intent intent, String playlistType) {
    	this.name = name;
    	this.intent = intent;
    	this.playlistType = playlistType;
    }
    
    public PlaylistInfo(String name, String playlistType) {
    	this.name = name;
    	this.playlistType = playlistType;
    }
	
    public String getPlaylistName() {
        return name;
    }
    
    public Intent getPlaylistIntent() {
    	return intent;
    }
    
    public String getPlaylistType() {
    	return playlistType;
    }
    
    protected PlaylistInfo(Parcel in) {
    	name = in.readString();
    	// The Intent class loader is passed so the nested Parcelable can be rebuilt, and a null
    	// intent written by writeParcelable reads back as null.
    	intent = in.readParcelable(Intent.class.getClassLoader());
    	playlistType = in.readString();
    }

    public static final Creator<PlaylistInfo> CREATOR = new Creator<PlaylistInfo>() {
        @Override
        public PlaylistInfo createFromParcel(Parcel in) {
            return new PlaylistInfo(in);
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return new PlaylistInfo[size];
        }
    };

	/**
	 * No file descriptors are written, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(intent, flags);
        dest.writeString(playlistType);
	}
}
