/*
 * Creates the SQLite schema for lgmusic.db: one wide audio table holding per-track metadata, plus
 * four views that aggregate rows where is_music=1 by album, artist, genre and folder.
 * SQLiteOpenHelper calls onCreate the first time the file is opened and onUpgrade when the stored
 * version is below DATABASE_VERSION. onUpgrade just runs the same creation statements again.
 */
package com.lge.music.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lge.music.util.ELog;

public class DatabaseHelper extends SQLiteOpenHelper {

    private Context mContext = null;
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "lgmusic.db";
    /**
     * MusicDBCopy also uses this name, both to find the databases directory and as the substring
     * that picks which files get copied.
     */
    public static final String DATABASE_VOLUME = "lgmusic";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ELog.d("Music_DB", "[onCreate]");
        // row_id is the autoincrement primary key and _id is a separate UNIQUE column. Two rows
        // can't share an _id, but row_id numbering does not depend on it.
        db.execSQL("CREATE TABLE audio (row_id INTEGER PRIMARY KEY AUTOINCREMENT,title_key TEXT,index_key TEXT,"
                + "instance_id TEXT,compilation INTEGER,disc_number TEXT,duration INTEGER,"
                + "is_ringtone INTEGER,album_artist TEXT,resolution TEXT,orientation INTEGER,"
                + "artist TEXT,author TEXT,height INTEGER,is_drm INTEGER,bucket_display_name TEXT,"
                + "is_audiobook INTEGER,owner_package_name TEXT,volume_name TEXT,title_resource_uri TEXT,"
                + "date_modified INTEGER,writer TEXT,date_expires INTEGER,composer TEXT,_display_name TEXT,"
                + "datetaken INTEGER,mime_type TEXT,is_notification INTEGER,bitrate INTEGER,"
                + "cd_track_number TEXT,_id INTEGER UNIQUE,xmp BLOB,year INTEGER,_data TEXT,"
                + "_size INTEGER,album TEXT,genre TEXT,is_alarm INTEGER,title TEXT,track INTEGER,"
                + "width INTEGER,is_music INTEGER,album_key TEXT,album_index TEXT,"
                + "is_favorite INTEGER,is_trashed INTEGER,group_id INTEGER,"
                + "document_id TEXT,artist_id INTEGER,generation_added,artist_key TEXT,"
                + "artist_index TEXT,genre_key TEXT,genre_index TEXT,is_download INTEGER,"
                + "generation_modified INTEGER,is_pending INTEGER,date_added INTEGER,date_played INTEGER,"
                + "count_played INTEGER,is_podcast INTEGER,capture_framerate REAL,album_id INTEGER,"
                + "num_tracks INTEGER,original_document_id TEXT,genre_id INTEGER,"
                + "bucket_id TEXT,bookmark INTEGER,folder_id INTEGER,folder_path TEXT,folder_key TEXT,"
                + "folder TEXT,folder_index TEXT,relative_path TEXT)");

        // Each view is evaluated against audio at query time, so it holds no rows of its own.
        // Grouping by album_id gives one row per album. MIN(album) picks a single name when rows
        // disagree, numsongs and numsongs_by_artist are the same distinct-_id count, and album_art
        // is always NULL. Bare columns such as artist come from one row of the group, which SQLite
        // chooses.
        db.execSQL("CREATE VIEW audio_albums AS SELECT album_id AS _id, album_id AS album_id, MIN(album) AS album,"
                + " album_key AS album_key, album_index AS album_index, artist_id AS artist_id, "
                + "artist AS artist, artist_key AS artist_key, COUNT(DISTINCT _id) AS numsongs, "
                + "COUNT(DISTINCT _id) AS numsongs_by_artist, MIN(year) AS minyear, MAX(year) AS maxyear, "
                + "NULL AS album_art FROM audio WHERE is_music=1 GROUP BY album_id");

        // An artist's albums are counted as distinct album_id values among its music rows. Its
        // tracks are counted as distinct _id values.
        db.execSQL("CREATE VIEW audio_artists AS SELECT artist_id AS _id, MIN(artist) AS artist, "
                + "artist_key AS artist_key, artist_index AS artist_index, "
                + "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(DISTINCT _id) AS number_of_tracks "
                + "FROM audio WHERE is_music=1 GROUP BY artist_id");

        db.execSQL("CREATE VIEW audio_genres AS SELECT genre_id AS _id, genre_key AS genre_key, "
                + "genre_index AS genre_index, MIN(genre) AS name FROM "
                + "audio WHERE is_music=1 GROUP BY genre_id");

        // count(*) counts music rows per folder_id. folder, folder_key and folder_path are taken
        // from one row of each group.
        db.execSQL("CREATE VIEW folder_info AS SELECT folder_id AS _id, folder, folder_key, folder_index, "
                + "folder_path, count(*) AS numsongs FROM "
                + "audio WHERE is_music=1 GROUP BY folder_id");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ELog.d("Music_DB", "[onUpgrade]");
        // Re-running onCreate is the whole upgrade step. No data is migrated or dropped here.
        onCreate(db);
    }
}
