/*
 * Maps rows from Android content providers into TrackInfo lists, maps and single objects: the
 * app's MusicStore tables, the platform MediaStore, and the CloudHubMediaStore,
 * SmartShareMediaStore and CloudMusicProvider uris each have a matching row builder. Most lookups
 * join numeric ids into an IN list and add a CASE sort when the caller's id order must survive.
 * They run through query(), which returns null instead of throwing, and close the cursor in
 * finally. Other helpers toggle favorites, save bookmarks, build search cursors, prepend synthetic
 * rows to list cursors, and build a storage and folder tree numbered from the static counter
 * sFolderTreeId.
 */
package com.lge.music.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lge.cloudhub.iface.CloudHubMediaStore;
import com.lge.music.R;
import com.lge.music.cloud.CloudMusicUtils;
import com.lge.music.cloud.provider.music.CloudMusicProvider;
import com.lge.music.config.MusicConfig;
import com.lge.music.playback.model.Component;
import com.lge.music.playback.model.Directory;
import com.lge.music.playback.model.Storage;
import com.lge.music.playback.model.TrackInfo;
import com.lge.music.provider.MusicStore;
import com.lge.music.smartshare.SmartShareMediaStore;
import com.lge.music.ui.SearchedItemInfo;
import com.lge.music.ui.pinchview.GroupIndexApi;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, and sFolderTreeId is the only field that changes, so the storage and
 * folder-tree helpers share one id sequence across calls.
 */
public class CursorUtils implements MusicUtils.Defs {

	/**
	 * _id of the synthetic all-songs row that getMergeCursorOfAlbums puts ahead of the real album
	 * rows; a reader of that cursor can test for this value to tell the row apart from a real
	 * album.
	 */
	public static final int					ALBUM_ACTIVITY_ALL_SONGS		= -100;
	
	public static final String				QUERY_LIMIT						= "25";
	
	/**
	 * Column set that makeTrackList, makeTrackInfoMap, getTrackInfo and getSelectedTrackInfo
	 * expect. Each of them looks every column up with getColumnIndexOrThrow, so dropping one here
	 * makes them throw IllegalArgumentException. folder_id is read only by
	 * makeTrackListForFolderTree, and none of the TrackInfo builders reads mime_type, which
	 * getSearchedItemListFromCursor uses instead.
	 */
	public static final String[]			MUSIC_DB_PROJECTION				= new String[] {
		MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
		"is_favorite", MediaStore.Audio.Media.IS_PODCAST,
		MediaStore.Audio.Media.BOOKMARK, "folder_id",
		MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.TRACK, "volume_name",
		"index_key"
	};
	
	/**
	 * Columns for CloudHubMediaStore audio queries. makeTrackListFromCloudHub requires _id,
	 * download_url, title, album, artist, duration and index_key from this set; the display name
	 * and thumbnail columns are fetched but not read there.
	 */
	public static final String[]			CLOUD_HUB_PROJECTION			= new String[] {
		"_id", "title",
		"album", "artist",
		"download_url", "duration",
		"display_name", "thumbnail_path",
		"thumbnail_url", "index_key"
	};
	
	/**
	 * Compared with the filesystem UUID of each volume in getAddedStorageFile; a volume is listed
	 * as CNAS storage only when its disk reports the CNAS flag and its UUID equals this string.
	 */
	public static final String				UUID_CNAS_PHYSICAL				= "197008210";
	
	/**
	 * Columns for SmartShareMediaStore queries. makeTrackListFromSmartShare requires every one of
	 * them except mime_type, including server_id, whose presence it checks but whose value it does
	 * not copy.
	 */
	public static final String[]			PULL_CONTROL_PROJECTION			= new String[] {
		"_id", "artist",
		"album", "title",
		"_data", "mime_type",
		"duration", "server_id",
		"index_key"
	};
	
	/**
	 * Columns read from the SmartShare servers uri by getExistServerIdForSmartShare, which filters
	 * on is_exist = 1 and collects server_id.
	 */
	public static final String[]			PULL_CONTROL_SERVER_PROJECTION	= new String[] {
		"server_id",
		"is_exist"
	};

	/**
	 * Columns for CloudMusicProvider queries. The set has no audio_id column, so
	 * makeTrackListFromUBox takes its fallback path and reads _id; _display_name is fetched but
	 * not read.
	 */
	public static final String[]			UBOX_PROJECTION					= new String[] {
		"_id", "title",
		"url", "album",
		"artist", "duration",
		"_display_name"
	};
	
	/**
	 * Escape character named in the escape clause of every LIKE match built by the
	 * ...CursorForSearchItem methods; the search word that goes into the bound argument is
	 * prepared by MusicUtils.makeSearchWord.
	 */
	public static final char				SQL_ESCAPE_CHAR					= '|';
	
	private static final char[]				ILLEGAL_CHARACTERS_SQL			= {
		'%', '_', '?', '\''
	};

	/**
	 * _id of the synthetic unknown-genre row added by getMergeCursorOfGenres.
	 * getTrackListForGenres treats exactly this id as music whose genre column is null, while
	 * getSongListForGenres and getTrackListFromGenreIds treat any negative id that way.
	 */
	public static final int					UNKNOWN_GENRE					= -1;
	
	/**
	 * Negative ids standing for built-in playlists. getSongListForPlaylist routes recently added,
	 * favorites, most played and recently played to their own queries, and
	 * getMergeCursorOfPlaylist writes shuffle all, recently added, most played and recently played
	 * as _id values of synthetic rows. RECENTLY_ADDED shares the value -1 with UNKNOWN_GENRE; the
	 * two are used on different cursors.
	 */
	public static final int					PLAYLIST_FRAGMENT_RECENTLY_ADDED	= -1;
	
	public static final int					PLAYLIST_FRAGMENT_SHUFFLE_ALL		= -10;

	public static final int					PLAYLIST_FRAGMENT_FAVORITES			= -4;

	public static final int					PLAYLIST_FRAGMENT_MOST_PLAYED		= -5;

	public static final int					PLAYLIST_FRAGMENT_RECENTLY_PLAYED	= -6;

    /**********************************************************************************************
     * For storage folder
     **********************************************************************************************/
    private static final int                VOLUME_STATE_MOUNTED                = 2;
    /**
     * Value of VolumeInfo.getType() that getAddedStorageFile requires before it asks a disk
     * whether it is USB; VOLUME_STATE_MOUNTED above is likewise compared with getState() for the
     * CNAS and USB branches only.
     */
    private static final int                VOLUMNINFO_TYPE_PUBLIC              = 0;
    /**
     * Next id for a Storage, a Directory or a TrackInfo placed in the folder tree. getStorageList,
     * getAddedStorageFile and searchDirectory each take it with sFolderTreeId++, and nothing in
     * this class resets it, so ids keep growing across rebuilds of the tree.
     */
    private static int                      sFolderTreeId                       = 1;

	/**
	 * Make TrackList from cursor.
	 */
	public static ArrayList<TrackInfo> makeTrackList(Cursor cursor) {
		// Builds one TrackInfo per row in cursor order, skipping rows whose id is not positive. A
		// null or empty cursor gives an empty list, never null. The cursor must carry every column
		// looked up below, since a missing one throws IllegalArgumentException to the caller. The
		// cursor is left open and moved past its last row, so the caller closes it.
		ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
		
		if (cursor != null && cursor.getCount() > 0) {
			int audioIdIdx;
			// Playlist member cursors expose the track id as audio_id while media cursors use _id,
			// so audio_id is tried first and _id is the fallback; a cursor with neither column
			// throws from inside the catch.
			try {
				audioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
			} catch (IllegalArgumentException e) {
				audioIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			}			
			int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			int audioPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int artistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
			int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);			
			int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
			int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			int trackNumberIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
			int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
			int podcastIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST);
			int bookmarkIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK);
			int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");
			int volumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");
			
			cursor.moveToFirst();

			TrackInfo trackInfo = null;
			do {
				// A continue inside a do-while jumps to the moveToNext() test, so a skipped row
				// still advances the cursor and the loop ends normally after the last row.
				if (cursor.getLong(audioIdIdx) <= 0) {
					ELog.d("It is not Track.");
					continue;
				}
				
				trackInfo = new TrackInfo();				
				trackInfo.setAudioId(cursor.getLong(audioIdIdx));
				trackInfo.setAudioPath(cursor.getString(audioPathIdx));
				trackInfo.setTitle(cursor.getString(titleIdx));
				trackInfo.setArtistId(cursor.getLong(artistIdIdx));
				trackInfo.setArtist(cursor.getString(artistIdx));
				trackInfo.setDuration(cursor.getLong(durationIdx));
				trackInfo.setAlbumId(cursor.getLong(albumIdIdx));
				trackInfo.setAlbumTitle(cursor.getString(albumIdx));
				trackInfo.setTrackNumber(cursor.getInt(trackNumberIdx));
				// Favorite and podcast flags become true only for a stored value of exactly 1; 0
				// or any other number gives false.
				trackInfo.setFavorite((cursor.getInt(favoriteIdx) == 1) ? true : false);
				trackInfo.setPodcast((cursor.getInt(podcastIdx) == 1) ? true : false);
				trackInfo.setBookMark(cursor.getInt(bookmarkIdx));
				trackInfo.setIndexKey(cursor.getString(indexKeyIdx));
				trackInfo.setStorageName(cursor.getString(volumeNameIdx));
				
				trackList.add(trackInfo);
			} while (cursor.moveToNext());						
		}
		
		return trackList;
	}
	
	/**
	 * Make a map of audio id to TrackInfo from cursor.
	 */
	public static HashMap<Long, TrackInfo> makeTrackInfoMap(Cursor cursor) {
		// Same row mapping as makeTrackList, but keyed by audio id. A HashMap keeps no order, so
		// any sort applied by the query is lost, and if an id appears on two rows the later row
		// replaces the earlier one.
		HashMap<Long, TrackInfo> trackInfoMap = new HashMap<Long, TrackInfo>();
		
		if (cursor != null && cursor.getCount() > 0) {
			int audioIdIdx;
			try {
				audioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
			} catch (IllegalArgumentException e) {
				audioIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			}			
			int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			int audioPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int artistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
			int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);			
			int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
			int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			int trackNumberIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
			int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
			int podcastIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST);
			int bookmarkIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK);
			int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");
			int volumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");

			cursor.moveToFirst();

			TrackInfo trackInfo = null;
			do {
				if (cursor.getLong(audioIdIdx) <= 0) {
					ELog.d("It is not Track.");
					continue;
				}

				trackInfo = new TrackInfo();
				trackInfo.setAudioId(cursor.getLong(audioIdIdx));
				trackInfo.setAudioPath(cursor.getString(audioPathIdx));
				trackInfo.setTitle(cursor.getString(titleIdx));
				trackInfo.setArtistId(cursor.getLong(artistIdIdx));
				trackInfo.setArtist(cursor.getString(artistIdx));
				trackInfo.setDuration(cursor.getLong(durationIdx));
				trackInfo.setAlbumId(cursor.getLong(albumIdIdx));
				trackInfo.setAlbumTitle(cursor.getString(albumIdx));
				trackInfo.setTrackNumber(cursor.getInt(trackNumberIdx));
				trackInfo.setFavorite((cursor.getInt(favoriteIdx) == 1) ? true : false);
				trackInfo.setPodcast((cursor.getInt(podcastIdx) == 1) ? true : false);
				trackInfo.setBookMark(cursor.getInt(bookmarkIdx));
				trackInfo.setIndexKey(cursor.getString(indexKeyIdx));
				trackInfo.setStorageName(cursor.getString(volumeNameIdx));

				trackInfoMap.put(cursor.getLong(audioIdIdx), trackInfo);
			} while (cursor.moveToNext());
		}
		
		return trackInfoMap;
	}
	
	/**
	 * Make TrackList from cursor for CloudHub.
	 */
	public static ArrayList<TrackInfo> makeTrackListFromCloudHub(Cursor cursor) {
		// Maps CloudHubMediaStore rows: only id, path, title, album, artist, duration and index
		// key are filled, and the playable path comes from download_url. Artist id, album id,
		// favorite and bookmark are left unset here.
		ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
		
		if (cursor != null && cursor.getCount() > 0) {
			int idx = cursor.getColumnIndexOrThrow("_id");
			int audioPathIdx = cursor.getColumnIndexOrThrow("download_url");
			int titleIdx = cursor.getColumnIndexOrThrow("title");
			int albumIdx = cursor.getColumnIndexOrThrow("album");
			int artistIdx = cursor.getColumnIndexOrThrow("artist");
			int durationIdx = cursor.getColumnIndexOrThrow("duration");
			int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");

			cursor.moveToFirst();

			TrackInfo trackInfo = null;
			do {
				if (cursor.getLong(idx) <= 0) {
					ELog.d("It is not Track.");
					continue;
				}
				
				trackInfo = new TrackInfo();				
				trackInfo.setAudioId(cursor.getLong(idx));
								
				trackInfo.setAudioPath(cursor.getString(audioPathIdx));
				trackInfo.setTitle(cursor.getString(titleIdx));
				trackInfo.setAlbumTitle(cursor.getString(albumIdx));
				trackInfo.setArtist(cursor.getString(artistIdx));
				trackInfo.setDuration(cursor.getLong(durationIdx));
				
				trackInfo.setIndexKey(cursor.getString(indexKeyIdx));

				trackList.add(trackInfo);
			} while (cursor.moveToNext());
		}
		
		return trackList;
	}
	
	/**
	 * Make TrackList from cursor for Smart share.
	 */
	public static ArrayList<TrackInfo> makeTrackListFromSmartShare(Cursor cursor) {
		ELog.d("cursor.getCount() = "+cursor.getCount());
		// Maps SmartShareMediaStore rows; the audio path is the row's _data value, and rows with
		// non-positive ids are skipped as in makeTrackList. Artist id, album id and the flags are
		// left unset.
		ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
		
		if (cursor != null && cursor.getCount() > 0) {
			int idx = cursor.getColumnIndexOrThrow("_id");
			int audioPathIdx = cursor.getColumnIndexOrThrow("_data");

			// The returned index is discarded: the lookup only enforces that server_id is present,
			// throwing IllegalArgumentException if a cursor lacks it.
			cursor.getColumnIndexOrThrow("server_id");
			int titleIdx = cursor.getColumnIndexOrThrow("title");
			int albumIdx = cursor.getColumnIndexOrThrow("album");
			int artistIdx = cursor.getColumnIndexOrThrow("artist");
			int durationIdx = cursor.getColumnIndexOrThrow("duration");
			int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");
			
			cursor.moveToFirst();

			TrackInfo trackInfo = null;
			do {
				if (cursor.getLong(idx) <= 0) {
					ELog.d("It is not Track.");
					continue;
				}
				
				trackInfo = new TrackInfo();
				trackInfo.setAudioId(cursor.getLong(idx));
				
				trackInfo.setAudioPath(cursor.getString(audioPathIdx));
				trackInfo.setTitle(cursor.getString(titleIdx));
				trackInfo.setAlbumTitle(cursor.getString(albumIdx));
				trackInfo.setArtist(cursor.getString(artistIdx));
				
				trackInfo.setDuration(cursor.getLong(durationIdx));
				trackInfo.setIndexKey(cursor.getString(indexKeyIdx));
			
				trackList.add(trackInfo);
			} while (cursor.moveToNext());
		}

		return trackList;
	}
	
	/**
	 * Make TrackList from cursor for uBox.
	 */
	public static ArrayList<TrackInfo> makeTrackListFromUBox(Cursor cursor) {
		ELog.d("cursor.getCount() = "+cursor.getCount());
		// Maps CloudMusicProvider rows into TrackInfo objects whose path is the row's url column
		// with a session id parameter added; index key, album id and the flags are not set.
		ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
		
		if (cursor != null && cursor.getCount() > 0) {
			int idx;
			// Unlike the other builders, a missing audio_id is logged and the plain getColumnIndex
			// is used for _id, so a cursor without _id yields the index -1 here.
			try {
				idx = cursor.getColumnIndexOrThrow("audio_id");
			} catch(IllegalArgumentException e) {
				ELog.w(e.toString());
				idx = cursor.getColumnIndex("_id");
			}
			
			ELog.d("audioIdx = "+idx);
			int urlIdx = cursor.getColumnIndexOrThrow("url");
			int titleIdx = cursor.getColumnIndexOrThrow("title");
			int albumIdx = cursor.getColumnIndexOrThrow("album");
			int artistIdx = cursor.getColumnIndexOrThrow("artist");
			int durationIdx = cursor.getColumnIndexOrThrow("duration");
			
			cursor.moveToFirst();

			TrackInfo trackInfo = null;
			do {
				if (cursor.getLong(idx) <= 0) {
					ELog.d("It is not Track.");
					continue;
				}

				trackInfo = new TrackInfo();
				trackInfo.setAudioId(cursor.getLong(idx));
				// The session id is joined with & and not ?, so the stored url needs its own query
				// string for the result to read as one. The value is read when each row is mapped,
				// so a later change to CloudMusicUtils.mSessionId does not reach tracks already
				// built.
				trackInfo.setAudioPath(cursor.getString(urlIdx)
						+ "&SESSION_ID=" + CloudMusicUtils.mSessionId);
				trackInfo.setTitle(cursor.getString(titleIdx));
				trackInfo.setAlbumTitle(cursor.getString(albumIdx));
				trackInfo.setArtist(cursor.getString(artistIdx));
				trackInfo.setDuration(cursor.getLong(durationIdx));

				trackList.add(trackInfo);
			} while (cursor.moveToNext());
		}

		return trackList;
	}

	/**
	 * Get Track cursor by audio id.
	 */
	public static Cursor getTrackCursor(Context context, long audioId) {
		ELog.d("audioId : "+audioId);
		// Selection for one id, e.g. audioId 42 gives is_music=1 AND _id IN (42). The cursor is
		// returned open and the caller must close it; a failed query returns null through query().
		String selection = MediaStore.Audio.Media.IS_MUSIC + "=1"+" AND "
				+ MediaStore.Audio.Media._ID + " IN (" + audioId + ")";
		
		return query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, MUSIC_DB_PROJECTION, selection,
				null, null);
	}

	/**
	 * Get track cursor by audio id.
	 */
	public static Cursor getTrackCursor(Context context, long[] audioIdList) {
		// A null context, null array or empty array returns null without querying, so callers must
		// handle null as well as an empty cursor.
		if (context == null) {
			ELog.w("context is null.");
			return null;
		}
		
		if (audioIdList == null) {
			ELog.w("audioIdList is null.");
			return null;
		}
		
		if (audioIdList.length <= 0) {
			ELog.w("audioIdList.length is 0.");
			return null;
		}
		
		ELog.d("audioIdList : "+audioIdList[0]);
		// Joins the ids with commas, e.g. {3, 8, 15} becomes 3,8,15 inside the IN clause. No sort
		// order is given, so rows come back in provider order, not in the array's order.
		StringBuilder where = new StringBuilder();
		where.append(audioIdList[0]);
		for (int i = 1; i < audioIdList.length; i++) {
			where.append("," + audioIdList[i]);
		}
		
		String selection = MediaStore.Audio.Media.IS_MUSIC + "=1"+" AND "
				+ MediaStore.Audio.Media._ID + " IN (" + where.toString() + ")";		
		
		return query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, MUSIC_DB_PROJECTION, selection,
				null, null);
	}

	/**
	 * Get track info from cursor.
	 */
	public static TrackInfo getTrackInfo(Cursor cursor) {
		if (cursor == null) {
			ELog.d("cursor is null.");
			return null;
		}
		
		// Returns a TrackInfo for any non-null cursor: it is filled from the first row, or left
		// empty when the cursor has no rows. The cursor is moved to its first row as a side effect
		// and is not closed.
		TrackInfo ti = new TrackInfo();
		int cursorCount = cursor.getCount();
		ELog.d("cursorCount : "+cursorCount);
		cursor.moveToFirst();
		
		if (cursorCount > 0) {
			int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			int audioPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int artistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
			int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
			int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
			int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			int trackIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
			int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");		
			int podcastIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST);
			int bookmarkIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK);
			int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");
			int volumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");
			
			ti.setAudioId(cursor.getLong(idIdx));			
			ti.setAudioPath(cursor.getString(audioPathIdx));
			ti.setTitle(cursor.getString(titleIdx));
			ti.setArtistId(cursor.getLong(artistIdIdx));
			ti.setArtist(cursor.getString(artistIdx));
			ti.setDuration(cursor.getLong(durationIdx));
			ti.setAlbumId(cursor.getLong(albumIdIdx));
			ti.setAlbumTitle(cursor.getString(albumIdx));
			ti.setTrackNumber(cursor.getInt(trackIdx));
			ti.setFavorite((cursor.getInt(favoriteIdx) == 1) ? true : false);
			ti.setPodcast((cursor.getInt(podcastIdx) == 1) ? true : false);
			ti.setBookMark(cursor.getInt(bookmarkIdx));
			ti.setIndexKey(cursor.getString(indexKeyIdx));
			
			ti.setStorageName(cursor.getString(volumeNameIdx));
		}
		
		return ti;
	}
	
	public static Cursor query(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Runs the query with no row limit; a limit of 0 makes the overload below skip the limit
		// parameter.
		return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
	}
		
	/**
	 * Query the content resolver, appending a "limit" parameter when limit is positive.
	 */
	public static Cursor query(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder, int limit) {		
		// Every failure, including a null context, which throws NullPointerException on this line,
		// is logged and turned into a null return, so callers check for null instead of catching.
		try {									
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}			
			
			// A positive limit travels only in the uri, e.g. limit 25 yields the same uri with
			// limit=25 appended as a query parameter; the selection and sort order are untouched.
			if (limit > 0) {
				uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
			}
			
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);				
		} catch (SQLiteException ex) {
			ELog.e(ex.getMessage());
			return null;
		} catch (Exception ex) {
			ELog.e("query ERROR :: "+ex.toString());
			return null;
		}
	}
		
	/**
	 * Update favorite value.
	 */
	public static void updateFavorite(Context context, List<TrackInfo> trackList, int playType) {
		// 900 is the local play type
		if (playType != 900) {		
			ELog.d("getFavoriteValue() PlayType is not local");
			return;
		}

		// Refreshes the favorite flag of each track in trackList from MusicStore in one query and
		// changes the passed objects in place; non-local play types return at once without
		// touching them.
		Cursor cursor = null;
		try {
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
			StringBuilder where = new StringBuilder();
			StringBuilder sortOrder = new StringBuilder();
			ELog.d("trackListSize = " + trackList.size());

			where.append(MediaStore.Audio.Media._ID + " IN (");
			// The CASE sort ranks rows by their position in trackList, e.g. ids 42 and 7 give CASE
			// _id WHEN 42 THEN 1 WHEN 7 THEN 2 END; the lookup below goes by id, so this order
			// only decides the order in which rows are read.
			sortOrder.append("CASE ");
			sortOrder.append(MediaStore.Audio.Media._ID);
			for (int i = 0; i < trackList.size(); i++) {
				long audioId = trackList.get(i).getAudioId();
				where.append(String.valueOf(audioId));
				if (i != trackList.size() - 1) {
					where.append(",");
				}
				sortOrder.append(" WHEN " + audioId + " THEN " + (i + 1));
			}
			where.append(")");
			sortOrder.append(" END");

			// The resolver is called directly, not through query(), so a query failure lands in
			// the catch below and every track keeps its old flag; a null trackList ends up there
			// as well through the size() call above.
			cursor = context.getContentResolver().query(uri, MUSIC_DB_PROJECTION, where.toString(),
					null, sortOrder.toString());
			if (cursor != null) {
				int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
				// Rows are matched to tracks by id, so a listed id without a row keeps its flag.
				int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				HashMap<Long, Boolean> favorites = new HashMap<Long, Boolean>();
				if (cursor.moveToFirst()) {
					do {
						favorites.put(cursor.getLong(idIdx), cursor.getInt(favoriteIdx) == 1);
					} while (cursor.moveToNext());
				}
				for (int i = 0; i < trackList.size(); i++) {					
					Boolean favorite = favorites.get(trackList.get(i).getAudioId());
					if (favorite != null) {
						trackList.get(i).setFavorite(favorite);
					}
				}				
			}

		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Get favorite value
	 */
	public static boolean isFavorite(Context context, long audioId, int playType) {
		ELog.d("audioId = "+audioId);

		Cursor cursor = null;
		try {
			// 900 is the local play type
			if (playType != 900) {
				ELog.d("getFavoriteValue() PlayType is not local");
				return false;
			}
			// Only the is_favorite column is fetched, and the flag counts as set only when the
			// stored value is exactly 1. Non-local play types, a null cursor, no row and any
			// exception all give false, so false does not prove that the track exists.
			String[] projection = { "is_favorite" };
			String selection = MediaStore.Audio.Media._ID + "=" + audioId;
			cursor = context.getContentResolver().query(
					MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);

			if (cursor == null) {
				ELog.d("cursor is null.");
				return false;
			}
			
			if (cursor.getCount() <= 0) {
				ELog.d("cursor is empty.");
				return false;
			}
						
			cursor.moveToFirst();
			int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
			int value = cursor.getInt(favoriteIdx);
			ELog.d("value = "+value);
			return (value == 1) ? true : false;

		} catch (Exception e) {
			ELog.e(e.toString());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
		
	/**
	 * Set favorite value
	 */
	public static void setFavorite(Context context, long audioId, int playType) {
		ELog.d("audioId = "+audioId);
		
		try {
			// 900 is the local play type
			if (playType != 900) {										
				ELog.d("playType is not local");
				return;
			}
			
			// The new value is the negation of what isFavorite reads now, so the call toggles the
			// flag; a failed read counts as not favorite, and the toggle then writes true.
			boolean isFavorite = isFavorite(context, audioId, playType);
			ELog.d("isFavorite = "+isFavorite);
			
			// The flag is written first to MusicStore's media uri followed by /is_favorite, then
			// the same values and selection go to the platform MediaStore uri, keeping the flag in
			// both stores. If the first update throws, the second is skipped and the exception is
			// only logged.
			Uri uri = Uri.parse(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"
					+ "is_favorite");
			String selection = MediaStore.Audio.Media._ID + "=" + audioId;

			ContentValues values = new ContentValues();
			values.clear();
			values.put("is_favorite", !isFavorite);

			context.getContentResolver().update(uri, values, selection, null);
			context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, selection, null);

		} catch (Exception e) {
			ELog.e(e.getMessage());
		}
	}
	
	/**
	 * Get all track list.
	 */
	public static List<TrackInfo> getAllTrackList(Context context) {
		ELog.d();
		
		List<TrackInfo> trackList = null;	
		Cursor cursor = null;
		try {			
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
			String[] projection = MUSIC_DB_PROJECTION;
			// Returns all music sorted by index_key and then title key. Unlike most list methods,
			// an empty result gives null rather than an empty list, and an exception from
			// makeTrackList is not caught here but reaches the caller after the cursor is closed.
			String sortOrder = "index_key" + ", " + MediaStore.Audio.Media.TITLE_KEY;
			cursor = query(context, uri, projection, where.toString(), null, sortOrder);
			
			if (cursor == null) {
				ELog.d("cursor is null.");
				return null;
			}
			
			if (cursor.getCount() <= 0) {
				ELog.d("cursor is empty.");
				return null;
			}
			
			trackList = makeTrackList(cursor);				
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
		
	/**
	 * Get TrackInfo from audio path.
	 */
	public static TrackInfo getTrackInfoFromAudioPath(Context context, String audioPath) {
		ELog.d("audioPath : "+audioPath);
		
		if (TextUtils.isEmpty(audioPath)) {
			ELog.d("audioPath is null.");
			return null;
		}
		
		TrackInfo trackInfo = null;
		Cursor cursor = null;
		ContentResolver resolver = context.getContentResolver();
		String selection = null;
		String[] selectionArgs = null;
		if (audioPath.startsWith("content://media/")) {
			try {
				cursor = resolver.query(Uri.parse(audioPath),
						new String[] {MediaStore.Audio.Media._ID}, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					// An empty first result leaves the cursor before its first row, so getLong
					// throws and the catch returns null.
					selection = MediaStore.Audio.Media._ID+"="+cursor.getLong(0); // Index 0 is audio id
				} else {
					ELog.d("mCursor is null.");
					return null;
				}
			} catch (Exception ex) {
				ELog.e(ex.getMessage());
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
		} else {
			selection = MediaStore.Audio.Media.DATA+"=?";
			selectionArgs = new String[] {audioPath};
		}

		// The table uri comes from MusicStore.Audio.Media.getContentUriForPath, called with the
		// raw audioPath string in both branches.
		Uri uri = MusicStore.Audio.Media.getContentUriForPath(audioPath);
		try {			
			cursor = resolver.query(uri, MUSIC_DB_PROJECTION, selection, selectionArgs, null);
			
			if (cursor != null) {
				// getSelectedTrackInfo reads the current row, so moving to the first row here
				// makes the first match the result; no match gives null from that method, and an
				// exception leaves trackInfo null as well.
				cursor.moveToFirst();
				trackInfo = getSelectedTrackInfo(cursor);
			} else {
				ELog.d("mCursor is null.");
				return null;
			}			
			
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackInfo;
	}	
	
	/**
	 * Get track information from the current row of a Media db cursor.
	 */
	public static TrackInfo getSelectedTrackInfo(Cursor cursor) {
		if (cursor == null) {
			ELog.d("cursor is null.");
			return null;
		}
		
		// Reads the row at the cursor's current position without moving it, so callers position
		// the cursor first. Returns null for a null or empty cursor, unlike getTrackInfo, which
		// returns an empty TrackInfo.
		int cursorCount = cursor.getCount();
		ELog.d("cursorCount : "+cursorCount);
		if (cursorCount <= 0) {
			ELog.w("cursorCount is 0.");
			return null;
		}
				
		TrackInfo trackInfo = null;
		int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		int audioPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		int artistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
		int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
		int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		int trackIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
		int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
		int podcastIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST);
		int bookmarkIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK);
		int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");
		int volumeNameidx = cursor.getColumnIndexOrThrow("volume_name");
		
		trackInfo = new TrackInfo();
		trackInfo.setAudioId(cursor.getLong(idIdx));
		trackInfo.setAudioPath(cursor.getString(audioPathIdx));
		
		trackInfo.setStorageName(cursor.getString(volumeNameidx));
		trackInfo.setTitle(cursor.getString(titleIdx));
		trackInfo.setArtistId(cursor.getLong(artistIdIdx));
		trackInfo.setArtist(cursor.getString(artistIdx));
		trackInfo.setDuration(cursor.getLong(durationIdx));
		trackInfo.setAlbumId(cursor.getLong(albumIdIdx));
		trackInfo.setAlbumTitle(cursor.getString(albumIdx));
		trackInfo.setTrackNumber(cursor.getInt(trackIdx));
		trackInfo.setFavorite((cursor.getInt(favoriteIdx) == 1) ? true : false);
		trackInfo.setPodcast((cursor.getInt(podcastIdx) == 1) ? true : false);
		trackInfo.setBookMark(cursor.getInt(bookmarkIdx));
		trackInfo.setIndexKey(cursor.getString(indexKeyIdx));
		
		return trackInfo;
	}

	/**
	 * Make TrackList from cursor for Playlist.
	 */
	public static ArrayList<TrackInfo> makeTrackListFromPlaylist(Cursor cursor) {
		// Maps playlist member rows: the audio id comes from audio_id, and the play order and the
		// member row's own _id are stored too, the latter through setIdinPlaylistMap. No row is
		// skipped and index_key is not read, so the cursor need not have that column. A null
		// cursor gives an empty list.
		if (cursor == null) {
			ELog.d("cursor is  null.");
			return new ArrayList<TrackInfo>();
		}
		
		int cursorCount = cursor.getCount();
		ELog.d("cursorCount : "+cursorCount);
		
		ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
				
		if (cursorCount > 0) {
			int audioIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			int playOrderIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			int audioPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int artistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
			int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
			int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
			int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			int trackIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
			int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
			int podcastIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST);
			int bookmarkIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK);
			int volumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");
			int memberIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID);
			cursor.moveToFirst();

			TrackInfo trackInfo = null;
			do {
				trackInfo = new TrackInfo();				
				trackInfo.setAudioId(cursor.getLong(audioIdIdx));
				trackInfo.setPlayOrder(cursor.getInt(playOrderIdx));
				trackInfo.setAudioPath(cursor.getString(audioPathIdx));
				trackInfo.setTitle(cursor.getString(titleIdx));
				trackInfo.setArtistId(cursor.getLong(artistIdIdx));
				trackInfo.setArtist(cursor.getString(artistIdx));
				trackInfo.setDuration(cursor.getLong(durationIdx));
				trackInfo.setAlbumId(cursor.getLong(albumIdIdx));
				trackInfo.setAlbumTitle(cursor.getString(albumIdx));
				trackInfo.setTrackNumber(cursor.getInt(trackIdx));
				trackInfo.setFavorite((cursor.getInt(favoriteIdx) == 1) ? true : false);
				trackInfo.setPodcast((cursor.getInt(podcastIdx) == 1) ? true : false);
				trackInfo.setBookMark(cursor.getInt(bookmarkIdx));
				trackInfo.setStorageName(cursor.getString(volumeNameIdx));
				trackInfo.setIdinPlaylistMap(cursor.getLong(memberIdIdx));
				trackList.add(trackInfo);
			} while (cursor.moveToNext());						
		}
		
		ELog.d("trackListSize : "+trackList.size());
		return trackList;
	}

	/**
	 * Get track information from the current row of a Playlist cursor.
	 */
	public static TrackInfo getSelectedTrackInfoFromPlaylist(Cursor cursor) {
		if (cursor == null) {
			ELog.d("cursor is null.");
			return null;
		}
				
		TrackInfo trackInfo = null;
		ELog.d("columnCount : "+cursor.getColumnCount());
		// Returns a new TrackInfo even for an empty cursor, filled only when there are rows, from
		// the position the caller has set. Unlike makeTrackListFromPlaylist, this one requires
		// index_key and does not read the member _id.
		trackInfo = new TrackInfo();
		if (cursor.getCount() > 0) {
			int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			int playOrderIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			int audioPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			int artistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
			int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
			int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
			int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
			int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			int trackIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
			int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
			int podcastIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST);
			int bookmarkIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK);
			int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");
			int volumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");
			
			trackInfo.setAudioId(cursor.getLong(idIdx));
			trackInfo.setPlayOrder(cursor.getInt(playOrderIdx));
			trackInfo.setAudioPath(cursor.getString(audioPathIdx));
			trackInfo.setTitle(cursor.getString(titleIdx));
			trackInfo.setArtistId(cursor.getLong(artistIdIdx));
			trackInfo.setArtist(cursor.getString(artistIdx));
			trackInfo.setDuration(cursor.getLong(durationIdx));
			trackInfo.setAlbumId(cursor.getLong(albumIdIdx));
			trackInfo.setAlbumTitle(cursor.getString(albumIdx));
			trackInfo.setTrackNumber(cursor.getInt(trackIdx));
			trackInfo.setFavorite((cursor.getInt(favoriteIdx) == 1) ? true : false);
			trackInfo.setPodcast((cursor.getInt(podcastIdx) == 1) ? true : false);
			trackInfo.setBookMark(cursor.getInt(bookmarkIdx));
			trackInfo.setIndexKey(cursor.getString(indexKeyIdx));			
			trackInfo.setStorageName(cursor.getString(volumeNameIdx));
		}
				
		return trackInfo;
	}

	/**
	 * Get song list for albums.
	 */
	public static ArrayList<TrackInfo> getSongListForAlbums(Context context, long albumId) {
		ELog.d("albumId : "+albumId);
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		try {
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// Example: albumId 12 gives album_id=12 AND is_music=1, ordered by track number. A
			// null cursor leaves the result null, while an album with no music gives an empty
			// list.
			String selection = MediaStore.Audio.Media.ALBUM_ID+"="+albumId+" AND "
					+MediaStore.Audio.Media.IS_MUSIC+"=1";
			String sortOrder = MediaStore.Audio.Media.TRACK;
			cursor = query(context, uri, MUSIC_DB_PROJECTION, selection, null, sortOrder);
			
			if (cursor != null) {
				trackList = makeTrackList(cursor);
			}
			
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}

	/**
	 * Get song list for genres.
	 */
	public static ArrayList<TrackInfo> getSongListForGenres(Context context, long genreId) {
		ELog.d("genreId : "+genreId);
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		try {
			String[] projection = new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION, "is_favorite",
				MediaStore.Audio.Media.IS_PODCAST, MediaStore.Audio.Media.BOOKMARK,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TRACK, "volume_name",
				"index_key"
			};
			// Known genres are read from that genre's members uri sorted by title key; a negative
			// id switches to the media table below.
			Uri uri = MusicStore.Audio.Genres.Members.getContentUri(genreId);
			StringBuilder selection = new StringBuilder();
			selection.append(MediaStore.Audio.Media.IS_MUSIC+"=1");			
			String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
			// Unknown genre case
			if (genreId < 0) {
				uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
				selection.append(" AND " + MediaStore.Audio.Media.TITLE+" != ''");
				selection.append(" AND " + "genre"+" IS NULL");
				sortOrder = null;
			}
			
			cursor = query(context, uri, projection, selection.toString(), null, sortOrder);
			
			if (cursor != null) {
				trackList = makeTrackList(cursor);
			}
			
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}

	/**
	 * Get song list for artist.
	 */
	public static ArrayList<TrackInfo> getSongListForArtist(Context context, long artistId) {
		ELog.d("artistId : "+artistId);
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		try {
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
			String selection = MediaStore.Audio.Media.ARTIST_ID+"="+artistId+" AND "
					+MediaStore.Audio.Media.IS_MUSIC+"=1";
			// Orders the artist's music by album, then track number within the album, then title
			// key.
			String sortOrder = MediaStore.Audio.Media.ALBUM_KEY+", "
					+ MediaStore.Audio.Media.TRACK + ", "
					+ MediaStore.Audio.Media.TITLE_KEY;
			cursor = query(context, uri, MUSIC_DB_PROJECTION, selection, null, sortOrder);
			
			if (cursor != null) {
				trackList = makeTrackList(cursor);
			}
			
		} catch (Exception e) {
			ELog.d(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}

	/**
	 * Get song list for a playlist, including the built-in playlists.
	 */
	public static List<TrackInfo> getSongListForPlaylist(Context context, long playlistId) {
		ELog.d("playlistId : "+playlistId);
		List<TrackInfo> tracklist = null;
		
		// The id is cast to int before matching; the four built-in ids listed here get their own
		// queries and every other value is read as a user playlist id.
		switch ((int) playlistId) {
			case PLAYLIST_FRAGMENT_RECENTLY_PLAYED:
				tracklist = getTrackListFromRecentlyPlayed(context);
				break;
				
			case PLAYLIST_FRAGMENT_MOST_PLAYED:
				tracklist = getTrackListFromMostPlayed(context);
				break;
				
			case PLAYLIST_FRAGMENT_FAVORITES:
				tracklist = getTrackListFromFavorites(context);
				break;
				
			case PLAYLIST_FRAGMENT_RECENTLY_ADDED:
				tracklist = getTrackListFromRecentlyAdded(context);
				break;
				
			default:
				tracklist = getTrackListFromUserPlaylist(context, playlistId);
				break;
		}
		
		return tracklist;
	}

	/**
	 * Get song list for folder.
	 */
	public static ArrayList<TrackInfo> getSongListForFolder(Context context, long folderId) {
		ELog.d("folderId : "+folderId);
		
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// For country code CN the group-index sort fragment from GroupIndexApi is built on
		// title_key, elsewhere on index_key; it sits between _display_name and title_key in the
		// final sort.
		String groupIndexSortOrder = "CN".equals(MusicConfig.COUNTRY)
				? GroupIndexApi.getStrGroupIndexSortOrder(context, MediaStore.Audio.Media.TITLE_KEY)
				: GroupIndexApi.getStrGroupIndexSortOrder(context, "index_key");
		String[] projection = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
			MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION, "is_favorite",
			MediaStore.Audio.Media.IS_PODCAST, MediaStore.Audio.Media.BOOKMARK,
			MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.TRACK, "volume_name",
			"index_key"
		};
		// Matches music with a non-empty title in one folder, e.g. folderId 5 gives title != ''
		// AND folder_id=5 AND is_music=1.
		String selection = MediaStore.Audio.Media.TITLE + " != '' AND " + "folder_id=" + folderId
				+ " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
		String sortOrder = "_display_name" + ", " + groupIndexSortOrder + ", "
				+ MediaStore.Audio.Media.TITLE_KEY;
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		try {
			cursor = query(context, uri, projection, selection, null, sortOrder);
			
			if (cursor != null) {
				trackList = makeTrackList(cursor);
			}
			
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}

	private static List<TrackInfo> getTrackListFromFavorites(Context context) {
		ELog.d();
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Favorites are music rows with a non-empty title and is_favorite=1, sorted by the
		// group-index fragment, index_key and title key. makeTrackList turns a null cursor into an
		// empty list, so this method and the three after it never return null from a failed query.
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.TITLE + " != '' AND ");
		where.append(MediaStore.Audio.Media.IS_MUSIC + "=1 AND ");
		where.append("is_favorite" + "=1");
		String sortOrder = GroupIndexApi.getStrGroupIndexSortOrder(context,
				"index_key") + ", " + "index_key" + ", "
				+ MediaStore.Audio.Media.TITLE_KEY;
		Cursor cursor = null;
		try {
			cursor = query(context, uri, MUSIC_DB_PROJECTION, where.toString(), null, sortOrder);
			return makeTrackList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static List<TrackInfo> getTrackListFromMostPlayed(Context context) {
		ELog.d();
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Only tracks played at least once (count_played > 0), highest count first.
		String where = "count_played" + ">0 AND "
				+ MediaStore.Audio.Media.IS_MUSIC + "=1";
		String sortOrder = "count_played" + " DESC";
		Cursor cursor = null;
		try {
			cursor = query(context, uri, MUSIC_DB_PROJECTION, where, null, sortOrder);
			return makeTrackList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static List<TrackInfo> getTrackListFromRecentlyAdded(Context context) {
		ELog.d();
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
		// All music, newest date_added first; no cut-off is applied, so the whole library comes
		// back.
		String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
		Cursor cursor = null;
		try {
			cursor = query(context, uri, MUSIC_DB_PROJECTION, where, null, sortOrder);
			return makeTrackList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static List<TrackInfo> getTrackListFromRecentlyPlayed(Context context) {
		ELog.d();
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Only tracks whose date_played is above 0, most recent first.
		String where = "date_played" + ">0 AND "
				+ MediaStore.Audio.Media.IS_MUSIC + "=1";
		String sortOrder = "date_played" + " DESC";
		Cursor cursor = null;
		try {
			cursor = query(context, uri, MUSIC_DB_PROJECTION, where, null, sortOrder);
			return makeTrackList(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static List<TrackInfo> getTrackListFromUserPlaylist(Context context, long playlistId) {
		// Projection built for makeTrackListFromPlaylist: it carries the member _id and play_order
		// that builder reads and leaves out index_key, which it does not need.
		String[] PLAYLIST_DB_PROJECTION = new String[] {
			MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members._ID,
			MediaStore.Audio.Playlists.Members.PLAY_ORDER,
			MediaStore.Audio.Media.TITLE, 
			MediaStore.Audio.Media.DATA, 
			MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.ARTIST, 
			MediaStore.Audio.Media.DURATION, 
			"is_favorite",
			MediaStore.Audio.Media.IS_PODCAST, 
			MediaStore.Audio.Media.BOOKMARK, 
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ALBUM, 
			MediaStore.Audio.Media.TRACK, 
			"volume_name"
		};
		
		String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
		Uri uri = MusicStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
		Cursor cursor = null;
		try {
			cursor = query(context, uri, PLAYLIST_DB_PROJECTION, where, null, sortOrder);
			// Results follow play_order. A null cursor falls through to the null return, unlike
			// the built-in lists, which give an empty list.
			if (cursor != null) {				
				return makeTrackListFromPlaylist(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return null;
	}
	
	/**
	 * Get TrackInfo from Audio id.
	 */
	public static TrackInfo getTrackInfoFromAudioId(Context context, long audioId) {
		ELog.d("audioId = "+audioId);
		
		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return null;
		}
		
		Cursor cursor = null;
		TrackInfo trackInfo = null;
		
		try {
			// Podcasts are accepted as well as music, e.g. audioId 42 gives (is_podcast=1 OR
			// is_music=1) AND _id = 42. The matched row's id is the positive audioId, so
			// makeTrackList keeps it and get(0) has a row once the count check passes.
			String selection = "("+MediaStore.Audio.Media.IS_PODCAST+"=1"+" OR "+MediaStore.Audio.Media.IS_MUSIC+"=1)"
					+" AND "+MediaStore.Audio.Media._ID+" = "+audioId;
			String sortOrder = "index_key";
			cursor = query(context, 
					MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MUSIC_DB_PROJECTION, 
					selection,
					null, 
					sortOrder);
			
			if (cursor == null) {
				ELog.w("cursor is null.");
				return null;				
			}
			
			if (cursor.getCount() <= 0) {
				ELog.w("cursor is empty.");
				return null;
			}
			
			trackInfo = makeTrackList(cursor).get(0);								
			
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackInfo;
	}
	
	/**
	 * Get TrackInfo from Audio id for Smart share.
	 */
	public static TrackInfo getTrackInfoFromAudioIdForSmartShare(Context context, long audioId) {
		ELog.d();

		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return null;
		}
		
		Cursor cursor = null;
		TrackInfo trackInfo = null;

		try {
			// Looks the id up under SmartShareMediaStore's smartshare content uri. There is no
			// count check: an empty result makes get(0) throw IndexOutOfBoundsException, which the
			// catch logs, so null is returned.
			Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
			String selection = "_id" + " = " + audioId;
			
			cursor = query(context, uri, PULL_CONTROL_PROJECTION, selection, null,
					null);

			if (cursor != null) {
				trackInfo = makeTrackListFromSmartShare(cursor).get(0);
			}

		} catch (Exception e) {
			ELog.e(e.toString());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return trackInfo;
	}

	/**
	 * Get TrackInfo from Audio id for uBox.
	 */
	public static TrackInfo getTrackInfoFromAudioIdForUbox(Context context, long audioId) {
		ELog.d();

		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return null;
		}
		
		Cursor cursor = null;
		TrackInfo trackInfo = null;

		try {
			// The selection adds is_music=1 to the id match, so a CloudMusicProvider row counts
			// only when that column is 1; an empty result ends in the catch through get(0) and
			// returns null.
			String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND "
					+ "_id" + " = " + audioId;

			cursor = query(context, CloudMusicProvider.CloudColumns.CONTENT_URI, UBOX_PROJECTION,
					selection, null, null);

			if (cursor != null) {
				trackInfo = makeTrackListFromUBox(cursor).get(0);
			}

		} catch (Exception e) {
			ELog.e(e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return trackInfo;
	}
	
	/**
	 * Get TrackInfo from Audio id for CloudHub.
	 */
	public static TrackInfo getTrackInfoFromAudioIdForCloudHub(Context context, long cloudHubAccountId, long audioId) {
		ELog.d();

		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return null;
		}

		Cursor cursor = null;
		TrackInfo trackInfo = null;

		try {
			String selection = MediaStore.Audio.Media.IS_MUSIC + "=1" + " AND "
					+ "_id" + " = " + audioId;

			// Queries the audio table of the given CloudHub account, whose id picks the uri; as in
			// the other single-id lookups, no row or a failure gives null.
			cursor = query(context, CloudHubMediaStore.Audio.getContentUri(cloudHubAccountId), CLOUD_HUB_PROJECTION,
					selection, null, null);

			if (cursor != null) {
				trackInfo = makeTrackListFromCloudHub(cursor).get(0);
			}

		} catch (Exception e) {
			ELog.e(e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return trackInfo;
	}
	
	/**
	 * Get TrackList from Audio ids.
	 */
	public static ArrayList<TrackInfo> getTrackListFromAudioIds(Context context,
			long[] audioIdList) {
		ELog.d();
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (audioIdList == null) {
			ELog.d("audioIds is null.");
			return null;
		}
		
		if (audioIdList.length <= 0) {
			ELog.d("audioIdList is empty.");
			return null;
		}
		
		try {
			// Keeps the caller's order: with more than one id, e.g. {42, 7, 19}, the sort is CASE
			// _id WHEN 42 THEN 1 WHEN 7 THEN 2 WHEN 19 THEN 3 END, so rows come back as 42, 7, 19.
			// Ids that are not music or not present are missing from the result, and a repeated id
			// yields one row.
			StringBuilder where = new StringBuilder();
			where.append(audioIdList[0]);
			for (int i = 1; i < audioIdList.length; i++) {
				where.append("," + audioIdList[i]);
			}
			
			String selection = MediaStore.Audio.Media.IS_MUSIC+"=1"
					+" AND "+MediaStore.Audio.Media._ID+" IN ("+where.toString()+")";
			StringBuilder sortOrder = new StringBuilder();
			// With a single id no CASE is built and an empty string is passed as the sort order.
			if (audioIdList.length > 1) {
				sortOrder.append("CASE ");
				sortOrder.append(MediaStore.Audio.Media._ID);
				for(int i = 0; i < audioIdList.length; i++) {				
					sortOrder.append(" WHEN "+audioIdList[i]+" THEN "+(i+1));				
				}
				sortOrder.append(" END");
			}
			
			cursor = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MUSIC_DB_PROJECTION, selection, null, sortOrder.toString());
			
			if (cursor != null) {
				trackList = makeTrackList(cursor);
			}
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Make HashMap that key is Audio id and value is TrackInfo object.
	 */
	public static HashMap<Long, TrackInfo> getTrackInfoMapFromAudioIds(Context context,
			long[] audioIdList) {
		ELog.d();
		
		HashMap<Long, TrackInfo> trackInfoMap = null;
		Cursor cursor = null;
		
		if (audioIdList == null) {
			ELog.d("audioIds is null.");
			return null;
		}
		
		if (audioIdList.length <= 0) {
			ELog.d("audioIdList is empty.");
			return null;
		}
		
		try {
			StringBuilder where = new StringBuilder();
			where.append(audioIdList[0]);
			for (int i = 1; i < audioIdList.length; i++) {
				where.append("," + audioIdList[i]);
			}
			
			String selection = MediaStore.Audio.Media.IS_MUSIC+"=1"
					+" AND "+MediaStore.Audio.Media._ID+" IN ("+where.toString()+")";
			StringBuilder sortOrder = new StringBuilder();
			if (audioIdList.length > 1) {
				sortOrder.append("CASE ");
				sortOrder.append(MediaStore.Audio.Media._ID);
				for(int i = 0; i < audioIdList.length; i++) {				
					sortOrder.append(" WHEN "+audioIdList[i]+" THEN "+(i+1));				
				}
				sortOrder.append(" END");
			}
			
			cursor = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MUSIC_DB_PROJECTION, selection, null, sortOrder.toString());
			
			if (cursor != null) {
				// The CASE sort is still sent, but the returned HashMap does not keep any order,
				// so ordering must come from the caller's own id array.
				trackInfoMap = makeTrackInfoMap(cursor);
			}
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackInfoMap;
	}
	
	/**
	 * Get TrackList from Audio ids for Smart share.
	 */
	public static ArrayList<TrackInfo> getTrackListFromAudioIdsForSmartShare(Context context, long[] audioIdList) {
		ELog.d();
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (audioIdList == null) {
			ELog.d("audioIds is null.");
			return null;
		}
		
		if (audioIdList.length <= 0) {
			ELog.d("audioIdList is empty.");
			return null;
		}
		
		try {
			StringBuilder where = new StringBuilder();
			where.append(audioIdList[0]);
			for (int i = 1; i < audioIdList.length; i++) {
				where.append("," + audioIdList[i]);
			}
			
			// Uses SmartShareMediaStore.FILES_URI and matches _id alone with no music filter; the
			// CASE sort on _id keeps the input order as in getTrackListFromAudioIds.
			Uri uri = SmartShareMediaStore.FILES_URI;			
			String selection = "_id"+" IN ("+where.toString()+")";
			
			StringBuilder sortOrder = new StringBuilder();
			if (audioIdList.length > 1) {				
				sortOrder.append("CASE ");
				sortOrder.append("_id");
				for(int i = 0; i < audioIdList.length; i++) {		
					sortOrder.append(" WHEN "+audioIdList[i]+" THEN "+(i+1));				
				}
				sortOrder.append(" END");
			}
						
			cursor = query(context, uri,
					PULL_CONTROL_PROJECTION, selection, null, sortOrder.toString());
			
			if (cursor != null) {				
				trackList = makeTrackListFromSmartShare(cursor);
			}			
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get TrackList from Audio ids for CloudHub.
	 */
	public static ArrayList<TrackInfo> getTrackListFromAudioIdsForCloudHub(Context context, long cloudHubAccountId, long[] audioIdList) {
		ELog.d();
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (audioIdList == null) {
			ELog.d("audioIds is null.");
			return null;
		}
		
		if (audioIdList.length <= 0) {
			ELog.d("audioIdList is empty.");
			return null;
		}
		
		try {
			StringBuilder where = new StringBuilder();
			where.append(audioIdList[0]);
			for (int i = 1; i < audioIdList.length; i++) {
				where.append("," + audioIdList[i]);
			}
			
			String selection = "_id"+" IN ("+where.toString()+")";
			
			StringBuilder sortOrder = new StringBuilder();
			if (audioIdList.length > 1) {				
				sortOrder.append("CASE ");
				sortOrder.append("_id");
				for(int i = 0; i < audioIdList.length; i++) {		
					sortOrder.append(" WHEN "+audioIdList[i]+" THEN "+(i+1));				
				}
				sortOrder.append(" END");
			}
						
			// Same id list and CASE ordering as the SmartShare variant, run against the given
			// account's CloudHubMediaStore audio uri.
			cursor = query(context, CloudHubMediaStore.Audio.getContentUri(cloudHubAccountId),
								CLOUD_HUB_PROJECTION, selection, null, sortOrder.toString());
			
			if(cursor != null) {
				trackList = makeTrackListFromCloudHub(cursor);
			} else {
				ELog.d("cursor is null");
			}
			
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get TrackList from Audio ids for uBox.
	 */
	public static ArrayList<TrackInfo> getTrackListFromAudioIdsForUbox(Context context, long[] audioIdList) {
		ELog.d();
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (audioIdList == null) {
			ELog.d("audioIds is null.");
			return null;
		}
		
		if (audioIdList.length <= 0) {
			ELog.d("audioIdList is empty.");
			return null;
		}
		
		try {
			StringBuilder where = new StringBuilder();
			where.append(audioIdList[0]);
			for (int i = 1; i < audioIdList.length; i++) {
				where.append("," + audioIdList[i]);
			}
									
			// Unlike the other id lookups, the input order is not kept: rows with an empty title
			// are dropped and the rest are sorted by title. E.g. ids {4, 9} give title!='' AND _id
			// IN (4,9).
			String selection = "title"+"!='' AND "
					+ "_id"
					+ " IN (" + where.toString() + ")";
						
			cursor = query(context, CloudMusicProvider.CloudColumns.CONTENT_URI,
					UBOX_PROJECTION, selection, null, "title");
			
			if (cursor != null) {				
				trackList = makeTrackListFromUBox(cursor);
			}			
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get TrackList from audio id list and the playlist id.
	 */
	public static ArrayList<TrackInfo> getTrackListFromAudioIdsInPlaylist(Context context,
			List<Long> audioIdList, long playlistId) {
		ELog.d();
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (audioIdList == null) {
			ELog.d("audioIdList is null.");
			return null;
		}
		
		if (audioIdList.size() <= 0) {
			ELog.d("audioIdList is empty.");
			return null;
		}
		
		try {
			String[] projection = new String[]{
				MediaStore.Audio.Playlists.Members.AUDIO_ID,
				MediaStore.Audio.Playlists.Members._ID,
				MediaStore.Audio.Playlists.Members.PLAY_ORDER,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.ARTIST_ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.DURATION,
				"is_favorite",
				MediaStore.Audio.Media.IS_PODCAST,
				MediaStore.Audio.Media.BOOKMARK,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TRACK,
				"volume_name",
				"index_key"
			};
			Uri uri = MusicStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			StringBuilder where = new StringBuilder();
			where.append(audioIdList.get(0));
			for (int i = 1; i < audioIdList.size(); i++) {
				where.append("," + String.valueOf(audioIdList.get(i)));
			}
			// Filters the playlist's members by audio id, e.g. {4, 9} gives is_music=1 AND
			// audio_id IN (4,9), sorted by index_key rather than play order. A track listed twice
			// in the playlist comes back once per member row.
			String selection = MediaStore.Audio.Media.IS_MUSIC+"=1"
					+" AND "+MediaStore.Audio.Playlists.Members.AUDIO_ID+" IN ("+where.toString()+")";		
			String sort = "index_key";
														
			cursor = query(context, uri, projection,
					selection, null, sort);
			
			if(cursor != null) {		
				trackList = makeTrackListFromPlaylist(cursor);
			}			
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get TrackList from Audio ids.
	 */
	public static ArrayList<TrackInfo> getTrackListFromAudioIdList(Context context,
			List<Long> audioIdList) {
		ELog.d();
		
		ArrayList<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (audioIdList == null) {
			ELog.d("audioIdList is null.");
			return null;
		}
		
		if (audioIdList.size() <= 0) {
			ELog.d("audioIdList is empty.");
			return null;
		}
		
		try {
			StringBuilder where = new StringBuilder();
			where.append(audioIdList.get(0));
			for (int i = 1; i < audioIdList.size(); i++) {				
				where.append("," + String.valueOf(audioIdList.get(i)));
			}
			
			String selection = MediaStore.Audio.Media.IS_MUSIC+"=1"
					+" AND "+MediaStore.Audio.Media._ID+" IN ("+where.toString()+")";
			// Same CASE ordering as getTrackListFromAudioIds, built from the List entries in list
			// order.
			StringBuilder sortOrder = new StringBuilder();
			if (audioIdList.size() > 1) {				
				sortOrder.append("CASE ");
				sortOrder.append(MediaStore.Audio.Media._ID);
				for(int i = 0; i < audioIdList.size(); i++) {		
					sortOrder.append(" WHEN "+audioIdList.get(i)+" THEN "+(i+1));				
				}
				sortOrder.append(" END");
			}
						
			cursor = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MUSIC_DB_PROJECTION, selection, null, sortOrder.toString());
			
			if (cursor != null) {				
				trackList = makeTrackList(cursor);
			}
			
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get song list for albums.
	 */
	public static List<TrackInfo> getTrackListFromAlbumIds(Context context, List<Long> albumIdList) {
		ELog.d();
		
		List<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (albumIdList == null) {
			ELog.d("albumIdList is null.");
			return null;
		}
		
		if (albumIdList.size() <= 0) {
			ELog.d("albumIdList is empty.");
			return null;
		}
		
		try {
			StringBuilder where = new StringBuilder();
			where.append(albumIdList.get(0));
			for(int i = 1; i < albumIdList.size(); i++)
			{
				where.append("," + String.valueOf(albumIdList.get(i)));
			}
			StringBuilder sortOrder = new StringBuilder();
			// Several albums keep the caller's album order through a CASE on album_id, with tracks
			// ordered by track number inside each album; one album sorts by album_key then track.
			// E.g. albums {3, 8} give CASE album_id WHEN 3 THEN 1 WHEN 8 THEN 2 END, track.
			if (albumIdList.size() > 1) {
				sortOrder.append("CASE ");
				sortOrder.append(MediaStore.Audio.Media.ALBUM_ID);
				for(int i = 0; i < albumIdList.size(); i++) {				
					sortOrder.append(" WHEN "+albumIdList.get(i)+" THEN "+(i+1));				
				}
				sortOrder.append(" END, "+MediaStore.Audio.Media.TRACK);
			} else {
				sortOrder.append(MediaStore.Audio.Media.ALBUM_KEY+", "+MediaStore.Audio.Media.TRACK);
			}
			String selection = MediaStore.Audio.Media.ALBUM_ID + " IN (" + where.toString()+") AND "
					+MediaStore.Audio.Media.IS_MUSIC+"=1";
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;						
			cursor = query(context, uri, MUSIC_DB_PROJECTION, selection, null,
					sortOrder.toString());
			
			if (cursor != null) {				
				trackList = makeTrackList(cursor);
			}
				
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get song list for genres by genre id.
	 */
	public static List<TrackInfo> getTrackListFromGenreIds(Context context, List<Long> genreIdList) {
		ELog.d();
		
		List<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (genreIdList == null) {
			ELog.d("genreIdList is null.");
			return null;
		}
		
		if (genreIdList.size() <= 0){
			ELog.d("genreIdList is empty.");
			return null;
		}
		
		// The selection builder lives outside the loop and is reset for each id, so only an
		// unknown-genre id (below 0) query carries the title and genre clauses.
		StringBuilder selection = new StringBuilder();
		selection.append(MediaStore.Audio.Media.IS_MUSIC+"=1");
		try {
			Uri uri = null;
			for (int i = 0; i < genreIdList.size(); i++) {
				long currGenreId = genreIdList.get(i);
				selection.setLength(0);
				selection.append(MediaStore.Audio.Media.IS_MUSIC+"=1");
				ELog.d("genreId : "+currGenreId);
				uri = MusicStore.Audio.Genres.Members.getContentUri(currGenreId);
				// Unknown genre case
				if (currGenreId < 0) {
					uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
					selection.append(" AND " + MediaStore.Audio.Media.TITLE+" != ''");
					selection.append(" AND " + "genre"+" IS NULL");
				}
				
				// Each pass closes its cursor once read; the results are appended in the order of
				// genreIdList.
				cursor = query(context, uri, MUSIC_DB_PROJECTION, selection.toString(),
						null, "index_key");	
				
				if (cursor != null) {
					// The first non-null cursor creates the list and later ones are appended; if
					// every query returns null, the method returns null rather than an empty list.
					if (trackList == null) {
						trackList = makeTrackList(cursor);
					} else {
						trackList.addAll(makeTrackList(cursor));
					}
					cursor.close();
					cursor = null;
				}
			}
		} catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get song list for artists by artist id.
	 */
	public static List<TrackInfo> getTrackListFromArtistIds(Context context, List<Long> artistIdList) {
		ELog.d();
		
		List<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (artistIdList == null) {
			ELog.d("artistIdList is null.");
			return null;
		}
		
		if (artistIdList.size() <= 0) {
			ELog.d("artistIdList is empty.");
			return null;
		}
		
		try {
			StringBuilder where = new StringBuilder();
			where.append(artistIdList.get(0));
			for(int i = 1; i < artistIdList.size(); i++)
			{
				where.append("," + String.valueOf(artistIdList.get(i)));
			}
			StringBuilder sortOrder = new StringBuilder();
			// Several artists keep the caller's order through a CASE on artist_id, then each
			// artist's tracks are sorted by album, track number and title; one artist uses only
			// album, track and title.
			if (artistIdList.size() > 1) {
				sortOrder.append("CASE ");
				sortOrder.append(MediaStore.Audio.Media.ARTIST_ID);
				for(int i = 0; i < artistIdList.size(); i++) {				
					sortOrder.append(" WHEN "+artistIdList.get(i)+" THEN "+(i+1));				
				}
				sortOrder.append(" END, "+MediaStore.Audio.Media.ALBUM_KEY
						+", "+MediaStore.Audio.Media.TRACK+", "+MediaStore.Audio.Media.TITLE_KEY);
			} else {
				sortOrder.append(MediaStore.Audio.Media.ALBUM_KEY+", "
						+MediaStore.Audio.Media.TRACK+", "
						+MediaStore.Audio.Media.TITLE_KEY);
			}
			String selection = MediaStore.Audio.Media.ARTIST_ID + " IN (" + where.toString()+") AND "
					+MediaStore.Audio.Media.IS_MUSIC+"=1";
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;						
			cursor = query(context, uri, MUSIC_DB_PROJECTION, selection, null,
					sortOrder.toString());
			
			if (cursor != null) {				
				trackList = makeTrackList(cursor);
			}
				
		} catch (Exception e) {
			ELog.d(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get song list for playlists by playlistIdList.
	 */
	public static List<TrackInfo> getTrackListFromPlaylistIds(Context context, List<Long> playlistIdList) {
		ELog.d();
		
		List<TrackInfo> trackList = null;
		Cursor cursor = null;
		
		if (playlistIdList == null) {
			ELog.d("playlistIdList is null.");
			return null;
		}
		
		if (playlistIdList.size() <= 0){
			ELog.d("playlistIdList is empty.");
			return null;
		}
		
		String[] projection = new String[]{
			MediaStore.Audio.Playlists.Members.AUDIO_ID,
			MediaStore.Audio.Playlists.Members._ID,
			MediaStore.Audio.Playlists.Members.PLAY_ORDER,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION,
			"is_favorite",
			MediaStore.Audio.Media.IS_PODCAST,
			MediaStore.Audio.Media.BOOKMARK,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.TRACK,
			"volume_name",
			"index_key"
		};
		
		try {							
			for (int i = 0; i < playlistIdList.size(); i++) {
				long currPlaylistId = playlistIdList.get(i);
				ELog.d("playlistId : "+currPlaylistId);
				
				Uri uri = MusicStore.Audio.Playlists.Members.getContentUri("external", currPlaylistId);
				String selection = MediaStore.Audio.Media.IS_MUSIC+"=1";				
				String sort = "index_key";
				cursor = query(context, uri, projection,
						selection, null, sort);
				
				// A null cursor for any playlist abandons the whole call and returns null,
				// discarding tracks already gathered from earlier playlists.
				if(cursor == null) {
					ELog.d("cursor is null.");
					return null;
				}
				
				if (trackList == null) {
					/**
					 * Here, We should use makeTrackListFromPlaylist() instead of
					 * makeTrackList().
					 */
					trackList = makeTrackListFromPlaylist(cursor);
				} else {
					trackList.addAll(makeTrackListFromPlaylist(cursor));
				}				
				// Closing and nulling the cursor inside the loop keeps the finally block from
				// closing the same cursor a second time.
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	/**
	 * Get cursor to search audios. 
	 */
	public static Cursor getTrackCursorForSearchItem(Context context, String searchText) {
		// With no uri and no extra selection, the search runs on MusicStore's media table with
		// only the music filter.
		return getTrackCursorForSearchItem(context, null, null, searchText);
	}
	
	/**
	 * Get track cursor for search item
	 */
	public static Cursor getTrackCursorForSearchItem(Context context, Uri uri, String selection,
			String searchText) {
		ELog.d("keyword : " + searchText);

		String makeSearchWord = null;
		// The search word is prepared only for a non-empty text; when the text is empty the LIKE
		// selections built below go unused, because the final return switches to a plain is_music
		// query.
		if (!TextUtils.isEmpty(searchText)) {
			makeSearchWord = MusicUtils.makeSearchWord(searchText);
		}
		if (uri == null) {
			uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		
		String mSelection = null;
		String[] mSelectionArgs = null;
		// A caller's selection is combined with the title match only, while the is_music filter is
		// added only in the branch without a selection. E.g. no selection gives title LIKE ?
		// escape '|' AND is_music=? with arguments %word% and 1, where word is what makeSearchWord
		// returns.
		if (!TextUtils.isEmpty(selection)) {
			mSelection = selection + " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?" + " escape '"
					+ SQL_ESCAPE_CHAR + "'";
			mSelectionArgs = new String[] { "%" + makeSearchWord + "%" };
		} else {
			mSelection = MediaStore.Audio.Media.TITLE + " LIKE ?" + " escape '" + SQL_ESCAPE_CHAR + "'"
					+ " AND " + MediaStore.Audio.Media.IS_MUSIC + "=?";
			mSelectionArgs = new String[] { "%" + makeSearchWord + "%", "1" };
		}
		// Either way the open cursor, sorted by title, goes to the caller, who must close it; null
		// comes back if query() fails.
		return (!TextUtils.isEmpty(searchText)) ? 
				query(context, uri,
						MUSIC_DB_PROJECTION, mSelection, mSelectionArgs,
						MediaStore.Audio.Media.TITLE) :
				query(context, uri,
						MUSIC_DB_PROJECTION, MediaStore.Audio.Media.IS_MUSIC + "=?", new String[] { "1" },
						MediaStore.Audio.Media.TITLE);
	}
	
	/**
	 * Get cursor to search albums.
	 */
	public static Cursor getAlbumCursorForSearchItem(Context context, String searchText) {
		return getAlbumCursorForSearchItem(context, null, searchText);
	}
	
	/**
	 * Get album cursor for search item.
	 */
	public static Cursor getAlbumCursorForSearchItem(Context context, Uri uri, String searchText) {
		ELog.d("uri : " + uri);

		// The projection fills columns an album row lacks with constants: mime_type becomes the
		// literal album, and title, data1 and data2 become null, so each row carries its type
		// label in the mime_type column.
		String[] mProjection = new String[] {MediaStore.Audio.Albums._ID, "'album' as " + MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM, "null as " + MediaStore.Audio.Media.TITLE,
				"null as data1", "null as data2"};
		if (uri == null) {
			uri = MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		}		
		// A non-empty text filters album names with LIKE and the escape character; an empty text
		// returns every album sorted by name.
		return !TextUtils.isEmpty(searchText)? 
				query(context, uri, mProjection, MediaStore.Audio.Albums.ALBUM + " LIKE ?"
						+ " escape '" + SQL_ESCAPE_CHAR + "'", 
						new String[] { "%" + MusicUtils.makeSearchWord(searchText) + "%" },
						MediaStore.Audio.Albums.ALBUM) : 
				query(context, uri, mProjection, null, null,
						MediaStore.Audio.Albums.ALBUM);
	}
	
	/**
	 * Get cursor to search artists.
	 */
	public static Cursor getArtistCursorForSearchItem(Context context, String searchText) {
		return getArtistCursorForSearchItem(context, null, searchText);
	}
	
	/**
	 * Get artist cursor for search item.
	 */
	public static Cursor getArtistCursorForSearchItem(Context context, String selection, String searchText) {
		ELog.d("selection : " + selection);

		// Artist rows get the literal artist in mime_type and null album and title, plus their
		// album and track counts, which setSearchedItemListFromCursor reads for the artist type.
		String[] mProjection = new String[] {MediaStore.Audio.Artists._ID, "'artist' as " + MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Artists.ARTIST, "null as " + MediaStore.Audio.Media.ALBUM, "null as " + MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
		Uri mUri = MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI;
						
		String mSelection = null;
		// The optional selection is combined with the name match as in the track search; with an
		// empty text both are ignored and every artist is returned.
		if (!TextUtils.isEmpty(selection)) {
			mSelection = selection + " AND " + MediaStore.Audio.Artists.ARTIST + " LIKE ?" + " escape '"
					+ SQL_ESCAPE_CHAR + "'";
		} else {
			mSelection = MediaStore.Audio.Artists.ARTIST + " LIKE ?" + " escape '" + SQL_ESCAPE_CHAR + "'";
		}

		return !TextUtils.isEmpty(searchText) ?
			query(context, mUri,
					mProjection, mSelection, new String[] { "%" + MusicUtils.makeSearchWord(searchText) + "%" },
					MediaStore.Audio.Artists.ARTIST) :
			query(context, mUri,
					mProjection, null, null,
					MediaStore.Audio.Artists.ARTIST);		
	}
	
	/**
	 * Get cursor to search playlists.
	 */
	public static Cursor getPlaylistCursorForSearchItem(Context context, String searchText) {
		return getPlaylistCursorForSearchItem(context, null, searchText);
	}
	
	/**
	 * Get playlist cursor for search item.
	 */
	public static Cursor getPlaylistCursorForSearchItem(Context context, String selection, String searchText) {
		ELog.d("selection : "+selection);
		// Playlists need only _id and name; the name match and optional selection follow the
		// artist search, and an empty text lists all playlists sorted by name.
		String[] mProjection = new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
		Uri mUri = MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String mSelection = null;
		if (!TextUtils.isEmpty(selection)) {
			mSelection = selection + " AND " + MediaStore.Audio.Playlists.NAME + " LIKE ?" + " escape '"
					+ SQL_ESCAPE_CHAR + "'";
		} else {
			mSelection = MediaStore.Audio.Playlists.NAME + " LIKE ?" + " escape '" + SQL_ESCAPE_CHAR + "'";
		}
		
		return !TextUtils.isEmpty(searchText) ? 
				query(context, mUri,
						mProjection, mSelection, new String[] { "%" + MusicUtils.makeSearchWord(searchText) + "%" },
						MediaStore.Audio.Playlists.NAME) :
				query(context, mUri,
						mProjection, null, null,
						MediaStore.Audio.Playlists.NAME);		
	}
	
	/**
	 * Get cursor to search genres
	 */
	public static Cursor getGenreCursorForSearchItem(Context context, String searchText) {
		return getGenreCursorForSearchItem(context, null, searchText);
	}
	
	/**
	 * Get genre cursor for search item.
	 */
	public static Cursor getGenreCursorForSearchItem(Context context, String selection, String searchText) {
		ELog.d("selection : "+selection);
		
		// genre_index is requested along with id and name; the synthetic unknown-genre row from
		// getMergeCursorOfGenres fills the same column with #.
		String[] mProjection = new String[] {
			MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME, "genre_index"
		};
		
		getAllAudioIds(context);

		StringBuilder mSelection = new StringBuilder();
		// With a non-empty text the selection also requires genre IS NULL on the genres table;
		// with an empty text no selection is sent at all.
		mSelection.append(MediaStore.Audio.Genres.NAME + " LIKE ?" + " escape '" + SQL_ESCAPE_CHAR + "'");
		mSelection.append(" AND " + "genre" + " IS NULL");
		Uri mUri = MusicStore.Audio.Genres.EXTERNAL_CONTENT_URI;
		
		return !TextUtils.isEmpty(searchText) ? 
				query(context, mUri,
						mProjection, mSelection.toString(), new String[] { "%" + MusicUtils.makeSearchWord(searchText) + "%" },
						MediaStore.Audio.Genres.NAME) :
				query(context, mUri,
						mProjection, null, null,
						MediaStore.Audio.Genres.NAME);		
	}
	
	/**
	 * Get cursor from a search key
	 */
	public static Cursor getCursorFromUri(Context context, Uri searchKey) {
		// Queries any uri with the full media projection; a table missing any of those columns
		// makes the query fail and null is returned. The cursor is left open for the caller.
		return query(context, searchKey, MUSIC_DB_PROJECTION, null, null, null);
	}

	/**
	 * Get All Audio ids from MediaStore to use playing all songs.
	 */
	public static String getAllAudioIds(Context context) {		
		List<TrackInfo> allSongs = getAllTrackList(context);
		if (allSongs == null) {
			ELog.d("trackList is null.");
			return null;
		}
		
		if (allSongs.size() <= 0) {
			ELog.d("trackList is empty.");
			return null;
		}
		
		// Joins ids with commas, e.g. tracks 5, 9 and 12 give 5,9,12; null is returned when there
		// are no tracks.
		StringBuilder where = new StringBuilder();		
		for (int i = 0, size = allSongs.size(); i < size; i++) {
			TrackInfo track = allSongs.get(i);
			if (track == null) {
				ELog.d("trackInfo is null.");
				continue;
			}
			
			where.append(track.getAudioId());
			
			if (i < size - 1) {
				where.append(",");
			}
		}
		
		return where.toString();
	}
			
	/**
	 * Get All track size for sort order in Album activity.
	 */
	public static long getAllTrackSize(Context context, long artistId) {		
		// Reads number_of_tracks of one artist from MusicStore's artists table for the all-songs
		// row; a null cursor gives 0, and exceptions are not caught here.
		Uri mUri = MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		String[] mProjection = {MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
		String mSelection = MediaStore.Audio.Artists._ID + " = " + artistId;
		Cursor cursor = null;
		int numberOfTracks = 0;
		try {
			cursor = query(context, mUri, mProjection, mSelection, null, null);
			if (cursor == null) {
				ELog.d("cursor is null.");
				return 0;
			}
			
			int idx = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
			cursor.moveToFirst();
			numberOfTracks = cursor.getInt(idx);
			ELog.d("numberOfTracks : " + numberOfTracks);
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numberOfTracks;
	}

	/**
	 * Get mergeCursor including the built-in playlist items and originCursor.
	 */
	public static Cursor getMergeCursorOfPlaylist(Context context, Cursor originCursor) {
		if (originCursor == null) {
			ELog.d("cursor is null.");
			return null;
		}

		// getAllSongs serves only as a check that at least one music track exists; with none, null
		// is returned and no built-in rows are shown. Its id array is discarded.
		if (getAllSongs(context) == null) {
			ELog.d("song is not exist.");
			return null;
		}
		
		// A cursor that is already a MergeCursor is returned as is, so repeated calls do not stack
		// a second set of built-in rows; any MergeCursor passes this test, wherever it was built.
		if (originCursor instanceof MergeCursor) {
			ELog.d("Already wrapped");
			return originCursor;
		}

		String[] playlistsProjection = new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
		// Four rows of _id and name go in front, in this order: shuffle all (-10), recently added
		// (-1), most played (-5) and recently played (-6). The names come from string resources,
		// so they follow the device locale.
		MatrixCursor extraCursor = new MatrixCursor(playlistsProjection);		
		// 1. Add Shuffle All item
		ArrayList<Object> shuffleAllArr = new ArrayList<Object>(2);
		shuffleAllArr.add(CursorUtils.PLAYLIST_FRAGMENT_SHUFFLE_ALL);
		shuffleAllArr.add(context.getString(R.string.sp_talkback_shuffle_on_NORMAL));
		extraCursor.addRow(shuffleAllArr);	
		
		// 2. Add Recently added item.
		ArrayList<Object> recentlyAddedArr = new ArrayList<Object>(2);
		recentlyAddedArr.add(CursorUtils.PLAYLIST_FRAGMENT_RECENTLY_ADDED);
		recentlyAddedArr.add(context.getString(R.string.recentlyadded));
		extraCursor.addRow(recentlyAddedArr);

		// 3. Add MostPlayed item
		ArrayList<Object> mostPlayedArr = new ArrayList<Object>(2);
		mostPlayedArr.add(CursorUtils.PLAYLIST_FRAGMENT_MOST_PLAYED);
		mostPlayedArr.add(context.getString(R.string.sp_MOSTPLAYED_PLAYLIST_NORMAL));
		extraCursor.addRow(mostPlayedArr);
		
		// 4. ADD Recent played item
		ArrayList<Object> recentPlayedArr = new ArrayList<Object>(2);
		recentPlayedArr.add(CursorUtils.PLAYLIST_FRAGMENT_RECENTLY_PLAYED);
		recentPlayedArr.add(context.getString(R.string.sp_RECENTLYPLAYED_NORMAL));
		extraCursor.addRow(recentPlayedArr);			

		// MergeCursor takes column names from whichever cursor the position falls in, so readers
		// that look up _id and name by column need originCursor to use those names as well.
		MergeCursor mergeCursor = new MergeCursor(new Cursor[] {
			extraCursor, originCursor
		});
		
		ELog.d(mergeCursor.toString());
		return mergeCursor;
	}
	
	/**
	 * Get mergeCursor to include all songs and originCursor. To use all albums.
	 */
	public static Cursor getMergeCursorOfAlbums(Context context, Cursor originCursor,
			long artistID) {
		if (originCursor == null) {
			ELog.d("cursor is null.");
			return null;
		}

		// Unlike the playlist variant, an empty album cursor gives null rather than a lone
		// all-songs row.
		if (originCursor.getCount() <= 0) {
			ELog.d("cursor is empty.");
			return null;
		}

		if (originCursor instanceof MergeCursor) {
			/**
			 * To avoid multi wrapping, return originCursor if cursor is MergeCursor.
			 */
			ELog.d("Already wrapped");
			return originCursor;
		}

		String[] albumsProjection = new String[] {
				MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ARTIST,
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.NUMBER_OF_SONGS,
				MediaStore.Audio.Albums.NUMBER_OF_SONGS_FOR_ARTIST,
				MediaStore.Audio.Albums.ALBUM_ART };
		// The all-songs row carries this artist's total track count twice, as number_of_songs and
		// number_of_songs_for_artist, with null artist and album art and the localized all-songs
		// label as album. E.g. an artist with 37 tracks yields the row (-100, null, label, 37, 37,
		// null).
		long numberOfTracks = getAllTrackSize(context, artistID);
		MatrixCursor extraCursor = new MatrixCursor(albumsProjection);

		// Add All songs item
		ArrayList<Object> allSongsArr = new ArrayList<Object>(5);
		allSongsArr.add(CursorUtils.ALBUM_ACTIVITY_ALL_SONGS);
		allSongsArr.add(null);
		allSongsArr.add(context.getString(R.string.STR_Music_ALLSONGS_NORMAL));
		allSongsArr.add(numberOfTracks);
		allSongsArr.add(numberOfTracks);
		allSongsArr.add(null);
		extraCursor.addRow(allSongsArr);

		MergeCursor mergeCursor = new MergeCursor(new Cursor[] {
				extraCursor, originCursor });

		ELog.d(mergeCursor.toString());

		return mergeCursor;
	}
	
	/**
	 * Add the unknown genre item in front of originCursor if there are tracks without genre.
	 */
	public static Cursor getMergeCursorOfGenres(Context context, Cursor originCursor) {
		ELog.d();

		if (originCursor == null) {
			ELog.d("cursor is null.");
			return null;
		}

		if (originCursor instanceof MergeCursor) {
			/**
			 * To avoid multi wrapping, return originCursor if cursor is MergeCursor.
			 */
			ELog.d("Already wrapped");
			return originCursor;
		}

		// The unknown genre row is added only when at least one music track with a non-empty title
		// has a null genre column; otherwise the original cursor is returned unwrapped.
		int unknownCount = getUnknownGenreCount(context);
		ELog.d("unknownGenreCount : " + unknownCount);
		if (unknownCount > 0) {
			final String[] mProjection = new String[] {
					MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME, "genre_index"
			};

			// Row values: _id UNKNOWN_GENRE (-1), the localized unknown label as name, and # as
			// genre_index.
			MatrixCursor unknownCursor = new MatrixCursor(mProjection);
			ArrayList<Object> unknownArray = new ArrayList<Object>(2);
			unknownArray.add(UNKNOWN_GENRE);
			unknownArray.add(context.getString(R.string.sp_unknown_genre_NORMAL));
			unknownArray.add("#");
			unknownCursor.addRow(unknownArray);
			return new MergeCursor(new Cursor[] {
					unknownCursor, originCursor
			});
		}

		return originCursor;
	}

	/**
	 * Count music tracks without genre.
	 */
	public static final int getUnknownGenreCount(Context context) {
		ELog.d();

		Cursor cursor = null;
		int counter = 0;
		try {
			String GENRE_MEMBERS_PROJECTION[] = new String[] {
				MediaStore.Audio.Media._ID
			};

			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Media.TITLE + " != ''");
			where.append(" AND " + "genre" + " IS NULL");
			// distinct=true is passed as a uri parameter and the number of rows is the result. A
			// null cursor or any exception gives 0, so 0 also covers failure.
			uri = uri.buildUpon().appendQueryParameter("distinct", "true")
					.build();
			where.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
			cursor = query(context, uri, GENRE_MEMBERS_PROJECTION, where
					.toString(), null, null);
			if (cursor == null) {
				ELog.d("cursor is null.");
				return 0;
			}

			counter = cursor.getCount();
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		ELog.d("cursorCount : " + counter);

		return counter;
	}
	
	/**
	 * distinguish ".mid" files
	 */
	public static boolean isMIDIFile(String mimeType) {
		ELog.d("mimeType : " + mimeType);
		if (TextUtils.isEmpty(mimeType))
			return false;

		boolean isMIDI = false;

		// Exact, case-sensitive match on three MIME types; an empty or null type counts as not
		// MIDI.
		if (mimeType.equals("audio/midi") || mimeType.equals("audio/sp-midi")
				|| mimeType.equals("audio/imelody")) {
			isMIDI = true;
		}

		ELog.d("isMIDI : " + isMIDI);

		return isMIDI;
	}
	
	public static String getMimeTypeFromAlbumId(Context context, long albumId)
	{
		ELog.d("albumId : "+albumId);
		
		String mimeType = null;
		String title = null;
		Cursor cursor = null;
		try {
			String[] projection = new String[]{
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.MIME_TYPE
			};
			// Reads the album's first track by track number and returns its MIME type; the title
			// is fetched only for the log line. No is_music filter applies, and an empty album
			// fails inside the try and yields null.
			String selection = MediaStore.Audio.Media.ALBUM_ID+"="+albumId;
			String sort = MediaStore.Audio.Media.TRACK;
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
			cursor = query(context, uri, projection, selection, null,
					sort);
			
			if(cursor == null) {
				ELog.d("cursor is null.");
				return null;
			}
			
			cursor.moveToFirst();
			
			int mimeTypeIdx = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
			mimeType = cursor.getString(mimeTypeIdx);	
			
			int titleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			title = cursor.getString(titleIdx);
		} catch(Exception e) {
			ELog.e(e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
			}			
		}
		
		ELog.d("title : "+title+" / mimeType : "+mimeType);
		return mimeType;
	}
	
	/**
	 * Get all audio ids from media db.
	 */
	public static long[] getAllSongs(Context context) {
		ELog.d();
		
		Cursor cursor = null;
		long[] idList = null;
		
		// Returns the ids of every music row in provider order, or null if there are none or the
		// query fails.
		cursor = query(context,
				MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC
						+ "=1", null, null);

		if (cursor == null) {
			ELog.w("cursor is null.");
			return null;
		}

		// An empty cursor is closed and null is returned.
		if (cursor.getCount() <= 0) {
			ELog.w("cursor is empty.");
			cursor.close();
			return null;
		}

		try {
			int count = cursor.getCount();
			idList = new long[count];
			// A fresh cursor sits before its first row, so count calls to moveToNext visit each
			// row once, e.g. 3 rows give positions 0, 1 and 2.
			for (int i = 0; i < count; i++) {
				cursor.moveToNext();
				idList[i] = cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return idList;
	}
	
	public static List<TrackInfo> getTrackListForAlbums(Context context, long[] ids) {
		if (ids == null) {
			ELog.d("ids is null.");
			return null;
		}

		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Builds album_id IN (...) from the array, e.g. {3, 8} gives album_id IN (3,8) AND
		// is_music=1, sorted by album_key then track, so the array's order does not carry into the
		// result.
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ALBUM_ID + " IN (");
		for (int i = 0; i < ids.length; i++) {
			where.append(ids[i]);
			if (i != ids.length - 1) {
				where.append(",");
			}
		}
		where.append(") AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
		Cursor cursor = null;
		try {
			cursor = query(context, uri, MUSIC_DB_PROJECTION, where.toString(),
					null, MediaStore.Audio.Media.ALBUM_KEY + ", "
							+ MediaStore.Audio.Media.TRACK);
			if (cursor == null) {
				ELog.w("cursor is null.");
				return null;
			}
			return makeTrackList(cursor);
		} catch (Exception e) {
			ELog.e(e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static List<TrackInfo> getTrackListForArtists(Context context, long[] ids) {
		if (ids == null) {
			ELog.w("ids is null.");
			return null;
		}
		
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Rows come back ordered by artist, then album, then track number, whatever the order of
		// the ids.
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Audio.Media.ARTIST_ID + " IN (");
		for(int i=0; i<ids.length; i++) {
			where.append(ids[i]);
			if(i != ids.length-1) {
				where.append(",");
			}
		}
		where.append(") AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");

		// The returned list is built from the cursor, which is closed once read.
		Cursor cursor = query(context, uri, MUSIC_DB_PROJECTION, where.toString(), null,
				MediaStore.Audio.Media.ARTIST_KEY + ","
						+ MediaStore.Audio.Media.ALBUM_KEY + ","
						+ MediaStore.Audio.Media.TRACK);
		
		if (cursor == null) {
			ELog.w("cursor is null");
			return null;
		}
								
		// Exceptions from makeTrackList are not caught here, unlike the album and folder variants,
		// so they reach the caller after the finally block closes the cursor.
		try {
			return makeTrackList(cursor);
		} finally {
			cursor.close();
		}
	}

	public static List<TrackInfo> getTrackListForFolders(Context context, long[] ids) {
		if (ids == null) {
			ELog.d("ids is null.");
			return null;
		}

		Cursor cursor = null;
		try {
			Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
			StringBuilder where = new StringBuilder();
			where.append("folder_id" + " IN (");
			for (int i = 0; i < ids.length; i++) {
				where.append(ids[i]);
				if (i != ids.length - 1) {
					where.append(",");
				}
			}

			where.append(") AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");

			// Sorted by the lowercased folder column and then title key, so tracks are grouped by
			// folder without regard to letter case.
			cursor = query(context, uri, MUSIC_DB_PROJECTION, where.toString(),
					null, "LOWER(folder), title_key");

			if (cursor == null) {
				ELog.w("cursor is null.");
				return null;
			}

			return makeTrackList(cursor);
		} catch (Exception e) {
			ELog.e(e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static List<TrackInfo> getTrackListForGenres(Context context,
			long[] ids) {
		ELog.d();

		if (ids == null) {
			ELog.w("ids is null.");
			return null;
		}

		if (ids.length <= 0) {
			ELog.w("ids is empty.");
			return null;
		}
		
		final String[] projection = new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.ARTIST_ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
				"is_favorite",
				MediaStore.Audio.Media.IS_PODCAST,
				MediaStore.Audio.Media.BOOKMARK,
				MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.TRACK,
				"volume_name",
				"index_key"
			};

		Cursor cursor = null;
		// A fresh list is returned even if every query fails. Each genre id has its own try, so a
		// failing id is logged and skipped while the others still contribute, and results are
		// appended in array order.
		List<TrackInfo> list = new ArrayList<TrackInfo>();
		for (int i = 0; i < ids.length; i++) {
			try {
				// Only an id equal to UNKNOWN_GENRE takes this branch, reading music with a
				// non-empty title and a null genre column from the media table; other ids read
				// that genre's members uri. Both send distinct=true in the uri.
				if (ids[i] == UNKNOWN_GENRE) {
					cursor = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI
							.buildUpon().appendQueryParameter("distinct",
									"true").build(), projection, new StringBuilder()
									.append(MediaStore.Audio.Media.TITLE + " != ''")
									.append(" AND " + "genre" +" IS NULL")
									.append(" AND " + MediaStore.Audio.Media.IS_MUSIC +"=1")
									.toString(),
							null, null);
				} else {
					cursor = query(context,
							MusicStore.Audio.Genres.Members.getContentUri(ids[i]).buildUpon()
									.appendQueryParameter("distinct", "true")
									.build(), projection, null, null, null);
				}
				if (cursor == null) {
					ELog.d("cursor is null.");
					continue;
				}

				List<TrackInfo> tmpList = CursorUtils.makeTrackList(cursor);
				ELog.d("tmpList.size() = " + tmpList.size());
				list.addAll(tmpList);
			} catch (Exception ex) {
				ELog.e(ex.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}
	
	public static List<TrackInfo> getTrackListForPlaylists(Context context, long[] ids) {
		ELog.d();
		
		if (ids == null) {
			ELog.d("playlistIdList is null.");
			return null;
		}
		
		if (ids.length <= 0){
			ELog.d("playlistIdList is empty.");
			return null;
		}
		
		String[] projection = new String[]{
			MediaStore.Audio.Playlists.Members.AUDIO_ID,
			MediaStore.Audio.Playlists.Members._ID,
			MediaStore.Audio.Playlists.Members.PLAY_ORDER,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DURATION,
			"is_favorite",
			MediaStore.Audio.Media.IS_PODCAST,
			MediaStore.Audio.Media.BOOKMARK,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.TRACK,
			"volume_name",
			"index_key"
		};
		
		Cursor cursor = null;
		List<TrackInfo> trackList = null;
		try {							
			for (int i = 0; i < ids.length; i++) {
				long currPlaylistId = ids[i];
				ELog.d("playlistId : "+currPlaylistId);
				
				Uri uri = MusicStore.Audio.Playlists.Members.getContentUri("external", currPlaylistId);
				String selection = MediaStore.Audio.Media.IS_MUSIC+"=1";				
				String sort = "index_key";
				cursor = query(context, uri, projection,
						selection, null, sort);
				
				// As in getTrackListFromPlaylistIds, a null cursor for one id returns null for the
				// whole call.
				if(cursor == null) {
					ELog.d("cursor is null.");
					return null;
				}
				
				if (trackList == null) {
					/**
					 * Here, We should use makeTrackListFromPlaylist() instead of
					 * makeTrackList().
					 */
					trackList = makeTrackListFromPlaylist(cursor);
				} else {
					trackList.addAll(makeTrackListFromPlaylist(cursor));
				}				
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			ELog.e(e.getMessage());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return trackList;
	}
	
	public static List<TrackInfo> getTrackListForSmartShare(Context context, long[] ids) {
		if (ids == null) {
			ELog.d("ids is null.");
			return null;
		}
		
		Uri uri = SmartShareMediaStore.Audio.Media.getContentUri("smartshare");
		// The pull control columns are projected so the smart share builder can read each row.
		String[] projection = PULL_CONTROL_PROJECTION;
		// Builds _id IN (...) over the ids, e.g. {4, 9} gives _id IN (4,9); results are sorted by
		// title, so the array's order is not kept.
		StringBuilder where = new StringBuilder();
		where.append("_id" + " IN (");
		
		for (int i = 0; i < ids.length; i++) {
			where.append(ids[i]);
			if (i != ids.length - 1) {
				where.append(",");
			}
		}		
		where.append(")");

		Cursor cursor = null;
		try {
			String sort = "title";
			cursor = query(context, uri, projection, where.toString(), null, sort);
			if (cursor == null) {
				ELog.w("cursor is null.");
				return null;
			}
			
			return makeTrackListFromSmartShare(cursor);
		} catch (Exception e) {
			ELog.e(e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public static List<SearchedItemInfo> getSearchedItemListFromCursor(Cursor cursor) {
		List<SearchedItemInfo> list = new ArrayList<SearchedItemInfo>();
		// Reads fixed columns, including data1 and data2 for the counts and mime_type as the type
		// label, so the cursor must have them all or getColumnIndexOrThrow throws. Rows whose _id
		// is not positive are skipped; a null or empty cursor gives an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			int idIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
			int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
			int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
			int typeIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
			int numOfAlbumsIdx = cursor.getColumnIndexOrThrow("data1");
			int numOfSongsIdx = cursor.getColumnIndexOrThrow("data2");
			
			cursor.moveToFirst();

			SearchedItemInfo siInfo = null;
			do {
				siInfo = new SearchedItemInfo();
				if(cursor.getLong(idIdx) <= 0) {
					ELog.d("It doesn't have id");
					continue;
				}
				siInfo.setId(cursor.getLong(idIdx));
				siInfo.setTitle(cursor.getString(titleIdx));
				siInfo.setArtist(cursor.getString(artistIdx));
				siInfo.setAlbumId(cursor.getLong(albumIdIdx));
				siInfo.setAlbum(cursor.getString(albumIdx));
				siInfo.setType(cursor.getString(typeIdx));
				siInfo.setNumOfSongs(cursor.getInt(numOfSongsIdx));
				siInfo.setNumOfAlbums(cursor.getInt(numOfAlbumsIdx));
				list.add(siInfo);
			} while (cursor.moveToNext());
		}

		return list;
	}
	
	public static boolean setSearchedItemListFromCursor(List<SearchedItemInfo> list,
			Cursor cursor, String type) {
		boolean ret = true;
		if (cursor != null && cursor.getCount() > 0) {
			// getColumnIndex returns -1 for a missing column instead of throwing, which lets
			// cursors of different kinds share this method as long as the columns read for their
			// type exist.
			int idIdx = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int titleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int artistIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int albumIdIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			int albumIdx = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int numOfAlbumsIdx = cursor.getColumnIndex("number_of_albums");
			int numOfSongsIdx = cursor.getColumnIndex("number_of_tracks");
			
			cursor.moveToFirst();

			SearchedItemInfo siInfo = null;
			do {
				siInfo = new SearchedItemInfo();
				if (cursor.getLong(idIdx) <= 0) {
					ELog.d("It doesn't have id");
					continue;
				}
				siInfo.setId(cursor.getLong(idIdx));
				// Fields filled per type: song sets title and album id, every type except artist
				// sets album, and artist sets song and album counts; artist name and the type
				// string are set for all.
				if ("song".equals(type)) {
					siInfo.setTitle(cursor.getString(titleIdx));
				}
				siInfo.setArtist(cursor.getString(artistIdx));
				if ("song".equals(type)) {
					siInfo.setAlbumId(cursor.getLong(albumIdIdx));
				}
				if (!"artist".equals(type)) {
					siInfo.setAlbum(cursor.getString(albumIdx));
				}
				siInfo.setType(type);
				if ("artist".equals(type)) {
					siInfo.setNumOfSongs(cursor.getInt(numOfSongsIdx));
					siInfo.setNumOfAlbums(cursor.getInt(numOfAlbumsIdx));
				}
				list.add(siInfo);
			} while (cursor.moveToNext());
			ELog.d("cursor count = " + cursor.getCount());
		} else {
			// false means the cursor was null or empty; true is returned even if every row was
			// skipped for a non-positive id. Rows are appended to the caller's list.
			ret = false;
		}
		
		ELog.d("type = " + type + "result = " + ret);
		
		return ret;
	}
	
	public static final boolean isExist(Context context, int playType, long audioId) {
		ELog.i("playType = " + playType + ", audioId = " + audioId);
		boolean ret = false;
		
		// Play type codes: 900 checks MusicStore's local media, 901 SmartShareMediaStore, 902
		// CloudMusicProvider and 903 the CloudHub audio table of the account that
		// CloudMusicUtils.getCloudHubAccountId returns. Any other code gives false.
		switch (playType) {
		case 900: // local
			ret = isExistTrackForMediaDB(context, audioId);
			break;
			
		case 901: // smart share
			ret = isExistTrackForSmartShare(context, audioId);
			break;
			
		case 902: // uBox
			ret = isExistTrackForUBox(context, audioId);
			break;
			
		case 903: // CloudHub
			ret = isExistTrackForCloudHub(context, CloudMusicUtils.getCloudHubAccountId(), audioId); 
			break;
		
		default:
			ELog.d("playType is not define.");
			break;
		}
		
		return ret;
	}
	
	public static final boolean isExistTrackForMediaDB(Context context, long audioId) {
		ELog.i("audioId = " + audioId);
		
		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return false;
		}
		
		Cursor cursor = null;
		boolean ret = false;
		
		try {
			String selection = "(" + MediaStore.Audio.Media.IS_PODCAST
					+ "=1" + " OR " + MediaStore.Audio.Media.IS_MUSIC + "=1)"
					+ " AND " + MediaStore.Audio.Media._ID + " = " + audioId;
			// Queries the platform MediaStore uri, not MusicStore, with a null projection, since
			// only the row count matters. Podcasts count as existing tracks; a non-positive id, a
			// null cursor, no row or an exception all give false.
			cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, 
					selection,
					null,
					MediaStore.Audio.Media.TITLE_KEY);
			
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;				
			}
			
		} catch (Exception e) {
			ELog.e(e.getMessage());
			return false;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;		
	}
	
	private static final boolean isExistTrackForLocal(Context context, long audioId) {
		ELog.i("audioId = " + audioId);
		
		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return false;
		}
		
		Cursor cursor = null;
		boolean ret = false;
		
		try {
			String selection = "(" + MediaStore.Audio.Media.IS_PODCAST
					+ "=1" + " OR " + MediaStore.Audio.Media.IS_MUSIC + "=1)"
					+ " AND " + MediaStore.Audio.Media._ID + " = " + audioId;
			String sortOrder = "index_key";
			// Same check as isExistTrackForMediaDB, but against MusicStore with the full media
			// projection and an index_key sort.
			cursor = query(context, MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MUSIC_DB_PROJECTION, 
					selection,
					null,
					sortOrder);
			
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;				
			}
			
		} catch (Exception e) {
			ELog.e(e.getMessage());
			return false;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;		
	}
	
	private static final boolean isExistTrackForCloudHub(Context context, long cloudHubAccountId, long audioId) {
		ELog.i("audioId = " + audioId);
		
		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return false;
		}
		
		Cursor cursor = null;
		boolean ret = false;
		
		try {
			String selection = "_id" + " = " + audioId;
			
			// The track exists when the account's audio table has a row with this _id; no music
			// filter applies.
			cursor = query(context, CloudHubMediaStore.Audio.getContentUri(cloudHubAccountId),
					CLOUD_HUB_PROJECTION, 
					selection,
					null,
					null);
			
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;				
			}
			
		} catch (Exception e) {
			ELog.e(e.toString());
			return false;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;		
	}
	
	private static final boolean isExistTrackForUBox(Context context, long audioId) {
		ELog.i("audioId = " + audioId);
		
		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return false;
		}
		
		Cursor cursor = null;
		boolean ret = false;
		
		try {
			String selection = "_id" + " = " + audioId;
			
			// Existence in CloudMusicProvider is a plain _id match with no music filter.
			cursor = query(context, CloudMusicProvider.CloudColumns.CONTENT_URI,
					UBOX_PROJECTION, 
					selection,
					null,
					null);
			
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;				
			}
			
		} catch (Exception e) {
			ELog.e(e.toString());
			return false;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;		
	}
	
	private static final boolean isExistTrackForSmartShare(Context context, long audioId) {
		ELog.i("audioId = " + audioId);
		
		if (audioId <= 0) {
			ELog.d("audioId is not valid.");
			return false;
		}
		
		Cursor cursor = null;
		boolean ret = false;
		
		try {
			String selection = "_id" + " = " + audioId;
			
			// Existence is checked under SmartShareMediaStore's smartshare uri, while
			// getPlayServerIdForSmartShare reads from FILES_URI.
			cursor = query(context,
					SmartShareMediaStore.Audio.Media.getContentUri("smartshare"),
					PULL_CONTROL_PROJECTION, 
					selection,
					null,
					null);
			
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;				
			}
			
		} catch (Exception e) {
			ELog.e(e.toString());
			return false;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return ret;		
	}
	
	public static long getPlayServerIdForSmartShare(Context context, long audioId) {
		ELog.i("audioId = " + audioId);
		// -1 is the not-found value: a null or empty cursor or any exception returns it, and a
		// present row returns its server_id.
		long serverId = -1;

		Uri uri = SmartShareMediaStore.FILES_URI;
		String selection = "_id" + "=" + audioId;
		Cursor cursor = null;
		try {
			cursor = query(context, uri, PULL_CONTROL_PROJECTION, selection, null,
					null);

			if (cursor == null) {
				ELog.w("cursor is null.");
				return -1;
				
			} else if (cursor.getCount() <= 0) {
				ELog.w("cursor is empty.");
				return -1;
			}

			cursor.moveToFirst();
			int serverIdIdx = cursor.getColumnIndex("server_id");
			serverId = cursor.getLong(serverIdIdx);

		} catch (Exception e) {
			ELog.e(e.toString());
			return -1;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return serverId;
	}
	
	public static long[] getExistServerIdForSmartShare(Context context) {
		ELog.d();

		Cursor cursor = null;
		long[] serverIds = null;
		try {
			Uri luri = SmartShareMediaStore.Servers.Media.SERVERS_SMARTSHARE_URI;
			ELog.e("uri.toString() = "+luri.toString());
			
			// Returns the server_id of each server row with is_exist = 1 in provider order, or
			// null for no rows or a failure.
			cursor = query(context, luri,
					PULL_CONTROL_SERVER_PROJECTION, "is_exist" + " = 1",
					null, null);
			
			if (cursor == null) {
				ELog.w("cursor is null.");
				return null;
			}

			ELog.e("cursor.getCount() = "+cursor.getCount());
			if (cursor.getCount() <= 0) {
				ELog.w("cursor is empty.");
				return null;
			}

			// The array is sized from the row count and filled from the first row until moveToNext
			// fails, so its length equals the number of rows, e.g. 2 matching servers give a
			// 2-element array.
			serverIds = new long[cursor.getCount()];
			cursor.moveToFirst();

			int serverIdIdx = cursor.getColumnIndex("server_id");
			for (int i = 0; true; i++) {
				long serverId = cursor.getLong(serverIdIdx);
				ELog.e("serverId = "+serverId);
				ELog.e("i = "+i);
				serverIds[i] = serverId;
				if (!cursor.moveToNext()) {
					break;
				}
			}

		} catch (Exception e) {
			ELog.e(e.toString());
			return null;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return serverIds;
	}
	
	/**
	 * Saves the current playback position as the bookmark of the track.
	 */
	public static void saveBookmark(Context context, TrackInfo trackInfo, long position) {
		ELog.d("position = "+position);
		long bookmark = 0;
		
		if (trackInfo == null) {
			ELog.w("trackInfo is null.");
			return;
		}
		
		try {
			long id = trackInfo.getAudioId();
			long duration = trackInfo.getDuration();
			// The comparison uses the bookmark cached in trackInfo rather than a fresh read of the
			// store, and trackInfo is not updated after the write, so repeated calls with the same
			// object keep comparing against its old value.
			bookmark = trackInfo.getBookMark();

			/*
			 * Check, if the current bookmark is nearly the same position.
			 */
			if ((position < bookmark && position + 10000 > bookmark)
					|| (position > bookmark && position - 10000 < bookmark)) {
				// Example with bookmark 60000: position 65000 lies within 10000 after it (65000 -
				// 10000 = 55000 < 60000), so nothing is written; position 80000 does not, so it
				// goes on. A position equal to the bookmark fails both strict tests and is written
				// again.
				ELog.w("The existing bookmark is close to the current position, so don't update it.");
				return;
			}

			// if we're near the start or end, clear the bookmark				
			if (position < 15000 || position + 10000 > duration) {
				ELog.w("if we're near the start or end, clear the bookmark");
				// Example with duration 200000: positions 12000 (below 15000) and 195000 (195000 +
				// 10000 > 200000) both store 0, clearing the bookmark, while 80000 is stored as
				// is. Positions use the same units as duration.
				position = 0;				
			}

			// write 'position' to current bookmark
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.BOOKMARK, position);
			try {
				// The bookmark goes to MusicStore's row first and then to the platform MediaStore
				// row with the same id. A SQLiteException is logged and, when
				// MusicUtils.isLowMemory classifies it as a storage problem, a low-storage toast
				// is shown; if the first update throws, the second is not tried.
				context.getContentResolver().update(
						ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
						values, null, null);
				context.getContentResolver().update(
						ContentUris.withAppendedId(
								android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
						values, null, null);
			} catch (SQLiteException ex) {
				ELog.e(ex.toString());
				if (MusicUtils.isLowMemory(ex)) {
					MusicUtils.showToast(context, context.getString(R.string.sp_vo_rm_ui_low_storage_notification));
				}			
			} 

		} catch (SQLiteException e) {
			ELog.e(e.toString());
			return;
		}

		return;
	}
	
	public static ArrayList<Component> getStorageList(Context context) {		
		// Builds the top level of the folder tree: one Storage per non-removable volume, each
		// labelled as internal storage, followed by the CNAS, USB and SD entries from
		// getAddedStorageFile. Each Storage takes the next sFolderTreeId. A missing StorageManager
		// gives null.
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (storageManager == null) {
			ELog.w("storageManager is null.");
			return null;
		}
		
		// Only volumes whose isRemovable() is false are taken from this list; removable storage is
		// found by getAddedStorageFile instead.
		StorageVolume[] storageList = storageManager.getVolumeList();		
        ArrayList<Component> storages= new ArrayList<Component>();
        for (int i = 0; i< storageList.length; i++) {
        	StorageVolume storageVolume = storageList[i];
        	if(storageVolume==null)
        		continue;

			String volumePath = storageVolume.getPath();

			if (!storageVolume.isRemovable()) {
				ELog.d("volumePath = " + volumePath);
				String name = context.getString(R.string.internal_storage);
				storages.add(new Storage(sFolderTreeId++, null, volumePath, name));					
			}				
        	
        }

		ArrayList<Component> addedList = getAddedStorageFile(context);
		if (addedList != null) {
			storages.addAll(addedList);
		}

		ELog.d("storageList.size() = "+storages.size());
        return storages;
    }
	
	public static ArrayList<Component> getFolderTreeList(Context context, ArrayList<Component> storageList) {
		if(storageList==null) {
			ELog.w("storageList is null.");
			return new ArrayList<Component>();
		}
		
		ELog.d("storageList.size() = "+storageList.size());
		
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The loop walks a shallow copy so that storages without music can be removed from
		// storageList during the loop without a ConcurrentModificationException; the caller's list
		// is changed in place and also returned.
		ArrayList<Component> tmpList = (ArrayList<Component>)storageList.clone();
		for (Component storage : tmpList) {
			String prefix = storage.getAbsolutePath();
			// Every // is removed from the path before it is matched anywhere inside _data through
			// a bound LIKE argument.
			String path = prefix.replace("//", "");
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Media.IS_MUSIC+" = 1 AND ");
			where.append(MediaStore.Audio.Media.DATA+" LIKE ?");
			String[] whereArgs = new String[] { "%" + path + "%" };
			ELog.d("prefix = "+prefix);
			ELog.d("selection = "+where.toString());
			// The resolver is called directly, so a query exception is not caught here and reaches
			// the caller. A storage with at least one matching music row has its tracks added to
			// its subtree; the others are removed.
			Cursor cursor = context.getContentResolver().query(uri, MUSIC_DB_PROJECTION,
					where.toString(), whereArgs, MediaStore.Audio.Media.DATA);
			if (cursor == null) {
				ELog.w("cursor is null.");
				storageList.remove(storage);
			} else {
				ELog.d("cursor.getCount() = " + cursor.getCount());
				if (cursor.getCount() > 0) {
					makeTrackListForFolderTree(cursor, storage);
					cursor.close();
				} else {
					ELog.w("cursor is empty.");
					storageList.remove(storage);
					cursor.close();
				}
			}
		}	
		
		return storageList;
	}
	
	public static void makeTrackListForFolderTree(Cursor cursor, Component storage) {
		if (storage == null) {
			ELog.e("storage is null.");
			return;
		}

		try {
			// Fills the subtree of storage with every track in cursor, creating Directory nodes
			// for each path segment below the storage root and adding the track at its last
			// segment. Rows with non-positive ids are skipped, and any exception, including a
			// storage that is not a Directory, stops the walk and is only logged.
			String prefix = storage.getAbsolutePath();
			ELog.d("prefix = "+prefix);
			if (cursor != null && cursor.getCount() > 0) {
				int audioIdIdx;
				try {
					audioIdIdx = cursor.getColumnIndexOrThrow("audio_id");
				} catch (IllegalArgumentException e) {
					audioIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
				}
				int titleIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
				int audioPathIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				int artistIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID);
				int artistIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
				int durationIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
				int albumIdIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
				int albumIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
				int trackNumberIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK);
				int favoriteIdx = cursor.getColumnIndexOrThrow("is_favorite");
				int podcastIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_PODCAST);
				int bookmarkIdx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK);
				int indexKeyIdx = cursor.getColumnIndexOrThrow("index_key");
				int volumeNameIdx = cursor.getColumnIndexOrThrow("volume_name");
				int folderIdIdx = cursor.getColumnIndexOrThrow("folder_id");

				cursor.moveToFirst();

				TrackInfo trackInfo = null;
				do {
					if (cursor.getLong(audioIdIdx) <= 0) {
						ELog.d("It is not Track.");
						continue;
					}

					trackInfo = new TrackInfo();
					trackInfo.setAudioId(cursor.getLong(audioIdIdx));
					trackInfo.setAudioPath(cursor.getString(audioPathIdx));
					trackInfo.setTitle(cursor.getString(titleIdx));
					trackInfo.setArtistId(cursor.getLong(artistIdIdx));
					trackInfo.setArtist(cursor.getString(artistIdx));
					trackInfo.setDuration(cursor.getLong(durationIdx));
					trackInfo.setAlbumId(cursor.getLong(albumIdIdx));
					trackInfo.setAlbumTitle(cursor.getString(albumIdx));
					trackInfo.setTrackNumber(cursor.getInt(trackNumberIdx));
					trackInfo.setFavorite((cursor.getInt(favoriteIdx) == 1) ? true : false);
					trackInfo.setPodcast((cursor.getInt(podcastIdx) == 1) ? true : false);
					trackInfo.setBookMark(cursor.getInt(bookmarkIdx));
					trackInfo.setIndexKey(cursor.getString(indexKeyIdx));
					trackInfo.setStorageName(cursor.getString(volumeNameIdx));
					// folder_id is the one column this builder needs beyond makeTrackList's set,
					// so the cursor must be built from MUSIC_DB_PROJECTION or another projection
					// with that column.
					trackInfo.setFolderId(cursor.getInt(folderIdIdx));

					// Path segments of the track relative to the storage root
					String[] paths = trackInfo.getAudioPath().replace(prefix.replaceFirst("/", ""), "").split("/");

					// The storage path, without its first slash, is cut out of the track path and
					// the rest split on /. The walk starts at index 1, so the piece at index 0 is
					// never used as a name; each later piece but the last names a directory, and
					// the last places the track.
					Directory parent = (Directory) storage;
					for (int i = 1; i < paths.length; i++) {
						// lastDepth is true only for the final segment, e.g. with 4 segments it is
						// set at i = 3; searchDirectory returns null there, and since the loop
						// ends, parent is not used again.
						boolean lastDepth = paths.length <= i + 1 ? true : false;
						parent = searchDirectory(parent, paths[i], trackInfo, lastDepth);
					}

				} while (cursor.moveToNext());

			}
		} catch(Exception ex) {
			ELog.e(ex.toString());
		}

		return;
	}
	
	public static Directory searchDirectory(Directory parent, String path, TrackInfo trackInfo, boolean lastDepth) {
		if(parent==null) {
			ELog.w("directory is null.");
			return null;
		}
		
		// At the last depth the track itself becomes a child of parent, with a fresh tree id and
		// its file-name segment as label, and null is returned. Otherwise an existing child with
		// this name is reused, or a new Directory is created, so tracks in one folder share one
		// node.
		if(lastDepth) {
			trackInfo.setTreeInfo(sFolderTreeId++, parent, path);
			parent.add(trackInfo);
						
		} else {
			Component child = parent.contain(path);
			if (child == null) {
				child = new Directory(sFolderTreeId++, parent, path);
				parent.add(child);				
			}
			
			Directory childDir = (Directory) child;
			return childDir;
		}
		
		return null;
	}

	/**
	 * Get the added storages (CNAS, USB, SD card) other than the primary one.
	 * @param context Application context.
	 * @return list of storages.
	 */
	private static ArrayList<Component> getAddedStorageFile(Context context) {
		
		if(context==null) {
			ELog.w("context is null.");
			return null;
		}
		
		// Reads android.os.storage.VolumeInfo and DiskInfo only through reflection by class and
		// method name. A missing class or method throws before the loop and the catch returns the
		// empty list; an exception inside the loop returns only the storages found before it.
		StorageManager mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		String path, name;
        File file;
        ArrayList<Component> storages = new ArrayList<Component>();

		try {
			Class<?> storageManagerClass = Class.forName("android.os.storage.StorageManager");
			Class<?> volumeInfoClass = Class.forName("android.os.storage.VolumeInfo");
			Class<?> diskInfoClass = Class.forName("android.os.storage.DiskInfo");

			Method getVolumes = storageManagerClass.getMethod("getVolumes");
			Method isPrimary = volumeInfoClass.getMethod("isPrimary");
			Method getType = volumeInfoClass.getMethod("getType");
			Method getPath = volumeInfoClass.getMethod("getPath");
			Method isSd = diskInfoClass.getMethod("isSd");
			Method isUsb = diskInfoClass.getMethod("isUsb");
			Method getFsUuid = volumeInfoClass.getMethod("getFsUuid");
			Method getDisk = volumeInfoClass.getMethod("getDisk");
			Method getState = volumeInfoClass.getMethod("getState");
			Method isCnas = diskInfoClass.getMethod("isCnas");

			// The result of getVolumes is cast to a List, and each element is read for its path,
			// filesystem UUID, primary flag, type and disk.
			@SuppressWarnings("unchecked")
			List<Object> volumes = (List<Object>) getVolumes
					.invoke(mStorageManager);
			ELog.d("volumes.size() = " + volumes.size());
			for (Object volInfo : volumes) {
				file = (File) getPath.invoke(volInfo);
				String fsUuid = (String) getFsUuid.invoke(volInfo);
				boolean primary = ((Boolean) isPrimary.invoke(volInfo))
						.booleanValue();
				int type = ((Integer) getType.invoke(volInfo)).intValue();
				Object di = getDisk.invoke(volInfo);

				boolean sd = false;
				boolean usb = false;
				boolean cnas = false;
				// A volume without a disk keeps all three flags false, so it is either skipped as
				// primary or not listed. The USB flag is asked only for volumes of the public
				// type.
				if (di != null) {
					sd = ((Boolean) isSd.invoke(di)).booleanValue();
					usb = type == VOLUMNINFO_TYPE_PUBLIC ? ((Boolean) isUsb
							.invoke(di)).booleanValue() : false;
					cnas = ((Boolean) isCnas.invoke(di)).booleanValue();
				}

				ELog.d("file = " + file);

				// Checks run in order and the first match wins: primary volumes are skipped, then
				// CNAS, then USB, then SD.
				if (primary) {
					ELog.d("primary is true.");
					continue;

				} else if (cnas
						&& UUID_CNAS_PHYSICAL.equals(fsUuid)) { // CNAS
					// CNAS and USB entries need the volume in the mounted state, and the path is
					// read again before use; the SD branch adds its path with no state check. The
					// CNAS entry stores the absolute path, while USB and SD store getPath().
					int state = ((Integer) getState.invoke(volInfo)).intValue();
					ELog.d("CNAS state = " + state);
					if (state == VOLUME_STATE_MOUNTED) {
						file = (File) getPath.invoke(volInfo);
						ELog.d("cnsFile = " + file);
						if (file != null) {
							path = file.getAbsolutePath();
							name = context.getString(R.string.cnas_storage);
							storages.add(new Storage(sFolderTreeId++, null, path, name));
						}
					}
					
				} else if (usb) { // USB
					int state = ((Integer) getState.invoke(volInfo)).intValue();
					ELog.d("USB state = " + state);
					if (state == VOLUME_STATE_MOUNTED) {
						file = (File) getPath.invoke(volInfo);
						ELog.d("otgFile = " + file);
						if (file != null) {
							name = context.getString(R.string.usb_storage);
							storages.add(new Storage(sFolderTreeId++, null, file.getPath(), name));
						}
					}
				} else if (sd) { // SDCARD
					file = (File) getPath.invoke(volInfo);
					if (file != null) {
						path = file.getPath();
						ELog.d("volumePath = " + path);
						name = context.getString(R.string.sd_card);
						storages.add(new Storage(sFolderTreeId++, null, path, name));
					}
				}
			}
		} catch (Exception ex) {
			ELog.e(ex.toString());
		}
		
		return storages;
	}

}
