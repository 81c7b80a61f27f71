/*
 * Builds the browse tree from two sources. Song lists come from CursorUtils track queries and are
 * cut down to audio id and title, while album, artist and playlist lists are read straight from
 * the app's music provider as _id and name. Media ids are slash-joined paths made by createMediaId
 * and split back by getHierarchy, so no part may contain the separator itself. Each list method
 * returns null when its source gives nothing.
 */
package com.lge.music.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lge.music.playback.model.MediaItemInfo;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The media browser tree offered to AVRCP / media browser clients. A media id is the path of an
 * item in the tree, e.g. "lg_music_albums_id/12/345" for song 345 of album 12.
 */
public class AvrcpUtils {

    private static final String SEPARATOR = "/";

    public static String createMediaId(String type, String id) {
        return createMediaId(type, id, null);
    }

    /**
     * subId may be null for an item directly under its category.
     */
    public static String createMediaId(String type, String id, String subId) {
        // For example, type "albums", id "12" and subId "345" give "albums/12/345", and with a
        // null subId the result stops at "albums/12".
        StringBuilder mediaId = new StringBuilder(type);
        mediaId.append(SEPARATOR).append(id);
        if (subId != null) {
            mediaId.append(SEPARATOR).append(subId);
        }
        return mediaId.toString();
    }

    /**
     * Splits a media id into its levels: category, then the ids below it.
     */
    public static String[] getHierarchy(String mediaId) {
        // A plain String.split, so "albums/12/345" yields three parts and a bare category yields
        // one; an empty part between two separators comes back as an empty string.
        return mediaId.split(SEPARATOR);
    }

    public static ArrayList<MediaItemInfo> getSortedAllSongs(Context context) {
        return makeItemList(CursorUtils.getAllTrackList(context));
    }

    public static ArrayList<MediaItemInfo> getSortedAllAlbums(Context context) {
        return queryItemList(context, MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Albums.ALBUM, null, MediaStore.Audio.Albums.ALBUM_KEY);
    }

    public static ArrayList<MediaItemInfo> getSortedAllArtists(Context context) {
        return queryItemList(context, MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Artists.ARTIST, null, MediaStore.Audio.Artists.ARTIST_KEY);
    }

    public static ArrayList<MediaItemInfo> getSortedAllPlaylists(Context context) {
        // The selection leaves out playlists whose name is empty, and the rest come back sorted by
        // name.
        return queryItemList(context, MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.NAME + " != ''",
                MediaStore.Audio.Playlists.NAME);
    }

    public static ArrayList<MediaItemInfo> getSongListForAlbum(Context context, long albumId) {
        return makeItemList(CursorUtils.getSongListForAlbums(context, albumId));
    }

    public static ArrayList<MediaItemInfo> getSongListForArtist(Context context, long artistId) {
        return makeItemList(CursorUtils.getSongListForArtist(context, artistId));
    }

    public static ArrayList<MediaItemInfo> getSongListForPlaylist(Context context, long playlistId) {
        return makeItemList(CursorUtils.getSongListForPlaylist(context, playlistId));
    }

    /**
     * Songs as items: audio id and title. null stays null.
     */
    private static ArrayList<MediaItemInfo> makeItemList(List<TrackInfo> trackList) {
        if (trackList == null) {
            return null;
        }
        // The list is sized to the track count up front, and the order of trackList is kept.
        ArrayList<MediaItemInfo> itemList = new ArrayList<MediaItemInfo>(trackList.size());
        for (TrackInfo trackInfo : trackList) {
            itemList.add(new MediaItemInfo(trackInfo.getAudioId(), trackInfo.getTitle()));
        }
        return itemList;
    }

    /**
     * Rows of uri as items: _id and nameColumn. null when the query fails.
     */
    private static ArrayList<MediaItemInfo> queryItemList(Context context, Uri uri,
            String nameColumn, String selection, String sortOrder) {
        Cursor cursor = CursorUtils.query(context, uri,
                new String[] {MediaStore.Audio.Media._ID, nameColumn}, selection, null, sortOrder);
        if (cursor == null) {
            ELog.w("cursor is null. uri = " + uri);
            return null;
        }
        try {
            // getCount pre-sizes the list. Rows are read in the provider's sort order, with column
            // 0 as the id and column 1 as the name, matching the projection built above.
            ArrayList<MediaItemInfo> itemList = new ArrayList<MediaItemInfo>(cursor.getCount());
            while (cursor.moveToNext()) {
                itemList.add(new MediaItemInfo(cursor.getLong(0), cursor.getString(1)));
            }
            return itemList;
        } finally {
            // The cursor is closed here whatever happens while reading, so callers only ever get
            // the copied items.
            cursor.close();
        }
    }
}
