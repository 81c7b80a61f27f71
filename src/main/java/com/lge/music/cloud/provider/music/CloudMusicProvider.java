/*
 * Keeps the cloud song cache and the user's playlists in a SQLite database and serves them through
 * three URIs. A UriMatcher turns each bare path into a code. query builds its own table expression
 * for each code, while insert, bulkInsert, delete and update write to the plain table that table()
 * picks. Writes notify all three URIs: insert only on success, update only when a row changed.
 * Query cursors watch the URI they were read from, so a loader on any table requeries after any
 * write.
 */
package com.lge.music.cloud.provider.music;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.lge.music.util.ELog;

/**
 * Local cache of the carrier cloud (U+Box): the songs of the account, filled from the cloud's
 * song list, and the playlists the user makes of them.
 * <ul>
 * <li>music: _id (the cloud's id), _display_name, title, album, artist, duration (ms), url,
 * delete_marker, album_art, is_music</li>
 * <li>playlists: _id, name; reads add playlist_count</li>
 * <li>playlists_map: playlist_id, audio_id, play_order; reads are joined with music, so every
 * song column comes along and _id is the song's id</li>
 * </ul>
 */
public class CloudMusicProvider extends ContentProvider {

    /**
     * Used in all three content URIs and in the matcher patterns.
     */
    public static final String AUTHORITY = "com.lge.music.cloud";

    public static final class CloudColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/music");
        public static final Uri PLAYLIST_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/playlists");
        public static final Uri PLAYLIST_MAP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/playlists_map");
    }

    private static final String DATABASE_NAME = "cloudmusic.db";
    /**
     * onUpgrade drops and recreates every table, so raising this number discards all cached songs
     * and user playlists.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_MUSIC = "music";
    private static final String TABLE_PLAYLISTS = "playlists";
    private static final String TABLE_MAP = "playlists_map";

    private static final int MUSIC = 1;
    private static final int PLAYLISTS = 2;
    private static final int MAP = 3;

    /**
     * Only the three bare paths match. A URI with an id, such as .../music/5, gets NO_MATCH, so
     * query returns null and the writes return null or 0.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, TABLE_MUSIC, MUSIC);
        MATCHER.addURI(AUTHORITY, TABLE_PLAYLISTS, PLAYLISTS);
        MATCHER.addURI(AUTHORITY, TABLE_MAP, MAP);
    }

    private DatabaseHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so inserts carry the cloud id. A
            // second insert with the same id fails and insert then returns null.
            db.execSQL("CREATE TABLE " + TABLE_MUSIC + " ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "_display_name TEXT, "
                    + "title TEXT, "
                    + "album TEXT, "
                    + "artist TEXT, "
                    + "duration INTEGER, "
                    + "url TEXT, "
                    + "delete_marker INTEGER DEFAULT 0, "
                    + "album_art TEXT, "
                    + "is_music INTEGER DEFAULT 1)");
            // With AUTOINCREMENT, SQLite never reuses the id of a deleted playlist.
            db.execSQL("CREATE TABLE " + TABLE_PLAYLISTS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT)");
            // No key or constraint here, so the same song can appear twice in a playlist.
            db.execSQL("CREATE TABLE " + TABLE_MAP + " ("
                    + "playlist_id INTEGER, "
                    + "audio_id INTEGER, "
                    + "play_order INTEGER)");
            // A playlist or a song that goes away takes its playlist entries with it.
            db.execSQL("CREATE TRIGGER playlists_cleanup AFTER DELETE ON " + TABLE_PLAYLISTS
                    + " BEGIN DELETE FROM " + TABLE_MAP + " WHERE playlist_id = old._id; END");
            db.execSQL("CREATE TRIGGER music_cleanup AFTER DELETE ON " + TABLE_MUSIC
                    + " BEGIN DELETE FROM " + TABLE_MAP + " WHERE audio_id = old._id; END");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping a table also drops its trigger, so onCreate can create both triggers again
            // without a name clash.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAP);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLISTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MUSIC);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file; SQLiteOpenHelper creates or opens it on the
        // first getReadableDatabase or getWritableDatabase call.
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Only the writes use this, because reads need the derived tables built in query.
     */
    private static String table(int match) {
        switch (match) {
            case MUSIC:
                return TABLE_MUSIC;
            case PLAYLISTS:
                return TABLE_PLAYLISTS;
            case MAP:
                return TABLE_MAP;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (match) {
            case MUSIC:
                qb.setTables(TABLE_MUSIC);
                break;
            case PLAYLISTS:
                // A count subquery runs for each playlist. For example, a playlist with four map
                // rows reads playlist_count 4, and one with none reads 0. A selection can
                // therefore filter on playlist_count.
                qb.setTables("(SELECT _id, name, (SELECT count(*) FROM " + TABLE_MAP
                        + " WHERE playlist_id = " + TABLE_PLAYLISTS + "._id) AS playlist_count FROM "
                        + TABLE_PLAYLISTS + ")");
                break;
            case MAP:
                // Inner join: map rows whose audio_id has no song row are left out. The map table
                // has no _id column, so _id resolves to music._id.
                qb.setTables(TABLE_MAP + " JOIN " + TABLE_MUSIC + " ON (" + TABLE_MAP + ".audio_id = "
                        + TABLE_MUSIC + "._id)");
                break;
            default:
                ELog.w("Unknown uri " + uri);
                return null;
        }
        // Optional "limit" query parameter used as the SQL LIMIT. For example, ?limit=20 returns
        // at most 20 rows; without it the value is null and there is no limit.
        String limit = uri.getQueryParameter("limit");
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder, limit);
        if (c != null) {
            // notifyChange fires on all three URIs, so this cursor's observers hear about every
            // write, whatever the table.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(MATCHER.match(uri));
        if (table == null) {
            ELog.w("Unknown uri " + uri);
            return null;
        }
        // SQLiteDatabase.insert returns -1 on failure, for example a duplicate song id; then null
        // is returned and nothing is notified.
        long rowId = mHelper.getWritableDatabase().insert(table, null, values);
        if (rowId < 0) {
            return null;
        }
        notifyChange();
        // For example, row 123 in music gives .../music/123, a URI that none of the matcher
        // patterns accepts.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = table(MATCHER.match(uri));
        if (table == null) {
            ELog.w("Unknown uri " + uri);
            return 0;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        // One transaction for the whole array. Null entries and rows that fail are skipped without
        // aborting, and only stored rows are counted. For example, 10 values with one null and one
        // duplicate id return 8.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (v != null && db.insert(table, null, v) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifies even when no row was stored.
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(MATCHER.match(uri));
        if (table == null) {
            ELog.w("Unknown uri " + uri);
            return 0;
        }
        // A null selection deletes every row of the table. Deletes from music or playlists fire
        // the triggers that clear the matching map rows.
        int count = mHelper.getWritableDatabase().delete(table, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(MATCHER.match(uri));
        if (table == null) {
            ELog.w("Unknown uri " + uri);
            return 0;
        }
        int count = mHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
        // No rows changed means no notification and no requery.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Every change is told on all three tables, since playlist counts and members follow the song
     * table.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CloudColumns.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(CloudColumns.PLAYLIST_CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(CloudColumns.PLAYLIST_MAP_CONTENT_URI, null);
    }
}
